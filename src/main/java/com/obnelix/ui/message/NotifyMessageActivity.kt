/*
 * Shows system notification messages as a paged list with pull-to-refresh and load-more. mPageNo
 * is the shared page cursor: refresh resets it to 1 and load-more increments it, and both then
 * call getNotifyMessageData. Its callback replaces the list for page 1 and appends to it
 * otherwise. A failed request rolls the cursor back, so the same page is asked for again. Tapping
 * a row opens NotifyMessageDetailActivity and marks that row read locally.
 */
package com.obnelix.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.obnelix.R
import com.obnelix.adapter.NotifyMessageAdapter
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.weight.BaseSwipeRefreshLayout

class NotifyMessageActivity : BaseActionBarActivity() {
    companion object {
        fun start(context: Context?) {
            context?.let {
                val mIntent = Intent(it, NotifyMessageActivity::class.java)
                // NEW_TASK lets start be called with a non-Activity context; a null context starts
                // nothing.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(mIntent)
            }
        }
    }

    private var mAdapter: NotifyMessageAdapter? = null
    /**
     * 1-based number of the page most recently requested.
     */
    private var mPageNo = 1

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack().setTitleContent("系统消息")

        findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPageNo = 1

                getNotifyMessageData()
            }
        })

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(applicationContext)

        mAdapter = NotifyMessageAdapter()

        mAdapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                mPageNo++

                getNotifyMessageData()
            }
        })

        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val mEntity = mAdapter?.getItem(position)

            mEntity?.let {
                NotifyMessageDetailActivity.start(this, it)

                // Only the local item is flagged read and redrawn through setData; the detail
                // screen sends the read request to the server.
                it.is_read = "1"

                mAdapter?.setData(position, it)
            }
        }
    }

    override fun initData() {
        getNotifyMessageData()
    }

    /**
     * 获取消息列表
     */
    private fun getNotifyMessageData() {
        requestHttpData(
                "getNotifyMessageData",
                getProvider(UserServiceProvider::class.java).getNotifyMessageData(mPageNo),
                object : BaseResultObserver<NotifyMessageEntity>() {
                    override fun onRequestComplete(result: NotifyMessageEntity?) {
                        if (result?.isReqSuccess() == true) {
                            // A null data field yields an empty list, which on page 1 still
                            // replaces the list and ends load-more.
                            val mList = result?.data as List<NotifyMessageEntity>? ?: ArrayList()

                            if (mPageNo == 1) {
                                mAdapter?.setNewInstance(mList)
                            } else {
                                mAdapter?.addData(mList)
                            }

                            // 20 is treated as the page size. A shorter page, for example 7 items
                            // on page 3, means no more pages, so load-more stops. A full page of
                            // 20 lets the next scroll fetch page 4.
                            if (mList.size < 20) {
                                mAdapter?.loadMoreModule?.loadMoreEnd(false)
                            } else {
                                mAdapter?.loadMoreModule?.loadMoreComplete()
                            }
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreFail()

                            // Example: load-more moves from page 2 to 3 and fails, so mPageNo goes
                            // back to 2 and the next load-more asks for page 3 again. A failed
                            // first page stays at 1.
                            if (mPageNo > 1) {
                                mPageNo--
                            }
                        }

                        // Runs after both branches, so the refresh indicator is cleared whatever
                        // the response.
                        findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.stopRefresh()
                    }
                }
        )
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_notify_message
    }
}
