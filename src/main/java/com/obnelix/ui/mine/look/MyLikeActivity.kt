/*
 * Shows the current user's liked entries as a paged three-column grid, fetched from the user
 * service. Pull-to-refresh comes from XRefreshView and paging from the adapter's load-more module.
 * Both paths share mPageNo: refresh resets it to 1 before calling getLikeData, load-more requests
 * whatever page is next, and each successful response advances it. Page 1 replaces the adapter
 * contents and later pages are appended. initData shows the loading view and fetches the first
 * page after initView has built the adapter and its empty view.
 */
package com.obnelix.ui.mine.look

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.obnelix.R
import com.obnelix.adapter.LookContentNoTimeAdapter
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver

class MyLikeActivity : BaseActionBarActivity() {

    private var mAdapter: LookContentNoTimeAdapter? = null

    /**
     * The next page to request, starting at 1.
     */
    private var mPageNo = 1

    private fun getLikeData() {
        // The request is tagged "getLikeData" with a fixed first argument "1". The user id comes
        // from the cached user info, or is an empty string when nothing is cached.
        requestHttpData("getLikeData", getProvider(UserServiceProvider::class.java)
            .getLikeNoTimeData("1", CacheDataUtils.getUserInfoData()?.id ?: "", mPageNo),
            object : BaseResultObserver<LikeNoTimeEntity>() {
                override fun onRequestComplete(result: LikeNoTimeEntity?) {
                    showContentView()
                    if (result != null && result.isReqSuccess()) {
                        // A null data list is treated as empty, so an empty first page clears the
                        // grid and lets the adapter show its empty view.
                        val entityList = result.data as MutableList<LikeNoTimeEntity>? ?: arrayListOf()
                        if (mPageNo == 1) {
                            mAdapter?.setNewInstance(entityList)
                        } else {
                            mAdapter?.addData(entityList)
                        }
                        // A page shorter than 20 items is taken as the last one. For example, 12
                        // items ends load-more, while exactly 20 keeps it enabled for the next
                        // page.
                        if (entityList.size < 20) {
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                        // Advanced only on a successful response, so after a failure the next
                        // load-more asks for the same page again.
                        mPageNo++
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                    // Runs for both successful and unsuccessful responses, so the refresh header
                    // never stays spinning after a completed request.
                    findViewById<XRefreshView>(R.id.xRefreshView)?.stopRefresh()
                    findViewById<XRefreshView>(R.id.xRefreshView).setLoadComplete(true)
                }

                // The error callbacks only stop the refresh header after the base handling and
                // leave the load-more state as it was.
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

    override fun setContentLayoutId() = R.layout.activity_my_like

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("我关注的").setLeftBack()
        findViewById<XRefreshView>(R.id.xRefreshView).setXRefreshViewListener(object: XRefreshView.XRefreshViewListener {
            override fun onLoadMore(p0: Boolean) {

            }

            override fun onHeaderMove(p0: Double, p1: Int) {

            }

            override fun onRelease(p0: Float) {

            }

            // Only this no-argument onRefresh reloads data; every other listener callback is
            // empty.
            override fun onRefresh() {
                mPageNo = 1
                getLikeData()
            }

            override fun onRefresh(p0: Boolean) {

            }

        })
        findViewById<XRefreshView>(R.id.xRefreshView).setCustomHeaderView(ListRefreshHeader(this))
        findViewById<XRefreshView>(R.id.xRefreshView).setPinnedContent(true)
        // XRefreshView's own auto load-more is off, so paging goes only through the adapter's
        // load-more module.
        findViewById<XRefreshView>(R.id.xRefreshView).setAutoLoadMore(false)
        findViewById<XRefreshView>(R.id.xRefreshView).setMoveForHorizontal(true)
        val mLayoutManager =
            object : GridLayoutManager(this@MyLikeActivity, 3, RecyclerView.VERTICAL, false) {
                override fun canScrollHorizontally(): Boolean {
                    // 直接禁止GridView的滑动事件
                    return false
                }

                override fun canScrollVertically(): Boolean {
                    return true
                }

            }
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = mLayoutManager
        mAdapter = LookContentNoTimeAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Fetches the page currently held in mPageNo, which the previous successful response
        // already advanced.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getLikeData()
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val entity = mAdapter?.getItem(position)
            // Opens the profile of the tapped item's user.
            OtherPeopleInfoNewActivity.start(this@MyLikeActivity, entity?.user_id!!)
        }
        setEmptyView()
    }

    override fun initData() {
        showLoadView()
        getLikeData()
    }

    private fun setEmptyView() {
        // Inflated without a parent and handed to the adapter, which displays it when the list has
        // no items.
        val emptyView = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val mIconImageView = emptyView.findViewById<ImageView>(R.id.mIconImageView)
        val mTvEmptyContent = emptyView.findViewById<TextView>(R.id.mTvEmptyContent)
        mIconImageView.setImageResource(R.mipmap.icon_no_mylike)
        mTvEmptyContent.text = "你还没有关注的人哦～"
        mAdapter?.setEmptyView(emptyView)
    }

    companion object {
        fun start(mContext: Context?) {
            if (mContext != null) {
                mContext.startActivity(Intent(mContext, MyLikeActivity::class.java))
            }
        }
    }
}
