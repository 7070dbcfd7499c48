/*
 * Two paths feed the conversation list. queryRecentContacts replaces it completely on each
 * onResume, and the observer registered in initView merges incremental changes into the current
 * rows. Both paths sort newest first and then push the recomputed unread total. The greeting strip
 * is reloaded from the server on each onResume and is hidden while its total is zero. The observer
 * is registered in initView and removed in onDestroyView, so it lives only as long as the views.
 */
package com.obnelix.ui.message

import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.UserService
import com.obnelix.R
import com.obnelix.adapter.SessionZhaoHuAdapter
import com.obnelix.db.CustomerServiceDB
import com.obnelix.im.ReminderManager
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.message.session.SessionTeamMessageActivity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver

import kotlinx.android.synthetic.main.fragment_session_list.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 消息 tab: the IM recent contacts (newest first), kept current by the recent-contact observer.
 * A row opens its chat; the total unread count feeds the tab badge through ReminderManager.
 * Above them, a row with the greeters' avatars and count opens 打招呼的 while there are greetings.
 */
class SessionListFragment : BaseFragment() {

    /**
     * Created in initView. Its data is the base list that observer updates are merged into.
     */
    private var mAdapter: SessionAdapter? = null
    /**
     * Shown horizontally in mRvGreet. A tap on any avatar opens LikeMeSessionActivity, not a chat
     * with that greeter.
     */
    private val mGreetAdapter = SessionZhaoHuAdapter()

    /**
     * Kept as one field so that onDestroyView unregisters the same instance it registered. A new
     * lambda there would not match.
     */
    private val recentContactObserver = Observer<List<RecentContact>> { changed ->
        onRecentContactsChanged(changed)
    }

    override fun setContentLayoutId(): Int = R.layout.fragment_session_list

