/*
 * Signs a user in by binding a phone number: the screen sends a verification code, then submits
 * the phone, the code, and the unionid and type extras it was started with. A successful bind
 * passes the returned accid and IM token to NimUIKit.login. Only when that succeeds does it cache
 * the IM credentials and session token and fire the push, VIP, user-info and share-invite
 * requests. The loading dialog opened before the bind stays up until a failure path or
 * getUserInfoData's completion closes it; that completion picks the next screen and posts
 * LoginSucEvent, which onLoginSuc handles by finishing. A 60-second CountDownTimer throttles code
 * requests.
 */
package com.obnelix.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.core.content.ContextCompat

import com.obnelix.R
import com.obnelix.event.LoginSucEvent
import com.obnelix.im.YunxinLoginInfo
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
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.DefaultResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_bind_tel_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import timber.log.Timber

/**
 * describe：手机号码验证码登录
 */

class BindTelLoginActivity : BaseActionBarActivity() {

    /**
     * Built in initData, started by startCountDownTimer and cancelled in onDestroy; it is null
     * until initData runs.
     */
    private var mCountDownTimer: CountDownTimer? = null

    /**
     * Both unionid and type are overwritten from the launching Intent in initData and passed
     * unchanged to bindTel; each is null when its extra is absent.
     */
    private var unionid: String? = ""
    private var type: String? = ""


    override fun setContentLayoutId(): Int = R.layout.activity_bind_tel_login


    override fun initView(savedInstanceState: Bundle?) {

        createActionBar().setTitleContent("")
            .setLeftBack()

        // startCountDownTimer disables this send button after each tap, so it cannot send again
        // until the countdown ends.
        mTvVerifyCode?.setOnClickListener {
            getVerifyCode()
        }
        mTvVerifyCodeLogin?.setOnClickListener {
            // This is only an emptiness check on the raw text. verifyCodeLogin repeats it after
            // trimming, so whitespace-only input gets past this check but is rejected there.
            if (mEtPhone.text?.isNotEmpty()!!) {
                verifyCodeLogin()
            } else {
                showToast(mEtPhone.hint)
            }
        }
        // Keeps the login button's selected look in step with whether the phone field has any
        // text; the other two callbacks are required by TextWatcher and do nothing.
        mEtPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mTvVerifyCodeLogin.isSelected = s.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun initData() {
        unionid = intent.getStringExtra("unionid")
        type = intent.getStringExtra("type")
        // Counts 60000 ms in 1000 ms steps. onTick shows the whole seconds left by integer
        // division, e.g. 42500 ms gives 重发42. onFinish restores the send button's color, label and
        // enabled state.
        mCountDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onFinish() {
                mTvVerifyCode?.setTextColor(ContextCompat.getColor(this@BindTelLoginActivity, R.color.color_191b20))
                mTvVerifyCode?.text = "发送验证码"
                mTvVerifyCode?.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                mTvVerifyCode?.text = "重发${millisUntilFinished / 1000}"
            }
        }


    }


    /**
     * Disables and greys the send button as the countdown starts; only onFinish in initData
     * enables it again.
     */
    private fun startCountDownTimer() {
        mCountDownTimer?.start()
        mTvVerifyCode?.setTextColor(ContextCompat.getColor(this, R.color.colorGreyText2))
        mTvVerifyCode?.isEnabled = false
    }


