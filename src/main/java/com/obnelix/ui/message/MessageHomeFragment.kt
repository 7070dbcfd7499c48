/*
 * Shows the message home list: a header row that opens the contacts screen, followed by rows from
 * MessageHomeAdapter, each of which opens a session screen when tapped. initView wires the
 * title-bar buttons, the RecyclerView and the adapter, then attaches the header, and initData
 * appends the rows. Both reach mAdapter through null-safe calls, so no header or rows are added
 * until initView has created the adapter.
 */
package com.obnelix.ui.message

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obnelix.R
import com.obnelix.adapter.MessageHomeAdapter
import com.obnelix.popup.SessionOnlineStatusPopup
import com.obnelix.ui.message.contacts.add.MessageAddContactsActivity
import com.obnelix.ui.message.contacts.list.MessageContactsActivity
import com.obnelix.ui.message.session.MessageSessionActivity
import com.obtalio.tbcommon.base.fragment.BaseFragment

class MessageHomeFragment : BaseFragment() {

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_message_home
    }

    override fun initView(savedInstanceState: Bundle?) {
        view?.findViewById<ImageView>(R.id.mIvAddContacts)?.setOnClickListener {
            MessageAddContactsActivity.start(context)
        }

        view?.findViewById<ImageView>(R.id.mIvOnlineSort)?.setOnClickListener {
            activity?.let {
                // The popup is anchored to the title bar layout, which is looked up from the
                // fragment's root view when the button is clicked.
                SessionOnlineStatusPopup(it).show(view!!.findViewById<FrameLayout>(R.id.mLayoutTitle))
            }
        }

        view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context)

        }
        mAdapter = MessageHomeAdapter()

        view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mAdapter

        mAdapter?.setOnItemClickListener { adapter, view, position ->
            MessageSessionActivity.start(context)
        }

        initHeaderView()
    }

    private var mAdapter: MessageHomeAdapter? = null

    private fun initHeaderView() {
        // Inflated with no parent and not attached, so this view joins the screen only through
        // addHeaderView.
        layoutInflater.inflate(R.layout.header_message_home, null, false).let {
            it.findViewById<FrameLayout>(R.id.mLayoutContacts).setOnClickListener {
                MessageContactsActivity.start(context)
            }

            mAdapter?.addHeaderView(it)
        }
    }

    override fun initData() {
        // Each call appends one row whose item is an empty string, six rows in all.
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
        mAdapter?.addData("")
    }

}
