/*
 * A full-screen dialog that lets the user unlock either one user or all users by spending a yyd
 * balance, or switch to a pane with a banner of VIP privileges. Construction inflates the layout,
 * wires every click handler and starts two requests: one fills the banner and one loads the price
 * plan into entity. Both the price-plan callback and show(count) run initShowView, which sizes the
 * two lock cards, writes balance and prices, and reapplies the current selections. selLockPos,
 * selPos, entity and count are shared by all of these. setLockSelect marks mTvLockd as selected
 * only when the balance exceeds the chosen price, and that flag decides whether a click unlocks or
 * opens the buy dialog.
 */
package com.obnelix.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.mine.user.yyd.MyYouYouDouActivity
import com.obnelix.ui.mine.user.yyd.YydUsePlansEntity
import com.obnelix.ui.vip.VipHomeActivity
import com.obnelix.ui.vip.VipLevelPrivilegeEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.FastBlurUtility
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.analytics.MobclickAgent

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * count sets the total shown for the all-users card and is replaced by each show(count) call.
 * onLock receives selLockPos as the string "1" or "2".
 */
class UserLockDialog(
    private val activity: BaseActivity,
    private var count: Int?,
    private val onLock: ((String) -> Unit)
) : Dialog(activity, R.style.CommonDialogStyle) {

    /**
     * Assigned in initView, which the init block runs first, so every later method can read it.
     */
    private lateinit var view: View
    /**
     * Stays null until getYydPopup succeeds. While it is null, no prices are written and mTvLockd
     * keeps its layout selection state.
     */
    private var entity: YydUsePlansEntity? = null
    /**
     * Screen width in pixels, taken from element 0 of getSystemDisplay; initShowView uses it to
     * size the cards.
     */
    private var ww = 0
    private lateinit var mConvenientBanner: ConvenientBanner<VipLevelPrivilegeEntity>
    private var mLayoutLockUser: LinearLayout? = null
    private var mLayoutLockUserAll: LinearLayout? = null
    private lateinit var yydBuyInfoDialog: YydBuyInfoDialogNew

    /**
     * 1 selects the single-user card and 2 the all-users card; this value is what onLock receives.
     */
    private var selLockPos = 1
    /**
     * 1 shows the lock pane and 2 shows the VIP banner pane.
     */
    private var selPos = 1

    /**
     * Views and the banner are assigned before the requests start, because the request callbacks
     * call initShowView and setBannerData, which may happen before show().
     */
    init {
        initView()
        initYydBuy()
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val p = window?.attributes
        p?.width = WindowManager.LayoutParams.MATCH_PARENT
        p?.height = WindowManager.LayoutParams.MATCH_PARENT
        p?.gravity = Gravity.CENTER
        window?.attributes = p
        getVipLevelPrivilegeData()
        getYydPopup()
    }

    private fun initYydBuy() {
        // When the buy dialog calls back, this clicks mTvFree to reuse its handler, which logs
        // analytics, opens MyYouYouDouActivity and dismisses.
        yydBuyInfoDialog = YydBuyInfoDialogNew(activity) {
            view.findViewById<TextView>(R.id.mTvFree).performClick()
        }
    }

    private fun initView() {
        view = activity.layoutInflater.inflate(R.layout.dialog_userlock, null, false)
        setContentView(view)
        // Must be set before initShowView runs, since card widths are derived from it.
        ww = ToolsUtil.getSystemDisplay(context)[0]
        mConvenientBanner = view.findViewById(R.id.mConvenientBanner)
        mLayoutLockUser = view.findViewById(R.id.mLayoutLockUser)
        mLayoutLockUserAll = view.findViewById(R.id.mLayoutLockUserAll)

        view.findViewById<LinearLayout>(R.id.mLayoutLockUser).setOnClickListener {
            selLockPos = 1
            setLockSelect(view, selLockPos)
        }
        // Choosing the all-users card logs a B event for users with VIP privilege and an A event
        // otherwise, as the other analytics clicks here do.
        view.findViewById<LinearLayout>(R.id.mLayoutLockUserAll).setOnClickListener {
            selLockPos = 2
            if (CacheDataUtils.hasVipPrivilege())
                MobclickAgent.onEvent(context, "home_unlock5B")
            else
                MobclickAgent.onEvent(context, "home_unlock5A")
            setLockSelect(view, selLockPos)
        }

        view.findViewById<LinearLayout>(R.id.ll1).setOnClickListener {
            selPos = 1
            setSelect(view, selPos)
        }
        view.findViewById<LinearLayout>(R.id.ll2).setOnClickListener {
            selPos = 2
            setSelect(view, selPos)
            // The event is logged only when switching to the VIP pane; choosing ll1 logs nothing.
            MobclickAgent.onEvent(context, "home_memberA")
        }

        view.findViewById<View>(R.id.mImgClose).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.mTvBuy).setOnClickListener {
            VipHomeActivity.start(context)
            dismiss()
        }
        // isSelected is not user-toggled. setLockSelect sets it from balance versus price. When it
        // is selected, the click unlocks through onLock. Otherwise it shows a toast, opens the buy
        // dialog and still dismisses this dialog.
        view.findViewById<FrameLayout>(R.id.mTvLockd).setOnClickListener {
            if (it.isSelected) {
                if (CacheDataUtils.hasVipPrivilege())
                    MobclickAgent.onEvent(context, "home_unlockUserB")
                else
                    MobclickAgent.onEvent(context, "home_unlockUserA")
                onLock.invoke(selLockPos.toString())
                dismiss()
            } else {
                ToastUtils.show("又又豆不足")
                yydBuyInfoDialog.show(activity.supportFragmentManager, "yyd")
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.mTvFree).setOnClickListener {
            if (CacheDataUtils.hasVipPrivilege())
                MobclickAgent.onEvent(context, "home_clickFreeB")
            else
                MobclickAgent.onEvent(context, "home_clickFreeA")
            MyYouYouDouActivity.start(context, true)
            dismiss()
        }

        // Pairs with startTurning in show so the banner stops auto-scrolling whenever the dialog
        // closes.
        setOnDismissListener {
            mConvenientBanner.stopTurning()
        }
    }

    /**
     * Can run twice, once from the price-plan response and once from show, in either order. Each
     * run rebuilds the layout from the current fields.
     */
    private fun initShowView(view: View) {
        if (CacheDataUtils.hasVipPrivilege()) {//有权限
            view.findViewById<FrameLayout>(R.id.mLayoutVip).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.llUserLock).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.mLayoutUser).visibility = View.GONE
            // With VIP privilege the cards are taller than wide. For example, with ww = 1080 and
            // 76dp = 228px, len = 852, width = 426 and height = (426 × 1.1677).toInt() = 497.
            val len = ww - AutoSizeUtils.dp2px(context, 76f)
            val lp = view.findViewById<LinearLayout>(R.id.mLayoutLockUser).layoutParams
            lp.width = len / 2
            lp.height = (lp.width * 1.1677).toInt()
            view.findViewById<LinearLayout>(R.id.mLayoutLockUser).layoutParams = lp
            val lp1 = view.findViewById<LinearLayout>(R.id.mLayoutLockUserAll).layoutParams
            lp1.width = lp.width
            lp1.height = lp.height
            view.findViewById<LinearLayout>(R.id.mLayoutLockUserAll).layoutParams = lp1
        } else {//无权限
            view.findViewById<FrameLayout>(R.id.mLayoutVip).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.llUserLock).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.mLayoutUser).visibility = View.VISIBLE
            // Without privilege the cards are square. For example, with ww = 1080 and 66dp =
            // 198px, len = 882, and width = height = 441.
            val len = ww - AutoSizeUtils.dp2px(context, 66f)
            val lp = view.findViewById<LinearLayout>(R.id.mLayoutLockUser).layoutParams
            lp.width = len / 2
            lp.height = lp.width
            view.findViewById<LinearLayout>(R.id.mLayoutLockUser).layoutParams = lp
            val lp1 = view.findViewById<LinearLayout>(R.id.mLayoutLockUserAll).layoutParams
            lp1.width = lp.width
            lp1.height = lp.height
            view.findViewById<LinearLayout>(R.id.mLayoutLockUserAll).layoutParams = lp1
        }

        view.findViewById<TextView>(R.id.mLayoutLockUserAllCount).text = "${count}个"
        // The card is INVISIBLE rather than GONE, so it keeps its space when count is 1 or less.
        if (count!! > 1) {
            view.findViewById<LinearLayout>(R.id.mLayoutLockUserAll).visibility =
                View.VISIBLE
        } else {
            view.findViewById<LinearLayout>(R.id.mLayoutLockUserAll).visibility =
                View.INVISIBLE
        }

        val yyd = CacheDataUtils.getUserInfoData()?.yyd ?: 0
        // The check is strict: 25000 becomes "2.5万", while 10000 stays "10000".
        val yyds = if (yyd > 10000) {
            "${yyd.toFloat() / 10000}万"
        } else {
            yyd.toString()
        }

        view.findViewById<TextView>(R.id.mTvYyd1)?.let {
            it.text = "(剩余${yyds}豆)"
        }
        view.findViewById<TextView>(R.id.mTvYyd2)?.let {
            it.text = "(剩余${yyds}豆)"
        }
        // The all-users total is discount_price × count. For example, 8 × 3 shows "24豆".
        entity?.let {
            view.findViewById<TextView>(R.id.mTvUserPrice).text =
                "${it.unit_price}豆"
            view.findViewById<TextView>(R.id.mTvPriceAll).text =
                "${it.discount_price!! * count!!}豆"
        }
        // Reapplies the stored selections so that a redraw after the price plan loads keeps the
        // user's choice and refreshes mTvLockd.
        setLockSelect(view, selLockPos)
        setSelect(view, selPos)
    }

    /**
     * Resets both cards and all four labels to the grey, unselected style, then highlights only
     * the card matching pos.
     */
    private fun setLockSelect(view: View, pos: Int) {
        mLayoutLockUser?.setBackgroundResource(
            R.drawable.shape_vip_buy_bg
        )
        mLayoutLockUserAll?.setBackgroundResource(
            R.drawable.shape_vip_buy_bg
        )
        view.findViewById<TextView>(R.id.mTvUserTips)
            .setTextColor(Color.parseColor("#FF949494"))
        view.findViewById<TextView>(R.id.mTvUserPrice)
            .setTextColor(Color.parseColor("#FF949494"))
        view.findViewById<TextView>(R.id.mTvUserAllTips)
            .setTextColor(Color.parseColor("#FF949494"))
        view.findViewById<TextView>(R.id.mTvPriceAll)
            .setTextColor(Color.parseColor("#FF949494"))
        if (pos == 1) {
            mLayoutLockUser?.setBackgroundResource(
                R.drawable.shape_yyd_buy_bg
            )
            view.findViewById<TextView>(R.id.mTvUserTips)
                .setTextColor(Color.parseColor("#FF15AACA"))
            view.findViewById<TextView>(R.id.mTvUserPrice)
                .setTextColor(Color.parseColor("#FF464950"))
        } else if (pos == 2) {
            mLayoutLockUserAll?.setBackgroundResource(
                R.drawable.shape_yyd_buy_bg
            )
            view.findViewById<TextView>(R.id.mTvUserAllTips)
                .setTextColor(Color.parseColor("#FF15AACA"))
            view.findViewById<TextView>(R.id.mTvPriceAll)
                .setTextColor(Color.parseColor("#FF464950"))
        }
        // The balance comparison is strict: with unit_price 10, a balance of exactly 10 leaves
        // mTvLockd unselected, so a click takes the buy path.
        val yyd =
            CacheDataUtils.getUserInfoData()?.yyd
        entity?.let {
            // This branches on the field selLockPos, not the pos argument; every caller passes
            // selLockPos, so the two agree.
            if (selLockPos == 1) {
                if (yyd!! > it.unit_price!!)
                    view.findViewById<FrameLayout>(R.id.mTvLockd).isSelected = true
                else
                    view.findViewById<FrameLayout>(R.id.mTvLockd).isSelected = false
            } else {
                if (yyd!! > it.discount_price!! * count!!)
                    view.findViewById<FrameLayout>(R.id.mTvLockd).isSelected = true
                else
                    view.findViewById<FrameLayout>(R.id.mTvLockd).isSelected = false
            }
        }
    }

    /**
     * Both tabs are cleared first so only one tab is ever selected; pos values other than 1 and 2
     * leave both unselected and the panes unchanged.
     */
    private fun setSelect(view: View, pos: Int) {
        view.findViewById<LinearLayout>(R.id.ll1).isSelected = false
        view.findViewById<LinearLayout>(R.id.ll2).isSelected = false

        if (pos == 1) {
            view.findViewById<LinearLayout>(R.id.ll1).isSelected = true
            view.findViewById<LinearLayout>(R.id.mLayoutLock).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.llUserLock).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.llVip).visibility = View.GONE
        } else if (pos == 2) {
            view.findViewById<LinearLayout>(R.id.ll2).isSelected = true
            view.findViewById<LinearLayout>(R.id.mLayoutLock).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.llUserLock).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.llVip).visibility = View.VISIBLE
            // Returns the banner to its first page, without animation, each time the VIP pane is
            // opened.
            mConvenientBanner.setCurrentItem(0, false)
        }
    }

    /**
     * Each page inflates item_localimage and binds it through LocalImageHolderView. The two
     * indicator drawables are the unselected and selected dots, centred horizontally.
     */
    private fun setBannerData(mList: List<VipLevelPrivilegeEntity>) {
        mConvenientBanner.setPages(object : CBViewHolderCreator {
            override fun getLayoutId(): Int {
                return R.layout.item_localimage
            }

            override fun createHolder(itemView: View): LocalImageHolderView {
                return LocalImageHolderView(itemView)
            }
        }, mList)
            ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
            ?.setPageIndicator(
                intArrayOf(
                    R.drawable.shape_banner_indicator_vip_info_false,
                    R.drawable.shape_banner_indicator_vip_info_true
                )
            )
    }

    /**
     * The passed count replaces the constructor value before the redraw, so the all-users total
     * and its visibility follow the latest call.
     */
    fun show(count: Int?) {
        this.count = count
        initShowView(view)
        // The banner auto-advances every 5000 ms until the dismiss listener stops it.
        mConvenientBanner.startTurning(5000)
        // Blur behind the window on API 31+, otherwise use a blurred snapshot of the activity
        if (Build.VERSION.SDK_INT >= 31) {
            window?.setBackgroundBlurRadius(50)
        } else {
            window?.setBackgroundDrawable(
                BitmapDrawable(
                    activity.resources,
                    FastBlurUtility.getBlurBackgroundDrawer(activity, 10.0f)
                )
            )
        }
        super.show()
    }

    /**
     * Banner page holder that shows one privilege image loaded from the entity's swiper URL.
     */
    class LocalImageHolderView(itemView: View) : Holder<VipLevelPrivilegeEntity>(itemView) {
        private var mImageView: PhotoView? = null
        private var context: Context? = null
        override fun initView(itemView: View) {
            // The context is captured from the image view so updateUI can pass it to ImageLoader.
            mImageView = itemView.findViewById<View>(R.id.ivImg) as PhotoView?
            mImageView?.let {
                context = it.context
            }
            mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            // Zoom is turned off so the PhotoView behaves as a plain cropped image inside the
            // banner.
            mImageView?.setZoomable(false)
        }

        /**
         * A null item is skipped and the page keeps whatever image it held.
         */
        override fun updateUI(data: VipLevelPrivilegeEntity?) {
            data?.let {
                ImageLoader.with(context)
                    .setNetworkUrl(it.swiper)
                    .into(mImageView)
            }
        }
    }


    /**
     * On a successful response the data list becomes the banner pages. A null or unsuccessful
     * result leaves the banner empty.
     */
    private fun getVipLevelPrivilegeData() {
        val observable = CommonApplication.getInstance().controller.let {
            it.getProvider(VipServiceProvider::class.java).vipLevelPrivilegeData
        }
        activity.requestHttpData(
            "getVipLevelPrivilegeData",
            observable,
            object : BaseResultObserver<VipLevelPrivilegeEntity?>() {
                override fun onRequestComplete(result: VipLevelPrivilegeEntity?) {
                    result?.let {
                        if (it.isReqSuccess) {
                            val mList = it.data
                            setBannerData(mList)
                        }
                    }
                }
            })
    }

    /**
     * On success, unlockIndex becomes entity and the layout is redrawn so prices and mTvLockd's
     * state appear. Failures leave entity null.
     */
    private fun getYydPopup() {
        val observable = CommonApplication.getInstance().controller.let {
            it.getProvider(VipServiceProvider::class.java).yydPopup
        }
        activity.requestHttpData(
            "getYydPopup",
            observable,
            object : BaseResultObserver<YydUsePlansEntity?>() {
                override fun onRequestComplete(result: YydUsePlansEntity?) {
                    result?.let {
                        if (it.isReqSuccess) {
                            entity = it.data.unlockIndex
                            initShowView(view)

                        }
                    }
                }
            })
    }

}
