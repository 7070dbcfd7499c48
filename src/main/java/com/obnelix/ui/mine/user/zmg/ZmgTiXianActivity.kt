/*
 * Shows a screen with a custom top area whose right-hand text opens a web page of withdrawal
 * notes. initStatusBarView sets a placeholder view to the status-bar height stored in Apps. It
 * then makes the status bar translucent with the light style, so the content drawn beneath it
 * begins below that placeholder.
 */
package com.obnelix.ui.mine.user.zmg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obnelix.Apps
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import qiu.niorgai.StatusBarCompat

class ZmgTiXianActivity : BaseActionBarActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
             WebH5Activity.start(this,"提现注意事项","https://www.app-host.example/webview-pages/txzysx.html")
        }
        initStatusBarView()
    }

    private fun initStatusBarView() {
        val layoutParams = findViewById<View>(R.id.mStatusBarView).layoutParams
        layoutParams.height = Apps.getInstance().mStatusBarViewHeight
        // The layout params are assigned back so that the new height takes effect.
        findViewById<View>(R.id.mStatusBarView).layoutParams = layoutParams
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    companion object {
        /**
         * A null context makes start do nothing.
         */
        fun start(context: Context?) {
            context?.let {
                context.startActivity(
                    Intent(context, ZmgTiXianActivity::class.java)
                )
            }
        }

    }

    override fun initData() {

    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_zmg_zd
    }
}
