/*
 * Shows a bottom sheet of five radio buttons for choosing a way to verify an occupation, with the
 * caller's current choice ticked when it opens. The constructor checks the button matching pos,
 * then wires each button to setInfo with its fixed position 1 to 5. setInfo reports the button's
 * label and position through onSelect and closes the sheet. show() dims the activity window to
 * half alpha, and dismissing restores full alpha.
 */
package com.obnelix.popup

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActivity

/**
 * 选择职业认证方式
 */
@SuppressLint("InflateParams")
class JobAuthWayPopup(
    private val activity: BaseActivity,
    private val pos: Int,             //选中的条目
    private val onSelect: (String, Int) -> Unit
) : PopupWindow() {

    init {
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.popup_job_auth_way, null, false)

        contentView = inflate
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    activity,
                    R.color.color_translucent00
                )
            )
        )
        animationStyle = R.style.BottomPopupStyle

        setOnDismissListener {
            setBackgroundAlpha(1.0f)
        }

        //选中位置.
        when (pos) {
            1 -> inflate.findViewById<RadioButton>(R.id.rdbt_1).isChecked = true
            2 -> inflate.findViewById<RadioButton>(R.id.rdbt_2).isChecked = true
            3 -> inflate.findViewById<RadioButton>(R.id.rdbt_3).isChecked = true
            4 -> inflate.findViewById<RadioButton>(R.id.rdbt_4).isChecked = true
            5 -> inflate.findViewById<RadioButton>(R.id.rdbt_5).isChecked = true
        }

        //选择职业认证方式
        val rdbt1 = inflate.findViewById<RadioButton>(R.id.rdbt_1)
        // The click fires even on the button that is already checked. Opening with pos 2 and
        // tapping rdbt_2 again still calls onSelect with position 2.
        rdbt1.setOnClickListener {
            setInfo(it as RadioButton, 1)
        }

        val rdbt2 = inflate.findViewById<RadioButton>(R.id.rdbt_2)
        rdbt2.setOnClickListener {
            setInfo(it as RadioButton, 2)
        }

        val rdbt3 = inflate.findViewById<RadioButton>(R.id.rdbt_3)
        rdbt3.setOnClickListener {
            setInfo(it as RadioButton, 3)
        }

        val rdbt4 = inflate.findViewById<RadioButton>(R.id.rdbt_4)
        rdbt4.setOnClickListener {
            setInfo(it as RadioButton, 4)
        }

        val rdbt5 = inflate.findViewById<RadioButton>(R.id.rdbt_5)
        rdbt5.setOnClickListener {
            setInfo(it as RadioButton, 5)
        }
    }

    /**
     * 设置回显
     */
    private fun setInfo(it: RadioButton, pos: Int) {
        // Tapping rdbt_3 passes its displayed text and 3. The label comes from the layout, so the
        // caller gets whatever text that button shows.
        onSelect(it.text.toString(), pos)
        dismiss()
    }

    /**
     * Returns the position given at construction; a selection made in this popup does not change
     * it.
     */
    fun getPos(): Int = pos

    /**
     * 设置添加屏幕的背景透明度
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    fun show(view: View?) {
        // 显示窗口
        // 设置Popupwindow显示位置（从底部弹出）
        if (view != null) {
            showAtLocation(view, Gravity.BOTTOM, 0, 0)
            // 设置背景色
            setBackgroundAlpha(0.5f)
        }
    }
}
