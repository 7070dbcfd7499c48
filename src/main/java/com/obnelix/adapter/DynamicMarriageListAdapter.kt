/*
 * Shows DynamicMarriageEntity items as title/content rows with load-more support. The rows are
 * limited by maxCount, which starts at 0, so nothing appears until setMaxCount is called with a
 * positive value.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.dynamic.release.DynamicMarriageEntity

import java.util.ArrayList

class DynamicMarriageListAdapter : BaseQuickAdapter<DynamicMarriageEntity, BaseViewHolder>(R.layout.item_dynamic_marriage, ArrayList()) ,LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: DynamicMarriageEntity) {
        holder.setText(R.id.mTvTitle,item.key)
        // Any exception while setting the value text is swallowed. The title is already set, and
        // the content view is left untouched.
        try {
            holder.setText(R.id.mTvContent,item.value)
        }catch (e:Exception){
        }
    }

    private var maxCount = 0
    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
        // Redraws at once so that the new cap applies to getDefItemCount.
        notifyDataSetChanged()
    }

    override fun getDefItemCount(): Int {
        return if (data.size > maxCount) {
            maxCount
        } else {
            super.getDefItemCount()
        }
    }
}
