/*
 * Shows a bottom popup with a province wheel and a city wheel, and returns the chosen pair through
 * onSelectCity. Provinces come from proList, and each province's cities come from cityMap under
 * that province's id. Picking a province swaps the city wheel to that province's list and resets
 * it to the first entry. mPro and mCity track the current pair and start as the first province and
 * its first city. The host window is dimmed while the popup shows and restored on dismiss.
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
import com.obnelix.ui.mine.user.edit.CityDataEntity
import com.obtalio.tbcommon.base.activity.BaseActivity

class SelectCityPopup(
    private val activity: BaseActivity,
    private val proList: List<CityDataEntity>,
    private val cityMap: Map<String, List<CityDataEntity>>,
    private val onSelectCity: (CityDataEntity, CityDataEntity) -> Unit
) : PopupWindow() {

    // 省份
    private var mPro: CityDataEntity? = null
    private var mProAdapter: ArrayWheelAdapter<CityDataEntity>? = null

    // 城市
    private var mCity: CityDataEntity? = null
    private var mCityAdapter: ArrayWheelAdapter<CityDataEntity>? = null

    private var mWheelViewProvince: WheelView
    private var mWheelViewCity: WheelView

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    init {
        val mLayoutInflater = LayoutInflater.from(activity)
        val mContiner = mLayoutInflater.inflate(R.layout.popup_select_city, null, false)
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
        setOnDismissListener { setBackgroundAlpha(1f) }

        mContiner.findViewById<TextView>(R.id.mTvCancel).setOnClickListener { dismiss() }
        mContiner.findViewById<TextView>(R.id.mTvOk).setOnClickListener {
            dismiss()

            // The popup closes either way, but the callback runs only when both values are known;
            // mCity is null when cityMap has no entry for the current province's id.
            if (mPro != null && mCity != null) {
                onSelectCity(mPro!!, mCity!!)

            }
        }

        mWheelViewProvince = mContiner.findViewById(R.id.mWheelViewProvince)
        mWheelViewCity = mContiner.findViewById(R.id.mWheelViewCity)

        initWheelView(mWheelViewProvince)
        initWheelView(mWheelViewCity)

        setWheelData(proList, cityMap)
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
        mWheelView.setTextSize(14f)
        mWheelView.setCyclic(false)
        mWheelView.setAlphaGradient(true)
    }

    private fun setWheelData(proList: List<CityDataEntity>, cityMap: Map<String, List<CityDataEntity>>) {
        // proList must not be empty, since its first entry becomes the initial province.
        mPro = proList[0]
        mProAdapter = ArrayWheelAdapter(proList)
        mWheelViewProvince.adapter = mProAdapter
        mCity = cityMap[proList[0].id]?.get(0)
        mCityAdapter = ArrayWheelAdapter(cityMap[proList[0].id])
        mWheelViewCity.adapter = mCityAdapter

        mWheelViewProvince.setOnItemSelectedListener { index: Int ->
            mPro = proList[index]
            // A new adapter is built for the chosen province, and the city wheel returns to index
            // 0 so that mCity, set to that list's first entry, matches what is shown.
            mCityAdapter = ArrayWheelAdapter(cityMap[proList[index].id])
            mWheelViewCity.adapter = mCityAdapter
            mWheelViewCity.currentItem = 0
            mCity = cityMap[proList[index].id]?.get(0)
        }

        mWheelViewCity.setOnItemSelectedListener { index: Int ->
            mCity = cityMap[mPro?.id]?.get(index)
        }
    }
}
