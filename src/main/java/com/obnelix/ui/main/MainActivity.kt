/*
 * Hosts the app's four-tab home screen: a ViewPager2 holds the friend, square, message and mine
 * pages, and pages change through the bottom tab buttons because swiping is turned off. At startup
 * it builds the pages, registers for unread-count callbacks, checks the app version and routes
 * notification extras or a saved share link to the matching tab or detail screen. onNewIntent
 * repeats that routing for a new intent and also opens chat sessions from IM notification extras.
 * On the first resume, and after that once five minutes have passed, it refetches user, privilege,
 * VIP, customer-service, introducer, unread and config data into CacheDataUtils and announces the
 * results over EventBus. EventBus subscribers let other screens switch tabs, reload user data, or
 * show tip and guide overlays.
 */
package com.obnelix.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.AdapterFragmentPager
import com.obnelix.db.CustomerServiceDB
import com.obnelix.dialog.CommonDialog
import com.obnelix.dialog.ImproveInfoDialog
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.dialog.VersionUpdateDialog
import com.obnelix.event.CancelSuperLikeEvent
import com.obnelix.event.GetVipSucEvent
import com.obnelix.event.MainToPageEvent
import com.obnelix.event.MatchmakerUserEvent
import com.obnelix.event.PaySucEvent
import com.obnelix.event.RefreshHomeEvent
import com.obnelix.event.ShowHomeGuideEvent
import com.obnelix.event.ShowTipsDialogEvent
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UserInfoChangeEvent
import com.obnelix.im.ReminderItem
import com.obnelix.im.ReminderManager
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.account.AccountNewActivity
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obnelix.ui.dynamic.zuju.GroupBureauDetailActivity
import com.obnelix.ui.friend.FriendHomeFragmentNew
import com.obnelix.ui.message.IntroducerEntity
import com.obnelix.ui.message.SessionContentActivity
import com.obnelix.ui.message.SessionListFragment
import com.obnelix.ui.message.notify.SystemMessageActivity
import com.obnelix.ui.mine.MineHomeFragment
import com.obnelix.ui.mine.look.LookActivity
import com.obnelix.ui.mine.user.edit.CheckEditInfoEntity
import com.obnelix.ui.square.SquareHomeFragment
import com.obnelix.ui.start.guide.ChooseUseTypeActivity
import com.obnelix.ui.vip.VipDataEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.EasyGuideLayer
import com.obnelix.weight.GuideItem
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MessageReceipt
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.obtalio.tbcommon.base.BaseAppManager
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.litepal.crud.DataSupport

import qiu.niorgai.StatusBarCompat

import timber.log.Timber

/**
 * Acts as the click listener for every tab button and layout, and as ReminderManager's unread
 * callback so it can update the message badge.
 */
class MainActivity : BaseActionBarActivity(), View.OnClickListener, ReminderManager.UnreadNumChangedCallback {

    companion object {
        /**
         * These indices must match the order in which initData adds the fragments; onPageSelected,
         * onClick and dispatchTouchEvent all map buttons to pages through them.
         */
        private const val TAB_FRIEND_INDEX = 0
        private const val TAB_SQUARE_INDEX = 1
        private const val TAB_MESSAGE_INDEX = 2
        private const val TAB_MINE_INDEX = 3

        /**
         * Starts the activity with no extra flags; a null context makes this a no-op.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, MainActivity::class.java)
                it.startActivity(intent)
            }
        }
    }

    /**
     * When true, the message and mine tabs open AccountNewActivity instead of switching pages.
     * Nothing in this class sets it to true.
     */
    var isPerview = false;
    /**
     * Tab index from the most recent click. Tapping the friend or square tab while it is already
     * the recorded tab posts a RefreshHomeEvent instead of only reselecting it.
     */
    var lastPos = 0
    // 上次刷新时间
    private var lastRefreshTime: Long = 0
    /**
     * Receives this activity's lifecycle calls from onStart through onDestroy.
     */
    private var mMainPresenter: MainPresenter? = null
    /**
     * Kept so dispatchTouchEvent can forward touches to the square page while that page is
     * showing.
     */
    private var squareHomeFragment: SquareHomeFragment? = null
    /**
     * At most one of these dialogs is kept; showTipDialog dismisses the previous one before it
     * shows a new one.
     */
    var toEditInfoDialog: ToEditInfoDialog? = null

    override fun setContentLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Makes the status bar translucent and switches it to light mode before the navigation bar
        // is hidden.
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        //隐藏底部虚拟按键
        val windowInsetsController =
            ViewCompat.getWindowInsetsController(getRootView())
        // The controller can be null, and in that case the navigation bar stays visible.
        windowInsetsController?.hide(WindowInsetsCompat.Type.navigationBars())

        // A share link saved under "shareParams" is acted on once the screen is up.
        getShareParamsInfo()

    }

