/*
 * Lays out up to six member avatars in equal-width cards and marks captains with a leader label.
 * getDefItemCount caps the visible rows at six while data keeps every user. At index 5, convert
 * compares the two counts to turn that last slot into a "+N" badge over a blurred avatar, drawn
 * through a Fresco request with a blur postprocessor. Every other slot loads the avatar URL
 * directly.
 */
package com.obnelix.adapter

import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.obnelix.R
import com.obnelix.ui.dynamic.zuju.GroupBureauListEntity
import com.obtalio.tbcommon.utils.ToolsUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class GroupBureauListImgAdapter(mList: MutableList<GroupBureauListEntity.JoinUserEntity>) :
    BaseQuickAdapter<GroupBureauListEntity.JoinUserEntity, BaseViewHolder>(R.layout.item_group_bureau_list_img, mList),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: GroupBureauListEntity.JoinUserEntity) {
        // Six cards fit across the display value less 98dp. For example, at 1080px and 3x density
        // this gives (1080 - 294) / 6 = 131px per card.
        val itemWidth = (ToolsUtil.getSystemDisplay(context)[0] - AutoSizeUtils.dp2px(context, 98f)) / 6
        val mCardView = holder.getView<CardView>(R.id.mCardView)
        val lp = mCardView.layoutParams
        lp.width = itemWidth
        mCardView.layoutParams = lp
        val mTvLeader = holder.getView<AppCompatTextView>(R.id.mTvLeader)
        // Only the exact string "1" counts as captain. Using INVISIBLE rather than GONE keeps the
        // label's space, so card height does not depend on the flag.
        if (TextUtils.equals(item.is_captain, "1")) {
            mTvLeader.visibility = View.VISIBLE
        } else {
            mTvLeader.visibility = View.INVISIBLE
        }
        val mIvAvatar = holder.getView<SimpleDraweeView>(R.id.mIvAvatar)
        // The sixth slot (index 5) doubles as the overflow marker. With 9 users getDefItemCount() is 6,
        // so it shows "+3" over a blurred avatar.
        if (holder.layoutPosition == 5) {
            // data.size counts all users and getDefItemCount() is at most six, so this is the
            // number of users left out. With exactly six users it is 0.
            val avatarCount = data.size - getDefItemCount()
            if (avatarCount > 0) {
                holder.setText(R.id.mTvCount, "+$avatarCount")
                holder.setVisible(R.id.mTvCount, true)
                val avatarUrl = item.avatar
                showUrlBlur(mIvAvatar, avatarUrl, 1, 70)
            } else {
                // The badge is hidden explicitly because a recycled holder may still show a count
                // from an earlier bind.
                holder.setVisible(R.id.mTvCount, false)
                mIvAvatar.setImageURI(item.avatar)
            }
        } else {
            mIvAvatar.setImageURI(item.avatar)
        }
    }

    /**
     * Builds a Fresco request for avatarUrl with an IterativeBoxBlurPostProcessor, whose Fresco
     * arguments are (iterations, blurRadius), and swaps it onto the view. Passing the old
     * controller lets Fresco reuse it. Any exception is only printed, and the view keeps what it
     * showed before.
     */
    private fun showUrlBlur(draweeView: SimpleDraweeView, avatarUrl: String, iterativeBoxBlurRadius: Int, blurRadius: Int) {
        try {
            val blurPostprocessor = IterativeBoxBlurPostProcessor(iterativeBoxBlurRadius, blurRadius)
            val imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(avatarUrl))
                .setPostprocessor(blurPostprocessor)
                .build()
            val controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.controller)
                .setImageRequest(imageRequest)
                .build()
            draweeView.controller = controller
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取列表显示的数量
     */
    override fun getDefItemCount(): Int {
        // With up to six users the base count, data.size, is returned unchanged. From seven users
        // on, the list stops at six rows, so 9 users render positions 0 to 5 only.
        return if (data.size <= 6) super.getDefItemCount() else 6
    }
}
