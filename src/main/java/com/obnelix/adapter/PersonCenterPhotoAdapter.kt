/*
 * Shows photo album entries as sized tiles. An entry with an empty image becomes an add
 * placeholder, and one with an image loads it from the network and shows a delete icon. As an
 * ItemTouchHelperAdapter it swaps entries in data on drag and removes them on dismiss. Only moves
 * are reported, through the optional onChangeItemCallback. getShowCount counts entries that really
 * have an image.
 */
package com.obnelix.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.edit.ItemTouchHelperAdapter
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.utils.ToolsUtil
import java.math.BigDecimal
import java.util.Collections

class PersonCenterPhotoAdapter : BaseQuickAdapter<UserInfoEntity.PhotoAlbumsEntity, BaseViewHolder>(
    R.layout.item_person_center_photo, ArrayList()), ItemTouchHelperAdapter {

    private var changeItemCallback: onChangeItemCallback? = null

    override fun convert(holder: BaseViewHolder, item: UserInfoEntity.PhotoAlbumsEntity) {
        val mIv = holder.getView<AppCompatImageView>(R.id.mIv)
        val mIvAdd = holder.getView<AppCompatImageView>(R.id.mIvAdd)
        val mTvDelete = holder.getView<AppCompatImageView>(R.id.mTvDelete)
        val mTvSetMain = holder.getView<TextView>(R.id.mTvSetMain)
        val mSystemDisplay = ToolsUtil.getSystemDisplay(context)
        //设置icon
        val iconWidth = BigDecimal(0.4 * mSystemDisplay[0]).setScale(0, BigDecimal.ROUND_UP).toInt()
        val iconHeight = BigDecimal(1.1956 * iconWidth).setScale(0, BigDecimal.ROUND_UP).toInt()
        // A fresh ConstraintLayout.LayoutParams holds only the computed size and carries no
        // constraints from the layout file.
        mIv.layoutParams = ConstraintLayout.LayoutParams(iconWidth, iconHeight)


        // The set-main label is hidden on every tile, whatever the entry holds.
        mTvSetMain.visibility = View.GONE
        if (TextUtils.isEmpty(item.image)) {
            mIvAdd.visibility = View.VISIBLE
            mTvDelete.visibility = View.GONE
            mIv.setImageResource(R.drawable.shape_f0f2f4_round_10)
        } else {
            mIvAdd.visibility = View.GONE
            mTvDelete.visibility = View.VISIBLE
            ImageLoader.with(context).setNetworkUrl(item.image).into(mIv)
        }

    }

    /**
     * Skips placeholder entries with an empty or null image. For example, three photos plus one
     * add tile return 3.
     */
    fun getShowCount(): Int {
        var mCount = 0

        for (x in 0 until getDefItemCount()) {
            if (!TextUtils.isEmpty(getItem(x).image)) {
                mCount ++
            }
        }

        return mCount
    }

    public override fun getDefItemCount(): Int {
        return if(data==null) 0 else data.size
    }

    fun getList() : MutableList<UserInfoEntity.PhotoAlbumsEntity> {
        return data
    }

    /**
     * Swaps the two entries in data, animates the move, and then passes both positions to the
     * callback if one is set.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        changeItemCallback?.onChange(fromPosition,toPosition)
    }

    /**
     * Removes the entry and animates its removal without telling the callback.
     */
    override fun onItemDissmiss(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }


    interface onChangeItemCallback {
        fun onChange(fromPosition : Int, toPosition : Int)
    }

    /**
     * Only one callback is held, so a later call replaces the earlier one.
     */
    fun setOnChangeItemCallback(changeItemCallback : onChangeItemCallback) {
        this.changeItemCallback = changeItemCallback
    }
}
