package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R

/**
 * Rows of the (unreached) message home list; each row shows its string.
 */
class MessageHomeAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_message_home, ArrayList()) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.mTvContent, item)
    }
}
