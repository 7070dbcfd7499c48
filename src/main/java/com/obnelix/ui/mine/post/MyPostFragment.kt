/*
 * Shows the cached user's own posts in a paged, pull-to-refresh list, and lets the user collect,
 * delete, share or report each one. initView sets up the refresh header, the adapter with its
 * three row callbacks, and load-more; initData then fetches the first page. getDynamicListData
 * shares mPageNo between refresh and load-more: page 1 replaces the list and later pages are
 * appended. Collect and delete requests change the adapter row at the given position only after
 * the server reports success. EventBus subscribers apply collect and delete changes coming back
 * from the detail screen to the same positions.
 */
package com.obnelix.ui.mine.post

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.andview.refreshview.XRefreshView
import com.obnelix.R
import com.obnelix.adapter.DynamicListAdapter
import com.obnelix.dialog.DeleteDynamicDialog
import com.obnelix.event.DynamicCollectChangeEvent
import com.obnelix.event.DynamicDeleteChangeEvent
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.popup.DynamicDetailMorePopup
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obnelix.ui.dynamic.release.ReleaseDynamicActivity
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.square.DynamicListEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.fragment_my_post.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * note:我的帖子
 */
class MyPostFragment: BaseFragment() {
    /**
     * Page number sent on the next list request. It starts at 1, pull-down refresh resets it to 1,
     * and it is incremented only after a successful response, so it stays one past the last loaded
     * page.
     */
    private var mPageNo = 1
    private var mAdapter: DynamicListAdapter? = null

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_my_post
    }

    override fun initView(savedInstanceState: Bundle?) {
        xRefreshView.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener{
            override fun onRefresh(isPullDown: Boolean) {
            }

            // Only this no-argument onRefresh reloads data; the other callbacks are empty. Paging
            // is done by the adapter's load-more module instead, which is why XRefreshView auto
            // load-more is turned off below.
            override fun onRefresh() {
                mPageNo = 1
                getDynamicListData()
            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {
            }

            override fun onLoadMore(isSilence: Boolean) {
            }

            override fun onRelease(direction: Float) {
            }

        })
        xRefreshView.setCustomHeaderView(ListRefreshHeader(context))
        xRefreshView.setPinnedContent(true)
        xRefreshView.setAutoLoadMore(false)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter takes three callbacks in this order: toggle collect, delete after
        // confirmation, and open the "more" popup with the share action.
        mAdapter = DynamicListAdapter(activity as BaseActivity,
                { position,entity ->changeDynamicCollect(position,entity)},
                {position,entity ->
                    DeleteDynamicDialog(activity as BaseActivity) {
                        deleteDynamic(position, entity)
                    }.show()

                },
                {position, entity ->
                    DynamicDetailMorePopup(
                            activity as BaseActivity,
                            entity.user_id?:"",
                            share,
                            {
                                // TextUtils.equals compares by content and returns true when both
                                // values are null. When the post's user_id matches the cached user
                                // id, this action offers delete; otherwise it opens the report
                                // screen.
                                if (TextUtils.equals(
                                                entity.user_id,
                                                CacheDataUtils.getUserInfoData()?.id
                                        )
                                ) {
                                    DeleteDynamicDialog(activity as BaseActivity) {
                                        deleteDynamic(position, entity)
                                    }.show()
                                } else {
                                    ReportActivity.start(context, entity.id)
                                }
                            }
                    ).show(rootView)
                })
        mRecyclerView.adapter = mAdapter
        mAdapter?.setOnItemClickListener { _, _, position ->
            val entity = mAdapter?.getItem(position)
            // Rows without an id do not open. The position and TYPE_MY_POST are passed so that
            // events sent back from the detail screen can be matched to this list in
            // onCollectChange and onDeleteChange.
            if (entity != null && !TextUtils.isEmpty(entity.id)) {
                DynamicDetailActivity.start(context, entity.id,position, DynamicDetailActivity.TYPE_MY_POST)
            }
        }
        // Requests the page held in mPageNo, which already points past the last page that loaded.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getDynamicListData()
        }
        mTvSave.setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                MobclickAgent.onEvent(context, "mine_myFeed_clickPost")
                ReleaseDynamicActivity.start(context, false)
            }
        })
        setEmptyView()
    }

    private fun setEmptyView() {
        // The view is inflated with no parent, so layout params on the XML root are not applied.
        // The adapter shows this view only while it has no items.
        val emptyView = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val ivIcon = emptyView.findViewById<ImageView>(R.id.mIvIcon)
        val tvContent = emptyView.findViewById<TextView>(R.id.mTvContent)
        ivIcon.setImageResource(R.mipmap.icon_no_release_dynamic)
        tvContent.text = "暂未发布动态"
        mAdapter?.setEmptyView(emptyView)
    }

    override fun initData() {
        getDynamicListData()
    }

    /**
     * Property initializers run when the fragment is constructed, so this lambda already exists by
     * the time initView passes it to the popup.
     */
    private val share:()-> Unit = {
        DynamicDetailSharePopup(activity as BaseActivity).show(rootView)
    }

    private fun getDynamicListData() {
        // Sends an empty user id when no user info is cached.
        val userId = CacheDataUtils.getUserInfoData()?.id?:""
        requestHttpData("getDynamicListData", getProvider(DynamicServiceProvider::class.java).getDynamicListData(userId,"",mPageNo,"1"),
            object : BaseResultObserver<DynamicListEntity>() {
                override fun onRequestComplete(result: DynamicListEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        // Loading page 1 replaces all rows, so a refresh discards rows from
                        // earlier pages.
                        if (mPageNo == 1) {
                            mAdapter?.setNewInstance(result.data)
                        } else {
                            result.data?.let { mAdapter?.addData(it) }
                        }
                        // A page with fewer than 20 items is treated as the last one. For example,
                        // 7 items calls loadMoreEnd and no further load-more follows, while 20
                        // items calls loadMoreComplete and mPageNo moves from 2 to 3. Null data
                        // counts as 0 items.
                        if ((result.data?.size ?: 0) < 20) {
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                        mPageNo++
                    } else {
                        // After a failed response mPageNo stays the same, so the next load-more
                        // asks for the same page again.
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                    // Runs after both success and failure responses. The two error callbacks below
                    // only stop the refresh header and leave everything else to the base observer.
                    dismissLoadDialog()
                    xRefreshView?.stopRefresh()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    xRefreshView?.stopRefresh()
                }

                override fun onRequestError(e: Throwable) {
                    super.onRequestError(e)
                    xRefreshView?.stopRefresh()
                }
            })
    }

    /**
     * Changes nothing locally until the server accepts the toggle. Then is_collect "1" becomes "0"
     * and any other value becomes "1". The entity is changed in place and the row is re-bound with
     * setData.
     */
    private fun changeDynamicCollect(position: Int,entity: DynamicListEntity){
        showLoadDialog()
        requestHttpData("changeDynamicCollect", getProvider(DynamicServiceProvider::class.java).changeDynamicCollect(entity.id),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        if (TextUtils.equals(entity.is_collect, "1")) {
                            entity.is_collect = "0"
                        } else {
                            entity.is_collect = "1"
                        }
                        mAdapter?.setData(position, entity)
                    }
                }
            })
    }

    /**
     * Uses the position captured when the confirmation or popup was opened. The row is removed
     * only after the server reports success, and the server's message is shown as a toast.
     */
    internal fun deleteDynamic(position:Int,entity: DynamicListEntity){
        showLoadDialog()
        requestHttpData("deleteDynamic", getProvider(DynamicServiceProvider::class.java).deleteDynamic(entity.id),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        showToast(result.msg)
                        mAdapter?.remove(position)
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectChange(event: DynamicCollectChangeEvent){
        // TYPE_MY_POST matches the source code passed to DynamicDetailActivity.start for this list,
        // so events from detail screens opened elsewhere are ignored.
        if(event.type == DynamicDetailActivity.TYPE_MY_POST){
            mAdapter?.changeCollect(event.position, event.hasCollect)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteChange(event: DynamicDeleteChangeEvent){
        // Same TYPE_MY_POST filter as collect changes; the position is the one this list handed to
        // the detail screen.
        if(event.type == DynamicDetailActivity.TYPE_MY_POST){
            mAdapter?.remove(event.position)
        }
    }
}
