/*
 * Shows system messages from getSystemMessageData in a RecyclerView wrapped by an XRefreshView
 * with a ListRefreshHeader header. There is no paging: each fetch replaces the whole list, the
 * load-more callback is empty and auto load-more is turned off. Pulling down and the first
 * initData both call the same fetch. Tapping a row whose extendsEntity.type is "1" opens its url
 * in WebH5Activity with the item's title. Rows of other types do nothing.
 */
package com.obnelix.ui.message.notify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.obnelix.R
import com.obnelix.adapter.SystemMessageAdapter
import com.obnelix.provider.UserServiceProvider
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.net.BaseResultObserver

//系统消息
class SystemMessageActivity : BaseActionBarActivity() {
    /**
     * Created in initView. Every later use goes through a safe call.
     */
    private var mAdapter: SystemMessageAdapter? = null
    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack().setTitleContent("系统消息")
        //拖动刷新控件
        findViewById<XRefreshView>(R.id.xRefreshView).setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            // Only this no-argument onRefresh fetches data. The other listener callbacks are
            // empty.
            override fun onRefresh() {
                getSystemMessageData()
            }

            override fun onRefresh(isPullDown: Boolean) {
            }

            override fun onLoadMore(isSilence: Boolean) {
            }

            override fun onRelease(direction: Float) {
            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {
            }
        })
        //设置刷新头部样式
        findViewById<XRefreshView>(R.id.xRefreshView).setCustomHeaderView(ListRefreshHeader(this))
        findViewById<XRefreshView>(R.id.xRefreshView).setPinnedContent(true)
        // This matches the empty onLoadMore: the list only ever loads one set of data.
        findViewById<XRefreshView>(R.id.xRefreshView).setAutoLoadMore(false)
        findViewById<XRefreshView>(R.id.xRefreshView).setMoveForHorizontal(true)

        findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(applicationContext)
        }
        mAdapter = SystemMessageAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.adapter = mAdapter
        }
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            var item = mAdapter?.getItem(position)
            // A null item or null extendsEntity gives a null type. TextUtils.equals(null, "1") is
            // false, so nothing opens.
            val type = item?.extendsEntity?.type
            if (TextUtils.equals(type, "1")) {
                // A missing title becomes "" and the url is passed as it is.
                WebH5Activity.start(this, item?.title ?: "", item?.url)
            }
        }
    }

    override fun initData() {
        getSystemMessageData()
    }

    private fun getSystemMessageData() {
        val configObservable = getProvider(UserServiceProvider::class.java).getSystemMessageData()
        requestHttpData("getSystemMessageData", configObservable, object : BaseResultObserver<SystemMessageEntity>() {
            override fun onRequestComplete(doctorData: SystemMessageEntity?) {
                // On failure the adapter keeps its current rows.
                if (doctorData?.isReqSuccess() == true) {
                    var dataSources = doctorData?.data
                    // Each successful response replaces every row.
                    mAdapter?.setNewInstance(dataSources)
                }
                // This runs on both success and failure, so the pull-down header is always
                // released.
                findViewById<XRefreshView>(R.id.xRefreshView).stopRefresh()
            }
        })
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_system_message
    }

    companion object {

        /**
         * Does nothing when context is null. Unlike NotifyMessageActivity.start, it adds no
         * NEW_TASK flag.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(context, SystemMessageActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
