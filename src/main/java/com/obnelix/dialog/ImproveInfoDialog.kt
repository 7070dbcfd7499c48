/*
 * Prompt to complete the user's profile, showing the cached basic data score as a percentage in
 * the title. The go-to button routes to a screen chosen by the cached user step. Every dismissal,
 * from either button, clears the cached info-perfect flag through the dismiss listener.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obnelix.R
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obnelix.ui.mine.user.profile.ProfileBaseUserFirstStepNewActivity
import com.obnelix.ui.start.guide.ChooseUseTypeActivity
import com.obnelix.utils.CacheDataUtils

class ImproveInfoDialog(private val activity: Activity) : Dialog(activity, R.style.CommonDialogStyle) {
    init {
        initView()

        setCanceledOnTouchOutside(false)

        setCancelable(false)

        val params = window?.attributes

        params?.width  = ViewGroup.LayoutParams.WRAP_CONTENT

        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = params

        setOnDismissListener {
            CacheDataUtils.setInfoPerfect(false)
        }
    }

    private fun initView() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_improve_info,null,false)

        // A null score leaves the layout's default title; otherwise, for example, basic 0.856
        // becomes 85.6, which the format rounds to 86 followed by a percent sign.
        val dataScore = CacheDataUtils.getUserInfoData()?.data_score?.basic

        if(dataScore != null)
            view.findViewById<TextView>(R.id.mTvTitle).text = String.format("资料完善度%.0f%%",dataScore*100)

        setContentView(view)

        view.findViewById<TextView>(R.id.mTvGoTo)?.setOnClickListener {

            dismiss()

            // Step "1" opens the use-type chooser and "2" the first profile step; any other value,
            // or a null user, opens the person center.
            when(CacheDataUtils.getUserInfoData()?.step){
                "1" ->{  ChooseUseTypeActivity.start(context) }

                "2" -> {ProfileBaseUserFirstStepNewActivity.start(context) }

                else -> { PersonCenterActivity.start(context)   }
            }
        }

        view.findViewById<ImageView>(R.id.mIvClose)?.setOnClickListener {
            dismiss()

        }
    }


}
