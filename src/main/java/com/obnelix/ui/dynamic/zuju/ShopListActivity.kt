/*
 * Sets up a screen that reuses the activity_my_group_bureau_list layout, with an empty title, a
 * back action and the custom refresh header. It creates no list adapter, so its empty view is
 * attached directly to the XRefreshView. Pull-down refresh resets mPageNo to 1 and calls getData,
 * whose body is empty, and initData starts no load.
 */
package com.obnelix.ui.dynamic.zuju

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.andview.refreshview.XRefreshView
import com.obnelix.R
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import kotlinx.android.synthetic.main.activity_my_group_bureau_list.*

class ShopListActivity : BaseActionBarActivity() {

    private var mPageNo = 1
    override fun setContentLayoutId(): Int {
        return R.layout.activity_my_group_bureau_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar()
                .setTitleContent("")
                .setLeftBack()

        // As in the group lists, only the no-argument onRefresh reacts.
        xRefreshView.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRefresh(isPullDown: Boolean) {

            }

            override fun onRefresh() {
                mPageNo = 1
                getData()
            }

            override fun onRelease(direction: Float) {

            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {

            }

            override fun onLoadMore(isSilence: Boolean) {

            }
        })

        xRefreshView.setCustomHeaderView(ListRefreshHeader(this))
        xRefreshView.setPinnedContent(true)
        xRefreshView.setAutoLoadMore(false)
        xRefreshView.setMoveForHorizontal(true)
        // Runs after the refresh view is configured and uses only xRefreshView, so no adapter is
        // needed first.
        setEmptyView()
    }

    private fun setEmptyView() {
        val emptyView = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        emptyView.findViewById<ImageView>(R.id.mIvNoEmce).setImageResource(R.mipmap.icon_no_release_dynamic)
        emptyView.findViewById<TextView>(R.id.mTvNoEmpty).text = "暂未内容"
        // The empty view goes to the refresh view itself, because no adapter exists here to hold
        // it.
        xRefreshView.setEmptyView(emptyView)
    }

    private fun getData() {

    }

    override fun initData() {

    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, ShopListActivity::class.java))
        }
    }
}
