/*
 * Shows likes grouped by time, each group holding a three-column grid of users built by
 * LookContentAdapter. A tap in the grid opens that user's profile when the entry is shown or VIP
 * privilege is present. Otherwise it passes the entry and both positions to onLock, so the caller
 * decides what a locked entry does. setType controls whether the time label appears.
 */
package com.obnelix.adapter

import android.app.Activity
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obnelix.ui.mine.look.LikeEntity
import com.obnelix.ui.mine.look.LikeNoTimeEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.utils.ToastUtils

class LookAdapter(
    private val activity: Activity,
    private val hastVague: Boolean,
    private val onLock: (item: LikeNoTimeEntity, pos: Int, childPos: Int) -> Unit
) : BaseQuickAdapter<LikeEntity, BaseViewHolder>(R.layout.item_look),
    LoadMoreModule {

    /**
     * Read on every bind: 1 hides the time label and any other value shows it. setType triggers no
     * redraw, so the change appears only when rows are bound again.
     */
    private var type = 0

    override fun convert(holder: BaseViewHolder, item: LikeEntity) {
        holder.setText(R.id.mTvTime, item.time ?: "")
        holder.setVisible(R.id.mTvTime, type != 1)
        val mRecyclerView = holder.getView<RecyclerView>(com.obtalio.tbcommon.R.id.mRecyclerView)
        mRecyclerView.setHasFixedSize(true)
        // A vertical grid of three columns. A new layout manager and child adapter are created on
        // every bind.
        mRecyclerView.layoutManager = object : GridLayoutManager(context, 3, RecyclerView.VERTICAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }

            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        // hastVague is passed unchanged to LookContentAdapter together with this group's users.
        val mAdapter = LookContentAdapter(hastVague, item.users)


        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            if (item.isShow || CacheDataUtils.hasVipPrivilege()) {
                // Only new_user equal to "0" opens the profile. Any other value, null included,
                // shows a toast instead, in both the unlocked and the locked branch.
                if (TextUtils.equals(item.new_user, "0")) {
                    OtherPeopleInfoNewActivity.start(context, item.user_id)
                } else {
                    ToastUtils.makeText("该用户未完善资料！")
                }
            } else {
                if (TextUtils.equals(item.new_user, "0")) {
                    // holder.layoutPosition is the group row and position is the cell within its
                    // grid, both read at tap time.
                    onLock(item, holder.layoutPosition, position)
                } else {
                    ToastUtils.makeText("该用户未完善资料！")
                }
            }
        }
        mRecyclerView.adapter = mAdapter
    }

    /**
     * Stores the mode that convert reads; rows already bound keep their time label until they are
     * rebound.
     */
    fun setType(mType: Int) {
        type = mType
    }
}
