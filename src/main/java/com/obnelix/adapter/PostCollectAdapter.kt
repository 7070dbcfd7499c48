/*
 * Binds collected-post entries into item_post_collect rows for a BaseQuickAdapter list with
 * load-more support. convert fills the avatar, nickname, age and address, time and counters
 * directly. It then calls setContentData, which builds one HTML string from the topics and the
 * body text, and setImageData, which picks one of three image layouts by image count. Rows are
 * recycled, so every pass sets each view's text and visibility again instead of relying on layout
 * defaults.
 */
package com.obnelix.adapter

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.post.PostCollectEntity
import com.obnelix.weight.AvatarImageView
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.transformation.CropModeSquareTransformation
import com.obtalio.tbcommon.utils.ToolsUtil
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 帖子收藏集
 */
class PostCollectAdapter: BaseQuickAdapter<PostCollectEntity, BaseViewHolder> (R.layout.item_post_collect, ArrayList()), LoadMoreModule {
    /**
     * Runs for each bound row, and holders are reused between posts. For that reason the marker
     * visibility and every text below are assigned on each call, never only in one case.
     */
    override fun convert(holder: BaseViewHolder, item: PostCollectEntity) {
        val mIvAvatar = holder.getView<AvatarImageView>(R.id.mIvAvatar)
        mIvAvatar.setAvatarPath(item.avatar)
        mIvAvatar.setUserId(item.user_id)
        mIvAvatar.setUserInformationStatus(item.new_user)
        mIvAvatar.setMarkerImage(R.mipmap.icon_avatar_verify)
        // TextUtils.equals accepts a null status. Only the exact string "1" shows the verify
        // marker; null or any other value hides it.
        if (TextUtils.equals(item.identity_status, "1")) { // 审核通过
            mIvAvatar.setMarkerImageVisibility(View.VISIBLE)
        } else { // 其他状态
            mIvAvatar.setMarkerImageVisibility(View.GONE)
        }
        holder.setText(R.id.mTvNickname, item.nickname ?: "") // 昵称
        setContentData(holder, item); // 内容
        setImageData(holder, item); // 图片
        // Age is printed as it is, even when it is 0, and a null address becomes empty. Age 25
        // with no address therefore reads "25岁   ".
        holder.setText(R.id.mTvLevel, "${item.age}岁   ${item.address_text ?: ""}") // 年龄/城市
        holder.setText(R.id.mTvTime, item.created_at ?: "") // 发布时间
        // The counters arrive as strings, and a null counter displays "0" rather than an empty
        // label.
        holder.setText(R.id.mTvReads, item.dynamic_browse_num ?: "0") // 浏览量
        holder.setText(R.id.mTvComment, item.dynamic_comment_num ?: "0") // 评论数
        holder.setText(R.id.mTvLike, item.dynamic_like_num ?: "0") // 点赞数
    }

