/*
 * A non-cancelable notice whose image, title and tips are filled in by showDialog, which then
 * displays it. Its single button logs the event through MobclickAgent when event is non-empty and
 * then dismisses.
 */
package com.obnelix.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.obnelix.R
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.analytics.MobclickAgent

//审核中
class ToIdentityAuthingDialog(private val mContext: Context, private val event: String) : Dialog(mContext, R.style.CommonDialogStyle) {
    /**
     * Set in initView during construction, so showDialog can reach the views whenever it is
     * called.
     */
    private lateinit var mView: View

    init {
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        var lp: WindowManager.LayoutParams? = window?.attributes
        lp?.width = ToolsUtil.getSystemDisplay(mContext)[0] / 4 * 3
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    private fun initView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_to_identity_authing, null, false)
        mView = view
        setContentView(mView)
        mView.findViewById<TextView>(R.id.mTvGoTo)?.run {
            setOnClickListener {
                // An empty event skips the analytics call and only closes the dialog.
                if (event.isNotEmpty()) {
                    MobclickAgent.onEvent(mContext, event)
                }
                dismiss()
            }
        }
    }

    fun showDialog(res: Int, title: String, tips: String) {
        mView.findViewById<ImageView>(R.id.mIvImg).setImageResource(res)
        mView.findViewById<TextView>(R.id.mTvTitle).text = title
        mView.findViewById<TextView>(R.id.mTvTips).text = tips
        show()
    }
}
