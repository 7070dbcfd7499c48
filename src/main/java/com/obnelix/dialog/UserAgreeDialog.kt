/*
 * Shows a consent dialog that cannot be cancelled and reports the user's choice to the caller
 * through onClick. The two link texts open the agreement pages in WebH5Activity. Confirming goes
 * through only when the checkbox is ticked. Both the confirm and the decline button call onClick
 * and then dismiss the dialog.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.utils.ToastUtils

/**
 * 用户协议
 */
class UserAgreeDialog(private val activity: Activity, private val onClick: (Boolean) -> Unit) :
    Dialog(activity, R.style.CommonDialogStyle) {

    /**
     * The back key and outside taps are both disabled, so the dialog can only close through the
     * confirm or decline button.
     */
    init {
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    private fun initView() {
        val root = activity.layoutInflater.inflate(R.layout.dialog_user_agree, null, false)
        setContentView(root)
        findViewById<TextView>(R.id.mTvUserAgree)?.setOnClickListener {
            WebH5Activity.start(activity,"用户协议","https://www.app-site.example/webview-pages/protocol.html")
        }
        findViewById<TextView>(R.id.mTvPrivateAgree)?.setOnClickListener {
            WebH5Activity.start(activity,"隐私政策","https://www.app-site.example/webview-pages/secrecy.html")
        }
        // With the checkbox unticked, only a toast is shown: onClick is not called and the dialog
        // stays open.
        findViewById<TextView>(R.id.mTvOk).setOnClickListener {
            if (findViewById<CheckBox>(R.id.mCbAgree).isChecked) {
                onClick.invoke(true)
                dismiss()
            } else {
                ToastUtils.makeText("请先阅读《用户协议》和《隐私政策》");
            }
        }
        // The confirm button's selected state follows the checkbox, but the confirm click handler
        // reads the checkbox itself, not this flag.
        findViewById<CheckBox>(R.id.mCbAgree).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TextView>(R.id.mTvOk).isSelected = isChecked
        }
        findViewById<TextView>(R.id.mTvNo).setOnClickListener {
            onClick.invoke(false)
            dismiss()
        }
    }
}
