package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R

/**
 * Rows of the (unreached) contacts list; each row shows its string.
 */
class MessageContactsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_message_contacts, ArrayList()) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.mTvName, item)
    }
}
