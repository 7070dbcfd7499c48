/*
 * Offers the same name and ID card entry as ToAuthDialog, but as a plain Dialog inflated from the
 * same pop_to_identity_auth layout. All setup runs in init: the view is inflated, the go-to and
 * cancel buttons are wired, and the window fills the screen with bottom gravity. When the entry is
 * valid, the inputs are passed to UploadIDCardPicActivity in a Bundle.
 */
package com.obnelix.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.mine.card.UploadIDCardPicActivity
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.IDCardUtil
import com.obtalio.tbcommon.utils.ToastUtils
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable

/**
 * 跳转认证弹窗
 */
class ToAuthDialogOld(private val activity: BaseActivity, private val event: String) :
    Dialog(activity, R.style.CommonDialogStyle) {
    /**
     * Back presses and outside touches are disabled, so only the cancel button or a successful
     * go-to click dismisses this dialog.
     */
    init {

        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
        window?.setGravity(Gravity.BOTTOM)
    }

    private fun initView() {
        val contentView = activity.layoutInflater.inflate(R.layout.pop_to_identity_auth, null, false)
        setContentView(contentView)
        // Dismissal here only sets the activity window alpha back to 1. The keyboard is hidden in
        // the success branch instead, not on every dismissal as in ToAuthDialog.
        setOnDismissListener { setBackgroundAlpha(1f) }

        //去认证
        contentView.findViewById<TextView?>(R.id.mTvGoTo)?.setOnClickListener {
            val bundle = Bundle()
            // The fields are looked up on contentView at each click, so the values are current. An
            // empty name is checked before the ID number, and each failure shows that field's hint
            // as a toast and keeps the dialog open.
            val name = contentView.findViewById<EditText>(R.id.mEdUserName).text.toString()
            val idCard = contentView.findViewById<EditText>(R.id.mEdIdCardNum).text.toString()
            if (TextUtils.isEmpty(name)) {
                ToastUtils.makeText(contentView.findViewById<EditText>(R.id.mEdUserName).hint)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(idCard)) {
                ToastUtils.makeText(contentView.findViewById<EditText>(R.id.mEdIdCardNum).hint)
                return@setOnClickListener
            }
            if (IDCardUtil.isIDCard(idCard)) {
                bundle.putString("name", name)
                bundle.putString("idCard", idCard)
                bundle.putBoolean("isVerifyDialog", true)
                bundle.putBoolean("isShowFaceDialog", true)
                // The Bundle carries name, idCard and two boolean flags, both set to true. The
                // analytics event is sent only when event is not empty.
                UploadIDCardPicActivity.start(activity, bundle)
                if (event.isNotEmpty()) {
                    MobclickAgent.onEvent(activity, event)
                }
                // Hides the keyboard through the activity's rootView before dismissing. If the
                // controller is null, the keyboard is left as it is.
                val controller = activity.rootView.run { ViewCompat.getWindowInsetsController(this) }
                controller?.hide(WindowInsetsCompat.Type.ime())
                dismiss()
            } else {
                // An ID number that fails IDCardUtil.isIDCard shows a fixed toast and keeps the
                // dialog open.
                ToastUtils.makeText(activity, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7\uff01")
            }
        }
        // 取消
        contentView.findViewById<TextView>(R.id.mTvCancel)?.setOnClickListener {
            dismiss()
        }

    }
    /**
     * Assigning the attributes back to the window is what applies the new alpha.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    /**
     * 检查身份证
     *
     * @param idCard
     */
     private fun checkIdCard(idCard: String, bundle: Bundle) {
        activity.showLoadDialog("")
        val observable =
            CommonApplication.getInstance().controller.getProvider(UserServiceProvider::class.java)
                .cheackIdCard(idCard) as Observable<BaseEntity>
        activity.requestHttpData("checkIdCard", observable, object : BaseResultObserver<BaseEntity?>() {
            override fun onRequestComplete(result: BaseEntity?) {
                activity.dismissLoadDialog()
                if (result != null) {
                    if (result.isReqSuccess) {
                        ProfileJobActivity.start(activity, bundle)
                    }
                }
            }

        })
    }
}