    private fun getShareParamsInfo() {
        // An empty value means no share link is pending.
        val shareParams = SPUtils.getString("shareParams", "")
        if (!TextUtils.isEmpty(shareParams)) {
            showLoadDialog()
            // The loading dialog covers the 1500 ms wait. toShareDetail dismisses it and clears
            // the saved value, so each saved link is handled once.
            Handler(Looper.getMainLooper()).postDelayed({toShareDetail(shareParams)},1500)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        // From Android P on, a WebView data directory cannot be shared by several processes. When
        // this activity runs in a process whose name differs from the package name, that process
        // gets its own suffix, which must be set before the process creates its first WebView.
        val packageName = getPackageName()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Apps.instance.getProcessName(
                this
            )
            if (!TextUtils.equals(packageName, processName)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName)
            }
        }

        // With swiping off, pages change only through setCurrentItem in onClick, so lastPos stays
        // in line with the page shown.
        mViewPager.isUserInputEnabled = false

        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // All four buttons are cleared first and then the one for the selected position is
            // checked, so at most one stays checked; a position outside 0..3 leaves none checked.
            override fun onPageSelected(position: Int) {
                mRbFriend.isChecked = false
                mRbSquare.isChecked = false
                mRbMessage.isChecked = false
                mRbMine.isChecked = false
                when (position) {
                    TAB_FRIEND_INDEX -> mRbFriend?.isChecked = true
                    TAB_SQUARE_INDEX -> mRbSquare?.isChecked = true
                    TAB_MESSAGE_INDEX -> mRbMessage?.isChecked = true
                    TAB_MINE_INDEX -> mRbMine?.isChecked = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        // The square, message and mine tabs also listen on their surrounding layouts, and onClick
        // treats a layout and its button as the same target; the friend tab uses only its button.
        mRbFriend.setOnClickListener(this)
        mRbSquare.setOnClickListener(this)
        mLayoutSquare.setOnClickListener(this)
        mLayoutMessage.setOnClickListener(this)
        mRbMessage.setOnClickListener(this)
        mRbMine.setOnClickListener(this)
        mLayoutMine.setOnClickListener(this)
        mMainPresenter = MainPresenter()
        mMainPresenter?.onCreate(this)
        // The push handler and the notification check are set up after the presenter exists.
        initCustomMsg()
        openNotification()
    }

    private fun initCustomMsg() {
        // The handler is set on the application-wide push agent, so it replaces any handler set
        // before and stays in place after this activity goes.
        val mPushAgent = PushAgent.getInstance(applicationContext)
        mPushAgent.messageHandler = object : UmengMessageHandler() {
            override fun dealWithCustomMessage(context: Context, msg: UMessage) {
                Timber.e("自定义 消息 ${msg.extra}")
                // Every extra key is scanned, and keys that are absent stay "". For example,
                // extras {stype:"6", uid:"42", status:"0"} post CancelSuperLikeEvent("42", "0");
                // stype "1" posts a tips event, and any other stype posts nothing.
                msg.extra.let {
                    var stype = ""
                    var type = ""
                    var authentication_type = ""
                    var reason = ""
                    var uid = ""
                    var status = ""
                    it.forEach { entry ->
                        when (entry.key) {
                            "stype" -> stype = entry.value
                            "type" -> type = entry.value
                            "authentication_type" -> authentication_type = entry.value
                            "reason" -> reason = entry.value
                            "uid" -> uid = entry.value
                            "status" -> status = entry.value
                        }
                    }
                    if (stype == "1") {//用户认证相关
                        EventBus.getDefault().post(ShowTipsDialogEvent(authentication_type, reason))
                    } else if (stype == "6") {//超级喜欢对方了  取消超级喜欢
                        EventBus.getDefault().post(CancelSuperLikeEvent(uid, status))
                    }
                }
                // The default handling still runs after the events are posted.
                super.dealWithCustomMessage(context, msg)
            }
        }
    }

    override fun initData() {
        // The order of these adds defines the tab indices used everywhere else.
        val mFragments = mutableListOf<Fragment>()
        mFragments.add(FriendHomeFragmentNew())
        squareHomeFragment = SquareHomeFragment()
        mFragments.add(squareHomeFragment!!)
        mFragments.add(SessionListFragment())
        mFragments.add(MineHomeFragment())

        mViewPager?.adapter = AdapterFragmentPager(this, mFragments)
        // The limit equals the page count, four, so every page stays alive and switching tabs does
        // not rebuild fragments.
        mViewPager?.offscreenPageLimit = mFragments.size
        Timber.e("首页ViewPager设置显示数据")
        // Registered here and unregistered in onDestroy, so ReminderManager stops calling back
        // once the activity is destroyed.
        registerMsgUnreadInfoObserver(true)
        registerObservers(true)
        checkVersion()
        // Routing from notification extras runs after the pages exist, because it clicks tab
        // buttons that switch the ViewPager.
        notifiClick()
    }

    private fun notifiClick() {
        // "notifyToPage" picks the target and "pushToId" is an optional id. For example, "2" with
        // pushToId "15" selects the square tab and opens DynamicDetailActivity for "15" with -1,
        // -1, while "7" opens LookActivity without changing tabs. Codes that are not listed do
        // nothing.
        val notifyToPage = intent.getStringExtra("notifyToPage")
        val pushToId = intent.getStringExtra("pushToId")
        if (!TextUtils.isEmpty(notifyToPage) && notifyToPage!=null) {
            when(notifyToPage) {
                "1" ->{
                    // performClick goes through onClick, so tab refresh and preview-mode rules
                    // apply here as they do for a real tap.
                    mRbFriend.performClick()
                    pushToId?.let { OtherPeopleInfoNewActivity.start(this,it) }
                }
                "2" ->{
                    mRbSquare.performClick()
                    pushToId?.let { DynamicDetailActivity.start(this,it,-1,-1)}
                }
                "3"->mRbMessage.performClick()
                "4"->mRbMine.performClick()
                "5"-> {
                    mRbMessage.performClick()
                    // With no id the system message list opens; otherwise the id is handed to
                    // WebH5Activity with an empty first argument.
                    if (TextUtils.isEmpty(pushToId)) SystemMessageActivity.start(this)
                    else WebH5Activity.start(this,"",pushToId)
                }
                "7"->LookActivity.start(this,LookActivity.TYPE_WHO_LIKE)
                "8"-> {
                    mRbSquare.performClick()
                    pushToId?.let { GroupBureauDetailActivity.start(this,it) }
                }
            }

        }
    }

    override fun onClick(v: View?) {
        // Example: while the friend tab is the recorded tab, tapping it again posts
        // RefreshHomeEvent(0) and reselects page 0; from the square tab the same tap only switches
        // pages.
        when (v?.id) {
            R.id.mRbFriend -> {
                if (lastPos == 0) {
                    EventBus.getDefault().post(RefreshHomeEvent(TAB_FRIEND_INDEX))
                }
                mViewPager.setCurrentItem(TAB_FRIEND_INDEX, false)
                lastPos = TAB_FRIEND_INDEX
            }
            R.id.mRbSquare, R.id.mLayoutSquare -> {
                if (lastPos == 1) {
                    EventBus.getDefault().post(RefreshHomeEvent(TAB_SQUARE_INDEX))
                }
                // Logs an analytics event on every square tap, repeat taps included.
                MobclickAgent.onEvent(this, "tab_square")
                mViewPager.setCurrentItem(TAB_SQUARE_INDEX, false)
                lastPos = TAB_SQUARE_INDEX
            }
            R.id.mRbMessage, R.id.mLayoutMessage ->{
                if (isPerview)
                    AccountNewActivity.start(this)
                else {
                    // Introducer data is fetched again each time the message page is opened.
                    getIntroducerData()
                    mViewPager.setCurrentItem(TAB_MESSAGE_INDEX, false)
                }
                lastPos = TAB_MESSAGE_INDEX
            }
            R.id.mRbMine, R.id.mLayoutMine -> {
                if (isPerview)
                    AccountNewActivity.start(this)
                else {
                    getUserInfoData()
                    mViewPager.setCurrentItem(TAB_MINE_INDEX, false)
                    // Posted after the page switch so the mine page can check the edit-info state.
                    EventBus.getDefault().post(CheckEditInfoEntity())
                    // Unlike the message branch, lastPos is updated here only when the page
                    // actually switches.
                    lastPos = TAB_MINE_INDEX
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, parseIntent and notifiClick would read the extras of the intent that
        // first started the activity.
        setIntent(intent)
        // IM notification extras are handled first, then a saved share link, then the notifyToPage
        // routing.
        parseIntent()
        getShareParamsInfo()
        notifiClick()
    }

    override fun onStart() {
        super.onStart()
        mMainPresenter?.onStart(this)
    }

    override fun onResume() {
        super.onResume()

        // The bulk refresh runs on the first resume or once at least 300000 ms (5 minutes) of
        // uptime have passed. For example, a refresh at 800000 followed by a resume at 1000000 is
        // skipped, since only 200000 ms have gone by.
        if (lastRefreshTime == 0L || SystemClock.uptimeMillis() - lastRefreshTime >= 5 * 60 * 1000) {
            //设置没有用户在会话
            NIMClient.getService(MsgService::class.java)
                .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
            // The timestamp is saved before the requests start, so a quick second resume does not
            // start them again.
            lastRefreshTime = SystemClock.uptimeMillis()
            getUserPrivilegeData()
            getUserInfoData()
            getVipData()
            getCustomerServicesData()
            getIntroducerData() //红娘数据
            requestSystemMessageUnreadCount()
            getAppConfigData()
        }

        // The presenter is told about every resume, whether or not the refresh ran.
        mMainPresenter?.onResume(this)
    }

    /**
     * status is a View visibility constant applied directly to the square badge.
     */
    fun changeSquareMsgCount(status: Int) {
        mViewSquareMsg?.visibility = status
    }

    /**
     * VISIBLE shows the given count, and GONE resets the text to "0" before hiding. INVISIBLE
     * hides the badge but keeps the old text.
     */
    fun changeMineMsgCount(status: Int, count: Int) {
        if (status == View.VISIBLE) mViewMineMsg.text = count.toString()
        else if (status == View.GONE) mViewMineMsg.text = "0"

        mViewMineMsg?.visibility = status
    }

    /**
     * step "1" sends the user to ChooseUseTypeActivity, and a failed result with code "-100" sends
     * them to AccountNewActivity; both finish this activity. Any other success caches the data,
     * pushes it to the IM profile and broadcasts it. A success with null data does nothing.
     */
    private fun getUserInfoData() {
        requestHttpData(
            "getUserInfoData",
            getProvider(UserServiceProvider::class.java).getUserInfoData(),
            object : BaseResultObserver<UserInfoEntity>() {
                override fun onRequestComplete(result: UserInfoEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        result.data?.let {
                            if (it.step == "1") {
                                ChooseUseTypeActivity.start(this@MainActivity)
                                finish()
                            } else {
                                //将用户信息保存在全局缓存
                                CacheDataUtils.setUserInfoData(it)
                                updateNimAvatar(it)
                                //分发消息
                                EventBus.getDefault().post(UserInfoChangeEvent(it))
                            }

                        }
                    } else {
                        if (result?.code == "-100") {
                            AccountNewActivity.start(this@MainActivity)
                            finish()
                        }
                    }
                }
            }
        )
    }

    /**
     * Copies avatar and nickname into the IM user profile, with role, is_member and self packed
     * into a JSON string in the extension field. The callbacks only log, so a failed update leaves
     * the IM profile as it was.
     */
    private fun updateNimAvatar(entity: UserInfoEntity) {
        val fields: MutableMap<UserInfoFieldEnum, Any> = HashMap()
        fields[UserInfoFieldEnum.AVATAR] = entity.avatar
        fields[UserInfoFieldEnum.Name] = entity.nickname
        val extension = JSONObject()
        extension.put("role", entity.role)
        extension.put("is_member", entity.is_member)
        extension.put("self", entity.self)
        fields[UserInfoFieldEnum.EXTEND] = extension.toString()
        Timber.e("更新云信: $fields")
        NIMClient.getService(UserService::class.java).updateUserInfo(fields)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    Timber.e("onSuccess")
                }

                override fun onFailed(code: Int) {
                    Timber.e("onFailed")
                }

                override fun onException(exception: Throwable?) {
                    Timber.e("onException" + exception?.message)
                }
            })
    }

