/*
 * Shows the detail screen for one group activity, identified by an "id" intent extra, and drives
 * its sign-up button. initData starts two requests: getDetail fills the views through setData, and
 * getDynamicAuthenticateType caches the authentication rule. setData stores mEntity and sets the
 * button's text, clickability and selection. A tap on the button then opens the team chat, goes
 * through checkBaoMing's authentication gate to the payment screen, or calls freeJoin. A
 * PaySucEvent of the group-bureau type reloads the detail, and the share icon builds a link from
 * mEntity and the cached user.
 */
package com.obnelix.ui.dynamic.zuju

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.adapter.GroupBureauDetailImgAdapter
import com.obnelix.adapter.GroupBureauImageNetAdapter
import com.obnelix.dialog.ToAuthDialog
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.dialog.ToIdentityAuthingDialog
import com.obnelix.event.PaySucEvent
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.popup.DynamicDetailSharePopup.OnItemClickListener
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicAuthenticateTypeEntity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.message.session.SessionTeamMessageActivity
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obnelix.ui.pay.SelectPayActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.ClipboardUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.wgw.photo.preview.PhotoPreview
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.DrawableIndicator
import com.youth.banner.util.BannerUtils

import kotlinx.android.synthetic.main.activity_group_bureau_detail.*

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * @desc    ：活动详情
 */
class GroupBureauDetailActivity : BaseActionBarActivity() {
    /**
     * Null until getDetail succeeds; the button handler, baoMing and the share popup all read it.
     */
    private var mEntity: GroupBureauDetailEntity? = null
    /**
     * Activity id taken from the intent in initData and sent with the detail and free-join
     * requests.
     */
    private var id = ""
    private lateinit var mAdapter: GroupBureauDetailImgAdapter
    /**
     * Assigned only when the authenticate-type request succeeds; checkBaoMing tests isInitialized
     * before reading it.
     */
    private lateinit var authenticateType: DynamicAuthenticateTypeEntity
    override fun setContentLayoutId(): Int {
        return R.layout.activity_group_bureau_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("")
            .setLeftBack()
            .setRightImage(R.mipmap.icon_group_bureau_share) {
                showShareDialog()
            }
        // Checks run in a fixed order: already joined opens the chat, a ticket above zero takes
        // the paid path, and only then does join_status "5" trigger a free join. For example,
        // is_join "0", ticket 0 and join_status "5" ends in freeJoin.
        mTvConfirm.setOnClickListener {
            if (TextUtils.equals("1", mEntity?.is_join)) {
                SessionTeamMessageActivity.start(this, mEntity?.tid)
            } else if (mEntity?.ticket!! > 0) {
                checkBaoMing()
            } else if (TextUtils.equals("5", mEntity?.join_status)) {
                // freeJoin's completion callback dismisses this dialog.
                showLoadDialog()
                freeJoin()
            }
        }

        mAdapter = GroupBureauDetailImgAdapter()
        mRvUser.adapter = mAdapter
    }

    /**
     * Passes the activity id and the ticket text that setData put into mTvTicket, tagged
     * TYPE_GROUPBUREAU so that onPaySuc can recognise the payment result.
     */
    private fun baoMing() {
        val tid = mEntity?.id!!
        val ticket: String = mTvTicket.text.toString()
        SelectPayActivity.start(this, 6, tid, ticket, "活动报名缴费", PaySucEvent.TYPE_GROUPBUREAU)
    }

