/*
 * Shows the user's posts and collected posts as two swipeable pages under a two-tab strip. A
 * page-change callback and a tab listener keep the two in step: swiping moves the tab indicator,
 * and tapping a tab moves the pager. Both lists are filled by index, so tab i always stands for
 * page i.
 */
package com.obnelix.ui.mine.post

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obnelix.R
import com.obnelix.adapter.AdapterFragmentPager
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

import kotlinx.android.synthetic.main.activity_my_post.*

/**
 * 我的动态: the current user's posts (MyPostFragment) and collected posts (PostCollectFragment),
 * one tab each.
 */
class MyPostActivity : BaseActionBarActivity() {

    companion object {
        /**
         * A null context opens nothing.
         */
        fun start(context: Context?) {
            context?.let {
                it.startActivity(Intent(it, MyPostActivity::class.java))
            }
        }
    }

    override fun setContentLayoutId(): Int = R.layout.activity_my_post

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("我的动态").setLeftBack()

        // Page order must match the tab order below.
        val mFragmentList = ArrayList<Fragment>()
        mFragmentList.add(MyPostFragment())
        mFragmentList.add(PostCollectFragment())

        mViewPager.adapter = AdapterFragmentPager(this, mFragmentList)
        // A limit equal to the page count (two) keeps both fragments alive, so switching tabs does
        // not recreate the other page.
        mViewPager.offscreenPageLimit = mFragmentList.size
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // This runs for swipes and for changes made through currentItem, so the indicator
                // follows either.
                sidTab.currentTab = position
            }
        })

        sidTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            // Tapping the tab that is already shown does nothing.
            override fun onTabReselect(position: Int) {
            }
        })
        // The tabs have no icons; text and indicator take the app's dark text colours.
        sidTab.setIconVisible(false)
        sidTab.setTextSelectColor(ContextCompat.getColor(this, R.color.color_191b20))
        sidTab.setTextUnselectColor(ContextCompat.getColor(this, R.color.color_989899))
        sidTab.setIndicatorColor(ContextCompat.getColor(this, R.color.color_00b5dc))
        val tabList = ArrayList<CustomTabEntity>()
        // Both icon ids are 0, which matches setIconVisible(false) above.
        tabList.add(TabEntity("我的动态", 0, 0))
        tabList.add(TabEntity("我的收藏", 0, 0))
        sidTab.setTabData(tabList)
    }

    override fun initData() {
    }
}
