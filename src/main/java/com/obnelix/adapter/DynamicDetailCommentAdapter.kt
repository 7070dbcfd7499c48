/*
 * Binds top-level comments on a dynamic's detail page, each with its avatar, like state and a
 * nested list of replies. Every bind builds a new DynamicDetailCommentReplyAdapter over that
 * comment's replies and folds it to two rows when there are more than two, based on the entity's
 * isExpand flag. Reply taps and long presses go to the constructor callbacks with the comment's
 * index in data and the reply's index. After a like request, callers run changeZan with those
 * indexes; it flips the flag and count in the data and calls setData, which rebinds the row and
 * rebuilds its reply list.
 */
package com.obnelix.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.dynamic.detail.DynamicCommentEntity
import com.obnelix.weight.AvatarImageView

/**
 * The callbacks receive the comment index with header rows already subtracted, so it can be passed
 * straight to changeZan.
 */
class DynamicDetailCommentAdapter(
    private val onReplyComment: ((item: DynamicCommentEntity.RepliesEntity) -> Unit),
    private val onReplyZan: ((item: DynamicCommentEntity.RepliesEntity, commentParentPosition: Int, commentItemPosition: Int) -> Unit),
    private val onReplyDelete: ((item: DynamicCommentEntity.RepliesEntity, replyAdapter: DynamicDetailCommentReplyAdapter, commentParentPosition: Int, commentItemPosition: Int) -> Unit)
    ) : BaseQuickAdapter<DynamicCommentEntity, BaseViewHolder>(R.layout.item_dynamic_detail_comment, ArrayList()), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: DynamicCommentEntity) {
        val avatarImageView = holder.getView<AvatarImageView>(R.id.mIvAvatar)
        avatarImageView.apply {
            setAvatarPath(item.avatar)
            setUserId(item.user_id)
            //是否有资料
            setUserInformationStatus(item.new_user)
            //头像旁边小图标
            setMarkerImage(R.mipmap.icon_avatar_verify)
            //用户实名认证状态
            if (TextUtils.equals(item.identity_status, "1")) {
                setMarkerImageVisibility(View.GONE)
            } else {
                setMarkerImageVisibility(View.GONE)
            }
        }
        holder.setText(R.id.mTvCommentZanNum, item.like_num.toString())
        holder.setText(R.id.mTvNickName, item.nickname.orEmpty())
        holder.setText(R.id.mTvReplyContent, item.content.orEmpty())
        holder.setText(R.id.mTvReplyContentTime, item.created_at.orEmpty())
        // A value of "1" marks the current user's like: a filled icon and highlight colour; any
        // other value shows the empty icon and the grey colour.
        if (TextUtils.equals(item.is_like, "1")) {
            holder.setImageResource(R.id.mTvCommentZan, R.mipmap.icon_dynamic_zan_true)
            holder.setTextColor(R.id.mTvCommentZanNum, Color.parseColor("#0EB7CB"))
        } else {
            holder.setImageResource(R.id.mTvCommentZan, R.mipmap.icon_dynamic_zan_false)
            holder.setTextColor(R.id.mTvCommentZanNum, ContextCompat.getColor(context, R.color.color_191b20_60))
        }
        // A null reply list is treated as empty, which hides the nested list; isExpand lives on
        // the entity, so the folded state survives rebinds.
        setCommentReplyData(holder, item.isExpand, item.replies?:ArrayList())
    }

    private fun setCommentReplyData(holder: BaseViewHolder, isExpand: Boolean, mList: List<DynamicCommentEntity.RepliesEntity>) {
        val mRecyclerViewComment = holder.getView<RecyclerView>(R.id.mRecyclerViewComment)
        if (mList.isEmpty()) {
            mRecyclerViewComment.visibility = View.GONE
        } else {
            mRecyclerViewComment.visibility = View.VISIBLE
        }
        // A fresh layout manager and adapter replace the previous ones on every bind, so the
        // nested list always reflects the current replies.
        mRecyclerViewComment.layoutManager = LinearLayoutManager(context)
        val adapter = DynamicDetailCommentReplyAdapter(mList)
        // The fold toggle only appears when there is something to hide, that is, more than two
        // replies.
        holder.setVisible(R.id.mTvExpand, mList.size > 2)
        //判断回复是否大于2条
        if (mList.size > 2) {
            //isExpand，控制回复内容是否展开
            if (isExpand) {
                adapter.setMaxCount(0)//全部展开
                // The number in the label counts the replies beyond the first two, e.g. 5 replies
                // give "——折叠3条回复——".
                holder.setText(R.id.mTvExpand, "——折叠${mList.size - 2}条回复——")
            } else {
                adapter.setMaxCount(2) //只显示2条
                holder.setText(R.id.mTvExpand, "——展开${mList.size - 2}条回复——")
            }
        } else {
            //全部展开
            adapter.setMaxCount(0)
        }

        // Tapping the content area or the reply button both lead to onReplyComment; the like icon
        // leads to onReplyZan.
        adapter.addChildClickViewIds(R.id.mTvReplyComment, R.id.mIvLike, R.id.mLayoutContent)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                //评论点赞
                R.id.mIvLike -> {
                    // The outer row's layoutPosition minus the header count gives the comment's
                    // index in data; position is the reply's index in the inner list.
                    onReplyZan.invoke(item, holder.layoutPosition - headerLayoutCount, position)
                }
                //回复
                R.id.mLayoutContent, R.id.mTvReplyComment -> {
                    onReplyComment.invoke(item)
                }
            }
        }
        adapter.addChildLongClickViewIds(R.id.mLayoutContent)
        adapter.setOnItemChildLongClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.mLayoutContent -> {
                    // The inner adapter is passed along so the receiver can change that reply list
                    // directly.
                    onReplyDelete.invoke(item, adapter,holder.layoutPosition - headerLayoutCount, position)
                }
            }
            // Returning true consumes the long press, so the same touch doesn't also trigger the
            // click handler.
            true
        }
        mRecyclerViewComment.adapter = adapter
    }

    /*
     *评论点赞刷新
     */
    fun changeZan(position: Int, replyPosition: Int) {
        // position is an index into data (no headers); a negative replyPosition means the like
        // belongs to the comment itself.
        val item = data[position]
        if (replyPosition >= 0) {
            val replyItem = item.replies[replyPosition]
            if (TextUtils.equals(replyItem.is_like, "1")) {
                replyItem.is_like = "0"
                replyItem.like_num = replyItem.like_num - 1
            } else {
                replyItem.is_like = "1"
                replyItem.like_num = replyItem.like_num + 1
            }
        } else {
            // Toggles the like and adjusts the count by one, e.g. liked with like_num 3 becomes
            // "0" with 2.
            if (TextUtils.equals(item.is_like, "1")) {
                item.is_like = "0"
                item.like_num = item.like_num - 1
            } else {
                item.is_like = "1"
                item.like_num = item.like_num + 1
            }
        }
        // setData puts the item back at that index and rebinds the row, which also rebuilds the
        // reply adapter so a changed reply like shows up.
        setData(position, item)
    }

    /**
     * Returns the data-item count through getDefItemCount rather than the adapter's total, which
     * can include extra views such as headers or a load-more footer.
     */
    fun getCount(): Int {
        return this.getDefItemCount()
    }
}
