/*
 * Binds each liked user to a two-column grid cell: it sizes the cell from the screen width, fills
 * the name and the sex/age/address line, and loads the avatar through ImageLoader with a rounded
 * crop.
 */
package com.obnelix.adapter

import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.look.LikeNoTimeEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.transformation.CropRoundTransformation
import com.obtalio.tbcommon.utils.ToolsUtil
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 我喜欢的
 *
 */
class MyLikeContentAdapter(private val mList: MutableList<LikeNoTimeEntity>) : BaseQuickAdapter<LikeNoTimeEntity, BaseViewHolder>(
        R.layout.item_my_like_content,
        mList
) {

    override fun convert(helper: BaseViewHolder, item: LikeNoTimeEntity) {
        //动态设置宽度
        val width = (ToolsUtil.getSystemDisplay(context)[0] - AutoSizeUtils.dp2px(context, 38F)) / 2
        // Two cells share the screen width minus 38dp, and the height is 1.2 times the width; e.g.
        // a 1080px screen with 38dp = 114px gives width 483 and height 579.
        val height = (width * 1.2F).toInt()
        val layoutContent = helper.getView<FrameLayout>(R.id.mLayoutContent)
        val layoutParams = layoutContent.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        layoutContent.layoutParams = layoutParams

        helper.setText(R.id.mTvName, item.nickname)
        helper.setText(R.id.mTvInfo, item.sex_text + "/" + item.age + "岁" + "/" + item.address_text)

        // The crop target has the same width and height as the cell, with an 8dp corner radius.
        val transformation = CropRoundTransformation(width, height, AutoSizeUtils.dp2px(context, 8F))
        ImageLoader.with(context)
            .setNetworkUrl(item.avatar)
            .setTransformation(transformation)
            .into(helper.getView(R.id.mIvHeader))
    }
}
