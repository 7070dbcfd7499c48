/*
 * Binds ZmgAward.Cash items into item_award_info rows for a load-more list. Each row always shows
 * the item's name. The item's type string then picks what the date and description views show and
 * which colours they use. The row background alternates by layout position.
 */
package com.obnelix.adapter

import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.zmg.ZmgAward

class ZmgAwardInfoAdapter() :
    BaseQuickAdapter<ZmgAward.Cash, BaseViewHolder>(R.layout.item_award_info, ArrayList()),
    LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: ZmgAward.Cash) {
        val layout2 = holder.getView<LinearLayout>(R.id.mLayout2)
        holder.setText(R.id.mTVUserName, item!!.name)

        // Type "1" is a one-time reward. The date view shows the fixed text "one-time reward
        // received" instead of a date, and both texts use the grey colour_a3a4a6.
        if (item!!.type.equals("1")) {
            holder.setText(R.id.mTVDate, "已获得一次性奖励")
            holder.setText(R.id.mTVDes, item!!.cash)
            holder.setTextColor(
                R.id.mTVDate,
                ContextCompat.getColor(context, R.color.color_a3a4a6)
            )
            holder.setTextColor(
                R.id.mTVDes,
                ContextCompat.getColor(context, R.color.color_a3a4a6)
            )
        } else if (item!!.type.equals("2")) {
            // Type "2" shows the real datetime and cash, using the dark colour_191b20 for the date
            // and the accent colour_00b5dc for the amount.
            holder.setText(R.id.mTVDate, item!!.datetime)
            holder.setText(R.id.mTVDes, item!!.cash)
            holder.setTextColor(
                R.id.mTVDate,
                ContextCompat.getColor(context, R.color.color_191b20)
            )
            holder.setTextColor(
                R.id.mTVDes,
                ContextCompat.getColor(context, R.color.color_00b5dc)
            )

        }

        // Striping is set on every bind because rows are recycled. For example, positions 0 and 2
        // get colour_f7f7f7, while 1 and 3 get colorTextWhite.
        if (holder.layoutPosition % 2 == 0) {
            layout2.setBackgroundResource(R.color.color_f7f7f7)
        } else {
            layout2.setBackgroundResource(R.color.colorTextWhite)
        }

    }

}
