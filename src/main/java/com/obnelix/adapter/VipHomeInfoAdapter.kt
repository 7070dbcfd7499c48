/*
 * Shows VIP home privileges one per row. Each item's icon is loaded from its network URL through
 * ImageLoader, and its name, subtitle and description fill three text views.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.vip.VipLevelPrivilegeEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader

/***        方法说明： VIP首页权益Adapter
 ***/
class VipHomeInfoAdapter : BaseQuickAdapter<VipLevelPrivilegeEntity, BaseViewHolder>(R.layout.item_vip_home_info, mutableListOf()) {


    override fun convert(holder: BaseViewHolder, item: VipLevelPrivilegeEntity) {
        ImageLoader.with(context)
            .setNetworkUrl(item.icon)
            .into(holder.getView(R.id.mIvIcon))

        holder.setText(R.id.mTvTitle, item.name)
        holder.setText(R.id.mTvSubtitle, item.subtitle)
        holder.setText(R.id.mTvContent, item.description)
    }
}
