/*
 * Shows one paged list chosen by the "type" argument: "1" loads award records into ZmgAwardAdapter
 * and "2" loads withdrawal records into ZmgWithAwardAdapter, both fetched through
 * UserServiceProvider. initView must run first so that it reads the type and attaches the adapter,
 * and then initData requests page 1. Both adapters share one page counter. Each load-more callback
 * raises the counter before it requests, and a successful response replaces the list on page 1 or
 * appends to it on later pages. A failed response steps the counter back so the same page is
 * requested again.
 */
package com.obnelix.ui.mine.user.zmg

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.ZmgAwardAdapter
import com.obnelix.adapter.ZmgWithAwardAdapter
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver

class ZmgDetailFragment : BaseFragment() {
    private var mAdapter: ZmgAwardAdapter? = null
    private var zmgWithAwardAdapter: ZmgWithAwardAdapter? = null
    /**
     * Page last requested: initData resets it to 1, load-more raises it, a failure lowers it
     * again, and both request methods share it.
     */
    private var mPageNo: Int = 1
    private var type = "1"
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(context)
        // If arguments is null, the safe call yields null, and its toString() gives the text
        // "null", so neither branch below attaches an adapter. If the bundle is present but has no
        // "type" key, the value falls back to "1".
        type = arguments?.getString("type", "1").toString()
        mAdapter = ZmgAwardAdapter()
        zmgWithAwardAdapter = ZmgWithAwardAdapter()
        // This listener chooses its request by type, while the withdrawal adapter's listener below
        // always requests withdrawals.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            mPageNo++
            if (TextUtils.equals(type, "1")) {
                getAwardList()
            } else if (TextUtils.equals(type, "2")) {
                getWithdrawList()
            }
        }
        zmgWithAwardAdapter?.loadMoreModule?.setOnLoadMoreListener {
            mPageNo++
            getWithdrawList()
        }
        if (TextUtils.equals(type, "1")) {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        } else if (TextUtils.equals(type, "2")) {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = zmgWithAwardAdapter
            // Only the withdrawal list is given an empty-state view here.
            setEmptyView()
        }

    }
    private fun setEmptyView() {
        val mLayoutEmptyView = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val mIvEmptyState = mLayoutEmptyView.findViewById<ImageView>(R.id.mIvEmptyState)
        val mTvEmptyStateWord = mLayoutEmptyView.findViewById<TextView>(R.id.mTvEmptyStateWord)
        mIvEmptyState.setImageResource(R.mipmap.icon_no_tx)
        mTvEmptyStateWord.text = "暂无提现记录"
        zmgWithAwardAdapter?.setEmptyView(mLayoutEmptyView)
    }
    override fun initData() {
        // Resetting to 1 makes the next response replace the adapter contents instead of appending
        // to them.
        mPageNo = 1
        if (TextUtils.equals(type, "1")) {
            getAwardList()
        } else if (TextUtils.equals(type, "2")) {
            getWithdrawList()
        }
    }

    private fun getAwardList() {
        requestHttpData(
            "getAwardList",
            getProvider(UserServiceProvider::class.java)!!.getAwardList(mPageNo),
            object : BaseResultObserver<ZmgAward>() {
                override fun onRequestComplete(result: ZmgAward?) {
                    if (result != null && result.isReqSuccess()) {
                        // A null data list becomes an empty one, which on page 1 clears the
                        // adapter and, having fewer than 20 items, ends load-more.
                        val data = result.data as List<ZmgAward>? ?: ArrayList()
                        if (mPageNo == 1) {
                            mAdapter?.setNewInstance(data as MutableList)
                        } else {
                            mAdapter?.addData(data)
                        }
                        // a page shorter than 20 items means there is nothing more to load
                        if (data.size < 20) {
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                    } else {
                        // Stepping back keeps the next load-more on the failed page. If page 3
                        // fails, mPageNo returns to 2 and the next scroll asks for 3 again. A
                        // failure on page 1 leaves the counter at 1.
                        if (mPageNo > 1) mPageNo--
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }
            }
        )
    }
    private fun getWithdrawList() {
        requestHttpData(
            "getAwardList",
            getProvider(UserServiceProvider::class.java)!!.getWithdrawList(mPageNo),
            object : BaseResultObserver<ZmgWithdraw>() {
                override fun onRequestComplete(result: ZmgWithdraw?) {
                    if (result != null && result.isReqSuccess()) {
                        val data = result.data as List<ZmgWithdraw>? ?: ArrayList()
                        if (mPageNo == 1) {
                            zmgWithAwardAdapter?.setNewInstance(data as MutableList)
                        } else {
                            zmgWithAwardAdapter?.addData(data)
                        }
                        // Example: with 45 records, pages 1 and 2 each return 20 and call
                        // loadMoreComplete, and page 3 returns 5, which ends paging.
                        if (data.size < 20) {
                            zmgWithAwardAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            zmgWithAwardAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                    } else {
                        if (mPageNo > 1) mPageNo--
                        zmgWithAwardAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }
            }
        )
    }

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_zmg_detail
    }
}
