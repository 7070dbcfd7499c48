/*
 * Binds VIP payment plans into a single-choice list whose selected row is styled by VIP tier.
 * convert compares each row's layout position with mSelectPosition and applies the selected or
 * unselected style, then fills in the name, price and note. setSelectPosition and setVipType
 * change that shared state and redraw the list, and getPlanId reads the plan at the selected
 * index. setVipType is the only member here that installs a list.
 */
package com.obnelix.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.vip.VipSchemeEntity

/***        方法说明： VIP支付方案列表Adapter
 ***/
class VipBuyAdapter : BaseQuickAdapter<VipSchemeEntity, BaseViewHolder>(R.layout.item_vip_buy, mutableListOf()) {

    /**
     * Index into data of the chosen plan. It starts at 0, so the first plan is selected before any
     * tap, and setVipType keeps it unchanged when it replaces the list.
     */
    private var mSelectPosition = 0
    /**
     * Tier code read by setSelectUi. -1 matches no branch, so until setVipType runs, the selected
     * row only gets its text colors.
     */
    private var mVipType = -1

    override fun convert(holder: BaseViewHolder, item: VipSchemeEntity) {
        if (mSelectPosition == holder.layoutPosition) {
            setSelectUi(holder)
        } else {
            setUnSelectUi(holder)
        }

        holder.setText(2131297376, item.name ?: "")
        // A null price shows as "¥0".
        holder.setText(R.id.mTvTotalPrice, "¥${item.price ?: "0"}")
        holder.setText(R.id.mTvPrice, item.note ?: "")
    }

    /***        方法说明： 设置未选中UI
     ***/
    private fun setUnSelectUi(holder: BaseViewHolder) {
        holder.setBackgroundResource(R.id.mLayoutItemBg, R.drawable.shape_vip_buy_bg)
        holder.setTextColor(2131297376, Color.parseColor("#949494"))
        holder.setTextColor(R.id.mTvTotalPrice, Color.parseColor("#949494"))
        holder.setTextColor(R.id.mTvPrice, Color.parseColor("#949494"))
    }

    /***        方法说明： 设置选中UI
     ***/
    private fun setSelectUi(holder: BaseViewHolder) {
        holder.setTextColor(2131297376, Color.parseColor("#464950"))
        holder.setTextColor(R.id.mTvTotalPrice, Color.parseColor("#464950"))

        // Only 0, 1 and 2 set a background and a note color; any other value sets neither.
        when (mVipType) {
            0 -> {
                // 普通 0
                holder.setBackgroundResource(R.id.mLayoutItemBg, R.drawable.shape_vip_buy_ordinary_bg)
                holder.setTextColor(R.id.mTvPrice, Color.parseColor("#A795FF"))
            }
            1 -> {
                // 高级 1
                holder.setBackgroundResource(R.id.mLayoutItemBg, R.drawable.shape_vip_buy_senior_bg)
                holder.setTextColor(R.id.mTvPrice, Color.parseColor("#C046EA"))
            }
            2 -> {
                // 定制 2
                holder.setBackgroundResource(R.id.mLayoutItemBg, R.drawable.shape_vip_buy_custom_made_bg)
                holder.setTextColor(R.id.mTvPrice, Color.parseColor("#D9B149"))
            }
        }
    }

    /***        方法说明： 设置选中方案
     ***/
    fun setSelectPosition(position: Int) {
        if (mSelectPosition == position) return
        mSelectPosition = position
        // Full redraw, so both the previously selected row and the newly selected one are
        // restyled.
        notifyDataSetChanged()
    }

    /***        方法说明： 设置VIP类型
     ***/
    fun setVipType(type: Int, mList: MutableList<VipSchemeEntity>) {
        // When the type is unchanged, the call returns before setNewInstance, so the list passed
        // in is not shown either.
        if (mVipType == type) return
        mVipType = type
        setNewInstance(mList)
    }

    /***        方法说明： 获取选中的VIP方案
     ***/
    fun getPlanId(): VipSchemeEntity {
        // Throws IndexOutOfBoundsException when data has no element at mSelectPosition, for
        // example before any list is loaded.
        return data[mSelectPosition]
    }
}
