/*
 * Fills each row of a profile-completion list from a PerfectUserDataEntity. It loads the icon from
 * a network URL and shows the name, ratio and description. It then styles the action label by
 * status: a grey "done" style for status "1", or a button style otherwise.
 */
package com.obnelix.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.perfect.PerfectUserDataEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader

class PerfectUserDataAdapter : BaseQuickAdapter<PerfectUserDataEntity, BaseViewHolder>(R.layout.layout_perfect_user_data_item_view, ArrayList()) {
    override fun convert(holder: BaseViewHolder, item: PerfectUserDataEntity) {
        ImageLoader.with(context).setNetworkUrl(item.icon).into(holder.getView(R.id.mIvIcon))
        // The ratio is shown as a percent after the name, so name "Photos" with ratio 50 shows
        // "Photos 50%".
        holder.setText(R.id.mTvName, item.name + " " + item.ratio + "%")

        holder.setText(R.id.mTvContext, item.description)
        // The status is compared as the string "1". Any other value, including an empty one, gets
        // the button style.
        if (item.status=="1") {
            holder.setBackgroundResource(R.id.mTvPerfect,R.drawable.shape_people_label_text)
            holder.setText(R.id.mTvPerfect,"已完善")
            holder.setTextColor(R.id.mTvPerfect, ContextCompat.getColor(context, R.color.color_989899))
        }
        else {
            holder.setBackgroundResource(R.id.mTvPerfect,R.drawable.shape_mine_info_perfect_btn)
            holder.setText(R.id.mTvPerfect,"去完善")
            holder.setTextColor(R.id.mTvPerfect, ContextCompat.getColor(context, R.color.colorTextWhite))
        }
    }
}
