/*
 * Displays the user's yyd balance screen: the header is filled from cached user info, a
 * RecyclerView shows introduction entries, and two buttons open either a purchase dialog or a
 * mission popup. The mission list and user info are fetched again on every onResume and after each
 * check-in or completed task, and each successful mission load replaces yydMissionList, passes it
 * to the popup and redraws the mViewPoint dot. Taps in the popup are looked up by position in
 * yydMissionList, so the popup must always hold the same list. The isShowMission intent extra
 * opens the popup automatically after a mission list arrives, and showing the popup clears the
 * flag.
 */
package com.obnelix.ui.mine.user.yyd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.YydIntroductionAdapter
import com.obnelix.dialog.SignInSuccessDialog
import com.obnelix.dialog.YydBuyInfoDialogNew
import com.obnelix.event.MainToPageEvent
import com.obnelix.event.MissonStartEvent
import com.obnelix.event.PaySucEvent
import com.obnelix.popup.YydMissionPopup
import com.obnelix.provider.TaskProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.AvatarImageView
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_myyyd.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

/**
 * Description: 我的优优豆页面
 */
class MyYouYouDouActivity : BaseActionBarActivity() {

    /**
     * Filled only by a successful getYYDIntroduction response.
     */
    private var mAdapter: YydIntroductionAdapter? = null

    /**
     * Created once in initView and shared by the buy button and the popup's pay callback.
     */
    private var yydBuyInfoDialog: YydBuyInfoDialogNew? = null
    private var yydMissionPopup: YydMissionPopup? = null
    /**
     * Set from the start extra in initData and cleared by showYydMissionPop, so later mission
     * loads do not reopen the popup by themselves.
     */
    private var isShowMission = false
    /**
     * Replaced as a whole on each successful getMissionList; popup click positions index into this
     * list, so it must be the same list passed to setList.
     */
    private var yydMissionList = mutableListOf<YydMissionEntity>()


    override fun setContentLayoutId(): Int {
        return R.layout.activity_myyyd
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        mLayoutBack?.setOnClickListener { onBackPressed() }

        // Both buttons get the same width, scaled from the first value of the display size; for
        // example, 1080 gives (1080 * 0.5333).toInt() = 575.
        val mWidth = ToolsUtil.getSystemDisplay(this)[0]
        val lp = mTvFree.layoutParams
        lp.width = (mWidth * 0.5333f).toInt()
        mTvFree.layoutParams = lp

        val lp2 = mTvBuy.layoutParams
        lp2.width = (mWidth * 0.5333f).toInt()
        mTvBuy.layoutParams = lp2

        // The dialog's callback logs an analytics event and switches the user to the mission
        // popup.
        yydBuyInfoDialog = YydBuyInfoDialogNew(this) {
            MobclickAgent.onEvent(this, "gold_pop_getFree")
            showYydMissionPop()
        }
        mTvBuy.setOnClickListener {
            yydBuyInfoDialog?.show(supportFragmentManager, "yyd")
            MobclickAgent.onEvent(this, "gold_buy")
        }

        mTvFree.setOnClickListener {
            showYydMissionPop()
            MobclickAgent.onEvent(this, "gold_getFree")
        }

        mAdapter = YydIntroductionAdapter()
        mRecyclerView.adapter = mAdapter

        // The header first shows the cached values, and getUserInfo later overwrites the balance
        // with the server value.
        val userInfo = CacheDataUtils.getUserInfoData()
        mIvAvatar.setSex(userInfo?.sex)
        mIvAvatar.setAvatarPath(userInfo?.avatar!!)
        mIvAvatar.setMarkerImageVisibility(View.GONE)
        mTvNickname.text = userInfo.nickname
        mTvYydCount.text = userInfo.yyd.toString()

        // The first callback is the popup's pay action, which opens the purchase dialog; the
        // second maps a tapped position to its entry in yydMissionList.
        yydMissionPopup = YydMissionPopup(this, mTvYydCount.text.toString(), {
            MobclickAgent.onEvent(this, "gold_pop_pay")
            yydBuyInfoDialog?.show(supportFragmentManager, "yyd")
        }) { pos ->
            toComeplete(yydMissionList[pos])
        }


    }

    /**
     * Status "1" calls the server (check-in for id "8", doTask for any other id), status "2"
     * navigates through toActivity, and any other status does nothing.
     */
    private fun toComeplete(entity: YydMissionEntity) {
        when (entity.status) {
            "1" -> {
                if (TextUtils.equals(entity.id, "8")) {
                    checkIn()
                } else {
                    doTask(entity.id)
                }
            }
            "2" -> {
                toActivity(entity)
            }

        }
    }

    /**
     * The popup is dismissed first so it does not stay open over the next screen or after finish.
     */
    private fun toActivity(entity: YydMissionEntity) {
        yydMissionPopup?.dismiss()

        // Ids "2" to "6" post a MainToPageEvent with a page argument and finish this activity; "1"
        // and "7" open another screen and keep this one; "8" checks in; any other id only closes
        // the popup.
        when (entity.id) {
            "1" -> {
                PersonCenterActivity.start(this)
            }
            "2" -> {
                EventBus.getDefault().post(MainToPageEvent("3"))
                finish()
            }
            "3" -> {
                EventBus.getDefault().post(MainToPageEvent("1"))
                finish()
            }
            "4" -> {
                // Id "4" also posts MissonStartEvent("4") before finishing.
                EventBus.getDefault().post(MainToPageEvent("2"))
                EventBus.getDefault().post(MissonStartEvent("4"))
                finish()
            }

            "5" -> {
                EventBus.getDefault().post(MainToPageEvent("2"))
                finish()
            }
            "6" -> {
                EventBus.getDefault().post(MainToPageEvent("2"))
                finish()
            }
            "7" -> {
                ShareCenterActivity.start(this)
            }
            "8" -> {
                checkIn()
            }
        }
    }

