/*
 * Shows the blocked-user list as pages that can keep loading, each row with a nickname, an avatar
 * and a summary line.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.setting.BlackUserEntity
import com.obnelix.weight.AvatarImageView

/**
 * Starts with an empty list; pages are added later through the adapter, and LoadMoreModule
 * provides the load-more footer.
 */
class BlackListrAdapter: BaseQuickAdapter<BlackUserEntity, BaseViewHolder>(R.layout.item_black_list, ArrayList()), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: BlackUserEntity) {
        holder.setText(R.id.mTvNickName, item.nickname)
        val avatarImageView = holder.getView<AvatarImageView>(R.id.mIvAvatar)
        avatarImageView.setAvatarPath(item.avatar)
        // Joins only the parts that are present with "/", e.g. sex "男", age 25 and an empty
        // address give "男/25岁"; an age of 0 or less is left out.
        val inf = StringBuffer()
        if (item.sex_text.isNotEmpty()) {
            inf.append(item.sex_text)
        }
        if (item.age>0) {
            if (inf.isNotEmpty()) inf.append("/")
            inf.append("${item.age}岁")
        }
        if (item.address_text.isNotEmpty()) {
            if (inf.isNotEmpty()) inf.append("/")
            inf.append(item.address_text)
        }
        holder.setText(R.id.mTvUserInf, inf.toString())
    }
}
