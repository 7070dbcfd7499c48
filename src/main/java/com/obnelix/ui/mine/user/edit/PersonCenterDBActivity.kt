/*
 * Lets the user edit profile fields spread over four pager pages and returns the changed values to
 * the screen that launched it. start opens it for a result with a map; initData copies that map
 * into mUserParams and then builds the pages, reusing restored fragments where they exist. Each
 * page reports through a CallBack whether the save button is active, and the radio group and the
 * pager keep each other in step. On save or back, checkIsUpdateInfo merges changed page values
 * into mUserParams, and a non-empty map is sent back with RESULT_OK.
 */
package com.obnelix.ui.mine.user.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.AdapterFragmentPager
import com.obnelix.dialog.CommonDialog
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.popup.TipsPopup
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

import kotlinx.android.synthetic.main.activity_person_center_db.*

import me.jessyan.autosize.utils.AutoSizeUtils

import qiu.niorgai.StatusBarCompat

class PersonCenterDBActivity : BaseActionBarActivity() {
    /**
     * Outgoing fields keyed by field name. It starts as the caller's map and is only ever added
     * to, so any entry from the caller already counts as a change.
     */
    private lateinit var mUserParams: HashMap<String, String>
    private var fragment1: DuBaiFragment? = null
    private var fragment2: DuBaiFragment? = null
    private var fragment3: DuBaiFragment? = null
    private var fragment4 : DuBaiVoiceFragment? = null
    private var alphaMaxOffset = 0;

    private fun initStatusBarView() {
        var params = mStatusBarView.layoutParams as ViewGroup.LayoutParams
        params.height = Apps.instance.mStatusBarViewHeight
        mStatusBarView.layoutParams = params
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        // mutate() gives this toolbar its own drawable, so setting alpha to 0 clears only this
        // background and not others that share the drawable.
        var drawable  = mToolbar?.background?.mutate()
        drawable?.alpha = 0
        // dp2px scales by screen density; at density 3, 150dp becomes 450px.
        alphaMaxOffset = AutoSizeUtils.dp2px(applicationContext,150f)
    }