    /**
     * Only a successful result replaces the cached privileges; a failure keeps the previous ones.
     */
    private fun getUserPrivilegeData() {
        requestHttpData(
            "getUserPrivilegeData",
            getProvider(UserServiceProvider::class.java).getUserPrivilegeData(),
            object : BaseResultObserver<UserPrivilegeEntity>() {
                override fun onRequestComplete(result: UserPrivilegeEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        //将权限列表保存
                        CacheDataUtils.setUserPrivilegeData(result.data)
                    }
                }
            }
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showTipDialog(event: ShowTipsDialogEvent) {
        val userInfoEntity = CacheDataUtils.getUserInfoData()
        if (TextUtils.equals(userInfoEntity?.new_user, "0")) return
        val topActivity = BaseAppManager.getInstance().topActivity
        if (event.type == "1" && topActivity != null) {
            toEditInfoDialog?.dismiss()
            toEditInfoDialog = ToEditInfoDialog(topActivity, "3", event.tips).also{it.show()}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserInfoData(event: UpdateUserInfoEvent) {
        getUserInfoData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayVipSuc(event: PaySucEvent) {
        // Only VIP purchases trigger the refresh; other payment types are ignored.
        if (event.type == PaySucEvent.TYPE_VIP) {//延迟1000毫秒更新权限数据
            Handler(Looper.getMainLooper()).postDelayed({
                // Besides privileges, introducer and VIP data are also refetched, since both can
                // change after a VIP purchase.
                getIntroducerData()
                getUserPrivilegeData()
                getVipData()
            }, 1000)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainToPage(event: MainToPageEvent) {
        when(event.type) {
            "1"->mRbFriend.performClick()
            "2"->mRbSquare.performClick()
            "3"->mRbMessage.performClick()
            "4"->mRbMine.performClick()
        }

    }

    private fun registerMsgUnreadInfoObserver(register: Boolean) {
        if (register) {
            ReminderManager.getInstance().registerUnreadNumChangedCallback(this)
        } else {
            ReminderManager.getInstance().unregisterUnreadNumChangedCallback(this)
        }
    }

    override fun onPause() {
        super.onPause()
        mMainPresenter?.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        mMainPresenter?.onStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        MobclickAgent.onKillProcess(this)
        mMainPresenter?.onDestroy(this)
        // Unregistering stops ReminderManager from holding and calling into the destroyed
        // activity.
        registerMsgUnreadInfoObserver(false)
        registerObservers(false)
    }

    /********************************* 消息未读相关  start ****************************************************************/
    private val statusObserver: Observer<IMMessage> = Observer { message ->

    }
    private val messageReceiptObserver: Observer<List<MessageReceipt>> = Observer {

    }

    /**
     * No request is made here: the badge is restored from the count saved by the last
     * setUnReadMessageData call, with 0 when none has been saved.
     */
    private fun requestSystemMessageUnreadCount() {
        setUnReadMessageData(SPUtils.getInt("unreadMessage", 0))
    }

    override fun onUnreadNumChanged(item: ReminderItem?) {
        // A null item hides the badge but leaves the saved count unchanged.
        if (item == null) {
            mTvUnReadMessageCount?.visibility = View.INVISIBLE
        } else {
            setUnReadMessageData(item.unread)
        }
    }

    /**
     * 更新后台消息未读数量
     */
    private fun setUnReadMessageData(count: Int) {
        // The badge shows at most 99, while the full count is saved. For example, 150 displays
        // "99" and stores 150; zero or a negative count hides the badge.
        if (count > 0) {
            mTvUnReadMessageCount?.text = minOf(99, count).toString()
            mTvUnReadMessageCount?.visibility = View.VISIBLE
        } else {
            mTvUnReadMessageCount?.visibility = View.INVISIBLE
        }
        SPUtils.saveInt("unreadMessage", count)
    }
    /********************************* 消息未读相关  end ****************************************************************/

    private fun getUserInfoPerfectData() {
        // The improve-info dialog opens only when CacheDataUtils says it should.
        if (!CacheDataUtils.hasShowInfoPerfect()) return
        ImproveInfoDialog(this@MainActivity).show()
    }

    private fun getIntroducerData() {
        requestHttpData(
            "getIntroducerData",
            getProvider(UserServiceProvider::class.java).getIntroducerData(),
            object : BaseResultObserver<IntroducerEntity>(false, false) {
                override fun onRequestComplete(result: IntroducerEntity?) {
                    // MatchmakerUserEvent is posted on any successful result, even when data is
                    // null and the cache is left as it was.
                    if (result?.isReqSuccess() == true) {
                        result.data?.let {
                            CacheDataUtils.setHongniangData(result.data)
                        }
                        EventBus.getDefault().post(MatchmakerUserEvent())
                    }
                }

            }
        )
    }

    private fun getCustomerServicesData() {
        requestHttpData(
            "getCustomerServicesData",
            getProvider(UserServiceProvider::class.java).getCustomerServicesData(),
            object : BaseResultObserver<CustomerServiceEntity>() {
                override fun onRequestComplete(result: CustomerServiceEntity?) {
                    // The whole CustomerServiceDB table is replaced with the returned user ids,
                    // and a null list empties it. parseIntent reads this table to decide whether a
                    // chat is a customer-service session.
                    if (result?.isReqSuccess() == true) {
                        result.let {
                            val list = result?.data ?: ArrayList()
                            DataSupport.deleteAll(CustomerServiceDB::class.java)
                            list.forEach {
                                val customerServiceDB = CustomerServiceDB()
                                customerServiceDB.userId = it.user_id
                                customerServiceDB.save()
                            }
                        }
                    }
                }

            }
        )
    }

    /**
     * Sends the hard-coded version values with the request. The update dialog shows only when
     * compareVersion returns -1 for the local version against the server's. A failed request falls
     * through to the improve-info check.
     */
    private fun checkVersion() {
        requestHttpData(
            "checkVersion",
            getProvider(UserServiceProvider::class.java).getAppVersionData(
                "1.3.5",
                "9"
            ),
            object : BaseResultObserver<AppVersionEntity>(false, false) {
                override fun onRequestComplete(result: AppVersionEntity?) {
                    if (result?.isReqSuccess() == true) {
                        result.data?.let {
                            if (ToolsUtil.compareVersion(
                                    applicationContext,
                                    "1.3.5",
                                    it.version
                                ) == -1
                            ) {
                                VersionUpdateDialog(this@MainActivity, it).show()
                            }
                        }
                    } else {
                        getUserInfoPerfectData()
                    }

                }

            }
        )
    }

    /**
     * Timestamp of the last back press that showed the exit toast.
     */
    var exitTime = System.currentTimeMillis()
    override fun onBackPressed() {
        // Example: a press at time t shows the toast; a second press at t+1500 exits, but one at
        // t+2500 shows the toast again and restarts the 2000 ms window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showToast("再按一次退出又又")
            exitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    private fun openNotification() {

        // This check runs every time initView runs, so the dialog appears on each launch while
        // notifications stay off.
        var manager = NotificationManagerCompat.from(this)
        val isOpened = manager.areNotificationsEnabled()
        if(isOpened) {
            Timber.e("通知已打开")
        } else {
            CommonDialog(this)
                .setMessage("请在“通知”中打开通知权限")
                .setLeftBtn("确定") { dialog ->
                    dialog.dismiss()
                    val intent: Intent = Intent()
                    // Each branch opens the settings screen available on that platform level: API
                    // 26 and up take the package under the standard extra key, API 21 to 25 use
                    // the "app_package" and "app_uid" extras, and older versions open the app
                    // details page in a new task.
                    if (Build.VERSION.SDK_INT >= 26) { // android 8.0引导
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName())
                    } else if (Build.VERSION.SDK_INT >= 21) { // android 5.0-7.0
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("app_package", getPackageName())
                        intent.putExtra("app_uid", getApplicationInfo().uid)
                    } else { // 其他
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", getPackageName(), null)
                    }
                    startActivity(intent)
                }
                .setRightBtn("取消") { dialog ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * Reads the message list that the IM SDK puts into its notification intent. The extra is
     * removed right after it is read, so the same intent is not handled twice. An empty list
     * returns, only the first message is used, and only P2P sessions open a chat.
     */
    private fun parseIntent() {
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            val list: ArrayList<IMMessage>? =
                intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as ArrayList<IMMessage>?
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")
            if (list != null && list.isEmpty()) {
                return
            }
            val message = list?.get(0)
            if (message != null && message.sessionType == SessionTypeEnum.P2P) {
                val accid = message.sessionId
                // The customer-service flag comes from the table saved by getCustomerServicesData,
                // so it depends on that data having been fetched at least once.
                val isCustomerService = CustomerServiceDB.hasCustomerService(accid)
                if (isCustomerService) {
                    SessionContentActivity.start(
                        this,
                        accid,
                        message.fromNick ?: "",
                        true,
                        "1"
                    )
                } else {
                    SessionContentActivity.start(
                        this,
                        accid,
                        message.fromNick ?: "",
                        false,
                        "0"
                    )
                }
            }
        }
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While the square page is showing, every touch is also passed to that fragment; its
        // result is ignored and normal dispatch still decides the return value.
        if (mViewPager.currentItem == TAB_SQUARE_INDEX) {
            squareHomeFragment?.dispatchTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun getVipData() {
        requestHttpData(
            "getVipData",
            getProvider(VipServiceProvider::class.java).getVipData(),
            object : BaseResultObserver<VipDataEntity>() {
                override fun onRequestComplete(result: VipDataEntity?) {
                    if (result?.isReqSuccess() == true) {
                        val data = result.data
                        // status "1" turns the VIP flag on; any other status, or null data, turns
                        // it off. GetVipSucEvent is then posted either way.
                        if (data != null && TextUtils.equals(data.status, "1")) CacheDataUtils.setVipPrivilege(true)
                        else CacheDataUtils.setVipPrivilege(false)
                        EventBus.getDefault().post(GetVipSucEvent())
                    }
                }
            }
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showGuidView(event: ShowHomeGuideEvent) {
        // The guide is skipped when the "isNewUserGuide" flag is already set or the cached user
        // has new_user "0"; nothing in this class sets the flag.
        if (SPUtils.getBoolean("isNewUserGuide",false))  return
        val userInfoEntity = CacheDataUtils.getUserInfoData()
        if (TextUtils.equals(userInfoEntity?.new_user, "0")) return
        initGuideView(event.userId)
    }

    private fun initGuideView(userId:String) {
        // The guide layout is placed above the bottom bar (Gravity.TOP relative to mLayoutBottom)
        // inside the root mLayout.
        val anchor = findViewById<View>(R.id.mLayoutBottom)
        val item1 = GuideItem.newInstance(anchor)
            .setLayout(R.layout.layout_new_user_guide1)
            .setOnViewAttachedListener { view, controller ->
                view.findViewById<LinearLayout>(R.id.click1).setOnClickListener{
                    // Both click targets open the same profile and close the guide.
                    OtherPeopleInfoNewActivity.start(this, userId)
                    controller.dismiss()
                }
                view.findViewById<AppCompatTextView>(R.id.click2).setOnClickListener{
                    OtherPeopleInfoNewActivity.start(this, userId)
                    controller.dismiss()
                }
            }
            .setGravity(Gravity.TOP)
        // Outside taps do not close the overlay, so it stays until one of the two targets is
        // tapped.
        EasyGuideLayer.with(findViewById<ConstraintLayout>(R.id.mLayout))
            .setBackgroundColor(ContextCompat.getColor(this, R.color.black_opacity_70))
            .setDismissOnClickOutside(false)
            .addItem(item1)
            .show();
    }

    private fun getAppConfigData() {
        requestHttpData(
            "getAppConfigData",
            getProvider(UserServiceProvider::class.java).getAppConfigData(),
            object : BaseResultObserver<AppConfigEntity>() {
                override fun onRequestComplete(result: AppConfigEntity?) {
                    if (result?.isReqSuccess()==true) {
                        // Only a successful result replaces the cached config.
                        CacheDataUtils.setAppConfigEntityData(result.data)
                    }

                }
            }
        )
    }

    private fun toShareDetail(shareParams: String) {
        dismissLoadDialog()

        // Invalid JSON clears the saved link and returns, so a bad value is not retried on the
        // next start.
        val shareJson = try {
            JSONObject(shareParams)
        } catch (e: Exception) {
            SPUtils.saveString("shareParams", "")
            return
        }
        // Example: {"path":"/main/users/userdetail","queryJson":{"target":"88"}} opens the profile
        // for "88". A missing queryJson or an empty target opens nothing, and so does a path that
        // is not listed.
        when (shareJson.optString("path")){
            "/main/users/userdetail" -> {
                val targetId = shareJson.optJSONObject("queryJson")?.optString("target") ?: ""
                if (!TextUtils.isEmpty(targetId)) OtherPeopleInfoNewActivity.start(this, targetId)
            }
            "/main/activity/detail" -> {
                val targetId = shareJson.optJSONObject("queryJson")?.optString("target") ?: ""
                if (!TextUtils.isEmpty(targetId)) GroupBureauDetailActivity.start(this, targetId)
            }
            "/main/dynamics/dynamic" -> {
                val targetId = shareJson.optJSONObject("queryJson")?.optString("target") ?: ""
                if (!TextUtils.isEmpty(targetId)) DynamicDetailActivity.start(this,targetId,-1,-1)}
        }
        // The saved link is cleared whether or not a screen was opened.
        SPUtils.saveString("shareParams", "")


    }

    private fun registerObservers(register: Boolean) {
    }
}
