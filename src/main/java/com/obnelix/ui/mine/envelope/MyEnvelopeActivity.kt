/*
 * Shows a paged list of the current user's envelope entries and lets the user read, reply to or
 * delete them. initView wires a RecyclerView, its adapter, pull-to-refresh and load-more, and
 * initData fetches the first page. mPageNo and mAdapter are the shared state: every list request
 * reads the page number and pushes its results into the adapter. Tapping an item opens a read
 * dialog whose callbacks can start a reply or a delete, and a mark-read request is sent at the
 * same time.
 */
package com.obnelix.ui.mine.envelope

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.MyEnvelopeAdapter
import com.obnelix.dialog.LoveLetterReadDialog
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.people.WritingLoveLettersActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.weight.BaseSwipeRefreshLayout

class MyEnvelopeActivity : BaseActionBarActivity() {

    /**
     * Created in initView; every use is null-safe, so a response arriving before it exists changes
     * nothing.
     */
    private var mAdapter: MyEnvelopeAdapter? = null
    /**
     * Next page to request: page 1 replaces the list and later pages append. It is reset to 1 on
     * refresh and advanced only after a successful load.
     */
    private var mPageNo = 1
    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack().setTitleContent("情书匣子")
        findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(applicationContext)
        mAdapter = MyEnvelopeAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mAdapter
        // Only taps on the savePicFl child view reach the listener below.
        mAdapter?.addChildClickViewIds(R.id.savePicFl)
        mAdapter?.setOnItemChildClickListener { _, _, position ->
            val entity = mAdapter?.getItem(position)
            if (entity != null) {
                // The first callback handles replying and the second handles deleting the tapped
                // entry.
                LoveLetterReadDialog(this, entity, {
                    // When is_reply equals "1", the reply screen opens with the sender's user id
                    // and the entry id; any other value, including null, only shows a toast.
                    if (TextUtils.equals(entity.is_reply, "1")) {
                        WritingLoveLettersActivity.start(
                            this@MyEnvelopeActivity,
                            entity.user_id,
                            entity.id
                        )
                    } else {
                        showToast("已回复，无需重复回复")
                    }
                }, {
                    delete(entity.id, position)
                }).show()
                // The mark-read request is sent as soon as the dialog opens, without waiting for
                // the user to act.
                read(entity, position)
            }
        }
        findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
            // With the page reset, the next response goes through setNewInstance and replaces the
            // whole list.
            mPageNo = 1
            getMyEnvelopeListData()
        }
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getMyEnvelopeListData()
        }

        setEmptyView()
    }

    private fun setEmptyView() {
        val emptyView = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val emptyIcon = emptyView.findViewById<ImageView>(R.id.emptyIcon)
        val emptyTitle = emptyView.findViewById<TextView>(R.id.emptyTitle)
        emptyIcon.setImageResource(R.mipmap.icon_my_envelope_no_data)
        emptyTitle.text = "还没有人给你写情书哦～"
        emptyTitle.setTextColor(Color.parseColor("#8E8F93"))
        mAdapter?.setEmptyView(emptyView)
    }

    override fun initData() {
        getMyEnvelopeListData()
    }

    private fun getMyEnvelopeListData() {
        val userInfoData = CacheDataUtils.getUserInfoData()
        // With no cached user, an empty id is sent.
        val userId = userInfoData?.id ?: ""
        requestHttpData(
            "getMyEnvelopeListData",
            getProvider(UserServiceProvider::class.java).getMyEnvelopeListData(
                userId,
                "",
                mPageNo
            ),
            object : BaseResultObserver<MyEnvelopeEntity>() {
                override fun onRequestComplete(result: MyEnvelopeEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        if (mPageNo == 1) {
                            mAdapter?.setNewInstance(result.data)
                        } else {
                            mAdapter?.addData(result.data ?: ArrayList())
                        }
                        // A page shorter than 20 items means there is nothing more to load
                        if ((result.data?.size ?: 0) < 20) {
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                        mPageNo += 1
                    } else {
                        // The page number is not advanced here, so a retry asks for the same page
                        // again.
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                    // The refresh indicator is stopped after both success and failure.
                    findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.stopRefresh()
                }
            })
    }

    private fun read(mEntity: MyEnvelopeEntity, position: Int) {
        requestHttpData(
            "read", getProvider(UserServiceProvider::class.java).readMyEnvelopeData(mEntity.id),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        // The status is changed locally and the row is rebound at the same
                        // position, so it shows the new state without reloading the list.
                        mEntity.status = "1"
                        mAdapter?.setData(position, mEntity)
                    }
                }
            }
        )
    }

    fun delete(id: String, position: Int) {
        requestHttpData("delete", getProvider(UserServiceProvider::class.java)
            .deleteLoveLetter(id), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                if (result != null && result.isReqSuccess()) {
                    // Removes the row at the position captured when the dialog was opened.
                    mAdapter?.remove(position)
                }
            }
        })
    }


    override fun setContentLayoutId(): Int {
        return R.layout.activity_my_envelope
    }

    companion object {
        fun start(context: Context?) {
            // With a null context nothing is started.
            context?.let {
                val intent = Intent(it, MyEnvelopeActivity::class.java)
                it.startActivity(intent)
            }
        }
    }
}
