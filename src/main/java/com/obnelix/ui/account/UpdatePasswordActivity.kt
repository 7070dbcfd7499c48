/*
 * Lets the logged-in user change their password using a verification code sent to their phone. The
 * screen shows a masked phone number, but the full username is kept in the field's hint, and both
 * requests read it from there. Requesting a code starts a 60-second countdown that disables the
 * send button until it finishes. Saving checks that the code and password are not empty, then
 * submits them and closes the screen on success. initData creates the timer that
 * startCountDownTimer later starts and onDestroy cancels.
 */
package com.obnelix.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.RegularUtils
import kotlinx.android.synthetic.main.activity_update_password.*

/***
 *    description : 修改密码
 */
class UpdatePasswordActivity : BaseActionBarActivity() {
    override fun setContentLayoutId(): Int {
        return R.layout.activity_update_password
    }

    companion object {
        fun start(context: Context?) {
            // A null context makes this a no-op, so nothing is launched.
            if (context != null) {
                context.startActivity(Intent(context, UpdatePasswordActivity::class.java))
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("修改密码").setLeftBack()
        mTvVerifyCode?.setOnClickListener {
            getVerifyCode()
        }
        mTvSave?.setOnClickListener {
            updatePassword()
        }
        val info = CacheDataUtils.getUserInfoData()
        val s = RegularUtils.phoneNoHide(info?.username)
        // 显示脱敏后的手机号，完整号码保存在 hint 中供请求使用
        mEtPhone.text = s
        mEtPhone.hint = info?.username
    }

    override fun initData() {
        // Counts down 60000 ms and fires a tick every 1000 ms.
        mCountDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                mTvVerifyCode?.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.color_191b20
                    )
                )
                mTvVerifyCode?.text = "发送验证码"
                mTvVerifyCode?.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 59999 ms remaining shows as 59.
                mTvVerifyCode?.text = "重发${millisUntilFinished / 1000}"
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops any further onTick or onFinish callbacks from updating views after the
        // screen is destroyed.
        mCountDownTimer?.cancel()
        super.onDestroy()
    }

    private var mCountDownTimer:CountDownTimer? = null
    // The button stays disabled and dimmed until onFinish restores its color and enables it.
    private fun startCountDownTimer(){
        mCountDownTimer?.start()
        mTvVerifyCode?.isEnabled = false
        mTvVerifyCode?.setTextColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.color_191b20_40
            )
        )
    }

    private fun getVerifyCode() {
        // Reads the unmasked number that initView stored in the hint, not the masked text.
        val s = mEtPhone?.hint?.toString()?.trim()
        showLoadDialog()
        requestHttpData("getVerifyCode",
            getProvider(UserServiceProvider::class.java).getVerifyCode(s, "1"),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    // The countdown starts only on success, and the loading dialog is dismissed
                    // for every result.
                    if (result != null && result.isReqSuccess) {
                        showToast(result.msg?:"")
                        startCountDownTimer()
                    }
                    dismissLoadDialog()
                }
            })
    }

    private fun updatePassword() {
        val s = mEtPhone?.hint?.toString()?.trim()
        val s1 = mEtVerifyCode?.text?.toString()?.trim()
        // Values are trimmed before this check, so a code made only of spaces is also rejected.
        if (TextUtils.isEmpty(s1)){
            showToast("请输入验证码")
            return
        }
        val s2 = mEtPassword?.text?.toString()?.trim()
        if (TextUtils.isEmpty(s2)){
            showToast("请输入密码")
            return
        }
        showLoadDialog()
        requestHttpData("updatePassword",
            getProvider(UserServiceProvider::class.java).verifyCodeUpdatePassword(s, s1, s2, s2),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    // On failure the screen stays open, so the user can try again.
                    if (result != null && result.isReqSuccess) {
                        showToast(result.msg)
                        finish()
                    }
                }
            })
    }
}
