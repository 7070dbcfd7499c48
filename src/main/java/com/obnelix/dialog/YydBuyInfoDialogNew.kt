/*
 * Shows a dialog for buying 又又豆 plans, with an auto-turning image banner on top and a horizontal
 * plan list below. onCreateView inflates the layout and wires the views through initView and
 * setListData. It then requests plan data from VipServiceProvider, and the response fills both the
 * banner pages and the adapter's list. The buy button reads the adapter's selected plan and opens
 * SelectPayActivity with that plan's id and price. The free button dismisses the dialog and hands
 * control to the onFree callback.
 */
package com.obnelix.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.github.lany192.blurdialog.BlurDialogFragment
import com.obnelix.R
import com.obnelix.adapter.YydBuyAdapter
import com.obnelix.event.PaySucEvent
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.mine.user.yyd.YydPlansEntity
import com.obnelix.ui.pay.SelectPayActivity
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent

/**
 * 又又豆购买弹窗
 */
class YydBuyInfoDialogNew(private val activity: BaseActivity, private val onFree: () -> Unit) :
    BlurDialogFragment() {
    /**
     * Assigned in initView. setBannerData and startTurning both depend on initView having run
     * first.
     */
    private lateinit var mConvenientBanner: ConvenientBanner<String>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates through the host activity's inflater with no parent. The window settings below
        // decide the dialog's size.
        val view = activity.layoutInflater.inflate(R.layout.dialog_yyd_buy_info, null, false)
        initView(view)
        // The request is made only after initView, because its callback writes into
        // mConvenientBanner and mAdapter.
        getVipLevelPrivilegeData()
        dialog?.setCanceledOnTouchOutside(true)
        getDialog()!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        getDialog()!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        getDialog()!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        val window = getDialog()!!.window
        val params: WindowManager.LayoutParams? = window?.getAttributes()
        // The dialog fills the screen width, fits its height to the content and is centered.
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        getDialog()!!.window!!.setAttributes(params)
        // Auto-turning starts here with an interval of 5000. The pages themselves are set later,
        // in the request callback.
        mConvenientBanner.startTurning(5000)
        return view
    }

    private fun initView(view: View) {
        mConvenientBanner = view.findViewById(R.id.mConvenientBanner)
        view.findViewById<View>(R.id.ivClose).setOnClickListener { v ->
            dismiss()
        }
        // This RecyclerView id comes from the common module's R class, not this app's R.
        val mRecyclerView: View = view.findViewById(com.obtalio.tbcommon.R.id.mRecyclerView)
        setListData(mRecyclerView as RecyclerView)
        view.findViewById<FrameLayout>(R.id.mTvBuy).setOnClickListener { v ->
            val plans = mAdapter?. getPlanId()
            // The analytics event is logged before the pay screen opens.
            MobclickAgent.onEvent(activity, "gold_pop_buy")
            val id = plans?.id ?: ""
            val price = plans?.price ?: ""
            SelectPayActivity.start(activity, 5, id, price, "又又豆购买", PaySucEvent.TYPE_YYD)
            dismiss()
        }
        view.findViewById<TextView>(R.id.mTvFree).setOnClickListener { v ->
            dismiss()
            onFree.invoke()
        }
    }

    private fun setBannerData(mList: List<String>) {
        // Replaces the banner pages with mList, and LocalImageHolderView builds each page from
        // item_localimage. The indicator array lists the unselected drawable first and the
        // selected one second.
        mConvenientBanner.setPages(
            object : CBViewHolderCreator {
                override fun createHolder(itemView: View): LocalImageHolderView {
                    return LocalImageHolderView(itemView)
                }

                override fun getLayoutId(): Int {
                    return R.layout.item_localimage
                }
            },
            mList
        )?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)?.setPageIndicator(
            intArrayOf(
                R.drawable.shape_banner_indicator_yyd_info_false,
                R.drawable.shape_banner_indicator_yyd_info_true
            )
        )
    }

    /**
     * Only forwards to the parent show.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    /**
     * Stays null until setListData runs from initView, so every use goes through a safe call.
     */
    private var mAdapter: YydBuyAdapter? = null
    /**
     * Lays the plans out horizontally. Tapping an item only moves the adapter's selected position,
     * which the buy button reads later.
     */
    private fun setListData(mRecyclerView: RecyclerView) {
        val manager = LinearLayoutManager(activity.applicationContext)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = manager
        mAdapter = YydBuyAdapter()
        mRecyclerView.adapter = mAdapter
        //点击事件
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mAdapter?.setSelectPosition(position)
        }
    }

    private fun getVipLevelPrivilegeData() {
        // Fetches plan data through the host activity's request helper, labelled
        // getVipLevelPrivilegeData.
        activity.requestHttpData(
            "getVipLevelPrivilegeData",
            CommonApplication.getInstance().controller.getProvider(VipServiceProvider::class.java)
                .yydPlansData,
            object : BaseResultObserver<YydPlansEntity>() {
                override fun onRequestComplete(result: YydPlansEntity?) {
                    // A null or unsuccessful result is ignored. The banner then has no pages and
                    // the plan list stays empty.
                    if (result != null && result.isReqSuccess) {
                        //更新轮播图
                        setBannerData(result.data.banner)
                        //更新套餐列表
                        mAdapter?.setNewInstance(result.data.plans)
                    }
                }
            })
    }

    /**
     * 设置屏幕背景透明度
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        // Writes to the host activity's window, not the dialog's, and sets its alpha and dim
        // amount to the same value.
        val lp = activity.getWindow().attributes
        lp.alpha = bgAlpha //0.0-1.0
        lp.dimAmount = bgAlpha //0.0-1.0
        activity.getWindow().attributes = lp
    }

    /**
     * 自定义ConvenientBanner图片显示的Holder
     */
    class LocalImageHolderView(itemView: View) : Holder<String>(itemView) {
        /**
         * Both fields are filled in initView, and updateUI relies on them.
         */
        private var mImageView: PhotoView? = null
        private var context: Context? = null
        override fun initView(itemView: View) {
            mImageView = itemView.findViewById(R.id.ivImg) as PhotoView?
            context = mImageView?.context
            // Each image is cropped to fill the page. Zoom is turned off so the PhotoView acts as
            // a plain image.
            mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            mImageView?.setZoomable(false)
        }

        override fun updateUI(data: String?) {
            // A null URL leaves the view showing whatever it already had.
            if (data == null) return
            ImageLoader.with(context).setNetworkUrl(data).into(mImageView)
        }
    }
}
