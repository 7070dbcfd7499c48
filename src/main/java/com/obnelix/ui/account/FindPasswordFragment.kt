/*
 * Collects a phone number and an SMS code, asks the server to send the code, and hands both to the
 * reset screen inside AccountActivity. initData builds one 60-second timer, and a successful send
 * starts it. While the timer runs, the send button is greyed, disabled and counts down, and
 * onFinish restores it. onDestroyView cancels the timer so it stops ticking once the views are
 * gone.
 */
package com.obnelix.ui.account

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver

import kotlinx.android.synthetic.main.fragment_find_password.*

/**
 * 找回密码 step 1: phone number and SMS code, then ResetPasswordFragment sets the new password.
 */
class FindPasswordFragment : BaseFragment() {
    // Created once in initData and null until then. Each successful send restarts it from the full
    // 60 seconds.
    private var mCountDownTimer: CountDownTimer? = null

    override fun setContentLayoutId(): Int = R.layout.fragment_find_password

    override fun initView(savedInstanceState: Bundle?) {
        mIvClose?.setOnClickListener {
            (activity as? AccountActivity)?.startFragment(PasswordLoginFragment())
        }

        mTvVerifyCode?.setOnClickListener { getVerifyCode() }

        mTvNext?.setOnClickListener { next() }
    }

    override fun initData() {
        // Counts 60 000 ms in 1 000 ms steps. onTick shows the whole seconds left, using integer
        // division: 42 500 ms left shows 重发42.
        mCountDownTimer = object : CountDownTimer(60 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mTvVerifyCode?.text = "重发" + millisUntilFinished / 1000
            }

            override fun onFinish() {
                context?.let {
                    mTvVerifyCode?.setTextColor(ContextCompat.getColor(it, R.color.colorTextWhite))
                }
                mTvVerifyCode?.text = "发送验证码"
                mTvVerifyCode?.isEnabled = true
            }
        }
    }

    // An empty phone stops here with a toast. Otherwise the code request goes out with "1" as its
    // second argument.
    private fun getVerifyCode() {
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
                    // On failure or a null result the timer never starts and the button stays
                    // enabled, so the user can ask again. The loading dialog is dismissed in every
                    // case.
                    if (result?.isReqSuccess() == true) {
                        showToast(result.msg ?: "")
                        startCountDownTimer()
                    }
                    dismissLoadDialog()
                }
            })
    }

    // Disabling the view blocks a second send while the count runs. onFinish enables it again.
    private fun startCountDownTimer() {
        mCountDownTimer?.start()
        context?.let {
            mTvVerifyCode?.setTextColor(ContextCompat.getColor(it, R.color.colorGreyText2))
        }
        mTvVerifyCode?.isEnabled = false
    }

    /**
     * The code is checked by the server together with the new password in the next step.
     */
    private fun next() {
        // Only emptiness is checked here. Once both checks pass, phone and code are non-null,
        // which is why the two !! below cannot throw.
        val phone = mEtPhone?.text?.toString()?.trim()
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码")
            return
        }
        val code = mEtVerifyCode?.text?.toString()?.trim()
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码")
            return
        }
        (activity as? AccountActivity)?.startFragment(ResetPasswordFragment.getInstance(phone!!, code!!))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the pending ticks, which would otherwise keep writing to mTvVerifyCode after the
        // view is destroyed.
        mCountDownTimer?.cancel()
    }
}
