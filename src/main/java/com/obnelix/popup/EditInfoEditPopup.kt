/*
 * Bottom popup for editing one text value. The field is filled with info, and a length filter caps
 * it at maxCount characters; on send, the trimmed text must be non-empty and at least minCount
 * long before onSendReply receives it and the popup closes. show() anchors the popup to the bottom
 * of the activity's root view and dims the window to half opacity. After 50 ms it focuses the
 * field and asks the input method service for the keyboard, and any dismissal restores full
 * opacity.
 */
package com.obnelix.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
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
 * 编辑资料的输入弹窗
 */
class EditInfoEditPopup(
    private val activity: BaseActivity,
    val hint: String,
    val info: String,
    val minCount: Int,
    val maxCount: Int,
    private val onSendReply: (String) -> Unit
) : PopupWindow() {

    /**
     * Assigned in init before the send handler or show() can use it.
     */
    private lateinit var mEtReplay: EditText
    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_edit_info_edit, null, false)
        contentView = view

        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT

        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.colorTextWhite)))

        animationStyle = R.style.BottomPopupStyle
        inputMethodMode = INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE

        setOnDismissListener { setBackgroundAlpha(1.0f) }

        mEtReplay = view.findViewById(R.id.mEtReplay)
        // The filter is set before setText(info), so a prefilled value is capped too: with
        // maxCount 20, a 25-character info shows only its first 20 characters.
        mEtReplay.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(maxCount) {})
        if (hint.isNotEmpty()) mEtReplay.hint = hint
        if (info.isNotEmpty()) mEtReplay.setText(info)
        view.findViewById<TextView>(R.id.mTvSend).setOnClickListener {
            val content = mEtReplay.text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                // An empty field shows its hint as the toast, which is either the given hint or
                // the one the layout defines.
                activity.showToast(mEtReplay.hint)
                return@setOnClickListener
            }
            // With minCount 2, typing "a " trims to "a" of length 1, so the toast appears and the
            // popup stays open.
            if (content.length < minCount) {
                activity.showToast("请输入至少${minCount}个字符")
                return@setOnClickListener
            }
            ToolsUtil.hideKeyboard(activity, view)
            onSendReply(content)
            dismiss()
        }
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    fun show() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        setBackgroundAlpha(0.5f)
        // Runs after the popup is shown, so focus and the keyboard request target a field in a
        // window that is already displayed.
        Handler(Looper.getMainLooper()).postDelayed({
            mEtReplay.setFocusable(true)
            mEtReplay.setFocusableInTouchMode(true)
            mEtReplay.requestFocus()
            val service =
                mEtReplay.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            service.showSoftInput(mEtReplay, 0)
        }, 50)
    }
}
