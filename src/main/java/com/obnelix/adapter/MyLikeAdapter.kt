/*
 * Shows liked users grouped under a time heading. Each LikeEntity row holds its own two-column
 * grid RecyclerView, fed with item.users through MyLikeContentAdapter. Tapping a user in that grid
 * opens OtherPeopleInfoNewActivity for their user_id.
 */
package com.obnelix.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obnelix.ui.mine.look.LikeEntity

class MyLikeAdapter : BaseQuickAdapter<LikeEntity, BaseViewHolder>(
        R.layout.item_my_like,
        arrayListOf()
), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: LikeEntity) {
        helper.setText(R.id.mTvTime, item.time ?: "")

        val mRecyclerView = helper.getView<RecyclerView>(com.obtalio.tbcommon.R.id.mRecyclerView)
        mRecyclerView.setHasFixedSize(true)
        // A new layout manager and inner adapter are built on every bind, so a recycled row shows
        // only the current item's users.
        mRecyclerView.layoutManager =
                object : GridLayoutManager(context, 2, RecyclerView.VERTICAL, false) {
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }

                    override fun canScrollVertically(): Boolean {
                        return true
                    }
                }

        val mAdapter = MyLikeContentAdapter(item.users)
        // position counts within the inner grid, which is why the entity is looked up through
        // mAdapter and not this adapter.
        mAdapter.setOnItemClickListener { _, _, position ->
            val entity = mAdapter.getItem(position)
            OtherPeopleInfoNewActivity.start(context, entity.user_id)
        }
        mRecyclerView.adapter = mAdapter
    }

}