    /**
     * If the rule has not arrived yet, this tap only requests it again and returns, so the user
     * must tap once more after it loads.
     */
    private fun checkBaoMing() {
        if (!::authenticateType.isInitialized) {
            getDynamicAuthenticateType()
            return
        }
        // Status "1" skips every per-type check and goes straight to payment.
        if (TextUtils.equals("1", authenticateType.status)) {
            baoMing()
        } else {
            // The type picks which cached user field gates payment: "1" checks new_user, "2"
            // profession_status and "3" identity_status. Any other type does nothing.
            when (authenticateType.type) {
                "1" -> {
                    if (CacheDataUtils.userInfoData?.new_user == "0") {
                        baoMing()
                    } else {
                        // When information_status is null, no dialog is shown and the tap has no
                        // effect.
                        CacheDataUtils.userInfoData?.information_status?.let {
                            ToEditInfoDialog(
                                this, it, ""
                            ).show()
                        }
                    }
                }
                "2" -> {
                    val userInfoEntity: UserInfoEntity? = CacheDataUtils.userInfoData
                    if (userInfoEntity?.profession_status == "1") {
                        baoMing()
                    } else if (userInfoEntity?.profession_status == "2") {
                        ToIdentityAuthingDialog(this, "").showDialog(
                            R.mipmap.ic_jobauth_ing,
                            "职业认证中…",
                            "你的职业正在认证中，点击催一下吧～"
                        )
                    } else {
                        // With profession status neither "1" nor "2", the job-certification screen
                        // opens only once identity_status is "1". Otherwise checkIdAuth shows a
                        // toast.
                        if (checkIdAuth(CacheDataUtils.userInfoData, "实名认证后可使用职业认证哦")) {
                            ProfileJobActivity.start(this)
                        }
                    }
                }
                "3" -> {
                    val userInfoEntity: UserInfoEntity? = CacheDataUtils.userInfoData
                    // Identity "2" shows the in-progress dialog; any other value, null included,
                    // shows the dialog that leads to authentication.
                    if (userInfoEntity?.identity_status == "1") {
                        baoMing()
                    } else if (userInfoEntity?.identity_status == "2") {
                        ToIdentityAuthingDialog(this, "").show()
                    } else {
                        ToAuthDialog(this, "").show()
                    }
                }
            }
        }
    }

    /**
     * 显示分享框
     */
    private fun showShareDialog() {
        // The link carries the activity id as target, the cached user id as uid and type=4. The
        // same string is reused by the copy action below.
        val shareLink =
            UrlConstants.getShareUrl() + "/h5/activity?target=" + mEntity?.id + "&uid=" + CacheDataUtils.userInfoData?.id + "&type=4"
        val web = UMWeb(shareLink)
        web.title = mEntity?.title
        // Falls back to the launcher icon when the cover is null or empty.
        web.setThumb(
            if (TextUtils.isEmpty(mEntity?.cover)) UMImage(
                this,
                R.mipmap.ic_launcher
            ) else UMImage(this, mEntity?.cover)
        )
        web.description = mEntity?.content
        // Of the popup callbacks, only save-image and copy do anything; the other four are left
        // empty.
        DynamicDetailSharePopup.create(this)
            .showMine(false, false,false, false)
            ?.setVisbility(View.INVISIBLE,View.INVISIBLE,View.GONE, View.GONE)
            ?.setUmShare(web)?.setOnitemClickLister(object : OnItemClickListener {
                override fun onBlackList() {
                }

                override fun onReport() {
                }

                override fun onCollect() {
                }

                override fun onDelete() {
                }

                override fun onSaveImg() {
                    // Opens the poster screen for the loaded entity, and does nothing before the
                    // detail has arrived.
                    mEntity?.let { GroupBureauDetailHbActivity.start(this@GroupBureauDetailActivity, it) }
                }

                override fun onCopy() {
                    ClipboardUtils.copyStrToClipboard(this@GroupBureauDetailActivity, shareLink)
                    showToast("复制成功")
                }

            })?.show(this.rootView)
    }

    override fun initData() {
        // An empty id shows a toast and closes the screen before any request is sent.
        id = this.intent.getStringExtra("id").toString()
        if (TextUtils.isEmpty(id)) {
            showToast("数据异常,请重试！")
            finish()
            return
        }
        // The load view shown here is hidden by getDetail's completion callback.
        showLoadView()
        getDetail()
        // Fetched up front so checkBaoMing can usually decide on the first tap without another
        // request.
        getDynamicAuthenticateType()
    }

