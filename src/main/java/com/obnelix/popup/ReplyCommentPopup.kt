/*
 * Shows a white bottom sheet for typing a reply, opens the soft keyboard on it, and hands
 * non-blank text to onSendReply. show() anchors it to the activity's root view and dims the window
 * to half alpha, which the dismiss listener restores. After a short delay it also focuses the text
 * field and requests the keyboard. The send button trims the text and refuses an empty result with
 * a toast. Otherwise it hides the keyboard, calls back and dismisses.
 */
package com.obnelix.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.utils.ToolsUtil

/**
 * 回复评论
 */
@SuppressLint("InflateParams")
class ReplyCommentPopup(
    private val activity: BaseActivity,
    private val onSendReply: (String) -> Unit
) : PopupWindow() {

    private lateinit var mEtReplay: EditText

    init {
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.popup_reply_comment, null, false)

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
                    R.color.colorTextWhite
                )
            )
        )
        animationStyle = R.style.BottomPopupStyle
        // INPUT_METHOD_NEEDED keeps the sheet usable alongside the keyboard.
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the popup window gains focus.
        inputMethodMode = INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE

        setOnDismissListener {
            setBackgroundAlpha(1.0f)
        }

        mEtReplay = inflate.findViewById(R.id.mEtReplay)
        val mTvSend = inflate.findViewById<TextView>(R.id.mTvSend)
        mTvSend.setOnClickListener {
            val mContent = mEtReplay.text.toString().trim()
            // Whitespace-only input such as "   " trims to empty, so the toast shows and the sheet
            // stays open with its text intact.
            if (TextUtils.isEmpty(mContent)) {
                activity.showToast("请输入评论内容")
                return@setOnClickListener
            }
            ToolsUtil.hideKeyboard(activity, inflate)
            onSendReply(mContent)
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

    fun show() {
        // 显示窗口
        // 设置Popupwindow显示位置（从底部弹出）
        showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        // 设置背景色
        setBackgroundAlpha(0.5f)

        // The 50 ms delay lets the popup window attach before focus and the keyboard are
        // requested. mEtReplay is already set by init, so reading it here cannot fail.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            mEtReplay.setFocusable(true)
            mEtReplay.setFocusableInTouchMode(true)
            mEtReplay.requestFocus()
            val imm =
                mEtReplay.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mEtReplay, 0)
        }, 50)
    }
}
