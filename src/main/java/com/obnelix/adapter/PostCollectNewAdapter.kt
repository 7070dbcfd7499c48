/*
 * Binds collected-post entries into item_dynamic_list rows, each holding nested RecyclerViews for
 * topic tags and images. convert fills the user info and counters and wires the more button to the
 * onMore callback. setContentData builds the tag list and a collapsible body, and it keeps the
 * expanded state in the item's isExtra flag. setImageData picks a grid span by image count and
 * opens a detail screen or an image preview popup on taps. Every bind creates new layout managers
 * and adapters and resets padding and decorations, because rows are recycled.
 */
package com.obnelix.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.obnelix.R
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obnelix.ui.dynamic.detail.DynamicDetailPerviewPopup
import com.obnelix.ui.mine.post.PostCollectEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.AvatarImageView
import com.obnelix.weight.GridDividerItemDecoration
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.obtalio.tbcommon.base.activity.BaseActivity
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 帖子收藏集
 */
class PostCollectNewAdapter(private val mActivity: Activity?, private val onMore: (pos: Int, item: PostCollectEntity) -> Unit): BaseQuickAdapter<PostCollectEntity, BaseViewHolder> (R.layout.item_dynamic_list, ArrayList()),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PostCollectEntity) {
        val mIvAvatar = holder.getView<AvatarImageView>(R.id.mIvAvatar)
        val mIvHot = holder.getView<ImageView>(R.id.mIvHot)
        val mIvTop = holder.getView<ImageView>(R.id.mIvTop)
        mIvAvatar.setAvatarPath(item.avatar)
        mIvAvatar.setUserId(item.user_id)
        mIvAvatar.setMarkerImage(R.mipmap.icon_avatar_verify)
        mIvAvatar.setUserInformationStatus(item.new_user)
        if (TextUtils.equals(item.identity_status, "1")) { // 审核通过
            mIvAvatar.setMarkerImageVisibility(View.GONE)
        } else { // 其他状态
            mIvAvatar.setMarkerImageVisibility(View.GONE)
        }
        holder.setText(R.id.mTvNickname, item.nickname ?: "") // 昵称
        setContentData(holder, item); // 内容
        setImageData(holder, item); // 图片

        // Age and address are joined with " · " only when both are present. Age 25 and address X
        // give "25岁 · X", age 0 gives just "X", and neither gives an empty string.
        val builder = StringBuffer()
        if (item.age > 0) { // 年龄
            builder.append("${item.age}岁")
        }
        if (!TextUtils.isEmpty(item.address_text)) { // 地址
            if (builder.isNotEmpty()) {
                builder.append(" · ")
            }
            builder.append(item.address_text)
        }

        holder.setText(R.id.mTvLevel, builder.toString())
        holder.setText(R.id.mTvTime, item.created_at ?: "") // 发布时间
        holder.setText(R.id.mTvReads, item.dynamic_browse_num ?: "0") // 浏览量
        holder.setText(R.id.mTvComment, item.dynamic_comment_num ?: "0") // 评论数
        holder.setText(R.id.mTvLike, item.dynamic_like_num ?: "0") // 点赞数

