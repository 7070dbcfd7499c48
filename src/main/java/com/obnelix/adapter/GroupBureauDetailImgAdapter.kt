/*
 * Binds each joined user's avatar into a card whose width is recomputed on every bind, so that six
 * cards share the width left after a fixed 81dp margin.
 */
package com.obnelix.adapter

import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.obnelix.R
import com.obnelix.ui.dynamic.zuju.GroupBureauDetailEntity
import com.obtalio.tbcommon.utils.ToolsUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class GroupBureauDetailImgAdapter :
    BaseQuickAdapter<GroupBureauDetailEntity.JoinUserEntity, BaseViewHolder>(R.layout.item_group_bureau_detail_img),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: GroupBureauDetailEntity.JoinUserEntity) {
        // The value at index 0 of getSystemDisplay, minus 81dp, is split into six. For example,
        // 1080px at 3x density gives (1080 - 243) / 6 = 139px, and the remainder is dropped.
        val itemWidth = (ToolsUtil.getSystemDisplay(context)[0] - AutoSizeUtils.dp2px(context, 81f)) / 6
        val mCardView = holder.getView<CardView>(R.id.mCardView)
        val lp = mCardView.layoutParams
        lp.width = itemWidth
        mCardView.layoutParams = lp
        val mIvAvatar = holder.getView<SimpleDraweeView>(R.id.mIvAvatar)
        mIvAvatar.setImageURI(item.avatar)
    }
}
