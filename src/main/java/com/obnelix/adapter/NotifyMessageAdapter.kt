/*
 * Binds NotifyMessageEntity items with load-more paging, showing time, title and content (empty
 * text when null) and a red dot for unread messages.
 */
package com.obnelix.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.message.notify.NotifyMessageEntity

/**
 * 通知消息
 *
 */
class NotifyMessageAdapter : BaseQuickAdapter<NotifyMessageEntity, BaseViewHolder>(R.layout.item_notify_message, arrayListOf()), LoadMoreModule {

    /**
     * setGone hides the red dot when is_read is "1"; a null or any other value keeps it visible.
     */
    override fun convert(helper: BaseViewHolder, item: NotifyMessageEntity) {
        helper.setText(R.id.mTvTime, item.created_at ?: "")
        helper.setText(R.id.mTvTitle, item.title ?: "")
        helper.setText(R.id.mTvContent, item.content ?: "")
        //红点
        helper.setGone(R.id.mViewRedDot, TextUtils.equals(item.is_read, "1"))
    }

}
