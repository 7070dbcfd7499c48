/*
 * Asks the user to tick an authorization checkbox before continuing, and reports agreement through
 * the isAgree callback. The checkbox sets the go-to button's selected state and color. The
 * button's click handler reads the checkbox again, so the callback fires only on a click made
 * while the box is checked.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.toast.ToastUtils
import com.obnelix.R

/**
 * 确认授权提示弹窗
 */
class ShouQuanDialog(private val activity: Activity, private val isAgree:(Boolean)->Unit) :
    Dialog(activity, R.style.CommonDialogStyle) {
    init {

        initView()
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.WRAP_CONTENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    private fun initView() {
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_souquan, null, false)
        setContentView(contentView)

        // Starts in the grey color that matches an unchecked box, because the listener below runs
        // only on later changes.
        contentView.findViewById<TextView>(R.id.mTvGoTo)
            .setTextColor(ContextCompat.getColor(activity, R.color.color_e0e0e0))
        contentView.findViewById<CheckBox>(R.id.mCbAgree).setOnCheckedChangeListener { compoundButton, b ->
            contentView.findViewById<TextView>(R.id.mTvGoTo).isSelected = b
            if (b){
                contentView.findViewById<TextView>(R.id.mTvGoTo)
                    .setTextColor(ContextCompat.getColor(activity,R.color.color_click_pressed))
            }else{
                contentView.findViewById<TextView>(R.id.mTvGoTo)
                    .setTextColor(ContextCompat.getColor(activity,R.color.color_e0e0e0))
            }
        }
        // 去认证
        contentView.findViewById<TextView>(R.id.mTvGoTo)?.setOnClickListener {
            // Dismisses first, then calls isAgree(true). No path here calls it with false, and
            // closing, cancelling, back or an outside touch all dismiss without calling it.
            if (contentView.findViewById<CheckBox>(R.id.mCbAgree).isChecked){
                dismiss()
                isAgree(true)
            }else{
                // With the box unchecked, the dialog stays open and a prompt toast is shown.
                ToastUtils.show("\u8bf7\u5148\u52fe\u9009\u7528\u6237\u6388\u6743")
            }
        }
        // 关闭
        contentView.findViewById<ImageView>(R.id.mIvClose)?.setOnClickListener {
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.mTvCancel)?.setOnClickListener {
            dismiss()
        }
    }
}
