/*
 * Binds search results as profile cards: a nickname, an optional location, a sex icon, labeled
 * age, height, salary, job and education lines, and a large cropped avatar. On each bind, views
 * whose data may be missing are hidden first and shown only when there is data. This way a
 * recycled holder keeps no stale icon or location.
 */
package com.obnelix.adapter

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.vip.FilterMatchingEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.transformation.CropTransformation
import com.obtalio.tbcommon.utils.ToolsUtil

import java.util.ArrayList

import me.jessyan.autosize.utils.AutoSizeUtils

class FriendHomeSearchAdapter : BaseQuickAdapter<FilterMatchingEntity, BaseViewHolder>(R.layout.item_friend_home_search, ArrayList()) {
    override fun convert(holder: BaseViewHolder, item: FilterMatchingEntity) {
        // A null nickname shows as empty text.
        holder.setText(R.id.mTvName, item.nickname ?: "")
        val location = item.address_text
        // TextUtils.isEmpty is true for null, so a null, empty or whitespace-only address hides
        // the location row.
        if (TextUtils.isEmpty(location?.trim())) {
            holder.setGone(R.id.mTvLocation, true)
        } else {
            holder.setGone(R.id.mTvLocation, false)
            holder.setText(R.id.mTvLocation, item.address_text)
        }
        // Hidden first. Sex "1" shows icon_nan_sex, "2" shows icon_nv_sex, and any other value
        // leaves the icon hidden.
        holder.setGone(R.id.mImageSexIcon, true)
        val sex = item.sex
        if (sex == "1") {
            holder.setGone(R.id.mImageSexIcon, false)
            holder.setImageResource(R.id.mImageSexIcon, R.mipmap.icon_nan_sex)
        } else if (sex == "2") {
            holder.setGone(R.id.mImageSexIcon, false)
            holder.setImageResource(R.id.mImageSexIcon, R.mipmap.icon_nv_sex)
        }
        // The labels read age (岁), height (cm), annual income, job and education. Each value is
        // concatenated exactly as it comes.
        holder.setText(R.id.mTvAge, "年龄：" + item.age + "岁")
        holder.setText(R.id.mTvHeight, "身高：" + item.height + "cm")
        holder.setText(R.id.mTvSalary, "年收入：" + item.salary)
        holder.setText(R.id.mTvJob, "职业：" + item.profession_name)
        holder.setText(R.id.mTvEducation, "学历：" + item.education_name)
        showImg(holder, item)
    }

    private fun showImg(holder: BaseViewHolder, item: FilterMatchingEntity) {
        // The crop target is the screen width minus 28dp by a fixed 290dp, with a 7dp corner
        // radius, so every card image has the same height.
        val systemDisplay = ToolsUtil.getSystemDisplay(context)
        val width = systemDisplay[0] - AutoSizeUtils.dp2px(context, 28f)
        val height = AutoSizeUtils.dp2px(context, 290f)
        val radius = AutoSizeUtils.dp2px(context, 7f)
        val cropTransformation = CropTransformation(width, height, radius, 1, true)
        ImageLoader.with(context).setNetworkUrl(item.avatar).setTransformation(cropTransformation).into(holder.getView(R.id.mImageView))
    }
}
