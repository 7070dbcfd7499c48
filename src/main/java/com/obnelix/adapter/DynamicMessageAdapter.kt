/*
 * Renders interaction notifications as an avatar with a marker, a summary line of nickname plus
 * verb, the related post text and an optional comment block. Each item's type code picks the
 * marker icon, the verb and whether the comment views show. changeZan flips the like flag on the
 * item's comment in place and rebinds that row through setData. convert then draws the like icon
 * from that flag.
 */
package com.obnelix.adapter

import android.text.TextUtils
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.dynamic.message.DynamicMessageEntity
import com.obnelix.weight.AvatarImageView

import java.util.ArrayList

class DynamicMessageAdapter : BaseQuickAdapter<DynamicMessageEntity, BaseViewHolder>(R.layout.item_dynamic_message, ArrayList()),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DynamicMessageEntity) {
        val mImageView = holder.getView<AvatarImageView>(R.id.mImageView)
        mImageView.setUserId(item.user_id)
        mImageView.setAvatarPath(item.avatar)
        mImageView.setUserInformationStatus(item.new_user)

        holder.setText(R.id.mTvTime, item.created_at)
        holder.setText(R.id.mTvDynamicContent, item.dynamic_content)
        // Both comment views start hidden on every bind because holders are recycled. Only types 3
        // and 5 show them again.
        holder.setGone(R.id.mTvCommentContent, true)
        holder.setGone(R.id.mLayoutReply, true)
        val stringBuilder = StringBuilder()
        stringBuilder.append(item.nickname)

        // Codes "1" to "5" append liked, collected, commented, shared and replied after the
        // nickname. Any other code hides the marker, and the summary is the nickname alone.
        when (item.type) {
            "1" -> {
                mImageView.setMarkerImage(R.mipmap.icon_dynamic_msg_zan)
                stringBuilder.append("   点赞了")
            }
            "2" -> {
                mImageView.setMarkerImage(R.mipmap.icon_dynamic_msg_collect)
                stringBuilder.append("   收藏了")
            }
            "3" -> {
                mImageView.setMarkerImage(R.mipmap.icon_dynamic_msg_list_comment)
                holder.setGone(R.id.mLayoutReply, false)
                holder.setGone(R.id.mTvCommentContent, false)
                holder.setText(R.id.mTvCommentContent, item.dynamic_comment_content)
                stringBuilder.append("   评价了")
            }
            "4" -> {
                // A share has no marker icon, so the marker is hidden instead of replaced.
                mImageView.setMarkerImageVisibility(View.GONE)
                stringBuilder.append("   分享了")
            }
            "5" -> {
                mImageView.setMarkerImage(R.mipmap.icon_dynamic_msg_list_comment)
                holder.setGone(R.id.mTvCommentContent, false)
                holder.setGone(R.id.mLayoutReply, false)
                holder.setText(R.id.mTvCommentContent, item.dynamic_comment_content)
                // A reply overwrites the post text set above with the user's own earlier comment
                // under a [我的评论] prefix.
                holder.setText(R.id.mTvDynamicContent, "[我的评论]" + item.dynamic_comment_pcontent)
                stringBuilder.append("   回复了")
            }
            else -> {
                mImageView.setMarkerImageVisibility(View.GONE)
            }
        }
        holder.setText(R.id.mTvContentSum, stringBuilder.toString())
        // The like icon is reset to unliked on every bind, then set from comment when it is
        // non-null.
        holder.setImageResource(R.id.mTvZan, R.mipmap.icon_dynamic_zan_false)
        item.comment?.let {
            val isZan = TextUtils.equals(it.is_like, "1")
            if (isZan) {
                holder.setImageResource(R.id.mTvZan, R.mipmap.icon_dynamic_zan_true)
            } else {
                holder.setImageResource(R.id.mTvZan, R.mipmap.icon_dynamic_zan_false)
            }
        }
    }

    /**
     * An is_like of "1" becomes "0", and any other value becomes "1". An item whose comment is
     * null is left unchanged and is not rebound.
     */
    fun changeZan(position: Int) {
        val item = data[position]
        val comment = item.comment
        comment?.let {
            if (TextUtils.equals(it.is_like, "1")) {
                it.is_like = "0"
            } else {
                it.is_like = "1"
            }
            // Rebinding the same item runs convert again, which redraws the like icon from the new
            // flag.
            setData(position, item)
        }
    }
}
