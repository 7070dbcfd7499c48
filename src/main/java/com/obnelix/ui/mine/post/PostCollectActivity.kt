/*
 * Shows a paged list of collected posts in a RecyclerView backed by PostCollectAdapter, with pages
 * fetched from UserServiceProvider.getCollectListData. mPageNo is the page cursor shared by the
 * first load, pull-to-refresh and load-more, which all go through getCollectListData. Refresh
 * resets the cursor to 1 so the response replaces the list instead of being appended. Tapping a
 * row opens DynamicDetailActivity for its dynamic_id, and tapping its icon calls
 * changeDynamicCollect, which removes the row once the request succeeds. A
 * DynamicCollectChangeEvent of TYPE_SQUARE starts a full refresh.
 */
package com.obnelix.ui.mine.post

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.PostCollectAdapter
import com.obnelix.event.DynamicCollectChangeEvent
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.weight.BaseSwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_post_collect.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PostCollectActivity : BaseActionBarActivity() {
    private var mAdapter : PostCollectAdapter? = null
    /**
     * Page to request next; it starts at 1 and moves forward only after a successful response, so
     * a failed page is requested again on the next load-more.
     */
    private var mPageNo = 1

    override fun initView(savedInstanceState: Bundle?) {
        val actionBar = createActionBar().setLeftBack()
        actionBar.setTitleContent("已收藏")

        mSwipeRefreshLayout?.setOnRefreshListener {
            // Resetting before the request makes the response go through setNewInstance, replacing
            // the current rows.
            mPageNo = 1
            getCollectListData()
        }
        mRecyclerView?.layoutManager = LinearLayoutManager(applicationContext)
        mAdapter = PostCollectAdapter()
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getCollectListData()
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter?.getItem(position)
            item?.apply {
                // Rows whose dynamic_id is empty do nothing when tapped.
                if (!TextUtils.isEmpty(dynamic_id)) {
                    DynamicDetailActivity.start(
                        this@PostCollectActivity,
                        dynamic_id,
                        type = DynamicDetailActivity.TYPE_COLLECT,
                        position = position
                    )
                }
            }
        }
        // Only iv_icon is registered, so the child-click listener below fires only for that view.
        mAdapter?.addChildClickViewIds(R.id.iv_icon)
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter?.getItem(position)
            // The position is captured at click time and used for the removal after the request
            // returns; a null item sends an empty id.
            changeDynamicCollect(item?.dynamic_id ?: "" ,position)
        }
        mRecyclerView.adapter = mAdapter
        setEmptyView()
    }

    private fun setEmptyView() {
        val view = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val noImageView = view.findViewById<ImageView>(R.id.iv_empty_icon)
        val noTextView = view.findViewById<TextView>(R.id.tv_empty_desc)
        noImageView.setImageResource(R.mipmap.icon_no_collect)
        noTextView.text = "暂无收藏"
        mAdapter?.setEmptyView(view)
    }

    override fun initData() {
        getCollectListData()
    }

    private fun getCollectListData() {
        val getCollectListDataApi = getProvider(UserServiceProvider::class.java).getCollectListData(mPageNo)
        requestHttpData("getCollectListData", getCollectListDataApi, object : BaseResultObserver<PostCollectEntity>() {
            override fun onRequestComplete(result: PostCollectEntity?) {
                if (result != null && result.isReqSuccess) {
                    // A null data field becomes an empty list, which is then set or appended and,
                    // being shorter than 20, ends load-more.
                    val data = result.data as MutableList<PostCollectEntity>? ?: mutableListOf()
                    if (mPageNo == 1) {
                        mAdapter?.setNewInstance(data)
                    } else {
                        mAdapter?.addData(data)
                    }
                    // A page shorter than 20 items is taken as the last one: 20 items keeps
                    // load-more active, while 7 items ends it.
                    if (data.size < 20) {
                        mAdapter?.loadMoreModule?.loadMoreEnd(true)
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                    // For example, after a successful load of page 1 the next load-more asks for
                    // page 2.
                    mPageNo ++
                } else {
                    // mPageNo is left as it is here, so a retry asks for the same page.
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }
                // Runs on both success and failure, so the refresh spinner always stops.
                mSwipeRefreshLayout?.stopRefresh()
            }
        })
    }

    private fun changeDynamicCollect(dynamicId : String, position : Int) {
        showLoadDialog()
        val changeDynamicCollectApi = getProvider(DynamicServiceProvider::class.java).changeDynamicCollect(dynamicId)
        requestHttpData("changeDynamicCollect", changeDynamicCollectApi, object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                // The dialog is dismissed before the result is checked, so it also closes when the
                // result is null.
                dismissLoadDialog()
                result?.apply {
                    if (result.isReqSuccess) {
                        mAdapter?.remove(position)
                    }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectChange(event: DynamicCollectChangeEvent) {
        event.apply {
            // Events of any other type are ignored.
            if (type == DynamicDetailActivity.TYPE_SQUARE) {
                mSwipeRefreshLayout?.startRefresh()
            }
        }
    }

    companion object {
        fun start(context : Context?) {
            // A null context starts nothing.
            context?.startActivity(Intent(context, PostCollectActivity::class.java))
        }
    }

    override fun setContentLayoutId(): Int = R.layout.activity_post_collect
}
