/*
 * Shows one user's dynamic posts as a paged list with swipe-to-refresh and load-more, fetched
 * through DynamicServiceProvider with the user id taken from the fragment arguments. A refresh
 * sets mPageNo to 1 and reloads. Load-more asks for the page in mPageNo, and each successful
 * response replaces or extends the adapter data, then advances mPageNo. Row callbacks toggle
 * collect, delete after a confirm dialog, or open a popup that shares and then deletes or reports.
 * EventBus events from DynamicDetailActivity, opened with TYPE_OTHER_PEOPLE and a row position,
 * keep the rows in step with changes made there.
 */
package com.obnelix.ui.dynamic.people

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.obnelix.R
import com.obnelix.adapter.DynamicListAdapter
import com.obnelix.dialog.DeleteDynamicDialog
import com.obnelix.event.DynamicCollectChangeEvent
import com.obnelix.event.DynamicDeleteChangeEvent
import com.obnelix.popup.DynamicDetailMorePopup
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.square.DynamicListEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.weight.BaseSwipeRefreshLayout

import kotlinx.android.synthetic.main.fragment_other_people_info_dynamic.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OtherPeopleInfoDynamicFragment : BaseFragment() {

    companion object {
        /**
         * The id is stored under "userId", which initData reads back; a fragment built without
         * this method keeps mUserId empty.
         */
        fun getInstance(userId: String): OtherPeopleInfoDynamicFragment {
            val fragment = OtherPeopleInfoDynamicFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mAdapter: DynamicListAdapter? = null
    private var mUserId: String = ""
    /**
     * Next page to request; 1 means the response replaces the list rather than appending, and it
     * only grows after a successful response.
     */
    private var mPageNo: Int = 1

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_other_people_info_dynamic
    }

    override fun initView(savedInstanceState: Bundle?) {
        mSwipeRefreshLayout?.setOnRefreshListener {
            mPageNo = 1
            getDynamicListData()
        }
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        // The first callback toggles collect, the second confirms before deleting, and the
        // trailing one opens the more popup with share and report actions.
        mAdapter = DynamicListAdapter(activity as? BaseActivity, { position, entity ->
            changeDynamicCollect(position, entity)
        }, { position, entity ->
            activity?.run {
                DeleteDynamicDialog(this) {
                    deleteDynamic(position, entity)
                }.show()
            }
        }) { position, entity ->
            //打开dialog
            activity?.run {
                DynamicDetailMorePopup(this as BaseActivity, entity.user_id ?: "", {
                    DynamicDetailSharePopup(this).show(rootView)
                }, {
                    //举报，如果是自己就删除
                    if (TextUtils.equals(entity.user_id, CacheDataUtils.getUserInfoData()?.id)) {
                        DeleteDynamicDialog(this) {
                            deleteDynamic(position, entity)
                        }.show()
                    } else {
                        ReportActivity.start(this, entity.id)
                    }
                }).show(rootView)
            }
        }
        mRecyclerView?.adapter = mAdapter
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getDynamicListData()
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val entity = mAdapter?.getItem(position)
            // Rows without an id are ignored, since the detail screen is opened by that id.
            if (entity != null && !TextUtils.isEmpty(entity.id)) {
                // The position and TYPE_OTHER_PEOPLE come back in collect and delete events, so
                // the handlers below can update the matching row here.
                DynamicDetailActivity.start(context, entity.id, position, DynamicDetailActivity.TYPE_OTHER_PEOPLE)
            }
        }
        setEmptyView()
    }

    private fun setEmptyView() {
        val emptyView: View = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val mImageView = emptyView.findViewById<ImageView>(R.id.mImageView)
        val mTextView = emptyView.findViewById<TextView>(R.id.mTextView)
        mImageView.setImageResource(R.mipmap.icon_no_release_dynamic)
        mTextView.text = "暂未发布动态"
        // The adapter shows this view in place of rows whenever its data is empty.
        mAdapter?.setEmptyView(emptyView)
    }

    override fun initData() {
        // A missing argument falls back to an empty id instead of null.
        mUserId = arguments?.getString("userId", "") ?: ""
        getDynamicListData()
    }

    private fun getDynamicListData() {
        requestHttpData("getDynamicListData", getProvider(DynamicServiceProvider::class.java).getDynamicListData(mUserId, "", mPageNo), object : BaseResultObserver<DynamicListEntity>() {
            override fun onRequestComplete(result: DynamicListEntity?) {
                if (result != null && result.isReqSuccess) {
                    if (mPageNo == 1) {
                        // Page 1 replaces all rows, so a pull-to-refresh drops the pages loaded
                        // before it.
                        mAdapter?.setNewInstance(result.data)
                    } else {
                        result.data?.let { mAdapter?.addData(it) }
                    }
                    // A short page is taken as the last one: 7 items (or null data, counted as 0)
                    // call loadMoreEnd(true) and stop further loading, while exactly 20 call
                    // loadMoreComplete and allow another request.
                    if ((result.data?.size ?: 0) < 20) {
                        mAdapter?.loadMoreModule?.loadMoreEnd(true)
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                    // Advances even after a short last page, so the next refresh must reset it to
                    // 1.
                    mPageNo += 1
                } else {
                    //加载失败
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }
                // Both branches end here, so the load dialog and the refresh spinner close on
                // success and on failure.
                dismissLoadDialog()
                mSwipeRefreshLayout?.stopRefresh()
            }
        })
    }

    private fun changeDynamicCollect(position: Int, entity: DynamicListEntity) {
        showLoadDialog()
        requestHttpData("changeDynamicCollect", getProvider(DynamicServiceProvider::class.java).changeDynamicCollect(entity.id), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess) {
                    // The server call only asks for a toggle, so the new state is derived locally:
                    // "1" becomes "0", and any other value becomes "1".
                    if (TextUtils.equals(entity?.is_collect, "1")) {
                        entity.is_collect = "0"
                        showToast("取消收藏")
                    } else {
                        entity.is_collect = "1"
                        showToast("收藏成功")
                    }

                    // Writes the changed entity back at its position so that row is redrawn with
                    // the new collect state.
                    mAdapter?.setData(position, entity)
                }
            }
        })
    }

    fun deleteDynamic(position: Int, entity: DynamicListEntity) {
        showLoadDialog()
        requestHttpData("deleteDynamic", getProvider(DynamicServiceProvider::class.java).deleteDynamic(entity.id), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess) {
                    showToast(result.msg)
                    // The row is removed only after the server reports success, using the position
                    // captured when the callback was created.
                    mAdapter?.remove(position)
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectChange(event: DynamicCollectChangeEvent) {
        // TYPE_OTHER_PEOPLE matches the value passed to DynamicDetailActivity.start from this list,
        // so only changes from details opened here are applied, at the position sent with that
        // call.
        if (event.type == DynamicDetailActivity.TYPE_OTHER_PEOPLE) {
            // Only the collect flag at the given row changes, with no reload.
            mAdapter?.changeCollect(event.position, event.hasCollect)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteChange(event: DynamicDeleteChangeEvent) {
        if (event.type == DynamicDetailActivity.TYPE_OTHER_PEOPLE) {
            // Drops the row at the position the detail screen sent back after a delete there.
            mAdapter?.remove(event.position)
        }
    }
}
