/*
 * Binds MyEnvelopeEntity records to item_my_envelope rows, with load-more paging. The
 * AvatarImageView receives the path, user id and new_user status, and the name and time fall back
 * to empty text when null.
 */
package com.obnelix.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.envelope.MyEnvelopeEntity
import com.obnelix.weight.AvatarImageView

class MyEnvelopeAdapter : BaseQuickAdapter<MyEnvelopeEntity, BaseViewHolder>(R.layout.item_my_envelope, arrayListOf()),LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: MyEnvelopeEntity) {
        val avatarImageView = helper.getView<AvatarImageView>(R.id.mIvAvatar)
        avatarImageView.setAvatarPath(item.avatar)
        avatarImageView.setUserId(item.user_id)
        avatarImageView.setUserInformationStatus(item.new_user)
        helper.setText(R.id.mTvName, item.nickname ?: "")
        helper.setText(R.id.mTvTime, item.created_at ?: "")

        // Only status "1" gets the 已查看 label and read-button background; any other value, null
        // included, gets 查看 and the other background. Both branches set both, so recycled rows are
        // reset.
        if (TextUtils.equals(item.status, "1")) {
            helper.setText(R.id.mTvRead, "已查看")
            helper.setBackgroundResource(R.id.mTvRead, R.drawable.shape_mine_love_letter_read_btn)
        } else {
            helper.setText(R.id.mTvRead, "查看")
            helper.setBackgroundResource(R.id.mTvRead, R.drawable.shape_mine_info_perfect_btn)
        }
    }


}
