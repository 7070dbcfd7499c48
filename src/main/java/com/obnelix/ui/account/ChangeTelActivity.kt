/*
 * Changes the account's phone number: the user requests a verification code for the new number,
 * then submits the number and the code. A 60-second CountDownTimer built in initData throttles the
 * send button, and onDestroy cancels it. On a successful change the cached user info takes the new
 * number as its username before the screen finishes. Any other result just closes the loading
 * dialog and leaves the screen open.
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

import kotlinx.android.synthetic.main.activity_change_tel.*

/**
 * describe：更换手机号码
 */

class ChangeTelActivity : BaseActionBarActivity() {
    // Null until initData builds it; startCountDownTimer and onDestroy both tolerate null.
    private var mCountDownTimer: CountDownTimer? = null


    companion object {
        /**
         * Does nothing for a null context; no extras are passed.
         */
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, ChangeTelActivity::class.java)
                context.startActivity(intent)
            }
        }
    }


    override fun setContentLayoutId(): Int = R.layout.activity_change_tel


    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("更换号码")
            .setLeftBack()

        mTvVerifyCode?.setOnClickListener {
            getVerifyCode()
        }

        // Save runs updatePassword, which submits the phone-number change.
        mTvSave?.setOnClickListener {
            updatePassword()
        }
    }

    override fun initData() {
        // Same 60-second, 1-second-tick countdown as the binding screen. onFinish restores only
        // the color, text and enabled state.
        mCountDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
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
                mTvVerifyCode?.text = "重发${millisUntilFinished / 1000}"
            }
        }

    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy, so the timer cannot update views of a destroyed
        // activity.
        mCountDownTimer?.cancel()
        super.onDestroy()
    }

    // The text color changes and the view is disabled until the countdown finishes.
    private fun startCountDownTimer() {
        // The button is disabled before the timer starts, so a second tap cannot slip in and send
        // another request.
        mTvVerifyCode?.isEnabled = false
        mCountDownTimer?.start()
        mTvVerifyCode?.setTextColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.color_191b20_40
            )
        )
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

        startCountDownTimer()
        showLoadDialog()
        // Asks for a code with "2" as the second argument. The dialog is dismissed and the server
        // message shown on every completion, successful or not; a null result shows an empty
        // toast.
        requestHttpData(
            "getVerifyCode",
            getProvider(UserServiceProvider::class.java)
                .getVerifyCode(mEtPhoneStr, "2"),
            object :
                BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    showToast(result?.msg ?: "")
                }
            })
    }

    /**
     * 修改手机号码
     */
    private fun updatePassword() {
        val mEtPhoneStr = mEtPhone?.text?.toString()?.trim()

        if (TextUtils.isEmpty(mEtPhoneStr)) {
            showToast("请输入手机号码")
            return
        }

        // Both fields must be non-empty after trimming; the same trimmed phone string is sent and
        // later cached.
        val mEtVerifyCodeStr = mEtVerifyCode?.text?.toString()?.trim()

        if (TextUtils.isEmpty(mEtVerifyCodeStr)) {
            showToast("请输入验证码")
            return
        }

        showLoadDialog()
        requestHttpData(
            "updatePassword",
            getProvider(UserServiceProvider::class.java)
                .changePhoneNumber(mEtPhoneStr, mEtVerifyCodeStr),
            object :
                BaseResultObserver<BaseEntity>() {
                // Only a successful response updates the cache: the cached user info's username
                // becomes the trimmed new number, the entry is written back and the screen closes.
                // A failure closes the dialog with no message and keeps the screen open for a
                // retry.
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null) {
                        if (result.isReqSuccess()) {
                            showToast(result.msg)
                            val userInfoData = CacheDataUtils.getUserInfoData()
                            userInfoData?.username = mEtPhoneStr
                            CacheDataUtils.setUserInfoData(userInfoData)
                            finish()
                        }

                    }
                }
            })
    }

}
