/*
 * Binds a form of template items to rows by type and keeps what the user enters in the items
 * themselves, so the list data is the form's state. Text rows write each edit into the item's
 * value through a per-row watcher. Image rows show a three-column grid over the item's url list;
 * deleting a picture rebinds the outer row. Adding pictures is left to the caller through the
 * add-image listener, and getInputContent reads the whole list back as JSON.
 */
package com.obnelix.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.main.ZhzyTemplateEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import org.json.JSONArray
import org.json.JSONObject

/**
 * 发布婚恋资料的表单：one row per template item (input, textarea or image). Typed text is kept in
 * the item's `value`, uploaded image urls in its `images`.
 */
class DynamicMarriageAdapter : BaseMultiItemQuickAdapter<ZhzyTemplateEntity, BaseViewHolder>(ArrayList()) {

    interface OnAddImageListener {
        fun onClick(pos: Int)
    }

    private var onAddImageListener: OnAddImageListener? = null

    init {
        addItemType(ZhzyTemplateEntity.INPUT, R.layout.item_dynamic_marriage_input)
        addItemType(ZhzyTemplateEntity.TEXTAREA, R.layout.item_dynamic_marriage_textarea)
        addItemType(ZhzyTemplateEntity.IMAGE, R.layout.item_dynamic_marriage_image)
    }

    fun setOnAddImageListener(listener: OnAddImageListener?) {
        onAddImageListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: ZhzyTemplateEntity) {
        // A require of "1" marks the field as required, e.g. content "Age" gives "Age *"; a null
        // content gives "" or " *".
        val title = if (TextUtils.equals(item.require, "1")) "${item.content ?: ""} *" else item.content ?: ""
        holder.setText(R.id.mTvTitle, title)
        when (holder.itemViewType) {
            ZhzyTemplateEntity.INPUT, ZhzyTemplateEntity.TEXTAREA -> bindText(holder, item)
            ZhzyTemplateEntity.IMAGE -> bindImages(holder, item)
        }
    }

    private fun bindText(holder: BaseViewHolder, item: ZhzyTemplateEntity) {
        val mEtValue = holder.getView<EditText>(R.id.mEtValue)
        // A recycled row still carries the watcher of the item it showed before.
        (mEtValue.tag as? TextWatcher)?.let { mEtValue.removeTextChangedListener(it) }
        // The old watcher is already off and the new one not yet on, so filling the box from the
        // item writes nothing back.
        mEtValue.setText(item.value ?: "")
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                item.value = s?.toString() ?: ""
            }
        }
        mEtValue.addTextChangedListener(watcher)
        // Kept in the tag so the next bind of this view can remove it; otherwise each rebind would
        // stack watchers and text typed for one item would also land in earlier items.
        mEtValue.tag = watcher
    }

    private fun bindImages(holder: BaseViewHolder, item: ZhzyTemplateEntity) {
        // Starts as an empty list that the item keeps, so later binds and the caller's added urls
        // work on that same list.
        if (item.images == null) {
            item.images = ArrayList()
        }
        val images = item.images
        val mRvImages = holder.getView<RecyclerView>(R.id.mRvImages)
        if (mRvImages.layoutManager == null) {
            mRvImages.layoutManager = GridLayoutManager(context, 3)
        }
        // A new picture adapter on each bind; its removal callback looks the item up again, since
        // its row may have moved, and rebinding updates the count and can bring the add button
        // back.
        mRvImages.adapter = PicAdapter(images) {
            val pos = data.indexOf(item)
            if (pos >= 0) notifyItemChanged(pos)
        }
        holder.setText(R.id.mTvAddImage, "+ 添加图片（${images.size}/${item.limit}）")
        // Hidden once the count reaches limit: with limit 3 it reads "(2/3)" and stays shown, and
        // at 3 it is gone.
        holder.setGone(R.id.mTvAddImage, images.size >= item.limit)
        holder.getView<View>(R.id.mTvAddImage).setOnClickListener {
            // The index in the data, as the caller reads it back with getItem(pos).
            val pos = data.indexOf(item)
            if (pos >= 0) {
                onAddImageListener?.onClick(pos)
            }
        }
    }

    /**
     * The form as `[{key, type, value}]`, the value of an image item being the array of its urls.
     * Null while nothing has been filled in.
     */
    fun getInputContent(): JSONArray? {
        // Turns true as soon as any item has non-blank text or at least one url.
        var hasInput = false
        val array = JSONArray()
        data.forEach { item ->
            val json = JSONObject()
            json.put("key", item.key ?: "")
            json.put("type", item.type ?: "")
            if (item.itemType == ZhzyTemplateEntity.IMAGE) {
                val urls = JSONArray()
                item.images?.forEach { urls.put(it) }
                if (urls.length() > 0) hasInput = true
                json.put("value", urls)
            } else {
                // Trimmed, so a value of only spaces counts as empty and is sent as "".
                val value = item.value?.trim() ?: ""
                if (value.isNotEmpty()) hasInput = true
                json.put("value", value)
            }
            array.put(json)
        }
        return if (hasInput) array else null
    }

    /**
     * The pictures of one image item; the delete mark removes a picture from that item.
     */
    private class PicAdapter(
        private val images: MutableList<String>,
        private val onRemoved: () -> Unit
    ) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dynamic_marriage_pic, images) {

        override fun convert(holder: BaseViewHolder, item: String) {
            ImageLoader.with(context).setNetworkUrl(item).into(holder.getView<ImageView>(R.id.mIvShow))
            holder.getView<View>(R.id.mIvDelete).setOnClickListener {
                // The index is checked against images first; removal goes to the item's list and
                // the outer rebind builds a fresh adapter, so this one is not notified itself.
                val pos = holder.layoutPosition
                if (pos in images.indices) {
                    images.removeAt(pos)
                    onRemoved()
                }
            }
        }
    }
}
