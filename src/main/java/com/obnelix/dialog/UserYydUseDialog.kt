/*
 * Shows a full-screen, blurred dialog for unlocking a user, with two tabs: one spends the cached
 * bean balance (yyd) against price, the other links to the VIP pages. The VIP tab also holds a
 * ConvenientBanner of privilege images fetched over HTTP. The constructor builds the views, sizes
 * the window, starts the privilege request and creates a YydBuyInfoDialogNew. The banner only gets
 * pages when that request succeeds. The active tab lives in selPos and is applied by setSelect.
 * Button clicks send Umeng events chosen by the tips text, and show() starts banner rotation that
 * the dismiss listener stops.
 */
package com.obnelix.dialog

import android.app.Dialog
import android.content.Context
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
import com.obnelix.ui.vip.VipHomeActivity
import com.obnelix.ui.vip.VipLevelPrivilegeEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.FastBlurUtility
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent

/**
 * 主页解锁好友
 */
class UserYydUseDialog(private val activity: BaseActivity, private val usetips:String,private val vipTips:String,private val tips: String, private val button: String, private val count: String, private val price: Int?, private val onLock: (String) -> Unit) :
    Dialog(activity, R.style.CommonDialogStyle) {
    /**
     * The inflated root is kept so the YydBuyInfoDialogNew callback can click the free-beans
     * button later.
     */
    private lateinit var view: View
    /**
     * Selected tab: 1 is the bean unlock tab and 2 is the VIP tab. setSelect only reacts to these
     * two values.
     */
    private var selPos = 1
    private lateinit var mConvenientBanner: ConvenientBanner<VipLevelPrivilegeEntity>
    private var yydBuyInfoDialog: YydBuyInfoDialogNew? = null

    /**
     * initView must run first, because the request callback and initYydBuy use mConvenientBanner
     * and view, which initView assigns.
     */
    init {
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        getVipLevelPrivilegeData()
        initYydBuy()
    }

    private fun initView() {
        val root = activity.layoutInflater.inflate(R.layout.dialog_useradd, null, false).also {
            view = it
        }
        setContentView(root)
        mConvenientBanner = root.findViewById(R.id.mConvenientBanner)
        // VIP holders see the VIP block instead of the user block. llUserLock is made visible in
        // both branches, and setSelect at the end decides its final visibility.
        if (CacheDataUtils.hasVipPrivilege()) {
            root.findViewById<FrameLayout>(R.id.mLayoutVip).visibility = View.VISIBLE
            root.findViewById<LinearLayout>(R.id.llUserLock).visibility = View.VISIBLE
            root.findViewById<LinearLayout>(R.id.mLayoutUser).visibility = View.GONE
        } else {
            root.findViewById<FrameLayout>(R.id.mLayoutVip).visibility = View.GONE
            root.findViewById<LinearLayout>(R.id.llUserLock).visibility = View.VISIBLE
            root.findViewById<LinearLayout>(R.id.mLayoutUser).visibility = View.VISIBLE
        }
        root.findViewById<TextView>(R.id.mTvTips).text = tips
        root.findViewById<TextView>(R.id.mTvButton).text = button
        root.findViewById<TextView>(R.id.mTvCount).text = count
        // An empty usetips or vipTips keeps whatever text the layout already holds.
        if (usetips.isNotEmpty()) {
            root.findViewById<TextView>(R.id.mTvUseTips).text = usetips
        }
        if (vipTips.isNotEmpty()) {
            root.findViewById<TextView>(R.id.mTvVipTips).text = vipTips
        }
        root.findViewById<TextView>(R.id.mTvPrice).text = "${price}豆"
        root.findViewById<LinearLayout>(R.id.ll1).setOnClickListener {
            selPos = 1
            setSelect(root, selPos)
        }
        root.findViewById<LinearLayout>(R.id.ll2).setOnClickListener {
            selPos = 2
            setSelect(root, selPos)
            // Only two tips values are tracked here; any other tips string sends no event.
            when (tips) {
                "认识一下" -> {
                    MobclickAgent.onEvent(context,"home_user_exchangeA")
                }
                "解锁当前用户" -> {
                    MobclickAgent.onEvent(context,"mine_seen_vip")
                }
            }
        }
        root.findViewById<View>(R.id.mTvNo).setOnClickListener {
            dismiss()
        }
        root.findViewById<TextView>(R.id.mTvBuy).setOnClickListener {
            VipHomeActivity.start(context)
            dismiss()
        }
        // The selected flag, set at the end of initView from the balance, gates the unlock. On
        // success onLock receives an empty string.
        root.findViewById<FrameLayout>(R.id.mTvLockd).setOnClickListener {
            if (it.isSelected) {
                userClickEvent()
                onLock.invoke("")
                dismiss()
            } else {
                ToastUtils.show("又又豆不足")
            }
        }
        root.findViewById<TextView>(R.id.mTvFree).setOnClickListener {
            userFreeEvent()
            MyYouYouDouActivity.start(context, true)
            dismiss()
        }
        // Stops the auto-rotation that show() starts.
        setOnDismissListener {
            mConvenientBanner.stopTurning()
        }
        val userInfoData = CacheDataUtils.userInfoData
        // Missing user info counts as zero beans. Balances above 10000 are shown in units of ten
        // thousand: 15000 becomes 1.5万, while exactly 10000 stays 10000.
        var yyd = userInfoData?.yyd ?: 0
        var yydString: String = ""
        if (yyd > 10000) {
            var yydfloat = yyd.toFloat() / 10000
            yydString = "${yydfloat}万"
        } else {
            yydString = "${yyd}"
        }
        root.findViewById<TextView>(R.id.mTvYyd).text = "(剩余${yydString}豆)"
        root.findViewById<TextView>(R.id.mTvYyd2).text = "(剩余${yydString}豆)"
        setSelect(root, selPos)
        // Unlock is enabled only when the balance strictly exceeds price. With yyd 100 and price
        // 100 it stays unselected, and a tap only shows the shortage toast.
        root.findViewById<FrameLayout>(R.id.mTvLockd).isSelected = yyd > price!!

    }

    /**
     * The buy dialog's callback replays the free-beans click, so the same analytics event,
     * navigation to MyYouYouDouActivity and dismissal happen as for a direct tap.
     */
    private fun initYydBuy() {
        yydBuyInfoDialog = YydBuyInfoDialogNew(activity) {
            view.findViewById<TextView>(R.id.mTvFree).performClick();
            dismiss()
        }

    }

    //免费获得
    private fun userFreeEvent() {
        // On the home-screen variant the event is split by VIP privilege: B for holders and A
        // otherwise.
        when (tips) {
            "认识一下" -> {
                if (CacheDataUtils.hasVipPrivilege()) {
                    MobclickAgent.onEvent(context,"home_user_clickFreeB")
                } else {
                    MobclickAgent.onEvent(context,"home_user_clickFreeA")
                }
            }
            "解锁当前用户" -> {
                MobclickAgent.onEvent(context,"mine_seen_clickFree")
            }
        }
    }

    //点击添加好友
    private fun userClickEvent() {

        // The same split as userFreeEvent: the home-screen variant picks B or A by VIP privilege,
        // and the other tips value sends a single event.
        when (tips) {
            "认识一下" -> {
                if (CacheDataUtils.hasVipPrivilege()) {
                    MobclickAgent.onEvent(context,"home_user_exchangeB")
                } else {
                    MobclickAgent.onEvent(context,"home_user_exchangeA")
                }
            }
            "解锁当前用户" -> {
                MobclickAgent.onEvent(context,"mine_seen_exchange")
            }
        }
    }

    /**
     * Both tabs are cleared first so exactly one ends up selected. A pos other than 1 or 2 leaves
     * both unselected and the visibility unchanged.
     */
    private fun setSelect(root: View, pos: Int) {
        root.findViewById<LinearLayout>(R.id.ll1).isSelected = false
        root.findViewById<LinearLayout>(R.id.ll2).isSelected = false
        when (pos) {
            1 -> {
                root.findViewById<LinearLayout>(R.id.ll1).isSelected = true
                root.findViewById<LinearLayout>(R.id.mLayoutLock).visibility = View.VISIBLE
                root.findViewById<LinearLayout>(R.id.llUserLock).visibility = View.VISIBLE
                root.findViewById<LinearLayout>(R.id.llVip).visibility = View.GONE
            }
            2 -> {
                root.findViewById<LinearLayout>(R.id.ll2).isSelected = true
                root.findViewById<LinearLayout>(R.id.mLayoutLock).visibility = View.GONE
                root.findViewById<LinearLayout>(R.id.llUserLock).visibility = View.GONE
                root.findViewById<LinearLayout>(R.id.llVip).visibility = View.VISIBLE
                // Switching to the VIP tab rewinds the banner to its first page without animation.
                mConvenientBanner.setCurrentItem(0, false)

            }
        }
    }

    /**
     * Each page is built by LocalImageHolderView from item_localimage, and the indicator drawables
     * are passed in the order unselected, then selected.
     */
    private fun setBannerData(mList: List<VipLevelPrivilegeEntity>) {
        mConvenientBanner
            .setPages(
                object : CBViewHolderCreator {
                    override fun createHolder(itemView: View): LocalImageHolderView {
                        return LocalImageHolderView(itemView)
                    }

                    override fun getLayoutId(): Int {
                        return R.layout.item_localimage
                    }
                },
                mList
            )
            ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
            ?.setPageIndicator(
                intArrayOf(
                    R.drawable.shape_banner_indicator_vip_info_false,
                    R.drawable.shape_banner_indicator_vip_info_true
                )
            )

    }


    /**
     * Binds one privilege entry to a center-cropped PhotoView with zoom turned off, loading the
     * image from the entry's swiper URL.
     */
    class LocalImageHolderView(itemView: View) : Holder<VipLevelPrivilegeEntity>(itemView) {
        private var mImageView: PhotoView? = null
        private var context: Context? = null
        override fun initView(itemView: View) {
            mImageView = itemView.findViewById(R.id.ivImg)
            context = mImageView?.context
            mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            mImageView?.setZoomable(false)

        }

        /**
         * A null entry leaves the image as it was.
         */
        override fun updateUI(data: VipLevelPrivilegeEntity?) {
            data?.run {
                ImageLoader.with(context)
                    .setNetworkUrl(this.swiper)
                    .into(mImageView)
            }
        }

    }

    /**
     * Rotation every 5000 ms starts only once the dialog is shown. On API 31 and above the window
     * blurs whatever is behind it; on older versions a blurred bitmap from FastBlurUtility becomes
     * the window background. After showing, outside taps dismiss the dialog, unlike the setting
     * made in init.
     */
    override fun show() {
        super.show()
        mConvenientBanner.startTurning(5000)
        if (Build.VERSION.SDK_INT >= 31) {
            window?.run {
                setBackgroundBlurRadius(50)
            }
        } else {
            val drawable = BitmapDrawable(
                activity.resources,
                FastBlurUtility.getBlurBackgroundDrawer(activity, 10f)
            );
            window?.setBackgroundDrawable(drawable)
        }
        setCanceledOnTouchOutside(true)
    }

    /**
     * 获取vip其他特权图片
     */
    private fun getVipLevelPrivilegeData() {
        // The request runs through activity.requestHttpData under the tag
        // getVipLevelPrivilegeData. On a null or unsuccessful result the banner is left without
        // pages.
        val vipLevelPrivilegeData = CommonApplication.getInstance()
            .controller
            .getProvider(VipServiceProvider::class.java)
            .getVipLevelPrivilegeData()
        activity.requestHttpData(
            "getVipLevelPrivilegeData",
            vipLevelPrivilegeData,
            object : BaseResultObserver<VipLevelPrivilegeEntity>() {
                override fun onRequestComplete(result: VipLevelPrivilegeEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        // The response's data is treated as the list of entries, and each entry
                        // becomes one banner page.
                        setBannerData(result.data as List<VipLevelPrivilegeEntity>)
                    }

                }
            })
    }
}
