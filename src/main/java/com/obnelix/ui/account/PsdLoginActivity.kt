/*
 * Signs a user in with phone number and password, then chains the follow-up setup. login() checks
 * both fields and sends the credential request. On success, loginYunXin() hands the returned
 * account id and IM token to NimUIKit with a PsdLoginYunXinCallback. That callback then calls back
 * into registerPush(), getVipData(), getUserInfoData() and getShareParamsInfo(). The load dialog
 * opened by login() stays up through this chain and is closed by getUserInfoData()'s result, by
 * getShareId(), or on a failure path.
 */
package com.obnelix.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.obnelix.R
import com.obnelix.event.LoginSucEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.account.entity.PasswordLoginEntity
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.start.guide.ChooseUseTypeActivity
import com.obnelix.utils.CacheDataUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.auth.LoginInfo
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.DefaultResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_telpsd_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 *手机号密码登录
 */
class PsdLoginActivity : BaseActionBarActivity() {

    companion object {
        /**
         * Does nothing when the context is null; otherwise opens the screen with no extras.
         */
        fun start(mContext: Context?) {
            mContext ?: return
            val intent = Intent(mContext, PsdLoginActivity::class.java)
            mContext.startActivity(intent)
        }
    }

    /**
     * Filled from the uid in the saved share parameters by getShareId(); stays empty when nothing
     * is stored or the JSON has no queryJson object.
     */
    var shareUserId: String = ""


    override fun initData() {
    }


    override fun setContentLayoutId(): Int {
        return R.layout.activity_telpsd_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("").setLeftBack()
        //登录
        mTvVerifyCodeLogin?.setOnClickListener { login() }
        //忘记密码
        mTvForget?.setOnClickListener { ForgetPsdActivity.start(this) }
        //手机号监听
        (mEtPhone).addTextChangedListener(object : TextWatcher {
            // The login button shows as selected only while both fields hold text, and the
            // password watcher below mirrors this. The text is not trimmed here, so spaces alone
            // still select the button, while login() trims them and rejects the input.
            override fun afterTextChanged(s: Editable) {
                mTvVerifyCodeLogin.isSelected = s.isNotEmpty() && mEtPassword.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        //密码监听
        (mEtPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mTvVerifyCodeLogin.isSelected = s.isNotEmpty() && mEtPhone.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Both inputs are trimmed before the empty check, so whitespace-only entries get a toast and
     * no request is sent.
     */
    private fun login() {
        val telNumber = mEtPhone?.text?.toString()?.trim()
        if (telNumber.isNullOrEmpty()) {
            showToast("请输入手机号码")
            return
        }
        val password = mEtPassword?.text?.toString()?.trim()
        if (password.isNullOrEmpty()) {
            showToast("请输入密码")
            return
        }

        showLoadDialog()
        requestHttpData("login", getProvider(UserServiceProvider::class.java).login(telNumber, password, "", ""), object : BaseResultObserver<PasswordLoginEntity>() {
            override fun onRequestComplete(mEntity: PasswordLoginEntity?) {
                // On success the dialog is kept open for the IM login step; only a null or
                // unsuccessful response closes it here.
                if (mEntity != null && mEntity.isReqSuccess()) {
                    loginYunXin(mEntity.data!!)
                    MobclickAgent.onProfileSignIn(mEntity.data!!.accid)
                } else {
                    dismissLoadDialog()
                }
            }

        })
    }


    /**
     * Uses accid and wyyx_token from the login response as IM credentials; the result arrives in
     * PsdLoginYunXinCallback.
     */
    private fun loginYunXin(mEntity: PasswordLoginEntity) {
        val loginInfo = LoginInfo(mEntity.accid, mEntity.wyyx_token)
        NimUIKit.login(loginInfo, PsdLoginYunXinCallback(mEntity, this))
    }


    /**
     * Reads the share parameters saved under shareParams. When they are present, parsing waits
     * 1500 ms on the main thread; when absent, nothing happens and the dialog is left to
     * getUserInfoData().
     */
    fun getShareParamsInfo() {
        val shareParams = SPUtils.getString("shareParams", "")
        if (!TextUtils.isEmpty(shareParams)) {
            Handler(Looper.getMainLooper()).postDelayed({
                getShareId(shareParams)
            }, 1500)
        }
    }

    /**
     * JSONObject throws if the saved string is not valid JSON. For example,
     * {"queryJson":{"uid":"7","type":"a"}} sets shareUserId to 7, type to a, targetId to its
     * default 0 and channel to empty, then binds.
     */
    private fun getShareId(shareParams: String) {
        dismissLoadDialog()
        val jsonObject = JSONObject(shareParams)
        val queryJson = jsonObject.optJSONObject("queryJson")
        if (queryJson != null) {
            shareUserId = queryJson.optString("uid")
            val type = queryJson.optString("type")
            val targetId = queryJson.optString("target", "0")
            val channel = queryJson.optString("channel")
            // Binding is skipped when uid is missing or empty.
            if (!TextUtils.isEmpty(shareUserId)) {
                bindUser(shareUserId, type, targetId, channel)
            }
        }
    }

    private fun bindUser(shareId: String, type: String, targetId: String, channel: String) {
        requestHttpData("recommendAdd", getProvider(UserServiceProvider::class.java).recommendAdd(shareId, type, targetId, channel), PsdLoginBindUserObserver())
    }

    /**
     * goMain comes from the login response's self field: any positive value opens MainActivity,
     * and zero or negative opens ChooseUseTypeActivity.
     */
    fun getUserInfoData(goMain: Int) {
        requestHttpData("getUserInfoData", getProvider(UserServiceProvider::class.java).getUserInfoData(), object : BaseResultObserver<UserInfoEntity>() {
            override fun onRequestComplete(mEntity: UserInfoEntity?) {
                dismissLoadDialog()
                // User info is cached only on success, but the preview flag reset, the navigation
                // and LoginSucEvent all happen whatever the result.
                if (mEntity?.isReqSuccess() == true) {
                    val userInfo = mEntity.data
                    userInfo?.let {
                        CacheDataUtils.userInfoData = userInfo
                    }
                }
                //登录成功后设置游客预览默认为false
                SPUtils.saveBoolean("isPerview", false)
                if (goMain > 0) {
                    MainActivity.start(this@PsdLoginActivity)
                } else {
                    ChooseUseTypeActivity.start(this@PsdLoginActivity)
                }
                // Posted after the next screen is started, so screens that receive it, including
                // this one, can finish.
                EventBus.getDefault().post(LoginSucEvent())
            }

        })
    }

    /**
     * Sends the cached push device token; its result goes to a default observer.
     */
    fun registerPush() {
        requestHttpData("registerPush", getProvider(UserServiceProvider::class.java).registerPushId(CacheDataUtils.pushDeviceToken), DefaultResultObserver())
    }

    /**
     * The response updates the cached VIP flag in PsdLoginVipObserver.
     */
    fun getVipData() {
        requestHttpData("getVipLevelPrivilegeData", getProvider(VipServiceProvider::class.java).getVipData(), PsdLoginVipObserver())
    }

    /**
     * Finishes this screen once a login success is broadcast, including the one posted by
     * getUserInfoData().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuc(event: LoginSucEvent) {
        this.finish()
    }
}
