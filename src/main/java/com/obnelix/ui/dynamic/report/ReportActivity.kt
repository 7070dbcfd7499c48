/*
 * Shows a list of report reasons fetched from the server; tapping one submits a report about the
 * id passed in at start. The hasReportUser extra decides whether the tap goes to submitUserReport
 * or submitDynamicReport, and both send the same id, reason name and reason id. initView reads
 * both extras before the click listener can use them. A successful submission shows the server
 * message and closes the screen, while a failed one leaves it open with no message.
 */
package com.obnelix.ui.dynamic.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.ReportAdapter
import com.obnelix.provider.DynamicServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

/**
 * 举报
 * hasReportUser 为 true 时点击列表项提交用户举报，否则提交动态举报
 */
class ReportActivity : BaseActionBarActivity() {
    companion object {
        /**
         * hasReportUser defaults to false, so callers that leave it out file a report about a
         * dynamic, and dynamicId is sent as the target id in both modes.
         */
        fun start(context: Context?, dynamicId: String, hasReportUser: Boolean = false) {
            context?.let {
                val intent = Intent(it, ReportActivity::class.java)
                intent.putExtra("dynamicId", dynamicId)
                intent.putExtra("hasReportUser", hasReportUser)
                it.startActivity(intent)
            }
        }
    }

    private var mAdapter: ReportAdapter? = null
    private var mDynamicId: String = ""
    private var hasReportUser: Boolean = false

    override fun setContentLayoutId(): Int {
        return R.layout.activity_report
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("举报").setLeftBack()
        // A missing extra becomes an empty string, and that empty id is still sent with the
        // report.
        mDynamicId = intent.getStringExtra("dynamicId") ?: ""
        hasReportUser = intent.getBooleanExtra("hasReportUser", false)
        findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
            LinearLayoutManager(applicationContext)
        mAdapter = ReportAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mAdapter
        // The mode is read on each click, and a null item at that position is ignored.
        mAdapter?.setOnItemClickListener { _, _, position ->
            val mEntity = mAdapter?.getItem(position)
            mEntity?.let {
                if (hasReportUser) {
                    submitUserReport(mEntity)
                } else {
                    submitDynamicReport(mEntity)
                }
            }
        }
    }

    override fun initData() {
        getReportData()
    }

    private fun getReportData() {
        showLoadDialog()
        requestHttpData("getReportData",
            getProvider(DynamicServiceProvider::class.java).getReportData(),
            object : BaseResultObserver<ReportEntity>() {
                override fun onRequestComplete(result: ReportEntity?) {
                    if (result?.isReqSuccess() == true) {
                        // The response data is cast to a mutable list and replaces the adapter's
                        // contents; on failure the list stays empty.
                        mAdapter?.setNewInstance(result.data as MutableList<ReportEntity>?)
                    }
                }
            })
        dismissLoadDialog()
    }

    /**
     * 提交动态举报
     */
    private fun submitDynamicReport(mEntity: ReportEntity) {
        showLoadDialog()
        requestHttpData("submitDynamicReport",
            getProvider(DynamicServiceProvider::class.java).submitDynamicReport(mDynamicId, mEntity.name ?: "", mEntity.id ?: ""),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result?.isReqSuccess() == true) {
                        // Only success closes the screen; on failure the dialog is dismissed and
                        // the user can pick again.
                        showToast(result.msg ?: "")
                        finish()
                    }
                }
            })
    }

    /**
     * 提交用户举报
     */
    private fun submitUserReport(mEntity: ReportEntity) {
        showLoadDialog()
        // Same flow as the dynamic report, but through the provider's submitUserReport call.
        requestHttpData("submitDynamicReport",
            getProvider(DynamicServiceProvider::class.java).submitUserReport(mDynamicId, mEntity.name ?: "", mEntity.id ?: ""),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result?.isReqSuccess() == true) {
                        showToast(result.msg ?: "")
                        finish()
                    }
                }
            })
    }
}
