/*
 * Collects sex and birth date as the next profile step and saves both with one updateUserData
 * call. Three cyclic wheels pick the year, month and day. A change of year or month rebuilds the
 * day wheel's adapter for that month's length and clamps the chosen day into it. The selected
 * values live in the mAge fields and sex, and updateSexAgeData formats them into a zero-padded
 * birthday string. A successful save opens ProfileHeightActivity, and a UserInfoCompleteEvent
 * closes the screen.
 */
package com.obnelix.ui.mine.user.profile

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.NumericWheelAdapter
import com.contrarywind.view.WheelView
import com.obnelix.R
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import java.util.ArrayList
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class ProfileSexAgeActivity : BaseActionBarActivity() {

    /**
     * Starting values used until a wheel fires. The year wheel is preset to 1990 to match; the
     * month stays at 1, which gives a 31-day wheel on first load.
     */
    private var mAgeYear = 1990
    private var mAgeMonth = 1
    private var mAgeDay = 1
    /**
     * Sent to the server as the sex value: the male layout sets "1" and the woman layout sets "2".
     */
    private var sex = "1"

    override fun setContentLayoutId(): Int {
        return R.layout.activity_profile_sex_age
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<FrameLayout>(R.id.mLayoutMale)?.setOnClickListener {
            findViewById<View>(R.id.mViewMale)?.visibility = View.VISIBLE
            findViewById<View>(R.id.mViewWoman)?.visibility = View.GONE
            sex = "1"
        }

        findViewById<FrameLayout>(R.id.mLayoutWoman)?.setOnClickListener {
            findViewById<View>(R.id.mViewMale)?.visibility = View.GONE
            findViewById<View>(R.id.mViewWoman)?.visibility = View.VISIBLE
            sex = "2"
        }

        findViewById<ImageView>(R.id.mIvNext).setOnClickListener {
            updateSexAgeData()
        }
    }

    override fun initData() {
        createActionBar().setLeftBack()

        setBirthdayData()
    }


    /**
     * Builds the wheels in order year, month, day because setDayData reads mAgeYear and mAgeMonth
     * to size the day wheel.
     */
    private fun setBirthdayData() {
        val yearView = findViewById<WheelView>(R.id.mWheelViewYear)
        initWheelView(yearView, "年")
        setYearData()

        val monthView = findViewById<WheelView>(R.id.mWheelViewMonth)
        initWheelView(monthView, "月")
        setMonthData()

        val dayView = findViewById<WheelView>(R.id.mWheelViewDay)
        initWheelView(dayView, "日")
        setDayData()
    }

    private fun setYearData() {
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        // Covers the current year and the 100 years before it, which is 101 items, so index 0 is
        // the year 100 years back.
        val yearAdapter =
            NumericWheelAdapter(currentYear - 100, currentYear)
        findViewById<WheelView>(R.id.mWheelViewYear).adapter = yearAdapter
        findViewById<WheelView>(R.id.mWheelViewYear).setOnItemSelectedListener {
            // The year matters to the day count only for February leap years, but setDayData is
            // rerun on every year change.
            mAgeYear = yearAdapter.getItem(it).toString().toInt()
            setDayData()
            showCurrentAge()
        }
        // Preselect 1990, matching the default mAgeYear
        findViewById<WheelView>(R.id.mWheelViewYear).currentItem =
            100 - (currentYear - 1990)
    }

    private fun setMonthData() {
        val monthStrList = ArrayList<String>()
        for (i in 1..12) {
            monthStrList.add(i.toString())
        }
        // The label list above is not passed to the wheel; the numeric adapter supplies the months
        // itself.
        val monthAdapter = NumericWheelAdapter(1, 12)
        findViewById<WheelView>(R.id.mWheelViewMonth).adapter = monthAdapter
        findViewById<WheelView>(R.id.mWheelViewMonth).setOnItemSelectedListener {
            mAgeMonth = monthAdapter.getItem(it).toString().toInt()
            setDayData()
        }
    }

    /**
     * Picks the month's length, using the Gregorian leap rule for February. For example, 2000 is
     * divisible by 400 and gets 29 days, while 1900 is divisible by 100 but not 400 and gets 28.
     */
    private fun setDayData() {
        when (mAgeMonth) {
            1, 3, 5, 7, 8, 10, 12 -> findViewById<WheelView>(R.id.mWheelViewDay).adapter =
                NumericWheelAdapter(1, 31)
            4, 6, 9, 11 -> findViewById<WheelView>(R.id.mWheelViewDay).adapter =
                NumericWheelAdapter(1, 30)
            else -> if (mAgeYear % 4 == 0 && mAgeYear % 100 != 0 || mAgeYear % 400 == 0) {
                findViewById<WheelView>(R.id.mWheelViewDay).adapter =
                    NumericWheelAdapter(1, 29)
            } else {
                findViewById<WheelView>(R.id.mWheelViewDay).adapter =
                    NumericWheelAdapter(1, 28)
            }
        }
        // Keep the chosen day within the new month's length and show it on the wheel.
        val dayCount = findViewById<WheelView>(R.id.mWheelViewDay).adapter.itemsCount
        // For example, day 31 followed by a switch to April gives a dayCount of 30, so mAgeDay
        // becomes 30 and the wheel goes to index 29.
        if (mAgeDay > dayCount) mAgeDay = dayCount
        findViewById<WheelView>(R.id.mWheelViewDay).currentItem = mAgeDay - 1
        // Attached again after each adapter swap and reads from whichever adapter is current.
        // mAgeDay otherwise changes only when the day wheel itself fires.
        findViewById<WheelView>(R.id.mWheelViewDay).setOnItemSelectedListener {
            mAgeDay = (findViewById<WheelView>(R.id.mWheelViewDay).adapter.getItem(it).toString()).toInt()
        }
    }

    /**
     * Subtracts whole calendar years only, so month and day have no effect. It runs only from the
     * year wheel listener, so the text stays unchanged until the year wheel moves.
     */
    private fun showCurrentAge() {
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        val age = currentYear - mAgeYear
        findViewById<TextView>(R.id.mTvCurrentAge).text = age.toString()
    }

    /**
     * Cyclic wheels wrap around, so scrolling past the last value returns to the first, which
     * includes wrapping from the current year back to 100 years before it.
     */
    private fun initWheelView(mWheelView: WheelView, label: String) {
        mWheelView.setTextColorCenter(ContextCompat.getColor(applicationContext, R.color.colorTextWhite))
        mWheelView.setTextColorOut(Color.parseColor("#919191"))
        mWheelView.setDividerType(WheelView.DividerType.WRAP)
        mWheelView.setDividerColor(ContextCompat.getColor(applicationContext, R.color.color_translucent00))
        mWheelView.setLabel(label)
        mWheelView.setTextSize(15f)
        mWheelView.setCyclic(true)
    }

    /**
     * Formats the birthday as year-month-day with month and day padded to two digits, so month 3
     * and day 7 become "03" and "07".
     */
    private fun updateSexAgeData() {
        showLoadDialog()

        val mBirthdayBuilder = StringBuilder()
        mBirthdayBuilder.append(mAgeYear).append("-")
        if (mAgeMonth < 10){
            mBirthdayBuilder.append("0")
        }
        mBirthdayBuilder.append(mAgeMonth).append("-")
        if (mAgeDay < 10){
            mBirthdayBuilder.append("0")
        }
        mBirthdayBuilder.append(mAgeDay)

        val params = ArrayMap<String, Any>()
        params["sex"] = sex
        params["birthday"] = mBirthdayBuilder.toString()
        // Logs the built birthday string at error level before the request is sent.
        Timber.e("生日："+ mBirthdayBuilder)
        requestHttpData(
            "updateSexAgeData",
            getProvider(UserServiceProvider::class.java).updateUserData(params),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    // A failed save only closes the loading dialog and leaves the user on this
                    // screen to try again.
                    if (result != null && result.isReqSuccess()) {
                        ProfileHeightActivity.start(this@ProfileSexAgeActivity)
                    }
                }
            }
        )
    }


    /**
     * Shares the event with the nickname screen, so each open profile step closes when it is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        finish()
    }


    companion object {

        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, ProfileSexAgeActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

}
