/*
 * Bottom menu of share, report-or-delete, block and cancel actions for one user's item. The
 * constructor labels the report button by comparing mUserId with the cached current user's id,
 * then wires each button: share and report close the popup before calling their callbacks, cancel
 * only closes it, and block sends a request through the activity. show() anchors the popup at the
 * bottom and dims the activity window to half opacity, and the dismiss listener sets it back to
 * full.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

/**
 * 动态详情的更多操作：分享、举报或删除、拉黑
 */
class DynamicDetailMorePopup(
    private val activity: BaseActivity,
    private val mUserId: String,
    private val onShare: () -> Unit,
    private val onReport: () -> Unit
) : PopupWindow() {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_dynamic_detail_more, null, false)
        contentView = view
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT

        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))

        animationStyle = R.style.BottomPopupStyle

        setOnDismissListener { setBackgroundAlpha(1.0f) }
        // If no user info is cached, the ids do not match and the label reads report; both labels
        // run the same onReport callback.
        if (TextUtils.equals(mUserId, CacheDataUtils.getUserInfoData()?.id)) {
            view.findViewById<TextView>(R.id.mTvReport).text = "删除"
        } else {
            view.findViewById<TextView>(R.id.mTvReport).text = "举报"
        }
        view.findViewById<TextView>(R.id.mTvCancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.mTvShare).setOnClickListener {
            dismiss()
            onShare()
        }
        view.findViewById<TextView>(R.id.mTvReport).setOnClickListener {
            dismiss()
            onReport()
        }
        // Unlike the other actions, block leaves the popup open while the request is sent.
        view.findViewById<TextView>(R.id.mTvBlock).setOnClickListener {
            addBlackList()
        }
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    /**
     * A null anchor shows nothing and leaves the window undimmed.
     */
    fun show(view: View?) {
        view?.let {
            showAtLocation(view, Gravity.BOTTOM, 0, 0)
            setBackgroundAlpha(0.5f)
        }
    }

    /**
     * Shows the activity's loading dialog, then passes the provider's observable to
     * requestHttpData under the key addBlackList.
     */
    private fun addBlackList() {
        activity.showLoadDialog()
        val observable =
            activity.getProvider(UserServiceProvider::class.java).addBlackList(mUserId)
        activity.requestHttpData("addBlackList", observable, object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity) {
            }
        })
    }
}
