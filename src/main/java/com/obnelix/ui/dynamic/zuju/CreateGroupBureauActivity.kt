/*
 * Shows the screen for starting a group bureau: an action bar with a title and a back button over
 * activity_create_group_bureau, with no data loaded.
 */
package com.obnelix.ui.dynamic.zuju

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

class CreateGroupBureauActivity : BaseActionBarActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("发起组局").setLeftBack()
    }


    override fun initData() {

    }

    override fun setContentLayoutId(): Int = R.layout.activity_create_group_bureau


    companion object {
        /**
         * 启动组局
         */
        fun start(context: Context?){
            // A null context is ignored, so callers need not check it first.
            context?.apply {
                startActivity(Intent(this,CreateGroupBureauActivity::class.java))
            }
        }
    }
}
