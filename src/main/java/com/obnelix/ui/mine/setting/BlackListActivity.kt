/*
 * Shows a paged list of blocked users and lets each one be removed. mPageNo tracks the page being
 * fetched: pull-down refresh resets it to 1, the adapter's load-more increments it, and getData
 * requests that page for the cached user id. Page 1 replaces the list and later pages are
 * appended. A page shorter than 20 items ends load-more. The remove button sends the row's user_id
 * through addBlackList, and on success the row is dropped locally and an AddBlackListEvent is
 * posted.
 */
package com.obnelix.ui.mine.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.andview.refreshview.XRefreshView
import com.obnelix.R
import com.obnelix.adapter.BlackListrAdapter
import com.obnelix.event.AddBlackListEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

import kotlinx.android.synthetic.main.activity_black_list.*

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * 黑名单
 */
class BlackListActivity : BaseActionBarActivity() {
    private var mAdapter: BlackListrAdapter? = null
    /**
     * The page number is 1-based; it is raised before a load-more request and lowered again when
     * that response fails, so the next attempt asks for the same page.
     */
    private var mPageNo = 1

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("黑名单").setLeftBack()
        // Only the no-argument onRefresh does anything, and it restarts from page 1.
        xRefreshView.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRelease(direction: Float) {}
            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {}
            override fun onRefresh(isPullDown: Boolean) {}
            override fun onRefresh() {
                mPageNo = 1
                getData()
            }

            override fun onLoadMore(isSilence: Boolean) {}
        })
        xRefreshView.setCustomHeaderView(ListRefreshHeader(this))
        xRefreshView.setPinnedContent(true)
        // Paging is driven by the adapter's loadMoreModule rather than by XRefreshView, whose own
        // auto load-more is off.
        xRefreshView.setAutoLoadMore(false)
        xRefreshView.setMoveForHorizontal(true)
        mAdapter = BlackListrAdapter()
        mRecyclerView.adapter = mAdapter
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            mPageNo++
            getData()
        }
        // Child clicks reach the listener below only for ids registered here.
        mAdapter?.addChildClickViewIds(R.id.mTvRemove)
        mAdapter?.setOnItemChildClickListener{ _, view, i ->
            if (view.id == R.id.mTvRemove) {
                Timber.e("点击点击")
                val entity = mAdapter?.getItem(i)
                // The row index is kept so the same position can be removed once the request
                // succeeds.
                addBlackList(entity?.user_id, i)
            }
        }
        setEmptyView()
    }

    override fun initData() {
        // The full-screen loading view appears only for the first load; later refreshes use the
        // pull-down header.
        showLoadView()
        getData()
    }

    private fun setEmptyView() {
        val view = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val emptyImage: ImageView = view.findViewById(R.id.iv_empty)
        val emptyText: TextView = view.findViewById(R.id.tv_empty)
        emptyImage.setImageResource(R.mipmap.icon_no_blacklist)
        emptyText.text = "暂无拉黑用户"
        mAdapter?.setEmptyView(view)
    }

    private fun getData() {
        // When no user info is cached, an empty string is sent as the user id.
        requestHttpData("getData", getProvider(UserServiceProvider::class.java).getBlackList("1", CacheDataUtils.getUserInfoData()?.id?:"", mPageNo), object : BaseResultObserver<BlackUserEntity>(){
            override fun onRequestComplete(result: BlackUserEntity?) {
                showContentView()
                if (result != null && result.isReqSuccess()) {
                    var entity = result.data
                    // A null data list is treated as empty, so a refresh with no results still
                    // clears the old rows and shows the empty view.
                    if (entity == null) entity = ArrayList()
                    if (mPageNo == 1) {
                        mAdapter?.setNewInstance(entity)
                    } else {
                        mAdapter?.addData(entity)
                    }
                    // For example, a full page of 20 rows calls loadMoreComplete and the next
                    // scroll asks for the following page, while 7 rows call loadMoreEnd(true) and
                    // stop further loads.
                    if (entity.size < 20) {
                        mAdapter?.loadMoreModule?.loadMoreEnd(true)
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                } else {
                    // For example, if page 3 fails, mPageNo goes back to 2, and the next load-more
                    // raises it to 3 again.
                    if (mPageNo > 1) mPageNo--
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }
                // The refresh header is stopped after both success and failure responses.
                findViewById<XRefreshView>(R.id.xRefreshView)?.stopRefresh()
                findViewById<XRefreshView>(R.id.xRefreshView).setLoadComplete(true)
            }

            // The error paths only stop the refresh header, since onRequestComplete is where the
            // list and paging are updated.
            override fun onError(e: Throwable) {
                super.onError(e)
                findViewById<XRefreshView>(R.id.xRefreshView)?.stopRefresh()
            }

            override fun onRequestError(e: Throwable?) {
                super.onRequestError(e)
                findViewById<XRefreshView>(R.id.xRefreshView)?.stopRefresh()
            }
        })
    }

    private fun addBlackList(userId: String?, pos: Int) {
        showLoadDialog()
        requestHttpData(
            "addBlackList",
            getProvider(UserServiceProvider::class.java).addBlackList(userId),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    // The server message is shown whether or not the removal succeeded.
                    showToast(result?.msg)
                    if (result != null && result.isReqSuccess()) {
                        // The removed position is the index captured at click time.
                        mAdapter?.remove(pos)
                        EventBus.getDefault().post(AddBlackListEvent(""))
                    }
                }
            })
    }

    override fun setContentLayoutId() = R.layout.activity_black_list

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, BlackListActivity::class.java))
        }
    }
}
