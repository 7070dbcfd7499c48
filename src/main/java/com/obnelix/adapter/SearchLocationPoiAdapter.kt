/*
 * Shows location search results with a check mark on one selected row, which is the first row by
 * default. A row whose current field is non-empty shows only that text, and any other row shows a
 * title and a snippet. Changing the selection redraws every row, and loading a new list moves the
 * selection back to the first row.
 */
package com.obnelix.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.im.location.SearchLocationPoiEntity

class SearchLocationPoiAdapter(mList: MutableList<SearchLocationPoiEntity>) : BaseQuickAdapter<SearchLocationPoiEntity, BaseViewHolder>(R.layout.item_search_location_poi, mList) {
	/**
	 * Starts at 0, so the first result is checked before the user picks anything.
	 */
	private var mSelectPosition: Int = 0
	
	override fun convert(holder: BaseViewHolder, item: SearchLocationPoiEntity) {
		item.run {
			if (!TextUtils.isEmpty(current)) {
				holder.setGone(R.id.mTvCurrent, false)
				holder.setGone(R.id.mLayoutAddress, true)
				holder.setText(R.id.mTvCurrent, current)
			} else {
				holder.setGone(R.id.mTvCurrent, true)
				holder.setGone(R.id.mLayoutAddress, false)
				holder.setText(R.id.mTvTitle, title)
				holder.setText(R.id.mTvSubTitle, snippet)
			}
			if (holder.layoutPosition == mSelectPosition) {
				holder.setGone(R.id.mIvSelect, false)
			} else {
				holder.setGone(R.id.mIvSelect, true)
			}
		}
	}
	
	fun setSelectPosition(position: Int) {
		mSelectPosition = position
		// A full refresh is used because only the new position is stored, so the row that loses
		// its check mark is not known.
		notifyDataSetChanged()
	}

	fun setNewListData(mList: MutableList<SearchLocationPoiEntity>) {
		// The selection is reset before the new list is set, so the rebind checks the first row of
		// the new results.
		mSelectPosition = 0
		setNewInstance(mList)
	}
	
}
