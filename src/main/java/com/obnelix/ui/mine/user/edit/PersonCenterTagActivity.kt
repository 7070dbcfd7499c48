/*
 * Edits a user's personality tags across three tag pages and submits the result. The map passed in
 * through start is handed to three PersonCentertagFragment instances shown in a ViewPager, whose
 * pages are kept in step with a three-button RadioGroup. Each fragment reports through its
 * CallBack whether saving should be allowed, and the save button's clickable state doubles as the
 * "something changed" flag read by the save and back handlers. Saving merges each fragment's
 * getInfo map into mUserParams, strips three list keys, and posts the map through updateUserData.
 * Success notifies listeners via EventBus and closes the screen.
 */
package com.obnelix.ui.mine.user.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.view.View
import android.widget.RadioGroup

import androidx.viewpager.widget.ViewPager

import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.ViewPagerFragmentAdapter
import com.obnelix.dialog.CommonDialog
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.popup.TipsPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils

import kotlinx.android.synthetic.main.activity_person_center_tag.*

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

/**
 * 个人中心-编辑-个人性格标签
 *
 */
class PersonCenterTagActivity : BaseActionBarActivity() {


    /**
     * 用户信息参数map
     **/
    private lateinit var mUserParams: HashMap<String, Any>
    private var alphaMaxOffset: Int = 0
    private var fragment1: PersonCentertagFragment? = null
    private var fragment2: PersonCentertagFragment? = null
    private var fragment3: PersonCentertagFragment? = null
    /**
     * Bound to the main looper so the delayed tip popup runs on the UI thread; its pending posts
     * are removed in onDestroy.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    override fun setContentLayoutId(): Int {
        return R.layout.activity_person_center_tag
    }

    /**
     * Sizes the placeholder view to the app-wide status bar height so content starts below the
     * translucent status bar, which is given dark icons.
     */
    private fun initStatusBarView() {
        var layoutParams = mStatusBarView.layoutParams
        layoutParams.height = Apps.getInstance().mStatusBarViewHeight
        mStatusBarView.layoutParams = layoutParams
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        // mutate gives this toolbar its own drawable state, so setting alpha to 0 does not change
        // other views sharing the same background.
        val drawable = mToolbar?.background?.mutate()
        drawable?.alpha = 0//灰底色完全透明
        alphaMaxOffset = AutoSizeUtils.dp2px(applicationContext, 100f)
    }

