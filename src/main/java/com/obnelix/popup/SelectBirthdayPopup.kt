/*
 * Shows a bottom popup with three wheels for year, month and day, and hands the chosen date to
 * onSelectBirthday as a "yyyy-MM-dd" string. The wheels write their picks into mAgeYear, mAgeMonth
 * and mAgeDay. A change of year or month rebuilds the day wheel so that its length fits that
 * month. While the popup is open the host window is dimmed to half alpha, and dismissal restores
 * it.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.contrarywind.view.WheelView
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActivity
import java.util.Calendar

class SelectBirthdayPopup(private val activity: BaseActivity, private val onSelectBirthday: (String) -> Unit) : PopupWindow() {

    // 生日
    private var mAgeYear = 1990
    private var mAgeMonth = 1
    private var mAgeDay = 1

    private var mWheelViewYear: WheelView
    private var mWheelViewMonth: WheelView
    private var mWheelViewDay: WheelView

    /**
     * Dims or restores the whole activity window; the attributes are written back because changing
     * the fetched LayoutParams alone does not apply them.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    init {
        val mLayoutInflater = LayoutInflater.from(activity)
        val mContiner = mLayoutInflater.inflate(R.layout.popup_select_birthday, null, false)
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
        // Any dismissal, whether by Cancel, Ok or a touch outside, returns the window to full
        // alpha after show dimmed it.
        setOnDismissListener { setBackgroundAlpha(1f) }

        mContiner.findViewById<TextView>(R.id.mTvCancel).setOnClickListener { dismiss() }
        mContiner.findViewById<TextView>(R.id.mTvOk).setOnClickListener {
            dismiss()
            // Month and day are zero-padded to two digits, so year 1990, month 3 and day 7 give
            // "1990-03-07".
            val stringBuilder = StringBuilder()
            stringBuilder.append(mAgeYear).append("-")
            if (mAgeMonth < 10) {
                stringBuilder.append("0")
            }
            stringBuilder.append(mAgeMonth).append("-")
            if (mAgeDay < 10) {
                stringBuilder.append("0")
            }
            stringBuilder.append(mAgeDay)

            onSelectBirthday(stringBuilder.toString())
        }
        mContiner.findViewById<TextView>(R.id.mTvOk).isSelected = true

        mWheelViewYear = mContiner.findViewById(R.id.mWheelViewYear)
        mWheelViewMonth = mContiner.findViewById(R.id.mWheelViewMonth)
        mWheelViewDay = mContiner.findViewById(R.id.mWheelViewDay)

        initBirthday(mContiner.findViewById(R.id.mTvOk))
    }

    fun show() {
        showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        setBackgroundAlpha(0.5f)
    }

    /**
     * 初始化年、月、日滚轮
     * @param mTvOk 确定按钮
     */
    private fun initBirthday(mTvOk: View) {
        // Year and month are set up before the day wheel because setDayData reads mAgeYear and
        // mAgeMonth to size the day list.
        initWheelView(mWheelViewYear, "年", mTvOk)
        setYearData(mTvOk)
        initWheelView(mWheelViewMonth, "月", mTvOk)
        setMonthData(mTvOk)
        initWheelView(mWheelViewDay, "日", mTvOk)
        setDayData(mTvOk)
    }

    private fun setYearData(mTvOk: View) {
        // 取前100年
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The range runs from a hundred years back through the current year, which makes 101
        // entries with the earliest year at index 0.
        val yearAdapter = NumericWheelAdapter(year - 100, year)
        mWheelViewYear.adapter = yearAdapter
        mWheelViewYear.setOnItemSelectedListener { index: Int ->
            mAgeYear = yearAdapter.getItem(index).toString().toInt()
            mTvOk.isSelected = true

            // Only February depends on the year (28 or 29 days), but the day wheel is rebuilt on
            // every year change.
            setDayData(mTvOk)
        }
        // Preselects 1990 to match mAgeYear: with current year Y the first entry is Y-100, so 1990
        // sits at index 1990-(Y-100) = 100-(Y-1990).
        mWheelViewYear.currentItem = 100 - (year - 1990)
    }

    private fun setMonthData(mTvOk: View) {
        val months: MutableList<String> = ArrayList()
        for (i in 1..12) {
            months.add("$i")
        }
        val monthAdapter = NumericWheelAdapter(1, 12)
        mWheelViewMonth.adapter = monthAdapter
        // Each month pick is read back through getItem, and the day wheel is then rebuilt so its
        // length matches the new month.
        mWheelViewMonth.setOnItemSelectedListener { index: Int ->
            mAgeMonth = monthAdapter.getItem(index).toString().toInt()
            mTvOk.isSelected = true

            setDayData(mTvOk)
        }
    }

    private fun setDayData(mTvOk: View) {
        when (mAgeMonth) {
            1, 3, 5, 7, 8, 10, 12 -> {
                val dayAdapter = NumericWheelAdapter(1, 31)
                mWheelViewDay.adapter = dayAdapter
            }
            4, 6, 9, 11 -> {
                val dayAdapter = NumericWheelAdapter(1, 30)
                mWheelViewDay.adapter = dayAdapter
            }
            else -> {
                val year = mAgeYear

                // 计算2月天数
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    val dayAdapter = NumericWheelAdapter(1, 29)
                    mWheelViewDay.adapter = dayAdapter
                } else {
                    val dayAdapter = NumericWheelAdapter(1, 28)
                    mWheelViewDay.adapter = dayAdapter
                }
            }
        }
        // Clamps the kept day to the new month's length, so day 31 becomes 30 after a switch to
        // April and 28 after a switch to February 1990; the wheel index is the day minus one.
        mAgeDay = mAgeDay.coerceAtMost(mWheelViewDay.adapter.itemsCount)
        mWheelViewDay.currentItem = mAgeDay - 1
        // The listener is registered again with each rebuild and reads the day through whichever
        // adapter the wheel holds at that moment.
        mWheelViewDay.setOnItemSelectedListener { index: Int ->
            mAgeDay = mWheelViewDay.adapter.getItem(index).toString().toInt()
            mTvOk.isSelected = true
        }
    }

    private fun initWheelView(mWheelView: WheelView, text: String, mTvOk: View) {
        mWheelView.setTextColorCenter(ContextCompat.getColor(activity, R.color.color_1B1C1D))
        mWheelView.setTextColorOut(ContextCompat.getColor(activity, R.color.color_black_38))
        mWheelView.setDividerType(WheelView.DividerType.WRAP)
        mWheelView.setDividerColor(ContextCompat.getColor(activity, R.color.color_translucent00))
        mWheelView.setLabel(text)
        mWheelView.setTextSize(15f)
        mWheelView.setCyclic(false)
        mWheelView.setAlphaGradient(true)
        // Returning false leaves the event to the wheel so scrolling still works; a finger down or
        // moving only clears the Ok view's selected flag, and a reported selection sets it again.
        mWheelView.setOnTouchListener { _: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                mTvOk.isSelected = false
            }
            false
        }
    }
}
