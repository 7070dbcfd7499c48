/*
 * Shows a bottom-anchored filter sheet where the user picks an age on a seek bar and labels from
 * two horizontal lists, then hands the result to onCondition as three strings. The init block
 * builds the whole view once. show() displays it and dims the activity window, and the dismiss
 * listener restores full opacity. Tapping the matching button dismisses the sheet first and then
 * reads the seek bar, the age label and both adapters. The callback therefore gets the state at
 * the moment of the tap.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.VipScreenLabelAdapter
import com.obnelix.ui.mine.user.profile.ProfileLabelEntity
import com.obtalio.tbcommon.base.activity.BaseActivity
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * onCondition receives the age text, the character labels and the interest labels, in that order,
 * as built by screenConditions.
 */
class VipScreenPopup(
    private val activity: BaseActivity,
    private val mCharacterList: List<ProfileLabelEntity>?,
    private val mInterestsList: List<ProfileLabelEntity>?,
    private val onCondition: (String, String, String) -> Unit
) :
    PopupWindow() {

    /**
     * Its text is both the visible label and the age value that screenConditions reads back, so
     * its format is part of the callback's output.
     */
    private lateinit var mTvAge: TextView
    private lateinit var mSeekBar: SeekBar

    /**
     * Both adapters are assigned during init, before any click can reach them.
     */
    private var mCharacterAdapter: VipScreenLabelAdapter? = null
    private var mInterestsAdapter: VipScreenLabelAdapter? = null

    init {
        val inflater = LayoutInflater.from(activity)
        val popupView = inflater.inflate(R.layout.popup_vip_screen, null, false)

        contentView = popupView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        //设置PopupWindow可获得焦点，可触摸
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true

        //设置背景颜色
        setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    activity,
                    R.color.color_translucent00
                )
            )
        )

        //设置弹出动画
        animationStyle = R.style.BottomPopupStyle


        // Runs however the popup closes (outside touch, back, or the matching button), undoing the
        // 0.5 dimming applied in show().
        setOnDismissListener {
            setBackgroundAlpha(1f)
        }

        setCharacterData(popupView)

        setInterestData(popupView)

        mTvAge = popupView.findViewById(R.id.mTvAge)

        mSeekBar = popupView.findViewById(R.id.mSeekBar)


        // 14dp in pixels, subtracted from the track width so the label's left margin at full
        // progress stops that far short of the right edge.
        val scale = AutoSizeUtils.dp2px(activity.applicationContext, 14f)

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                if (progress > 0) {
                    // For example, a 700 px bar with a 42 px scale at progress 50 gives (700 - 42)
                    // * 50 / 100 = 329 px. Multiplying before dividing keeps integer precision.
                    val mLeft = (mSeekBar.width - scale) * progress / 100


                    val lp = mTvAge.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = mLeft
                    mTvAge.layoutParams = lp

                    if (progress == 100) {
                        mTvAge.text = "35+"
                    } else {
                        // Maps progress 1 to 99 onto ages 18 to 34 with integer division: progress
                        // 50 gives 18 + 850 / 100 = 26, and progress 99 gives 18 + 1683 / 100 =
                        // 34.
                        mTvAge.text = (18 + progress * 17 / 100).toString()
                    }

                } else {
                    // At progress 0 the label is pinned to the left edge and shows the lowest age,
                    // 18.
                    val lp = mTvAge.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = 0
                    mTvAge.layoutParams = lp
                    mTvAge.text = "18"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        // Dismissal runs before screenConditions, so the window opacity is already restored when
        // onCondition fires. The popup's views are still readable after dismissal.
        popupView.findViewById<TextView>(R.id.mTvMatching).setOnClickListener {
            this.dismiss()

            screenConditions()
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 0-1.0
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        // The attributes must be assigned back to the window for the new alpha to take effect on
        // the whole activity window.
        val lp = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    private fun setCharacterData(view: View) {
        view.findViewById<RecyclerView>(R.id.mRecyclerViewCharacter).layoutManager =
            LinearLayoutManager(
                activity.applicationContext, LinearLayoutManager.HORIZONTAL, false
            )

        mCharacterAdapter = VipScreenLabelAdapter(mCharacterList as MutableList<ProfileLabelEntity>)

        // Each tap calls changePosition with the tapped index, then rebuilds the header from
        // getLabelCountData, so the header shows the adapter's state after the change.
        mCharacterAdapter?.setOnItemClickListener { adapter, _, position ->
            mCharacterAdapter?.changePosition(position)

            view.findViewById<TextView>(R.id.mTvCharacterCount).text =
                "性格（${mCharacterAdapter?.getLabelCountData()}）"
        }

        view.findViewById<RecyclerView>(R.id.mRecyclerViewCharacter).adapter = mCharacterAdapter

        // Initial header shows zero selected out of the list size.
        view.findViewById<TextView>(R.id.mTvCharacterCount).text = "性格（0/${mCharacterList?.size}）"
    }

    private fun setInterestData(view: View) {
        view.findViewById<RecyclerView>(R.id.mRecyclerViewInterest).layoutManager =
            LinearLayoutManager(
                activity.applicationContext, LinearLayoutManager.HORIZONTAL, false
            )

        mInterestsAdapter = VipScreenLabelAdapter(mInterestsList as MutableList<ProfileLabelEntity>)

        // Same flow as the character list, but it rewrites the mTvInterest header.
        mInterestsAdapter?.setOnItemClickListener { adapter, _, position ->
            mInterestsAdapter?.changePosition(position)

            view.findViewById<TextView>(R.id.mTvInterest).text =
                "兴趣（${mInterestsAdapter?.getLabelCountData()}）"


        }

        view.findViewById<RecyclerView>(R.id.mRecyclerViewInterest).adapter = mInterestsAdapter

        view.findViewById<TextView>(R.id.mTvInterest).text = "兴趣（0/${mInterestsList?.size}）"

    }

    fun show() {
        // Anchored to the bottom of the activity's root view with no offset. Dimming is applied
        // only after the popup is shown.
        showAtLocation(activity.getRootView(), Gravity.BOTTOM, 0, 0)

        setBackgroundAlpha(0.5f)

    }

    private fun screenConditions() {
        var mAge = mTvAge.text.toString()

        // At full progress the label reads "35+", but the callback receives the range "35~100"
        // instead. Lower values pass the single age shown on the label.
        if (mSeekBar.progress >= 100) {
            mAge = "35~100"
        }

        // Falls back to an empty string if the adapter is absent.
        val mCharacter = mCharacterAdapter?.getLabelData() ?: ""
        val mInterest = mInterestsAdapter?.getLabelData() ?: ""

        onCondition(mAge, mCharacter, mInterest)
    }
}
