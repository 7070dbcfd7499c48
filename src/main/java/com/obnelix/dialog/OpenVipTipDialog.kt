/*
 * Non-cancelable tip that offers to open the VIP home screen. The go-to button starts
 * VipHomeActivity from the owning activity, and the close icon dismisses.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obnelix.R
import com.obnelix.ui.vip.VipHomeActivity

class OpenVipTipDialog(private val activity: Activity) : Dialog(activity, R.style.CommonDialogStyle) {
    init {
        initView()

        setCanceledOnTouchOutside(false)

        setCancelable(false)

        val params = window?.attributes

        params?.width  = ViewGroup.LayoutParams.WRAP_CONTENT

        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = params
    }

    private fun initView() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_open_vip_tip,null,false)

        setContentView(view)

        // This handler does not dismiss, so the dialog stays open behind the started activity
        // until the close icon is tapped.
        view.findViewById<TextView>(R.id.mTvGoTo)?.setOnClickListener {

            VipHomeActivity.start(activity)
        }

        view.findViewById<ImageView>(R.id.mIvClose)?.setOnClickListener {
            dismiss()
        }
    }


}
