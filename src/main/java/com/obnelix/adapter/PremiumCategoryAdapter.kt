/*
 * Binds premium category rows for a recycler list that has load-more support and at most one
 * selected row. The selected row, tracked by position, shows its selected icon and a selected
 * layout state, and other rows show the normal icon. Callers move the selection with setSelected
 * and read the chosen entity with getSelect.
 */
package com.obnelix.adapter

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.start.guide.PremiumCategoryEntity
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp

class PremiumCategoryAdapter : BaseQuickAdapter<PremiumCategoryEntity, BaseViewHolder>(R.layout.item_premium_category,ArrayList()),
		LoadMoreModule {

	/**
	 * Position of the selected row, where -1 means nothing is selected yet.
	 */
	private var selectPos: Int = -1

	override fun convert(holder: BaseViewHolder, item: PremiumCategoryEntity) {
		holder.setText(R.id.mTvCategory, item.title)
		val mLayout = holder.getView<LinearLayout>(R.id.mLayout)
		val mRivPic = holder.getView<AppCompatImageView>(R.id.mRivPic)
		// Both branches set the selected state and the icon, because a recycled holder may still
		// show the previous row's state.
		if (holder.layoutPosition == selectPos){
			mLayout.isSelected=true
			GlideApp.with(context).load(item.icon_selected).into(mRivPic)
		}else{
			mLayout.isSelected=false
			GlideApp.with(context).load(item.icon).into(mRivPic)
		}

	}

	fun setSelected(pos: Int) {
		val temp  = selectPos
		selectPos = pos
		// Notifying the old position and then the new one rebinds just those two rows, so the
		// highlight moves without refreshing the whole list.
		notifyItemChanged(temp)
		notifyItemChanged(selectPos)

	}

	fun getSelect(): PremiumCategoryEntity? {
		// Only a position above -1 is read from the data list, so callers get null until a row has
		// been selected.
		return if(selectPos > -1) {
			data[selectPos]
		} else{
			null
		}
	}
}
