/*
 * Validates a phone number and an SMS code, requests the code from the server, and opens
 * PsdResetActivity with both values. One TextWatcher marks the next button selected only while
 * both fields have text. A 60-second timer, built in initData, counts down on the send button
 * after a successful send, and onDestroy cancels it. A LoginSucEvent delivered on the main thread
 * finishes this screen.
 */
package com.obnelix.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import androidx.core.content.ContextCompat

import com.obnelix.R
import com.obnelix.event.LoginSucEvent
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

import kotlinx.android.synthetic.main.activity_forget_psd.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 忘记密码 step 1: phone number and SMS code; PsdResetActivity then sets the new password.
 */
class ForgetPsdActivity : BaseActionBarActivity() {

    companion object {
        fun start(context: Context?) {
            // A null context starts nothing.
            context ?: return
            context.startActivity(Intent(context, ForgetPsdActivity::class.java))
        }
    }

    private var mCountDownTimer: CountDownTimer? = null

    override fun setContentLayoutId(): Int = R.layout.activity_forget_psd

    override fun initView(savedInstanceState: Bundle?) {
        // The action bar has an empty title and only the back arrow.
        createActionBar().setTitleContent("").setLeftBack()

        mTvVerifyCode?.setOnClickListener { getVerifyCode() }
        mTvNext?.setOnClickListener { next() }

        // The same watcher serves both fields, so editing either one recomputes the state from
        // both. With the phone filled and the code empty, the button stays unselected. The
        // selected state only changes the look; next() still validates both fields.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mTvNext.isSelected = mEtPhone.text.isNotEmpty() && mEtVerifyCode.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        mEtPhone.addTextChangedListener(watcher)
        mEtVerifyCode.addTextChangedListener(watcher)
    }

    override fun initData() {
        // 60 000 ms in 1 000 ms steps. Each tick shows the whole seconds left: 30 999 ms shows
        // 重发30. onFinish switches the colour back to color_191b20, re-enables the button and
        // restores its label.
        mCountDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mTvVerifyCode?.text = "重发${millisUntilFinished / 1000}"
            }

            override fun onFinish() {
                mTvVerifyCode?.setTextColor(ContextCompat.getColor(this@ForgetPsdActivity, R.color.color_191b20))
                mTvVerifyCode?.text = "发送验证码"
                mTvVerifyCode?.isEnabled = true
            }
        }
    }

    /**
     * The trimmed phone must be non-empty. TextUtils.isEmpty does not smart-cast, so the !! below
     * relies on that check.
     */
    private fun getVerifyCode() {
        val phone = mEtPhone?.text?.toString()?.trim()
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码")
            return
        }
        // The dialog closes on every result, but only a successful response starts the countdown,
        // so a failed send leaves the button ready to press again.
        showLoadDialog()
        requestHttpData(
            "getVerifyCode",
            getProvider(UserServiceProvider::class.java).getVerifyCode(phone!!, "1"),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    if (result?.isReqSuccess() == true) {
                        showToast(result.msg ?: "")
                        startCountDownTimer()
                    }
                    dismissLoadDialog()
                }
            }
        )
    }

    /**
     * Greys and disables the button right away, so the user cannot request a second code until
     * onFinish re-enables it.
     */
    private fun startCountDownTimer() {
        mCountDownTimer?.start()
        mTvVerifyCode?.setTextColor(ContextCompat.getColor(this, R.color.colorGreyText2))
        mTvVerifyCode?.isEnabled = false
    }

    /**
     * The code is checked by the server together with the new password on the next screen.
     */
    private fun next() {
        val phone = mEtPhone?.text?.toString()?.trim()
        // isNullOrEmpty smart-casts phone, and later code, to a non-null String, so
        // PsdResetActivity.start receives them without !!.
        if (phone.isNullOrEmpty()) {
            showToast("请输入手机号码")
            return
        }
        val code = mEtVerifyCode?.text?.toString()?.trim()
        if (code.isNullOrEmpty()) {
            showToast("请输入验证码")
            return
        }
        PsdResetActivity.start(this, phone, code)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any remaining ticks once the activity is gone.
        mCountDownTimer?.cancel()
    }

    /**
     * The reset flow ends in a new login, which closes this screen too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuc(event: LoginSucEvent) {
        // Closes this step when any LoginSucEvent arrives while the activity is registered to
        // receive it.
        finish()
    }
}
