/*
 * Runs the three-page intro guide. initData marks the first start as done and fills the pager. The
 * next button steps through the pages and, on the last one, opens AccountNewActivity and closes
 * the guide. A page listener keeps the three indicators and the next button's icon in line with
 * the selected page, whether it was reached by swipe or by the button.
 */
package com.obnelix.ui.start.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.obnelix.R
import com.obnelix.adapter.ViewPagerFragmentAdapter
import com.obnelix.ui.account.AccountNewActivity
import com.obnelix.ui.start.guide.GuideFragment.Companion.getInstance
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import kotlinx.android.synthetic.main.activity_guide.*

/**
 * 新手指南
 * @ClassName: GuideActivity
 */
class GuideActivity : BaseActionBarActivity() {

    companion object {

        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(this, GuideActivity::class.java))
            }
        }
    }

    override fun setContentLayoutId(): Int = R.layout.activity_guide

    override fun initView(savedInstanceState: Bundle?) {
        // Each tap moves one page forward, and only a tap on the last page (index 2) leaves the
        // guide, so these cases must match the three pages built in initData.
        mIvNext?.setOnClickListener {
            when (mViewPager.currentItem) {
                0 -> mViewPager?.currentItem = 1
                1 -> mViewPager?.currentItem = 2
                2 -> {
                    AccountNewActivity.start(this)
                    finish()
                }
            }
        }
    }

    override fun initData() {
        //第一次启动APP
        CacheDataUtils.setFirstStart(false)

        val fragments = ArrayList<GuideFragment>().apply {
            this.add(getInstance(
                R.mipmap.icon_guide1,
                "遇见你",
                "是我这辈子最大的惊喜"))
            this.add(getInstance(
                R.mipmap.icon_guide2,
                "谈恋爱挺麻烦的",
                "以后就麻烦你了"))
            this.add(getInstance(
                R.mipmap.icon_guide3,
                "我知道你也在向我靠近",
                "星河万顷都是我的见面礼"))
        }
        mViewPager?.run {
            // Set to the page count, 3, so every page stays created while swiping back and forth.
            offscreenPageLimit = fragments.size
            adapter = ViewPagerFragmentAdapter(supportFragmentManager, fragments)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Resets every indicator and the next icon first, then marks only the selected
                // page; for example, position 2 lights the third indicator and switches the next
                // icon to its active image.
                override fun onPageSelected(position: Int) {
                    mViewIndicator1?.setImageResource(R.drawable.shape_guide_indicator_false)
                    mViewIndicator2?.setImageResource(R.drawable.shape_guide_indicator_false)
                    mViewIndicator3?.setImageResource(R.drawable.shape_guide_indicator_false)
                    mIvNext?.setImageResource(R.mipmap.icon_guide_next_false)
                    when (position) {
                        0 -> mViewIndicator1?.setImageResource(R.drawable.shape_guide_indicator_true)
                        1 -> mViewIndicator2?.setImageResource(R.drawable.shape_guide_indicator_true)
                        2 -> {
                            mViewIndicator3?.setImageResource(R.drawable.shape_guide_indicator_true)
                            mIvNext?.setImageResource(R.mipmap.icon_guide_next_true)
                        }
                    }
                }
            })
        }
    }
}
