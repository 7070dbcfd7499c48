/*
 * Non-cancelable prompt that sends the user to the ID-card upload screen. Its go-to button starts
 * UploadIDCardPicActivity from the owning activity and then dismisses, while the close icon only
 * dismisses.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obnelix.R
import com.obnelix.ui.mine.card.UploadIDCardPicActivity

class IdentityAuthDialog(private val activity: Activity) : Dialog(activity, R.style.CommonDialogStyle) {
    init {
        initView()

        setCanceledOnTouchOutside(false)

        // With cancel and outside-touch dismissal both off, the two buttons are the only way out
        // of the dialog.
        setCancelable(false)

        val params = window?.attributes

        params?.width  = ViewGroup.LayoutParams.WRAP_CONTENT

        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = params
    }

    private fun initView() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_identity_auth,null,false)

        setContentView(view)

        view.findViewById<TextView>(R.id.mTvGoTo)?.setOnClickListener {

            UploadIDCardPicActivity.start(activity)

            dismiss()
        }

        view.findViewById<ImageView>(R.id.mIvClose)?.setOnClickListener {
            dismiss()
        }
    }


}
