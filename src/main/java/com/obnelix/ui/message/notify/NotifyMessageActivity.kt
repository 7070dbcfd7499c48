/*
 * Shows a paged, pull-to-refresh list of notification messages from
 * UserServiceProvider.getNotifyMessageData. mPageNo is state shared by the refresh listener, the
 * load-more listener and the response callback. A refresh sets it back to 1, and each successful
 * response moves it forward so the next load-more asks for the following page. Page 1 replaces the
 * adapter's contents and later pages are appended. Tapping a row opens NotifyMessageDetailActivity
 * and marks that row read in the local list.
 */
package com.obnelix.ui.message.notify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.NotifyMessageAdapter
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.weight.BaseSwipeRefreshLayout

//消息通知 列表
class NotifyMessageActivity: BaseActionBarActivity() {
    /**
     * Page sent with the next request. For example, after pages 1 and 2 have loaded it holds 3.
     */
    private var mPageNo = 1
    private var mAdapter: NotifyMessageAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack().setTitleContent("系统消息")
        findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.let {
            it.setOnRefreshListener {
                // The reset comes before the fetch so the response takes the page-1 branch and
                // replaces the list instead of appending to it.
                mPageNo = 1
                getNotifyMessageData()
            }
        }
        var recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mAdapter = NotifyMessageAdapter()
        //加载监听
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            // Requests whatever mPageNo holds now, which the last successful response has already
            // advanced.
            getNotifyMessageData()
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        //列表项点击
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            var dataSources = mAdapter?.getItem(position)
            if (dataSources != null) {
                NotifyMessageDetailActivity.start(this, dataSources)
                // Only the local copy changes, and setData redraws that one row. The detail screen
                // sends the read request to the server.
                dataSources.is_read = "1"
                mAdapter?.setData(position, dataSources)
            }
        }
    }

    override fun initData() {
        getNotifyMessageData()
    }

    private fun getNotifyMessageData() {
        val configObservable = getProvider(UserServiceProvider::class.java).getNotifyMessageData(mPageNo)
        requestHttpData("getNotifyMessageData", configObservable, object : BaseResultObserver<NotifyMessageEntity>() {
            override fun onRequestComplete(doctorData: NotifyMessageEntity?) {
                if (doctorData?.isReqSuccess() == true) {
                    var dataSources = doctorData?.data
                    // A null list is treated as empty so paging still runs. On page 1 this clears
                    // the list.
                    if (dataSources == null) {
                        dataSources = ArrayList<NotifyMessageEntity>()
                    }
                    // Page 1 means the initial load or a refresh, so earlier rows are dropped.
                    if (mPageNo == 1) {
                        mAdapter?.setNewInstance(dataSources)
                    } else {
                        mAdapter?.addData(dataSources)
                    }
                    //下次加载更多时请求下一页
                    mPageNo++
                    //加载的条目少于每页展示的条目-->不用显示下一页了
                    if (dataSources.size < 20) {
                        // A page with fewer than 20 rows ends load-more. For example, 7 rows calls
                        // loadMoreEnd(false). A full page of 20 calls loadMoreComplete, so one
                        // more request follows.
                        mAdapter?.loadMoreModule?.loadMoreEnd(false)
                    } else { //展示加载更多
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                } else {
                    // mPageNo is not increased on failure, so a retry asks for the same page.
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }
                // This runs in both branches, so the refresh indicator stops whether the request
                // succeeded or not.
                findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.let {
                    it.stopRefresh()
                }
            }
        })
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_notify_message
    }

    companion object {

        fun start(context: Context?) {
            context?.let {
                val intent = Intent(context, NotifyMessageActivity::class.java)
                // NEW_TASK lets this start from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
