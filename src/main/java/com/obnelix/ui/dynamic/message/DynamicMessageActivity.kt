/*
 * Shows a paged list of dynamic messages whose kind comes from the launch intent, and lets the
 * user reply to a comment, open its dynamic, or toggle zan on it. initView reads the type, picks
 * the request path and wires refresh, load-more and child clicks. initData then loads the first
 * page and fires readDynamicMessage. getListData shares mPageNo with the refresh and load-more
 * listeners, and reply and zan requests wrap requestHttpData in a loading dialog.
 */
package com.obnelix.ui.dynamic.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.DynamicMessageAdapter
import com.obnelix.popup.ReplyCommentPopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.DefaultResultObserver
import com.obtalio.tbcommon.weight.BaseSwipeRefreshLayout

class DynamicMessageActivity : BaseActionBarActivity() {

    companion object {
        const val TYPE_ZAN = 1
        const val TYPE_ALL = 2//全部

        /**
         * A null context starts nothing; the type travels as the "type" extra that initView reads
         * back.
         */
        fun start(context: Context?, type: Int) {
            if (context != null) {
                val intent = Intent(context, DynamicMessageActivity::class.java)
                intent.putExtra("type", type)
                context.startActivity(intent)
            }
        }
    }

    private var mAdapter: DynamicMessageAdapter? = null
    /**
     * Stays TYPE_ZAN when the extra is missing.
     */
    private var mType = TYPE_ZAN
    /**
     * Sent as the first argument of getDynamicMessageData; initView sets it from mType.
     */
    private var mPath = ""
    /**
     * Next page to request: it starts at 1, refresh resets it, and it advances only after a
     * successful response.
     */
    private var mPageNo = 1

