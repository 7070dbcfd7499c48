/*
 * Builds a full-screen, cancelable membership purchase dialog with a banner of privilege images, a
 * horizontal list of plans and a buy button. Construction inflates the layout, then starts two
 * independent requests through the host activity: one fills the banner and one fills the plan
 * adapter. show() starts the banner's auto-scroll and blurs the background. Every way of
 * dismissing the dialog goes through the dismiss listener, which stops the auto-scroll. The buy
 * button passes the adapter's plan id and price to the payment screen.
 */
package com.obnelix.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.obnelix.R
import com.obnelix.adapter.VipBuyAdapter
import com.obnelix.event.PaySucEvent
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.pay.SelectPayActivity
import com.obnelix.ui.vip.VipLevelPrivilegeEntity
import com.obnelix.ui.vip.VipSchemeEntity
import com.obnelix.utils.FastBlurUtility
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.weight.BaseSwipeRefreshLayout
import com.umeng.analytics.MobclickAgent

/**
 * 会员购买弹框
 */
class VipBuyInfoDialog(private val activity: BaseActivity) :
    Dialog(activity, R.style.CommonDialogStyle) {
    /**
     * Assigned in initView. Because it is lateinit, initView must run before show(), setBannerData
     * or the dismiss listener use it.
     */
    private lateinit var mConvenientBanner: ConvenientBanner<VipLevelPrivilegeEntity>
    /**
     * Created in setListData and holds the plan data and the current selection that the buy button
     * reads.
     */
    private var mAdapter: VipBuyAdapter? = null

    /**
     * initView runs first so the banner and adapter exist before either request delivers a
     * response. The window is set to match parent only after setContentView, so the layout fills
     * the screen.
     */
    init {
        initView()
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        // The two requests complete independently, so the banner and the list can fill in either
        // order.
        getVipLevelPrivilegeData()
        //获取套餐值
        getVipSchemeData()
    }

    private fun initView() {
        val inflate = activity.layoutInflater.inflate(R.layout.dialog_vip_buy_info, null, false)
        setContentView(inflate)
        mConvenientBanner = inflate.findViewById(R.id.mConvenientBanner)
        inflate.findViewById<View>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        // This RecyclerView id comes from the common library's R class, not this module's.
        val mRecyclerView: RecyclerView = inflate.findViewById(com.obtalio.tbcommon.R.id.mRecyclerView)
        setListData(mRecyclerView)
        inflate.findViewById<TextView>(R.id.mTvBuy).setOnClickListener {
            //支付
            val bean = mAdapter?.getPlanId()
            MobclickAgent.onEvent(activity, "vip_buy")
            SelectPayActivity.start(
                activity,
                1,
                bean?.id ?: "", bean?.price ?: "", "会员特权", PaySucEvent.TYPE_VIP
            )
            // Closes the dialog right after opening the payment screen, which also stops the
            // banner through the dismiss listener.
            dismiss()
        }
        // Runs on every dismissal path, so the banner never keeps turning after the dialog closes.
        setOnDismissListener {
            mConvenientBanner.stopTurning()
        }
    }

    /**
     * 设置轮播图的数据源
     */
    private fun setBannerData(mList: List<VipLevelPrivilegeEntity>) {
        // Builds the pages with a holder factory that inflates item_localimage for each item. The
        // two indicator drawables are the unselected and selected dot states.
        mConvenientBanner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): LocalImageHolderView {
                return LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_localimage
            }
        }, mList)?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
            ?.setPageIndicator(
                intArrayOf(
                    R.drawable.shape_banner_indicator_vip_info_false,
                    R.drawable.shape_banner_indicator_vip_info_true
                )
            )
    }

    /**
     * 显示弹框
     */
    override fun show() {
        super.show()
        // Auto-turning starts only once the dialog is visible and advances every 5000 ms.
        mConvenientBanner.startTurning(5000)
        // On Android 12 and later the window blurs what lies behind it with a 50 px radius. Older
        // versions instead use a blurred bitmap of the activity as the window background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window?.setBackgroundBlurRadius(50)
        } else {
            val bitmapDrawable = BitmapDrawable(
                activity.resources,
                FastBlurUtility.getBlurBackgroundDrawer(activity, 10F)
            )
            window?.setBackgroundDrawable(bitmapDrawable)
        }
    }

    private fun setListData(mRecyclerView: RecyclerView) {
        val layoutManager = LinearLayoutManager(activity.applicationContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = layoutManager
        mAdapter = VipBuyAdapter()
        mRecyclerView.adapter = mAdapter
        // A tap only moves the selection. The buy button reads it later.
        mAdapter?.setOnItemClickListener { _, _, position ->
            mAdapter?.setSelectPosition(position)
        }
    }

    /**
     * 列表数据
     */
    private fun getVipSchemeData() {
        val flowable = CommonApplication.getInstance().controller
            .getProvider(VipServiceProvider::class.java).vipSchemeData
        activity.requestHttpData(
            "getVipSchemeData",
            flowable,
            object : BaseResultObserver<VipSchemeEntity>() {
                override fun onRequestComplete(result: VipSchemeEntity?) {
                    // A null result, or one not flagged as successful, shows a toast and dismisses
                    // the dialog, so it never stays open without plans.
                    if (null != result && result.isReqSuccess) {
                        mAdapter?.setVipType(1, result.data)
                    } else {
                        activity.showToast("获取数据失败")
                        dismiss()
                    }
                }
            }
        )
    }

    /**
     * banner数据
     */
    private fun getVipLevelPrivilegeData() {
        val flowable = CommonApplication.getInstance().controller
            .getProvider(VipServiceProvider::class.java).vipLevelPrivilegeData
        activity.requestHttpData(
            "getVipBuyInfoPrivilegeData",
            flowable,
            object : BaseResultObserver<VipLevelPrivilegeEntity?>() {
                override fun onRequestComplete(result: VipLevelPrivilegeEntity?) {
                    // On failure the banner gets no pages, but unlike the plan request the dialog
                    // stays open.
                    if (null != result && result.isReqSuccess) {
                        setBannerData(result.data as List<VipLevelPrivilegeEntity>)
                    }
                    // Runs on both success and failure. If the layout has no such view, the safe
                    // call skips it.
                    findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.stopRefresh()
                }
            }
        )
    }

    /**
     * One banner page: a center-cropped PhotoView with zoom disabled that loads the entity's
     * swiper URL.
     */
    class LocalImageHolderView(itemView: View) : Holder<VipLevelPrivilegeEntity>(itemView) {
        private var mImageView: PhotoView? = null
        private var context: Context? = null
        override fun initView(itemView: View) {
            mImageView = itemView.findViewById(R.id.ivImg)
            context = mImageView?.context
            mImageView?.setScaleType(ImageView.ScaleType.CENTER_CROP)
            mImageView?.setZoomable(false)
        }

        /**
         * A null entity leaves the page's current image unchanged.
         */
        override fun updateUI(data: VipLevelPrivilegeEntity?) {
            data?.let {
                ImageLoader.with(context).setNetworkUrl(data.swiper).into(mImageView)
            }
        }
    }
}