    override fun initView(savedInstanceState: Bundle?) {

        initStatusBarView()
        //头部title栏返回按钮监听
        mLayoutBack?.setOnClickListener {
            onBackPressed()
        }
        //底部完成按钮监听
        mTvSave.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                if (checkIsUpdateInfo()) {
                    saveInfo()
                }
            }
        })
        // Save starts disabled and is only enabled by a fragment callback, so leaving untouched
        // goes straight back without the save prompt.
        mTvSave.isClickable = false

    }

    override fun initData() {
        // The non-null cast throws if the "map" extra is absent, so the screen must be opened
        // through start.
        mUserParams = intent.getSerializableExtra("map") as HashMap<String, Any>
        // Only when the cached user's self field is "2" is a hint shown, anchored to v_1 after 500
        // ms; onDestroy removes it if the screen closes first.
        if (CacheDataUtils.getUserInfoData()?.self == "2") {
            mHandler.postDelayed({
                val tipsPopup = TipsPopup(this, "该页面需要选择您帮发的人个性标签～\n多选几个哟～")
                tipsPopup.show(v_1)
            }, 500)
        }
        initViewPager()
    }

    private fun initViewPager() {
        val fragmentList = ArrayList<PersonCentertagFragment>()
        // The three pages differ only by the type string "1", "2" or "3"; each receives
        // mUserParams.
        fragment1 = PersonCentertagFragment.getInstance("1", mUserParams)
        fragment2 = PersonCentertagFragment.getInstance("2", mUserParams)
        fragment3 = PersonCentertagFragment.getInstance("3", mUserParams)
        fragmentList.add(fragment1!!)
        fragmentList.add(fragment2!!)
        fragmentList.add(fragment3!!)
        // With three pages and a limit of 3, every page stays attached, so all three fragments are
        // kept while swiping.
        mViewPager?.offscreenPageLimit = fragmentList.size
        mViewPager?.adapter = ViewPagerFragmentAdapter(supportFragmentManager, fragmentList)
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {


            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Mirrors the radio group listener below, so swiping and tapping a tab both keep page
            // and button selection aligned.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> rdbt_1.isChecked = true
                    1 -> rdbt_2.isChecked = true
                    2 -> rdbt_3.isChecked = true
                }
            }
        })
        rdgb.setOnCheckedChangeListener { _: RadioGroup?, checkId: Int ->
            when (checkId) {
                R.id.rdbt_1 -> mViewPager.currentItem = 0
                R.id.rdbt_2 -> mViewPager.currentItem = 1
                R.id.rdbt_3 -> mViewPager.currentItem = 2
            }
        }
        // All three callbacks write the same button, so the most recent report wins: if page 1
        // reports true and page 2 then reports false, save becomes disabled.
        fragment1?.setCallBack(object : PersonCentertagFragment.CallBack {
            override fun isClick(isClick: Boolean) {
                if (isClick) {
                    mTvSave?.isClickable = true
                    mTvSave?.isSelected = true
                } else {
                    mTvSave?.isClickable = false
                    mTvSave?.isSelected = false
                }
            }
        })
        fragment2?.setCallBack(object : PersonCentertagFragment.CallBack {
            override fun isClick(isClick: Boolean) {
                if (isClick) {
                    mTvSave?.isClickable = true
                    mTvSave?.isSelected = true
                } else {
                    mTvSave?.isClickable = false
                    mTvSave?.isSelected = false
                }
            }
        })
        fragment3?.setCallBack(object : PersonCentertagFragment.CallBack {
            override fun isClick(isClick: Boolean) {
                if (isClick) {
                    mTvSave?.isClickable = true
                    mTvSave?.isSelected = true
                } else {
                    mTvSave?.isClickable = false
                    mTvSave?.isSelected = false
                }
            }
        })

    }

    /**
     * 设置监听、判断内容是否为空
     */
    private fun checkContentNull() {
        if (mUserParams.isEmpty()) {
            mTvSave?.isClickable = false
            mTvSave?.isSelected = false
        } else {
            mTvSave?.isClickable = true
            mTvSave?.isSelected = true
        }
    }


    //左上角返回监听
    override fun onBackPressed() {
        // When a change is pending, "保存" saves and closes only after a successful request, while
        // "不保存" finishes without saving.
        if (checkIsUpdateInfo()) {
            CommonDialog(this)
                    .setMessage("是否保存退出")
                    .setLeftBtn("保存") {
                        it.dismiss()
                        saveInfo()
                    }.setRightBtn("不保存") {
                        it.dismiss()
                        finish()
                    }.show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 页面数据是否更新了
     *
     * @return true :更新了
     */
    private fun checkIsUpdateInfo(): Boolean {
        // Reads the button state set by the fragment callbacks rather than comparing data.
        return mTvSave.isClickable
    }

    /**
     * 三个fragment的修改字段合并成一个hashmap
     */
    private fun saveInfo() {
        // The !! throws if initViewPager has not yet run. Merging happens in page order, so on a
        // duplicate key the later page wins: a key returned by pages 1 and 3 keeps page 3's value.
        val params1 = fragment1?.getInfo()!!
        if (params1.isNotEmpty()) {
            mUserParams.putAll(params1)
        }
        val params2 = fragment2?.getInfo()!!
        if (params2.isNotEmpty()) {
            mUserParams.putAll(params2)
        }
        val params3 = fragment3?.getInfo()!!
        if (params3.isNotEmpty()) {
            mUserParams.putAll(params3)
        }
        // These three keys are dropped after merging, so they are never submitted even if a
        // fragment returned them.
        if (mUserParams.containsKey("dispositions")) {
            mUserParams.remove("dispositions")
        }
        if (mUserParams.containsKey("interests")) {
            mUserParams.remove("interests")
        }
        if (mUserParams.containsKey("addictions")) {
            mUserParams.remove("addictions")
        }

        updateInfo()

    }


    /**
     * 提交信息
     */
    private fun updateInfo() {
        showLoadDialog()
        // The request receives an ArrayMap copy of the merged map rather than mUserParams itself.
        val params = ArrayMap<String, Any>()
        params.putAll(mUserParams)
        requestHttpData("updateInfo", getProvider(UserServiceProvider::class.java).updateUserData(params), object : BaseResultObserver<BaseEntity>() {
            // The loading dialog is closed on every completion. On a null or failed result the
            // screen stays open and mUserParams keeps the merged values for another attempt.
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                result?.let {
                    if (it.isReqSuccess) {
                        showToast(it.msg ?: "")
                        EventBus.getDefault().post(UpdateUserInfoEvent())
                        // Clearing the map and finishing only happen after a successful request;
                        // the "isNeedShow" preference is set to true at the same time.
                        mUserParams.clear()
                        SPUtils.saveBoolean("isNeedShow", true)
                        finish()
                    }
                }
            }
        })
    }


    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        /**
         * 跳转
         */
        fun start(context: Activity?, map: HashMap<String, Any>, code: Int) {
            // A null context makes this a no-op; otherwise the map is passed as a Serializable
            // extra and the activity is started for a result with the given request code.
            context?.let {
                val intent = Intent(it, PersonCenterTagActivity::class.java)
                intent.putExtra("map", map)
                it.startActivityForResult(intent, code)
            }
        }
    }

}
