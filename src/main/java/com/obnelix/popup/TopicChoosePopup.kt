/*
 * Shows a caller-supplied HotTopicChooseAdapter in a list that slides up from the bottom of the
 * screen while the rest of the window is dimmed. The popup holds no topic data or selection logic
 * of its own; those stay with the adapter.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.obnelix.adapter.HotTopicChooseAdapter
import com.obtalio.tbcommon.base.activity.BaseActivity
import kotlinx.android.synthetic.main.popup_topic_choose.view.*

class TopicChoosePopup(private val activity: BaseActivity, private val adapter: HotTopicChooseAdapter) : PopupWindow() {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_topic_choose, null, false)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))
        // Sets the entry and exit animation used with the bottom-anchored position from show.
        animationStyle = R.style.BottomPopupStyle
        // Undoes the 0.5 dimming from show on any kind of dismissal.
        setOnDismissListener {
            setBackgroundAlpha(1f)
        }
        // The adapter is attached only once, so changes to its data appear in the list without
        // rebuilding the popup.
        view.mRecyclerView.adapter = adapter
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    fun show() {
        showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        setBackgroundAlpha(0.5f)
    }

}
