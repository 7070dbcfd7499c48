/*
 * Shows a bottom popup with one cyclic wheel listing the entries of mList, and passes the picked
 * entry, possibly null, to onSelectJob. The wheel's selection listener stores the pick in mEntity,
 * which the Ok button reads. The host window is dimmed while the popup shows. Dismissal restores
 * it and asks the activity to cancel the request tagged "getJobListData".
 */
package com.obnelix.popup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.obnelix.R
import com.obnelix.ui.mine.user.edit.EducationEntity
import com.obtalio.tbcommon.base.activity.BaseActivity

class SelectEducationPopup(
    private val activity: BaseActivity,
    private val mList: List<EducationEntity>?,
    private val onSelectJob: (EducationEntity?) -> Unit
) : PopupWindow() {

    private var mEntity: EducationEntity? = null
    private var mAdapter: ArrayWheelAdapter<EducationEntity>? = null

    private lateinit var mWheelView: WheelView

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    init {
        val mLayoutInflater = LayoutInflater.from(activity)
        val mContiner = mLayoutInflater.inflate(R.layout.popup_select_occupation, null, false)
        contentView = mContiner

        //设置PopupWindow尺寸
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        //设置PopupWindow的背景
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))
        animationStyle = R.style.BottomPopupStyle
        // This runs on every dismissal, whether through Cancel, Ok or a touch outside the popup.
        setOnDismissListener {
            setBackgroundAlpha(1f)
            activity.cancelRequest("getJobListData")
        }

        mContiner.findViewById<TextView>(R.id.mTvCancel).setOnClickListener { dismiss() }
        mContiner.findViewById<TextView>(R.id.mTvOk).setOnClickListener {
            dismiss()

            // mEntity is set only after the wheel reports a selection. Pressing Ok before any
            // selection passes the item currently shown by the wheel, or null if there is none.
            onSelectJob(mEntity ?: mList?.getOrNull(mWheelView.currentItem))
        }

        mWheelView = mContiner.findViewById(R.id.mWheelView)

        // The selection listener is attached here before mAdapter is set; this works because the
        // listener reads mAdapter only when a selection is reported.
        initWheelView(mWheelView)

        mAdapter = ArrayWheelAdapter(mList)
        mWheelView.adapter = mAdapter
    }

    fun show() {
        showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        setBackgroundAlpha(0.5f)
    }

    private fun initWheelView(mWheelView: WheelView) {
        mWheelView.setTextColorCenter(ContextCompat.getColor(activity, R.color.colorTextWhite))
        mWheelView.setTextColorOut(Color.parseColor("#919191"))
        mWheelView.setDividerType(WheelView.DividerType.WRAP)
        mWheelView.setDividerColor(ContextCompat.getColor(activity, R.color.color_translucent00))
        mWheelView.setTextSize(15f)
        // Unlike the birthday and city wheels, this wheel is cyclic, so scrolling past the last
        // entry wraps around to the first.
        mWheelView.setCyclic(true)
        // Maps the reported index to an entry through the adapter built from mList.
        mWheelView.setOnItemSelectedListener { index: Int ->
            mEntity = mAdapter?.getItem(index) as EducationEntity
        }
        mWheelView.setAlphaGradient(true)
    }
}
