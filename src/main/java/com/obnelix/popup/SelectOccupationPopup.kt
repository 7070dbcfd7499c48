/*
 * Shows a bottom-sheet wheel picker for JobEntity items with cancel and confirm buttons. The
 * chosen item is kept in mEntity rather than read from the wheel index. It starts as the first
 * list element, is replaced each time the wheel settles, and is passed to onSelectJob by confirm
 * after dismissing. show() dims the activity window to half alpha. Dismissal restores full alpha
 * and cancels the activity's request tagged "getJobListData". Touching or dragging clears the
 * confirm button's selected state, and a settled selection sets it again.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.obnelix.R
import com.obnelix.ui.mine.user.edit.JobEntity
import com.obtalio.tbcommon.base.activity.BaseActivity

class SelectOccupationPopup(
    private val activity: BaseActivity,
    private val mList: List<JobEntity>?,
    private val onSelectJob: (JobEntity?) -> Unit
) : PopupWindow() {
    private lateinit var mWheelView: WheelView
    /**
     * Assigned only after initWheelView has run; the selection listener reads it through ?. when
     * it fires.
     */
    private var mAdapter: ArrayWheelAdapter<JobEntity>? = null
    /**
     * Holds the item that confirm will deliver; it stays null when the list is empty.
     */
    private var mEntity:JobEntity? = null

    init {
        //加载布局
        val inflater = LayoutInflater.from(activity)
        val  contentView = inflater.inflate(R.layout.popup_select_occupation, null, false)
        setContentView(contentView)
        width = -1
        height = -2
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))
        animationStyle = R.style.BottomPopupStyle

        setOnDismissListener {
            //恢复透明度
            setBackgroundAlpha(1f)
            // Any dismissal, including confirm, cancels the request tagged "getJobListData".
            activity.cancelRequest("getJobListData")
        }

        // The list must be non-null here, because `!!` throws on a null result. An empty list
        // leaves mEntity null.
        if(mList?.isNotEmpty()!!){
            mEntity = mList?.get(0)
        }

        contentView.findViewById<TextView>(R.id.mTvCancel).setOnClickListener { dismiss() }

        // Confirm delivers mEntity, the last settled item, or the first element if the wheel was
        // never moved.
        contentView.findViewById<TextView>(R.id.mTvOk).apply {
            setOnClickListener {
                dismiss()
                onSelectJob(mEntity)
            }

            isSelected = true
        }



        mWheelView = contentView.findViewById(R.id.mWheelView)
        initWheelView(mWheelView,contentView.findViewById<TextView>(R.id.mTvOk))

        mAdapter = ArrayWheelAdapter(mList)
        mWheelView.adapter = mAdapter


    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    /**
     * Dims the host window to 0.5 alpha until the dismiss listener resets it to 1.
     */
    fun show() {
        showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        setBackgroundAlpha(0.5f)
    }

    private fun initWheelView(wheelView: WheelView,view: View) {
        wheelView.setTextColorCenter(ContextCompat.getColor(activity,R.color.black))
        wheelView.setTextColorOut(ContextCompat.getColor(activity,R.color.color_464950_60))
        //分割线类型 WRAP 只显示分割线内容宽度，FILL填充整个宽度
        wheelView.setDividerType(WheelView.DividerType.WRAP)
        //分割线颜色
        wheelView.setDividerColor(ContextCompat.getColor(activity, R.color.color_translucent00))
        //字号
        wheelView.setTextSize(15f)
        // Cyclic scrolling is always off for this list.
        wheelView.setCyclic(false)
        // Maps the settled index back through the adapter to a JobEntity before marking confirm
        // selected again.
        wheelView.setOnItemSelectedListener(OnItemSelectedListener { index ->
            mEntity = mAdapter?.getItem(index) as JobEntity
            view.isSelected = true
        })

        // Returns false so the wheel still handles the touch itself.
        wheelView.setOnTouchListener { _, motionEvent ->
            when(motionEvent.action){
                MotionEvent.ACTION_DOWN->{
                    view.isSelected = false
                }
                MotionEvent.ACTION_CANCEL->{}
                MotionEvent.ACTION_UP->{}
                MotionEvent.ACTION_MOVE->{
                    view.isSelected = false
                }
            }
            false
        }

        wheelView.setAlphaGradient(true)
    }
}
