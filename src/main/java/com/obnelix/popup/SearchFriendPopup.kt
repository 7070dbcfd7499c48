/*
 * Shows a panel below an anchor view where the user types a user id. Tapping the search icon
 * passes the trimmed id to onSearchClick and closes the panel. The activity window is dimmed to
 * half alpha while the panel is shown and restored on dismiss; no animation style is set.
 */
package com.obnelix.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.obnelix.R

/**
 * 搜索好友
 */
@SuppressLint("InflateParams")
class SearchFriendPopup(
    private val activity: Activity,
    private val onSearchClick: (id: String) -> Unit
) : PopupWindow() {

    init {
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.popup_search_friend, null, false)

        contentView = inflate
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    activity,
                    R.color.color_translucent00
                )
            )
        )

        setOnDismissListener {
            setBackgroundAlpha(1.0f)
        }

        val mIvSearch = inflate.findViewById<ImageView>(R.id.mIvSearch)
        // The typed text is read at tap time and passed on even when empty. The callback runs
        // before dismiss, so the window is still dimmed while it executes.
        mIvSearch?.setOnClickListener {
            val id = inflate.findViewById<EditText>(R.id.mEtUserId).text.toString().trim()
            onSearchClick(id)
            dismiss()
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    fun show(view: View?) {
        // 显示窗口
        if (view != null) {
            // showAsDropDown places the panel just below the anchor's bottom-left corner, with
            // zero offsets.
            showAsDropDown(view, 0, 0)

            // 设置背景色
            setBackgroundAlpha(0.5f)
        }
    }
}