    override fun setContentLayoutId(): Int {
        return R.layout.activity_person_center_db
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        mLayoutBack?.setOnClickListener {
            onBackPressed()
        }
        mTvSave.setOnClickListener(object: OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // checkIsUpdateInfo also writes changed values into mUserParams, so it must run
                // before saveInfo places that map in the result.
                if (checkIsUpdateInfo())
                    saveInfo()
            }
        })
    }

    override fun initData() {
        // Must run before initViewPager, which passes this same map to every page fragment.
        mUserParams = intent.getSerializableExtra("map") as HashMap<String, String>
        // The tips popup appears only when the cached self field equals "2". It is posted 500 ms
        // later on the main thread and anchored to v_1.
        if (CacheDataUtils.getUserInfoData()?.self == "2"){
            Handler(Looper.getMainLooper()).postDelayed({
                TipsPopup(this,"该页面需要填写您帮发的人个人描述～\n建议全部填写最合适哦")
                    .show(v_1)
            }, 500)
        }
        initViewPager()
    }

    private fun initViewPager() {
        val fs = ArrayList<Fragment>()
        // After recreation the pager restores its own pages under the tags "f0".."f3"; reuse them.
        fragment1 = supportFragmentManager.findFragmentByTag("f0") as? DuBaiFragment
            ?: DuBaiFragment.getInstance("1",mUserParams)
        // Pages 1 to 3 all use DuBaiFragment and differ only by the "1", "2" or "3" argument; page
        // 4 is the voice fragment.
        fragment2 = supportFragmentManager.findFragmentByTag("f1") as? DuBaiFragment
            ?: DuBaiFragment.getInstance("2",mUserParams)
        fragment3 = supportFragmentManager.findFragmentByTag("f2") as? DuBaiFragment
            ?: DuBaiFragment.getInstance("3",mUserParams)
        fragment4 = supportFragmentManager.findFragmentByTag("f3") as? DuBaiVoiceFragment
            ?: DuBaiVoiceFragment.getInstance(mUserParams)
        // List order sets the page indices, 0 to 3, which the radio mapping and the GoTo*Page
        // callbacks rely on.
        fs.add(fragment1!!)
        fs.add(fragment2!!)
        fs.add(fragment3!!)
        fs.add(fragment4!!)
        // A limit of 4 with four pages keeps every page created, so checkIsUpdateInfo can call
        // getInfo on pages the user never opened.
        mViewPager.offscreenPageLimit = fs.size
        mViewPager.adapter = AdapterFragmentPager(this, fs)
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // Swiping checks the matching radio button. The group listener then sets currentItem
            // to the page already shown, so the two listeners do not keep moving each other.
            override fun onPageSelected(position: Int) {
                when (position){
                    0 -> this@PersonCenterDBActivity.findViewById<RadioButton>(R.id.rdbt_1).isChecked = true
                    1 -> this@PersonCenterDBActivity.findViewById<RadioButton>(R.id.rdbt_2).isChecked = true
                    2 -> this@PersonCenterDBActivity.findViewById<RadioButton>(R.id.rdbt_3).isChecked = true
                    3 -> this@PersonCenterDBActivity.findViewById<RadioButton>(R.id.rdbt_4).isChecked = true
                }
                super.onPageSelected(position)
            }
        })
        // Radio taps move the pager; any id other than rdbt_1 to rdbt_4 is ignored.
        rdgb.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.rdbt_1 -> {
                    mViewPager.currentItem = 0
                }
                R.id.rdbt_2 -> {
                    mViewPager.currentItem = 1
                }
                R.id.rdbt_3 -> {
                    mViewPager.currentItem = 2
                }
                R.id.rdbt_4 -> {
                    mViewPager.currentItem = 3
                }
            }

        }
        // All four callbacks write the same two properties, so the latest report from any page
        // decides the save button's state.
        fragment1?.setCallBack(object : DuBaiFragment.CallBack{
            override fun isClick(isClick: Boolean) {
                if (isClick){
                    // isClickable blocks taps while isSelected drives the selected-state drawable,
                    // and both are always set together.
                    mTvSave?.apply {  isClickable = true }
                    mTvSave.isSelected = true
                }else{
                    mTvSave?.apply {  isClickable = false }
                    mTvSave.isSelected = false
                }
            }
        })
        fragment2?.setCallBack(object : DuBaiFragment.CallBack{
            override fun isClick(isClick: Boolean) {
                if (isClick){
                    mTvSave?.apply {  isClickable = true }
                    mTvSave.isSelected = true
                }else{
                    mTvSave?.apply {  isClickable = false }
                    mTvSave.isSelected = false
                }
            }
        })
        fragment3?.setCallBack(object : DuBaiFragment.CallBack{
            override fun isClick(isClick: Boolean) {
                if (isClick){
                    mTvSave?.apply {  isClickable = true }
                    mTvSave.isSelected = true
                }else{
                    mTvSave?.apply {  isClickable = false }
                    mTvSave.isSelected = false
                }
            }
        })
        fragment4?.setCallBack(object : DuBaiVoiceFragment.CallBack{
            override fun isClick(isClick: Boolean) {
                if (isClick){
                    mTvSave?.apply {  isClickable = true }
                    mTvSave.isSelected = true
                }else{
                    mTvSave?.apply {  isClickable = false }
                    mTvSave.isSelected = false
                }
            }
        })
    }

    /**
     * Uses the same enable and disable switch as the page callbacks, based only on whether
     * mUserParams has any entry.
     */
    private fun checkContentNull() {
        if (mUserParams.isEmpty()){
            mTvSave?.apply {  isClickable = false }
            mTvSave.isSelected = false

        }else{
            mTvSave?.apply {  isClickable = true }
            mTvSave.isSelected = true
        }
    }



    /**
     * When there are changes, back opens a dialog. The left button saves and returns the map; the
     * right button finishes without a result, so the caller gets RESULT_CANCELED. With no changes,
     * back behaves as usual.
     */
    override fun onBackPressed() {
        if (checkIsUpdateInfo())
            CommonDialog(this)
                .setMessage("是否保存退出")
                .setLeftBtn("保存") {
                    it.dismiss()
                    saveInfo()
                }
                .setRightBtn("不保存") {
                    it.dismiss()
                    finish()
                }
                .show()
        else super.onBackPressed()
    }

    /**
     * Builds the outgoing change set. A page value is added only if it is non-null and differs
     * from the cached info, using TextUtils.equals. Example: the cached introduction is "abc"; if
     * the page returns "abc", nothing is added, and if it returns "abcd", that value is stored.
     * Returns true when the map has any entry, including keys from the caller or from earlier
     * calls.
     */
    private fun checkIsUpdateInfo(): Boolean {
        val info  = CacheDataUtils.getUserInfoData()
        val info1 = fragment1?.getInfo()
        val info2 = fragment2?.getInfo()
        val info3 = fragment3?.getInfo()
        val info4 = fragment4?.getInfo()
        val expect_wedding = info1?.get("expect_wedding")
        val introduction = info1?.get("introduction")
        val feeling = info2?.get("feeling")
        val favorite = info3?.get("favorite")
        // The voice page's whole map is merged without comparing it to the cache, but only when
        // voice_introduction is non-empty.
        if (info4 != null && TextUtils.isEmpty(info4.get("voice_introduction")) == false){
            mUserParams.putAll(info4)
        }
        // A field cleared to "" still differs from a non-empty cached value, so "" is sent, while
        // null from a page is skipped.
        if (!TextUtils.equals(expect_wedding, info?.expect_wedding)
            && expect_wedding != null)
            mUserParams.put("expect_wedding", expect_wedding)
        if (!TextUtils.equals(introduction, info?.introduction)
            && introduction != null)
            mUserParams.put("introduction", introduction)
        if (!TextUtils.equals(feeling, info?.feeling)
            && feeling != null)
            mUserParams.put("feeling", feeling)
        if (!TextUtils.equals(favorite, info?.favorite)
            && favorite != null)
            mUserParams.put("favorite", favorite)
        return !mUserParams.isEmpty()
    }

    private fun saveInfo()  {
        if (check3Info()) return
        // The result uses the same "map" key that start used for input.
        Intent().apply {
            putExtra("map", mUserParams)
            setResult(Activity.RESULT_OK, this)
        }
            // setResult must come before finish, or the caller would not receive the map in
            // onActivityResult.
            finish()
    }

    private fun check3Info(): Boolean {
        return false
    }


    companion object{
        /**
         * A null context starts nothing. The caller gets the edited fields in onActivityResult
         * under the same request code.
         */
        fun start(context: Activity?, map: HashMap<String, Any>, code: Int) {
            context?.let {
                val options = Intent(it, PersonCenterDBActivity::class.java)
                options.putExtra("map", map)
                it.startActivityForResult(options, code)
            }
        }
    }

}
