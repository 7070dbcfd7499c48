/*
 * Signs a user in with phone number and password, then signs them in to the NetEase IM SDK. Input
 * is checked first, then the account request runs, and only an accepted result goes on to the IM
 * login. A successful IM login caches the app token and the IM credentials, reports the login step
 * to the host AccountActivity, and, if share parameters were saved, binds the sharer after a
 * delay. The loading dialog opened in login() stays up through both requests; the failure branches
 * or the IM callbacks close it.
 */
package com.obnelix.ui.account

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.obnelix.R
import com.obnelix.im.YunxinLoginInfo
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.account.entity.PasswordLoginEntity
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

import kotlinx.android.synthetic.main.fragment_password_login.*

import org.json.JSONObject

import timber.log.Timber

class PasswordLoginFragment : BaseFragment() {
    /**
     * The sharer's uid, taken from the saved share parameters by getShareId. It stays empty until
     * then and can also be set from outside.
     */
    private var shareUserId = ""

    override fun initData() {
       
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Back and close both return to LoginFragment. The safe cast means a host other than
        // AccountActivity ignores the click.
        mTvBack?.setOnClickListener {
            (activity as? AccountActivity)?.startFragment(LoginFragment())
        }

        mIvClose?.setOnClickListener {
            (activity as? AccountActivity)?.startFragment(LoginFragment())
        }

        mTvFindPassword?.setOnClickListener {
            (activity as? AccountActivity)?.startFragment(FindPasswordFragment())
        }

        mTvLogin?.setOnClickListener {
            // The agreement checkbox must be ticked before any request is sent.
            if (mCbAgree.isChecked) {
                login()
            } else {
                showToast("请先阅读《用户协议》和《隐私政策》")
            }
        }

        mTvUserAgree?.setOnClickListener {
            WebH5Activity.start(activity, "用户协议","https://www.app-site.example/webview-pages/protocol.html")

        }

        mTvPrivateAgree?.setOnClickListener {
            WebH5Activity.start(activity, "隐私政策","https://www.app-site.example/webview-pages/secrecy.html")


        }


    }

    private fun login() {
        // A missing view gives null, and TextUtils.isEmpty treats null as empty, so the method
        // stops with a toast.
        val account = mEtPhone?.text?.toString()?.trim()
        if (TextUtils.isEmpty(account)) {
            showToast("请输入手机号码")
            return
        }
        val password = mEtPassword?.text?.toString()?.trim()
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码")
            return
        }
        // The dialog is not closed here; the HTTP failure branch or one of the IM callbacks closes
        // it.
        showLoadDialog()

        requestHttpData(
            "login",
            getProvider(UserServiceProvider::class.java).login(account, password,"",""),
            object : BaseResultObserver<PasswordLoginEntity>() {
                override fun onRequestComplete(result: PasswordLoginEntity?) {
                    // The result counts as accepted only when it is non-null and isReqSuccess()
                    // holds. On success the dialog is left open for loginYunXin to close.
                    if (result != null && result.isReqSuccess()) {
                        loginYunXin(result.data)

                        // Records the sign-in under accid with Umeng analytics right after the
                        // asynchronous IM login starts, before its outcome is known.
                        MobclickAgent.onProfileSignIn(result.data.accid)
                    } else {
                        dismissLoadDialog()
                    }
                }

            }
        )
    }

    /**
     * 云信登陆
     */
    private fun loginYunXin(mEntity: PasswordLoginEntity) {
        // The IM session uses accid with wyyx_token, not the app token.
        NimUIKit.login(
            LoginInfo(
                mEntity.accid,
                mEntity.wyyx_token
            ), object : RequestCallback<LoginInfo?> {
                override fun onSuccess(param: LoginInfo?) {
                    Timber.e( "云信登录成功")
                    dismissLoadDialog()
                    // A null app token is cached as an empty string.
                    CacheDataUtils.setToken(mEntity.token ?: "")

                    val mYunxinLoginInfo= YunxinLoginInfo()
                    mYunxinLoginInfo.account = mEntity.accid
                    mYunxinLoginInfo.token = mEntity.wyyx_token
                    // Caches the IM account and token pair only after the IM login succeeds.
                    CacheDataUtils.setImLoginInfo(mYunxinLoginInfo)

                    (activity as? AccountActivity)?.getLoginStep(mEntity.self)
                    // Runs after the host has been given the login step from mEntity.self.
                    getShareParamsInfo()
                }

                // On failure or exception nothing is cached. The user sees the code or message,
                // and the dialog closes.
                override fun onFailed(code: Int) {
                    Timber.e( "云信登录失败：$code")
                    showToast("登录失败：$code")
                    dismissLoadDialog()
                }

                override fun onException(exception: Throwable?) {
                    Timber.e( "云信登录异常：${exception?.message}")
                    showToast("登录异常：${exception?.message}")
                    dismissLoadDialog()
                }
            }
        )
    }

    private fun getShareParamsInfo() {
        // The share parameters are a JSON string stored under "shareParams". An empty value, which
        // is also the default, skips binding.
        val shareParams = SPUtils.getString("shareParams", "")
        if (!TextUtils.isEmpty(shareParams)) {
            // Waits 1500 ms on the main thread before parsing and binding.
            Handler(Looper.getMainLooper()).postDelayed({
                getShareId(shareParams)
            }, 1500L)
        }
    }


    override fun setContentLayoutId(): Int = R.layout.fragment_password_login



    fun getShareUserId() = shareUserId

    fun setShareUserId(userId: String) {
        shareUserId = userId
    }

    // Reads the sharer's id from the stored share parameters and binds the user to it
    private fun getShareId(shareParams: String) {
        dismissLoadDialog()
        val bJsonObj = JSONObject(shareParams)
        // Expects {"queryJson":{"uid","type","target","channel"}}. Missing fields read as "",
        // except target, which falls back to "0".
        val queryJson = bJsonObj.optJSONObject("queryJson")
        if (queryJson != null) {
            shareUserId = queryJson.optString("uid")
            val type = queryJson.optString("type")
            val target = queryJson.optString("target", "0")
            val channel = queryJson.optString("channel")
            // Binding happens only when a uid is present.
            if (!TextUtils.isEmpty(shareUserId)) {
                bindUser(shareUserId, type, target, channel)
            }
        }
    }

    private fun bindUser(userId: String, type: String, target: String, channel: String) {
        requestHttpData(
            "recommendAdd",
            getProvider(UserServiceProvider::class.java).recommendAdd(
                userId,
                type,
                target,
                channel
            ),
            object : BaseResultObserver<BaseEntity>() {
                // The response is not inspected, so a failed bind is not shown to the user.
                override fun onRequestComplete(result: BaseEntity?) {

                }
            })
    }

}
