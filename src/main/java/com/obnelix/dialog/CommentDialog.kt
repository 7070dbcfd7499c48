/*
 * Dialog for typing a comment of at most 80 characters, which is passed to onSendReply. createView
 * fills in the hint and any prefilled text, then wires three things: the send button, the
 * keyboard's send action and a text watcher. The watcher shows or hides the button's background
 * and cuts overlong input. show() waits 50 ms, then focuses the field and raises the keyboard. On
 * send, the text is trimmed and checked, the keyboard is hidden, the field is cleared, the
 * callback runs and the dialog is dismissed.
 */
package com.obnelix.dialog

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import com.obnelix.R
import com.eldalix.freedialog.FreeCusDialog
import com.obtalio.tbcommon.base.activity.BaseActivity

class CommentDialog(
    val activity: BaseActivity,
    private val hint: String,
    private val mContent: String,
    private val onSendReply: (String) -> Unit
) : FreeCusDialog() {
    /**
     * Set in createView. Read by the send handler and by the delayed focus task in show(); null
     * until createView has run.
     */
    var mEtComment: AppCompatEditText? = null

    override fun getLayoutId(): Int {
        return R.layout.popup_comment
    }

    override fun createView(savedInstanceState: Bundle?) {
        mEtComment = getView(R.id.mEtComment)
        val tvSend = getView<AppCompatTextView>(R.id.mTvSend)

        // An empty hint keeps whatever hint the layout defines.
        if (!TextUtils.isEmpty(hint)) {
            mEtComment?.hint = hint
        }


        // The prefill happens before the TextWatcher is attached. Prefilled text therefore does
        // not fire afterTextChanged, and the send background stays transparent until the user
        // edits.
        if (!TextUtils.isEmpty(mContent)) {
            mEtComment?.setText(mContent)
        }

        tvSend?.setOnClickListener {
            // Trimming makes whitespace-only input count as empty, which shows the "please enter a
            // comment" toast.
            val msg = mEtComment?.text.toString().trim()
            if (TextUtils.isEmpty(msg)) {
                activity.showToast("请输入评论内容")
                return@setOnClickListener
            }
            // Clearing the field fires the watcher, which resets the send background to
            // transparent before the dialog closes.
            ViewCompat.getWindowInsetsController(rootView)?.hide(WindowInsetsCompat.Type.ime())
            mEtComment?.setText("")
            onSendReply(msg)
            dismiss()
        }
        // 默认背景透明
        tvSend?.background?.mutate()?.alpha = 0

        // The keyboard's send key goes through the same click handler, so it gets the same
        // validation. Returning false lets the IME carry on with its default handling.
        mEtComment?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                tvSend?.performClick()
            }
            false
        }

        // 为输入框添加文本变化监听器
        mEtComment?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 输入前的文本变化
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 输入过程中的文本变化
            }

            // mutate() keeps the alpha change on this button's own drawable rather than a shared
            // one.
            override fun afterTextChanged(s: Editable) {
                // 输入后的文本变化
                if (s.isNotEmpty()) {
                    tvSend?.background?.mutate()?.alpha = 255
                } else {
                    tvSend?.background?.mutate()?.alpha = 0
                }
                // 检查文本长度是否超过最大长度
                if (s.length > 80) {
                    // 如果超过最大长度，则替换多余的文本
                    activity.showToast("不能超过80个字符")
                    // For example, pasting 95 characters keeps the first 80 and puts the cursor at
                    // 80. The setText call re-enters this watcher with length 80, which does not
                    // exceed the limit, so there is no loop.
                    mEtComment?.setText(s.toString().subSequence(0, 80))
                    mEtComment?.setSelection(80) // 设置光标位置
                }
                // 检查输入框是否有内容
                tvSend?.isSelected = s.isNotEmpty() // 根据输入框内容更新按钮状态
            }

        })
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // The 50 ms post lets the dialog's views attach after super.show before focus and keyboard
        // are requested. Above API R the insets controller is used; otherwise
        // InputMethodManager.showSoftInput is used.
        Handler(Looper.getMainLooper()).postDelayed({
            mEtComment?.isFocusable = true
            mEtComment?.isFocusableInTouchMode = true
            mEtComment?.requestFocus()

            // 显示键盘
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                ViewCompat.getWindowInsetsController(rootView)?.show(WindowInsetsCompat.Type.ime())
            } else {
                val imm: InputMethodManager? =
                    mEtComment?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.showSoftInput(mEtComment, 0)
            }
        }, 50)
    }
}
