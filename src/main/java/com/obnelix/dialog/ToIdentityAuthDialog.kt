/*
 * Collects a name and an identity card number in a dialog that cannot be cancelled by back press
 * or outside taps. Once both fields are filled and IDCardUtil.isIDCard accepts the number, it
 * opens UploadIDCardPicActivity with them and reports through onComfirm. The cancel button
 * dismisses and then calls onCancel, so the host hears about either outcome. Layout inflation
 * happens in initView before the window attributes are set.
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

class ToIdentityAuthDialog(
        private val activity: BaseActivity
,private val onComfirm: () -> Unit
,private val onCancel: () -> Unit) : Dialog(activity, R.style.CommonDialogStyle) {

    init {
        initView()
        setCanceledOnTouchOutside(false)
        TextUtils.equals(CacheDataUtils.getUserInfoData()?.id, "0")
        // With both cancel paths off, only the two buttons can end the dialog, which keeps the
        // host's callbacks the sole exits.
        setCancelable(false)
        var lp: WindowManager.LayoutParams? = window?.attributes
        // Three quarters of the first display value, with integer division first, e.g. 720 / 4 * 3
        // = 540.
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
                // Checks run name first, then number; each empty field shows its own hint as the
                // toast and stops, so one click yields at most one message.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.makeText(view.findViewById<EditText>(R.id.mEdUserName).hint)
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.makeText(view.findViewById<EditText>(R.id.mEdIdCardNum).hint)
                    return@setOnClickListener
                }
                // A number isIDCard rejects leaves the dialog open with an error toast, so the
                // user can correct it and retry.
                if (IDCardUtil.isIDCard(idCard)) {
                    mBundle.putString("name", name)
                    mBundle.putString("idCard", idCard)
                    // Both flags are always true here and travel with the name and number under
                    // these keys to the upload screen.
                    mBundle.putBoolean("isVerifyDialog", true)
                    mBundle.putBoolean("isShowFaceDialog", true)
                    UploadIDCardPicActivity.start(activity, mBundle)
                    // onComfirm runs after the upload screen is started and before the dialog is
                    // dismissed.
                    onComfirm?.invoke()
                    dismiss()
                } else {
                    ToastUtils.makeText(activity, "请输入正确的身份证号！")
                }
            }
        }
        view.findViewById<TextView>(R.id.mTvCancel)?.run {
            setOnClickListener {
                // Dismiss happens before onCancel here, the reverse of the confirm path's order.
                dismiss()
                onCancel?.invoke()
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
