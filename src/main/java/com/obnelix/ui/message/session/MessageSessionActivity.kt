/*
 * Shows the message session screen, whose action bar has a back button and a fixed title string;
 * it loads no data.
 */
package com.obnelix.ui.message.session

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

class MessageSessionActivity : BaseActionBarActivity() {
    companion object {
        /**
         * A null context is ignored, so no screen starts.
         */
        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(this, MessageSessionActivity::class.java))
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("聊天对象的名字").setLeftBack()
    }

    override fun initData() {
    }
    override fun setContentLayoutId(): Int = R.layout.activity_message_session

}
