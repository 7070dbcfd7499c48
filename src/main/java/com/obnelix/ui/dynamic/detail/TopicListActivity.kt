/*
 * Shows one topic's header and a paged list of its posts, and decides what the posting button does
 * from the user's authentication state. The topic arrives as the "data" extra and is read by
 * getData, both on first start (initData) and on onNewIntent. getData fills the header, resets
 * paging and starts two requests: the post list and the authentication type. mPageNo is shared by
 * pull-to-refresh, load-more and the list response handler, which replaces or appends rows and
 * rolls the counter back on failure. Adapter callbacks route collect, delete, share and report
 * actions to requests that update single rows once the server confirms.
 */
package com.obnelix.ui.dynamic.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.andview.refreshview.XRefreshView
import com.hjq.toast.ToastUtils
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.DynamicListAdapter
import com.obnelix.dialog.DeleteDynamicDialog
import com.obnelix.dialog.ToAuthDialog
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.dialog.ToIdentityAuthingDialog
import com.obnelix.event.SquarePreviewEvent
import com.obnelix.popup.DynamicDetailMorePopup
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.release.ReleaseDynamicActivity
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obnelix.ui.square.DynamicListEntity
import com.obnelix.ui.square.TopicsListEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_topic_list.*

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

/**
 * 话题详情
 */
class TopicListActivity : BaseActionBarActivity() {


    /**
     * Topic taken from the launching intent; if it cannot be read, getData finishes the activity
     * before any request starts.
     */
    private var item: TopicsListEntity? = null
    /**
     * Scroll distance in pixels (150dp converted) over which the toolbar fades from transparent to
     * opaque.
     */
    private var alphaMaxOffset = 0
    private var mAdapter: DynamicListAdapter? = null
    /**
     * Page sent to getDynamicListData; starts at 1, load-more increments it and a failed response
     * on a later page decrements it again.
     */
    private var mPageNo = 1
    /**
     * Id of the topic on screen; getData compares against it so a repeated intent for the same
     * topic does not reload.
     */
    private var mTopicId = ""
    /**
     * Assigned only by a successful getDynamicAuthenticateType response, so readers must check
     * isInitialized first, as the post button does.
     */
    private lateinit var authenticateType: DynamicAuthenticateTypeEntity

    override fun setContentLayoutId(): Int {
        return R.layout.activity_topic_list
    }

    private fun initStatusBarView() {
        // The spacer takes the status bar height stored on the application instance, so header
        // content starts below the translucent status bar.
        val set = mStatusBarView.layoutParams
        set.height = Apps.getInstance().mStatusBarViewHeight

        mStatusBarView.layoutParams = set
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        // mutate() gives this toolbar its own drawable state, so changing alpha does not alter
        // other views sharing the same background; toolbar and title start fully transparent.
        mToolbar.background.mutate().alpha = 0
        mTvToolbarTitle.alpha = 0f

        alphaMaxOffset = AutoSizeUtils.dp2px(applicationContext, 150f)
        mAppBarLayout.setOnScrollChangeListener { _, _, scrollY, _, _ ->

            if (scrollY < alphaMaxOffset) {
                // Background alpha scales linearly to 0..255; e.g. alphaMaxOffset 300 and scrollY
                // 75 gives 63.75, which BigDecimal.toInt truncates to 63.
                val alpha = "" + scrollY.toFloat() / alphaMaxOffset * 255

                val bg = BigDecimal(alpha)
                mToolbar.background.mutate().alpha = bg.toInt()
                // Title alpha is scroll fraction minus 0.5, so it is zero or below for the first
                // half of the fade: at scrollY 75 of 300 it is -0.25.
                mTvToolbarTitle.alpha = (scrollY.toFloat() / alphaMaxOffset - 0.5f)

            } else {
                // Past the fade distance both toolbar and title are pinned fully opaque.
                mToolbar.background.mutate().alpha = 255
                mTvToolbarTitle.alpha = 1f
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()

        mLayoutBack?.setOnClickListener { onBackPressed() }

        xRefreshView.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRefresh(isPullDown: Boolean) {}

            override fun onLoadMore(isSilence: Boolean) {}

            override fun onRelease(direction: Float) {}

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {}

            // Pull-to-refresh restarts at page 1 and also re-requests the authentication type, so
            // a status changed elsewhere is picked up.
            override fun onRefresh() {
                mPageNo = 1
                getDynamicListData()
                getDynamicAuthenticateType()
            }
        })
        xRefreshView.setCustomHeaderView(ListRefreshHeader(this))
        xRefreshView.setPinnedContent(true)
        // Further pages come from the adapter's load-more module, not from XRefreshView.
        xRefreshView.setAutoLoadMore(false)
        xRefreshView.setMoveForHorizontal(true)

        mIvReport.setOnClickListener {
            // authenticateType is lateinit and is set only by a successful
            // getDynamicAuthenticateType response; until then a click requests it again and does
            // nothing else. Status "1" allows posting whatever the type.
            if (!::authenticateType.isInitialized) {
                getDynamicAuthenticateType()
                return@setOnClickListener
            }
            if (authenticateType.status == "1") {
                MobclickAgent.onEvent(this, "square_topic_posting")
                ReleaseDynamicActivity.start(this, false, item)
                return@setOnClickListener
            }
            // When status is not "1" the type picks which cached user field gates posting; in
            // branches "2" and "3" the field value "1" posts, "2" shows an in-progress dialog and
            // anything else prompts the user to complete that step.
            when (authenticateType.type) {
                "1" //拒绝的提示去完善资料
                -> {
                    if (CacheDataUtils.getUserInfoData()?.new_user == "0") {
                        //用户信息已完善
                        MobclickAgent.onEvent(this, "square_topic_posting")
                        ReleaseDynamicActivity.start(this, false, item)
                        return@setOnClickListener
                    }
                    // If information_status is null, no dialog opens and the click does nothing
                    // visible.
                    CacheDataUtils.getUserInfoData()?.information_status?.let { status ->
                        ToEditInfoDialog(this, status, "").show()
                    }
                }
                "2" //职业认证
                -> {
                    val mProfessionStatus = CacheDataUtils.getUserInfoData()?.profession_status
                    if (mProfessionStatus == "1") {
                        MobclickAgent.onEvent(this, "square_topic_posting")
                        ReleaseDynamicActivity.start(this, false, item)
                        return@setOnClickListener
                    }
                    if (mProfessionStatus == "2") {
                        ToIdentityAuthingDialog(this, "").showDialog(
                            R.mipmap.ic_jobauth_ing,
                            "职业认证中…", "你的职业正在认证中，点击催一下吧～"
                        )
                    } else {
                        // The job authentication page opens only when identity_status is "1";
                        // otherwise checkIdAuth shows a toast and nothing opens.
                        if (checkIdAuth(CacheDataUtils.getUserInfoData(), "实名认证后可使用职业认证哦")) {
                            ProfileJobActivity.start(this)
                        }
                    }
                }
                "3"//身份认证
                -> {
                    val mIdentityStatus = CacheDataUtils.getUserInfoData()?.identity_status
                    if (mIdentityStatus == "1") {
                        MobclickAgent.onEvent(this, "square_topic_posting")
                        ReleaseDynamicActivity.start(this, false, item)
                        return@setOnClickListener
                    }
                    if (mIdentityStatus == "2") {
                        ToIdentityAuthingDialog(this, "square_topic_hurry").show()
                    } else {
                        ToAuthDialog(this, "").show()
                    }
                }
            }
        }
    }

