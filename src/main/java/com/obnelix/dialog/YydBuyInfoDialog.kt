/*
 * Builds a full-screen, non-cancelable bean purchase dialog whose banner images and plan list both
 * come from one request. Construction inflates the layout and requests the plans. show() repeats
 * that request while the adapter is empty, then starts the banner's auto-scroll and blurs or dims
 * the background. It closes through the close icon, the buy button, which passes the selected plan
 * to the payment screen, or a free option that dismisses the dialog and then calls onFree. The
 * dismiss listener stops the auto-scroll and restores the alpha and dim amount of the host
 * activity's window.
 */
package com.obnelix.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.obnelix.R
import com.obnelix.adapter.YydBuyAdapter
import com.obnelix.event.PaySucEvent
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.mine.user.yyd.YydPlansEntity
import com.obnelix.ui.pay.SelectPayActivity
import com.obnelix.utils.FastBlurUtility
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent

/**
 * 又又豆购买弹框
 */
class YydBuyInfoDialog(private val activity: BaseActivity, private val onFree: () -> Unit) :
    Dialog(activity, R.style.CommonDialogStyle) {
    /**
     * Pages are image URL strings taken from the response's banner list.
     */
    private lateinit var mConvenientBanner: ConvenientBanner<String>
    private var mAdapter: YydBuyAdapter? = null

    /**
     * initView must come first because the request callback writes to the banner and the adapter.
     */
    init {
        initView()
        // Touching outside and pressing back do nothing, so only the dialog's own controls close
        // it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        getVipLevelPrivilegeData()
    }

    private fun initView() {
        val inflate = activity.layoutInflater.inflate(R.layout.dialog_yyd_buy_info, null, false)
        setContentView(inflate)
        mConvenientBanner = inflate.findViewById(R.id.mConvenientBanner)
        inflate.findViewById<View>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        val mRecyclerView: RecyclerView = inflate.findViewById(com.obtalio.tbcommon.R.id.mRecyclerView)
        setListData(mRecyclerView)
        // The buy control is looked up as a FrameLayout, so the layout's mTvBuy must be one.
        inflate.findViewById<FrameLayout>(R.id.mTvBuy).setOnClickListener {
            //支付
            val bean = mAdapter?.getPlanId()
            MobclickAgent.onEvent(activity, "gold_pop_buy")
            SelectPayActivity.start(
                activity,
                5,
                bean?.id ?: "", bean?.price ?: "", "又又豆购买", PaySucEvent.TYPE_YYD
            )
            dismiss()
        }
        inflate.findViewById<TextView>(R.id.mTvFree).setOnClickListener {
            // dismiss runs before onFree, so the callback runs after the banner has stopped and
            // the activity window's alpha has been reset.
            dismiss()
            onFree()
        }
        // The reset to 1.0 also runs on Android 12 and later, where show() never lowered the
        // alpha, so there it only reasserts the value.
        setOnDismissListener {
            mConvenientBanner.stopTurning()
            setBackgroundAlpha(1.0f)
        }
    }

    /**
     * 设置轮播图的数据源
     */
    private fun setBannerData(mList: List<String>) {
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
                    R.drawable.shape_banner_indicator_yyd_info_false,
                    R.drawable.shape_banner_indicator_yyd_info_true
                )
            )
    }

    /**
     * 显示弹框
     */
    override fun show() {
        super.show()
        // If the adapter still has no plans, for example after a failed first request, the plans
        // and banner are requested again.
        if (mAdapter?.data?.isEmpty()!!) {
            getVipLevelPrivilegeData()
        }
        mConvenientBanner.startTurning(5000)
        // Android 12 and later blur the window background with a 50 px radius. Older versions use
        // a blurred activity bitmap and also drop the activity window's alpha and dim amount to
        // 0.5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window?.setBackgroundBlurRadius(50)
        } else {
            val bitmapDrawable = BitmapDrawable(
                activity.resources,
                FastBlurUtility.getBlurBackgroundDrawer(activity, 10F)
            )
            window?.setBackgroundDrawable(bitmapDrawable)
            setBackgroundAlpha(0.5f)
        }
    }

    private fun setListData(mRecyclerView: RecyclerView) {
        val layoutManager = LinearLayoutManager(activity.applicationContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = layoutManager
        mAdapter = YydBuyAdapter()
        mRecyclerView.adapter = mAdapter
        mAdapter?.setOnItemClickListener { _, _, position ->
            mAdapter?.setSelectPosition(position)
        }
    }

    /**
     * banner及套餐数据
     */
    private fun getVipLevelPrivilegeData() {
        val flowable = CommonApplication.getInstance().controller
            .getProvider(VipServiceProvider::class.java).yydPlansData
        activity.requestHttpData(
            "getVipLevelPrivilegeData",
            flowable,
            object : BaseResultObserver<YydPlansEntity?>() {
                override fun onRequestComplete(result: YydPlansEntity?) {
                    // Success fills both the banner and the plan list from one response. Failure
                    // changes neither and shows no message, and the next show() retries while the
                    // list is empty.
                    if (null != result && result.isReqSuccess) {
                        setBannerData(result.data.banner)
                        mAdapter?.setNewInstance(result.data.plans)
                    }
                }
            }
        )
    }

    /**
     * Writes to the host activity's window, not this dialog's, and sets alpha and dimAmount to the
     * same value. For example, 0.5 dims the activity and 1.0 restores it.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.alpha = bgAlpha
        lp.dimAmount = bgAlpha
        activity.window.attributes = lp
    }

    /**
     * The same page holder as the membership dialog's, but bound to a plain URL string.
     */
    class LocalImageHolderView(itemView: View) : Holder<String>(itemView) {
        private var mImageView: PhotoView? = null
        private var context: Context? = null
        override fun initView(itemView: View) {
            mImageView = itemView.findViewById(R.id.ivImg)
            context = mImageView?.context
            mImageView?.setScaleType(ImageView.ScaleType.CENTER_CROP)
            mImageView?.setZoomable(false)
        }

        /**
         * A null URL is skipped, so the page keeps its current image.
         */
        override fun updateUI(data: String?) {
            data?.let {
                ImageLoader.with(context).setNetworkUrl(data).into(mImageView)
            }
        }
    }
}
