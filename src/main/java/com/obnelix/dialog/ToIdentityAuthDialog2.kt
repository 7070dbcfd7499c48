/*
 * Collects a name and an identity card number in a dialog that cannot be cancelled by back press
 * or outside taps. When both fields are filled and IDCardUtil.isIDCard accepts the number, it
 * opens UploadIDCardPicActivity with them. The host gets no callback on either button, so it
 * cannot tell confirm from cancel. The content view is set in initView before the window size is
 * applied.
 */
package com.obnelix.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.mine.card.UploadIDCardPicActivity
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.IDCardUtil
import com.obtalio.tbcommon.utils.ToastUtils
import com.obtalio.tbcommon.utils.ToolsUtil

class ToIdentityAuthDialog2(private val activity: BaseActivity) : Dialog(activity, R.style.CommonDialogStyle) {

    init {
        initView()
        setCanceledOnTouchOutside(false)
        TextUtils.equals(CacheDataUtils.getUserInfoData()?.id, "0")
        // Back press and outside taps are both disabled, leaving the two buttons as the only ways
        // to close it.
        setCancelable(false)
        var lp: WindowManager.LayoutParams? = window?.attributes
        // Width is three quarters of the first display value, e.g. 1440 / 4 * 3 = 1080.
        lp?.width = ToolsUtil.getSystemDisplay(activity)[0] / 4 * 3
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    private fun initView() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_to_identity_auth, null, false)
        setContentView(view)
        view.findViewById<TextView>(R.id.mTvGoTo)?.run {
            setOnClickListener {
                val mBundle = Bundle()
                val name = view.findViewById<EditText>(R.id.mEdUserName).text.toString()
                val idCard = view.findViewById<EditText>(R.id.mEdIdCardNum).text.toString()
                // An empty name is checked before the number, and each failure toasts that field's
                // hint and returns, so the dialog stays open.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.makeText(view.findViewById<EditText>(R.id.mEdUserName).hint)
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.makeText(view.findViewById<EditText>(R.id.mEdIdCardNum).hint)
                    return@setOnClickListener
                }
                // Only an accepted number fills the bundle and leaves the dialog; otherwise the
                // error toast shows and the typed values stay for editing.
                if (IDCardUtil.isIDCard(idCard)) {
                    mBundle.putString("name", name)
                    mBundle.putString("idCard", idCard)
                    mBundle.putBoolean("isVerifyDialog", true)
                    // The two flags are passed as true for the upload screen to read, alongside
                    // name and idCard.
                    mBundle.putBoolean("isShowFaceDialog", true)
                    UploadIDCardPicActivity.start(activity, mBundle)
                    // The dialog closes only after the upload screen has been started.
                    dismiss()
                } else {
                    ToastUtils.makeText(activity, "请输入正确的身份证号！")
                }
            }
        }
        view.findViewById<TextView>(R.id.mTvCancel)?.run {
            setOnClickListener {
                dismiss()
            }
        }
    }

    private fun checkIdCard(idCard: String, mBundle: Bundle) {
        activity.showLoadDialog("")
        val observable = CommonApplication.getInstance().controller.getProvider(UserServiceProvider::class.java).cheackIdCard(idCard)
        activity.requestHttpData("checkIdCard", observable, object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                activity.dismissLoadDialog()
                if (result != null && result.isReqSuccess) {
                    ProfileJobActivity.start(activity, mBundle)
                }
            }
        })
    }
}
