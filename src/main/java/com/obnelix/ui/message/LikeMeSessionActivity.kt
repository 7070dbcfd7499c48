/*
 * Shows the greeting list in pages of 20. XRefreshView handles pull-to-refresh and the adapter's
 * loadMoreModule handles load-more. mPageNo is the shared state: a refresh sets it to 1, load-more
 * raises it before the request, and the response callback replaces the list on page 1, appends on
 * later pages, and steps the counter back after a failed result. Tapping a row opens
 * SessionContentActivity with flags that depend on whether the user id is in CustomerServiceDB. A
 * CancelSuperLikeEvent restarts the refresh.
 */
package com.obnelix.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.andview.refreshview.XRefreshView
import com.obnelix.R
import com.obnelix.adapter.GreetAdapter
import com.obnelix.db.CustomerServiceDB
import com.obnelix.event.CancelSuperLikeEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_like_me_session.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class LikeMeSessionActivity : BaseActionBarActivity() {

    private lateinit var greetAdapter: GreetAdapter
    /**
     * The 1-based page for the next or current request. It is 1 whenever the adapter data should
     * be replaced rather than appended.
     */
    private var mPageNo = 1

    override fun setContentLayoutId(): Int {
        return R.layout.activity_like_me_session
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar()
            .setTitleContent("打招呼的")
            .setLeftImage(R.drawable.icon_come_back) { v -> onBackPressed() }
        xRefreshView.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {

            // The no-argument onRefresh does the reload; onRefresh(isPullDown) below does nothing.
            override fun onRefresh() {
                mPageNo = 1
                getGreeListData()
            }

            override fun onRefresh(isPullDown: Boolean) {
            }

            override fun onLoadMore(isSilence: Boolean) {
                Timber.e("加载更多")
                // setAutoLoadMore(false) is set below, but this path still advances the page and
                // requests it, just as the adapter's listener does.
                mPageNo++
                getGreeListData()
            }

            override fun onRelease(direction: Float) {

            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {

            }
        })
        xRefreshView.setCustomHeaderView(ListRefreshHeader(this))
        xRefreshView.setPullRefreshEnable(true)
        xRefreshView.setPinnedContent(true)
        xRefreshView.setAutoLoadMore(false)
        xRefreshView.setMoveForHorizontal(true)
        greetAdapter = GreetAdapter()
        // The adapter's load-more callback is the second path that advances mPageNo.
        greetAdapter.loadMoreModule.setOnLoadMoreListener {
            mPageNo++
            getGreeListData()
        }

        greetAdapter.setOnItemClickListener { adapter, view, position ->
            val item = greetAdapter.getItem(position)
            // Customer-service users open with true and "1", all others with false and "0"; the
            // last argument is true in both cases.
            if (
                CustomerServiceDB.hasCustomerService(
                    item.user_id
                )
            ) {
                SessionContentActivity.start(this, item.user_id, item.username, true, "1", true)
            } else {
                SessionContentActivity.start(this, item.user_id, item.username, false, "0", true)
            }
        }

        mRecyclerView.adapter = greetAdapter
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, LikeMeSessionActivity::class.java))
        }
    }

    override fun initData() {
        // The first load runs with mPageNo still at 1, so the result fills the list.
        showLoadView()
        getGreeListData()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Logs the analytics event after the default back handling.
        MobclickAgent.onEvent(this, "notes_greet_return")
    }

    private fun getGreeListData() {
        // The page size "20" must match the 20 in the end-of-data check in the response handler.
        requestHttpData(
            "getGreeListData",
            getProvider(UserServiceProvider::class.java).getGreeListData(
                mPageNo.toString(),
                "20"
            ),
            object : BaseResultObserver<GreetEntity?>(false, false) {
                // This is called for both successful and unsuccessful results, so the loading view
                // and the refresh header are cleared first.
                override fun onRequestComplete(result: GreetEntity?) {
                    showContentView()
                    xRefreshView.stopRefresh()

                    if (result != null && result.isReqSuccess()) {
                        if (mPageNo == 1) {
                            // Page 1 replaces the list, so a refresh drops all rows that were
                            // loaded before.
                            greetAdapter.setNewInstance(result.data.list)
                        } else {
                            val list: List<GreetEntity.User> =
                                result.data.list ?: emptyList()
                            greetAdapter.addData(list)
                        }

                        // A null list counts as 0 items.
                        val i = if (result.data?.list != null) result.data?.list?.size ?: 0 else 0
                        // A short page means there are no more pages. For example, 12 items is
                        // less than 20, so loadMoreEnd(true) stops further loads. Exactly 20 keeps
                        // load-more open; if the next page then returns 0, it ends there.
                        if (i < 20) {
                            greetAdapter.loadMoreModule.loadMoreEnd(true)
                        } else {
                            greetAdapter.loadMoreModule.loadMoreComplete()
                        }

                    } else {
                        // Steps the page back so a retry asks for the same page again. For
                        // example, if page 3 fails, mPageNo returns to 2 and the next load-more
                        // requests 3. Page 1 stays at 1.
                        if (mPageNo > 1) mPageNo--
                        greetAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onRequestError(e: Throwable?) {
                    // Here only the refresh header is stopped. mPageNo and the load-more state are
                    // left as they are.
                    super.onRequestError(e)
                    xRefreshView.stopRefresh()
                }
            },
            false
        )
    }

    /**
     * Runs on the main thread and restarts the XRefreshView refresh so the list can reload from
     * page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelSuperLikeEvent(event: CancelSuperLikeEvent?) {
        xRefreshView.startRefresh()
    }

}
