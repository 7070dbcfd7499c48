/*
 * Logs a user in with a phone number and an SMS verification code. getVerifyCode asks for a code
 * and starts a 60-second countdown that disables the send button, and verifyCodeLogin posts the
 * phone number and code. On success, loginYunXin signs in to NimUIKit with the returned accid and
 * wyyx_token, caches the IM credentials and token, and then starts four independent requests: push
 * registration, VIP status, user info and share binding. The loading dialog opened in
 * verifyCodeLogin stays up through this chain until the user-info request completes or a step
 * fails. getUserInfoData then opens the next screen and posts LoginSucEvent, which onLoginSuc
 * receives to finish this activity.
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
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.obnelix.event.LoginSucEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.im.YunxinLoginInfo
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import timber.log.Timber

/**
 * 手机号登录界面（验证码登录）
 */
class TelLoginActivity : BaseActionBarActivity() {

    override fun setContentLayoutId(): Int {
        return R.layout.activity_telcode_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Empty title, with only a back arrow in the action bar.
        createActionBar().setTitleContent("").setLeftBack()

        findViewById<TextView>(R.id.mTvVerifyCode)?.setOnClickListener {
            getVerifyCode()
        }
        findViewById<TextView>(R.id.mTvPsd).setOnClickListener {
            MobclickAgent.onEvent(this, "login_password")
            PsdLoginActivity.start(this)
        }

        findViewById<TextView>(R.id.mTvVerifyCodeLogin)?.setOnClickListener {
            // This only checks that the raw text is non-empty; verifyCodeLogin trims and checks
            // again, so input made only of spaces passes here and is rejected there.
            if (findViewById<AppCompatEditText>(R.id.mEtPhone).text?.isNotEmpty()!!) {
                verifyCodeLogin()
            } else {
                // The phone field's hint text is reused as the toast message.
                showToast(findViewById<AppCompatEditText>(R.id.mEtPhone).hint)
            }
        }

        findViewById<AppCompatEditText>(R.id.mEtPhone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // The login button is marked selected whenever the field holds at least one
                // character, spaces included.
                findViewById<TextView>(R.id.mTvVerifyCodeLogin).isSelected = s.length > 0
            }

        })

    }

    override fun initData() {
        // 60000 ms in total with a 1000 ms tick; integer division shows whole seconds left, so
        // 45500 ms remaining reads as 45. The timer exists only after initData runs, and until
        // then the safe call in startCountDownTimer does nothing.
        mCountDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.mTvVerifyCode)?.text =
                    "重发${millisUntilFinished / 1000}"
            }

            // Undoes everything startCountDownTimer changed: color, text and the enabled state.
            override fun onFinish() {
                findViewById<TextView>(R.id.mTvVerifyCode)?.setTextColor(
                    ContextCompat.getColor(
                        this@TelLoginActivity,
                        R.color.color_191b20
                    )
                )
                findViewById<TextView>(R.id.mTvVerifyCode)?.text = "发送验证码"
                findViewById<TextView>(R.id.mTvVerifyCode)?.isEnabled = true
            }

        }
    }

    /**
     * Created in initData and cancelled in onDestroy, so ticks stop updating views once the
     * activity is gone.
     */
    private var mCountDownTimer: CountDownTimer? = null

    private fun startCountDownTimer() {
        // The button is disabled along with the start, so it cannot be tapped again until onFinish
        // enables it.
        mCountDownTimer?.start()
        findViewById<TextView>(R.id.mTvVerifyCode)?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorGreyText2
            )
        )
        findViewById<TextView>(R.id.mTvVerifyCode)?.isEnabled = false
    }

    /**
     * 请求验证码
     */
    private fun getVerifyCode() {
        val mEtPhone =
            findViewById<AppCompatEditText>(R.id.mEtPhone)
        val phone = mEtPhone?.text?.toString()?.trim()
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码")
            return
        }
        showLoadDialog()
        requestHttpData(
            "getVerifyCode",
            getProvider(UserServiceProvider::class.java).getVerifyCode(phone!!, "1"),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    // The countdown starts only on a successful response, but the dialog closes on
                    // every completion, including a null result.
                    result?.let {
                        if (it.isReqSuccess()) {
                            showToast(it.msg ?: "")
                            startCountDownTimer()
                        }
                    }
                    dismissLoadDialog()
                }
            }
        )
    }

    /**
     * 手机号验证码登录
     */
    private fun verifyCodeLogin() {
        val mEtPhone =
            findViewById<AppCompatEditText>(R.id.mEtPhone)
        val phone = mEtPhone?.text?.toString()?.trim()
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码")
            return
        }

        val mEtVerifyCode =
            findViewById<EditText>(R.id.mEtVerifyCode)
        val code = mEtVerifyCode?.text?.toString()?.trim()
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码")
            return
        }

        // This dialog is not closed here on success. It closes later in getUserInfoData or in the
        // IM failure callbacks.
        showLoadDialog()
        requestHttpData(
            "login",
            getProvider(UserServiceProvider::class.java).verifyCodeLogin(phone!!, code!!),
            object : BaseResultObserver<PasswordLoginEntity>() {
                override fun onRequestComplete(result: PasswordLoginEntity?) {
                    // A failed response or a null result closes the dialog at once. A successful
                    // one keeps it open while the IM login runs.
                    result?.let {
                        if (it.isReqSuccess()) {
                            loginYunXin(it.data)
                            MobclickAgent.onProfileSignIn(it.data.accid)
                        } else {
                            dismissLoadDialog()
                        }
                    } ?: dismissLoadDialog()
                }
            }
        )
    }

    /**
     * 登录云信
     */
    private fun loginYunXin(mEntity: PasswordLoginEntity) {
        // Signs in to the IM service with the accid and wyyx_token from the login response.
        NimUIKit.login(
            LoginInfo(mEntity.accid, mEntity.wyyx_token),
            object : RequestCallback<LoginInfo> {
                override fun onSuccess(param: LoginInfo?) {
                    Timber.e("云信登录成功")
                    val info = YunxinLoginInfo()
                    info.account = mEntity.accid
                    info.token = mEntity.wyyx_token
                    // The IM credentials and login token are cached before any of the follow-up
                    // requests are made.
                    CacheDataUtils.setImLoginInfo(info)
                    CacheDataUtils.setToken(mEntity.token ?: "")
                    // These four calls do not wait for each other. Only getUserInfoData closes the
                    // dialog and navigates, so the VIP and share-binding results may arrive after
                    // the screen has changed.
                    registerPush()
                    getVipData()
                    // The login response's self value is passed as the flag that chooses the next
                    // screen.
                    getUserInfoData(mEntity.self)
                    getShareParamsInfo()
                }

                override fun onFailed(code: Int) {
                    Timber.e("云信登录失败：$code")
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

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps onTick and onFinish from running after the activity is destroyed.
        mCountDownTimer?.cancel()
    }

    internal fun getShareParamsInfo() {
        // The saved share JSON is read from preferences under "shareParams"; an empty value skips
        // share binding.
        val shareParams = SPUtils.getString("shareParams", "")
        if (!TextUtils.isEmpty(shareParams)) {
            // Parsing and binding run 500 ms later on the main looper.
            Handler(Looper.getMainLooper()).postDelayed({
                getShareId(shareParams)
            }, 500)
        }
    }

    private fun getShareId(shareParams: String) {
        val json = JSONObject(shareParams)
        // Without a queryJson object nothing is bound. Missing fields read as empty strings except
        // target, which defaults to "0", and only uid must be non-empty.
        val queryJson = json.optJSONObject("queryJson")
        if (queryJson != null) {
            val uid = queryJson.optString("uid")
            val type = queryJson.optString("type")
            val target = queryJson.optString("target", "0")
            val channel = queryJson.optString("channel")
            if (!TextUtils.isEmpty(uid)) {
                bindUser(uid, type, target, channel)
            }
        }
    }

    private fun bindUser(uid: String, type: String, target: String, channel: String) {
        requestHttpData(
            "recommendAdd",
            getProvider(UserServiceProvider::class.java).recommendAdd(uid, type, target, channel),
            object : BaseResultObserver<BaseEntity>() {
                // The response is ignored, so a failed binding has no effect on login.
                override fun onRequestComplete(result: BaseEntity?) {

                }
            }
        )
    }

    internal fun getUserInfoData(finish:Int) {
        requestHttpData(
            "getUserInfoData",
            getProvider(UserServiceProvider::class.java).getUserInfoData(),
            object : BaseResultObserver<UserInfoEntity>() {
                override fun onRequestComplete(result: UserInfoEntity?) {
                    // The dialog opened in verifyCodeLogin is finally closed here, whatever the
                    // result.
                    dismissLoadDialog()
                    result?.let {
                        if (it.isReqSuccess()) {
                            it.data?.let { data ->
                                CacheDataUtils.setUserInfoData(data)
                            }
                        }
                    }

                    // Navigation runs even when the user-info request failed: a flag above zero
                    // goes to MainActivity, and zero or less goes to ChooseUseTypeActivity.
                    if(finish > 0) {
                        MainActivity.start(this@TelLoginActivity)
                    }else {
                        ChooseUseTypeActivity.start(this@TelLoginActivity)
                    }
                    // The event reaches onLoginSuc, which finishes this activity after the next
                    // screen has been started.
                    EventBus.getDefault().post(LoginSucEvent())
                }
            }
        )
    }

    internal fun registerPush() {
        requestHttpData(
            "registerPush",
            getProvider(UserServiceProvider::class.java).registerPushId(CacheDataUtils.getPushDeviceToken()),
            DefaultResultObserver()
        )
    }

    internal fun getVipData() {
        requestHttpData(
            "getVipLevelPrivilegeData",
            getProvider(VipServiceProvider::class.java).getVipData(),
            object : BaseResultObserver<VipDataEntity>() {
                override fun onRequestComplete(result: VipDataEntity?) {
                    result?.let {
                        if (it.isReqSuccess()) {
                            // Each successful response first resets the privilege to false, then
                            // sets it to true only when status is "1". A failed or null response
                            // leaves the cached value unchanged.
                            CacheDataUtils.setVipPrivilege(false)
                            it.data?.let { data ->
                                if (TextUtils.equals(data.status, "1")) {
                                    CacheDataUtils.setVipPrivilege(true)
                                }
                            }

                        }
                    }
                }
            }
        )
    }

    /**
     * Delivered on the main thread, and any LoginSucEvent it receives finishes this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuc(event: LoginSucEvent) {
        finish()
    }

    companion object {
        fun start(context: Context?) {
            // A null context is ignored and no activity is started.
            context?.let {
                val starter = Intent(context, TelLoginActivity::class.java)
                context.startActivity(starter)
            }
        }
    }

}
