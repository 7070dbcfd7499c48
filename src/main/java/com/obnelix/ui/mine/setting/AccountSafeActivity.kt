/*
 * Shows the account settings screen, with three rows that open the password, phone number and
 * AccountZhuXiaoActivity screens. The phone text is re-read from the cached user info in onResume
 * rather than in initView, so a value updated in the cache while another screen was on top is
 * shown on return.
 */
package com.obnelix.ui.mine.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.obnelix.R
import com.obnelix.ui.account.ChangeTelActivity
import com.obnelix.ui.account.UpdatePasswordActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.utils.RegularUtils

import kotlinx.android.synthetic.main.activity_account_safe.*

class AccountSafeActivity : BaseActionBarActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("账号与安全").setLeftBack()
        mTvUpdatePassword?.setOnClickListener {
            UpdatePasswordActivity.start(this)
        }
        mTvChangeTel.setOnClickListener {
            ChangeTelActivity.start(this)
        }
        mTvZhuXiao.setOnClickListener {
            AccountZhuXiaoActivity.start(this)
        }
    }

    override fun onResume() {
        super.onResume()
        val phone = CacheDataUtils.getUserInfoData()?.username
        // username can be null when no user info is cached, and null is passed to phoneNoHide as
        // is.
        mTvTel.text = RegularUtils.phoneNoHide(phone)
    }

    override fun initData() {
    }

    override fun setContentLayoutId() = R.layout.activity_account_safe

    companion object {
        /**
         * A null context makes this a no-op.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, AccountSafeActivity::class.java))
        }
    }
}
