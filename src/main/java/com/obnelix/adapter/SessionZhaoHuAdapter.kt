/*
 * Shows greeting users as a row of overlapping avatars, limited to the first three entries of the
 * data list. Each avatar except the last gets a negative right margin of 6dp, so neighbours
 * overlap. A separately stored total count, set and read by the caller, is kept apart from the
 * list. removeUser drops an entry and animates the change within the capped range.
 */
package com.obnelix.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.message.GreetEntity
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.weight.RoundImageView
import me.jessyan.autosize.utils.AutoSizeUtils

class SessionZhaoHuAdapter : BaseQuickAdapter<GreetEntity.User, BaseViewHolder>(R.layout.item_session_zh, ArrayList()) {
	private var totalCount: Int = 0

	override fun convert(holder: BaseViewHolder, item: GreetEntity.User) {
		val tvName = holder.getView<AppCompatTextView>(R.id.tvName)
		val imgAvatar = holder.getView<RoundImageView>(R.id.mIvAvatar)
		val itemRoot = holder.getView<FrameLayout>(R.id.mLayout)

		imgAvatar.visibility = View.VISIBLE
		GlideApp.with(context).load(item.avatar).into(imgAvatar)
		val rightMargin = AutoSizeUtils.dp2px(context, 6f)
		// This compares against the capped count, so with 5 users the row at position 2 is the
		// last one drawn and gets no margin, while positions 0 and 1 get -6dp.
		if (holder.layoutPosition == getDefItemCount() - 1) {
			//最后一个
			setMargins(itemRoot, 0 ,0 ,0 ,0)
		}else{
			setMargins(itemRoot, 0 ,0 ,- rightMargin ,0)
		}

	}

	/**
	 * Margins are applied only when the view's layout params support them, followed by a layout
	 * pass; any other params are left unchanged.
	 */
	private  fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
		if (v.layoutParams is ViewGroup.MarginLayoutParams) {
			val p = v.layoutParams as ViewGroup.MarginLayoutParams
			p.setMargins(l, t, r, b)
			v.requestLayout()
		}
	}


	/**
	 * The adapter shows at most three rows. For example, 2 users show 2 rows and 7 users show 3
	 * rows, while getList still returns all 7.
	 */
	override fun getDefItemCount(): Int {
		return if (data == null) {
			0
		} else{
			if(data.size < 3) {
				data.size
			} else{
				3
			}
		}

	}

	fun getList(): List<GreetEntity.User>? {
		return this.data
	}


	fun setTotalCount(count: Int) {
		totalCount = count
	}

	fun getTotalCount(): Int {
		return totalCount
	}

	/**
	 * After removing the entry, the rows from pos onward are rebound, so the row that becomes last
	 * loses its overlap margin.
	 */
	fun removeUser(pos: Int) {

		data.removeAt(pos)
		notifyItemRemoved(pos)
		notifyItemRangeChanged(pos, getDefItemCount() - pos - 1)
	}

}
