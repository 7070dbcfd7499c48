/*
 * Opens a screen that inflates activity_shop_detail and makes the status bar translucent; initData
 * loads nothing.
 */
package com.obnelix.ui.dynamic.zuju

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import qiu.niorgai.StatusBarCompat

class ShopDetailActivity : BaseActionBarActivity() {

    override fun setContentLayoutId(): Int = R.layout.activity_shop_detail

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarCompat.translucentStatusBar(this,true)
    }

    override fun initData() {

    }

    companion object{
        fun start(context: Context?){
            // With a null context the safe call skips startActivity, so nothing opens.
            context?.startActivity(Intent(context, ShopDetailActivity::class.java))
        }
    }
}
