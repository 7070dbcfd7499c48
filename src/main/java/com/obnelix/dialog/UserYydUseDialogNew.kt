/*
 * Shows a blurred dialog that lets the user unlock something either by spending yyd from their
 * balance or by going to the VIP offer, chosen with two tabs. onCreateView inflates the layout.
 * initView then fills the texts, wires the clicks and works out from the cached balance whether
 * the unlock button is enabled. An async request loads the VIP privilege pages into an
 * auto-turning banner. Analytics events are picked by comparing the tips text against two fixed
 * strings. The caller learns of a successful unlock only through onLock.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.github.lany192.blurdialog.BlurDialogFragment
import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.mine.user.yyd.MyYouYouDouActivity
import com.obnelix.ui.vip.VipHomeActivity
import com.obnelix.ui.vip.VipLevelPrivilegeEntity
import com.obnelix.utils.CacheDataUtils
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent

/**
 * The caller supplies all display texts as ready strings. The price is compared against the cached
 * balance to decide whether spending is allowed.
 */
class UserYydUseDialogNew(private val mActivity: BaseActivity,private val usetips:String ,private val vipTips:String ,private val tips:String,private val button:String,private val count:String,private val price:Int?, private val onLock: (String) -> Unit) : BlurDialogFragment() {
    /**
     * Selected tab: 1 is the spend-yyd tab, 2 is the VIP tab. It starts at 1, so the dialog always
     * opens on the spend tab.
     */
    private var selPos = 1
    private lateinit var mView:View
    private lateinit var mConvenientBanner: ConvenientBanner<VipLevelPrivilegeEntity>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mView is assigned before anything else, because initYydBuy and its callback read it.
        mView  = mActivity.layoutInflater.inflate(R.layout.dialog_useradd, null, false)
        // initView must run before the privilege request so that the lateinit banner exists when
        // the response reaches setBannerData.
        initView(mView)
        getVipLevelPrivilegeData()
        initYydBuy()
        dialog?.setCanceledOnTouchOutside(true)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window and decor backgrounds are made transparent so that only the layout's own
        // shapes show over the blur. The window is then stretched to full width and centred.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        var params = dialog!!.window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        dialog!!.window!!.attributes = params

