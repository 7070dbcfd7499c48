package com.obnelix.ui.message.session

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.obnelix.R
import com.netease.nim.uikit.business.session.fragment.MessageFragment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

/**
 * 群聊: the IM team session `tid` (the chat of a group activity), shown by the UIKit MessageFragment
 * (which also marks the session as the open one while it is resumed).
 */
class SessionTeamMessageActivity : BaseActionBarActivity() {

    companion object {
        fun start(context: Context?, tid: String?) {
            context ?: return
            val intent = Intent(context, SessionTeamMessageActivity::class.java)
            intent.putExtra("account", tid)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    private var mTid: String = ""
    private var messageFragment: MessageFragment? = null

    override fun setContentLayoutId(): Int = R.layout.activity_session_team_message

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("群聊").setLeftBack()

        mTid = intent.getStringExtra("account") ?: ""
        if (TextUtils.isEmpty(mTid)) {
            showToast("群聊不存在")
            finish()
            return
        }
        // A recreated screen keeps the chat it restores, which may be a team that onNewIntent opened.
        if (savedInstanceState == null) addMessageFragment()
        else messageFragment = supportFragmentManager.findFragmentById(R.id.mLayoutContent) as? MessageFragment
    }

    override fun initData() {
    }

    override fun onNewIntent(intent: Intent) {
        // start() brings an open team chat back to the top: show the team it now asks for.
        super.onNewIntent(intent)
        setIntent(intent)
        mTid = intent.getStringExtra("account") ?: return
        addMessageFragment()
    }

    private fun addMessageFragment() {
        val bundle = Bundle()
        bundle.putString("account", mTid)
        bundle.putSerializable("type", SessionTypeEnum.Team)

        val fragment = MessageFragment()
        fragment.arguments = bundle
        fragment.setContainerId(R.id.mLayoutContent)
        supportFragmentManager.beginTransaction()
            .replace(R.id.mLayoutContent, fragment)
            .commitAllowingStateLoss()
        messageFragment = fragment
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to consume back (e.g. to close its input panels).
        if (messageFragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
