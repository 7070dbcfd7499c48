/*
 * Cancelable, content-sized dialog built entirely from constructor arguments: title, tips, an
 * optional description and a confirm label. The confirm button dismisses the dialog and then runs
 * onConfirm. The close icon and the cancel text both dismiss and then run onCancel. A back press
 * or outside touch also dismisses it, but no cancel listener is set, so that path calls neither
 * callback.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.obnelix.R

class CommonDialog2(
    private val activity: Activity,
    private val title: String,
    private val tips: String,
    private val desc: String,
    private val btn: String,
    private val onConfirm: () -> Unit,
    private val onCancel: () -> Unit
) :
    Dialog(activity, R.style.CommonDialogStyle) {



    init {
        initView()
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    private fun initView() {
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_common2, null, false)
        setContentView(contentView)



        // An empty description hides its view entirely, so no blank gap is left.
        if (desc.isEmpty()) {
            contentView.findViewById<TextView>(R.id.mTvDesc).visibility = View.GONE
        } else {
            contentView.findViewById<TextView>(R.id.mTvDesc).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.mTvDesc).text = desc
        }

        contentView.findViewById<TextView>(R.id.mTvTitle).text = title
        contentView.findViewById<TextView>(R.id.mTvTips).text = tips
        contentView.findViewById<TextView>(R.id.mTvGoTo).text = btn


        // dismiss() runs before the callback, so the dialog is already closing when onConfirm
        // runs, even if onConfirm opens another screen.
        contentView.findViewById<TextView>(R.id.mTvGoTo)?.setOnClickListener {
            dismiss()
            onConfirm()
        }
        contentView.findViewById<ImageView>(R.id.mIvClose)?.setOnClickListener {
            dismiss()
            onCancel()
        }
        contentView.findViewById<TextView>(R.id.mTvCancel)?.setOnClickListener {
            dismiss()
            onCancel()
        }

    }


}
