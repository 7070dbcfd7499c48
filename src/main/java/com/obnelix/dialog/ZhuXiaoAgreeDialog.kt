/*
 * Shows a modal notice before account cancellation, with a partly red warning text and agree,
 * decline and agreement-link actions. The init block builds the content and sizes the window, so
 * the dialog is ready as soon as it is constructed. Agree and decline pass true or false to
 * onClick and then dismiss. The agreement link opens a web page and leaves the dialog open.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.WindowManager
import android.widget.TextView
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.WebH5Activity

/**
 * 注销协议弹窗
 */
class ZhuXiaoAgreeDialog(private val activity: Activity, private val onClick: (Boolean) -> Unit) :
    Dialog(activity, R.style.CommonDialogStyle) {
    /**
     * Neither outside touches nor the back key can close it, so the two buttons are the only ways
     * out.
     */
    init {
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Full screen width, with the height fitted to the content.
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    private fun initView() {
        setContentView(activity.layoutInflater.inflate(R.layout.dialog_zhuxiao_agree, null, false))
        //设置提示
        val builder = SpannableStringBuilder()
        builder.append("注销后，如果15天内您再次登陆该账户，可恢复你的账户内容。超过15天后，你的账户信息将会永久清空：")
        // 29 and 49 are character offsets into the text above, with the end excluded. 49 is the
        // text length, so the red runs to the last character, and any change to the text means
        // recounting them.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF4D4D")), 29, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Setting the text from the builder keeps the color span.
        findViewById<TextView>(R.id.mTvTips).setText(builder)
        //点击事件
        findViewById<TextView>(R.id.mTvOk).setOnClickListener {
            // The choice is reported before dismiss.
            onClick.invoke(true)
            dismiss()
        }
        findViewById<TextView>(R.id.mTvNo).setOnClickListener {
            onClick.invoke(false)
            dismiss()
        }
        findViewById<TextView>(R.id.mTvUserAgree).setOnClickListener {
            // Opens the notice page without dismissing, so the user comes back to the same choice.
            WebH5Activity.start(context, "又又账号注销须知", "https://www.app-host.example/webview-pages/logout-notice.html")
        }
    }
}
