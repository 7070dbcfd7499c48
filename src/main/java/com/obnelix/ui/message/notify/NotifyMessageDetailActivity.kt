/*
 * Displays the title, time and content of the NotifyMessageEntity that start puts under the extra
 * "data". When that entity has a non-empty id, it also reports the message as read through
 * readNotifyMessage. The screen shows nothing of the read request's result.
 */
package com.obnelix.ui.message.notify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.DefaultResultObserver

//消息通知 详情
class NotifyMessageDetailActivity: BaseActionBarActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("详情").setLeftBack()
    }

    override fun initData() {
        // A missing extra or one of another type becomes null. Every field then shows empty text
        // and no read request is sent.
        var mEntity = intent?.getSerializableExtra("data") as? NotifyMessageEntity
        findViewById<TextView>(R.id.mTvTitle)?.let {
            it.setText(mEntity?.title ?: "")
        }
        findViewById<TextView>(R.id.mTvTime)?.let {
            it.setText(mEntity?.created_at ?: "")
        }
        findViewById<TextView>(R.id.mTvContent)?.let {
            it.setText(mEntity?.content ?: "")
        }
        // A null entity or a null id both give "", and the check below turns that into no request.
        val id = mEntity?.id ?: ""
        if (!TextUtils.isEmpty(id)) {
            readMessage(id)
        }
    }

    private fun readMessage(id:String) {
        val configObservable = getProvider(UserServiceProvider::class.java).readNotifyMessage(id)
        // DefaultResultObserver handles the response, so nothing on screen changes.
        requestHttpData("readMessage", configObservable, DefaultResultObserver())
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_notify_message_detail
    }

    companion object {

        fun start(context: Context?, mEntity: NotifyMessageEntity) {
            context?.let {
                val intent = Intent(context, NotifyMessageDetailActivity::class.java)
                // Stored under "data", the key initData reads back with getSerializableExtra.
                intent.putExtra("data", mEntity)
                context.startActivity(intent)
            }
        }
    }
}
