/*
 * Builds a bottom popup over the activity: the menu is inflated once, every button is wired in
 * init, and the activity window is dimmed while it shows. Callers chain setters to choose visible
 * actions, link, listener and extra view, then call show. The action row's visibility is decided
 * at show time from whether a listener is set. Share targets need a link and the installed app,
 * hand the link to the share SDK and log the share with the server; action buttons dismiss first,
 * then call the listener.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.utils.AppIsInstalledUtils
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

/**
 * 分享弹窗: a row of share targets (WeChat, Moments, QQ, Weibo) for the link set with setUmShare,
 * and a row of actions (save poster, copy link, report, blacklist, delete, collect) that call back
 * the listener set with setOnitemClickLister. Without a listener the action row is not shown.
 *
 * Which actions show: report and blacklist only on someone else's content, delete only on one's
 * own (showMine), collect only once its label is set (setCollectTips).
 */
class DynamicDetailSharePopup(private val activity: BaseActivity) : PopupWindow() {

    companion object {
        fun create(activity: BaseActivity): DynamicDetailSharePopup {
            return DynamicDetailSharePopup(activity)
        }
    }

    interface OnItemClickListener {
        fun onReport()
        fun onBlackList()
        fun onDelete()
        fun onCollect()
        fun onCopy()
        fun onSaveImg()
    }

    private val view: View = LayoutInflater.from(activity).inflate(R.layout.popup_dynamic_detail_share_menu, null, false)
    private val mLayoutExtend: FrameLayout = view.findViewById(R.id.mLayoutExtend)
    private val mLayoutAction: View = view.findViewById(R.id.mLayoutAction)
    private val mTvSaveImg: TextView = view.findViewById(R.id.mTvSaveImg)
    private val mTvCopy: TextView = view.findViewById(R.id.mTvCopy)
    private val mTvReport: TextView = view.findViewById(R.id.mTvReport)
    private val mTvBlackList: TextView = view.findViewById(R.id.mTvBlackList)
    private val mTvDelete: TextView = view.findViewById(R.id.mTvDelete)
    private val mTvCollect: TextView = view.findViewById(R.id.mTvCollect)

    private var mUmWeb: UMWeb? = null
    private var mListener: OnItemClickListener? = null