    /**
     * 设置内容
     */
    private fun setContentData(holder: BaseViewHolder, item: PostCollectEntity) {
        // The result goes through Html.fromHtml, so the font tag is the only markup. Topic names
        // and body text are passed through htmlEncode first, so characters such as < or & in user
        // text display literally.
        val stringBuilder = StringBuilder();
        if (item.dynamic_topics != null) {
            stringBuilder.append("<font color=\"#989899\">")
            // isFrist stays false until the first topic is written, so commas go only between
            // topics. Topics a and b yield #a,#b inside the grey font tag.
            var isFrist = false;
            item.dynamic_topics.forEach {
                if (isFrist) {
                    stringBuilder.append(",");
                } else {
                    isFrist = true;
                }
                stringBuilder.append("#");
                stringBuilder.append(TextUtils.htmlEncode(it.name.toString()));
            }
            stringBuilder.append("</font>")
        }
        // The three-space gap is appended even when dynamic_topics is null, so the body always
        // follows it.
        stringBuilder.append("   ");
        stringBuilder.append(TextUtils.htmlEncode(item.dynamic_content.toString()));
        // The Html.fromHtml overload with a flags argument exists only from API 24 (N); older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.setText(R.id.mTvContent, Html.fromHtml(stringBuilder.toString(), Html.FROM_HTML_MODE_COMPACT)) // 描述
        } else {
            holder.setText(R.id.mTvContent, Html.fromHtml(stringBuilder.toString())) // 描述
        }
    }

    /**
     * 设置图片
     */
    private fun setImageData(holder: BaseViewHolder, item: PostCollectEntity) {
        // All three layouts are hidden first, so a recycled row never keeps the previous post's
        // layout. With zero images, none of them is shown again.
        holder.setGone(R.id.mIvBigPic, true)
        holder.setGone(R.id.mLayoutTwo, true)
        holder.setGone(R.id.mLayoutThree, true)
        if (item.dynamic_images.size == 1) {
            holder.setGone(R.id.mIvBigPic, false)
            // The single large image is loaded through a CropModeSquareTransformation built from
            // 219dp and 10dp converted to pixels.
            val transformation = CropModeSquareTransformation(AutoSizeUtils.dp2px(context, 219f), AutoSizeUtils.dp2px(context, 10f), 0);
            ImageLoader.with(context).setNetworkUrl(item.dynamic_images[0]).setTransformation(transformation).into(holder.getView(R.id.mIvBigPic))
        } else if (item.dynamic_images.size == 2) {
            holder.setGone(R.id.mLayoutTwo, false)
            // Each of the two squares gets half of the first getSystemDisplay value minus 90dp.
            // With 1080 and 90dp converting to 270 px, width is (1080 - 270) / 2 = 405.
            val width = (ToolsUtil.getSystemDisplay(context)[0] - AutoSizeUtils.dp2px(context, 90f)) / 2;
            val mIvTwo1 = holder.getView<ImageView>(R.id.mIvTwo1);
            // Width and height get the same value, so the view is square before the image loads
            // into it. The second image repeats this step.
            val params1 = mIvTwo1.layoutParams;
            params1.width = width;
            params1.height = width;
            mIvTwo1.layoutParams = params1;
            val transformation1 = CropModeSquareTransformation(width, AutoSizeUtils.dp2px(context, 10f), 2);
            ImageLoader.with(context).setNetworkUrl(item.dynamic_images[0]).setTransformation(transformation1).into(mIvTwo1);
            val mIvTwo2 = holder.getView<ImageView>(R.id.mIvTwo2);
            val params2 = mIvTwo2.layoutParams;
            params2.width = width;
            params2.height = width;
            mIvTwo2.layoutParams = params2;
            val transformation2 = CropModeSquareTransformation(width, AutoSizeUtils.dp2px(context, 10f), 3);
            ImageLoader.with(context).setNetworkUrl(item.dynamic_images[1]).setTransformation(transformation2).into(mIvTwo2);
        } else if (item.dynamic_images.size >= 3) {
            holder.setGone(R.id.mLayoutThree, false)
            val width1 = ToolsUtil.getSystemDisplay(context)[0] - AutoSizeUtils.dp2px(context, 90f);
            // With 1080 and 270 as above, width1 is 810 and width2 is (810 × 0.32713756 =
            // 264.98).toInt() + 1 = 265. width3 is then 810 - 265 = 545, so the first image's side
            // plus a small image's side adds back to width1.
            val width2 = (width1 * 0.32713756f).toInt() + 1;
            val width3 = width1 - width2;
            val mIvThree1 = holder.getView<ImageView>(R.id.mIvThree1);
            val params1 = mIvThree1.layoutParams;
            params1.width = width3;
            params1.height = width3;
            mIvThree1.layoutParams = params1;
            val transformation1 = CropModeSquareTransformation(width3, AutoSizeUtils.dp2px(context, 10f), 2);
            ImageLoader.with(context).setNetworkUrl(item.dynamic_images[0]).setTransformation(transformation1).into(mIvThree1);
            val mIvThree2 = holder.getView<ImageView>(R.id.mIvThree2);
            val params2 = mIvThree2.layoutParams;
            params2.width = width2;
            params2.height = width2;
            mIvThree2.layoutParams = params2;
            val transformation2 = CropModeSquareTransformation(width2, AutoSizeUtils.dp2px(context, 10f), 6);
            ImageLoader.with(context).setNetworkUrl(item.dynamic_images[1]).setTransformation(transformation2).into(mIvThree2);
            val mIvThree3 = holder.getView<ImageView>(R.id.mIvThree3);
            val params3 = mIvThree3.layoutParams;
            params3.width = width2;
            params3.height = width2;
            mIvThree3.layoutParams = params3;
            val transformation3 = CropModeSquareTransformation(width2, AutoSizeUtils.dp2px(context, 10f), 8);
            ImageLoader.with(context).setNetworkUrl(item.dynamic_images[2]).setTransformation(transformation3).into(mIvThree3);
        }
        // The count badge appears only with more than three images; 5 images show "5张". Otherwise
        // the badge is hidden.
        if (item.dynamic_images.size > 3) {
            holder.setGone(R.id.mTvImgCount, false)
            holder.setText(R.id.mTvImgCount, "${item.dynamic_images.size}张")
        } else {
            holder.setGone(R.id.mTvImgCount, true)
        }
    }
}
