/*
 * Binds the replies under one comment and can cap how many rows are shown. The list passed in is
 * cast, not copied, so the adapter shares it with the comment entity that owns it. getDefItemCount
 * reports maxCount in place of the list size, so only the first maxCount replies are bound, and 0
 * means all.
 */
package com.obnelix.adapter

import android.graphics.Color
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.dynamic.detail.DynamicCommentEntity
import com.obnelix.weight.AvatarImageView

class DynamicDetailCommentReplyAdapter(mList: List<DynamicCommentEntity.RepliesEntity>): BaseQuickAdapter<DynamicCommentEntity.RepliesEntity, BaseViewHolder>
    (R.layout.item_dynamic_detail_comment_reply, mList as MutableList) {

    /**
     * 0 means no limit; any other value is the number of rows shown.
     */
    private var maxCount = 0

    override fun convert(holder: BaseViewHolder, item: DynamicCommentEntity.RepliesEntity) {
        val avatarImageView = holder.getView<AvatarImageView>(R.id.mIvAvatar)
        avatarImageView.setAvatarPath(item.avatar)
        holder.setText(R.id.mTvLikeNum, item.like_num.toString())
        holder.setText(R.id.mTvNickName, item.nickname.toString())
        holder.setText(R.id.mTvToNickname, item.reply_to_user_nickname.toString())
        holder.setText(R.id.mTvReplyContent, item.content)
        holder.setText(R.id.mTvReplyContentTime, item.created_at.orEmpty())
        if (TextUtils.equals(item.is_like, "1")) {
            holder.setImageResource(R.id.mIvLike, R.mipmap.icon_dynamic_zan_true)
            holder.setTextColor(R.id.mTvLikeNum, Color.parseColor("#0EB7CB"))
        } else {
            holder.setImageResource(R.id.mIvLike, R.mipmap.icon_dynamic_zan_false)
            holder.setTextColor(R.id.mTvLikeNum, ContextCompat.getColor(context, R.color.color_191b20_60))
        }
    }

    /**
     * Does not notify the adapter, so it must be set before the adapter is attached, as the parent
     * adapter does.
     */
    fun setMaxCount(count: Int) {
        maxCount = count
    }


    /**
     *  maxCount为0时显示全部，否则只显示maxCount条
     */
    override fun getDefItemCount(): Int {
        // E.g. with 5 replies, maxCount 2 shows 2 rows and 0 shows 5; a nonzero value must not
        // exceed the list size, and the parent only sets 2 when there are more than two replies.
        maxCount.apply {
            return if (this == 0) super.getDefItemCount() else this
        }
    }
}
