/*
 * Receives the IM login result for PsdLoginActivity and drives the rest of sign-in.
 */
package com.obnelix.ui.account

import com.obnelix.im.YunxinLoginInfo
import com.obnelix.ui.account.entity.PasswordLoginEntity
import com.obnelix.utils.CacheDataUtils
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo

import timber.log.Timber

class PsdLoginYunXinCallback(private val mEntity: PasswordLoginEntity, private val activity: PsdLoginActivity) : RequestCallback<LoginInfo> {
    /**
     * Caches the server token (empty if null) and the IM credentials, then starts four follow-up
     * requests through the activity. The self field picks the next screen.
     */
    override fun onSuccess(loginInfo: LoginInfo?) {
        Timber.e("云信登录成功")
        CacheDataUtils.token = (mEntity.token ?: "")
        val info = YunxinLoginInfo()
        info.account = mEntity.accid
        info.token = mEntity.wyyx_token
        CacheDataUtils.imLoginInfo = info
        activity.registerPush()
        activity.getVipData()
        activity.getUserInfoData(mEntity.self)
        activity.getShareParamsInfo()
    }

    /**
     * Both failure paths show the code or message and close the dialog that login() left open.
     */
    override fun onFailed(code: Int) {
        Timber.e("云信登录失败：$code")
        activity.showToast("登录失败：$code")
        activity.dismissLoadDialog()
    }

    override fun onException(exception: Throwable?) {
        Timber.e("云信登录异常：${exception?.message}")
        activity.showToast("登录异常：${exception?.message}")
        activity.dismissLoadDialog()
    }
}
