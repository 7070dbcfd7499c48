/*
 * Drives phone-number sign-in. The user enters a phone number, requests an SMS code, then logs in
 * with it, or browses as a preview user once the agreement checkbox is ticked. A successful code
 * login chains into an IM login through NimUIKit, using the account id and token from the server
 * reply. Only after that login succeeds are the IM credentials and API token cached, the hosting
 * AccountActivity told which step comes next, and any stored share parameters replayed to bind a
 * referrer. The countdown built in initData gates the resend button and is cancelled in onDestroy.
 */
package com.obnelix.ui.account

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.obnelix.R
import com.obnelix.im.YunxinLoginInfo
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.account.entity.PasswordLoginEntity
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.mine.user.profile.ProfileChooseSexActivity
import com.obnelix.utils.CacheDataUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.fragment_login.*

import org.json.JSONObject

import timber.log.Timber

class LoginFragment : BaseFragment() {
    /**
     * Null until initData runs; startCountDownTimer only starts it when present, but greys out and
     * disables the button either way.
     */
    private var mCountDownTimer: CountDownTimer? = null

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        //获取验证码
        mTvVerifyCode?.setOnClickListener {
            getVerifyCode() }

        //密码登陆
        mTvPwdLogin?.setOnClickListener { (activity as? AccountActivity)?.startFragment(PasswordLoginFragment()) }

        //随便看看
        mTvPwdPerView?.setOnClickListener {
            // An empty stored sex means none has been chosen yet. The checkbox is checked first,
            // so neither route is taken without agreement.
            val sex = SPUtils.getString("perview_sex","")
            if (!mCbAgree.isChecked) {
                showToast("请先阅读《用户协议》和《隐私政策》")
            } else {
                // 没有选择性别 跳转选择性别页面
                if (TextUtils.isEmpty(sex)) {
                    ProfileChooseSexActivity.start(context)
                } else {
                    // 已选择性别 以预览身份进入首页
                    SPUtils.saveBoolean("isPerview",true)
                    MainActivity.start(context)
                }
            }
        }

        //验证码登陆
        mTvVerifyCodeLogin?.setOnClickListener {
            if (mCbAgree.isChecked) {
                verifyCodeLogin()
            } else{
                showToast("请先阅读《用户协议》和《隐私政策》")
            }
        }

        //用户协议
        mTvUserAgree?.setOnClickListener { WebH5Activity.start(activity, "用户协议", "https://www.app.example/webview-pages/protocol.html") }

