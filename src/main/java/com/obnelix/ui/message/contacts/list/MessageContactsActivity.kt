/*
 * Shows a RecyclerView list titled with the given text and fills it with six identical items
 * through MessageContactsAdapter. initView must create the adapter before initData fills it,
 * because initData only reaches it through safe calls. Other screens open it through the companion
 * start.
 */
package com.obnelix.ui.message.contacts.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.MessageContactsAdapter
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

//好友列表
class MessageContactsActivity : BaseActionBarActivity() {
    /**
     * Null until initView creates it.
     */
    private var mAdapter: MessageContactsAdapter? = null
    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("联系人").setLeftBack()
        findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(applicationContext)
        }
        mAdapter = MessageContactsAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.adapter = mAdapter
        }
    }

    override fun initData() {
        // Six calls, one appended item each, so six rows.
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_message_contacts
    }

    companion object {

        /**
         * Does nothing when context is null. No extras or flags are passed.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(context, MessageContactsActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
