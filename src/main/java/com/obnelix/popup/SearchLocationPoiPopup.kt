/*
 * Shows location search results as a list in a dark panel pinned to the bottom of the activity's
 * root view, using a RecyclerView with SearchLocationPoiAdapter. The list given at construction
 * fills the adapter, and setData later replaces its contents. Unlike the other popups, it neither
 * dims the window nor sets an animation.
 */
package com.obnelix.popup

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.SearchLocationPoiAdapter
import com.obnelix.im.location.SearchLocationPoiEntity
import com.obtalio.tbcommon.base.activity.BaseActivity

/**
 * 搜索POI点
 */
@SuppressLint("InflateParams")
class SearchLocationPoiPopup(
    private val activity: BaseActivity,
    private val mList: MutableList<SearchLocationPoiEntity>
) : PopupWindow() {

    private lateinit var mAdapter: SearchLocationPoiAdapter

    init {
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.popup_search_location_poi, null, false)

        contentView = inflate
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#26292F")))

        val mRecyclerView = inflate.findViewById<RecyclerView>(com.obtalio.tbcommon.R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(activity.applicationContext)
        mAdapter = SearchLocationPoiAdapter(mList)
        mRecyclerView.adapter = mAdapter
    }

    fun setData(mList: MutableList<SearchLocationPoiEntity>) {
        // Can be called while the panel is showing; the adapter receives the new list in place of
        // the old one.
        mAdapter.setNewListData(mList)
    }

    fun show() {
        // Checking isShowing lets callers call show() after every search without placing the panel
        // a second time.
        if (!isShowing) {
            // 显示窗口
            // 设置Popupwindow显示位置（从底部弹出）
            showAtLocation(activity.rootView, Gravity.BOTTOM, 0, 0)
        }
    }
}
