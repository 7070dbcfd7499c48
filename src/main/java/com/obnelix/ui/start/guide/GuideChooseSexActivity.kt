/*
 * Lets the user choose whose partner the guide is for, and that person's sex. In MINE mode the
 * user picks their own sex. In OTHER mode the user picks son or daughter, or a relative or friend
 * from a wheel list loaded from the server. Every choice writes "sex", "relation" and
 * "relation_type" into the shared map, next to "self" and "step" set in initView. checkContentNull
 * then swaps the next-button image based on chooseSex. The next button passes map to
 * GuidePremiumCategoryActivity only once "sex" is non-empty.
 */
package com.obnelix.ui.start.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.obnelix.R
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.popup.SelectFilterWheelPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.profile.UserRelationsEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_guide_choose_sex.*

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

/**
 * 引导页
 */
class GuideChooseSexActivity : BaseActionBarActivity() {
    /**
     * Empty until a choice is made; holds "1" or "2" from the two sex buttons, or the gender of
     * the picked list entry.
     */
    var chooseSex: String? = ""
    var type: String? = ""
    /**
     * Request parameters built up by every choice; relation_type is "1" son, "2" daughter, "3"
     * friend-list entry, "4" relative-list entry.
     */
    val map = HashMap<String, Any>()
    /**
     * Null until the friend list loads; once cached, later taps open the popup without another
     * request (mUserIncomeList does the same for relatives).
     */
    private var mJobList: MutableList<UserRelationsEntity>? = null
    private var mUserIncomeList: MutableList<UserRelationsEntity>? = null

    override fun setContentLayoutId(): Int {
        return R.layout.activity_guide_choose_sex
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftImage(R.drawable.icon_come_back) {
            this@GuideChooseSexActivity.onBackPressed()
        }
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        type = intent?.getStringExtra("type")
        // The extra is read with !!, so it must be present; start always supplies it.
        map["self"] = type!!
        map["step"] = "2"
        // MINE hides the relative and friend rows and pads the layout; OTHER shows them and
        // relabels the two buttons as son and daughter.
        if (type?.equals(MINE) == true) {
            mTvTips.setText("请选择性别～")
            cLayout.setPadding(0, AutoSizeUtils.dp2px(this, 55.5f), 0, 0)
            mLayout3.visibility = View.GONE
            mLayout4.visibility = View.GONE
        } else if (type?.equals(OTHER) == true) {
            mTvTips.setText("您想为谁找对象～")
            mLayout3.visibility = View.VISIBLE
            mLayout4.visibility = View.VISIBLE
            mTvNan.setText("儿子")
            mTvNv.setText("女儿")
        }

        // Each of the four choices resets the other three images to their unselected state and
        // highlights its own, so only the last choice looks selected.
        ivNan?.setOnClickListener {
            ivNan?.setImageResource(R.mipmap.ic_choose_sex_nan_2)
            ivNv?.setImageResource(R.mipmap.ic_choose_sex_nv_1)
            ivOtherNan?.setImageResource(R.mipmap.ic_choose_sex_qinqi_nan_1)
            ivOtherNv?.setImageResource(R.mipmap.ic_choose_sex_qinqi_nv_1)
            chooseSex = "1"
            map["sex"] = "1"
            // Only OTHER mode records a relation here; in MINE mode the relative and friend rows
            // are hidden, so map never gets relation keys.
            if (type?.equals(OTHER) == true) {
                map["relation"] = "儿子"
                map["relation_type"] = "1"
            }
            if (type == MINE) {
                MobclickAgent.onEvent(this, "sex_man")
            } else if (type == OTHER) {
                MobclickAgent.onEvent(this, "sex_son")
            }
            checkContentNull()
        }
        ivNv?.setOnClickListener {
            ivNan?.setImageResource(R.mipmap.ic_choose_sex_nan_1)
            ivNv?.setImageResource(R.mipmap.ic_choose_sex_nv_2)
            ivOtherNan?.setImageResource(R.mipmap.ic_choose_sex_qinqi_nan_1)
            ivOtherNv?.setImageResource(R.mipmap.ic_choose_sex_qinqi_nv_1)
            chooseSex = "2"
            map["sex"] = "2"
            if (type?.equals(OTHER) == true) {
                map["relation"] = "女儿"
                map["relation_type"] = "2"
            }
            if (type == MINE) {
                MobclickAgent.onEvent(this, "sex_woman")
            } else if (type == OTHER) {
                MobclickAgent.onEvent(this, "sex_girl")
            }

            checkContentNull()
        }

        ivOtherNan?.setOnClickListener {
            // First tap requests the list and opens the popup once it arrives; if the request
            // fails, the list stays null and the next tap retries.
            if (mUserIncomeList == null) {
                getUserRelationsData()
            } else {
                showUserRelationPop()
            }
            MobclickAgent.onEvent(this, "sex_relative")

        }
        ivOtherNv?.setOnClickListener {
            if (mJobList == null) {
                getJobListData()
            } else {
                showJobPopup()
            }
            MobclickAgent.onEvent(this, "sex_friend")
        }
        mIvNext?.setOnClickListener {
            // The check uses map, not chooseSex; the cast holds because every writer stores
            // Strings under "sex".
            if (map.containsKey("sex") && (map["sex"] as String).isNotEmpty()) {
                GuidePremiumCategoryActivity.start(this, map)
            } else {
                showToast("请选择性别!")
            }
        }
    }