    override fun initView(savedInstanceState: Bundle?) {
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = SessionAdapter()
        mRecyclerView.adapter = mAdapter
        // The row clicked opens its own conversation through openSession, which picks the screen
        // by session type.
        mAdapter?.setOnItemClickListener { _, _, position ->
            mAdapter?.getItem(position)?.let { openSession(it) }
        }
        setEmptyView()
        mRvGreet.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mRvGreet.adapter = mGreetAdapter
        mGreetAdapter.setOnItemClickListener { _, _, _ -> LikeMeSessionActivity.start(context) }
        mLayoutGreet.setOnClickListener { LikeMeSessionActivity.start(context) }
        // Passing true registers the observer; the matching false call is in onDestroyView.
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, true)
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // The IM login may finish after this page is created, so the list is read again whenever
        // the tab is shown.
        queryRecentContacts()
        queryGreetings()
    }

    override fun onDestroyView() {
        // The observer is removed before the views go, so no later change is merged into this
        // adapter.
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, false)
        super.onDestroyView()
    }

    private fun setEmptyView() {
        val emptyView = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        emptyView.findViewById<ImageView>(R.id.mIvIcon).setImageResource(R.mipmap.icon_no_msg)
        emptyView.findViewById<TextView>(R.id.mTvContent).text = "暂无消息"
        mAdapter?.setEmptyView(emptyView)
    }

    private fun queryRecentContacts() {
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                    // Only code 200 with a list replaces the rows. Any other result keeps the
                    // current list and the current badge.
                    if (code == 200 && result != null) {
                        mAdapter?.setNewInstance(sortByTime(result))
                        updateUnreadNum()
                    }
                }
            })
    }

    private fun queryGreetings() {
        // Asks for page "1" with 20 items. data.total can be larger than the number of avatars
        // shown, and the count text uses the total.
        requestHttpData(
            "getGreeListData",
            getProvider(UserServiceProvider::class.java).getGreeListData("1", "20"),
            object : BaseResultObserver<GreetEntity?>(false, false) {
                override fun onRequestComplete(result: GreetEntity?) {
                    val data = result?.data
                    // A failed request or missing data leaves the strip exactly as it was, visible
                    // or hidden.
                    if (result == null || !result.isReqSuccess() || data == null) return
                    mGreetAdapter.setNewInstance(data.list)
                    mGreetAdapter.setTotalCount(data.total)
                    mTvGreetCount.text = "${mGreetAdapter.getTotalCount()}人向你打招呼"
                    mLayoutGreet.visibility = if (data.total > 0) View.VISIBLE else View.GONE
                }
            })
    }

    /**
     * Replaces the changed conversations (same contact and session type) or adds them.
     */
    private fun onRecentContactsChanged(changed: List<RecentContact>?) {
        // Returning here on null or empty also smart-casts changed to non-null for the loop below.
        if (changed.isNullOrEmpty()) return
        // Copies the adapter's data so the merge builds a new list, which setNewInstance then
        // takes over.
        val list = ArrayList<RecentContact>(mAdapter?.data ?: emptyList<RecentContact>())
        changed.forEach { contact ->
            val index = list.indexOfFirst {
                // A row is identified by contact id plus session type, so a user and a team with
                // the same id stay separate rows.
                TextUtils.equals(it.contactId, contact.contactId) && it.sessionType == contact.sessionType
            }
            // Rows [A, B] with changes [B', C] become [A, B', C], which is then reordered by time.
            if (index >= 0) {
                list[index] = contact
            } else {
                list.add(contact)
            }
        }
        mAdapter?.setNewInstance(sortByTime(list))
        updateUnreadNum()
    }

    private fun sortByTime(list: List<RecentContact>): MutableList<RecentContact> {
        // Newest message first. sortedByDescending is stable, so rows with equal times keep their
        // relative order.
        return list.sortedByDescending { it.time }.toMutableList()
    }

    private fun updateUnreadNum() {
        // Sums over every row, uncapped: unread counts 3, 0 and 120 report 123. The 99+ cap
        // applies only to row labels.
        val unread = mAdapter?.data?.sumOf { it.unreadCount } ?: 0
        ReminderManager.getInstance().updateSessionUnreadNum(unread)
    }

    private fun openSession(contact: RecentContact) {
        // A conversation with no contact id opens nothing.
        val account = contact.contactId ?: return
        when (contact.sessionType) {
            SessionTypeEnum.Team -> SessionTeamMessageActivity.start(context, account)
            else -> {
                // An unknown display name becomes an empty string.
                val name = UserInfoHelper.getUserDisplayName(account) ?: ""
                // Customer-service accounts open the chat in customer-service mode (user type "1"),
                // as a notification click does in MainActivity.
                if (CustomerServiceDB.hasCustomerService(account)) {
                    SessionContentActivity.start(context, account, name, true, "1")
                } else {
                    SessionContentActivity.start(context, account, name, false, "0")
                }
            }
        }
    }

    private class SessionAdapter : BaseQuickAdapter<RecentContact, BaseViewHolder>(R.layout.item_session_list, ArrayList()) {

        override fun convert(holder: BaseViewHolder, item: RecentContact) {
            val account = item.contactId ?: ""
            // Team rows get a fixed name and a cleared avatar, so a recycled holder does not keep
            // the previous row's picture.
            if (item.sessionType == SessionTypeEnum.Team) {
                holder.setText(R.id.mTvName, "群聊")
                holder.getView<ImageView>(R.id.mIvAvatar).setImageDrawable(null)
            } else {
                // Falls back to the raw account when no display name is known.
                holder.setText(R.id.mTvName, UserInfoHelper.getUserDisplayName(account) ?: account)
                val avatar = NIMClient.getService(UserService::class.java).getUserInfo(account)?.avatar
                // Clearing the image here has the same recycling reason as for team rows.
                if (TextUtils.isEmpty(avatar)) {
                    holder.getView<ImageView>(R.id.mIvAvatar).setImageDrawable(null)
                } else {
                    ImageLoader.with(context).setNetworkUrl(avatar).setShowCircleAvatar(true)
                        .into(holder.getView<ImageView>(R.id.mIvAvatar))
                }
            }

            // A custom message with no text shows the placeholder [消息]. Other empty messages show
            // nothing.
            val content = if (!TextUtils.isEmpty(item.content)) {
                item.content
            } else if (item.msgType == MsgTypeEnum.custom) {
                "[消息]"
            } else {
                ""
            }
            holder.setText(R.id.mTvContent, content)
            holder.setText(R.id.mTvTime, formatTime(item.time))

            val unread = item.unreadCount
            // A count of 5 shows 5 and 150 shows 99+. A count of 0 still sets the text, but the
            // badge is hidden.
            holder.setText(R.id.mTvUnread, if (unread > 99) "99+" else unread.toString())
            holder.getView<View>(R.id.mTvUnread).visibility = if (unread > 0) View.VISIBLE else View.GONE
        }

        private fun formatTime(time: Long): String {
            // A time of zero or less gives an empty label. Messages from today show hour and
            // minute; older ones show month and day.
            if (time <= 0) return ""
            val pattern = if (DateUtils.isToday(time)) "HH:mm" else "MM-dd"
            // A new formatter is built for each call, in the device locale.
            return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
        }
    }
}
