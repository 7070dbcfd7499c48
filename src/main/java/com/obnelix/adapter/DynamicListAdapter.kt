/*
 * Binds feed entries into the rows of a paged list, and keeps each row's like, collect and browse
 * counters in step with user actions. convert fills a row in a fixed order: avatar, collect icon
 * and background, then setZanInfo, setContentData, setImageData, then the text fields and click
 * handlers. Clicks either go to the three constructor callbacks, to a like request handled by
 * changeDynamicZan, or to the detail screen and the image preview popup. The entity objects carry
 * view state across rebinds (showLikeGif, isExtra, images), so the changeZanData, changeBrowseNum
 * and changeCollect methods edit the entity at a data index and then redraw that row.
 */
package com.obnelix.adapter

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.obnelix.R
import com.obnelix.dialog.ToRegistDialog
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obnelix.ui.dynamic.detail.DynamicDetailPerviewPopup
import com.obnelix.ui.dynamic.release.DynamicMarriageEntity
import com.obnelix.ui.square.DynamicListEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.AvatarImageView
import com.obnelix.weight.GridDividerItemDecoration
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ToolsUtil

import me.jessyan.autosize.utils.AutoSizeUtils

import org.apache.commons.text.StringEscapeUtils

/**
 * Every callback gets the data index (layout position minus header count) and the bound entity.
 * When mActivity is null, preview-mode clicks show no dialog and no like request is sent.
 */
