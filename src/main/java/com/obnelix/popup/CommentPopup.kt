/*
 * Shows a full-width popup holding a comment field and a submit button, and hands the trimmed,
 * non-empty text to onSendReply before closing. The constructor inflates the layout and wires
 * every listener, so show() only has to focus the field and, after a 100 ms delay, display the
 * popup and ask for the keyboard. While the field is empty the button's background is fully
 * transparent and not selected; once text is typed it turns opaque and selected, and input longer
 * than 80 characters is cut back to 80.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.utils.ToolsUtil

/**
 * 评论
 */
class CommentPopup(
    private val activity: BaseActivity,
    private val hint: String,
    private val onSendReply: (String) -> Unit
) : PopupWindow() {

    /**
     * Assigned in init before any listener or show() can read it.
     */
    private lateinit var mEtReplay: EditText

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_comment, null, false)
        contentView = view

        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT

        // A focusable popup lets the edit field take keyboard input, and together with
        // outside-touchable a touch outside the popup dismisses it.
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.colorTextWhite)))

        animationStyle = R.style.BottomPopupStyle
        // The popup needs the input method, and its window is resized when the keyboard opens so
        // the field stays above it.
        setInputMethodMode(INPUT_METHOD_NEEDED)
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        // Every way of closing, whether submit, outside touch or back, resets the activity window
        // to full opacity.
        setOnDismissListener {
            setBackgroundAlpha(1.0f)
        }

        mEtReplay = view.findViewById(R.id.mEtComment)
        if (!TextUtils.isEmpty(hint)) mEtReplay.hint = hint

        view.findViewById<AppCompatTextView>(R.id.mTvSubmitComment).setOnClickListener {
            // Whitespace-only input trims to empty, so it shows the toast and the popup stays
            // open.
            val content = mEtReplay.text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                activity.showToast("请输入评论内容")
                return@setOnClickListener
            }
            // The keyboard is hidden before the callback runs and the popup closes.
            ToolsUtil.hideKeyboard(activity, view)
            onSendReply(content)
            dismiss()
        }
        // The field starts empty, so the button starts transparent; mutate() keeps the alpha
        // change on this view's own drawable instead of a shared one.
        view.findViewById<AppCompatTextView>(R.id.mTvSubmitComment).getBackground().mutate().setAlpha(0)

        view.findViewById<AppCompatEditText>(R.id.mEtComment)
            .setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The keyboard's send action goes through the same click handler, so it gets
                    // the same empty check; returning false leaves the action unconsumed.
                    view.findViewById<AppCompatTextView>(R.id.mTvSubmitComment).performClick()
                }
                false
            }

        view.findViewById<AppCompatEditText>(R.id.mEtComment)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (s.length > 0) {
                        view.findViewById<AppCompatTextView>(R.id.mTvSubmitComment).getBackground().mutate()
                            .setAlpha(255)
                    } else {
                        view.findViewById<AppCompatTextView>(R.id.mTvSubmitComment).getBackground().mutate()
                            .setAlpha(0)
                    }
                    // Pasting 85 characters shows the toast and keeps the first 80; setText calls
                    // this method again with length 80, which does not pass this check, so it does
                    // not loop.
                    if (s.length > 80) {
                        activity.showToast("不能超过80个字符")
                        view.findViewById<AppCompatEditText>(R.id.mEtComment)
                            .setText(s.toString().subSequence(0, 80));
                        //重新设置之后一定要将光标位置移动最后，否则光标位置会在最前方
                        view.findViewById<AppCompatEditText>(R.id.mEtComment).setSelection(80);
                    }
                    view.findViewById<AppCompatTextView>(R.id.mTvSubmitComment).isSelected =
                        s.length > 0
                }
            })
    }

    /**
     * Changes the alpha of the whole activity window, not just the area behind the popup.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    /**
     * Focus is requested before the popup appears; if the insets controller is null, the keyboard
     * is not requested.
     */
    fun show(view: View) {
        setBackgroundAlpha(1.0f)
        mEtReplay.isFocusable = true
        mEtReplay.isFocusableInTouchMode = true
        mEtReplay.requestFocus()

        Handler(Looper.getMainLooper()).postDelayed({
            // Placed with vertical-center gravity and a 100-pixel y offset relative to that
            // anchor.
            showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 100)
            val controller = ViewCompat.getWindowInsetsController(mEtReplay)
            controller?.show(WindowInsetsCompat.Type.ime())
        }, 100)
    }
}
