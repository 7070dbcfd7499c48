/*
 * Shows recruiter earnings: a cash balance, plus two ZmgDetailFragment pages under the tabs 奖励明细
 * and 提现记录. It also offers buttons to withdraw, invite through ShareCenterActivity, and open the
 * rules page. The tab strip and the ViewPager2 are linked in both directions by listeners, and
 * swiping is turned off, so the tabs are the only way to change pages. The balance is fetched from
 * getMyCash each time the screen resumes.
 */
package com.obnelix.ui.mine.user.zmg

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.AdapterFragmentPager
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.mine.post.TabEntity
import com.obnelix.ui.mine.user.yyd.ShareCenterActivity
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.net.BaseResultObserver

import kotlinx.android.synthetic.main.activity_zmg_center_detail.*

import qiu.niorgai.StatusBarCompat

class ZmgCenterDetailActivity:BaseActionBarActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()

        mLayoutBack?.setOnClickListener {
            onBackPressed()
        }

        tv_right.setOnClickListener {
            WebH5Activity.start(this, "收益规则说明", "https://www.app-host.example/webview-pages/incomerule.html")
        }

        mTvTiXian.setOnClickListener {
            ZmgWithawardActivity.start(this)
        }

        mTvinvite.setOnClickListener {
            ShareCenterActivity.start(this)
        }

        // Page order must match tabList below. Index 0 carries type "1" under the first tab, and
        // index 1 carries type "2" under the second.
        val mFragmentList = ArrayList<ZmgDetailFragment>()
        mFragmentList.add(ZmgDetailFragment().apply {
            arguments = Bundle().apply {
                putString("type", "1")
            }
        })

        mFragmentList.add(ZmgDetailFragment().apply {
            arguments = Bundle().apply {
                putString("type", "2")
            }
        })

        mViewPager?.adapter = AdapterFragmentPager(this, mFragmentList)
        // With two pages the limit is 2, so both fragments stay alive and switching tabs does not
        // recreate them.
        mViewPager?.offscreenPageLimit = mFragmentList.size
        // Swiping is disabled, so pages change only through onTabSelect.
        mViewPager.setUserInputEnabled(false)
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the tab highlight on the page that is now shown.
                sidTab.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        sidTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        val tabList = ArrayList<CustomTabEntity>()
        tabList.add(TabEntity("奖励明细", 0, 0))
        tabList.add(TabEntity("提现记录", 0, 0))
        sidTab.setTabData(tabList)
    }

    override fun onResume() {
        super.onResume()
        // Fetched here rather than in initData so the balance is refreshed every time the user
        // returns, for example after coming back from ZmgWithawardActivity.
        getMyCash()
    }

    override fun initData() {

    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_zmg_center_detail
    }

    /*设置系统状态栏颜色*/
    private fun initStatusBarView() {
        val p = mStatusBarView.layoutParams
        p.height = Apps.instance.mStatusBarViewHeight
        mStatusBarView.layoutParams = p
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun getMyCash() {
        requestHttpData("getMyCash",
            getProvider(UserServiceProvider::class.java).getMyCash(),
            object : BaseResultObserver<MyCash>() {
                override fun onRequestComplete(result: MyCash?) {
                    if (result != null) {
                        if (result.isReqSuccess()) {
                            // Only a non-null, successful result replaces the text; otherwise the
                            // previous balance stays on screen.
                            mTvPrice.text = result.data.cash
                        }
                    }
                }
            })
    }

    companion object {
        /**
         * A null activity is ignored, so nothing is started.
         */
        fun start(context: Activity?) {
            if (context == null) return
            val intent = Intent(context, ZmgCenterDetailActivity::class.java)
            context.startActivity(intent)
        }
    }

}
