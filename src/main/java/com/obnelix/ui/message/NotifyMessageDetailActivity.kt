/*
 * Shows one notification's title, time and content from the NotifyMessageEntity passed in the
 * Intent, and tells the server that the message has been read. start stores the entity under the
 * key "data", and initData reads it back under the same key.
 */
package com.obnelix.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.DefaultResultObserver

class NotifyMessageDetailActivity : BaseActionBarActivity() {
    companion object {
        fun start(context: Context?, mEntity: NotifyMessageEntity) {
            context?.let {
                val mIntent = Intent(it, NotifyMessageDetailActivity::class.java)
                mIntent.putExtra("data", mEntity)
                it.startActivity(mIntent)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("详情").setLeftBack()
    }

    override fun initData() {
        // A missing extra, or one of another type, gives null, so each text view shows an empty
        // string and no read request is sent.
        val mEntity = intent?.getSerializableExtra("data") as? NotifyMessageEntity

        findViewById<TextView>(R.id.mTvTitle)?.text = mEntity?.title ?: ""

        findViewById<TextView>(R.id.mTvTime)?.text = mEntity?.created_at ?: ""

        findViewById<TextView>(R.id.mTvContent)?.text = mEntity?.content ?: ""

        // Only a non-empty id is reported as read; a null id becomes an empty string first and is
        // skipped as well.
        if (!TextUtils.isEmpty(mEntity?.id ?: "")) {
            readMessage(mEntity?.id ?: "")
        }
    }

    /**
     * 标记消息已读
     */
    private fun readMessage(id: String) {
        requestHttpData(
                "readMessage",
                getProvider(UserServiceProvider::class.java).readNotifyMessage(id),
                DefaultResultObserver()
        )
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_notify_message_detail
    }
}
