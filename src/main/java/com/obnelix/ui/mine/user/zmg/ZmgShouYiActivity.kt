/*
 * Shows a static earnings-rules explanation screen: initView only sets the action-bar title and
 * back button, the content comes from activity_zmg_sy, and start launches it.
 */
package com.obnelix.ui.mine.user.zmg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

class ZmgShouYiActivity : BaseActionBarActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("收益规则说明").setLeftBack()
    }

    override fun initData() {
    }

    companion object {
        /**
         * A null context makes start do nothing.
         */
        fun start(context: Context?) {
            context?.let {
                context.startActivity(
                    Intent(context, ZmgShouYiActivity::class.java)
                )
            }
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_zmg_sy
    }
}
