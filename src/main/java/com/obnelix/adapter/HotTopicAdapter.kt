/*
 * Shows hot topics with a name, a hot marker and an image, and tracks which ones the user picked.
 * The constructor's model chooses between one selected position (SINGLE_MODEL, toggled by setPos)
 * and a set of positions (MUTABLE_MODEL, toggled by changeSelect). Each toggle redraws the whole
 * list, and convert marks rows selected from whichever store applies.
 */
package com.obnelix.adapter

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.square.TopicsListEntity
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.weight.RoundImageView

class HotTopicAdapter(private val model: Int) :
    BaseQuickAdapter<TopicsListEntity, BaseViewHolder>(R.layout.item_hot_topic) {
    /**
     * The value -1 means nothing is selected. Positions are compared against layout positions
     * minus header rows.
     */
    private var mSelectPos = -1
    private val mSelectSet: HashSet<Int> = HashSet()


    override fun convert(holder: BaseViewHolder, item: TopicsListEntity) {
        holder.setText(R.id.mTvName, item.name ?: "")
        holder.getView<TextView>(R.id.mTvName).setLines(2)

        // The hot marker is hidden only when hot is exactly "0"; any other value, null included,
        // shows it.
        holder.setGone(R.id.mIvHot,TextUtils.equals(item.hot,"0"))

        val mIvTip = holder.getView<RoundImageView>(R.id.mIvAvatar)

        GlideApp.with(context).load(item.image).into(mIvTip)

        // Header rows are subtracted so that pos is compared as a data index. With one header,
        // layout position 3 is data item 2.
        val pos = holder.layoutPosition - headerLayoutCount
        holder.itemView.isSelected =
            if (model == SINGLE_MODEL) pos == mSelectPos else mSelectSet.contains(pos)
    }

    fun getTopicId(): String {
        if (mSelectPos < 0) {
            return ""
        }
        return getItem(mSelectPos).id ?: ""
    }

    /**
     * Calling again with the currently selected position clears the selection back to -1.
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
     * MUTABLE_MODEL joins the selected items' ids with commas in HashSet iteration order, which
     * need not match the order they were picked. SINGLE_MODEL returns one id or "". Any other
     * model returns "".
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
