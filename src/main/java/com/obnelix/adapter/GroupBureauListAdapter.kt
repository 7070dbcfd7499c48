/*
 * Binds one list card with its cover image, title, time, address and join count over maximum, then
 * fills a horizontal strip of member avatars. That strip gets a fresh GroupBureauListImgAdapter
 * over the item's users on every bind.
 */
package com.obnelix.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.obnelix.R
import com.obnelix.ui.dynamic.zuju.GroupBureauListEntity

class GroupBureauListAdapter : BaseQuickAdapter<GroupBureauListEntity, BaseViewHolder>(R.layout.item_group_bureau_list),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: GroupBureauListEntity) {
        val mRecyclerView = holder.getView<RecyclerView>(R.id.mAvatarRecyclerView)
        // A new layout manager is set on every bind. Horizontal scrolling is turned off, so the
        // strip stays fixed and shows only what GroupBureauListImgAdapter lays out, which is at
        // most six cards.
        mRecyclerView.layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        val mIvAvatar = holder.getView<SimpleDraweeView>(R.id.mIvAvatar)
        mIvAvatar.setImageURI(item.cover)
        holder.setText(R.id.mTvName, item.title)
        holder.setText(R.id.mTvTime, "时间：" + item.act_time)
        holder.setText(R.id.mTvLocation, "地点：" + item.address)
        holder.setText(R.id.mTvJoinCount, item.join_num.toString())
        holder.setText(R.id.mTvMaxCount, "/" + item.max_num + "人")
        val mList = item.users
        // The users list becomes the child adapter's data. Assigning it replaces whatever adapter
        // a recycled holder still carried from an earlier card.
        val mAdapter = GroupBureauListImgAdapter(mList)
        mRecyclerView.adapter = mAdapter
    }
}
