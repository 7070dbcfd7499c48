/*
 * Lists topics by name for picking, in one of two modes fixed by the constructor. SINGLE_MODEL
 * keeps one position that setPos toggles, and MUTABLE_MODEL keeps a set that changeSelect toggles.
 * Each toggle calls notifyDataSetChanged, so convert redraws every row's selected state, and
 * getSelectId turns the current choice into an id string.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.square.TopicsListEntity

class HotTopicChooseAdapter(private val model: Int) :
    BaseQuickAdapter<TopicsListEntity, BaseViewHolder>(R.layout.item_hot_topic_choose) {
    /**
     * The value -1 marks no selection. Positions here are raw layout positions, with no header
     * offset applied.
     */
    private var mSelectPos = -1
    private val mSelectSet: HashSet<Int> = HashSet()


    override fun convert(holder: BaseViewHolder, item: TopicsListEntity) {
        holder.setText(R.id.mTvName, item.name ?: "")

        // The drawn selection comes from mSelectSet in MUTABLE_MODEL, otherwise from mSelectPos.
        holder.itemView.isSelected = if (model == MUTABLE_MODEL) {
            mSelectSet.contains(holder.layoutPosition)
        } else {
            mSelectPos == holder.layoutPosition
        }
    }

    /**
     * Reads mSelectPos whatever the mode, so in MUTABLE_MODEL it returns "" unless setPos was also
     * called.
     */
    fun getTopicId(): String {
        if (mSelectPos < 0) {
            return ""
        }
        return getItem(mSelectPos).id ?: ""
    }

    /**
     * Tapping the selected row again resets the selection to -1.
     */
    fun setPos(pos: Int) {
        if (mSelectPos == pos) {
            mSelectPos = -1
        } else {
            mSelectPos = pos
        }
        notifyDataSetChanged()
    }

    fun changeSelect(pos: Int) {
        if (mSelectSet.contains(pos)) {
            mSelectSet.remove(pos)
        } else {
            mSelectSet.add(pos)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns "" for an empty selection or for any model other than the two constants. In single
     * mode a null id also becomes "".
     */
    fun getSelectId(): String {
        if (model == SINGLE_MODEL) {
            if (mSelectPos < 0) return ""
            return data[mSelectPos].id ?: ""
        } else if (model == MUTABLE_MODEL) {
            val str = StringBuilder()
            for (pos in mSelectSet) {
                if (str.isNotEmpty()) {
                    str.append(",")
                }
                str.append(data[pos].id)
            }
            return str.toString()
        }
        return ""
    }

    companion object {
        const val SINGLE_MODEL = 1
        const val MUTABLE_MODEL = 2
    }

}