        // setVisible(false) makes the hot label INVISIBLE, so it still takes up its space in the
        // row.
        holder.setVisible(R.id.mTvHot, false)
        if (TextUtils.equals(item.user_id, CacheDataUtils.getUserInfoData()?.id)) {
            holder.setGone(R.id.mLayoutFollow, true)
            holder.setGone(R.id.mIvFollow, true)
        } else {
            holder.setGone(R.id.mLayoutFollow, true)
            holder.setGone(R.id.mIvFollow, true)
        }
        holder.getView<View>(R.id.mLayoutMore).setOnClickListener {
            // layoutPosition is read when the click happens, not at bind time. Subtracting
            // headerLayoutCount turns it into an index into the data list.
            onMore(holder.layoutPosition - headerLayoutCount, item)
        }
    }

    /**
     * 设置内容
     */
    private fun setContentData(holder: BaseViewHolder, item: PostCollectEntity) {
        val mRvTag = holder.getView<RecyclerView>(R.id.mRvTag)
        // A null or empty topic list hides the tag row. Otherwise a new flexbox-wrapped
        // FlowCollectDynamicTagAdapter replaces whatever the recycled row showed before.
        if (item.dynamic_topics != null) {
            if (item.dynamic_topics.size > 0) {
                mRvTag.visibility = View.VISIBLE
                val tagAdapter = FlowCollectDynamicTagAdapter(context, item.dynamic_topics)
                val flexboxManager = FlexboxLayoutManager(context)
                flexboxManager.flexWrap = FlexWrap.WRAP // 自动换行
                mRvTag.layoutManager = flexboxManager
                mRvTag.adapter = tagAdapter
            } else {
                mRvTag.visibility = View.GONE
            }
        } else {
            mRvTag.visibility = View.GONE
        }
        val mTvContent = holder.getView<TextView>(R.id.mTvContent) // 内容
        val mTvExtra = holder.getView<TextView>(R.id.mTvExtra) // 展开/折叠

        val str = StringBuilder()
        str.append(item.dynamic_content ?: "")
        mTvContent.text = str.toString()
        // lineCount is only meaningful after layout, so the fold decision is posted. A body of
        // three lines or fewer never shows the toggle; a longer one restores the state saved in
        // isExtra.
        mTvContent.post {
            if (mTvContent.lineCount > 3) {
                if (item.isExtra) {
                    mTvContent.maxLines = Integer.MAX_VALUE // 取消最大行数
                    mTvContent.ellipsize = null
                    mTvExtra.text = "折叠"
                } else { // 折叠状态
                    mTvContent.maxLines = 3 // 设置默认最大行数
                    mTvContent.ellipsize = TextUtils.TruncateAt.END
                    mTvExtra.text = "展开"
                }
                mTvExtra.visibility = View.VISIBLE
            } else {
                mTvContent.maxLines = Integer.MAX_VALUE // 取消最大行数
                mTvContent.ellipsize = null
                mTvExtra.visibility = View.GONE
            }
        }
        mTvExtra.setOnClickListener {
            // The label names the next action, so reading "展开" means the text is folded now and
            // should expand. Storing the result in item.isExtra lets a later rebind restore the
            // same state.
            item.isExtra = TextUtils.equals(mTvExtra.text.toString(), "展开")
            if (item.isExtra) { // 展开
                mTvContent.maxLines = Integer.MAX_VALUE // 取消最大行数
                mTvContent.ellipsize = null
                mTvExtra.text = "折叠"
            } else { // 折叠状态
                mTvContent.maxLines = 3 // 设置默认最大行数
                mTvContent.ellipsize = TextUtils.TruncateAt.END
                mTvExtra.text = "展开"
            }
        }
    }

    /**
     * 设置图片
     */
    private fun setImageData(holder: BaseViewHolder, item: PostCollectEntity) {
        val mRvImage = holder.getView<RecyclerView>(R.id.mRvImage)
        // An empty image list makes the grid INVISIBLE rather than GONE; the span choice below
        // still runs.
        holder.setVisible(R.id.mRvImage, item.dynamic_images.size > 0)
        // Span count follows image count: 1 image uses 1 column, 2 or 4 use 2, and every other
        // count, including 0, 3 and 5 or more, uses 3.
        val layoutManager = when {
            item.dynamic_images.size == 1 -> GridLayoutManager(context, 1)
            item.dynamic_images.size == 2 || item.dynamic_images.size == 4 -> GridLayoutManager(context, 2)
            else -> GridLayoutManager(context, 3)
        }
        mRvImage.layoutManager = layoutManager
        // Only posts with more than six images get a label; 9 images give "9张". All others pass an
        // empty string to setCountInfo.
        val count = if (item.dynamic_images.size > 6) {
            "${item.dynamic_images.size}张"
        } else {
            ""
        }
        // Padding is set in both branches, so a recycled grid does not keep the 15dp left inset of
        // a single-image post.
        if (item.dynamic_images.size == 1) {
            mRvImage.setPadding(AutoSizeUtils.dp2px(context, 15f), 0, 0, 0)
        } else {
            mRvImage.setPadding(0, 0, 0, 0)
        }
        val imageAdapter = DynamicListImageAdapter(item.dynamic_images)
        // Tapping an image opens DynamicDetailActivity for this post. It passes
        // holder.layoutPosition as it stands, without the header offset that onMore applies.
        imageAdapter.setOnItemClickListener { adapter, view, position ->
            DynamicDetailActivity.start(context, item.id, holder.layoutPosition, DynamicDetailActivity.TYPE_SQUARE)
        }
        imageAdapter.addChildClickViewIds(R.id.mTvSee)
        imageAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.mTvSee) { // 详情
                // context is cast to BaseActivity here, so the hosting screen must be a
                // BaseActivity. position is the index of the tapped image.
                val pre = DynamicDetailPerviewPopup(context, context as BaseActivity,item.id, holder.layoutPosition, position, DynamicDetailPerviewPopup.TYPE_SQUARE)
                pre.setImageUrls(item.dynamic_images)
                pre.setSrcView(view as ImageView, position)
                // The title shows the 1-based index over the total, so the third of five images
                // reads "3/5". The same format is written again as the user swipes between images.
                pre.setSrcViewUpdateListener { popupView, position ->
                    pre.setTitle("${position + 1}/${item.dynamic_images.size}")
                }
                pre.setXPopupImageLoader(SmartGlideImageLoader())
                pre.isShowIndicator(false)
                pre.isShowSaveButton(false)
                pre.setTitle("${position + 1}/${item.dynamic_images.size}")
                // asCustom returns the popup view. isDestroyOnDismiss releases it after it closes,
                // so every tap builds a new popup.
                val builder = XPopup.Builder(context)
                    .hasStatusBar(true)
                    .isDestroyOnDismiss(true)
                    .asCustom(pre)
                // The listener is attached only after builder exists, because onDismiss closes
                // that same popup view.
                pre.setOnMyListener(object: DynamicDetailPerviewPopup.OnMyListener {
                    override fun onDismiss() {
                        builder.dismiss();
                    }
                })
                builder.show()
            }
        }
        imageAdapter.setCountInfo(count)
        val space = AutoSizeUtils.dp2px(context, 15f)
        val itemDecoration = GridDividerItemDecoration(context, space, 0, true, false, 0)
        itemDecoration.setmBottomHeight(AutoSizeUtils.dp2px(context, 2.5f))
        // A multi-image grid gets one divider decoration with 15dp spacing and a 2.5dp bottom
        // height. It is added only when none exists, so repeated binds of a recycled row do not
        // stack decorations; a grid with one or no images drops it.
        if (item.dynamic_images.size > 1) {
            if (mRvImage.itemDecorationCount > 0) {
                mRvImage.getItemDecorationAt(0)
            } else {
                mRvImage.addItemDecoration(itemDecoration)
            }
        } else {
            if (mRvImage.itemDecorationCount > 0) {
                mRvImage.removeItemDecorationAt(0)
            }
        }
        // The adapter is set last, after the layout manager, padding and decoration are in place.
        mRvImage.adapter = imageAdapter
    }
}
