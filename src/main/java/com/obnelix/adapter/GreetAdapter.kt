/*
 * Lists greeting users with load-more support, showing an avatar, a nickname and a short time
 * label. convert passes created_at to getTime, which parses it with dateToStamp and formats it
 * with stampToDateS. Any failure along that path shows the raw string instead.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.message.GreetEntity
import com.obnelix.weight.AvatarImageView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class GreetAdapter : BaseQuickAdapter<GreetEntity.User, BaseViewHolder>(R.layout.item_greet_list, ArrayList()), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GreetEntity.User) {
        val mImageView = holder.getView<AvatarImageView>(R.id.mImageView)
        mImageView.setAvatarPath(item.avatar)
        // The avatar is disabled, so it does not respond to taps itself.
        mImageView.isEnabled = false
        holder.setText(R.id.mTvName, item.nickname)
        val created_at = item.created_at
        holder.setText(R.id.mTvTime, getTime(created_at))
    }

    private fun getTime(time: String): String {
        try {
            val stamp = dateToStamp(time)
            // Anything less than 24 hours before now, future times included, shows only HH:mm.
            // E.g. a greeting 3 hours old shows its hour and minute, while one 2 days old shows
            // MM-dd HH:mm.
            if (System.currentTimeMillis() - stamp < 24 * 60 * 60 * 1000) {
                return stampToDateS(stamp, "HH:mm")
            } else {
                return stampToDateS(stamp, "MM-dd HH:mm")
            }
        } catch (e: Exception) {
            return time
        }
    }

    private fun dateToStamp(s: String?): Long {
        // The input must match yyyy-MM-dd HH:mm:ss and is read in the device's default time zone.
        // A mismatch throws, and getTime catches it.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = simpleDateFormat.parse(s)
        return date!!.time
    }

    // 时间戳转时间
    private fun stampToDateS(s: Long, fprmat: String): String {
        val res: String
        val simpleDateFormat = SimpleDateFormat(fprmat)
        val date = Date(s)
        res = simpleDateFormat.format(date)
        return res
    }
}