    /**
     * For example, chooseSex "2" gives the enabled selector, while null or "" gives the disabled
     * next image.
     */
    private fun checkContentNull() {
        if (TextUtils.isEmpty(chooseSex)) {
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
        } else {
            mIvNext?.setImageResource(R.drawable.selector_profile_next)
        }
    }

    // 亲戚
    private fun getUserRelationsData() {
        // getRelations("1") loads the relative entries; a failed result leaves mUserIncomeList
        // null and shows nothing.
        requestHttpData("getUserIncomeData", getProvider(UserServiceProvider::class.java).getRelations("1"), object : BaseResultObserver<UserRelationsEntity>() {
            override fun onRequestComplete(result: UserRelationsEntity?) {
                if (result?.isReqSuccess == true) {
                    mUserIncomeList = result.data as MutableList<UserRelationsEntity>?
                    showUserRelationPop()
                }
            }
        })
    }

    private fun showUserRelationPop() {
        // Picking a relative resets the friend label and the son/daughter images; gender "1" or
        // "2" picks the male or female icon for the relative button.
        SelectFilterWheelPopup<UserRelationsEntity>(this, "", "", mUserIncomeList) {
            mTvQinqi.text = it?.name
            mTvFriend.text = "朋友"
            ivNv?.setImageResource(R.mipmap.ic_choose_sex_nv_1)
            ivNan?.setImageResource(R.mipmap.ic_choose_sex_nan_1)
            ivOtherNv.setImageResource(R.mipmap.ic_choose_sex_qinqi_nv_1)
            if (it?.gender.equals("1")) {
                ivOtherNan.setImageResource(R.mipmap.ic_choose_sex_qinqi_nan_2)
            } else if (it?.gender.equals("2")) {
                ivOtherNan.setImageResource(R.mipmap.ic_choose_sex_qinqi_nv_2)
            }
            chooseSex = it?.gender
            // Entry name and gender must be non-null here because of the !! checks.
            map["relation"] = it?.name!!
            map["sex"] = it?.gender!!
            map["relation_type"] = "4"
            checkContentNull()
        }.show()
    }

    // 朋友
    private fun getJobListData() {
        // getRelations("2") loads the friend entries; only non-null data is cached and shown.
        requestHttpData("getJobListData", getProvider(UserServiceProvider::class.java).getRelations("2"), object : BaseResultObserver<UserRelationsEntity>() {
            override fun onRequestComplete(result: UserRelationsEntity?) {
                dismissLoadDialog()
                if (result?.isReqSuccess == true) {
                    (result.data as MutableList<UserRelationsEntity>?)?.let {
                        mJobList = it
                        showJobPopup()
                    }
                }
            }
        })
    }


    private fun showJobPopup() {
        // Mirror of showUserRelationPop for friends; it resets the relative label and stores
        // relation_type "3".
        SelectFilterWheelPopup<UserRelationsEntity>(this, "", "", mJobList) {
            it?.let {
                mTvFriend?.text = it.name
                ivNv?.setImageResource(R.mipmap.ic_choose_sex_nv_1)
                ivNan?.setImageResource(R.mipmap.ic_choose_sex_nan_1)
                ivOtherNan.setImageResource(R.mipmap.ic_choose_sex_qinqi_nan_1)
                mTvQinqi.setText("亲戚")
                if (it.gender.equals("1")) {
                    ivOtherNv.setImageResource(R.mipmap.ic_choose_sex_qinqi_nan_2)
                } else if (it.gender.equals("2")) {
                    ivOtherNv.setImageResource(R.mipmap.ic_choose_sex_qinqi_nv_2)
                }

                chooseSex = it.gender
                map["relation"] = it.name!!
                map["sex"] = it.gender!!
                map["relation_type"] = "3"
                checkContentNull()
            }
        }.show()
    }

    /**
     * MINE and OTHER are the allowed values of the "type" extra, and they are copied into
     * map["self"].
     */
    companion object {
        const val MINE = "1"
        const val OTHER = "2"
        /**
         * Does nothing when context is null.
         */
        fun start(context: Context?, type: String) {
            context?.apply {
                startActivity(Intent(this, GuideChooseSexActivity::class.java).apply {
                    putExtra("type", type)
                })
            }
        }
    }

    private fun updateInfo(map: HashMap<String, Any>) {
        showLoadDialog()
        requestHttpData("updateInfo", getProvider(UserServiceProvider::class.java).regiterUploadUserData(map), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result?.isReqSuccess == true) {
                    val userInfoEntity = UserInfoEntity()
                    userInfoEntity.sex = map["sex"].toString()
                    CacheDataUtils.setUserInfoData(userInfoEntity)
                    EventBus.getDefault().post(UpdateUserInfoEvent())
                    MainActivity.start(this@GuideChooseSexActivity)
                    finish()
                }
            }
        })
    }

    override fun onBackPressed() {
        // The analytics event is sent after the back handling, with its name chosen by mode.
        super.onBackPressed()
        if (type == MINE) {
            MobclickAgent.onEvent(this, "sex_backA")
        } else if (type == OTHER) {
            MobclickAgent.onEvent(this, "sex_backB")
        }
    }

    override fun initData() {
    }

    /**
     * Called on the main thread for each UpdateUserInfoEvent delivered to this activity, and
     * closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserInfoEvent(event: UpdateUserInfoEvent) {
        finish()
    }
}
