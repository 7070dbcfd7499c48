/*
 * Binds network image URLs into a grid of cards sized by how many URLs the adapter holds, and caps
 * the visible cells at six by default. It measures from the full screen width and sets no margins,
 * and a lone image gets a card taller than it is wide. The setters only store values read on later
 * binds and getDefItemCount, and do not refresh the list.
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

class DynamicListImageAdapter(private val mList: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dynamic_list_image, mList) {
    private var info: String = ""
    private var maxCount = 6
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
        val width = systemDisplay[0]

        val layoutParams = mCardView.layoutParams as FrameLayout.LayoutParams
        // One URL is 53.33% of the screen width, two or four URLs split into two columns, and
        // other counts split into three. E.g. a 1080px screen with one URL gives (1080 *
        // 0.5333).toInt() = 575px.
        val imageWidth = when (mList.size) {
            1    -> (width * 0.5333f).toInt()
            2, 4 -> (width - AutoSizeUtils.dp2px(context, 40f)) / 2
            else -> (width - AutoSizeUtils.dp2px(context, 39f)) / 3
        }
        layoutParams.width = imageWidth
        // Only the single-image card is 10% taller than wide, e.g. 575px wide gives 632px tall.
        // Grid cards stay square.
        layoutParams.height = if (mList.size == 1) (imageWidth * 1.1f).toInt() else imageWidth
        mCardView.layoutParams = layoutParams

        ImageLoader.with(context).setNetworkUrl(item).into(mImageView)
        if (isShowCount) {
            // The count label shows only on the sixth cell, and only when info is non-empty. All
            // other cells hide it.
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
