/*
 * Shows a chat tips screen for another user. start passes the user id as an extra, and initView
 * reads it back for the action bar title. It then loads the cached user info avatar into the
 * header image and the cached app config chat tips into the text view.
 */
package com.obnelix.ui.dynamic.people

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.obnelix.R
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.weight.RoundImageView

class OtherPeopleInfoTalkActivity : BaseActionBarActivity() {
    companion object {

        /**
         * Does nothing when context is null; the "userId" key must match the one read in initView.
         */
        fun start(context: Context?, userId: String) {
            context?.startActivity(Intent(context, OtherPeopleInfoTalkActivity::class.java).apply {
                putExtra("userId", userId)
            })
        }
    }

    private var mUserId = ""

    override fun setContentLayoutId(): Int = R.layout.activity_other_people_info_talk

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra falls back to an empty id rather than null.
        mUserId = intent?.getStringExtra("userId").orEmpty()
        createActionBar()
            .setTitleContent(mUserId)
            .setLeftBack()
        ImageLoader.with(this)
            .setNetworkUrl(CacheDataUtils.getUserInfoData()?.avatar)
            .into(findViewById<RoundImageView>(R.id.headerLayout))
        findViewById<TextView>(R.id.tv_chat_tips).text =
            CacheDataUtils.getAppConfigEntityData()?.chat_tips
    }

}
