/*
 * Shows a two-page carousel of use types: finding a match for oneself, or for someone else.
 * Tapping an option logs an analytics event and opens GuideChooseSexActivity. initView prepares
 * the views and the carousel timer, then clicks the first option itself and finishes. initData
 * marks the first start as done, builds both pages and starts the timer. indexpos is shared by the
 * timer and the page listener so both agree on the current page.
 */
package com.obnelix.ui.start.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.obnelix.R
import com.obnelix.adapter.ViewPagerFragmentAdapter
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.ui.start.guide.ChooseUseTypeFragment.Companion.getInstance
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_guide.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

/**
 * 选择使用类型（我要相亲 | 帮他人相亲）
 * @ClassName: ChooseUseTypeActivity
 */
class ChooseUseTypeActivity : BaseActionBarActivity() {

    companion object {

        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(this, ChooseUseTypeActivity::class.java))
            }
        }
    }

    /**
     * Index of the page shown, 0 or 1; set by the page listener on every selection and advanced by
     * the timer.
     */
    private var indexpos = 0
    private var countDowner: CountDownTimer? = null

    override fun setContentLayoutId(): Int = R.layout.activity_guide

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        fLayoutGuide.visibility = View.GONE
        fLayoutType.visibility = View.VISIBLE
        mLayoutType.visibility = View.VISIBLE
        mTv1.isSelected = true

        //选择类型自动轮播
        countDowner = object : CountDownTimer(5 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                indexpos += 1
                // Wraps to the other page: from page 1, 1 + 1 = 2 and 2 % 2 = 0, so the carousel
                // goes back to the first page.
                indexpos %= 2
                mViewPager.setCurrentItem(indexpos)
                // The restart goes through countDowner?, so once onDestroy has cleared the field a
                // still-pending post starts nothing.
                Handler(Looper.myLooper()!!).postDelayed({ countDowner?.start() }, 1000)
            }
        }

        // MINE goes with the guide_oneself event and OTHER with guide_children when opening
        // GuideChooseSexActivity.
        mTv1.setOnClickListener {
            MobclickAgent.onEvent(this, "guide_oneself")
            GuideChooseSexActivity.start(this, GuideChooseSexActivity.MINE)
        }

        mTv2.setOnClickListener {
            MobclickAgent.onEvent(this, "guide_children")
            GuideChooseSexActivity.start(this, GuideChooseSexActivity.OTHER)
        }

        // Selects the self option at once and closes this screen, so the flow goes straight to
        // GuideChooseSexActivity with MINE.
        mTv1.performClick()
        finish()
    }

    override fun initData() {
        //第一次启动APP
        CacheDataUtils.setFirstStart(false)

        val fragments = ArrayList<ChooseUseTypeFragment>().apply {
            this.add(getInstance(
                R.mipmap.icon_guide4,
                "我要征婚",
                "忙于工作、琐事的单身人士，脱单聚集地～"
            ))
            this.add(getInstance(
                R.mipmap.icon_guide5,
                "帮他人征婚",
                "帮助子女、朋友、亲戚脱单，高效更真实！"
            ))
        }
        mViewPager?.run {
            offscreenPageLimit = fragments.size
            adapter = ViewPagerFragmentAdapter(supportFragmentManager, fragments)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    // Keeps indexpos in step with swipes, so the next timed advance continues from
                    // the page the user chose.
                    indexpos = position
                    mIv1.setImageResource(R.drawable.shape_guide_indicator_false)
                    mIv2.setImageResource(R.drawable.shape_guide_indicator_false)
                    when (position) {
                        0 -> mIv1.setImageResource(R.drawable.shape_guide_indicator_true)
                        1 -> mIv2.setImageResource(R.drawable.shape_guide_indicator_true)
                    }
                }
            })
        }

        countDowner?.start()
    }

    /**
     * Closes this screen when an UpdateUserInfoEvent is posted; it is delivered on the main
     * thread, so finish runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserInfoData(event: UpdateUserInfoEvent) {
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        MobclickAgent.onEvent(this, "guide_backtrack")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from firing later and changing pages on a destroyed view.
        countDowner?.run {
            cancel()
            countDowner = null
        }
    }
}
