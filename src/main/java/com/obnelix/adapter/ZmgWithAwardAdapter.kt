/*
 * Binds each ZmgWithdraw into an item_withaward_info row for a load-more list, writing its time
 * and cash into two views addressed by numeric resource ids.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.zmg.ZmgWithdraw

class ZmgWithAwardAdapter() :
    BaseQuickAdapter<ZmgWithdraw, BaseViewHolder>(R.layout.item_withaward_info, ArrayList()),
    LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: ZmgWithdraw) {
        holder.setText(2131297376, item!!.time)
        holder.setText(2131297327, item!!.cash)
    }

}
