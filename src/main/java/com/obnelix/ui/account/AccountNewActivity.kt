/*
 * Runs the login screen, offering WeChat and phone sign-in, both blocked until the agreement
 * checkbox is ticked. The WeChat path sends an auth request to the WeChat app, receives the
 * returned code in onNewIntent, and exchanges it with the server in wechatLogin. On success,
 * loginYunXin signs into the NetEase IM SDK, caches the IM credentials and API token, then starts
 * four independent requests: push registration, VIP status, user info and share binding. Only
 * getUserInfoData closes the loading dialog on success, chooses the next screen and posts
 * LoginSucEvent, which onLoginSucEvent answers by finishing this activity.
 */
package com.obnelix.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.obnelix.R
import com.obnelix.event.LoginSucEvent
import com.obnelix.im.YunxinLoginInfo
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.account.entity.PasswordLoginEntity
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.start.guide.ChooseUseTypeActivity
import com.obnelix.ui.vip.VipDataEntity
import com.obnelix.utils.CacheDataUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.DefaultResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import qiu.niorgai.StatusBarCompat

import timber.log.Timber

class AccountNewActivity : BaseActivity() {

    override fun setContentLayoutId(): Int {
        return R.layout.activity_account_new
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        // Makes UMShare re-authorise before returning user info; set in initView so it applies
        // before any share-SDK call made from this screen.
        val configs = UMShareConfig()
        //返回用户信息前重新授权
        configs.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(configs)

        findViewById<CardView>(R.id.mLayoutWx).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // The agreement check runs before the install check and analytics, so an unticked
                // box never counts as a login attempt.
                if (!findViewById<CheckBox>(R.id.mCbAgree).isChecked) {
                    Shakeview(findViewById<LinearLayout>(R.id.mLayout))
                    showToast("请先阅读《用户协议》和《隐私政策》")
                    return
                }

                if (!UMShareAPI.get(this@AccountNewActivity).isInstall(this@AccountNewActivity, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.makeText("请先安装微信客户端")
                    return
                }

                MobclickAgent.onEvent(this@AccountNewActivity, "login_WeChat")

                // The auth result is not returned here; it arrives later as a new intent handled
                // by onNewIntent.
                val api: IWXAPI = WXAPIFactory.createWXAPI(
                        this@AccountNewActivity,
                        "YOUR_WECHAT_APP_ID",
                        false
                )
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                // The state value is sent with the request and is not checked anywhere in this
                // activity.
                req.state = "yy_wechat_login"
                api.sendReq(req)
            }
        })

        findViewById<CardView>(R.id.mLayoutTel).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // Same agreement gate as the WeChat button; phone login then continues entirely in
                // TelLoginActivity.
                if (!findViewById<CheckBox>(R.id.mCbAgree).isChecked) {
                    Shakeview(findViewById<LinearLayout>(R.id.mLayout))
                    showToast("请先阅读《用户协议》和《隐私政策》")
                    return
                }

                MobclickAgent.onEvent(this@AccountNewActivity, "login_telephone")

                TelLoginActivity.start(this@AccountNewActivity)
            }
        })

        // Safe-call on the lookup, so a layout without this view simply gets no link.
        findViewById<TextView>(R.id.mTvUserAgree)?.setOnClickListener {
            WebH5Activity.start(this@AccountNewActivity, "用户协议", "https://app.example/webview-pages/protocol.html")
        }

        findViewById<TextView>(R.id.mTvPrivateAgree)?.setOnClickListener {
            WebH5Activity.start(this@AccountNewActivity, "隐私政策", "https://app.example/webview-pages/secrecy.html")
        }
    }

    override fun initData() {
        setBindUserLogin(false)
    }

    /**
     * Moves the view horizontally between -20 and +20 px; 80 ms with 6 reverse repeats gives 7
     * passes, about 560 ms of shaking.
     */
    private fun Shakeview(view: View) {
        val shake = TranslateAnimation(-20f, 20f, 0f, 0f)//抖动
        shake.duration = 80
        shake.repeatCount = 6
        shake.repeatMode = Animation.REVERSE
        view.startAnimation(shake)
    }

    /**
     * Only delegates to the base class; no request codes are handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Forwards the saved state to UMShareAPI so its pending auth state can be restored.
        UMShareAPI.get(this).onSaveInstanceState(outState)
    }

    /**
     * Fired by getUserInfoData after it has started the next screen, so the login screen closes
     * behind it; it reacts to any LoginSucEvent on the bus, not just those it posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSucEvent(event: LoginSucEvent) {
        finish()
    }

    /**
     * 微信登录-获取微信 code
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the WeChat result, not the
        // launch intent.
        setIntent(intent)

        // A missing type becomes an empty string, matches no branch, and the intent is ignored.
        val type = intent.getStringExtra("type") ?: ""

        when (type) {
            "wechatAuth" -> {
                val wechatAuthCode = intent.getStringExtra("wechatAuthCode") ?: ""

                // A missing code is also treated as empty and shows a retry toast instead of
                // calling the server.
                if (wechatAuthCode.isEmpty()) {
                    showToast("微信登录失败请重试！")
                } else {
                    wechatLogin(wechatAuthCode)
                }
            }
        }
    }

    //微信登录
    private fun wechatLogin(code: String) {
        // The dialog stays up across the whole chain; each failure branch below and in loginYunXin
        // must dismiss it, and success dismisses it in getUserInfoData.
        showLoadDialog()

        requestHttpData(
                "login",
                getProvider(UserServiceProvider::class.java).wechatLogin(code),
                object : BaseResultObserver<PasswordLoginEntity>(false, false) {
                    override fun onRequestComplete(result: PasswordLoginEntity?) {

                        // Comparing with true covers a null result, which falls through to the
                        // else branch; there code is then null, so it shows the toast with a null
                        // message.
                        if (result?.isReqSuccess() == true) {
                            loginYunXin(result.data)
                            MobclickAgent.onProfileSignIn(result.data.accid)

                        } else {
                            //跳转微信登录绑定手机号页面
                            if (result?.code == "-104") {
                                dismissLoadDialog()
                                // The unionid and type from the failed login response are passed
                                // on so the phone-binding screen can finish the WeChat account
                                // link.
                                BindTelLoginActivity.start(this@AccountNewActivity, result?.data?.unionid, result?.data?.type)
                            } else {
                                dismissLoadDialog()
                                showToast(result?.msg)
                            }
                        }
                    }
                }
        )
    }

    //登录云信
    private fun loginYunXin(mEntity: PasswordLoginEntity) {
        // Uses accid and wyyx_token from the server response as the IM account and token.
        NimUIKit.login(
                LoginInfo(mEntity.accid, mEntity.wyyx_token),
                object : RequestCallback<LoginInfo> {
                    override fun onSuccess(param: LoginInfo?) {
                        Timber.e("云信登录成功")
                        val loginInfo = YunxinLoginInfo()
                        loginInfo.account = mEntity.accid
                        loginInfo.token = mEntity.wyyx_token
                        // The IM credentials are cached only after the SDK accepts them, so a
                        // failed IM login leaves the previous cache unchanged.
                        CacheDataUtils.imLoginInfo = loginInfo

                        // A null token is stored as an empty string.
                        CacheDataUtils.token = mEntity.token ?: ""

                        // These four calls run in parallel and do not wait for each other; only
                        // getUserInfoData drives navigation, so VIP or share results may land
                        // after the next screen opens.
                        registerPush()

                        getVipData()

                        // The self field from the login response selects the destination screen:
                        // above 0 goes to the main page, otherwise to identity selection.
                        getUserInfoData(mEntity.self)

                        getShareParamsInfo()
                    }

                    override fun onFailed(code: Int) {
                        Timber.e("云信登录失败：$code")
                        // IM failure or exception aborts the flow without storing the token, and
                        // the user stays on this screen.
                        showToast("登录失败：$code")
                        dismissLoadDialog()
                    }

                    override fun onException(exception: Throwable?) {
                        Timber.e("云信登录异常：${exception?.message}")
                        showToast("登录异常：${exception?.message}")
                        dismissLoadDialog()
                    }

                }
        )
    }

    //上传推送ID
    fun registerPush() {
        // Result is handled only by DefaultResultObserver; a failure here does not affect login.
        requestHttpData(
                "registerPush",
                getProvider(UserServiceProvider::class.java)
                        .registerPushId(CacheDataUtils.getPushDeviceToken()),
                DefaultResultObserver()
        )
    }

    //获取 vip 状态
    fun getVipData() {
        requestHttpData(
                "getVipLevelPrivilegeData",
                getProvider(VipServiceProvider::class.java).vipData,
                object : BaseResultObserver<VipDataEntity?>() {
                    override fun onRequestComplete(result: VipDataEntity?) {
                        if (result?.isReqSuccess() == true) {
                            // Resets to non-VIP first so a stale true is cleared; a failed request
                            // skips this block and keeps the previous value.
                            CacheDataUtils.setVipPrivilege(false)
                            //status 为 1 表示已开通会员
                            if (result.data?.status?.equals("1") == true) {
                                CacheDataUtils.setVipPrivilege(true)
                            }
                        }
                    }
                }
        )
    }

    /**
     * @param finish:大于0则进入主页，否则进入身份选择页
     */
    fun getUserInfoData(finish: Int) {
        requestHttpData(
                "getUserInfoData",
                getProvider(UserServiceProvider::class.java).userInfoData,
                object : BaseResultObserver<UserInfoEntity?>() {
                    override fun onRequestComplete(result: UserInfoEntity?) {
                        dismissLoadDialog()

                        if (result?.isReqSuccess() == true) {
                            if (result.data != null) {
                                // User info is cached only when the request succeeded and returned
                                // data.
                                CacheDataUtils.setUserInfoData(result.data)
                            }
                        }

                        // Navigation and the success event happen even if the user-info request
                        // failed, so login is not blocked by this call.
                        if (finish > 0) {
                            MainActivity.start(this@AccountNewActivity)
                        } else {
                            ChooseUseTypeActivity.start(this@AccountNewActivity)
                        }

                        EventBus.getDefault().post(LoginSucEvent())
                    }
                }
        )
    }

    // 获取分享参数
    fun getShareParamsInfo() {
        // Reads share parameters from SharedPreferences; nothing is done when none are saved.
        val shareParams = SPUtils.getString("shareParams", "")

        if (!TextUtils.isEmpty(shareParams)) {
            // Runs 500 ms later on the main thread, after the token is already cached, so the
            // binding request goes out with the new session.
            Handler(Looper.getMainLooper()).postDelayed({
                getShareId(shareParams)
            }, 500)
        }
    }

    // 获取分享ID
    private fun getShareId(shareParams: String) {
        // Expects a JSON object containing a queryJson object; without it nothing is bound.
        val queryJson = JSONObject(shareParams).optJSONObject("queryJson")
        queryJson?.let {
            val uid = it.optString("uid")
            val type = it.optString("type")
            // optString returns an empty string for missing keys, except target, which defaults to
            // "0".
            val target = it.optString("target", "0")
            val channel = it.optString("channel")

            //绑定上下级
            if (!TextUtils.isEmpty(uid)) {
                bindUser(uid, type, target, channel)
            }
        }
    }


    // 绑定上下级
    private fun bindUser(userId: String, type: String, target: String, channel: String) {
        requestHttpData(
                "recommendAdd",
                getProvider(UserServiceProvider::class.java)
                        .recommendAdd(userId, type, target, channel),
                object : BaseResultObserver<BaseEntity?>() {
                    // The response is ignored; binding failures are silent.
                    override fun onRequestComplete(result: BaseEntity?) {}
                }
        )
    }

    companion object {
        fun start(context: Context?) {
            // A null context makes start a no-op.
            context?.let {
                val intent = Intent(it, AccountNewActivity::class.java)
                it.startActivity(intent)
            }
        }
    }
}
