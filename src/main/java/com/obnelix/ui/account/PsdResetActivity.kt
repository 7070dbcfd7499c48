/*
 * Sets a new password after a verification step. start() passes the mobile number and code as
 * extras, and initData() reads them into fields. login() then checks that the two entered
 * passwords match before sending them with that mobile number and code. On success the server
 * message is shown and the password login screen opens, and a later LoginSucEvent finishes this
 * screen.
 */
package com.obnelix.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.obnelix.R
import com.obnelix.event.LoginSucEvent
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

import kotlinx.android.synthetic.main.activity_forget_reset.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *设置密码
 */
class PsdResetActivity : BaseActionBarActivity() {

    companion object {
        /**
         * A null mobile or code is stored as a missing extra, which initData() turns into an empty
         * string.
         */
        fun start(mContext: Context?, mobile: String?, code: String?) {
            mContext ?: return
            val intent = Intent(mContext, PsdResetActivity::class.java)
            intent.putExtra("mobile", mobile)
            intent.putExtra("code", code)
            mContext.startActivity(intent)
        }
    }

    //验证码
    private var mCode = ""
    //手机号
    private var mMobile = ""


    override fun initData() {
        mCode = intent.getStringExtra("code") ?: ""
        mMobile = intent?.getStringExtra("mobile") ?: ""
    }


    override fun setContentLayoutId(): Int {
        return R.layout.activity_forget_reset
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("").setLeftBack()
        //提交
        mTvVerifyCodeLogin?.setOnClickListener { login() }
        //密码监听
        (mEtPhone).addTextChangedListener(object : TextWatcher {
            // Despite its id, mEtPhone is the new-password field and mEtPassword the confirmation.
            // The submit button is selected only while both hold text.
            override fun afterTextChanged(s: Editable) {
                mTvVerifyCodeLogin.isSelected = s.isNotEmpty() && mEtPassword.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        //确认密码监听
        (mEtPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mTvVerifyCodeLogin.isSelected = s.isNotEmpty() && mEtPhone.text!!.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Inputs are trimmed, so leading or trailing spaces are dropped before sending, and
     * whitespace-only input counts as empty.
     */
    private fun login() {
        val psdNumber = mEtPhone?.text?.toString()?.trim()
        if (psdNumber.isNullOrEmpty()) {
            showToast("请输入密码")
            return
        }
        val password = mEtPassword?.text?.toString()?.trim()
        if (password.isNullOrEmpty()) {
            showToast("请再次确认密码")
            return
        }

        // Compares the trimmed values, so "abc " and "abc" match.
        if (!TextUtils.equals(psdNumber, password)) {
            showToast("密码不一致")
            return
        }

        showLoadDialog()
        // Sends both the new and the confirmation password, along with the mobile number and code
        // from the intent.
        requestHttpData("updatePassword", getProvider(UserServiceProvider::class.java).verifyCodeUpdatePassword(mMobile, mCode, psdNumber, password), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(mEntity: BaseEntity?) {
                dismissLoadDialog()
                // On failure only the dialog closes, and the user stays here to retry.
                if (mEntity?.isReqSuccess() == true) {
                    showToast(mEntity.msg)
                    // This screen is not finished here; it closes only when a LoginSucEvent
                    // arrives.
                    PsdLoginActivity.start(this@PsdResetActivity)
                }
            }

        })
    }


    /**
     * Closes this screen when a later login succeeds, so it does not stay on the back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuc(event: LoginSucEvent) {
        this.finish()
    }
}