        return mView
    }

    private fun initView(view: View) {

        mConvenientBanner = view.findViewById(R.id.mConvenientBanner)
        // Pages advance every 5000 ms until the dismiss listener stops turning.
        mConvenientBanner.startTurning(5000)

        // VIP holders get the VIP frame instead of the user frame. llUserLock is visible in both
        // branches.
        if (CacheDataUtils.hasVipPrivilege()) {
            view.findViewById<FrameLayout>(R.id.mLayoutVip).setVisibility(View.VISIBLE)
            view.findViewById<LinearLayout>(R.id.llUserLock).setVisibility(View.VISIBLE)
            view.findViewById<LinearLayout>(R.id.mLayoutUser).setVisibility(View.GONE)
        } else {
            view.findViewById<FrameLayout>(R.id.mLayoutVip).setVisibility(View.GONE)
            view.findViewById<LinearLayout>(R.id.llUserLock).setVisibility(View.VISIBLE)
            view.findViewById<LinearLayout>(R.id.mLayoutUser).setVisibility(View.VISIBLE)
        }
        view.findViewById<TextView>(R.id.mTvTips).setText(tips)
        view.findViewById<TextView>(R.id.mTvButton).setText(button)
        view.findViewById<TextView>(R.id.mTvCount).setText(count)
        // An empty text leaves the layout's default text in place.
        if (usetips.length>0){
            view.findViewById<TextView>(R.id.mTvUseTips).setText(usetips)
        }
        if (vipTips.length>0){
            view.findViewById<TextView>(R.id.mTvVipTips).setText(vipTips)
        }

        view.findViewById<TextView>(R.id.mTvPrice).setText(price.toString() + "豆")

        view.findViewById<LinearLayout>(R.id.ll1).setOnClickListener {
            selPos = 1
            setSelect(view, 1)
        }
        // Choosing the VIP tab also logs an analytics event, but only when the tips text equals
        // one of the two known strings.
        view.findViewById<LinearLayout>(R.id.ll2).setOnClickListener {
            selPos = 2
            setSelect(view, 2)
            if (tips=="认识一下"){
                MobclickAgent.onEvent(context, "home_user_exchangeA")
            }else if (tips=="解锁当前用户"){
                MobclickAgent.onEvent(context, "mine_seen_vip")
            }

        }

        view.findViewById<View>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.mTvBuy).setOnClickListener {
            VipHomeActivity.start(context)
            dismiss()
        }
        // The selected state set at the end of initView acts as the "balance is enough" flag. When
        // it is set, the click logs the event, notifies the caller with an empty string and
        // closes. Otherwise it only shows a toast.
        view.findViewById<FrameLayout>(R.id.mTvLockd).setOnClickListener {
            if (it.isSelected) {
                userClickEvent()
                onLock.invoke("")
                dismiss()
            } else {
                ToastUtils.show("又又豆不足")
            }
        }

        // Logs the free-yyd event, then opens MyYouYouDouActivity with true and closes. The
        // buy-info dialog's callback reuses this path through performClick.
        view.findViewById<TextView>(R.id.mTvFree).setOnClickListener {
            userFreeEvent()
            MyYouYouDouActivity.start(context,true)
            dismiss()
        }

        // Stops the banner's timer when the dialog goes away.
        dialog?.setOnDismissListener {
            mConvenientBanner.stopTurning()
            dismiss()
        }

        // A missing cached user counts as a balance of 0.
        val yydInt: Int = CacheDataUtils.getUserInfoData()?.yyd ?: 0
        var yydStr = yydInt.toString()
        // Balances above 10000 are shown in units of 10000 with a suffix. For example, 25000
        // becomes "2.5万". Exactly 10000 stays "10000".
        if (yydInt > 10000) {
            yydStr = (yydInt.toFloat() / 10000).toString() + "万"
        }
        view.findViewById<TextView>(R.id.mTvYyd).setText("(剩余" + yydStr + "豆)")
        view.findViewById<TextView>(R.id.mTvYyd2).setText("(剩余" + yydStr + "豆)")
        // Applies the initial tab so the lock and VIP sections start in a consistent state.
        setSelect(mView, selPos)
        // Spending is enabled only when the balance exceeds the price. For example, a balance of
        // 50 against a price of 50 leaves the button unselected.
        view.findViewById<FrameLayout>(R.id.mTvLockd).setSelected(yydInt > price!!)


    }

    private fun initYydBuy() {
        // The callback simulates a click on mTvFree so that the free path's analytics and
        // navigation run exactly as for a direct tap. It then closes this dialog.
        yydBuyInfoDialog = YydBuyInfoDialogNew(mActivity) {
            mView.findViewById<TextView>(R.id.mTvFree).performClick()
            dismiss()
        }
    }

    /**
     * Events for the free-yyd path. The home-screen event is split by whether the user has the VIP
     * privilege.
     */
    private fun userFreeEvent() {
        if (tips=="认识一下"){
            if (CacheDataUtils.hasVipPrivilege()) {
                MobclickAgent.onEvent(context, "home_user_clickFreeB")
            } else {
                MobclickAgent.onEvent(context, "home_user_clickFreeA")
            }
        }else if (tips=="解锁当前用户"){
            MobclickAgent.onEvent(context, "mine_seen_clickFree")
        }

    }

    /**
     * Events for the spend path, split the same way as userFreeEvent.
     */
    private fun userClickEvent() {
        if (tips=="认识一下"){
            if (CacheDataUtils.hasVipPrivilege()) {
                MobclickAgent.onEvent(context, "home_user_exchangeB")
            } else {
                MobclickAgent.onEvent(context, "home_user_exchangeA")
            }
        }else if (tips=="解锁当前用户"){
            MobclickAgent.onEvent(context, "mine_seen_exchange")
        }

    }

    /**
     * Both tabs are cleared first, so exactly one is selected for pos 1 or 2. Any other pos leaves
     * both unselected and the section visibility unchanged.
     */
    private fun setSelect(view: View, pos: Int) {
        view.findViewById<LinearLayout>(R.id.ll1).setSelected(false)
        view.findViewById<LinearLayout>(R.id.ll2).setSelected(false)
        when (pos) {
            1 -> {
                view.findViewById<LinearLayout>(R.id.ll1).setSelected(true)
                view.findViewById<LinearLayout>(R.id.mLayoutLock).setVisibility(View.VISIBLE)
                view.findViewById<LinearLayout>(R.id.llUserLock).setVisibility(View.VISIBLE)
                view.findViewById<LinearLayout>(R.id.llVip).setVisibility(View.GONE)
            }
            2 -> {
                view.findViewById<LinearLayout>(R.id.ll2).setSelected(true)
                view.findViewById<LinearLayout>(R.id.mLayoutLock).setVisibility(View.GONE)
                view.findViewById<LinearLayout>(R.id.llUserLock).setVisibility(View.GONE)
                view.findViewById<LinearLayout>(R.id.llVip).setVisibility(View.VISIBLE)
                // Switching to the VIP tab rewinds the banner to its first page without animation.
                mConvenientBanner.setCurrentItem(0, false)
            }
        }
    }

    fun show() {
        // Shows the dialog through the host activity's fragment manager under the tag "yydUse".
        super.show(mActivity.supportFragmentManager, "yydUse")
    }

    private var yydBuyInfoDialog: YydBuyInfoDialogNew?=null

    private fun getVipLevelPrivilegeData() {
        var mApi: VipServiceProvider = CommonApplication.getInstance().getController().getProvider(VipServiceProvider::class.java)
        val mObservable = mApi.getVipLevelPrivilegeData()
        // The request runs through the activity's requestHttpData. A null result or an
        // unsuccessful response leaves the banner without pages.
        mActivity.requestHttpData("getVipLevelPrivilegeData", mObservable, object : BaseResultObserver<VipLevelPrivilegeEntity>() {
            override fun onRequestComplete(result: VipLevelPrivilegeEntity?) {
                if (result != null) {
                    if (result.isReqSuccess())
                        setBannerData(result.data)
                }
            }
        })
    }

    //每一个页面的类
    class LocalImageHolderView(itemView: View) : Holder<VipLevelPrivilegeEntity>(itemView) {

        private var mImageView: PhotoView? = null
        private var context: Context? = null

        /**
         * The image view is used only as a plain image: zoom is disabled and it is centre-cropped.
         * Its context is kept for the image loader.
         */
        override fun initView(itemView: View) {
            mImageView = itemView.findViewById<PhotoView>(R.id.ivImg)
            context=mImageView?.getContext()
            mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            mImageView?.setZoomable(false)

        }

        /**
         * Loads the entry's swiper URL. Null data leaves whatever image the view already had.
         */
        override fun updateUI(data: VipLevelPrivilegeEntity?) {
            if (data != null)
                ImageLoader.with(context).setNetworkUrl(data.swiper).into(mImageView)
        }
    }

    private fun setBannerData(mList: List<VipLevelPrivilegeEntity>) {
        // Each page inflates item_localimage and binds it through LocalImageHolderView. The
        // indicator is centred and uses the two vip-info drawables.
        mConvenientBanner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): LocalImageHolderView {
                return LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_localimage
            }
        }, mList)?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)?.setPageIndicator(intArrayOf(R.drawable.shape_banner_indicator_vip_info_false, R.drawable.shape_banner_indicator_vip_info_true))
    }
}