    override fun initData() {
        showLoadView()
        // getData starts the list request before the adapter below is created; the response
        // reaches the adapter through mAdapter?, so rows are only filled once mAdapter is
        // assigned.
        getData(intent)
        // Callbacks in order: toggle collect, confirm then delete, and a more popup offering share
        // plus either delete or report.
        mAdapter = DynamicListAdapter(
            this, { position, entity ->
                changeDynamicCollect(position, entity)
            }, { position, entity ->
                DeleteDynamicDialog(this, { deleteDynamic(position, entity) }).show()
            }, { position, entity ->
                DynamicDetailMorePopup(
                    this,
                    entity.user_id ?: "",
                    { DynamicDetailSharePopup(this).show(rootView) },
                    {
                        val userInfoData = CacheDataUtils.getUserInfoData()
                        // Owner check compares the post's user_id with the cached user's id; a
                        // match offers deletion instead of reporting.
                        if (TextUtils.equals(entity.user_id, userInfoData?.id)) {
                            DeleteDynamicDialog(this, { deleteDynamic(position, entity) }).show()
                        } else {
                            ReportActivity.start(this, entity.id)
                        }
                    }
                ).show(rootView)

            }
        )

        mRecyclerView.setAdapter(mAdapter)
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            // Request the next page; getDynamicListData appends it, or rolls mPageNo back if the
            // response fails.
            mPageNo++
            getDynamicListData()
        }
        mAdapter?.setOnItemClickListener { _, _, position ->
            val entity = mAdapter?.getItem(position)
            if (entity == null || TextUtils.isEmpty(entity.id)) {
                return@setOnItemClickListener
            }
            entity.let { DynamicDetailActivity.start(this, it.id, position, DynamicDetailActivity.TYPE_SQUARE) }
            // The browse count at the tapped row is updated locally as soon as the detail screen
            // is started.
            mAdapter?.changeBrowseNum(position)
        }
    }

    private fun getData(intent: Intent) {
        // The extra is read once to test for null and again to cast; a value of another
        // Serializable type would throw ClassCastException.
        intent.getSerializableExtra("data")?.let {
            item = intent.getSerializableExtra("data") as TopicsListEntity
        }

        // Missing topic: toast and finish without starting any request.
        if (item == null) {
            ToastUtils.show("数据异常,请重试")
            finish()
            return
        }
        // Same topic id as already shown, e.g. onNewIntent for the same topic, just reveals
        // content without reloading.
        if (mTopicId == item?.id) {
            showContentView()
            return
        }

        // item is non-null here, but a null id would throw at !!.
        this.mTopicId = item?.id!!
        ImageLoader.with(this).setNetworkUrl(item?.image).into(mIvAvatar)
        // The same image is loaded twice: plain for the avatar and blurred with radius 100 for the
        // background.
        ImageLoader.with(this).setNetworkUrl(item?.image).setNeedBlur(true).setBlurRadius(100).into(mIvBg)

        mTvDescription.text = item?.description
        mTvTitle.text = item?.name
        mTvToolbarTitle.text = item?.name

        // Scroll resets so a new topic delivered through onNewIntent starts at the top.
        mRecyclerView.scrollToPosition(0)
        mAppBarLayout.scrollTo(0, 0)

        mPageNo = 1
        getDynamicListData()

        getDynamicAuthenticateType()
    }

    private fun getDynamicListData() {
        requestHttpData(
            "getDynamicListData",
            getProvider(DynamicServiceProvider::class.java).getDynamicListData("", mTopicId, mPageNo),
            object : BaseResultObserver<DynamicListEntity>() {
                override fun onRequestComplete(result: DynamicListEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        // A null list is replaced by an empty one so the size checks below cannot
                        // throw.
                        if (result.data == null) {
                            result.data = ArrayList()
                        }
                        // Page 1 replaces the list and toggles the empty view; later pages append.
                        if (mPageNo == 1) {
                            if (result.data.size > 0) {
                                mLayoutEmptyView.visibility = View.GONE
                            } else {
                                mLayoutEmptyView.visibility = View.VISIBLE
                            }
                            mAdapter?.setNewInstance(result.data)
                        } else {
                            mAdapter?.addData(result.data)
                        }
                        // Fewer than 20 items is treated as the last page: 20 items keeps
                        // load-more enabled, 7 ends it.
                        if ((result.data?.size ?: 0) < 20) {
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                        }

                    } else {
                        // On a failed response the page is rolled back so the next load-more asks
                        // for the same page again; page 1 is never decremented.
                        if (mPageNo > 1) {
                            mPageNo--
                        }
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                    // Content view and refresh stop happen on both the success and the failure
                    // branch of a completed response.
                    showContentView()
                    findViewById<XRefreshView>(R.id.xRefreshView)?.stopRefresh()
                }

                // Transport and request errors only stop the refresh here; this code does not call
                // showContentView on these paths.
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
     * The collect flag flips only after the server confirms: "1" becomes "0", any other value
     * becomes "1", and only the row at position is redrawn.
     */
    private fun changeDynamicCollect(position: Int, entity: DynamicListEntity) {
        showLoadDialog()
        requestHttpData(
            "changeDynamicCollect",
            getProvider(DynamicServiceProvider::class.java).changeDynamicCollect(entity.id),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        if (TextUtils.equals(entity.is_collect, "1")) {
                            entity.is_collect = "0"
                            showToast("取消收藏")
                        } else {
                            entity.is_collect = "1"
                            showToast("收藏成功")
                        }
                        mAdapter?.setData(position, entity)
                    }
                }
            })
    }

    /**
     * Removes the row at the position captured when the callback was created and toasts the
     * server's message.
     */
    private fun deleteDynamic(position: Int, entity: DynamicListEntity) {
        showLoadDialog()
        requestHttpData(
            "deleteDynamic",
            getProvider(DynamicServiceProvider::class.java).deleteDynamic(entity.id),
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

    override fun onResume() {
        super.onResume()
        // The event flag is false while this screen is in the foreground and true once it pauses.
        EventBus.getDefault().post(SquarePreviewEvent(false))
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(SquarePreviewEvent(true))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reuses getData; the mTopicId check inside skips reloading when the intent carries the
        // same topic.
        getData(intent)
    }

    /**
     * Returns true only for identity_status "1"; "2" toasts the given tips, and any other value,
     * including a null user, toasts a generic prompt.
     */
    private fun checkIdAuth(userInfo: UserInfoEntity?, tips: String?): Boolean {
        return if (userInfo?.identity_status == "1") true else {
            if (userInfo?.identity_status == "2") {
                ToastUtils.show(tips)
            } else {
                ToastUtils.show("请先完成实名认证")
            }
            false
        }
    }

    //======================================================================================================================
    // 数据请求
    @SuppressLint("CheckResult")
    private fun getDynamicAuthenticateType() {
        requestHttpData(
            "getDynamicAuthenticateType",
            getProvider(UserServiceProvider::class.java).dynamicAuthenticateType,
            object : BaseResultObserver<DynamicAuthenticateTypeEntity>(false, false) {
                override fun onRequestComplete(result: DynamicAuthenticateTypeEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        // Only a successful response is stored; failures keep the previous value
                        // or leave the field uninitialized.
                        authenticateType = result.data
                    }
                }
            })
    }


    companion object {
        /**
         * 启动类
         *
         * @param context 上下文
         */
        fun start(context: Context?, item: TopicsListEntity?) {

            // A null context is ignored; a null item is still put as the extra, and getData then
            // finishes the started activity.
            if (null != context) {
                val intent = Intent(context, TopicListActivity::class.java)
                intent.putExtra("data", item as Serializable?)
                context.startActivity(intent)
            }
        }
    }
}
