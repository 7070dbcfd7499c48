/*
 * Renders Yyd tasks with a title, a description and an action button whose text and selected state
 * follow the task status. The title is built in a StringBuffer: most tasks just append
 * condition_str. Task id "4" instead uses locally stored preview values read through SPUtils when
 * it is unfinished and the last preview was not today. Task id "8" uses sign-in wording, and the
 * divider is shown only on the last data row.
 */
package com.obnelix.adapter

import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.yyd.YydMissionEntity
import com.obtalio.tbcommon.utils.SPUtils

/***        方法说明： 又又豆任务Adapter
 ***/
class YydMissionAdapter : BaseQuickAdapter<YydMissionEntity, BaseViewHolder>(R.layout.item_yyd_mission, mutableListOf()) {


    override fun convert(holder: BaseViewHolder, item: YydMissionEntity) {
        val mTvStatus = holder.getView<AppCompatTextView>(R.id.mTvStatus)
        val mTvTitle = holder.getView<AppCompatTextView>(R.id.mTvTitle)
        val mTvContent = holder.getView<AppCompatTextView>(2131297215)
        val mLine = holder.getView<View>(R.id.line)

        val builder = StringBuffer(item.title)

        // Task "4": when finished it shows condition_str. When unfinished, it shows condition_str
        // only if lastPreviewTime falls on today's date, and otherwise it shows the local counter.
        if (TextUtils.equals(item.id, "4")) {
            //动态阅读进度
            if (TextUtils.equals(item.status, "3")) {
                //已完成
                if (!TextUtils.isEmpty(item.condition_str)) {
                    builder.append(" ${item.condition_str}")
                }
            } else {
                //未完成
                val lastPreviewTime = SPUtils.getLong("lastPreviewTime", 0L)
                val previewTime = SPUtils.getLong("previewTime", 0L)

                // DateUtils.isToday checks against the current day in the device's time zone. The
                // 0L default is never today, so with nothing stored the local counter branch runs.
                if (DateUtils.isToday(lastPreviewTime)) {
                    //今天
                    if (!TextUtils.isEmpty(item.condition_str)) {
                        builder.append(" ${item.condition_str}")
                    }
                } else {
                    //不是今天
                    builder.append("（${previewTime.toInt() / 60}/5分钟）")
                }
            }
        } else {
            if (!TextUtils.isEmpty(item.condition_str)) {
                builder.append(" ${item.condition_str}")
            }
        }

        mTvTitle.text = builder.toString()
        // Reset first because rows are recycled; only status "1" turns the hot mark back on.
        holder.setVisible(R.id.mIvHot, false)

        // The button is selected for statuses "1" and "2" and not for "3", so a selector
        // background can set actionable tasks apart from finished ones.
        when (item.status) {
            "1" -> {
                //可领取
                mTvStatus.isSelected = true
                if (TextUtils.equals(item.id, "8")) {
                    //签到
                    mTvStatus.text = "签到"
                } else {
                    mTvStatus.text = "领取"
                }
                holder.setVisible(R.id.mIvHot, true)
            }
            "2" -> {
                //进行中
                mTvStatus.isSelected = true
                if (TextUtils.equals(item.id, "8")) {
                    //签到
                    mTvStatus.text = "签到"
                } else {
                    mTvStatus.text = "去完成"
                }
            }
            "3" -> {
                //状态 3 已完成（领取或完成）
                mTvStatus.isSelected = false
                if (TextUtils.equals(item.id, "8")) {
                    //签到
                    mTvStatus.text = "已签到"
                } else {
                    mTvStatus.text = "已完成"
                }
            }
        }

        mTvContent.text = item.description

        // getDefItemCount() counts data items only, so the line is shown only on the last data row.
        if (holder.layoutPosition != (getDefItemCount() - 1)) {
            mLine.visibility = View.GONE
        } else {
            mLine.visibility = View.VISIBLE
        }
    }
}
