/*
 * Shows a RecyclerView list under an action bar with a back button and fills it with ten identical
 * items through MessageAddContactsAdapter. initView creates the adapter and initData adds the
 * items, so initView has to run first; otherwise the safe calls in initData add nothing. Other
 * screens open it through the companion start.
 */
package com.obnelix.ui.message.contacts.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.MessageAddContactsAdapter
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

//添加好友
class MessageAddContactsActivity: BaseActionBarActivity() {
    /**
     * Null until initView assigns it. Every later use goes through a safe call.
     */
    private var mAdapter: MessageAddContactsAdapter? = null
    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack().setTitleContent("添加好友")
        findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(applicationContext)
        }
        mAdapter = MessageAddContactsAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.adapter = mAdapter
        }
    }

    override fun initData() {
        // Each call appends one item, so these ten calls give ten rows.
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_message_add_contacts
    }

    companion object {

        /**
         * Does nothing when context is null. No extras or flags are set.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(context, MessageAddContactsActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
