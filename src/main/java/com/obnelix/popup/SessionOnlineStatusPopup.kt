/*
 * Shows a wrap-content dropdown with two sort options below an anchor view. Both options only
 * dismiss it and pass no choice back. The offset is given in dp and converted to pixels when the
 * dropdown is shown.
 */
package com.obnelix.popup

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obnelix.R

import me.jessyan.autosize.utils.AutoSizeUtils

class SessionOnlineStatusPopup(
    private val activity: Activity
):PopupWindow() {
    init{
        //加载布局
        val inflater = LayoutInflater.from(activity)
        val  contentView = inflater.inflate(R.layout.popup_session_online_status, null, false)
        setContentView(contentView)
        // -2 is WRAP_CONTENT, so the popup is sized to its content in both directions.
        width = -2
        height = -2
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        val color = ContextCompat.getColor(activity, R.color.color_translucent00)
        setBackgroundDrawable(ColorDrawable(color))

        contentView.findViewById<TextView>(R.id.mTvDefaultSort).setOnClickListener { dismiss() }

        contentView.findViewById<TextView>(R.id.mTvOnlineSort).setOnClickListener { dismiss() }

    }

    fun show(view: View) {
        // AutoSizeUtils converts the dp values to pixels, moving the dropdown 240 dp right of and
        // 10 dp up from the anchor's bottom-left corner.
        showAsDropDown(view,AutoSizeUtils.dp2px(activity,240f),0-AutoSizeUtils.dp2px(activity,10f))
    }
}
