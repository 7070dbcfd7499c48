/*
 * Lays out the mine-home entries as a three-across grid of RelativeLayout cells, each bound with
 * an icon, title and description, and shows a selection marker when isShow is true. refresh swaps
 * in a new list and redraws every row.
 */
package com.obnelix.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.MineHomeItemEntity
import com.obtalio.tbcommon.utils.ToolsUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class MineHomeItemAdapter(private val mList: MutableList<MineHomeItemEntity>) : BaseQuickAdapter<MineHomeItemEntity, BaseViewHolder>(R.layout.item_mine_home_item, mList) {

    override fun convert(helper: BaseViewHolder, item: MineHomeItemEntity) {
        val mLayoutContent = helper.getView<RelativeLayout>(R.id.mLayoutContent)
        val mIvSelect = helper.getView<AppCompatImageView>(R.id.mIvSelect)
        val dp = AutoSizeUtils.dp2px(context, 14F)
        // Four 14dp gaps surround three cells; e.g. if 14dp is 42px on a 1080px screen, width =
        // (1080 - 168) / 3 = 304.
        val width = (ToolsUtil.getSystemDisplay(context)[0] - dp * 4) / 3
        // New params are built on each bind, so alignment rules from a recycled holder's earlier
        // position don't pile up.
        val layoutParams = RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (item.isShow) {
            mIvSelect.visibility = View.VISIBLE

        } else {
            mIvSelect.visibility = View.GONE
        }

        //设置布局文件位置
        if (helper.layoutPosition % 3 == 0) {
            //第一种排列方式
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        } else if (helper.layoutPosition % 3 == 1) {
            //第二种排列方式
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        } else {
            //第三种排列方式
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        // The rule was picked from layoutPosition modulo 3: position 4 gives 1, so that cell is
        // centred horizontally.
        mLayoutContent.layoutParams = layoutParams

        helper.setImageResource(R.id.mIvLogo, item.icon)
        helper.setText(R.id.mTvTitle, item.title)
        helper.setText(R.id.mTvInfo, item.desc)
    }

    fun refresh(mList: MutableList<MineHomeItemEntity>) {
        data = mList
        notifyDataSetChanged()
    }

}
