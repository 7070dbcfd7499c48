/*
 * Shows the user's collected posts as a paged list with pull-to-refresh and adapter-driven
 * load-more. initView wires the refresh view, recycler view and adapter; initData then loads the
 * first page. Refresh, load-more and the first load all go through getCollectListData and share
 * mPageNo: a refresh resets it to 1, and each successful response advances it. Row actions open
 * the detail screen, remove a collect, or open a popup that deletes the user's own post or reports
 * someone else's. An EventBus event can start a refresh.
 */
package com.obnelix.ui.mine.post

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.andview.refreshview.XRefreshView
import com.obnelix.R
import com.obnelix.adapter.PostCollectNewAdapter
import com.obnelix.dialog.DeleteDynamicDialog
import com.obnelix.event.DynamicCollectChangeEvent
import com.obnelix.popup.DynamicDetailMorePopup
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PostCollectFragment : BaseFragment() {
    private var mAdapter: PostCollectNewAdapter? = null
    /**
     * Next page to request. Page 1 replaces the list and later pages append. A refresh sets it
     * back to 1, and only a successful response increments it.
     */
    private var mPageNo = 1

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_post_collect
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.let { view ->

            view.findViewById<XRefreshView>(R.id.xRefreshView).let {
                // Only the no-argument onRefresh does anything; the other callbacks are left
                // empty.
                it.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
                    override fun onRefresh(isPullDown: Boolean) {
                    }

                    override fun onRefresh() {
                        mPageNo = 1
                        getCollectListData()
                    }

                    override fun onLoadMore(isSilence: Boolean) {
                    }

                    override fun onRelease(direction: Float) {

                    }

                    override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {

                    }
                })
                it.setCustomHeaderView(ListRefreshHeader(context))
                it.setPinnedContent(true)
                // Paging is driven by the adapter's loadMoreModule listener below, not by this
                // view.
                it.setAutoLoadMore(false)
            }


            view.findViewById<RecyclerView>(R.id.mRecyclerView)?.apply {
                layoutManager = LinearLayoutManager(this@PostCollectFragment.context)
            }
            // The adapter calls this with a row's position and entity. A missing user_id becomes
            // an empty string for the popup.
            mAdapter = PostCollectNewAdapter(activity, { position, entity ->
                DynamicDetailMorePopup((activity as BaseActivity), entity.user_id ?: "", {
                    DynamicDetailSharePopup((activity as BaseActivity)).show(rootView)
                }, {
                    // TextUtils.equals treats two nulls as equal, so a null entity user_id with no
                    // cached user also takes the delete branch.
                    if (TextUtils.equals(entity.user_id, CacheDataUtils.userInfoData?.id)) {
                        //删除动态
                        DeleteDynamicDialog((activity as BaseActivity), {
                            deleteDynamic(position, entity.dynamic_id ?: "")
                        }).show()
                    } else {
                        //举报
                        ReportActivity.start(activity, entity.dynamic_id ?: "")
                    }
                }).show(rootView)
            })
            // Load-more reuses the same fetch; mPageNo already points at the next page after the
            // previous success.
            mAdapter?.loadMoreModule?.setOnLoadMoreListener {
                getCollectListData()
            }

            mAdapter?.setOnItemClickListener { adapter, view, position ->
                val entity = mAdapter?.getItem(position)
                if (entity != null && !TextUtils.isEmpty(entity.dynamic_id)) {
                    DynamicDetailActivity.start(context, entity.dynamic_id, position, DynamicDetailActivity.TYPE_COLLECT)
                }
            }

            // Tapping iv_share goes to changeDynamicCollect, and a successful reply removes that
            // row.
            mAdapter?.addChildClickViewIds(R.id.iv_share)
            mAdapter?.setOnItemChildClickListener { adapter, view, position ->
                changeDynamicCollect(mAdapter?.getItem(position)?.dynamic_id ?: "", position)
            }

            // The listeners are attached before the adapter is set, and setEmptyView runs after
            // mAdapter exists, because its null-safe call would otherwise do nothing.
            view.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
            setEmptyView()
        }
    }

    private fun setEmptyView() {
        val emptyV = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val iv_no_data = emptyV.findViewById<ImageView>(R.id.iv_no_data)
        val tv_no_data = emptyV.findViewById<TextView>(R.id.tv_no_data)
        iv_no_data.setImageResource(R.mipmap.icon_no_collect)
        tv_no_data.text = "暂无收藏"
        mAdapter?.setEmptyView(emptyV)

    }

    override fun initData() {
        getCollectListData()
    }

    private fun getCollectListData() {
        requestHttpData("getCollectListData", getProvider(UserServiceProvider::class.java).getCollectListData(mPageNo), object : BaseResultObserver<PostCollectEntity>() {
            override fun onRequestComplete(result: PostCollectEntity?) {
                if (result?.isReqSuccess() == true) {
                    // A null list is treated as empty, so an empty first page shows the empty
                    // view.
                    val data = result.data ?: arrayListOf()
                    if (mPageNo == 1) {
                        mAdapter?.setNewInstance(data)
                    } else {
                        mAdapter?.addData(data)
                    }

                    // A page shorter than 20 ends paging. For example, if page 2 returns 7 items,
                    // they are appended, loadMoreEnd is called and mPageNo becomes 3. A full page
                    // of 20 allows another request, which may return 0 items and end paging then.
                    if (data.size < 20) {
                        mAdapter?.loadMoreModule?.loadMoreEnd(true)
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                    // Failures skip this line, so a retry asks for the same page again.
                    mPageNo++
                } else {
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }
                // Runs after both success and failure so the pull header always closes. The
                // null-safe view covers a response that arrives after the view is gone.
                view?.findViewById<XRefreshView>(R.id.xRefreshView)?.stopRefresh()

            }
        })
    }


    private fun changeDynamicCollect(dynamic_id: String, position: Int) {
        showLoadDialog()
        requestHttpData(::changeDynamicCollect.name, getProvider(DynamicServiceProvider::class.java).changeDynamicCollect(dynamic_id), object : BaseResultObserver<BaseEntity>() {

            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result?.isReqSuccess() == true) {

                    // Removes by the position captured at tap time, not by dynamic_id.
                    mAdapter?.remove(position)
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectChange(event: DynamicCollectChangeEvent) {
        // Only TYPE_SQUARE triggers a reload; starting the refresh goes through onRefresh, which
        // resets the page to 1.
        if (event.type == DynamicDetailActivity.TYPE_SQUARE)
            view!!.findViewById<XRefreshView>(R.id.xRefreshView)?.startRefresh()
    }

    //删除动态
    private fun deleteDynamic(position: Int, dynamicId: String) {
        showLoadDialog()
        requestHttpData("deleteDynamic", getProvider(DynamicServiceProvider::class.java).deleteDynamic(dynamicId), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result?.isReqSuccess() == true) {
                    // Shows the server's message, then drops the row at the tapped position.
                    showToast(result.msg)
                    mAdapter?.remove(position)
                }
            }
        })
    }
}
