/*
 * Lists the group bureau entries for the "2" argument of getGroupBureauList. It uses the same
 * refresh, paging and item-click flow as GroupBureauListActivity, but has no right-hand action and
 * no create button. Refresh and load-more only change mPageNo before calling getData, and the
 * response handler reads mPageNo to replace or extend the adapter's data. Because mAdapter is
 * lateinit and assigned in initView, initView must come before initData triggers getData.
 */
package com.obnelix.ui.dynamic.zuju

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.andview.refreshview.XRefreshView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.obnelix.R
import com.obnelix.adapter.GroupBureauListAdapter
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import kotlinx.android.synthetic.main.activity_my_group_bureau_list.*

class MyGroupBureauListActivity : BaseActionBarActivity() {
    private lateinit var mAdapter: GroupBureauListAdapter
    // Shared by the refresh listener, the load-more listener and the response handler; reset to 1
    // on refresh.
    private var mPageNo = 1

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar()
                .setTitleContent("我参与的")
                .setLeftBack()

        xRefreshView.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRefresh(isPullDown: Boolean) {

            }

            // Going back to page 1 makes the next response replace the whole list rather than
            // append.
            override fun onRefresh() {
                mPageNo = 1
                getData()
            }

            override fun onRelease(direction: Float) {

            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {

            }

            override fun onLoadMore(isSilence: Boolean) {

            }
        })

        xRefreshView.setCustomHeaderView(ListRefreshHeader(this))
        xRefreshView.setPinnedContent(true)
        xRefreshView.setAutoLoadMore(false)
        xRefreshView.setMoveForHorizontal(true)

        mAdapter = GroupBureauListAdapter()
        mRecyclerView.adapter = mAdapter
        // Fires when the list is scrolled to its end while the module is still in its completed
        // state.
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                mPageNo++
                getData()
            }
        })
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            // The id comes from the adapter's current data, so it matches the row as currently
            // shown after refreshes and appends.
            GroupBureauDetailActivity.start(this, item.id)
        }

        setEmptyView()
    }

    override fun setContentLayoutId(): Int = R.layout.activity_my_group_bureau_list

    override fun initData() {
        // The loading view stays until the first response's onRequestComplete calls
        // showContentView.
        showLoadView()
        getData()
    }

    private fun getData() {
        requestHttpData("getData", getProvider(DynamicServiceProvider::class.java)
                .getGroupBureauList(mPageNo, "2"), object : BaseResultObserver<GroupBureauListEntity>() {
            override fun onRequestComplete(result: GroupBureauListEntity?) {
                xRefreshView?.stopRefresh()
                showContentView()
                if (result != null && result.isReqSuccess()) {
                    if (mPageNo == 1) {
                        mAdapter.setNewInstance(result.data)
                    } else {
                        result.data?.let { mAdapter.addData(it) }
                    }
                    // A null data list counts as 0 items, so it also ends paging.
                    if ((result.data?.size ?: 0) < 20) {
                        mAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    // Stepping back keeps the next load-more on the page that failed.
                    if (mPageNo > 1) mPageNo--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Both error paths stop the refresh header.
                xRefreshView?.stopRefresh()
            }

            override fun onRequestError(e: Throwable?) {
                super.onRequestError(e)
                xRefreshView?.stopRefresh()
            }
        })
    }

    private fun setEmptyView() {
        val emptyView = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        emptyView.findViewById<ImageView>(R.id.mIvNoEmce).setImageResource(R.mipmap.icon_no_group_bureau)
        // Shown by the adapter while its data list is empty.
        emptyView.findViewById<TextView>(R.id.mTvNoEmpty).text = "暂未参与组局"
        mAdapter.setEmptyView(emptyView)
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, MyGroupBureauListActivity::class.java))
        }
    }
}
