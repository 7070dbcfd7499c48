/*
 * Shows a full-width message banner at the top of the window. It closes on a tap, on the back key
 * or after a fixed delay. The constructor binds the text and the tap handler, and show places the
 * popup and schedules the timed dismissal.
 */
package com.obnelix.popup

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.obnelix.R
import kotlinx.android.synthetic.main.popup_tips.view.*

class TipsPopup(private val activity: Activity, val tips: String) : PopupWindow() {
    init {
        val inflater = LayoutInflater.from(activity).inflate(R.layout.popup_tips, null, false)
        contentView = inflater
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        // Taps outside do not dismiss it; only a tap on rl, the back key (it is focusable) or the
        // timer close it.
        isOutsideTouchable = false
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))
        // Restores full window opacity whenever the popup closes, whatever closed it.
        setOnDismissListener {
            setBackgroundAlpha(1f)
        }
        inflater.mTvMessage.text = tips
        inflater.rl.setOnClickListener {
            this@TipsPopup.dismiss()
        }
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    fun show(view: View?) {
        // Skips both showing and scheduling once the activity is finishing, since attaching a
        // window to it then could fail.
        if (activity.isFinishing) return
        if (view != null) {
            showAtLocation(view, Gravity.TOP, 0, 0)
            // Alpha is set to 1, so this popup does not dim the screen.
            setBackgroundAlpha(1f)
        }

        // Dismiss automatically after three seconds
        Handler(Looper.getMainLooper()).postDelayed({
            // With a null view nothing is shown, but the dismissal is still posted; dismissing a
            // popup that is not showing does nothing.
            if (activity.isFinishing) return@postDelayed
            this@TipsPopup.dismiss()
        }, 3000)
    }

}
