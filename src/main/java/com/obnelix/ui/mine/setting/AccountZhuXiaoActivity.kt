/*
 * Lets the user choose a reason from a server-supplied list and then request removal of their
 * account. initData loads the options into LogoutOptionsAdapter, and tapping a row marks it
 * through setCheck. The save button reads adapter.checkInfo, shows ZhuXiaoAgreeDialog and calls
 * destoryAccount with the chosen id and info only if the user agrees. On a successful response the
 * IM session is logged out, the cached token, IM login info and user info are cleared,
 * AccountNewActivity is started, UserLoginStatusChange(false) is posted and this screen finishes.
 */
package com.obnelix.ui.mine.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.LogoutOptionsAdapter
import com.obnelix.dialog.ZhuXiaoAgreeDialog
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.account.AccountNewActivity
import com.obnelix.utils.CacheDataUtils
import com.netease.nim.uikit.api.NimUIKit
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.event.UserLoginStatusChange
import com.obtalio.tbcommon.net.BaseResultObserver

import kotlinx.android.synthetic.main.activity_account_zhuxiao.*

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

class AccountZhuXiaoActivity : BaseActionBarActivity() {
    /**
     * Created in initView, so the save handler checks it for null before reading the checked item.
     */
    private var mAdapter: LogoutOptionsAdapter? = null

    private var reason = ""
    private var info = ""

    override fun initView(savedInstanceState: Bundle?) {
        // The placeholder view takes the app-wide status bar height so content starts below the
        // translucent status bar, which is then given dark icons.
        initStatusBarView()
        mLayoutBack.setOnClickListener {
            onBackPressed()
        }
        mTvSave.setOnClickListener {
            val adapter = mAdapter
            if (adapter != null) {
                val logOutOptionsEntity = adapter.checkInfo
                if (logOutOptionsEntity != null) {
                    // The callback receives the user's choice; declining closes the dialog without
                    // any request.
                    ZhuXiaoAgreeDialog(this, { isAgree ->
                        if (isAgree) {
                            // A null info on the chosen option is sent as an empty string.
                            destoryAccount(logOutOptionsEntity.id, logOutOptionsEntity.info?:"")
                        }
                    }).show()

                } else {
                    showToast("请选择原因")
                }
            } else {
                // A missing adapter and an unchecked list show the same prompt.
                showToast("请选择原因")
            }
        }
        mAdapter = LogoutOptionsAdapter()
        rvLogoutOptions.adapter = mAdapter
        // Tapping any row makes it the checked one, which checkInfo returns on save.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mAdapter?.setCheck(position)
        }
    }

    private fun initStatusBarView() {
        val layoutParams = mStatusBarView.layoutParams
        layoutParams.height = Apps.instance.mStatusBarViewHeight
        mStatusBarView.layoutParams = layoutParams
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    override fun initData() {
        getData()
    }

    private fun getData() {
        showLoadView()
        // The content view is restored whether or not the request succeeded; on failure the list
        // simply stays empty.
        requestHttpData("getData", getProvider(UserServiceProvider::class.java).logOutOptions, object : BaseResultObserver<LogoutOptionsEntity>(){
            override fun onRequestComplete(result: LogoutOptionsEntity?) {
                showContentView()
                if (result != null && result.isReqSuccess()) {
                    mAdapter?.setNewInstance(result.data)
                }
            }

        })
    }

    fun destoryAccount(sid: String, extra: String) {
        showLoadDialog()
        requestHttpData("destoryAccount", getProvider(UserServiceProvider::class.java).destoryAccount(sid, extra), object : BaseResultObserver<BaseEntity>(false, false){
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    // The session and cached credentials are cleared before the next screen starts
                    // and before the logged-out event is posted.
                    NimUIKit.logout()
                    CacheDataUtils.setToken("")
                    CacheDataUtils.setImLoginInfo(null)
                    CacheDataUtils.setUserInfoData(null)
                    AccountNewActivity.start(this@AccountZhuXiaoActivity)
                    EventBus.getDefault().post(UserLoginStatusChange(false))
                    showToast(result.msg)
                    finish()
                } else {
                    // Covers both a failed response and a null result, in which case a null
                    // message is passed to the toast.
                    showToast(result?.msg)
                }
            }
        })
    }

    override fun setContentLayoutId() = R.layout.activity_account_zhuxiao

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, AccountZhuXiaoActivity::class.java))
        }
    }
}
