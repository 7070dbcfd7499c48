/*
 * Collects a name and an ID card number in a bottom-anchored FreeCusDialog, validates them and,
 * when they pass, opens UploadIDCardPicActivity with them in a Bundle. createView wires the
 * dismiss behaviour and both buttons. show() sets the gravity and attaches the dialog to the
 * activity's supportFragmentManager under the tag ToAuthDialog.
 */
package com.obnelix.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.obnelix.R
import com.obnelix.ui.mine.card.UploadIDCardPicActivity
import com.eldalix.freedialog.FreeCusDialog
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.utils.IDCardUtil
import com.obtalio.tbcommon.utils.ToastUtils
import com.umeng.analytics.MobclickAgent

class ToAuthDialog(private val activity: BaseActivity, private val event: String) : FreeCusDialog() {


    override fun createView(savedInstanceState: Bundle?) {
        // Every dismissal, from either button or any other cause, sets the activity window alpha
        // back to 1 and asks the insets controller to hide the soft keyboard. If the controller is
        // null, the keyboard is left as it is.
        dialog?.setOnDismissListener {
            setBackgroundAlpha(1f)
            val controller = ViewCompat.getWindowInsetsController(rootView)
            controller?.hide(WindowInsetsCompat.Type.ime())
        }
            //去认证
        getView<TextView>(R.id.mTvGoTo)?.setOnClickListener {
            val mEdUserName =  getView<EditText>(R.id.mEdUserName)
            val mEdIdCardNum = getView<EditText>(R.id.mEdIdCardNum)
            val bundle = Bundle()
            val name = mEdUserName.text.toString()
            val idCard = mEdIdCardNum.text.toString()
            // Checks run in order and stop at the first failure. An empty name shows the name
            // field's hint as a toast; next, an empty ID number shows its hint. Only after both
            // pass is the number checked with IDCardUtil.isIDCard.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.makeText(mEdUserName.hint)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(idCard)) {
                ToastUtils.makeText(mEdIdCardNum.hint)
                return@setOnClickListener
            }
            if (IDCardUtil.isIDCard(idCard)) {
                bundle.putString("name", name)
                bundle.putString("idCard", idCard)
                bundle.putBoolean("isVerifyDialog", true)
                bundle.putBoolean("isShowFaceDialog", true)
                UploadIDCardPicActivity.start(activity, bundle)
                // An empty event string skips the analytics call. For example,
                // ToAuthDialog(activity, "") only opens the next screen.
                if (event.isNotEmpty()) {
                    MobclickAgent.onEvent(activity, event)
                }
                val controller = activity.rootView.run { ViewCompat.getWindowInsetsController(this) }
                controller?.hide(WindowInsetsCompat.Type.ime())
                dismiss()
            } else {
                ToastUtils.makeText(activity, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7\uff01")
            }
        }
        // 取消
        getView<TextView>(R.id.mTvCancel)?.setOnClickListener {
            dismiss()
        }

    }
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    /**
     * Scrolls rootView's content by its current bottom margin. The cast requires rootView's layout
     * params to be MarginLayoutParams.
     */
    override fun showJustPan(isShow: Boolean) {
        val nat = rootView.layoutParams as ViewGroup.MarginLayoutParams
        val b: Int = nat.bottomMargin
        rootView.scrollTo(0, b)
    }


    fun show(){
        setGravity(Gravity.BOTTOM).setTrend(true)
        super.show(activity.supportFragmentManager,"ToAuthDialog")
    }

    /**
     * 返回布局资源
     */
    override fun getLayoutId(): Int {
        return R.layout.pop_to_identity_auth
    }

}
