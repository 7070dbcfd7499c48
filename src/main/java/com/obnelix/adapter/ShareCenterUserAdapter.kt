/*
 * Binds rows of a user table that shows an avatar, a nickname and two counts, each count followed
 * by a fixed suffix. An entry with an empty id keeps its avatar and name but hides the remaining
 * fields with INVISIBLE, so the row keeps its height and the columns stay aligned. The info_review
 * flag chooses between two states for the status text and the second marker icon. Rows alternate
 * between two background colours by position, which gives a striped table.
 */
package com.obnelix.adapter

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.yyd.ShareUserEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.weight.RoundImageView
import android.widget.LinearLayout

class ShareCenterUserAdapter : BaseQuickAdapter<ShareUserEntity, BaseViewHolder>(R.layout.item_share_center_user,ArrayList()) {


    override fun convert(holder: BaseViewHolder, item: ShareUserEntity) {

        item.run {
           val mLayoutAll =  holder.getView<LinearLayout>(R.id.mLayoutAll)
            val  mIvAvatar = holder.getView<RoundImageView>(R.id.mIvAvatar)
            val  mTvName = holder.getView<AppCompatTextView>(R.id.mTvName)
            val  mTvCount1 = holder.getView<AppCompatTextView>(R.id.mTvCount1)
            val  mTvCount2 = holder.getView<AppCompatTextView>(R.id.mTvCount2)
            val  mIvPoint1 = holder.getView<AppCompatImageView>(R.id.mIvPoint1)
            val  mIvPoint2 = holder.getView<AppCompatImageView>(R.id.mIvPoint2)
            val  mTvTx = holder.getView<AppCompatTextView>(R.id.mTvTx)

            ImageLoader.with(context).setNetworkUrl(avatar).into(mIvAvatar)
            mTvName.text = nickname
            // The counts from reg_yyd and info_yyd are shown with the same fixed suffix after the
            // number.
            mTvCount1.text = "${reg_yyd}又又豆"
            mTvCount2.text = "${info_yyd}又又豆"

            // Every visibility is set in both branches, because a recycled holder may come from a
            // row that was hidden, or from one that was shown.
            if (TextUtils.isEmpty(id)){
                mLayoutAll.visibility = View.INVISIBLE
                mTvTx.visibility = View.INVISIBLE
                mTvCount1.visibility = View.INVISIBLE
                mTvCount2.visibility = View.INVISIBLE
                mIvPoint1.visibility = View.INVISIBLE
                mIvPoint2.visibility = View.INVISIBLE
            }else{
                mLayoutAll.visibility = View.VISIBLE
                mTvTx.visibility = View.VISIBLE
                mTvCount1.visibility = View.VISIBLE
                mTvCount2.visibility = View.VISIBLE
                mIvPoint1.visibility = View.VISIBLE
                mIvPoint2.visibility = View.VISIBLE
            }
            // Only the exact string "1" gives the unselected text state and the point3 icon; any
            // other value, including null, gives the selected state and point4.
            if (TextUtils.equals(info_review,"1")){
                mTvTx.isSelected = false
                mIvPoint2.setImageResource(R.drawable.ic_share_point3)
            }else{
                mTvTx.isSelected = true
                mIvPoint2.setImageResource(R.drawable.ic_share_point4)
            }

            // Even positions are white and odd positions use color_f0f2f4. For example, rows 0, 1
            // and 2 are white, grey and white.
            if (holder.layoutPosition % 2 == 0){
                holder.setBackgroundColor(R.id.mLayout, ContextCompat.getColor(context,R.color.white))
            }else{
                holder.setBackgroundColor(R.id.mLayout, ContextCompat.getColor(context,R.color.color_f0f2f4))
            }
        }


    }
}
