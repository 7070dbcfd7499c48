/*
 * Drives the square home tab: a pull-to-refresh, paged feed of posts with a header of hot topics,
 * an ad image and sign-in and game buttons. Every full reload runs the same five requests: topics,
 * the first feed page, unread count (skipped in preview mode), the header image and the
 * posting-permission type. That reload is triggered by the initial load, pull-down, a resume after
 * five idle minutes, a successful post and a home-refresh event. Detail screens report collect,
 * like and delete changes back by adapter position through EventBus. A separate countdown, started
 * on resume and stopped on pause, tracks daily browsing time and completes a preview task once it
 * runs out.
 */
package com.obnelix.ui.square

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.adapter.DynamicListAdapter
import com.obnelix.adapter.HotTopicAdapter
import com.obnelix.dialog.DeleteDynamicDialog
import com.obnelix.dialog.SignInSuccessDialog
import com.obnelix.dialog.ToAuthDialog
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.dialog.ToIdentityAuthingDialog
import com.obnelix.dialog.ToRegistDialog
import com.obnelix.event.DynamicCollectChangeEvent
import com.obnelix.event.DynamicDeleteChangeEvent
import com.obnelix.event.DynamicLikeChangeEvent
import com.obnelix.event.MissonStartEvent
import com.obnelix.event.RefreshHomeEvent
import com.obnelix.event.ReleaseDynamicSucEvent
import com.obnelix.event.SquarePreviewEvent
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.popup.DynamicDetailMorePopup
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.TaskProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicAuthenticateTypeEntity
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obnelix.ui.dynamic.detail.TopicListActivity
import com.obnelix.ui.dynamic.message.DynamicMessageActivity
import com.obnelix.ui.dynamic.release.ReleaseDynamicActivity
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.dynamic.zuju.GroupBureauListActivity
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obnelix.ui.mine.user.yyd.DoTaskEntity
import com.obnelix.ui.square.personals.DynamicPersonalsActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.CountDownTimer
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.SingularScreenUtil
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_square_home.*
import kotlinx.android.synthetic.main.layout_square_home_header.view.*
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class SquareHomeFragment : BaseFragment() {
    /**
     * Browsing-time countdown for the daily preview task; null when today's task is already done,
     * before a start event, or after the task request completes.
     */
    private var mCountDownTimer: CountDownTimer? = null

    /**
     * True when the stored lastPreviewTime falls on today, in which case no countdown is created
     * in initView.
     */
    private var isTodayPreview = false

    private var minHeadTopHeight = 0

    private var headHeight = 0

    private val STATUS_EXPANDED = 0x01 //展开状态(正常状态)
    private val STATUS_COLLAPSED = 0x02 //折叠状态
    private var mStatus = STATUS_EXPANDED
    private var mLastX = 0
    private var mLastY = 0
    private var mTouchSlop = 0
    private var isDragDown = false

    /**
     * One-based feed page; every full reload resets it to 1, so the next response replaces the
     * list instead of appending.
     */
    private var mPageNo = 1
    private var mTopicId = ""
    private var mAdapter: DynamicListAdapter? = null
    private var mTopicAdapter: HotTopicAdapter? = null
    private lateinit var headerView: View
    private lateinit var authenticateType: DynamicAuthenticateTypeEntity
    private var lastRefreshTime = 0L
    /**
     * Banner list from the header-image response, handed to DynamicPersonalsActivity; it stays
     * null until a response arrives that has a non-empty entrance image.
     */
    private var mAdList: List<PersonalsImageEntity.BannerEntity>? = null

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_square_home
    }


    override fun initView(savedInstanceState: Bundle?) {
        // The spacer v1 takes the status bar height, or the notch height when the screen has a
        // notch that reports a positive height.
        var statusHeight = ToolsUtil.getStatusBarHeight(context)
        if (SingularScreenUtil.hasNotchInScreen(activity)) {
            val notchHeight = SingularScreenUtil.getNotchHeight(activity)
            if (notchHeight > 0)
                statusHeight = notchHeight
        }
        val paramsT = v1.layoutParams as LinearLayout.LayoutParams
        paramsT.height = statusHeight
        v1.layoutParams = paramsT

        xRefreshView.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {
            }

            override fun onRefresh(isPullDown: Boolean) {
            }

            override fun onRelease(direction: Float) {
            }

            override fun onLoadMore(isSilence: Boolean) {
            }

            // Pull-down refresh reruns the same full reload sequence used by initData.
            override fun onRefresh() {
                //重新获取数据
                mPageNo = 1
                getTopicListData()
                getDynamicListData()
                if (!CacheDataUtils.isPerview)
                    getUnReadMessageCount()
                getPersonalsImageData()
                getDynamicAuthenticateType()

            }
        })

        xRefreshView.setCustomHeaderView(ListRefreshHeader(context))
        xRefreshView.pinnedContent = true
        // Paging is driven by the adapter's load-more module, so the refresh view's own automatic
        // load-more is turned off.
        xRefreshView.setAutoLoadMore(false)
        xRefreshView.setMoveForHorizontal(true)


        mRecyclerView?.layoutManager = LinearLayoutManager(context)

        // The three callbacks are, in order: collect toggle, delete after a confirm dialog, and
        // the "more" popup.
        mAdapter = DynamicListAdapter(activity as? BaseActivity, { position, it ->
            changeDynamicCollect(position, it)
        }, { position, it ->
            activity?.let { activity ->
                DeleteDynamicDialog(activity) {
                    deleteDynamic(position, it)
                }.show()
            }

        }, { position, it ->
            activity?.let { activity ->
                DynamicDetailMorePopup(activity as BaseActivity, it.user_id ?: "", {
                    DynamicDetailSharePopup(activity).show(rootView)
                }, {
                    // Only the author, matched by cached user id, gets the delete dialog from the
                    // popup; anyone else is sent to the report screen.
                    val cacheUserId = CacheDataUtils.getUserInfoData()?.id
                    if (TextUtils.equals(it.user_id, cacheUserId))
                        DeleteDynamicDialog(activity) {
                            deleteDynamic(position, it)
                        }.show()
                    else
                        ReportActivity.start(activity, it.id)
                }).show(rootView)
            }

        })

        mRecyclerView?.adapter = mAdapter
        // The detail screen receives the position and TYPE_SQUARE, and later uses them in the
        // change events handled below to update this same row.
        mAdapter?.setOnItemClickListener { adapter, view: View, position: Int ->
            val item = mAdapter?.getItem(position)
            if (item != null && !TextUtils.isEmpty(item.id)) {
                DynamicDetailActivity.start(context, item.id, position, DynamicDetailActivity.TYPE_SQUARE)
                mAdapter?.changeBrowseNum(position)
            }
        }
        initHeaderView()
        // The page is incremented before the request; getDynamicListData steps it back if the
        // response fails.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            mPageNo++
            getDynamicListData()
        }
        mLayoutMessage?.setOnClickListener {
            // In preview mode the unread-message screen is replaced by a registration prompt.
            if (CacheDataUtils.isPerview) {
                val text = getString(R.string.toregist_square_tips)
                ToRegistDialog(activity as BaseActivity, text).show()

            } else {
                MobclickAgent.onEvent(context, "square_clickNotification")
                DynamicMessageActivity.start(context, DynamicMessageActivity.TYPE_ALL)
            }

        }
        mLayoutDynamicRelease?.setOnClickListener {
            if (CacheDataUtils.isPerview) {
                val text = getString(R.string.toregist_square_tips)
                ToRegistDialog(activity as BaseActivity, text).show()

                return@setOnClickListener

            }
            // authenticateType is a lateinit set only when getDynamicAuthenticateType succeeds.
            // Until then a tap requests it again and does nothing else.
            if (!::authenticateType.isInitialized) {
                getDynamicAuthenticateType()
                return@setOnClickListener
            }
            // Status "1" allows posting directly; otherwise type selects which profile, job or
            // identity condition must hold.
            if (TextUtils.equals(authenticateType.status, "1")) {
                MobclickAgent.onEvent(context, "square_clickPost")
                ReleaseDynamicActivity.start(context)
            } else {
                when (authenticateType.type) {
                    "1" -> {
                        val userInfoData = CacheDataUtils.getUserInfoData()
                        // Type "1": only a user whose new_user is "0" may post; others get the
                        // edit-info dialog, shown only when information_status is not null.
                        if (userInfoData?.new_user == "0") {
                            MobclickAgent.onEvent(context, "square_clickPost")
                            ReleaseDynamicActivity.start(context)
                        } else {
                            (CacheDataUtils.getUserInfoData()?.information_status)?.let { status ->
                                activity?.let { activity ->
                                    ToEditInfoDialog(activity, status, "").show()
                                }
                            }
                        }
                    }
                    "2" -> {
                        // Type "2": this is let without a safe call, so a null profession_status
                        // also reaches the else branch and the identity check.
                        CacheDataUtils.getUserInfoData()?.profession_status.let { status ->
                            when (status) {
                                "1" -> {
                                    MobclickAgent.onEvent(context, "square_clickPost")
                                    ReleaseDynamicActivity.start(context)
                                }
                                "2" -> {
                                    context?.let { con ->
                                        ToIdentityAuthingDialog(con, "").showDialog(
                                                R.mipmap.ic_jobauth_ing,
                                                "职业认证中…", "你的职业正在认证中，点击催一下吧～"
                                        )
                                    }
                                }
                                else -> {
                                    // ProfileJobActivity opens only when checkIdAuth returns true;
                                    // otherwise checkIdAuth has already shown a toast.
                                    if (checkIdAuth(
                                                    CacheDataUtils.getUserInfoData(),
                                                    "实名认证后可使用职业认证哦"
                                            )
                                    ) {
                                        ProfileJobActivity.start(context)
                                    } else {}

                                }
                            }
                        }
                    }
                    "3" -> {
                        (CacheDataUtils.getUserInfoData()?.identity_status).let {
                            // Type "3": identity "1" posts, "2" shows the in-progress dialog, and
                            // any other value, including null, shows the auth dialog.
                            when (it) {
                                "1" -> {
                                    MobclickAgent.onEvent(context, "square_clickPost")
                                    ReleaseDynamicActivity.start(context)
                                }
                                "2" -> {
                                    ToIdentityAuthingDialog(activity as BaseActivity, "square_hurry").show()
                                }
                                else -> {
                                    ToAuthDialog(activity as BaseActivity, "").show()
                                }

                            }
                        }
                    }
                    else -> {

                    }
                }
            }


        }

        // lastPreviewTime is written when the preview task completes, and previewTime holds the
        // seconds carried over from earlier sessions.
        val lastPreviewTime = SPUtils.getLong("lastPreviewTime", 0L)
        val previewTime = SPUtils.getLong("previewTime", 0L)

        // A stored value of 0 means the task has never completed, so isTodayPreview keeps its
        // false default.
        if (lastPreviewTime != 0L) {
            isTodayPreview = DateUtils.isToday(lastPreviewTime)
        }

        if (!isTodayPreview) {
            initCountTime(previewTime)
        }

    }

    /**
     * Builds the timer without starting it; onResume and the event handlers start and stop it.
     */
    private fun initCountTime(previewTime: Long) {
        val totalTime = 5 * 60 * 1000  //5分钟为目标时间
        // previewTime is in seconds, so the duration is the five-minute target minus time already
        // spent, e.g. 120 saved seconds gives 300000 - 120000 = 180000 ms.
        mCountDownTimer = object : com.obnelix.utils.CountDownTimer((totalTime - 1000 * previewTime), 1000) {
            override fun onFinish(millisUntilFinished: Long) {
                squarePreview()
            }

            // Each one-second tick writes previewTime plus the remaining seconds into the
            // preference that the next initView reads back.
            override fun onTick(millisUntilFinished: Long) {
                SPUtils.saveLong("previewTime", (previewTime + millisUntilFinished / 1000))
                Timber.e("已浏览时长 ${previewTime + millisUntilFinished / 1000}")
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun initHeaderView() {
        // Inflated without a parent because the adapter adds it as its header view at the end of
        // this method.
        headerView = layoutInflater.inflate(R.layout.layout_square_home_header, null, false)
        val topicLayout = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        headerView.mRecyclerViewTopic?.layoutManager = topicLayout
        mTopicAdapter = HotTopicAdapter(HotTopicAdapter.SINGLE_MODEL)
        headerView.mRecyclerViewTopic?.adapter = mTopicAdapter

        headerView.mIvAd.setOnClickListener {
            GroupBureauListActivity.start(activity)
        }

        // OnMultiClickListener wraps the sign-in tap; the call is routed through onMultiClick
        // rather than a plain lambda.
        headerView.mIvSign.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                checkIn()
            }
        })
        headerView.mIvGame.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                if (CacheDataUtils.isPerview) {
                    val text = getString(R.string.toregist_square_tips)
                    ToRegistDialog(activity as BaseActivity, text).show()

                    return
                }
                // mAdList may still be null here if the header-image response has not supplied
                // banners.
                DynamicPersonalsActivity.start(context,mAdList)
            }
        })

        mTopicAdapter?.setOnItemClickListener { adapter, view, position ->
            TopicListActivity.start(activity, mTopicAdapter?.getItem(position))
        }
        // The header becomes adapter position 0 and sits ahead of every feed item.
        mAdapter?.addHeaderView(headerView)
    }

    /**
     * First load; the same five requests repeat in onRefresh, onResume, onReleaseDynamicSuc and
     * onRefreshHomeEvent, so a new request must be added to all of them.
     */
    override fun initData() {
        mPageNo = 1
        getTopicListData()
        getDynamicListData()
        if (!CacheDataUtils.isPerview)
            getUnReadMessageCount()
        getPersonalsImageData()
        getDynamicAuthenticateType()

    }

    override fun onResume() {
        super.onResume()
        // Resumes preview-time counting while the tab is visible; onPause stops it.
        mCountDownTimer?.start()

        //后台回到app 超过5分钟刷新
        if (SystemClock.uptimeMillis() - lastRefreshTime >= 5 * 60 * 1000) {
            // lastRefreshTime is set whenever a feed request starts and begins at 0, so the first
            // resume refreshes as soon as uptime is at least five minutes; otherwise at least 5 *
            // 60 * 1000 ms must pass since the last feed request.
            xRefreshView.startRefresh()
            mPageNo = 1
            getTopicListData()
            getDynamicListData()
            if (!CacheDataUtils.isPerview)
                getUnReadMessageCount()
            getPersonalsImageData()
            getDynamicAuthenticateType()
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onPause() {
        super.onPause()
        // Pausing the timer keeps background time out of the preview total.
        mCountDownTimer?.stop()

    }

    /**
     * On success the topic list replaces the header adapter's data; failures leave the old topics
     * in place.
     */
    @SuppressLint("CheckResult")
    private fun getTopicListData() {
        val observable = getProvider(DynamicServiceProvider::class.java)
                .getTopicListData()
        requestHttpData("getTopicListData", observable, object : BaseResultObserver<TopicsListEntity>() {
            override fun onRequestComplete(result: TopicsListEntity?) {
                result?.let {
                    if (it.isReqSuccess()) {
                        mTopicAdapter?.setNewInstance(it.data)
                    }
                }
            }
        })
    }


    /**
     * 认证之后再使用该功能（tips）
     */
    private fun checkIdAuth(userInfo: UserInfoEntity?, tips: String): Boolean {
        // Returns true only for identity_status "1"; "2" shows the caller's tips, and anything
        // else, including a null user, shows the generic real-name prompt.
        return if (userInfo?.identity_status == "1") {
            true
        } else if (userInfo?.identity_status == "2") {
            ToastUtils.show(tips)
            false
        } else {
            ToastUtils.show("请先完成实名认证")
            false
        }
    }

    @SuppressLint("CheckResult")
    private fun getDynamicListData() {
        // Recorded before the request so that onResume measures idle time from the last feed
        // fetch.
        lastRefreshTime = SystemClock.uptimeMillis()
        val observable = getProvider(DynamicServiceProvider::class.java)
                .getDynamicListData("", mTopicId, mPageNo)

        requestHttpData("getDynamicListData", observable, object : BaseResultObserver<DynamicListEntity>() {
            override fun onRequestComplete(result: DynamicListEntity?) {
                if (result != null && result.isReqSuccess()) {
                    // Page 1 replaces the whole list, and later pages append to it.
                    if (mPageNo == 1) {
                        mAdapter?.setNewInstance(result.data)
                    } else {
                        mAdapter?.addData(result.data)
                    }
                    // A page shorter than 20 items ends paging, e.g. 13 items calls
                    // loadMoreEnd(true), while exactly 20 leaves load-more enabled.
                    if ((result.data?.size ?: 0) < 20) {
                        mAdapter?.loadMoreModule?.loadMoreEnd(true)
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                } else {
                    // Undoes the increment from the load-more listener, e.g. page 3 fails, mPageNo
                    // returns to 2, and the next scroll asks for 3 again.
                    if (mPageNo > 1) mPageNo--
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }
                // The refresh header is stopped on every outcome, including both error callbacks
                // below.
                dismissLoadDialog()
                xRefreshView?.stopRefresh()
            }

            // These error paths stop the refresh animation but leave mPageNo and the load-more
            // state as they are.
            override fun onError(e: Throwable) {
                super.onError(e)
                xRefreshView?.stopRefresh()
            }

            override fun onRequestError(e: Throwable?) {
                super.onRequestError(e)
                xRefreshView?.stopRefresh()
            }
        })
    }

    /**
     * The request only toggles, so the new state is derived locally from the item's previous
     * is_collect value after the server reports success.
     */
    @SuppressLint("CheckResult")
    private fun changeDynamicCollect(position: Int, dynamicListEntity: DynamicListEntity) {
        showLoadDialog()
        val observable = getProvider(DynamicServiceProvider::class.java)
                .changeDynamicCollect(dynamicListEntity.id)

        requestHttpData("changeDynamicCollect", observable, object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                result?.let {
                    if (it.isReqSuccess()) {
                        // "1" becomes "0" with the uncollect toast; any other value, including
                        // null, becomes "1".
                        if (TextUtils.equals(dynamicListEntity.is_collect, "1")) {
                            dynamicListEntity.is_collect = "0"
                            showToast("取消收藏")
                        } else {
                            dynamicListEntity.is_collect = "1"
                            showToast("收藏成功")
                        }
                        // Writes the mutated entity back at the same position so the row rebinds.
                        mAdapter?.setData(position, dynamicListEntity)
                    }
                }
            }
        })
    }

    /**
     * The position captured when the row was tapped is removed only after the server confirms; a
     * failure leaves the row in place.
     */
    @SuppressLint("CheckResult")
    internal fun deleteDynamic(position: Int, dynamicListEntity: DynamicListEntity) {
        showLoadDialog()
        val observable = getProvider(DynamicServiceProvider::class.java)
                .deleteDynamic(dynamicListEntity.id)

        requestHttpData("deleteDynamic", observable, object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                result?.let {
                    if (it.isReqSuccess()) {
                        showToast(it.msg)
                        mAdapter?.remove(position)
                    }
                }
            }
        })
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so the adapter can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectChange(collectChangeEvent: DynamicCollectChangeEvent) {
        // Only events with type TYPE_SQUARE touch this list, and their position indexes this
        // adapter.
        if (collectChangeEvent.type == DynamicDetailActivity.TYPE_SQUARE) {
            mAdapter?.changeCollect(collectChangeEvent.position, collectChangeEvent.hasCollect)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteChange(deleteChangeEvent: DynamicDeleteChangeEvent) {
        // Events with other types belong to other lists and are ignored here.
        if (deleteChangeEvent.type == DynamicDetailActivity.TYPE_SQUARE) {
            mAdapter?.remove(deleteChangeEvent.position)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeChange(likeChangeEvent: DynamicLikeChangeEvent) {
        // hasLike is passed to the adapter's changeZanData for the row at that position.
        if (likeChangeEvent.type == DynamicDetailActivity.TYPE_SQUARE) {
            mAdapter?.changeZanData(likeChangeEvent.position, likeChangeEvent.hasLike)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReleaseDynamicSuc(releaseDynamicSucEvent: ReleaseDynamicSucEvent) {
        // After a new post, the full reload brings the feed back to page 1 so the new post can
        // appear.
        mPageNo = 1
        getTopicListData()
        getDynamicListData()
        if (!CacheDataUtils.isPerview)
            getUnReadMessageCount()
        getPersonalsImageData()
        getDynamicAuthenticateType()
    }

    @SuppressLint("CheckResult")
    private fun getUnReadMessageCount() {
        val observable = getProvider(DynamicServiceProvider::class.java)
                .getDynamicMessageCountData("", "0")

        requestHttpData("getUnReadMessageCount", observable, object : BaseResultObserver<DynamicMessageCountEntity>() {
            override fun onRequestComplete(result: DynamicMessageCountEntity?) {
                result?.let {
                    if (it.isReqSuccess()) {
                        val count = it.data?.count ?: 0
                        // The MainActivity badge gets 0, the value of View.VISIBLE, when there are
                        // unread messages, and View.GONE otherwise.
                        if (count > 0) {
                            mViewUnRead?.visibility = View.VISIBLE
                            // Counts above 99 are capped in the label, e.g. 150 shows "99".
                            if (count > 99) {
                                mViewUnRead?.text = "99"
                            } else {
                                mViewUnRead?.text = count.toString()
                            }
                            (activity as? MainActivity)?.changeSquareMsgCount(0)
                        } else {
                            // The text is cleared along with hiding, so a stale number cannot
                            // reappear.
                            mViewUnRead?.visibility = View.GONE
                            mViewUnRead?.text = ""
                            (activity as? MainActivity)?.changeSquareMsgCount(View.GONE)
                        }
                    }
                }
            }

        })
    }

    @SuppressLint("CheckResult")
    private fun getPersonalsImageData() {
        val observable = getProvider(UserServiceProvider::class.java)
                .getPersonalsImageData()

        requestHttpData("getPersonalsImageData", observable, object : BaseResultObserver<PersonalsImageEntity>() {
            override fun onRequestComplete(result: PersonalsImageEntity?) {
                result?.let {
                    if (it.isReqSuccess()) {
                        it.data?.let { data ->
                            if (!TextUtils.isEmpty(data.entrance?.image)) {
                                // Banners are kept, and the ad image is loaded and shown, only
                                // when the entrance image is non-empty; otherwise neither mAdList
                                // nor mIvAd changes.
                                mAdList = data.banner
                                //设置内容图片
                                ImageLoader.with(context)
                                        .setNetworkUrl(data.entrance?.image)
                                        .into(headerView.mIvAd)
                                headerView.mIvAd.visibility = View.VISIBLE
                            }
                        }

                    }
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun getDynamicAuthenticateType() {
        val observable = getProvider(UserServiceProvider::class.java)
                .getDynamicAuthenticateType()

        requestHttpData("getDynamicAuthenticateType", observable, object : BaseResultObserver<DynamicAuthenticateTypeEntity>(false, false) {
            override fun onRequestComplete(result: DynamicAuthenticateTypeEntity?) {
                result?.let {
                    if (it.isReqSuccess()) {
                        // This is the only place authenticateType is assigned; the release click
                        // checks isInitialized before reading it.
                        authenticateType = it.data
                    }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshHomeEvent(refreshHomeEvent: RefreshHomeEvent) {
        // Only pos 1 scrolls to the top and reloads; other positions do nothing in this fragment.
        if (refreshHomeEvent.pos == 1) {
            mRecyclerView.scrollToPosition(0)
            xRefreshView.startRefresh()


            mPageNo = 1
            getTopicListData()
            getDynamicListData()
            if (!CacheDataUtils.isPerview)
                getUnReadMessageCount()
            getPersonalsImageData()
            getDynamicAuthenticateType()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMissonStartEvent(event: MissonStartEvent) {
        // Type "4" starts counting from zero seconds, but only when no timer exists yet.
        if (event.type == "4") {
            if (mCountDownTimer == null) {
                initCountTime(0)
                mCountDownTimer?.start()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSquarePreview(event: SquarePreviewEvent) {
        // Pause and resume requests are ignored while no timer exists, e.g. after today's task has
        // completed.
        if (mCountDownTimer != null) {
            if (event.isPause) {
                mCountDownTimer?.stop()
            } else {
                mCountDownTimer?.start()
            }
        }
    }

    fun dispatchTouchEvent(event: MotionEvent) {
    }

    private fun canPtr(isDragDown: Boolean) {
        // Pull-to-refresh may intercept only on a downward drag while expanded and with the list
        // at its top; otherwise the refresh view is told not to intercept.
        val ptr = isDragDown && mStatus == STATUS_EXPANDED && isRecyclerTop()
        xRefreshView?.disallowInterceptTouchEvent(!ptr)
    }


    /**
     * True when the first visible position is 0 or 1 and the first child's top sits exactly at 0
     * px.
     */
    private fun isRecyclerTop(): Boolean {
        if (mRecyclerView != null) {
            val layoutManager = mRecyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val firstVisiPosition = layoutManager.findFirstVisibleItemPosition()
                try {
                    // getChildAt returns null when the list has no children; assigning that to the
                    // non-null View throws, and the catch turns it into false.
                    val childAt: View = mRecyclerView.getChildAt(0)
                    if (firstVisiPosition <= 1 && childAt.top == AutoSizeUtils.dp2px(context, 0f)) {
                        return true
                    }
                } catch (e: Exception) {
                }
            }
        }
        return false
    }

    @SuppressLint("CheckResult")
    private fun checkIn() {
        val observable = getProvider(TaskProvider::class.java)
                .checkIn()

        // A success opens the reward dialog with the data's yyd value; a null or unsuccessful
        // result is always reported with the already-signed-in toast.
        requestHttpData("checkIn", observable, object : BaseResultObserver<DoTaskEntity>(false, true) {
            override fun onRequestComplete(result: DoTaskEntity?) {
                if (result != null && result.isReqSuccess()) {
                    activity?.let { activity ->
                        MobclickAgent.onEvent(context, "square_signIn")
                        SignInSuccessDialog(activity, result.data.yyd.toString()).show()
                    }
                } else {
                    showToast("已签到")
                }
            }
        })
    }

    /**
     * Called when the countdown finishes, and clears the preview state however the request ends.
     */
    @SuppressLint("CheckResult")
    private fun squarePreview() {
        showLoadDialog()
        val observable = getProvider(TaskProvider::class.java)
                .squarePreview()

        requestHttpData("doTask", observable, object : BaseResultObserver<DoTaskEntity>(false, false) {
            override fun onRequestComplete(result: DoTaskEntity?) {
                dismissLoadDialog()
                // Stamping today and zeroing the carried seconds makes the next initView skip the
                // timer until another day.
                SPUtils.saveLong("lastPreviewTime", System.currentTimeMillis())
                SPUtils.saveLong("previewTime", 0)
                // Cancelling and nulling the timer lets a later type "4" mission event create a
                // fresh one.
                mCountDownTimer?.cancel()
                mCountDownTimer = null
            }

        })
    }


}
