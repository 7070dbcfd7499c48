/*
 * Shows a full-width bottom sheet with a wheel picker over any list, plus a title, an optional
 * tips line, and cancel and confirm buttons. The constructor inflates the layout, wires the
 * buttons, styles the wheel and attaches an ArrayWheelAdapter over the list. show() anchors the
 * sheet at the bottom of the activity's root view and dims the activity window to half alpha, and
 * the dismiss listener restores it. The confirm button's selected state follows the wheel:
 * touching or dragging clears it, and a settled selection sets it again. Confirm looks up the
 * wheel's current index in the list and hands that element to onSelect.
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
import com.obtalio.tbcommon.base.activity.BaseActivity

class SelectFilterWheelPopup<T>(
    private val activity: BaseActivity,
    private val title: String,
    private val tips: String,
    private val mList: List<T>?,
    private val isCyclic: Boolean = false,
    private val onSelect: (T?) -> Unit
):PopupWindow() {
    private lateinit var mWheelView: WheelView
    private lateinit var mAdapter: ArrayWheelAdapter<T>
    init{
        //加载布局
        val inflater = LayoutInflater.from(activity)
        val  contentView = inflater.inflate(R.layout.popup_select_filter_wheel, null, false)
        setContentView(contentView)
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the sheet spans the screen width and is
        // only as tall as its content.
        width = -1
        height = -2
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        // A background drawable is set together with outside-touchable so that taps outside the
        // sheet dismiss it.
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))

        animationStyle = R.style.BottomPopupStyle

        // Every dismissal path, whether cancel, confirm or an outside tap, brings the host window
        // back to full alpha.
        setOnDismissListener {
            //恢复透明度
            setBackgroundAlpha(1f)
        }

        contentView.findViewById<TextView>(R.id.mTvCancel).setOnClickListener { dismiss() }

        contentView.findViewById<TextView>(R.id.mTvOk).setOnClickListener {
            // Dismiss runs before the callback, so the window is already restored when onSelect
            // runs. A null list gives the callback null instead of an element.
            dismiss()
            val entity = mList?.get(mWheelView.currentItem)
            onSelect(entity)
        }

        // The button starts selected because the wheel opens already resting on an item.
        contentView.findViewById<TextView>(R.id.mTvOk).isSelected = true



        contentView.findViewById<TextView>(R.id.mTitle).text = title

        // An empty tips string uses GONE, not INVISIBLE, so the row takes no space.
        if(tips.isNotEmpty()){
            contentView.findViewById<TextView>(R.id.mTvTips).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.mTvTips).text = tips
        }else{
            contentView.findViewById<TextView>(R.id.mTvTips).visibility = View.GONE
        }

        // mWheelView must be assigned before initWheelView and the adapter are applied to it.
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
     * Call this after construction; the host window stays at 0.5 alpha until the sheet is
     * dismissed.
     */
    fun show() {
        showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        setBackgroundAlpha(0.5f)
    }

    /**
     * Presets the wheel index. An index at or past the list size is ignored, and a null list
     * counts as size 0. With 5 items, 4 is applied and 5 is skipped. Any exception is caught and
     * printed.
     */
    fun wheelPosition(position: Int) {
        try {
            if(position<(mList?.size?:0)){
                mWheelView.currentItem = position
            }
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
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
        // Comes from the constructor and defaults to false, so by default the wheel stops at both
        // ends of the list.
        wheelView.setCyclic(isCyclic)
        // Fires when the wheel settles on an item, which marks confirm as selected again.
        wheelView.setOnItemSelectedListener(OnItemSelectedListener {
            view.isSelected = true
        })

        // Returning false leaves the gesture to the wheel's own scrolling; only the button state
        // changes here.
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
