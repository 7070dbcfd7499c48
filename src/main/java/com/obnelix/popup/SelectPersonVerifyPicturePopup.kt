/*
 * Shows a full-width bottom sheet with one picture action and a cancel button. Confirm calls
 * onSelectPicture without dismissing the sheet. Any dismissal, including cancel or an outside tap,
 * finishes the host activity. show() needs a non-null anchor and sets the activity window alpha to
 * 0.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActivity

class SelectPersonVerifyPicturePopup(
    private val activity: BaseActivity,
    private val onSelectPicture: () -> Unit

) : PopupWindow() {
    init {
        //加载布局
        val inflater = LayoutInflater.from(activity)
        val  contentView = inflater.inflate(R.layout.popup_select_person_verify_picture, null, false)
        setContentView(contentView)
        width = -1
        height = -2
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))

        animationStyle = R.style.BottomPopupStyle

        // Closing the sheet in any way ends the activity, so cancelling leaves the screen.
        setOnDismissListener {
            activity.finish()
        }

        contentView.findViewById<TextView>(R.id.mTvCancel).setOnClickListener { dismiss() }

        // The sheet stays open after the callback runs.
        contentView.findViewById<TextView>(R.id.mTvOk).setOnClickListener {
            onSelectPicture()
        }
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    /**
     * A null anchor shows nothing. Otherwise the window alpha is set to 0 and is not restored
     * here, because dismissal finishes the activity.
     */
    fun show(view: View?) {
        view?.let {
            showAtLocation(view, Gravity.BOTTOM, 0, 0)
            setBackgroundAlpha(0f)
        }

    }
}