    init {
        contentView = view
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Focusable and outside-touchable, so a tap outside or the back key dismisses it and runs
        // the dismiss listener below.
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))
        animationStyle = R.style.BottomPopupStyle
        // Each way of closing (buttons, outside tap, back) ends here and restores the alpha of 1,
        // undoing the 0.5 from show.
        setOnDismissListener { setBackgroundAlpha(1.0f) }

        view.findViewById<View>(R.id.mLayoutWeChat).setOnClickListener { share(SHARE_MEDIA.WEIXIN, "请先安装微信客户端") }
        view.findViewById<View>(R.id.mLayoutFriendCircle).setOnClickListener { share(SHARE_MEDIA.WEIXIN_CIRCLE, "请先安装微信客户端") }
        view.findViewById<View>(R.id.mLayoutQQ).setOnClickListener { share(SHARE_MEDIA.QQ, "请先安装QQ客户端") }
        view.findViewById<View>(R.id.mLayoutSina).setOnClickListener { share(SHARE_MEDIA.SINA, "请先安装新浪微博客户端") }

        // dismiss comes before the callback, so the window is undimmed before the listener opens
        // its own UI.
        mTvSaveImg.setOnClickListener { dismiss(); mListener?.onSaveImg() }
        mTvCopy.setOnClickListener { dismiss(); mListener?.onCopy() }
        mTvReport.setOnClickListener { dismiss(); mListener?.onReport() }
        mTvBlackList.setOnClickListener { dismiss(); mListener?.onBlackList() }
        mTvDelete.setOnClickListener { dismiss(); mListener?.onDelete() }
        mTvCollect.setOnClickListener { dismiss(); mListener?.onCollect() }
        view.findViewById<View>(R.id.mTvCancel).setOnClickListener { dismiss() }

        // Defaults: treated as someone else's content, collect hidden until setCollectTips, no
        // extra view.
        showMine(false)
        mTvCollect.visibility = View.GONE
        mLayoutExtend.visibility = View.GONE
    }

    /**
     * Picks the actions for the viewer: delete needs isMine, report and blacklist need !isMine.
     */
    fun showMine(
        isMine: Boolean,
        isShowDelect: Boolean = true,
        isShowBlackList: Boolean = true,
        isShowReport: Boolean = true,
        isShowSaveImg: Boolean = true,
        isShowCopy: Boolean = true
    ): DynamicDetailSharePopup {
        // The flags only narrow the choice: showMine(true) still hides report and blacklist,
        // whatever isShowReport says.
        mTvDelete.visibility = visibleOrGone(isMine && isShowDelect)
        mTvReport.visibility = visibleOrGone(!isMine && isShowReport)
        mTvBlackList.visibility = visibleOrGone(!isMine && isShowBlackList)
        mTvSaveImg.visibility = visibleOrGone(isShowSaveImg)
        mTvCopy.visibility = visibleOrGone(isShowCopy)
        return this
    }

    /**
     * Sets the visibility (View.VISIBLE / INVISIBLE / GONE) of report, blacklist, delete and
     * collect, in that order.
     */
    fun setVisbility(report: Int, blackList: Int, delete: Int, collect: Int): DynamicDetailSharePopup {
        // Overrides showMine and setCollectTips for these four; whichever is called last wins.
        mTvReport.visibility = report
        mTvBlackList.visibility = blackList
        mTvDelete.visibility = delete
        mTvCollect.visibility = collect
        return this
    }

    fun setUmShare(umWeb: UMWeb?): DynamicDetailSharePopup {
        mUmWeb = umWeb
        return this
    }

    /**
     * The collect label ("收藏" / "取消收藏"); setting it shows the collect action.
     */
    fun setCollectTips(tips: String?): DynamicDetailSharePopup {
        // A null label still shows the button, just with empty text.
        mTvCollect.text = tips ?: ""
        mTvCollect.visibility = View.VISIBLE
        return this
    }

    fun setOnitemClickLister(listener: OnItemClickListener?): DynamicDetailSharePopup {
        mListener = listener
        return this
    }

    /**
     * Extra content shown above the share row (e.g. the cancel-like confirmation).
     */
    fun setExtendView(extendView: View?): DynamicDetailSharePopup {
        mLayoutExtend.removeAllViews()
        if (extendView != null) {
            (extendView.parent as? ViewGroup)?.removeView(extendView)
            mLayoutExtend.addView(extendView)
            mLayoutExtend.visibility = View.VISIBLE
        } else {
            mLayoutExtend.visibility = View.GONE
        }
        return this
    }

    /**
     * With a null anchor nothing is shown.
     */
    fun show(anchor: View?) {
        anchor ?: return
        // Read here, not in setOnitemClickLister, so the listener may be set in any order before
        // show.
        mLayoutAction.visibility = if (mListener == null) View.GONE else View.VISIBLE
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        // Dims the whole activity window to half opacity until dismiss.
        setBackgroundAlpha(0.5f)
    }

    private fun share(platform: SHARE_MEDIA, notInstalledTips: String) {
        val web = mUmWeb
        // Without a link, or without the target app, only a toast appears and the popup stays
        // open; only when both checks pass is it dismissed and the share started.
        if (web == null) {
            activity.showToast("暂无可分享的内容")
            return
        }
        if (!AppIsInstalledUtils.isInstalled(activity, platform)) {
            activity.showToast(notInstalledTips)
            return
        }
        dismiss()
        ShareAction(activity).withMedia(web).setPlatform(platform).share()
        // Logged as soon as the share is started, not on its outcome; a null url is sent as "".
        addShareLog(web.toUrl())
    }

    private fun addShareLog(url: String?) {
        activity.requestHttpData(
            "addShareLog",
            activity.getProvider(UserServiceProvider::class.java).addShareLog(url ?: ""),
            object : BaseResultObserver<BaseEntity>(false, false) {
                // The server's answer is ignored.
                override fun onRequestComplete(result: BaseEntity?) {
                }
            }
        )
    }

    private fun visibleOrGone(show: Boolean) = if (show) View.VISIBLE else View.GONE

    private fun setBackgroundAlpha(bgAlpha: Float) {
        // The window's attributes are changed and set back, which applies the new alpha.
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }
}
