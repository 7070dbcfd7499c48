/*
 * Lists Yyd introduction entries. Each row shows the title followed by two spaces and the dose in
 * parentheses, so title "A" with dose 5 reads "A  (5)", above the content text.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.yyd.YydIntroductionEntity

/***        方法说明： 又又豆介绍Adapter
 ***/
class YydIntroductionAdapter : BaseQuickAdapter<YydIntroductionEntity, BaseViewHolder>(R.layout.item_yyd_introduction, mutableListOf()) {

    override fun convert(holder: BaseViewHolder, item: YydIntroductionEntity) {
        holder.setText(R.id.mTvTitle, item.title + "  (${item.dose})")
        holder.setText(R.id.mTvContent, item.content)
    }


}
