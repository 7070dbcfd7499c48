/*
 * Watches the IM SDK's online status for the main screen and reacts to it. An UNLOGIN status
 * triggers a login with the cached IM credentials. A kick, forbidden, version or password status
 * clears the cached login and sends the user to the account screen. A main-looper Handler that
 * uses this class as its callback drives retries: a failed or throwing login queues WHAT_LOGIN one
 * minute later, handleMessage logs in again, and a successful login clears anything queued.
 * onCreate must run first because it creates the handler and the observer, and onDestroy
 * unregisters that same observer and drops pending retries.
 */
package com.obnelix.ui.main

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.obnelix.ui.account.AccountNewActivity
import com.obnelix.utils.CacheDataUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.obtalio.tbcommon.event.UserLoginStatusChange
import com.obtalio.tbcommon.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class MainPresenter : Handler.Callback {

    companion object {
        /**
         * 60 * 1000 = 60000 ms, so a failed login is retried one minute later.
         */
        private const val LOGIN_DELAY_MILLIS: Long = 60 * 1000
        private const val WHAT_LOGIN = 1000
    }

    /**
     * Stays null until onCreate; the mHandler?. calls before then do nothing.
     */
    private var mHandler: Handler? = null
    /**
     * Kept in a field so that onDestroy can pass the identical object when it unregisters.
     */
    private var mStatusObserver: Observer<StatusCode?>? = null
    fun onCreate(activity: MainActivity) {
        mHandler = Handler(Looper.getMainLooper(), this)
        mStatusObserver = object : Observer<StatusCode?> {
                override fun onEvent(code: StatusCode?) {
                    when (code) {
                        // Only UNLOGIN and the five logout statuses act; the rest are just logged.
                        StatusCode.INVALID -> Timber.e("未定义")
                        StatusCode.UNLOGIN -> {
                            Timber.e("未登录或登录失败")
                            onLoginYunxin()
                        }
                        StatusCode.NET_BROKEN -> Timber.e("网络连接已断开")
                        StatusCode.CONNECTING -> Timber.e("正在连接服务器")
                        StatusCode.LOGINING -> Timber.e("正在登录中")
                        StatusCode.SYNCING -> Timber.e("正在同步数据")
                        StatusCode.LOGINED -> Timber.e("已成功登录")
                        // Both kick statuses share one message and the same logout path.
                        StatusCode.KICKOUT, StatusCode.KICK_BY_OTHER_CLIENT -> {
                            Timber.e("被其他端的登录踢掉")
                            loginOut(activity, "被其他端的登录踢掉")
                        }
                        StatusCode.FORBIDDEN -> {
                            Timber.e("被服务器禁止登录")
                            loginOut(activity, "被服务器禁止登录")
                        }
                        StatusCode.VER_ERROR -> {
                            Timber.e("客户端版本错误")
                            loginOut(activity, "客户端版本错误")
                        }
                        StatusCode.PWD_ERROR -> {
                            Timber.e("用户名或密码错误")
                            loginOut(activity, "用户名或密码错误")
                        }
                        else -> {}
                    }
                }
            }
        // Passing true registers the observer; onDestroy passes false with the same instance to
        // remove it.
        NIMClient.getService(AuthServiceObserver::class.java)
            .observeOnlineStatus(mStatusObserver, true)
    }

    fun onDestroy(activity: MainActivity) {
        mHandler?.removeMessages(WHAT_LOGIN)
        // Passing null clears every queued message and callback, so no retry fires after the
        // screen is gone.
        mHandler?.removeCallbacksAndMessages(null)
        NIMClient.getService(AuthServiceObserver::class.java)
            .observeOnlineStatus(mStatusObserver, false)
    }

    fun onStart(activity: MainActivity) {

    }

    fun onPause(activity: MainActivity) {

    }

    fun onStop(activity: MainActivity) {

    }

    fun onResume(activity: MainActivity) {

    }


    /**
     * Clears the token to an empty string and the IM info to null before the account screen
     * starts, then posts the logged-out event and finishes this activity.
     */
    private fun loginOut(activity: MainActivity, info: String) {
        ToastUtils.makeText(info)
        CacheDataUtils.token = ""
        CacheDataUtils.setImLoginInfo(null)
        AccountNewActivity.start(activity)
        EventBus.getDefault().post(UserLoginStatusChange(false))
        activity.finish()

    }

    private fun onLoginYunxin() {
        val imLoginInfo = CacheDataUtils.imLoginInfo
        // TextUtils.isEmpty treats null as empty, so missing info, account or token returns here.
        // No login is made and no retry is queued, which ends any retry chain.
        if (TextUtils.isEmpty(imLoginInfo?.account) || TextUtils.isEmpty(
                imLoginInfo?.token
            )
        ) return
        Timber.e("onLoginYunxin ${imLoginInfo?.account}")
        NimUIKit.login(
            imLoginInfo,
            object : RequestCallback<LoginInfo> {
                override fun onSuccess(loginInfo: LoginInfo?) {
                    Timber.e("云信登录成功")
                    // A success cancels any retry that is already queued.
                    mHandler?.removeMessages(WHAT_LOGIN)
                    mHandler?.removeCallbacksAndMessages(null)
                }

                override fun onFailed(code: Int) {
                    // A failure and an exception both queue one WHAT_LOGIN message; each new
                    // failure queues the next one, so retries continue every minute until a login
                    // succeeds.
                    Timber.e("云信登录失败：$code")
                    // Retry the login after a delay
                    mHandler?.sendEmptyMessageDelayed(WHAT_LOGIN, LOGIN_DELAY_MILLIS)
                }

                override fun onException(exception: Throwable?) {
                    Timber.e("云信登录异常：${exception?.message}")
                    mHandler?.sendEmptyMessageDelayed(WHAT_LOGIN, LOGIN_DELAY_MILLIS)
                }
            })

    }

    /**
     * This runs for any message on this handler, not only WHAT_LOGIN. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    override fun handleMessage(msg: Message): Boolean {
        onLoginYunxin()
        return false
    }

}
