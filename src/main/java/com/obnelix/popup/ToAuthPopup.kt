/*
 * Collects a name and an ID card number in a bottom popup and, once both pass validation, opens
 * ProfileJobActivity with them in a Bundle. show dims the activity window to half opacity. Every
 * dismissal, whether by cancel, success, outside tap or back key, restores the opacity through the
 * dismiss listener. On success the popup reports an analytics event if one was given, hides the
 * soft keyboard and closes itself. On failure it stays open and shows a toast.
 */
package com.obnelix.popup

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.obnelix.R
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.utils.IDCardUtil
import com.obtalio.tbcommon.utils.ToastUtils
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.pop_to_identity_auth.view.*

@SuppressLint("ClickableViewAccessibility")
class ToAuthPopup(private val activity: BaseActivity, private val event: String) : PopupWindow() {
    init {
        val inflater = LayoutInflater.from(activity).inflate(R.layout.pop_to_identity_auth, null, false)
        contentView = inflater
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        // Lets the keyboard open for the two text fields and resizes the window so the popup stays
        // above it.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))
        // Returning false passes every touch on to normal handling, so the interceptor changes no
        // behaviour.
        this.setTouchInterceptor(View.OnTouchListener { v, event ->
            return@OnTouchListener false
        })
        setOnDismissListener {
            setBackgroundAlpha(1f)
        }
        // Checks run in order and stop at the first failure: an empty name, then an empty ID
        // number (each shows that field's hint as a toast), then IDCardUtil.isIDCard.
        inflater?.mTvGoTo?.setOnClickListener {
            val bundle = Bundle()
            val name = inflater.mEdUserName.text.toString()
            val idCard = inflater.mEdIdCardNum.text.toString()
            if (TextUtils.isEmpty(name)) {
                ToastUtils.makeText(inflater.mEdUserName.hint)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(idCard)) {
                ToastUtils.makeText(inflater.mEdIdCardNum.hint)
                return@setOnClickListener
            }
            if (IDCardUtil.isIDCard(idCard)) {
                // This Bundle goes to ProfileJobActivity.start, and both flags are always true
                // when sent from this popup.
                bundle.putString("name", name)
                bundle.putString("idCard", idCard)
                bundle.putBoolean("isVerifyDialog", true)
                bundle.putBoolean("isShowFaceDialog", true)
                ProfileJobActivity.start(activity, bundle)
                // An empty event string skips analytics logging.
                if (event.isNotEmpty()) {
                    MobclickAgent.onEvent(activity, event)
                }
                // Hides the keyboard through the root view's insets controller, so it closes along
                // with the popup.
                val controller = ViewCompat.getWindowInsetsController(activity.rootView)
                controller?.hide(WindowInsetsCompat.Type.ime())
                dismiss()
            } else {
                ToastUtils.makeText(activity, "请输入正确的身份证号！")
            }
        }

        inflater?.mTvCancel?.setOnClickListener {
            dismiss()
        }
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    // Anchored to the bottom of the activity's root view; the dimming is applied after showing and
    // undone by the dismiss listener.
    fun show() {
        showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        setBackgroundAlpha(0.5f)
    }

}
