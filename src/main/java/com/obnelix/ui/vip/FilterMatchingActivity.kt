/*
 * Shows users who match the age, character and interest filters passed in the intent, in a paged
 * list with pull-to-refresh and load-more. Initial load, refresh and load-more all call
 * getFilterMatchingData, which sends the same params together with the current mPageNo. The first
 * page replaces the list and later pages are appended. A page with fewer than 50 rows ends paging,
 * while a full page advances mPageNo. Tapping a row opens that person's profile.
 */
package com.obnelix.ui.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obnelix.R
import com.obnelix.adapter.FilterMatchingAdapter
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.weight.BaseSwipeRefreshLayout

/**
 * 筛选匹配
 */
class FilterMatchingActivity : BaseActionBarActivity() {

    private var mAdapter: FilterMatchingAdapter? = null
    /**
     * Filled once in initView from the intent extras, with missing extras becoming empty strings.
     * It is reused unchanged for every page.
     */
    private val params = HashMap<String, String>()
    /**
     * This is the page to request next. Refresh resets it to 1, and it is incremented only after a
     * full page.
     */
    private var mPageNo = 1

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("筛选匹配").setLeftBack()

        findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
            // With the page reset to 1, the response replaces the list instead of being appended.
            mPageNo = 1
            getFilterMatchingData()
        }

        findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(this.applicationContext)
        mAdapter = FilterMatchingAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mAdapter

        mAdapter?.setOnItemClickListener { _, _, position ->
            val entity = mAdapter?.getItem(position)
            // A row without an id opens the profile with an empty string.
            OtherPeopleInfoNewActivity.start(this, entity?.id ?: "")
        }
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            getFilterMatchingData()
        }

        // The extras are renamed to server field names: character becomes disposition_ids and
        // interests becomes interest_ids.
        params["age"] = intent.getStringExtra("age") ?: ""
        params["disposition_ids"] = intent.getStringExtra("character") ?: ""
        params["interest_ids"] = intent.getStringExtra("interests") ?: ""
    }

    override fun initData() {
        getFilterMatchingData()
    }

    private fun getFilterMatchingData() {
        showLoadDialog()
        requestHttpData(
            "getFilterMatchingData",
            this.getProvider(UserServiceProvider::class.java).getFilterMatchingData(params, mPageNo),
            object : BaseResultObserver<FilterMatchingEntity?>() {
                override fun onRequestComplete(entity: FilterMatchingEntity?) {
                    entity?.let {
                        if (it.isReqSuccess) {
                            // Null data becomes an empty list, so on page 1 the list is cleared
                            // and paging ends.
                            val list = it.data as MutableList<FilterMatchingEntity>? ?: arrayListOf()
                            if (mPageNo == 1) {
                                mAdapter?.setNewInstance(list)
                            } else {
                                mAdapter?.addData(list)
                            }
                            // For example, 50 rows on page 1 completes the load and sets mPageNo
                            // to 2. Twelve rows ends load-more and leaves mPageNo unchanged.
                            if (list.size < 50) {
                                mAdapter?.loadMoreModule?.loadMoreEnd(true)
                            } else {
                                mAdapter?.loadMoreModule?.loadMoreComplete()
                                mPageNo++
                            }
                        }
                    }
                    // A null or failed response after the first page marks load-more as failed. On
                    // page 1 a failure only closes the dialog and the refresh indicator.
                    if (entity?.isReqSuccess != true && mPageNo > 1) {
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                    // Both indicators are cleared after every response, whether it succeeded or
                    // not.
                    dismissLoadDialog()
                    findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.stopRefresh()
                }
            })
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_filter_matching
    }

    companion object {
        /**
         * The three strings are stored as extras, and initView reads them back under the same
         * keys.
         */
        fun start(context: Context?, age: String, character: String, interests: String) {
            if (context == null) return
            val intent = Intent(context, FilterMatchingActivity::class.java)
            intent.putExtra("age", age)
            intent.putExtra("character", character)
            intent.putExtra("interests", interests)
            context.startActivity(intent)
        }
    }
}
