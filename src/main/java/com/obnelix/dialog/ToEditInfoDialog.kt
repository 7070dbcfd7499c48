/*
 * Shows a modal prompt about the user's profile state, chosen by the status string. For "0" and
 * "3", the action button opens a profile screen picked from the cached step; for "2", it only
 * closes the dialog. The constructor first inflates and fills the layout in initView, then sets
 * the cancel rules and window size. Both the cancel rules and the close icon read new_user from
 * CacheDataUtils at construction time.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.obnelix.R
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obnelix.ui.mine.user.profile.ProfileBaseUserFirstStepNewActivity
import com.obnelix.ui.start.guide.ChooseUseTypeActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.utils.ToolsUtil

class ToEditInfoDialog(private val activity: Activity, val status: String, val tips: String) : Dialog(activity, R.style.CommonDialogStyle) {

    init {
        initView()
        // Back press and outside taps dismiss the dialog only when the cached new_user is "0". A
        // missing user record compares as null and leaves the dialog non-cancelable.
        setCanceledOnTouchOutside(CacheDataUtils.getUserInfoData()?.new_user == "0")
        setCancelable(CacheDataUtils.getUserInfoData()?.new_user == "0")
        var lp: WindowManager.LayoutParams? = window?.attributes
        // Width is three quarters of the first value from getSystemDisplay, divided before
        // multiplying: 1080 gives 270 * 3 = 810, and 1081 also gives 810.
        lp?.width = ToolsUtil.getSystemDisplay(activity)[0] / 4 * 3
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    private fun initView() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_to_editinfo, null, false)
        setContentView(view)
        // Any status other than "0", "2" or "3" keeps the layout's default image and texts but
        // still gets the button handlers below.
        when (status) {
            "0" -> {
                view.findViewById<ImageView>(R.id.mIv).setImageResource(R.drawable.ic_to_edit_1)
                view.findViewById<TextView>(R.id.mTv1).text = "你还未完善资料"
                view.findViewById<TextView>(R.id.mTv2).text = "需要完善才能匹配心仪的TA哦快去完善吧～"
                view.findViewById<TextView>(R.id.mTvGoTo).text = "去完善资料"
            }
            "2" -> {
                view.findViewById<ImageView>(R.id.mIv).setImageResource(R.drawable.ic_to_edit_2)
                view.findViewById<TextView>(R.id.mTv1).text = "资料正在审核中…"
                view.findViewById<TextView>(R.id.mTv2).text = "你的资料正在审核中，点击催一下吧～"
                view.findViewById<TextView>(R.id.mTvGoTo).text = "催一下小又"
            }
            "3" -> {
                // For the rejected status, the close icon follows the same new_user rule as
                // cancelability, so a user who cannot back out also gets no icon.
                when (CacheDataUtils.getUserInfoData()?.new_user == "0") {
                    true -> view.findViewById<ImageView>(R.id.mIvClose).visibility = View.VISIBLE
                    false -> view.findViewById<ImageView>(R.id.mIvClose).visibility = View.GONE
                }
                view.findViewById<ImageView>(R.id.mIv).setImageResource(R.drawable.ic_to_edit_3)
                view.findViewById<TextView>(R.id.mTv1).text = "资料审核未通过！"
                // An empty tips argument falls back to the fixed message; otherwise tips is shown
                // exactly as passed.
                when (TextUtils.isEmpty(tips)) {
                    true -> view.findViewById<TextView>(R.id.mTv2).text = "请上传本人五官清晰照，上传后继续使用又又"
                    false -> view.findViewById<TextView>(R.id.mTv2).text = tips
                }
                view.findViewById<TextView>(R.id.mTvGoTo).text = "去完善资料"
            }
        }
        view.findViewById<TextView>(R.id.mTvGoTo)?.setOnClickListener {
            when (status) {
                // under review: the button only closes the dialog
                "2" -> {
                }
                else -> {
                    // Step "1" and step "2" open their own setup screens, and any other value,
                    // null included, opens PersonCenterActivity; the dialog is dismissed
                    // afterwards in every case.
                    when (CacheDataUtils.getUserInfoData()?.step) {
                        "1" -> ChooseUseTypeActivity.start(context)
                        "2" -> ProfileBaseUserFirstStepNewActivity.start(context)
                        else -> PersonCenterActivity.start(context)
                    }
                }
            }
            dismiss()
        }
        view.findViewById<ImageView>(R.id.mIvClose)?.setOnClickListener {
            dismiss()
        }
    }
}
