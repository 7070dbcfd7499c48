/*
 * Shows each report reason's name in a plain list, with a null name shown as empty text.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.dynamic.report.ReportEntity

class ReportAdapter : BaseQuickAdapter<ReportEntity, BaseViewHolder>(R.layout.item_report, ArrayList()) {


    override fun convert(holder: BaseViewHolder, item: ReportEntity) {
        holder.setText(R.id.mTvTx, item.name ?: "")
    }
}
