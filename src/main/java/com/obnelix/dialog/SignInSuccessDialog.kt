/*
 * Shows a sign-in success dialog whose count text is set from the given string as is, with no
 * parsing or formatting.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.WindowManager
import android.widget.TextView
import com.obnelix.R

/**
 * 签到成功弹窗
 */
class SignInSuccessDialog constructor(private val activity: Activity, private val count: String) :
    Dialog(activity, R.style.CommonDialogStyle) {

    /**
     * Back presses and outside touches are disabled, so the go-to button is the only way to close
     * this dialog.
     */
    init {
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.WRAP_CONTENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    private fun initView() {
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_signin_success, null, false)
        setContentView(contentView)
        contentView.findViewById<TextView>(R.id.mTvCount).text = count

        contentView.findViewById<TextView?>(R.id.mTvGoTo)?.setOnClickListener {
            dismiss()
        }
    }
}
