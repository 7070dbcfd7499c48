/*
 * Non-cancelable prompt whose confirm button opens AccountNewActivity and then closes, while the
 * cancel button only closes. A non-empty title replaces the layout's tvTitle text.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.WindowManager
import android.widget.TextView

import com.obnelix.R
import com.obnelix.ui.account.AccountNewActivity

class ToRegistDialog(private val activity: Activity, val title: String) : Dialog(activity, R.style.CommonDialogStyle) {

    init {
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        var lp: WindowManager.LayoutParams? = window?.attributes
        // Width wraps the content rather than taking a fraction of the screen, so the layout
        // decides the size.
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    private fun initView() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_regist_tips, null, false)
        // An empty title keeps the text defined in the layout.
        if(!TextUtils.isEmpty(title)){
            view.findViewById<TextView>(R.id.tvTitle)?.run {
                text = title
            }
        }
        setContentView(view)
        view.findViewById<TextView>(R.id.tv_confirm)?.run {
            setOnClickListener {
                AccountNewActivity.start(activity)
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.mTvCancel)?.run {
            setOnClickListener {
                dismiss()
            }
        }
    }
}
