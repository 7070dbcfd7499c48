/*
 * Binds LikeNoTimeEntity items to the same item_look_content cell as LookContentAdapter, but the
 * avatar is always unblurred, and paging comes through LoadMoreModule. Its list starts empty and
 * is filled by the caller. The cell uses the same three-column width and 1.8098 height ratio, and
 * items with no id are hidden rather than removed.
 */
package com.obnelix.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.look.LikeNoTimeEntity
import com.obtalio.tbcommon.imageloader.transformation.CropRoundTransformation
import com.obtalio.tbcommon.utils.ToolsUtil
import me.jessyan.autosize.utils.AutoSizeUtils
import android.widget.FrameLayout

class LookContentNoTimeAdapter : BaseQuickAdapter<LikeNoTimeEntity, BaseViewHolder>(R.layout.item_look_content, arrayListOf()), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: LikeNoTimeEntity) {
        //动态设置宽度
        val width = (ToolsUtil.getSystemDisplay(context)[0] - AutoSizeUtils.dp2px(context, 47F)) / 3
        val height = (width * 1.8098F).toInt()
        val layoutContent = helper.getView<FrameLayout>(R.id.mLayoutContent)
        val layoutParams = layoutContent.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        layoutContent.layoutParams = layoutParams

        helper.setText(R.id.mTvName, item.nickname)
        helper.setText(R.id.mTvInfo, item.sex_text + "/" + item.age + "岁" + "/" + item.address_text)
        helper.setVisible(R.id.likeimg1, false)
        helper.setVisible(R.id.likeimg2, false)

        // Visibility is set in both branches because holders are recycled; a holder hidden once
        // for an empty id would otherwise stay GONE when it later binds a real item.
        if (item.id.isNullOrEmpty()) {
            helper.itemView.visibility = View.GONE
        } else {
            helper.itemView.visibility = View.VISIBLE
        }

        val options: RequestOptions = RequestOptions()
                .transform(
                        CropRoundTransformation(
                                width,
                                height,
                                AutoSizeUtils.dp2px(context, 9F)
                        )
                )
        Glide.with(context)
                .load(item.avatar)
                .apply(options)
                .into(helper.getView<ImageView>(R.id.mIvAvatar))
        // Always the clear-avatar state: the numeric-id view is shown and mLayoutNoInfo is hidden.
        helper.setVisible(2131297038, true)
        helper.setVisible(R.id.mLayoutNoInfo, false)
    }
}
