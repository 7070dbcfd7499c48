/*
 * Shows the user's profile tags as text items, with a trailing mark after every item except the
 * last.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.edit.PersonCenterTagEntity

/**
 * The list passed in is kept both as jcTagList and as the adapter's data.
 */
class UserInfoAdapter(var jcTagList: MutableList<PersonCenterTagEntity>) : BaseQuickAdapter<PersonCenterTagEntity, BaseViewHolder>(R.layout.item_user_detail_user_info,jcTagList) {


    override fun convert(holder: BaseViewHolder, item: PersonCenterTagEntity) {

        holder.setText(R.id.mTv,item.name)
        // setVisible keeps the mark's space while it is hidden; both branches are set so a
        // recycled holder does not keep an old state.
        if (holder.layoutPosition == getDefItemCount() - 1) {
            holder.setVisible(
                R.id.mTvMao,
                false
            )
        } else {
            holder.setVisible(
                R.id.mTvMao,
                true
            )
        }
    }
}
