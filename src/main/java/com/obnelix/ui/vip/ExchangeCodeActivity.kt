/*
 * Opens a code-exchange screen that has a titled action bar with a back button, and it loads no
 * data of its own.
 */
package com.obnelix.ui.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

class ExchangeCodeActivity : BaseActionBarActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("兑换会员").setLeftBack()
    }

    override fun initData() {

    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_exchange_code
    }

    companion object {
        fun start(context: Context?) {
            // A null context returns without starting anything.
            if (context == null) return
            context.startActivity(Intent(context, ExchangeCodeActivity::class.java))
        }
    }
}
