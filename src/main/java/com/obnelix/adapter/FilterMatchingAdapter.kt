/*
 * Binds filter-match results with load-more support, showing an avatar, the nickname and a single
 * "sex/age岁/province" line.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.vip.FilterMatchingEntity
import com.obnelix.weight.AvatarImageView

import java.util.ArrayList

class FilterMatchingAdapter : BaseQuickAdapter<FilterMatchingEntity, BaseViewHolder>(R.layout.item_filter_matching, ArrayList()),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FilterMatchingEntity) {
        val mImageView = holder.getView<AvatarImageView>(R.id.mImageView)
        mImageView.setAvatarPath(item.avatar)
        // The avatar is disabled, so it does not respond to taps itself.
        mImageView.isEnabled = false
        holder.setText(R.id.mTvName,item.nickname)
        holder.setText(R.id.mTvContent,"${item.sex_text}/${item.age}岁/${item.province_text}")
    }
}
