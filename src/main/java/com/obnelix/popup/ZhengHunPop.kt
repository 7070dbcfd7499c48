/*
 * A form popup that shows at the bottom of the screen, with its field hints filled in from the
 * zhmb map. On save it checks the fields, joins them into one labeled, newline-separated text,
 * passes that text to onConfirm and closes. show() dims the host activity's window to half alpha,
 * and the dismiss listener set in init restores it to 1, so the dimming lasts only while the popup
 * is up.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActivity
import kotlinx.android.synthetic.main.popup_zhenghun.view.*

class ZhengHunPop(
    private val activity: BaseActivity,
    private var zhmb: HashMap<String, String>,
    private val onConfirm: (String) -> Unit
) : PopupWindow() {

    // initView runs first so contentView exists before size, focus and background are set. Outside
    // touches close the popup through dismiss, which fires the listener that restores window
    // alpha.
    init {
        initView()
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))
        animationStyle = R.style.BottomPopupStyle
        setOnDismissListener {
            setBackgroundAlpha(1f)
        }
    }

    private fun initView() {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.popup_zhenghun, null, false)
        view.apply {
            contentView = this
            // Only keys present in zhmb replace a field's hint; a missing key keeps the layout's
            // own hint, and no field text is ever prefilled.
            if (zhmb.containsKey("年龄")) mTvAge.hint = zhmb["年龄"]
            if (zhmb.containsKey("身高")) mTvHeight.hint = zhmb["身高"]
            if (zhmb.containsKey("职业")) mTvZhiye.hint = zhmb["职业"]
            if (zhmb.containsKey("所在地")) mTvAddress.hint = zhmb["所在地"]
            if (zhmb.containsKey("年收入")) mTvSalary.hint = zhmb["年收入"]
            if (zhmb.containsKey("自己的理想型")) mTvLXX.hint = zhmb["自己的理想型"]
            mTvSave.setOnClickListener {
                // Values are trimmed, so a field holding only spaces counts as empty.
                val nAge = mTvAge.text?.trim()
                val nHeight = mTvHeight.text?.trim()
                val nAddress = mTvAddress.text?.trim()
                val nZhiye = mTvZhiye.text?.trim()
                val nSalary = mTvSalary.text?.trim()
                val nLXX = mTvLXX.text?.trim()
                val result = StringBuffer()
                // Checks run in field order and stop at the first empty required field (mTvAge,
                // mTvHeight, mTvAddress) with a toast. Optional fields are appended only when
                // non-empty. For example, age 25, height 170, blank mTvZhiye and a filled address
                // give three lines. The mTvLXX line uses a shorter label than its zhmb key.
                if (TextUtils.isEmpty(nAge)) {
                    ToastUtils.show("请输入年龄")
                    return@setOnClickListener
                } else result.append("年龄：$nAge")
                if (TextUtils.isEmpty(nHeight)) {
                    ToastUtils.show("请输入身高")
                    return@setOnClickListener
                } else result.append("\n身高：$nHeight")
                if (!TextUtils.isEmpty(nZhiye)) result.append("\n职业：$nZhiye")
                if (TextUtils.isEmpty(nAddress)) {
                    ToastUtils.show("请输入所在地")
                    return@setOnClickListener
                } else result.append("\n所在地：$nAddress")
                if (!TextUtils.isEmpty(nSalary)) result.append("\n年收入：$nSalary")
                if (!TextUtils.isEmpty(nLXX)) result.append("\n理想型：$nLXX")
                val rResult = result.toString()
                // dismiss runs only after onConfirm returns, and it also restores the window alpha
                // through the dismiss listener.
                onConfirm.invoke(rResult)
                dismiss()
            }
        }
    }

    // The attributes object is changed and then assigned back, because the window applies new
    // attributes only on assignment.
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    fun show() {
        // Dimming is applied after the popup is shown, anchored at the bottom of activity.rootView
        // with no offset.
        showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        setBackgroundAlpha(0.5f)
    }
}
