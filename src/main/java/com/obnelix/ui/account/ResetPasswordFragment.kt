/*
 * Lets a user set a new password once their phone has been verified. getInstance stores the mobile
 * number and verification code in the fragment arguments, and initView reads them back. Tapping
 * complete checks both password fields and sends them with the number and code to
 * verifyCodeUpdatePassword. The close button goes back to FindPasswordFragment, and a successful
 * reset goes to PasswordLoginFragment, both through the hosting AccountActivity.
 */
package com.obnelix.ui.account

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver

class ResetPasswordFragment : BaseFragment() {

    private var mCode = ""
    private var mMobile = ""

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_reset_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        // These keys must match the ones written in getInstance; if the arguments are missing,
        // both values stay empty strings and are sent as they are.
        mCode = arguments?.getString("code", "") ?: ""
        mMobile = arguments?.getString("mobile", "") ?: ""

        // The safe cast means navigation does nothing when the host is not an AccountActivity.
        requireView().findViewById<ImageView>(R.id.mIvClose)?.setOnClickListener {
            (activity as? AccountActivity)?.startFragment(FindPasswordFragment())
        }

        requireView().findViewById<TextView>(R.id.mTvComplete)?.setOnClickListener {
            updatePassword()
        }
    }

    private fun updatePassword() {
        val mEtNewPassword = requireView().findViewById<EditText>(R.id.mEtNewPassword)
        val wyyx_password = mEtNewPassword?.text?.toString()?.trim()
        // The text is trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(wyyx_password)) {
            showToast("请输入密码")
            return
        }
        val mEtReNewPassword = requireView().findViewById<EditText>(R.id.mEtReNewPassword)
        val wyyx_repassword = mEtReNewPassword?.text?.toString()?.trim()
        if (TextUtils.isEmpty(wyyx_repassword)) {
            showToast("请输入确认密码")
            return
        }

        // Both values are compared after trimming, so "abc " and "abc" are treated as equal.
        if (!TextUtils.equals(wyyx_password, wyyx_repassword)) {
            showToast("两次密码不一样")
            return
        }
        showLoadDialog()
        // The non-null assertions rely on the isEmpty checks above, which reject null as well as
        // empty text.
        requestHttpData(
            "updatePassword",
            getProvider(UserServiceProvider::class.java).verifyCodeUpdatePassword(
                mMobile,
                mCode,
                wyyx_password!!,
                wyyx_repassword!!
            ),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    // The dialog is closed before the result is checked, so a null or failed
                    // response also closes it, with nothing else shown here.
                    dismissLoadDialog()
                    result?.let {
                        if (it.isReqSuccess()) {
                            showToast(result.msg)
                            (activity as? AccountActivity)?.startFragment(PasswordLoginFragment())
                        }
                    }
                }
            }
        )
    }

    override fun initData() {
    }

    companion object {
        fun getInstance(
            mobile: String,
            code: String
        ): ResetPasswordFragment {
            val bundle = Bundle()
            // These keys are read back in initView; the argument order (mobile, code) differs from
            // the put order, which does not matter for a Bundle.
            bundle.putString("code", code)
            bundle.putString("mobile", mobile)
            val fragment = ResetPasswordFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
