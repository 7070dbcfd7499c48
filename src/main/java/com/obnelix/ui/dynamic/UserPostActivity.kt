/*
 * Shows a paged list of one user's dynamic posts, with pull-to-refresh, load-more and per-item
 * collect, delete, share and report actions. initData reads the user_id extra and loads page 1.
 * getDynamicListData replaces the list on page 1 and appends on later pages, then advances
 * mPageNo. Pull-down refresh resets mPageNo to 1 before reloading, while the adapter's load-more
 * listener requests whatever page is current. Collect and delete requests change adapter rows in
 * place on success, and the @Subscribe handlers apply changes reported from the detail screen to
 * the same rows by position.
 */
package com.obnelix.ui.dynamic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.andview.refreshview.XRefreshView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.obnelix.R
import com.obnelix.adapter.DynamicListAdapter
import com.obnelix.dialog.DeleteDynamicDialog
import com.obnelix.event.DynamicCollectChangeEvent
import com.obnelix.event.DynamicDeleteChangeEvent
import com.obnelix.popup.DynamicDetailMorePopup
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obnelix.ui.dynamic.message.DynamicMessageActivity
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.mine.post.PostCollectActivity
import com.obnelix.ui.square.DynamicListEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserPostActivity : BaseActionBarActivity() {


    /**
     * Built in initView; every later use goes through ?. so calls made before then do nothing.
     */
    private var mAdapter: DynamicListAdapter? = null
    /**
     * Filled from the intent in initData and sent with every list request.
     */
    private var userId = ""

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("").setLeftBack()
        findViewById<XRefreshView>(R.id.xRefreshView).setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRefresh(isPullDown: Boolean) {

            }

            override fun onLoadMore(isSilence: Boolean) {

            }

            override fun onRelease(direction: Float) {

            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {

            }

            // Only this no-argument callback reloads data. Resetting to page 1 makes the response
            // replace the list instead of appending to it.
            override fun onRefresh() {

                mPageNo = 1
                getDynamicListData()
            }

        })
        findViewById<XRefreshView>(R.id.xRefreshView).setCustomHeaderView(ListRefreshHeader(this))
        findViewById<XRefreshView>(R.id.xRefreshView).setPinnedContent(true)
        // XRefreshView's own load-more is off, so paging comes only from the adapter's
        // loadMoreModule listener set below.
        findViewById<XRefreshView>(R.id.xRefreshView).setAutoLoadMore(false)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(applicationContext)
        // The three lambdas handle, in order, the collect toggle, the delete confirmation and the
        // "more" popup, where share is offered and delete or report is chosen.
        mAdapter = DynamicListAdapter(
            this@UserPostActivity,
            { position: Int, dataBean: DynamicListEntity ->
                changeDynamicCollect(position, dataBean)
            },
            { position: Int, dataBean: DynamicListEntity ->
                DeleteDynamicDialog(
                    this@UserPostActivity
                ) { deleteDynamic(position, dataBean) }.show()
            },
            { position: Int, dataBean: DynamicListEntity ->
                DynamicDetailMorePopup(
                    this@UserPostActivity,
                    dataBean.user_id ?: "",
                    {
                        //分享
                        DynamicDetailSharePopup(this@UserPostActivity).show(getRootView())
                    }
                ) {
                    //删除和举报
                    if (TextUtils.equals(dataBean.user_id, CacheDataUtils.getUserInfoData()?.id)) {
                        // Reached when the post's user_id matches the cached logged-in user's id,
                        // so the user is deleting their own post. TextUtils.equals is also true
                        // when both ids are null.
                        DeleteDynamicDialog(
                            this@UserPostActivity
                        ) { deleteDynamic(position, dataBean) }.show()
                    } else {
                        // Anyone else's post goes to the report screen instead of offering delete.
                        ReportActivity.start(this@UserPostActivity, dataBean.id)
                    }
                }.show(getRootView())
            })
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Passing position and TYPE_MY_POST lets the events that the detail screen posts back find
        // this row in this list.
        mAdapter?.setOnItemClickListener { _, _, position: Int ->
            val dynamicListEntity = mAdapter?.getItem(position)
            if (dynamicListEntity != null) {
                // Rows with a null or empty id are not clickable.
                if (!TextUtils.isEmpty(dynamicListEntity.id)) {
                    dynamicListEntity.id?.let {
                        DynamicDetailActivity.start(
                            this@UserPostActivity,
                            it,
                            position,
                            DynamicDetailActivity.TYPE_MY_POST
                        )
                    }
                }
            }
        }
        //加载更多
        mAdapter?.loadMoreModule?.setOnLoadMoreListener(
            OnLoadMoreListener { getDynamicListData() })
        // The adapter shows this view in place of rows whenever its data is empty.
        setEmptyView()
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_user_post
    }

    private fun initHeaderView() {
        // Inflated with a null parent, so the header layout's root layout params are not applied.
        val headerView = layoutInflater.inflate(R.layout.header_my_post, null, false)
        mAdapter?.addHeaderView(headerView)
        val mTvZan = headerView.findViewById<TextView>(R.id.mTvZan)
        val mTvMsg = headerView.findViewById<TextView>(R.id.mTvMsg)
        val mTvCollect=headerView.findViewById<TextView>(R.id.mTvCollect)
        mTvZan.setOnClickListener {
            DynamicMessageActivity.start(this,DynamicMessageActivity.TYPE_ZAN)
        }
        mTvCollect.setOnClickListener {
            PostCollectActivity.start(this)
        }
        mTvMsg.setOnClickListener {
            DynamicMessageActivity.start(this,DynamicMessageActivity.TYPE_ALL)
        }
    }

    private fun setEmptyView() {
        val emptyView = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val mImageView = emptyView.findViewById<ImageView>(R.id.image_holder_iv)
        val mTextView = emptyView.findViewById<TextView>(R.id.text_holder_tv)
        mImageView.setImageResource(R.mipmap.icon_no_release_dynamic)
        // Empty-state text shown when the user has no posts.
        mTextView.text = "暂未发布动态"
        mAdapter?.setEmptyView(emptyView)
    }

    /**
     * The page the next list request asks for. It starts at 1 and is incremented only after a
     * successful response.
     */
    private var mPageNo = 1

    override fun initData() {

        // The !! throws a NullPointerException if the activity was started without a user_id
        // extra.
        userId = intent.getStringExtra("user_id")!!

        getDynamicListData()

    }



    private fun getDynamicListData() {
        // The request tag, the user id, an empty second argument and the current page number go to
        // the provider. The observer below decides whether to replace or append.
        requestHttpData("getDynamicListData", getProvider(
            DynamicServiceProvider::class.java
        ).getDynamicListData(userId, "", mPageNo), object :
            BaseResultObserver<DynamicListEntity?>() {
            override fun onRequestComplete(result: DynamicListEntity?) {
                if (result != null && result.isReqSuccess()) {
                    if (mPageNo == 1) {
                        mAdapter?.setNewInstance(result.data)
                    } else {
                        mAdapter?.addData(result.data)
                    }
                    // A short page marks the end. For example, 12 items (or null data, counted as
                    // 0) calls loadMoreEnd(true), while exactly 20 calls loadMoreComplete so
                    // another page can load.
                    if ((result.data?.size ?: 0) < 20) {
                        mAdapter?.loadMoreModule?.loadMoreEnd(true)
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                    // On failure the page number is left as is, so a retried load-more asks for
                    // the same page.
                    mPageNo++
                } else {
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }
                // Runs after success and failure alike, so the loading dialog and the pull-down
                // header never stay visible.
                dismissLoadDialog()
                findViewById<XRefreshView>(R.id.xRefreshView)?.stopRefresh()
            }
        })
    }

    /**
     * The local is_collect flag flips only after the server reports success. "1" becomes "0", and
     * any other value, including null, becomes "1".
     */
    private fun changeDynamicCollect(position: Int,dataBean: DynamicListEntity) {
        showLoadDialog()
        requestHttpData("changeDynamicCollect", getProvider(
            DynamicServiceProvider::class.java
        ).changeDynamicCollect(dataBean.id), object : BaseResultObserver<BaseEntity?>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    if (TextUtils.equals(dataBean.is_collect, "1")) {
                        dataBean.is_collect = "0"
                    } else {
                        dataBean.is_collect = "1"
                    }
                    // Rewrites the row at the position captured when the button was tapped, so it
                    // redraws with the new flag.
                    mAdapter?.setData(position, dataBean)
                }
            }

            // Both error paths stop the pull-down header, in addition to whatever the base
            // observer does.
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

     /**
      * The position is the one captured when the delete dialog was opened, and the row is removed
      * only if the server reports success.
      */
     fun deleteDynamic(position: Int, dataBean: DynamicListEntity) {
        showLoadDialog()
        requestHttpData("deleteDynamic", getProvider(
            DynamicServiceProvider::class.java
        ).deleteDynamic(dataBean.id), object : BaseResultObserver<BaseEntity?>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    // Shows the server's own message text.
                    showToast(result.msg)
                    mAdapter?.remove(position)
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectChange(event: DynamicCollectChangeEvent) {
        // Only events with type TYPE_MY_POST are applied, the value this screen passes to
        // DynamicDetailActivity.start. Other screens' list positions must not touch this list.
        if (event.type == DynamicDetailActivity.TYPE_MY_POST) {
            // Applies the collect state that the detail screen reported, using the row position
            // this screen sent when opening it.
            mAdapter?.changeCollect(event.position, event.hasCollect)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteChange(event: DynamicDeleteChangeEvent) {
        if (event.type == DynamicDetailActivity.TYPE_MY_POST) {
            // Removes the row at the position reported by the detail screen after a delete there.
            mAdapter?.remove(event.position)
        }
    }

    companion object {
        /**
         * Does nothing if context is null. A null user_id is still put in the intent, and initData
         * then throws.
         */
        fun start(context: Context?,user_id: String?) {
            if (context != null) {
                val intent = Intent(context, UserPostActivity::class.java)
                intent.putExtra("user_id",user_id)
                context.startActivity(intent)
            }
        }
    }

}