    /**
     * The current balance text is passed in so the popup matches the header.
     */
    private fun showYydMissionPop() {
        yydMissionPopup?.show(mTvYydCount.text.toString())
        isShowMission = false
    }

    override fun initData() {
        // The flag is read here and consumed when a later mission list response opens the popup.
        isShowMission = intent.getBooleanExtra("isShowMission", false)
        // The loading view stays up until the introduction request finishes.
        showLoadView()
        getYYDIntroduction()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume updates tasks and balance after the user returns from
        // PersonCenterActivity or ShareCenterActivity.
        getMissionList()
        getUserInfo()
    }

    private fun initStatusBarView() {
        val lp: ViewGroup.LayoutParams = mStatusBarView.getLayoutParams()
        // The spacer takes the app-wide status bar height so content starts below the translucent
        // status bar.
        lp.height = Apps.getInstance().mStatusBarViewHeight
        mStatusBarView.setLayoutParams(lp)
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    /**
     * 获取YYD玩法说明
     */
    private fun getYYDIntroduction() {
        requestHttpData("getYYDIntroduction",
            getProvider(VipServiceProvider::class.java).getYydIntroduction(), object : BaseResultObserver<YydIntroductionEntity>() {

                override fun onRequestComplete(result: YydIntroductionEntity?) {
                    // The content view is shown even when the result is unsuccessful; only the
                    // adapter update depends on success.
                    showContentView()
                    if (result != null && result.isReqSuccess) {
                        mAdapter?.setNewInstance(result.data)
                    }
                }

                // Both error callbacks switch to the error view after the base handling.
                override fun onRequestError(e: Throwable) {
                    super.onRequestError(e)
                    showErrorView()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    showErrorView()
                }
            })
    }


    /**
     * 签到
     */
    private fun checkIn() {
        requestHttpData("checkIn",
            getProvider(TaskProvider::class.java).checkIn(), object : BaseResultObserver<DoTaskEntity>() {

                override fun onRequestComplete(result: DoTaskEntity?) {
                    if (result != null && result.isReqSuccess) {
                        // On success the dialog shows the yyd amount from the response, then
                        // missions and user info are reloaded so the dot and balance update.
                        SignInSuccessDialog(this@MyYouYouDouActivity, result.data.yyd.toString()).show()
                        getMissionList()
                        getUserInfo()
                    }
                }
            })
    }

    /**
     * 执行任务
     */
    private fun doTask(taskId: String) {
        // The loading dialog is closed in onRequestComplete whether or not the request succeeded.
        showLoadDialog()
        requestHttpData("doTask",
            getProvider(TaskProvider::class.java).doTask(taskId), object : BaseResultObserver<DoTaskEntity>() {

                override fun onRequestComplete(result: DoTaskEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        getMissionList()
                        getUserInfo()
                        showToast("领取成功!")
                    }
                    // For task "4" both preferences are written whether or not the request
                    // succeeded: "lastPreviewTime" gets the current milliseconds and "previewTime"
                    // goes back to 0.
                    if (taskId == "4") {
                        SPUtils.saveLong("lastPreviewTime", System.currentTimeMillis())
                        SPUtils.saveLong("previewTime", 0)
                    }
                }
            })
    }

    /**
     * 任务列表
     */
    private fun getMissionList() {
        requestHttpData("getMissionList", getProvider(TaskProvider::class.java).taskList(), object : BaseResultObserver<YydMissionEntity>(false, false) {
            override fun onRequestComplete(result: YydMissionEntity?) {
                if (result != null && result.isReqSuccess) {
                    yydMissionList = result.data
                    yydMissionPopup?.setList(yydMissionList)
                    // The dot is hidden first and shown if any mission has status "1"; with
                    // statuses "2", "1", "3" it becomes visible at the second item and the loop
                    // stops there.
                    mViewPoint.visibility = View.GONE
                    for (it in yydMissionList) {
                        if (TextUtils.equals(it.status, "1")) {
                            mViewPoint.visibility = View.VISIBLE
                            break
                        }

                    }

                    if (isShowMission) {
                        // The popup opens 300 ms later on the main looper, once the new list has
                        // been passed to it.
                        Handler(Looper.getMainLooper()).postDelayed({
                            showYydMissionPop()
                        }, 300)
                    }
                }
            }
        })
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        requestHttpData("getUserInfoData",
            getProvider(UserServiceProvider::class.java).getUserInfoData(),
            object : BaseResultObserver<UserInfoEntity>() {

                override fun onRequestComplete(result: UserInfoEntity?) {
                    if (result != null && result.isReqSuccess) {
                        // The cache is updated so later reads of CacheDataUtils get the fresh user
                        // data, and the new balance is also passed to the popup.
                        CacheDataUtils.setUserInfoData(result.data)
                        mTvYydCount.text = result.data?.yyd.toString()
                        yydMissionPopup?.setYydInfo(mTvYydCount.text.toString())
                    }
                }
            })
    }


    companion object {
        fun start(context: Context?, isShowMission: Boolean) {
            // A null context starts nothing; the extra is read back in initData.
            context?.apply {
                val intent = Intent(context, MyYouYouDouActivity::class.java)
                intent.putExtra("isShowMission", isShowMission)
                startActivity(intent)
            }
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * 监听vip购买成功事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayVipSuc(event: PaySucEvent) {
        event.type
    }

    override fun onBackPressed() {
        // Logs an analytics event before the default back handling; the back layout's click also
        // goes through here.
        MobclickAgent.onEvent(this, "gold_back")
        super.onBackPressed()
    }
}
