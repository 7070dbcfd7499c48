/*
 * Shows reward rows, each with an avatar, a nickname, a total and a collapsible detail list built
 * from up to six optional reward categories. convert builds a nested ZmgAwardInfoAdapter on each
 * bind from getAwardInfo, and shows or hides it from item.isExpand. The expand text toggles that
 * flag on the item itself, so the state survives recycling and later rebinds. LoadMoreModule lets
 * the list use the library's load-more support.
 */
package com.obnelix.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.zmg.ZmgAward
import com.obnelix.weight.AvatarImageView

/***        方法说明： 我的奖励列表Adapter
 ***/
class ZmgAwardAdapter : BaseQuickAdapter<ZmgAward, BaseViewHolder>(R.layout.item_avard, mutableListOf()), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ZmgAward) {

        holder.getView<AvatarImageView>(R.id.mIvAvatar).apply {
            setAvatarPath(item.avatar)
            isEnabled = false
        }
        holder.setText(R.id.mTvName, item.nickname)
        holder.setText(R.id.mTvPrice, item.total)

        val mTvExpand = holder.getView<TextView>(R.id.mTvExpand)
        val mIvExpand = holder.getView<ImageView>(R.id.mIvExpand)
        val mRecyclerView = holder.getView<RecyclerView>(com.obtalio.tbcommon.R.id.mRecyclerView)

        if (item.isExpand) {
            mTvExpand.text = "收起明细"
            mIvExpand.setImageResource(R.mipmap.icon_award_up)
            mRecyclerView.visibility = View.VISIBLE
        } else {
            mTvExpand.text = "展开明细"
            mIvExpand.setImageResource(R.mipmap.icon_award_down)
            mRecyclerView.visibility = View.GONE
        }

        // A new inner adapter is created on every bind, so the details always match the item being
        // bound.
        val adapter = ZmgAwardInfoAdapter()
        adapter.setNewInstance(getAwardInfo(item))
        mRecyclerView.adapter = adapter

        mTvExpand.setOnClickListener {
            // The flag is flipped on the item rather than the view, so the rebind from
            // notifyItemChanged and any later recycling draw the same state.
            item.isExpand = !item.isExpand
            if (item.isExpand) {
                mTvExpand.text = "收起明细"
                mIvExpand.setImageResource(R.mipmap.icon_award_up)
                mRecyclerView.visibility = View.VISIBLE
            } else {
                mTvExpand.text = "展开明细"
                mIvExpand.setImageResource(R.mipmap.icon_award_down)
                mRecyclerView.visibility = View.GONE
            }
            // holder.layoutPosition is read at click time, so it targets the row's current
            // position.
            notifyItemChanged(holder.layoutPosition)
        }
    }

    /***        方法说明： 获取奖励明细
     ***/
    private fun getAwardInfo(item: ZmgAward): MutableList<ZmgAward.Cash> {
        // Categories are added in a fixed order and null ones are skipped. An item with none gives
        // an empty list and an empty detail view.
        val awardInfo = mutableListOf<ZmgAward.Cash>()
        item.zlrz?.apply {
            // Sets the display name on the item's own Cash object, so each rebind writes the same
            // label again.
            name = "资料认证"
            awardInfo.add(this)
        }
        item.zyrz?.apply {
            name = "职业认证"
            awardInfo.add(this)
        }
        item.cjbg?.apply {
            name = "超级曝光奖励明细"
            awardInfo.add(this)
        }
        item.rwtg?.apply {
            name = "软文推广奖励明细"
            awardInfo.add(this)
        }
        item.yydcz?.apply {
            name = "又又豆充值奖励明细"
            awardInfo.add(this)
        }
        item.zjbm?.apply {
            name = "活动报名奖励明细"
            awardInfo.add(this)
        }

        return awardInfo
    }
}
