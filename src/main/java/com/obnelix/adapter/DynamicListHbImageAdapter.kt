/*
 * Binds network image URLs into a grid of square cards whose side depends on how many URLs the
 * adapter holds, and caps how many cells are shown. The three setters only store values that later
 * binds and getDefItemCount read. None of them refreshes the list, so set them before data arrives
 * or refresh afterwards.
 */
package com.obnelix.adapter

import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.utils.ToolsUtil

import me.jessyan.autosize.utils.AutoSizeUtils

class DynamicListHbImageAdapter(private val mList: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dynamic_list_image, mList) {
    private var info: String = ""
    /**
     * Upper bound on visible cells. getDefItemCount reports the smaller of this and the data size.
     */
    private var maxCount = 9
    private var isShowCount = true
    fun setCountInfo(info: String) {
        this.info = info
    }

    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
    }

    fun setIsShowCount(isShowCount: Boolean) {
        this.isShowCount = isShowCount
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val mImageView = holder.getView<ImageView>(R.id.mImageView)
        val mCardView = holder.getView<CardView>(R.id.mCardView)
        val systemDisplay = ToolsUtil.getSystemDisplay(context)
        val width = systemDisplay[0] - AutoSizeUtils.dp2px(context, 30f)

        val layoutParams = mCardView.layoutParams as FrameLayout.LayoutParams
        // Size comes from the whole mList, not the capped count: one URL takes 80% of the usable
        // width, two or four URLs make two columns, and any other count makes three. E.g. with
        // 990px usable and 34dp as 102px, two URLs give (990 - 102) / 2 = 444px per side.
        val imageWidth = when (mList.size) {
            1    -> (width * 0.8f).toInt()
            2, 4 -> (width - AutoSizeUtils.dp2px(context, 34f)) / 2
            else -> (width - AutoSizeUtils.dp2px(context, 42f)) / 3
        }
        layoutParams.setMargins(0, 0, 0, AutoSizeUtils.dp2px(context, 9f))
        layoutParams.width = imageWidth
        layoutParams.height = imageWidth
        mCardView.layoutParams = layoutParams

        ImageLoader.with(context).setNetworkUrl(item).into(mImageView)
        if (isShowCount) {
            // Only the sixth cell can carry the count label, and only when info is non-empty.
            // Every other path hides it so that a recycled holder drops the label.
            if (holder.layoutPosition == 5) {
                holder.setVisible(R.id.countInfo, !TextUtils.isEmpty(info))
                holder.setText(R.id.countInfo, info)
            } else {
                holder.setVisible(R.id.countInfo, false)
            }
        } else {
            holder.setVisible(R.id.countInfo, false)
        }
    }

    override fun getDefItemCount(): Int {
        return if (data.size > maxCount) {
            maxCount
        } else {
            data.size
        }
    }
}