    private fun getDetail() {
        // Completion hides both the load view (from initData) and the load dialog (from onPaySuc
        // or elsewhere), whatever the outcome. Only a successful result reaches setData, and
        // either error callback closes the activity.
        requestHttpData("getDetail", getProvider(DynamicServiceProvider::class.java).getGroupBureauDetail(id), object : BaseResultObserver<GroupBureauDetailEntity>() {
            override fun onRequestComplete(result: GroupBureauDetailEntity?) {
                showContentView()
                dismissLoadDialog()
                if (result?.isReqSuccess() == true) {
                    setData(result.data)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                finish()
            }

            override fun onRequestError(e: Throwable?) {
                super.onRequestError(e)
                finish()
            }

        })
    }

    private fun setData(data: GroupBureauDetailEntity?) {
        // Stored before the views are filled, so the click handler and share popup see the latest
        // detail.
        mEntity = data
        setTitleContent(data?.title)
        setBannerData(data?.photos)
        mTvTitle.text = data?.title
        mTvContent.text = data?.content
        mTvTime.text = "时间：" + data?.act_time
        mTvAddress.text = "地点：" + data?.address
        mTvJoinCount.text = "${data?.join_num}人"
        mTvComboTitle.text = data?.combo_title
        mTvPayment.text = data?.payment
        mTvTotal.text = "¥" + data?.total
        mTvTicket.text = "${data?.ticket}"
        mTvDeadline.text = "报名截止时间：" + data?.deadline
        mTvNotes.text = "${data?.remark}"

        /**
         * is_join等于1直接进入群聊
         * is_join等于0在显示状态
         */
        if (TextUtils.equals("1", mEntity?.is_join)) {
            // is_join "1" takes priority over join_status and always offers the chat.
            mTvConfirm.isClickable = true
            mTvConfirm.isSelected = true
            mTvConfirm.text = "进入群聊"
        } else {
            // Statuses "2", "3" and "4" disable the button and clear its selection. Any status not
            // listed leaves the button as it was.
            when (mEntity?.join_status) {
                "0" -> {
                    mTvConfirm.isClickable = true
                    mTvConfirm.text = "立即报名"
                    mTvConfirm.isSelected = true
                }
                "1" -> {
                    mTvConfirm.isClickable = true
                    mTvConfirm.text = "进入群聊"
                    mTvConfirm.isSelected = true
                }
                "2" -> {
                    mTvConfirm.isClickable = false
                    mTvConfirm.text = "人员已满"
                    mTvConfirm.isSelected = false
                }
                "3" -> {
                    mTvConfirm.isClickable = false
                    mTvConfirm.text = "报名截止"
                    mTvConfirm.isSelected = false
                }
                "4" -> {
                    mTvConfirm.isClickable = false
                    mTvConfirm.text = "正在审核"
                    mTvConfirm.isSelected = false
                }
                "5" -> {
                    mTvConfirm.isClickable = true
                    mTvConfirm.text = "免费报名"
                    mTvConfirm.isSelected = true
                }
            }
        }

        // Hands the list of joined users to the horizontal user adapter.
        mAdapter.setNewInstance(data?.users)
    }

    /**
     * 检查实名认证：已通过返回true；认证中时弹出toastText，否则提示先完成实名认证
     * userInfoEntity 个人数据
     * toastText 实名认证中时弹出的Toast
     */
    private fun checkIdAuth(userInfoEntity: UserInfoEntity?, toastText: String): Boolean {
        var suc = false
        //通过实名认证
        if (userInfoEntity?.identity_status == "1") {
            suc = true
        } else if (userInfoEntity?.identity_status == "2") {
            ToastUtils.show(toastText)
        } else {
            // A null userInfoEntity also ends up here, so the result is false.
            ToastUtils.show("请先完成实名认证")
        }
        return suc
    }

    private fun setBannerData(mList: MutableList<String>?) {
        // Separate copy of the URLs for the full-screen preview, empty when mList is null.
        val urlList = java.util.ArrayList<String>()
        if (mList != null) {
            urlList.addAll(mList)
        }
        val mark: Banner<String, GroupBureauImageNetAdapter> = findViewById(R.id.mConvenientBanner2)
        val display: IntArray = ToolsUtil.getSystemDisplay(this)
        // The banner is made square, each side being the first value from getSystemDisplay minus
        // 30dp. For example, 1080 minus 90px (30dp at a density of 3) gives 990.
        val bannerH: Int = display[0] - AutoSizeUtils.dp2px(this, 30f)
        val params: ViewGroup.LayoutParams? = mark.layoutParams
        if (params != null) {
            params.width = bannerH
        }
        if (params != null) {
            params.height = bannerH
        }
        mark.layoutParams = params
        // Slides change every 10000 ms when auto-loop is on.
        mark.setLoopTime(10000)
        val adapter = GroupBureauImageNetAdapter(this, mList)
        // Tapping a slide opens the preview at that slide's position, across all image URLs and
        // loaded through Glide.
        adapter.setOnBannerListener { data, position ->
            PhotoPreview.with(this).defaultShowPosition(position).sources(urlList)
                .imageLoader { _, uri, imageView ->
                    GlideApp.with(this).load(uri).into(imageView)
                }
                .build().show(mark)
        }
        // The indicator drawable pair is chosen by image count; a null list counts as 0.
        mark.setIndicator(getPageIndicaor2(mList?.size ?: 0))
        mark.setIndicatorGravity(IndicatorConfig.Direction.CENTER)
        mark.setIndicatorMargins(IndicatorConfig.Margins(0, 0, 0, BannerUtils.dp2px(15.5f)))
        mark.setAdapter(adapter)
        // Auto-loop runs only with two or more images.
        mark.isAutoLoop((mList?.size ?: 0) > 1)
    }

    /**
     * Counts 3 to 6 get their own drawable pair; any other count, including 0, 1 or more than 6,
     * uses the pair for 2.
     */
    private fun getPageIndicaor2(size: Int): DrawableIndicator {
        return when(size){
            3->{
                DrawableIndicator(this, R.mipmap.shape_banner_3_false, R.mipmap.shape_banner_3_true)
            }
            4->{
                DrawableIndicator(this, R.mipmap.shape_banner_4_false, R.mipmap.shape_banner_4_true)
            }
            5->{
                DrawableIndicator(this, R.mipmap.shape_banner_5_false, R.mipmap.shape_banner_5_true)
            }
            6->{
                DrawableIndicator(this, R.mipmap.shape_banner_6_false, R.mipmap.shape_banner_6_true)
            }
            else->{
                DrawableIndicator(this, R.mipmap.shape_banner_2_false, R.mipmap.shape_banner_2_true)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuc(event: PaySucEvent) {
        // TYPE_GROUPBUREAU is the pay type passed by baoMing, so only payments made for this
        // sign-up reload the detail, 300 ms after the event.
        if (event.type == PaySucEvent.TYPE_GROUPBUREAU) {
            Handler(Looper.getMainLooper()).postDelayed({
                // The dialog is dismissed again in getDetail's completion callback.
                showLoadDialog()
                getDetail()
            }, 300)

        }
    }

    private fun getDynamicAuthenticateType() {
        // A failed or unsuccessful request leaves authenticateType unset, so the next tap in
        // checkBaoMing requests it again.
        requestHttpData("getDynamicAuthenticateType", getProvider(UserServiceProvider::class.java).dynamicAuthenticateType, object : BaseResultObserver<DynamicAuthenticateTypeEntity?>(false, false) {
            override fun onRequestComplete(result: DynamicAuthenticateTypeEntity?) {
                if (result?.isReqSuccess() == true) {
                    authenticateType = result.data
                }
            }
        })
    }

    /**
     * On success the button switches to the same disabled "reviewing" state that setData shows for
     * join_status "4", without reloading the detail. A failure only dismisses the dialog.
     */
    private fun freeJoin() {
        requestHttpData("freeJoin", getProvider(DynamicServiceProvider::class.java).freeJoin(id), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result?.isReqSuccess() == true) {
                    showToast("申请成功，请耐心等待审核")
                    mTvConfirm.isClickable = false
                    mTvConfirm.text = "正在审核"
                    mTvConfirm.isSelected = false
                }
            }

        })
    }

    companion object {
        /**
         * 开启当前Activity
         */
        fun start(mContext: Context?, id: String) {
            // A null context starts nothing.
            mContext?.let {
                val intent = Intent(mContext, GroupBureauDetailActivity::class.java)
                intent.putExtra("id", id)
                mContext.startActivity(intent)
            }
        }
    }
}
