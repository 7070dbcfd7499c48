/*
 * Shows a paged list of group bureau entries from DynamicServiceProvider.getGroupBureauList called
 * with "1". Pull-down refresh on XRefreshView and scroll-to-bottom paging on the adapter's
 * load-more module both set mPageNo and call getData. getData's single response handler then uses
 * mPageNo to decide whether to replace or append rows. mAdapter is created in initView and read in
 * getData, so initView has to run before initData sends the first request. The action bar's right
 * text opens MyGroupBureauListActivity, a row tap opens GroupBureauDetailActivity with that row's
 * id, and mTvCreate opens CreateGroupBureauActivity.
 */
package com.obnelix.ui.dynamic.zuju

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.andview.refreshview.XRefreshView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.obnelix.R
import com.obnelix.adapter.GroupBureauListAdapter
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import kotlinx.android.synthetic.main.activity_group_bureau_list.*

class GroupBureauListActivity : BaseActionBarActivity() {
    private lateinit var mAdapter: GroupBureauListAdapter
    // Page to request, starting at 1: refresh resets it, load-more advances it, and a failed later
    // page steps it back.
    private var mPageNo = 1

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar()
                .setTitleContent("全部组局")
                .setLeftBack()
                .setRightTextContent("我参与的") {
                    MyGroupBureauListActivity.start(this)
                }
        rightTextView.setTextColor(ContextCompat.getColor(this, R.color.color_191b20))
        // Only the no-argument onRefresh does anything; the other callbacks are empty.
        xRefreshView.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRefresh(isPullDown: Boolean) {

            }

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
        // Paging is left to the adapter's load-more module below, not to the refresh view.
        xRefreshView.setAutoLoadMore(false)
        xRefreshView.setMoveForHorizontal(true)

        mAdapter = GroupBureauListAdapter()
        mRecyclerView.adapter = mAdapter
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Incremented before the request so getData asks for the next page.
                mPageNo++
                getData()
            }
        })
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            GroupBureauDetailActivity.start(this, item.id)
        }

        // Must stay after the adapter is created, since it hands the view to mAdapter.
        setEmptyView()
        mTvCreate.setOnClickListener { v ->
            CreateGroupBureauActivity.start(this)
        }
    }

    override fun setContentLayoutId(): Int = R.layout.activity_group_bureau_list

    override fun initData() {
        showLoadView()
        getData()
    }

    private fun getData() {
        requestHttpData("getData", getProvider(DynamicServiceProvider::class.java)
                .getGroupBureauList(mPageNo, "1"), object : BaseResultObserver<GroupBureauListEntity>() {
            // Page 1 replaces the list and later pages append to it. A page under 20 items ends
            // paging, so with pages of 20, 20 and 7 items, the third response calls loadMoreEnd
            // and no fourth request follows.
            override fun onRequestComplete(result: GroupBureauListEntity?) {
                // Stopped on success and on both error callbacks, so the pull-down header never
                // stays spinning.
                xRefreshView?.stopRefresh()
                showContentView()
                if (result != null && result.isReqSuccess()) {
                    if (mPageNo == 1) {
                        mAdapter.setNewInstance(result.data)
                    } else {
                        result.data?.let { mAdapter.addData(it) }
                    }
                    if ((result.data?.size ?: 0) < 20) {
                        mAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    // A failed page 3 leaves mPageNo at 2, so the next load-more asks for page 3
                    // again; page 1 is never decremented.
                    if (mPageNo > 1) mPageNo--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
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
        emptyView.findViewById<TextView>(R.id.mTvNoEmpty).text = "暂无组局"
        mAdapter.setEmptyView(emptyView)
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, GroupBureauListActivity::class.java))
        }
    }
}