    override fun initView(savedInstanceState: Bundle?) {
        // A type matching neither branch below leaves the title unset and mPath as "".
        mType = intent?.getIntExtra("type", TYPE_ZAN) ?: TYPE_ZAN
        createActionBar().setLeftBack()

        when (mType) {
            TYPE_ZAN -> {
                setTitleContent("收到的赞")
                mPath = "1"
            }
            TYPE_ALL -> {
                setTitleContent("全部消息")
                mPath = ""
            }
        }

        findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
            // Resetting to 1 makes getListData replace the adapter's items instead of appending to
            // them.
            mPageNo = 1
            getListData()
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(applicationContext)
        mAdapter = DynamicMessageAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Load-more requests whatever page the last successful response advanced mPageNo to.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener { getListData() }
        mAdapter?.addChildClickViewIds(R.id.tv_reply, R.id.iv_zan, R.id.content_dynamic_view)
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val entity = mAdapter?.getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.tv_reply -> {
                    val comment = entity.comment ?: return@setOnItemChildClickListener
                    ReplyCommentPopup(this) {
                        var reply_id = comment.reply_id ?: ""
                        var parent_id: String
                        // A top-level comment (parent_id empty or "0") takes the row's
                        // dynamic_comment_id as parent, and a missing reply_id becomes "0".
                        // Example: parent "0", reply null gives parent = dynamic_comment_id, reply
                        // "0". Otherwise the parent is kept, and an empty or "0" reply becomes
                        // dynamic_comment_id. Example: parent "12", reply "0", dynamic_comment_id
                        // "34" gives parent "12", reply "34".
                        if (TextUtils.isEmpty(comment.parent_id) || TextUtils.equals(
                                comment.parent_id,
                                "0"
                            )
                        ) {
                            parent_id = entity.dynamic_comment_id ?: ""
                            if (TextUtils.isEmpty(reply_id)) {
                                reply_id = "0"
                            }
                        } else {
                            //回复的评论的子评论
                            parent_id = comment.parent_id ?: ""
                            if (TextUtils.isEmpty(reply_id) || TextUtils.equals(reply_id, "0")) {
                                reply_id = entity.dynamic_comment_id ?: ""
                            }
                        }
                        // it is the text entered in the popup, sent as the comment content.
                        submitDynamicComment(it, entity.dynamic_id ?: "", parent_id, reply_id)
                    }.show()
                }
                R.id.content_dynamic_view -> {
                    DynamicDetailActivity.start(this, entity.dynamic_id ?: "", -1, -1)
                }
                R.id.iv_zan -> {
                    val dynamic_comment_id = entity.dynamic_comment_id
                    // The click-time position is kept so that a successful response updates that
                    // row through changeZan.
                    changeDynamicCommentZan(dynamic_comment_id, position)
                }
            }
        }
        // Called after the adapter exists, because setEmptyView does nothing while mAdapter is
        // null.
        setEmptyView()
    }

    private fun setEmptyView() {
        val view = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val iv = view.findViewById<ImageView>(R.id.iv)
        val tv = view.findViewById<TextView>(R.id.tv)
        iv.setImageResource(R.mipmap.icon_no_msg)
        tv.text = "暂无通知"
        mAdapter?.setEmptyView(view)
    }

    override fun initData() {
        getListData()
        // Sent alongside the first page load; its result goes to a DefaultResultObserver and is
        // not inspected here.
        readDynamicMessage()
    }

    override fun setContentLayoutId(): Int = R.layout.activity_dynamic_message

    private fun getListData() {
        val responseObserver = object : BaseResultObserver<DynamicMessageEntity>() {
            override fun onRequestComplete(result: DynamicMessageEntity?) {
                // A null or failed result calls loadMoreFail and leaves mPageNo unchanged, so the
                // next load-more retries the same page.
                if (result?.isReqSuccess() == true) {
                    val dataList = result.data ?: arrayListOf()
                    if (mPageNo == 1) {
                        mAdapter?.setNewInstance(dataList)
                    } else {
                        mAdapter?.addData(dataList)
                    }
                    // A page of 20 or more items keeps load-more open; fewer mark the end.
                    // Example: 20 items call loadMoreComplete and the next request is page 2,
                    // while 7 items call loadMoreEnd(true).
                    if (dataList.size >= 20) {
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreEnd(true)
                    }
                    mPageNo++
                } else {
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }
                // Stops the refresh spinner on both success and failure.
                findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.stopRefresh()
            }
        }
        requestHttpData(
            "getListData",
            getProvider(DynamicServiceProvider::class.java).getDynamicMessageData(
                mPath, mPageNo
            ),
            responseObserver
        )
    }

    fun submitDynamicComment(
        content: String,
        dynamic_id: String,
        parent_id: String,
        reply_id: String
    ) {
        // The dialog stays up until onRequestComplete; on success only the server message is shown
        // and the list is not reloaded.
        showLoadDialog()
        val responseObserver = object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                // Dismissed before the result check so the dialog also closes on failure.
                dismissLoadDialog()
                if (result?.isReqSuccess() == true) {
                    showToast(result.msg)
                }
            }
        }
        requestHttpData(
            "submitDynamicComment", getProvider(DynamicServiceProvider::class.java
            ).submitDynamicComment(dynamic_id, parent_id, reply_id, content), responseObserver
        )

    }

    private fun readDynamicMessage() {
        val responseObserver = DefaultResultObserver()
        requestHttpData(
            "readDynamicMessage",
            getProvider(DynamicServiceProvider::class.java).readDynamicMessage(""),
            responseObserver
        )
    }

    private fun changeDynamicCommentZan(dynamic_comment_id: String, position: Int) {
        // The row's zan state changes locally only after the server reports success, so a failed
        // request leaves it untouched.
        showLoadDialog()
        val responseObserver = object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result?.isReqSuccess() == true) {
                    mAdapter?.changeZan(position)
                }
            }
        }
        requestHttpData(
            "changeDynamicCommentZan",
            getProvider(DynamicServiceProvider::class.java).changeDynamicCommentZan(
                dynamic_comment_id
            ),
            responseObserver
        )
    }
}
