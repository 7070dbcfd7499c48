/*
 * Hosts the login flow: it configures the share library and shows LoginFragment in mLayoutAccount.
 * After login, getLoginStep fires three separate requests: push registration, VIP status and user
 * info. Only the user-info response decides where to go, MainActivity or ChooseUseTypeActivity,
 * and finishes this activity. The other two only update CacheDataUtils, so their results may
 * arrive after navigation. Activity results and saved state are passed to UMShareAPI so its
 * authorization flow can complete.
 */
package com.obnelix.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.start.guide.ChooseUseTypeActivity
import com.obnelix.ui.vip.VipDataEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.DefaultResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig

/**
 * 1.2.5 浅色主题废弃
 */
@Deprecated("1.2.5 浅色主题废弃")
class AccountActivity : BaseActivity() {

    companion object {
        /**
         * A null context starts nothing. FLAG_ACTIVITY_NEW_TASK lets callers without an activity
         * context, such as an application context, start this screen.
         */
        fun start(context: Context?) {
            context?.apply {
                val intent = Intent(this, AccountActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        /** 友盟分享 */
        UMShareConfig().apply {
            // The share config is built and then installed on the UMShareAPI instance for this
            // activity.
            isNeedAuthOnGetUserInfo(true)
        }.also {
            UMShareAPI.get(this).setShareConfig(it)
        }
    }

    override fun initData() {
        setBindUserLogin(false)
        startFragment(LoginFragment())
    }

    fun startFragment(fragment: BaseFragment) {
        // Replaces whatever fragment is in mLayoutAccount. commitAllowingStateLoss avoids an
        // exception when called after state is saved, at the cost of the change possibly being
        // lost on restore.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.mLayoutAccount, fragment)
        }.commitAllowingStateLoss()
    }

    /**
     * finish acts as a flag, not a count: any value above zero leads to MainActivity, and zero or
     * below leads to ChooseUseTypeActivity. The three requests start in this order, but nothing
     * orders their responses.
     */
    fun getLoginStep(finish: Int) {
        /** 注册推送 */
        registerPush()
        /** 获取会员数据 */
        getVipData()
        /** 获取个人信息 */
        getUserInfoData(finish)
    }

    /** 获取个人信息 */
    private fun getUserInfoData(finish: Int) {
        requestHttpData(
            "getUserInfoData",
            getProvider(UserServiceProvider::class.java).getUserInfoData(),
            object : BaseResultObserver<UserInfoEntity>() {
                // Navigation here does not depend on isReqSuccess or on a null result; only the
                // user-info cache update does. isPerview is reset to false on every completion.
                override fun onRequestComplete(result: UserInfoEntity?) {
                    result?.apply {
                        if (isReqSuccess()) {
                            data?.apply {
                                CacheDataUtils.setUserInfoData(this)
                            }
                        }
                    }
                    SPUtils.saveBoolean("isPerview", false)
                    if (finish > 0) {
                        MainActivity.start(this@AccountActivity)
                        finish()
                    } else {
                        ChooseUseTypeActivity.start(this@AccountActivity)
                        finish()
                    }
                }
            }
        )
    }

    /** 注册推送 */
    private fun registerPush() {
        requestHttpData(
            "registerPush",
            getProvider(UserServiceProvider::class.java).registerPushId(CacheDataUtils.getPushDeviceToken()),
            DefaultResultObserver()
        )
    }

    /** 获取VIP数据 */
    private fun getVipData() {
        requestHttpData(
            "getVipLevelPrivilegeData",
            getProvider(VipServiceProvider::class.java).getVipData(),
            object : BaseResultObserver<VipDataEntity>() {
                override fun onRequestComplete(result: VipDataEntity?) {
                    result?.apply {
                        if (isReqSuccess()) {
                            // On success the flag is cleared first and then set only when
                            // data.status equals "1", so null data leaves it false. A failed or
                            // null result leaves the cached value unchanged.
                            CacheDataUtils.setVipPrivilege(false)
                            data?.apply {
                                if (TextUtils.equals(status, "1")) {
                                    CacheDataUtils.setVipPrivilege(true)
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * The share library gets the activity result so it can finish an authorization that returns
     * through this callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /** 友盟分享 */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        /** 友盟分享 */
        UMShareAPI.get(this).onSaveInstanceState(outState)
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_account
    }
}
