/*
 * Shows Yyd purchase plans as a single-choice list. convert styles a row as selected when its
 * layout position equals mSelectPosition, then fills in the price and the amount.
 * setSelectPosition moves the choice and redraws, and getPlanId returns the plan at that index.
 */
package com.obnelix.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.yyd.YydPlansEntity

/***        方法说明： 又又豆购买方案Adapter
 ***/
class YydBuyAdapter : BaseQuickAdapter<YydPlansEntity.Plans, BaseViewHolder>(R.layout.item_yyd_buy, mutableListOf()) {

    private var mSelectPosition = 0
    private var mVipType = -1

    override fun convert(holder: BaseViewHolder, item: YydPlansEntity.Plans) {
        if (mSelectPosition == holder.layoutPosition) {
            setSelectUi(holder)
        } else {
            setUnSelectUi(holder)
        }
        // A null price shows as "¥0", and a null number as empty text.
        holder.setText(R.id.mTvTotalPrice, "¥${item.price ?: "0"}")
        holder.setText(R.id.mTvPrice, item.number ?: "")
    }

    /***        方法说明： 设置未选中UI
     ***/
    private fun setUnSelectUi(holder: BaseViewHolder) {
        holder.setBackgroundResource(R.id.mLayoutItemBg, R.drawable.shape_vip_buy_bg)
        // The amount text is black in both states; only the price color and the background differ.
        holder.setTextColor(R.id.mTvPrice, Color.parseColor("#000000"))
        holder.setTextColor(R.id.mTvTotalPrice, Color.parseColor("#949494"))
    }

    /***        方法说明： 设置选中UI
     ***/
    private fun setSelectUi(holder: BaseViewHolder) {
        holder.setTextColor(R.id.mTvTotalPrice, Color.parseColor("#FF15AACA"))
        holder.setTextColor(R.id.mTvPrice, Color.parseColor("#000000"))

        holder.setBackgroundResource(R.id.mLayoutItemBg, R.drawable.shape_yyd_buy_bg)
    }

    /***        方法说明： 获取选中的方案
     ***/
    fun getPlanId(): YydPlansEntity.Plans {
        // Throws IndexOutOfBoundsException when the list has no element at the selected index, for
        // example while it is empty.
        return data[mSelectPosition]
    }

    /***        方法说明： 设置选中方案
     ***/
    fun setSelectPosition(position: Int) {
        if (mSelectPosition == position) return
        mSelectPosition = position
        // Redraws all rows so that the old and the new selection both update.
        notifyDataSetChanged()
    }
}
