/*
 * Full-width dialog showing a message with up to two buttons, configured through chained setters
 * that each return the dialog. The init block inflates the layout and binds the lateinit views
 * first, so the setters can be called right after construction. Back presses and outside touches
 * cannot close it. It closes through the close view, or when a button callback dismisses the
 * dialog it receives.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnelix.R

class CommonDialog(

    private val activity: Activity
) :
    Dialog(activity, R.style.CommonDialogStyle) {

    private lateinit var mTvMessage: TextView

    private lateinit var mTvLeftBtn: TextView
    private lateinit var mViewLine: View
    private lateinit var mTvRightBtn: TextView

    /**
     * initView must run before anything touches the lateinit fields.
     */
    init {
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Width MATCH_PARENT stretches the dialog across the window; height follows the content.
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    private fun initView() {
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_common, null, false)
        setContentView(contentView)

        val mTvClose = contentView.findViewById<TextView>(R.id.mTvClose)
        mTvClose?.setOnClickListener {
            dismiss()
        }
        mTvMessage = contentView.findViewById(R.id.mTvMessage)
        mTvLeftBtn = contentView.findViewById(R.id.mTvLeftBtn)
        mTvRightBtn = contentView.findViewById(R.id.mTvRightBtn)
        mViewLine = contentView.findViewById(R.id.mViewLine)
    }

    fun setMessage(msg: CharSequence?): CommonDialog {
        // A null message is shown as an empty string.
        mTvMessage.text = msg ?: ""
        return this
    }

    fun setLeftBtn(msg: CharSequence?, onClick: (CommonDialog) -> Unit): CommonDialog {
        mTvLeftBtn.text = msg
        // The dialog is passed to the callback and not dismissed here, so the caller decides
        // whether to close it.
        mTvLeftBtn.setOnClickListener {
            onClick.invoke(this)
        }
        mTvLeftBtn.visibility = View.VISIBLE
        return this
    }

    fun setRightBtn(msg: CharSequence?, onClick: (CommonDialog) -> Unit): CommonDialog {
        mTvRightBtn.text = msg
        mTvRightBtn.setOnClickListener {
            onClick.invoke(this)
        }
        mTvRightBtn.visibility = View.VISIBLE
        // The divider line appears only along with the right button.
        mViewLine.visibility = View.VISIBLE
        return this
    }

    fun setLeftBtnColor(color: Int): CommonDialog {
        // color is a colour resource id, resolved through the application context.
        mTvLeftBtn.setTextColor(ContextCompat.getColor(activity.applicationContext, color))
        return this
    }

    fun setRightBtnColor(color: Int): CommonDialog {
        mTvRightBtn.setTextColor(ContextCompat.getColor(activity.applicationContext, color))
        return this
    }
}