    /**
     * 获取验证码
     */
    private fun getVerifyCode() {
        val mEtPhoneStr = mEtPhone?.text?.toString()?.trim()

        if (TextUtils.isEmpty(mEtPhoneStr)) {
            showToast("请输入手机号码")
            return
        }

        // The countdown starts before the request, so the button stays disabled for the full
        // minute whatever the response is.
        startCountDownTimer()
        showLoadDialog()
        // Requests a code for the trimmed number with "1" as the second argument
        // (ChangeTelActivity passes "2"). The server message is shown only on success, but the
        // dialog is dismissed on every completion.
        requestHttpData(
            "getVerifyCode",
            getProvider(UserServiceProvider::class.java)
                .getVerifyCode(mEtPhoneStr, "1"),
            object :
                BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    if (result != null) {
                        if (result.isReqSuccess()) {
                            showToast(result.msg ?: "")
                        }
                    }
                    dismissLoadDialog()
                }
            })
    }

    /**
     * 绑定手机号码登录
     */
    private fun verifyCodeLogin() {
        val mEtPhoneStr = mEtPhone?.text?.toString()?.trim()
        if (TextUtils.isEmpty(mEtPhoneStr)) {
            showToast("请输入手机号码")
            return
        }
        val mEtVerifyCodeStr = mEtVerifyCode?.text?.toString()?.trim()
        if (TextUtils.isEmpty(mEtVerifyCodeStr)) {
            showToast("请输入验证码")
            return
        }
        // The dialog opened here is closed only on failure below, in loginYunXin's failure
        // callbacks, or in getUserInfoData's completion, so it covers the whole sign-in chain.
        showLoadDialog()
        requestHttpData(
            "login",
            getProvider(UserServiceProvider::class.java)
                .bindTel(mEtPhoneStr, mEtVerifyCodeStr, unionid, type),
            object :
                BaseResultObserver<PasswordLoginEntity>() {
                override fun onRequestComplete(result: PasswordLoginEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        // The login payload comes from result.data. Its accid and wyyx_token feed
                        // the IM login, and accid is also reported to MobclickAgent as the
                        // signed-in profile.
                        val mEntity = result.data as PasswordLoginEntity
                        loginYunXin(mEntity)
                        MobclickAgent.onProfileSignIn(mEntity.accid)
                    } else {
                        dismissLoadDialog()
                    }
                }
            })
    }

    /**
     * 云信登陆
     */
    private fun loginYunXin(mEntity: PasswordLoginEntity) {
        NimUIKit.login(
            LoginInfo(
                mEntity.accid,
                mEntity.wyyx_token
            ), object : RequestCallback<LoginInfo> {
                // Everything after the bind depends on IM login success. The IM credentials and
                // token are cached first, then the follow-up requests are issued in this order.
                override fun onSuccess(p0: LoginInfo?) {
                    Timber.e("云信登录成功")
                    //保存用户IM信息
                    val info = YunxinLoginInfo()
                    info.account = mEntity.accid
                    info.token = mEntity.wyyx_token
                    CacheDataUtils.setImLoginInfo(info)
                    //保存登录token
                    CacheDataUtils.setToken(mEntity.token ?: "")
                    //注册推送
                    registerPush()
                    //获取VIP数据
                    getVipData()
                    //获取用户信息数据
                    getUserInfoData(mEntity.self)

                    getShareParamsInfo()
                }

                // A failed or thrown IM login shows the code or message and closes the dialog.
                // Nothing is cached, so the user stays on this screen and can retry.
                override fun onFailed(p0: Int) {
                    Timber.e("云信登录失败：$p0")
                    showToast("登录失败：$p0")
                    dismissLoadDialog()
                }

                override fun onException(p0: Throwable?) {
                    Timber.e("云信登录异常：${p0?.message}")
                    showToast("登录异常：${p0?.message}")
                    dismissLoadDialog()
                }
            })
    }


    /**
     * Cancelling the timer stops further ticks and the finish callback from touching this
     * activity's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer?.cancel()
    }

    /**
     * 站外分享绑定邀请关系
     */
    internal fun getShareParamsInfo() {
        // Reads the stored share parameters. When present, parsing and binding run 500 ms later on
        // the main thread; otherwise nothing happens.
        val shareParams = SPUtils.getString("shareParams", "")
        if (!shareParams.isNullOrEmpty()) {
            Handler(Looper.getMainLooper()).postDelayed({
                getShareId(shareParams)
            }, 500)
        }
    }

    private fun getShareId(shareParams: String) {
        // JSONObject throws JSONException on text that is not a JSON object, and a missing
        // queryJson skips binding. optString gives "" for missing keys and target defaults to "0",
        // e.g. {"queryJson":{"uid":"12","type":"a"}} calls bindUser("12", "a", "0", "").
        val json = JSONObject(shareParams)
        val queryJson = json.optJSONObject("queryJson")
        if (queryJson != null) {
            val userId = queryJson.optString("uid")
            val shareType = queryJson.optString("type")
            var target = queryJson.optString("target", "0")
            if (target == null) {
                target = "0"
            }
            val channel = queryJson.optString("channel")
            // An empty uid sends no request.
            if (userId.isNotEmpty()) {
                bindUser(userId, shareType, target, channel)
            }
        }
    }

    private fun bindUser(userId: String, shareType: String, target: String, channel: String) {
        // The completion ignores the result, so a failed bind shows nothing on screen.
        requestHttpData(
            "recommendAdd",
            getProvider(UserServiceProvider::class.java)
                .recommendAdd(userId, shareType, target, channel),
            object :
                BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                }
            })
    }

    /**
     * 获取用户信息数据
     */
    internal fun getUserInfoData(self: Int) {
        // Final step of sign-in. It closes the dialog and caches user info only when the request
        // succeeded with data, then navigates regardless of the outcome. The self value from the
        // login payload picks the screen, e.g. 1 opens MainActivity and 0 opens
        // ChooseUseTypeActivity, and LoginSucEvent is posted afterwards.
        requestHttpData(
            "getUserInfoData",
            getProvider(UserServiceProvider::class.java)
                .getUserInfoData(),
            object :
                BaseResultObserver<UserInfoEntity>() {
                override fun onRequestComplete(result: UserInfoEntity?) {
                    dismissLoadDialog()
                    if (result != null) {
                        if (result.isReqSuccess()) {
                            if (result.data != null) {
                                CacheDataUtils.setUserInfoData(result.data!!)
                            }
                        }
                    }
                    if (self > 0) {
                        MainActivity.start(this@BindTelLoginActivity)
                    } else {
                        ChooseUseTypeActivity.start(this@BindTelLoginActivity)
                    }
                    EventBus.getDefault().post(LoginSucEvent())
                }
            })
    }


    /**
     * 注册推送
     */
    internal fun registerPush() {
        // Sends the cached push device token; DefaultResultObserver handles the response and
        // nothing here reads it.
        requestHttpData(
            "registerPush",
            getProvider(UserServiceProvider::class.java)
                .registerPushId(CacheDataUtils.getPushDeviceToken()),
            DefaultResultObserver()
        )
    }

    /**
     * 获取用户VIP信息
     */
    internal fun getVipData() {
        requestHttpData(
            "getVipLevelPrivilegeData",
            getProvider(VipServiceProvider::class.java).getVipData(),
            object :
                BaseResultObserver<VipDataEntity>() {
                override fun onRequestComplete(result: VipDataEntity?) {
                    // On a successful response the cached VIP flag is reset to false and set true
                    // only when data.status equals "1"; e.g. status "0" or null data leaves it
                    // false. A null or failed response leaves the previous flag untouched.
                    if (result != null) {
                        if (result.isReqSuccess()) {
                            CacheDataUtils.setVipPrivilege(false)
                            if (result.data != null) {
                                if (TextUtils.equals(result.data!!.status, "1")) {
                                    CacheDataUtils.setVipPrivilege(true)
                                }
                            }
                        }
                    }
                }
            })
    }


    /**
     * Finishes this screen when a LoginSucEvent is delivered on the main thread, such as the one
     * getUserInfoData posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuc(event: LoginSucEvent) {
        finish()
    }

    companion object {
        /**
         * A null context starts nothing; unionid and type become the extras that initData reads.
         */
        fun start(context: Context?, unionid: String?, type: String?) {
            if (context != null) {
                val intent = Intent(context, BindTelLoginActivity::class.java)
                intent.putExtra("unionid", unionid)
                intent.putExtra("type", type)
                context.startActivity(intent)
            }
        }
    }
}
