/*
 * Multi-select list of profile labels used for VIP filtering, capped at five picks. The selection
 * is held as a set of row positions. changePosition toggles one position and redraws, and convert
 * gives selected rows a highlighted background. The two getters turn the set into a count string
 * and a comma-separated id string.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.profile.ProfileLabelEntity
import com.obtalio.tbcommon.utils.ToastUtils

/***        方法说明： VIP筛选标签列表Adapter
 ***/
class VipScreenLabelAdapter(private val mList: MutableList<ProfileLabelEntity>) : BaseQuickAdapter<ProfileLabelEntity, BaseViewHolder>(R.layout.item_vip_screen_label, mList) {

    /**
     * Holds positions, not ids, so each selection refers to a row of the current data order.
     */
    private val mSelect = hashSetOf<Int>()

    override fun convert(holder: BaseViewHolder, item: ProfileLabelEntity) {
        if (mSelect.contains(holder.layoutPosition)) {
            holder.setBackgroundResource(R.id.mTvLabel, R.drawable.shape_profile_label_true)
        } else {
            holder.setBackgroundResource(R.id.mTvLabel, R.drawable.shape_people_label_text)
        }
        holder.setText(R.id.mTvLabel, item.name ?: "")
    }

    /***        方法说明： 改变选中状态
     ***/
    fun changePosition(position: Int) {
        if (mSelect.contains(position)) {
            mSelect.remove(position)
            notifyDataSetChanged()
        } else {
            //多选逻辑，最多五个
            if (mSelect.size >= 5) {
                ToastUtils.makeText("最多只能选择五个标签")
                return
            }
            mSelect.add(position)
            notifyDataSetChanged()
        }
    }

    /***        方法说明： 获取已选标签个数/标签总数
     ***/
    fun getLabelCountData(): String {
        // For example, 2 picks out of 12 labels gives "2/12".
        return "${mSelect.size}/${data.size}"
    }

    /***        方法说明： 获取标签Data字段
     ***/
    fun getLabelData(): String {
        val builder = StringBuilder()
        // Ids come out in the set's iteration order, not in tap order. With nothing selected, the
        // result is an empty string.
        mSelect.forEach {
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append(data[it].id)
        }
        return builder.toString()
    }
}
