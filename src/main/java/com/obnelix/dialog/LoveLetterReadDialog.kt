/*
 * Full-width reader for one envelope entry that fills avatar, nickname, time and content from the
 * entity. It offers reply, delete and two close controls. Reply and delete invoke their
 * caller-supplied callbacks before dismissing, so the caller acts while the dialog is still
 * showing. The text and icon close controls only dismiss.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obnelix.R
import com.obnelix.ui.mine.envelope.MyEnvelopeEntity
import com.obnelix.weight.AvatarImageView

class LoveLetterReadDialog(private val activity: Activity,
                           private val mEntity: MyEnvelopeEntity?,
                           private val onReply:()->Unit,
                           private val onDelete:()->Unit) : Dialog(activity, R.style.CommonDialogStyle) {
    init {
        initView()

        setCanceledOnTouchOutside(false)

        setCancelable(false)

        val params = window?.attributes

        // The width is MATCH_PARENT, unlike the other dialogs in this package, which wrap their
        // content.
        params?.width  = ViewGroup.LayoutParams.MATCH_PARENT

        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = params
    }

    private fun initView() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_love_letter_read,null,false)

        setContentView(view)

        view.findViewById<AvatarImageView>(R.id.mIvAvatar).isEnabled = false

        view.findViewById<AvatarImageView>(R.id.mIvAvatar).setAvatarPath(mEntity?.avatar?:"")
        // A null entity or null field leaves each text empty rather than showing null.
        view.findViewById<TextView>(R.id.mTvNickname).text = mEntity?.nickname?:""

        view.findViewById<TextView>(R.id.mTvTime).text = mEntity?.created_at?:""
        view.findViewById<TextView>(R.id.mTvContent).text = mEntity?.content?:""

        view.findViewById<TextView>(R.id.mTvReply).setOnClickListener {
            onReply()

            dismiss()
        }

        view.findViewById<TextView>(R.id.mTvDelete).setOnClickListener {
            onDelete()

            dismiss()
        }

        view.findViewById<TextView>(R.id.mTvClose).setOnClickListener { dismiss() }
        view.findViewById<ImageView>(R.id.mIvClose).setOnClickListener { dismiss() }

    }


}
