/*
 * Shows one membership tier card (ordinary, senior or custom-made) chosen by a type code, filling
 * its title, description, image, price label and rights count from a privilege entity and coloring
 * it per tier. getInstance packs the inputs into the fragment's arguments, and initView reads them
 * back, lays out the tier and applies an optional member level through setVipLevel. initData
 * starts an asynchronous fetch of the purchase schemes into mListVipScheme, which the price
 * label's click handler needs before it opens VipBuyDialog. A VipLevelDataEvent delivered over
 * EventBus re-applies a new member level, so mVipData and mListVipScheme are the state shared
 * across these paths.
 */
package com.obnelix.ui.vip

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.obnelix.R
import com.obnelix.dialog.VipBuyDialog
import com.obnelix.event.VipLevelDataEvent
import com.obnelix.provider.VipServiceProvider
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class VipInfoDataFragment : BaseFragment() {

    companion object {
        /**
         * Type codes start at 0, while member_level_id uses the strings "1" to "3", so each tier
         * is matched against its code plus one: TYPE_VIP_SENIOR (1) is compared with "2".
         */
        const val TYPE_VIP_ORDINARY = 0
        const val TYPE_VIP_SENIOR = 1
        const val TYPE_VIP_CUSTOM_MADE = 2

        /**
         * The bundle keys "type", "data", "sizeStr" and "vipData" must match the reads in
         * initView, and putSerializable requires both entity classes to implement Serializable.
         */
        fun getInstance(
            type: Int,
            sizeStr: String,
            mEntity: VipLevelPrivilegeEntity,
            mVipData: VipDataEntity?
        ): VipInfoDataFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putSerializable("data", mEntity)
            bundle.putString("sizeStr", sizeStr)
            // The key is left out when there is no level, so initView's containsKey check skips
            // setVipLevel and the description keeps the not-opened text.
            if (null != mVipData) {
                bundle.putSerializable("vipData", mVipData)
            }
            val fragment = VipInfoDataFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mEntity: VipLevelPrivilegeEntity? = null
    private var mType: Int = 0
    private var sizeStr: String = ""
    /**
     * Stays null until a scheme request succeeds; the click handlers treat null as not loaded and
     * fetch again instead of opening the dialog.
     */
    private var mListVipScheme: List<VipSchemeEntity>? = null
    /**
     * Written only by setVipLevel and read by the setup methods to choose between the renew and
     * open labels.
     */
    private var mVipData: VipDataEntity? = null

    override fun setContentLayoutId(): Int = R.layout.fragment_vip_info_data

    override fun initView(savedInstanceState: Bundle?) {
        mEntity = arguments?.getSerializable("data") as? VipLevelPrivilegeEntity
        // A missing type falls back to 0, which shows the ordinary tier.
        mType = arguments?.getInt("type", 0) ?: 0
        sizeStr = arguments?.getString("sizeStr", "") ?: ""

        // The UI setup runs before setVipLevel, so mVipData is still null here. The renew check in
        // each setup method therefore sees no level on first layout, and setVipLevel runs the setup
        // again once a level is stored. An mType outside 0..2 matches no branch and leaves the
        // layout as inflated.
        when (mType) {
            TYPE_VIP_ORDINARY -> setOrdinaryUi()
            TYPE_VIP_SENIOR -> setSeniorUi()
            TYPE_VIP_CUSTOM_MADE -> setCustomMadeUi()
        }

        // This tests containsKey rather than null because getInstance omits the key when there is
        // no level.
        if (arguments != null && arguments!!.containsKey("vipData")) {
            val tempVipData = arguments?.getSerializable("vipData") as? VipDataEntity
            setVipLevel(tempVipData)
        }
    }

    private fun setOrdinaryUi() {
        // view!! requires the fragment's view to exist, so this is only called from initView and
        // setVipLevel.
        view!!.findViewById<TextView>(R.id.mTvTitle)?.text = "普通会员"
        view!!.findViewById<TextView>(R.id.mTvDesc)?.text = "暂未开通普通会员"
        view!!.findViewById<ImageView>(R.id.mIvLevel)?.setImageResource(R.mipmap.icon_ordinary_vip_level_bg)
        view!!.findViewById<TextView>(R.id.mTvPrice)?.setBackgroundResource(R.drawable.shape_ordinary_price_bg)

        // TextUtils.equals accepts null on either side. A level of "1" shows the renew label,
        // while "2", "3" or a null mVipData shows the open label.
        if (TextUtils.equals(mVipData?.member_level_id, "1")) {
            view!!.findViewById<TextView>(R.id.mTvPrice)?.text = "${mEntity?.note}  立即续费"
        } else {
            view!!.findViewById<TextView>(R.id.mTvPrice)?.text = "${mEntity?.note}  立即开通"
        }
        view!!.findViewById<TextView>(R.id.mTvRights)?.text = "获得专享${mEntity?.privilege_count}项特权"

        view!!.findViewById<TextView>(R.id.mTvTitle)?.setTextColor(Color.parseColor("#34327C"))
        view!!.findViewById<TextView>(R.id.mTvDesc)?.setTextColor(Color.parseColor("#6D6CEB"))
        view!!.findViewById<TextView>(R.id.mTvPrice)?.setTextColor(Color.parseColor("#6D6CEB"))
        view!!.findViewById<TextView>(R.id.mTvRights)?.setTextColor(Color.parseColor("#6D6CEB"))

        // A tap made before the schemes load only starts a new fetch and shows nothing, so a later
        // tap is needed to open the dialog. Each setup run sets a fresh listener that replaces the
        // old one.
        view!!.findViewById<TextView>(R.id.mTvPrice)?.setOnClickListener {
            if (null == mListVipScheme) {
                getVipSchemeData()
            } else {
                activity?.let {
                    VipBuyDialog(
                        it, TYPE_VIP_ORDINARY, mEntity?.privilege_count ?: "", mListVipScheme!!, sizeStr
                    ) { _, _ ->

                    }.show()
                }
            }
        }
    }

    private fun setSeniorUi() {
        view!!.findViewById<TextView>(R.id.mTvTitle)?.text = "高级会员"
        view!!.findViewById<TextView>(R.id.mTvDesc)?.text = "暂未开通高级会员"
        view!!.findViewById<ImageView>(R.id.mIvLevel)?.setImageResource(R.mipmap.icon_senior_vip_level_bg)
        view!!.findViewById<TextView>(R.id.mTvPrice)?.setBackgroundResource(R.drawable.shape_senior_price_bg)

        // The same renew or open choice as the ordinary tier, matched against level "2".
        if (TextUtils.equals(mVipData?.member_level_id, "2")) {
            view!!.findViewById<TextView>(R.id.mTvPrice)?.text = "${mEntity?.note}  立即续费"
        } else {
            view!!.findViewById<TextView>(R.id.mTvPrice)?.text = "${mEntity?.note}  立即开通"
        }
        view!!.findViewById<TextView>(R.id.mTvRights)?.text = "获得专享${mEntity?.privilege_count}项特权"

        view!!.findViewById<TextView>(R.id.mTvTitle)?.setTextColor(Color.parseColor("#FADF99"))
        view!!.findViewById<TextView>(R.id.mTvDesc)?.setTextColor(Color.parseColor("#F5D1FF"))
        view!!.findViewById<TextView>(R.id.mTvPrice)?.setTextColor(Color.parseColor("#F5D1FF"))
        view!!.findViewById<TextView>(R.id.mTvRights)?.setTextColor(Color.parseColor("#F5D1FF"))

        view!!.findViewById<TextView>(R.id.mTvPrice)?.setOnClickListener {
            if (null == mListVipScheme) {
                getVipSchemeData()
            } else {
                activity?.let {
                    Timber.e("${mEntity?.name}，${mEntity?.privilege_count}")
                    VipBuyDialog(it, TYPE_VIP_SENIOR, mEntity?.privilege_count ?: "", mListVipScheme!!, sizeStr) { _, _ ->

                    }.show()
                }
            }
        }
    }

    private fun setCustomMadeUi() {
        view!!.findViewById<TextView>(R.id.mTvTitle)?.text = "私人订制"
        view!!.findViewById<TextView>(R.id.mTvDesc)?.text = "暂未开通私人订制"
        view!!.findViewById<ImageView>(R.id.mIvLevel)?.setImageResource(R.mipmap.icon_custom_made_vip_level_bg)
        view!!.findViewById<TextView>(R.id.mTvPrice)?.setBackgroundResource(R.drawable.shape_custom_made_price_bg)

        // The same renew or open choice, matched against level "3".
        if (TextUtils.equals(mVipData?.member_level_id, "3")) {
            view!!.findViewById<TextView>(R.id.mTvPrice)?.text = "${mEntity?.note}  立即续费"
        } else {
            view!!.findViewById<TextView>(R.id.mTvPrice)?.text = "${mEntity?.note}  立即开通"
        }
        view!!.findViewById<TextView>(R.id.mTvRights)?.text = "获得专享${mEntity?.privilege_count}项特权"

        view!!.findViewById<TextView>(R.id.mTvTitle)?.setTextColor(Color.parseColor("#F6DC93"))
        view!!.findViewById<TextView>(R.id.mTvDesc)?.setTextColor(Color.parseColor("#F6DC93"))
        view!!.findViewById<TextView>(R.id.mTvPrice)?.setTextColor(Color.parseColor("#F6DC93"))
        view!!.findViewById<TextView>(R.id.mTvRights)?.setTextColor(Color.parseColor("#F6DC93"))

        view!!.findViewById<TextView>(R.id.mTvPrice)?.setOnClickListener {
            if (null == mListVipScheme) {
                getVipSchemeData()
            } else {
                activity?.let {
                    Timber.e("${mEntity?.name}，${mEntity?.privilege_count}")
                    VipBuyDialog(it, TYPE_VIP_CUSTOM_MADE, mEntity?.privilege_count ?: "", mListVipScheme!!, sizeStr) { _, _ ->

                    }.show()
                }
            }
        }
    }

    /**
     * Starts the scheme fetch once up front, so the list is usually ready by the first tap on the
     * price label.
     */
    override fun initData() {
        getVipSchemeData()
    }

    /**
     * Also called from the click handlers whenever the list is still null, so every failed or
     * pending load is retried on the next tap.
     */
    private fun getVipSchemeData() {
        val mVipServiceProvider = getProvider(VipServiceProvider::class.java)
        requestHttpData(
            "getVipSchemeData",
            mVipServiceProvider.getVipSchemeData(),
            object : BaseResultObserver<VipSchemeEntity>() {
                override fun onRequestComplete(result: VipSchemeEntity?) {
                    // A null result or one that is not isReqSuccess leaves mListVipScheme
                    // unchanged. A later success overwrites any earlier list.
                    result?.let {
                        if (it.isReqSuccess) {
                            mListVipScheme = it.data
                        }
                    }
                }
            })
    }

    /**
     * 设置会员信息
     */
    private fun setVipLevel(
        mEntity: VipDataEntity?
    ) {
        // The level is stored before the setup rerun so the renew check sees it. The rerun resets
        // the description to the not-opened text, and the branches below then overwrite it.
        mVipData = mEntity
        when (mType) {
            TYPE_VIP_ORDINARY -> setOrdinaryUi()
            TYPE_VIP_SENIOR -> setSeniorUi()
            TYPE_VIP_CUSTOM_MADE -> setCustomMadeUi()
        }
        // The setup method has already written these same not-opened texts, so a null level leaves
        // the card showing not opened.
        if (null == mEntity) {
            when (mType) {
                TYPE_VIP_ORDINARY -> view!!.findViewById<TextView>(R.id.mTvDesc)?.text = "暂未开通普通会员"
                TYPE_VIP_SENIOR -> view!!.findViewById<TextView>(R.id.mTvDesc)?.text = "暂未开通高级会员"
                TYPE_VIP_CUSTOM_MADE -> view!!.findViewById<TextView>(R.id.mTvDesc)?.text = "暂未开通私人订制"
            }
        } else {
            //1是普通会员，2是高级会员，3是私人订制
            when (mEntity.member_level_id) {
                "1" -> {
                    if (mType == TYPE_VIP_ORDINARY) {
                        //普通会员
                        view!!.findViewById<TextView>(R.id.mTvDesc)?.text = "已开通普通会员"
                    }
                }
                "2" -> {
                    //高级会员
                    if (mType == TYPE_VIP_SENIOR) {
                        view!!.findViewById<TextView>(R.id.mTvDesc)?.text = "已开通高级会员"
                    }
                }
                "3" -> {
                    //私人订制
                    if (mType == TYPE_VIP_CUSTOM_MADE) {
                        view!!.findViewById<TextView>(R.id.mTvDesc)?.text = "已开通私人订制"
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread because setVipLevel changes views. It still needs the
     * fragment's view to exist, since view!! throws otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeVipData(event: VipLevelDataEvent) {
        setVipLevel(event.mEntity)
    }
}