class DynamicListAdapter(private val mActivity: BaseActivity?, private val onCollect: (position: Int, data: DynamicListEntity) -> Unit,
                         private val onDelete: (position: Int, data: DynamicListEntity) -> Unit,
                                      private val onMore: (position: Int, data: DynamicListEntity) -> Unit) :
    BaseQuickAdapter<DynamicListEntity, BaseViewHolder>(R.layout.item_dynamic_list, arrayListOf()),
    LoadMoreModule {

    /**
     * A recycled holder keeps whatever the last bind left behind, so each view state is set on
     * both sides of every branch, and all listeners are set again so they capture the current
     * item.
     */
    override fun convert(holder: BaseViewHolder, item: DynamicListEntity) {
        val mSivIcon: AvatarImageView = holder.getView(R.id.mSivIcon)
        val mIvZan: ImageView = holder.getView(R.id.mIvZan)
        val mIvZan2: ImageView = holder.getView(R.id.mIvZan2)


        mSivIcon.setAvatarPath(item.avatar)
        mSivIcon.setUserId(item.user_id)
        mSivIcon.setMarkerImage(R.mipmap.icon_avatar_verify)
        mSivIcon.setUserInformationStatus(item.new_user)
        if (TextUtils.equals(item.identity_status,"1")){
            mSivIcon.setMarkerImageVisibility(View.GONE)
        }else{
            mSivIcon.setMarkerImageVisibility(View.GONE)
        }

        // Only the exact string "1" counts as collected; null or any other value shows the
        // unselected star.
        if (TextUtils.equals(item.is_collect,"1")){
            holder.setImageResource(R.id.mIvStar, R.drawable.icon_dynamic_like_true)
        } else {
            holder.setImageResource(R.id.mIvStar, R.drawable.icon_dynamic_like_false)
        }

        // layoutPosition counts header views, so this checks adapter slot 1, not data index 1.
        if (holder.layoutPosition==1){
            holder.itemView.setBackgroundResource(R.drawable.shape_white_top_round_10)
        }else{
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }


        // Runs before the like counter text is set; setZanInfo only picks icons and the counter
        // colour.
        setZanInfo(item, mIvZan, mIvZan2,holder)


        holder.setText(R.id.mTvName, item.nickname ?: "")

        // Order matters here: for category "2", setContentData parses content and can replace
        // item.images, which setImageData then lays out in the same bind.
        setContentData(holder, item)
        setImageData(holder, item)

        // Joins the non-empty parts with " · ", adding a separator only once something is already
        // in the buffer; for example, age 0, an empty address and a profession gives just the
        // profession with no separator.
        val buffer = StringBuffer()
        if (item.age > 0) {
            buffer.append("${item.age}岁")
        }
        if (!TextUtils.isEmpty(item.address_text)) {
            if (buffer.isNotEmpty()) {
                buffer.append(" · ")
            }
            buffer.append(item.address_text.toString())
        }
        if (!TextUtils.isEmpty(item.profession_name)) {
            if (buffer.isNotEmpty()) {
                buffer.append(" · ")
            }
            buffer.append(item.profession_name.toString())
        }

        holder.setText(R.id.mTvAge,buffer.toString())
        holder.setText(R.id.mTvTime, item.publish_time ?: "")
        // Missing counters show "0" rather than an empty label.
        holder.setText(R.id.mTvBrowseCount, item.browse_num ?: "0")
        holder.setText(R.id.mTvCommentCount, item.comment_num ?: "0")
        holder.setText(R.id.mTvLike, item.like_num ?: "0")
        holder.setText(R.id.mTvHot, item.flag ?: "")
        // The hot tag is only visible when flag is non-empty.
        holder.setVisible(R.id.mTvHot, !TextUtils.isEmpty(item.flag))
        ToolsUtil.setEnglishNumberTypeface(context, holder.getView(R.id.mTvBrowseCount))
        ToolsUtil.setEnglishNumberTypeface(context, holder.getView(R.id.mTvCommentCount))
        ToolsUtil.setEnglishNumberTypeface(context, holder.getView(R.id.mTvLike))
        if (TextUtils.equals(item.user_id, CacheDataUtils.INSTANCE.userInfoData?.id)) {
            holder.setGone(R.id.mTvTaDelete, true)
            holder.setGone(R.id.mIvStar, true)
        } else {
            holder.setGone(R.id.mTvTaDelete, true)
            holder.setGone(R.id.mIvStar, true)
        }
        // In preview mode the click shows a registration dialog and stops; otherwise the position
        // is worked out at click time, so it follows any move of the row since binding.
        holder.getView<View>(R.id.mIvStar).setOnClickListener {
            if (CacheDataUtils.INSTANCE.isPerview){
                mActivity?.let { it1->
                    val message=context.getString(R.string.toregist_square_tips)
                    ToRegistDialog(it1,message).show()
                }
                return@setOnClickListener
            }
            onCollect(holder.layoutPosition - headerLayoutCount, item)
        }
        holder.getView<View>(R.id.mTvTaDelete).setOnClickListener {
            onDelete(holder.layoutPosition - headerLayoutCount, item)
        }
        holder.getView<View>(R.id.mLayoutMore).setOnClickListener {
            if (CacheDataUtils.INSTANCE.isPerview){
                mActivity?.let { it1->
                    val message=context.getString(R.string.toregist_square_tips)
                    ToRegistDialog(it1,message).show()
                }
                return@setOnClickListener
            }
            onMore(holder.layoutPosition - headerLayoutCount, item)
        }
        holder.getView<View>(R.id.mLayoutLike).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                if (CacheDataUtils.INSTANCE.isPerview){
                    mActivity?.let { it1->
                        val message=context.getString(R.string.toregist_square_tips)
                        ToRegistDialog(it1,message).show()
                    }
                    return
                }
                // Passes the current is_like so the result handler knows which way to move the
                // count once the server confirms the toggle.
                changeDynamicZan(holder, holder.layoutPosition - headerLayoutCount, item.id ?: "", TextUtils.equals(item.is_like, "1"))
            }

        })
    }

    /**
     * 设置点赞信息
     */
    private fun setZanInfo(data: DynamicListEntity, mIvZan: ImageView, mIvZan2: ImageView, holder: BaseViewHolder) {
        // A liked entry with showLikeGif set (set by changeZanData after a new like) plays the
        // asset animation in the overlay mIvZan2 for 1000 ms and then shows the static liked icon;
        // otherwise the static icons are shown at once.
        if (TextUtils.equals(data.is_like, "1")) {
            val gifDecoder = AssetStreamLoader(context, "icon_zan_show.png")
            val drawable = APNGDrawable(gifDecoder)
            if (data.showLikeGif){
                mIvZan.visibility=View.INVISIBLE
                mIvZan2.visibility=View.VISIBLE
                mIvZan2.setImageDrawable(drawable)
                GlideApp.with(context)
                    .load(R.mipmap.icon_dynamic_zan_false)
                    .placeholder(R.mipmap.icon_dynamic_zan_false)
                    .into(mIvZan)
                // showLikeGif is only cleared when this delayed block runs, so a rebind of the
                // same entry within that second starts the animation again.
                Handler(Looper.getMainLooper()).postDelayed({
                    GlideApp.with(context)
                        .load(R.mipmap.icon_dynamic_zan_true)
                        .placeholder(R.mipmap.icon_dynamic_zan_true)
                        .into(mIvZan)
                    data.showLikeGif=false
                    mIvZan.visibility=View.VISIBLE
                    mIvZan2.visibility=View.INVISIBLE
                }, 1000)
            }else{
                mIvZan.visibility=View.VISIBLE
                mIvZan2.visibility=View.INVISIBLE
                GlideApp.with(context)
                    .load(R.mipmap.icon_dynamic_zan_true)
                    .placeholder(R.mipmap.icon_dynamic_zan_true)
                    .into(mIvZan)
                GlideApp.with(context)
                    .load(R.mipmap.icon_zan_show_false)
                    .placeholder(R.mipmap.icon_zan_show_false)
                    .into(mIvZan2)
            }
            // Liked rows show the counter in the highlight colour; the unliked branch below sets
            // it back, because holders are reused.
            holder.setTextColor(R.id.mTvLike, Color.parseColor("#0EB7CB"))
        } else {
            mIvZan.visibility=View.VISIBLE
            mIvZan2.visibility=View.INVISIBLE
            mIvZan.setImageResource(R.mipmap.icon_dynamic_zan_false)
            mIvZan2.setImageResource(R.mipmap.icon_zan_show_false)
            holder.setTextColor(R.id.mTvLike, ContextCompat.getColor(context, R.color.color_191b20_60))
        }
    }

    /**
     * 设置内容
     */
    private fun setContentData(holder: BaseViewHolder, data: DynamicListEntity) {
        // The topic tags are hidden when topics is null or empty; otherwise a fresh wrapping flex
        // adapter is attached on every bind.
        val mRvTag = holder.getView<RecyclerView>(R.id.mRvTag)
        if (data.topics==null){
            mRvTag.visibility = View.GONE
        }else{
            if (data.topics.size>0){
                mRvTag.visibility = View.VISIBLE
                val adapter = FlowDynamicTagAdapter(context, data.topics)
                val layoutManager = FlexboxLayoutManager(context)
                layoutManager.flexWrap = FlexWrap.WRAP
                mRvTag.layoutManager = layoutManager
                mRvTag.adapter = adapter
            }else{
                mRvTag.visibility = View.GONE
            }
        }
        val mEtContent: TextView = holder.getView(R.id.mEtContent)
        val mRvContent: RecyclerView = holder.getView(R.id.mRvContent)
        val mTvExtra = holder.getView<TextView>(R.id.mTvExtra)
        val mIvMarr = holder.getView<AppCompatImageView>(R.id.mIvMarr)
        // Category "1" is plain text. The line count is only known after layout, hence post: more
        // than 3 lines gets a toggle and is clamped to 3 lines unless isExtra says the entry was
        // expanded, which keeps that state across rebinds.
        if (TextUtils.equals(data.category, "1")) {
            mEtContent.setText(StringBuilder().append(data.content ?: ""))
            mEtContent.post {
                if (mEtContent.lineCount > 3) {
                    if (data.isExtra) {
                        mEtContent.maxLines = Integer.MAX_VALUE
                        mEtContent.ellipsize = null
                        mTvExtra.text = "折叠"
                    } else {
                        mEtContent.maxLines = 3
                        mEtContent.ellipsize = TextUtils.TruncateAt.END
                        mTvExtra.text = "展开"
                    }
                    mTvExtra.visibility = View.VISIBLE
                } else {
                    mEtContent.maxLines = Integer.MAX_VALUE
                    mEtContent.ellipsize = null
                    mTvExtra.visibility = View.GONE
                }
            }
            mEtContent.visibility = View.VISIBLE
            mRvContent.visibility = View.GONE
            mIvMarr.visibility = View.GONE
            mTvExtra.setOnClickListener {
                // The new state comes from the current toggle label: if it shows the
                // collapsed-state label, the entry expands, and the other way round.
                data.isExtra = TextUtils.equals(mTvExtra.text.toString(), "展开")
                if (data.isExtra) {
                    mEtContent.maxLines = Integer.MAX_VALUE
                    mEtContent.ellipsize = null
                    mTvExtra.text = "折叠"
                } else {
                    mEtContent.maxLines = 3
                    mEtContent.ellipsize = TextUtils.TruncateAt.END
                    mTvExtra.text = "展开"
                }
            }
        } else if (TextUtils.equals(data.category, "2")) {
            // Category "2" shows the parsed key/value entries in a nested list instead of the text
            // view.
            mEtContent.visibility = View.GONE
            mRvContent.visibility = View.VISIBLE
            mIvMarr.visibility = View.VISIBLE
            val mList = getListContent(data)
            val mAdapter = DynamicMarriageListAdapter()
            mAdapter.setNewInstance(mList as MutableList)
            // Slot 1 always starts expanded; every other row is reset to 9 visible entries on each
            // bind, overwriting isExtra, so expansion is not kept for this category.
            if (holder.layoutPosition == 1) {
                mAdapter.setMaxCount(mList.size)
                data.isExtra= true
                mTvExtra.text = "折叠"
            } else {
                mAdapter.setMaxCount(9)
                data.isExtra = false
                mTvExtra.text = "展开"
            }
            // The toggle only appears with 9 or more entries; for example, 8 entries hide it and 9
            // show it.
            if (mList.size < 9) {
                mTvExtra.visibility = View.GONE
            } else {
                mTvExtra.visibility = View.VISIBLE
            }
            mRvContent.adapter = mAdapter
            mTvExtra.setOnClickListener {
                data.isExtra = TextUtils.equals(mTvExtra.text.toString(), "展开")
                if (data.isExtra) {
                    mTvExtra.text = "折叠"
                    mAdapter.setMaxCount(mList.size)
                } else {
                    mTvExtra.text = "展开"
                    mAdapter.setMaxCount(9)
                }
            }
            // Tapping an entry opens the detail screen and raises the local browse count for this
            // row.
            mAdapter.setOnItemClickListener { adapter, view, position ->
                DynamicDetailActivity.start(context, data.id, holder.layoutPosition - headerLayoutCount,DynamicDetailActivity.TYPE_SQUARE)
                changeBrowseNum(holder.layoutPosition - headerLayoutCount)
            }
        }
    }


    /**
     * 解析对解
     */
    private fun getListContent(data: DynamicListEntity): List<DynamicMarriageEntity> {
        // Turns content into key/value entries. Entries of type "image" are not returned: their
        // value array replaces data.images instead. Empty or unparsable content is caught and
        // returns whatever was collected before the failure, often an empty list.
        val list = arrayListOf<DynamicMarriageEntity>()
        try {
            var mRelString = StringEscapeUtils.unescapeJson(data.content)
            val str = mRelString.substring(0, 1)
            // If the unescaped text starts with a quote, one character is cut from each end, so a
            // quoted array string such as "\"[...]\"" becomes "[...]" before parsing.
            if (str.contains("\"")) {
                mRelString = mRelString.substring(1, mRelString.length - 1)
            }
            val array = JSONArray.parseArray(mRelString)
            if (array != null && array.size > 0) {
                for (i in 0 until array.size) {
                    val jsonObject = array.getJSONObject(i)
                    val bean = DynamicMarriageEntity()
                    bean.key = jsonObject.getString("key")
                    bean.type = jsonObject.getString("type")
                    if (TextUtils.equals(bean.type, "image")) {
                        val jsonArray = jsonObject.getJSONArray("value")
                        if (jsonArray != null) {
                            // Each image entry replaces data.images with a new list, so a later
                            // image entry overrides an earlier one.
                            data.images = arrayListOf()
                            for (j in 0 until jsonArray.size) {
                                data.images.add(jsonArray.getString(j))
                            }
                        }
                    } else {
                        bean.value = jsonObject.getString("value")
                        list.add(bean)
                    }

                }
            }
        } catch (e: Exception) {
        }
        return list
    }


    /**
     * 设置图片信息
     */
    private fun setImageData(holder: BaseViewHolder, data: DynamicListEntity) {
        val mRvImage = holder.getView<RecyclerView>(R.id.mRvImage)
        holder.setVisible(R.id.mRvImage, data.images.size > 0)
        // Picks the column count from the image count: 1 gives 1 column, 2 or 4 give 2 (so 4
        // images form a 2x2 grid), and any other count gives 3.
        val layoutManager = when (data.images.size) {
            1 -> {
                GridLayoutManager(context, 1)
            }
            2, 4 -> {
                GridLayoutManager(context, 2)
            }
            else -> {
                GridLayoutManager(context, 3)
            }
        }
        mRvImage.layoutManager = layoutManager
        // The count label is only passed on for more than 6 images; for example, 7 images pass "7"
        // with its suffix, and 6 pass an empty string.
        val mTvCount = if (data.images.size > 6) "${data.images.size}张" else ""
        // A single image gets a 15dp left inset; other counts clear it, because holders are
        // reused.
        if (data.images.size == 1) {
            mRvImage.setPadding(AutoSizeUtils.dp2px(context, 15f), 0, 0, 0)
        } else {
            mRvImage.setPadding(0, 0, 0, 0)
        }
        val adapter = DynamicListImageAdapter(data.images)
        // A tap on the grid item opens the detail screen; a tap on the mIvImage child is handled
        // below and opens the full-screen preview instead.
        adapter.setOnItemClickListener { adapter, view, position ->
            DynamicDetailActivity.start(context, data.id, holder.layoutPosition - headerLayoutCount,DynamicDetailActivity.TYPE_SQUARE)
            changeBrowseNum(holder.layoutPosition - headerLayoutCount)
        }
        adapter.addChildClickViewIds(R.id.mIvImage)
        adapter.setOnItemChildClickListener { adapter, view, pos ->
            if (view.id == R.id.mIvImage) {
                // Casts the adapter's context to BaseActivity, so the list must be hosted by a
                // BaseActivity or this click throws.
                val popup = DynamicDetailPerviewPopup(
                    context,
                    context as BaseActivity,
                    data.id,
                    holder.layoutPosition - headerLayoutCount,
                    pos,
                    DynamicDetailPerviewPopup.TYPE_SQUARE
                )
                popup.setImageUrls(data.images)
                popup.setSrcView(view as ImageView, pos)
                // The title follows swipes in the "current/total" form; for example, opening the
                // first of 5 images shows "1/5", and swiping once shows "2/5".
                popup.setSrcViewUpdateListener { _, position ->
                    popup.setTitle("${position + 1}/${data.images.size}")
                }
                popup.setXPopupImageLoader(SmartGlideImageLoader())
                popup.isShowIndicator(false)
                popup.isShowSaveButton(false)
                popup.setTitle("${pos + 1}/${data.images.size}")
                val xPopup = XPopup.Builder(context)
                    .hasStatusBar(true)
                    .autoOpenSoftInput(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(popup)
                // The popup reports its own dismiss through this listener, which closes the XPopup
                // wrapper so isDestroyOnDismiss can release it.
                popup.setOnMyListener(object : DynamicDetailPerviewPopup.OnMyListener{
                    override fun onDismiss() {
                            xPopup.dismiss()
                    }

                })

                xPopup.show()
                // Opening the preview also counts as a browse.
                changeBrowseNum(holder.layoutPosition - headerLayoutCount)
            }
        }
        adapter.setCountInfo(mTvCount)
        val space = AutoSizeUtils.dp2px(context, 15f)
        val itemDecoration = GridDividerItemDecoration(context, space, 0, true,false,0)
        itemDecoration.setmBottomHeight(AutoSizeUtils.dp2px(context, 2.5f))
        // Keeps at most one decoration: multi-image grids add the divider once and keep one
        // already present on a reused holder, and single-image rows remove it.
        if (data.images.size > 1) {
            if (mRvImage.itemDecorationCount > 0) {
                mRvImage.getItemDecorationAt(0)
            } else {
                mRvImage.addItemDecoration(itemDecoration)
            }
        } else {
            if (mRvImage.itemDecorationCount > 0) {
                // drop the spacing left over from a recycled multi-image row
                mRvImage.removeItemDecorationAt(0)
            }
        }
        mRvImage.adapter = adapter
    }

    /**
     * position is a data index, with no header offset, because getItem reads the data list;
     * setData stores the entity and triggers a rebind of that row.
     */
    fun changeCollect(position: Int, hasCollect: Boolean) {
        val mData = getItem(position)
        if (hasCollect) {
            mData.is_collect = "1"
        } else {
            mData.is_collect = "0"
        }
        setData(position, mData)
    }

    /**
     * 点赞
     */
    private fun changeDynamicZan(holder: BaseViewHolder, position: Int, mId: String, hasLike: Boolean) {
        // Sends the like toggle through the activity's provider. Only a successful result changes
        // local state; the loading dialog is dismissed whatever the result.
        mActivity?.requestHttpData("changeDynamicZan", mActivity?.getProvider(DynamicServiceProvider::class.java)?.changeDynamicZan(mId),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    mActivity?.dismissLoadDialog()
                    if (result?.isReqSuccess()==true) {
                        // If the holder still shows the same data index, its views are updated in
                        // place; otherwise the entity is updated through setData so that whichever
                        // holder shows it later rebinds.
                        if (holder.layoutPosition - headerLayoutCount == position) {
                            changeZanData(holder, position, hasLike)
                        } else {
                            changeZanData(position, hasLike)
                        }
                    }
                }

            })
    }

    /**
     * 改变赞状态
     */
    fun changeZanData(holder: BaseViewHolder, position: Int, hasLike: Boolean) {
        // Moves the count one step from hasLike, the state before the toggle: unliking decrements
        // with a floor of 0 (for example, "0" stays "0"), and liking increments ("12" becomes
        // "13") and arms showLikeGif. A like_num that is not a number throws, is caught and
        // printed, and nothing changes.
        try {
            val mData = getItem(position)
            var count = if (mData.like_num == null) 0 else Integer.parseInt(mData.like_num)
            if (hasLike) {
                count -= 1
                if (count < 0) {
                    count = 0
                }
                mData.is_like = "0"
            } else {
                count += 1
                mData.is_like = "1"
                mData.showLikeGif=true
            }
            mData.like_num = "" + count
            val mIvZan: ImageView = holder.getView(R.id.mIvZan)
            val mIvZan2: ImageView = holder.getView(R.id.mIvZan2)
            // The list slot is written without a change notification, so the rest of the row is
            // not rebound; only the like icons and counter are redrawn below.
            data.set(position,mData)
            setZanInfo(mData, mIvZan, mIvZan2,holder)
            holder.setText(R.id.mTvLike, mData.like_num ?: "0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * 改变赞状态
     */
    fun changeZanData(position: Int, hasLike: Boolean) {
        // Same count rule as the holder overload, but refreshes through setData; the rebind runs
        // convert, whose setZanInfo call then plays the animation because showLikeGif is set.
        try {
            val mData = getItem(position)
            var count = if (mData.like_num == null) 0 else Integer.parseInt(mData.like_num)
            if (hasLike) {
                count -= 1
                if (count < 0) {
                    count = 0
                }
                mData.is_like = "0"
            } else {
                count += 1
                mData.is_like = "1"
                mData.showLikeGif=true
            }
            mData.like_num = "" + count
            setData(position,mData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * 改变浏览量
     */
    fun changeBrowseNum(position: Int) {
        // Raises the shown browse count by one locally, treating null as 0, so "41" becomes "42";
        // a count that is not a number is caught and left unchanged.
        try {
            val mData = getItem(position)
            var count = if (mData.browse_num == null) 0 else Integer.parseInt(mData.browse_num)
            count += 1
            mData.browse_num = "" + count
            setData(position, mData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
