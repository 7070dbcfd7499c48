/*
 * Keeps an ordered list of picture URLs in which an empty string stands for the "add picture"
 * tile, and shows it as thumbnails or as that tile. addPic and the delete button rebuild the list
 * so real pictures come first, followed by at most one placeholder. getPicPath and getDataCount
 * skip placeholders, so they report only real pictures. The onDel callback runs after each removal
 * so the owner can react.
 */
package com.obnelix.adapter

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.obnelix.R
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.transformation.CropSquareTransformation
import me.jessyan.autosize.utils.AutoSizeUtils

class ReleaseDynamicSelectPicAdapter(private val onDel: () -> Unit) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_release_dynamic_select_pic, ArrayList()) {
    /**
     * Upper limit on real pictures; the placeholder is appended only while the count is below
     * this.
     */
    var maxCount: Int = 9


    override fun convert(holder: BaseViewHolder, item: String) {

        // An empty entry is the "add picture" placeholder
        if (TextUtils.isEmpty(item)) {
            holder.setGone(R.id.mLayoutAdd, false)
            holder.setGone(R.id.mLayoutShow, true)
        } else {
            holder.setGone(R.id.mLayoutAdd, true)

            holder.setGone(R.id.mLayoutShow, false)
        }
        if (!TextUtils.isEmpty(item)) {

            // Thumbnails are cropped square at 104dp with a 10dp value passed alongside, both
            // converted to pixels for the current screen.
            val mTransformation = CropSquareTransformation(
                AutoSizeUtils.dp2px(this.context, 104f),
                AutoSizeUtils.dp2px(this.context, 10f)
            )
            ImageLoader.with(this.context)
                .setNetworkUrl(item)
                .setTransformation(mTransformation)
                .into(holder.getView(R.id.mIvShow))
            // The listener is set again on every bind and reads layoutPosition at click time, so
            // it removes whichever row the holder shows at that moment.
            holder.getView<View>(R.id.mIvDelete).setOnClickListener {
                removePic( holder.layoutPosition )
                onDel.invoke()
            }
        }

    }

    /**
     * Drops every placeholder, appends the new path if it is not empty, and then adds one
     * placeholder only if there is room. For example, 8 pictures plus a new one make 9, which
     * equals maxCount, so no add tile is shown.
     */
    fun addPic(path: String){

        val list = ArrayList<String>()
        data.forEach {
            if (!TextUtils.isEmpty(it)) {
                list.add(it)
            }
        }
        if (!TextUtils.isEmpty(path)) {
            list.add(path)
        }
        if (list.size < maxCount) {
            list.add("")
        }

        // Replacing the whole list keeps the placeholder last, instead of leaving it where an
        // in-place insert would put it.
        setNewInstance(list)
    }

    private fun removePic(position: Int) {
        this.remove(position)

        val list = ArrayList<String>()
        data.forEach {
            if (!TextUtils.isEmpty(it)) {
                list.add(it)
            }
        }
        // After a removal the count is below the limit again, so the add tile is always restored
        // here.
        list.add("")

        setNewInstance(list)

    }

    /**
     * Returns a JSON array of the real picture URLs, or an empty string when there are none.
     */
    fun getPicPath(): String {
        val list = ArrayList<String>()
        data.forEach {
            if (!TextUtils.isEmpty(it)) {
                list.add(it)
            }
        }
        if (list.isEmpty()) {
            return ""
        }
        return Gson().toJson(list)
    }

    fun getDataCount(): Int {

        return data.count { !TextUtils.isEmpty(it) }
    }


}