        //隐私条约
        mTvPrivateAgree?.setOnClickListener { WebH5Activity.start(activity, "隐私政策", "https://www.app.example/webview-pages/secrecy.html") }
    }

    override fun initData() {
        // Runs 60 seconds with a tick each second. For example, 42,700 ms left shows "重发42",
        // because the integer division drops the remainder.
        mCountDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            // Restores the white label and re-enables the button that startCountDownTimer
            // disabled.
            override fun onFinish() {
                mTvVerifyCode?.setTextColor(ContextCompat.getColor(
                    requireContext(),
                    R.color.colorTextWhite
                ))
                mTvVerifyCode?.text = "发送验证码"
                mTvVerifyCode?.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                mTvVerifyCode?.text = "重发" + millisUntilFinished / 1000
            }
        }
    }


    /**
     * Called only after the server accepts the code request, so a failed request leaves the button
     * enabled for another try.
     */
    private fun startCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer!!.start()
        }
        mTvVerifyCode?.setTextColor(ContextCompat.getColor(requireContext(),
            R.color.colorGreyText2
        ))
        mTvVerifyCode?.isEnabled = false
    }

    private fun getVerifyCode() {
        // The safe-call chain yields null if the view is gone. TextUtils.isEmpty treats null and
        // "" alike, so both stop here.
        val phone = mEtPhone?.text?.toString()?.trim()
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码")
            return
        }

        showLoadDialog()
        requestHttpData(
            "getVerifyCode",
            getProvider(UserServiceProvider::class.java).getVerifyCode(phone, "1"),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    // The loading dialog is dismissed on both outcomes; only success shows the
                    // server message and starts the countdown.
                    if (result?.isReqSuccess() == true) {
                        showToast(result.msg ?: "")

                        startCountDownTimer()
                    }
                    dismissLoadDialog()
                }
            })
    }

    private fun verifyCodeLogin() {
        val phone = mEtPhone?.text?.toString()?.trim()
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码")
            return
        }

        val verifyCode = mEtVerifyCode?.text?.toString()?.trim()
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码")
            return
        }

        showLoadDialog()

        // On a successful reply the loading dialog stays up and is handed to loginYunXin, whose
        // failure callbacks dismiss it; only a failed server reply dismisses it here.
        requestHttpData(
            "login",
            getProvider(UserServiceProvider::class.java).verifyCodeLogin(phone, verifyCode),
            object : BaseResultObserver<PasswordLoginEntity>() {
                override fun onRequestComplete(result: PasswordLoginEntity?) {
                    if (result?.isReqSuccess() == true) {
                        loginYunXin(result.data as PasswordLoginEntity)
                        // Tags the analytics session with the account id. This runs right after
                        // the IM login is started, not after its callback.
                        MobclickAgent.onProfileSignIn(result.data?.accid)
                    } else{
                        dismissLoadDialog()
                    }
                }
            })

    }
    /**
     * 云信登录
     */
    private fun loginYunXin(mEntity: PasswordLoginEntity) {
        // The login is asynchronous: its outcome arrives in the callback object below, not on
        // return.
        NimUIKit.login( LoginInfo( mEntity!!.accid, mEntity!!.wyyx_token
        ) , object : RequestCallback<LoginInfo?> {
            override fun onSuccess(p0: LoginInfo?) {
                Timber.e("云信登录成功")

                val yunxinLoginEnitiry = YunxinLoginInfo()
                yunxinLoginEnitiry.account = mEntity!!.accid
                yunxinLoginEnitiry.token = mEntity.wyyx_token
                // The IM credentials and the API token are cached only on this success path, so a
                // failed IM login stores neither.
                CacheDataUtils.setImLoginInfo(yunxinLoginEnitiry)

                CacheDataUtils.setToken(mEntity?.token ?: "")

                (activity as? AccountActivity)?.getLoginStep(mEntity.self)
                // 登录成功 获取分享参数
                getShareParamsInfo()


            }

            // Both failure paths show the SDK's code or message and dismiss the dialog left open
            // by verifyCodeLogin.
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

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks, so onTick and onFinish no longer touch the views once
        // the fragment is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
        }
    }

    /**
     * 获取分享参数
     */
    fun getShareParamsInfo() {
        // Nothing happens when no share parameters are stored. Otherwise getShareId runs 500 ms
        // later on the main looper, after the login callback has returned.
        SPUtils.getString("shareParams", "").let {
            if (!it.isNullOrEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed({ getShareId(it) }, 500)
            }
        }

    }

    private fun getShareId(shareParams: String) {
        // Expects a nested "queryJson" object. For example, {"queryJson":{"uid":"7","type":"a"}}
        // binds uid "7" with type "a", target "0" and channel "". A malformed string makes this
        // constructor throw JSONException.
        val jObject = JSONObject(shareParams)
        val queryJson = jObject.optJSONObject("queryJson")
        queryJson?.let {
            val uid = queryJson.optString("uid")
            val type = queryJson.optString("type")
            val target = queryJson.optString("target", "0")
            val channel = queryJson.optString("channel")
            // optString returns "" for missing keys, so type and channel may go out empty while a
            // missing target falls back to "0"; only uid is required.
            if (!TextUtils.isEmpty(uid)) {
                //绑定分享用户
                bindUser(uid,type, target,channel)
            }
        }
    }

    /**
     * Sends the sharing user's uid with the share type, target and channel to recommendAdd,
     * without showing a loading dialog.
     */
    private fun bindUser(uid: String, type: String, target: String, channel: String) {

        requestHttpData(
            "recommendAdd",
            getProvider(UserServiceProvider::class.java).recommendAdd(uid, type, target, channel),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {

                }

            }
        )
    }
}
