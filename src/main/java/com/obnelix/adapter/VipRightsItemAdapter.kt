/*
 * Lists a tier's privilege entries, each with a title and an icon, styled for the tier held in
 * mVipType. convert hands styling to setUiStatus, which picks the title color and the icon URL
 * variant by tier, and then sets the title text. The tier comes from the constructor and can be
 * changed later with setVipType, which redraws every row.
 */
package com.obnelix.adapter

import android.graphics.Color
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.vip.VipLevelPrivilegeEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader

/***        方法说明： VIP权益-二级适配器
 ***/
class VipRightsItemAdapter(private var mVipType: Int) : BaseQuickAdapter<VipLevelPrivilegeEntity.PrivilegesEntity, BaseViewHolder>(R.layout.item_vip_rights_item, mutableListOf()) {

    override fun convert(holder: BaseViewHolder, item: VipLevelPrivilegeEntity.PrivilegesEntity) {
        setUiStatus(holder, item)
        holder.setText(R.id.mTvTitle, item.name)
    }

    /***        方法说明： 设置UI状态
     ***/
    private fun setUiStatus(holder: BaseViewHolder, item: VipLevelPrivilegeEntity.PrivilegesEntity) {
        // Tiers 0, 1 and 2 map to icon.level_1, level_2 and level_3 in that order. Any other value
        // sets neither a title color nor an icon.
        when (mVipType) {
            0 -> {
                //普通
                holder.setTextColor(R.id.mTvTitle, Color.parseColor("#F5D1FF"))
                // The icon view is hidden when this tier's URL is null or empty, but the image
                // load is still requested below.
                holder.setVisible(R.id.mIvIcon, !TextUtils.isEmpty(item.icon.level_1))
                ImageLoader.with(context)
                    .setNetworkUrl(item.icon.level_1)
                    .into(holder.getView(R.id.mIvIcon))
            }
            1 -> {
                //高级
                holder.setTextColor(R.id.mTvTitle, Color.parseColor("#CA92ED"))
                holder.setVisible(R.id.mIvIcon, !TextUtils.isEmpty(item.icon.level_2))
                ImageLoader.with(context)
                    .setNetworkUrl(item.icon.level_2)
                    .into(holder.getView(R.id.mIvIcon))
            }
            2 -> {
                //定制
                holder.setTextColor(R.id.mTvTitle, Color.parseColor("#FADF99"))
                holder.setVisible(R.id.mIvIcon, !TextUtils.isEmpty(item.icon.level_3))
                ImageLoader.with(context)
                    .setNetworkUrl(item.icon.level_3)
                    .into(holder.getView(R.id.mIvIcon))
            }
        }
    }

    /***        方法说明： 设置VIP类型
     ***/
    fun setVipType(vipType: Int) {
        if (mVipType == vipType) return
        mVipType = vipType
        // Every row depends on the tier, so the whole list is redrawn instead of a single item.
        notifyDataSetChanged()
    }
}
