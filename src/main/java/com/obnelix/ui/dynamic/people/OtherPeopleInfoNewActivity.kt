/*
 * Shows another user's profile, picked by the "userId" extra, and lets the viewer like them, chat,
 * share, report or blacklist them, and play their voice introduction. initView wires the click
 * handlers and list adapters and leaves the screen in its loading state. initData then fetches the
 * profile and the bean-exchange plan, and setUserData turns the profile into views and into the
 * fields the handlers read later. hasLike and superLikeNum decide what the main button does,
 * mVoicePath and mVoiceLen drive playback, and mOtherPeopleInfoDataEntity feeds the share popup
 * and the match dialog. Each action goes through requestHttpData and updates the views in its
 * callback.
 */
package com.obnelix.ui.dynamic.people

import androidx.lifecycle.Lifecycle
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.BannerImageNetAdapter
import com.obnelix.adapter.FlowTagUserDetailAdapter
import com.obnelix.adapter.OtherPeopleInfoDynamicImgAdapter
import com.obnelix.adapter.OtherPeopleInfoQaAdapter
import com.obnelix.adapter.UserInfoAdapter
import com.obnelix.dialog.LikeMatchSuccessDialog
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.dialog.ToRegistDialog
import com.obnelix.dialog.UserYydUseDialogNew
import com.obnelix.dialog.VipBuyInfoDialog
import com.obnelix.event.AddBlackListEvent
import com.obnelix.event.CancelSuperLikeEvent
import com.obnelix.event.ClearHongniangUnReadEvent
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.im.DaZhaoHuAchment
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.dynamic.UserPostActivity
import com.obnelix.ui.message.SessionContentActivity
import com.obnelix.ui.mine.user.edit.PersonCenterTagEntity
import com.obnelix.ui.mine.user.info.PhotoAlbumsEntity
import com.obnelix.ui.mine.user.profile.ProfileBaseUserFirstStepNewActivity
import com.obnelix.ui.mine.user.yyd.YydUsePlansEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.CountDownTimer
import com.obnelix.utils.MediaPlayerUtils
import com.obnelix.utils.MySnapHelper
import com.obnelix.weight.EasyGuideLayer
import com.obnelix.weight.GuideItem
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.event.EventSubscribeService
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToastUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.DrawableIndicator
import com.youth.banner.indicator.Indicator
import com.youth.banner.util.BannerUtils
import com.zhy.view.flowlayout.TagFlowLayout

import java.io.File

import kotlinx.android.synthetic.main.activity_other_people_info_new.*

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

class OtherPeopleInfoNewActivity : BaseActionBarActivity() {
    companion object {
        /**
         * Does nothing when context is null. FLAG_ACTIVITY_NEW_TASK lets a non-activity context,
         * such as the application context, launch the screen. The id travels as the "userId" extra
         * that initData reads back.
         */
        fun start(context: Context?, userId: String) {
            context?.apply {
                val intent = Intent(this, OtherPeopleInfoNewActivity::class.java)
                intent.putExtra("userId", userId)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_other_people_info_new
    }

    /**
     * Rebuilt for each playback by initPlayCDTimer and cancelled when playback stops, in onStop
     * and in onDestroy.
     */
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Set by the player listener's onPlayStart and cleared by onPlayEnd or onStop. The voice
     * button reads it to choose between stopping and starting.
     */
    private var isPlayVoice = false
    /**
     * Clip length in seconds, copied from voice_introduction_time, and the total length of the
     * countdown.
     */
    private var mVoiceLen = 0
    private var mAdapter: FlowTagUserDetailAdapter? = null
    /**
     * Remaining like count parsed from like_count_rest. When it is 0, a tap on the main button
     * opens the exchange dialog instead of liking; yydExchange raises it and superLike lowers it.
     */
    private var superLikeNum = 0
    private var vipBuyInfoDialog: VipBuyInfoDialog? = null
    /**
     * Empty until initData reads the extra. Every request and chat launch on this screen uses it
     * as the target user.
     */
    var mUserId: String = ""
    private var mVoicePath: String = ""
    var mOtherPeopleInfoDataEntity: OtherPeopleInfoDataEntity? = null
    /**
     * True once the viewer has liked this user, whether from the server's is_like or after a
     * successful superLike. While true, the main button only opens chat, and the share popup
     * carries the cancel-like view.
     */
    private var hasLike = false
    /**
     * Filled asynchronously by getYydPopup and may still be null when the exchange dialog opens,
     * which is why the dialog arguments are read null-safely.
     */
    var yydUsePlansEntity: YydUsePlansEntity? = null
    private var otherPeopleInfoDynamicImgAdapter:OtherPeopleInfoDynamicImgAdapter?=null
    private var otherPeopleInfoQaAdapter:OtherPeopleInfoQaAdapter?=null

    /**
     * Nickname from the last profile load, passed to the chat screen.
     */
    private var mUserName: String = ""

    /**
     * Read once when the activity is constructed. When true, most actions show a registration
     * prompt instead of running.
     */
    private var isPerview = CacheDataUtils.getIsPerview()

    /**
     * Only wires listeners and adapters; no profile data exists yet. The screen ends in the
     * loading state through showLoadView and switches to content after getOtherPeopleInfoData
     * succeeds.
     */
    override fun initView(savedInstanceState: Bundle?) {

        initStatusBarView()
        mLayoutBack?.setOnClickListener {
            onBackPressed()
        }

        vipBuyInfoDialog = VipBuyInfoDialog(this)

        // Love-letter entry. Preview users get the registration prompt, and users whose new_user
        // is "0" open the letter screen. Others see the edit-info dialog built from
        // information_status, and nothing at all if that value is null.
        mIvWritingLoveLetters?.setOnClickListener {
            if (isPerview){
                ToRegistDialog(this, getString(R.string.toregist_home_tips)).show()
            }else{
                if (CacheDataUtils.userInfoData?.new_user == "0") {
                    MobclickAgent.onEvent(this, "home_user_loveLetter")
                    WritingLoveLettersActivity.start(this, mUserId, "")
                } else {
                    val infomationText = CacheDataUtils.userInfoData?.information_status
                    infomationText?.apply {
                        ToEditInfoDialog(this@OtherPeopleInfoNewActivity, this, "").show()
                    }
                }
            }
        }

        // Toggles playback. While playing, it stops the player, restores the static icon and
        // cancels the countdown. Otherwise it asks for the storage permission and plays only if
        // every requested permission is granted.
        mLayoutVoiceYL?.setOnClickListener {
            if (isPlayVoice) {
                MediaPlayerUtils.getInstance().stopVoice()
                mIvyy?.setImageResource(R.mipmap.icon_voice_yl)
                mCountDownTimer?.cancel()
                isPlayVoice = false
            } else {
                val permission: Array<String> = arrayOf(
                    Permission.MANAGE_EXTERNAL_STORAGE
                )
                XXPermissions.with(this).permission(permission)
                    .request { permissions: List<String?>?, allGranted: Boolean ->
                        if (allGranted) {
                            playVoice()
                        } else {
                            ToastUtils.makeText("权限获取,无法播放语音")
                        }
                    }
            }
        }

        // Opens a private chat with this user, passing false and "0", the same arguments as
        // mLayoutSuperSession.
        mTvAddFriend?.setOnClickListener {
            SessionContentActivity.start(this, mUserId, mUserName,
                false,
                "0"
            )
        }

        // The main button has three roles. After a like, it opens chat only when like_eachother is
        // "1". With no like and a count of 0, it offers the exchange dialog, whose callback hands
        // the chosen value to yydExchange. Otherwise it likes through superLike. Users whose
        // new_user is not "0" get the edit-info dialog in the first and last cases.
        mLayoutSuperLike.setOnClickListener {
            if (isPerview){
                ToRegistDialog(this, getString(R.string.toregist_home_tips)).show()
            }else{
                if (hasLike) {
                    if (CacheDataUtils.userInfoData?.new_user == "0") {
                        if (TextUtils.equals(mOtherPeopleInfoDataEntity?.like_eachother, "1")) {
                            // performClick runs mTvAddFriend's listener even though setUserData
                            // hides that view for mutual likes, so both paths share one chat
                            // launch.
                            mTvAddFriend.performClick()
                        }
                    } else {
                        val infomationText = CacheDataUtils.userInfoData?.information_status
                        infomationText?.apply {
                            ToEditInfoDialog(this@OtherPeopleInfoNewActivity, this, "").show()
                        }
                    }
                } else {
                    if (superLikeNum == 0) {
                        UserYydUseDialogNew(this, "使用又又豆兑换认识次数", "开通会员可增加每日认识次数",
                            "认识一下", "立即兑换", "${yydUsePlansEntity?.no}次", yydUsePlansEntity?.unit_price) {
                            yydExchange(it)
                        }.show()
                    } else {
                        if (CacheDataUtils.userInfoData?.new_user == "0") {
                            superLike()
                        } else {
                            val infomationText = CacheDataUtils.userInfoData?.information_status
                            infomationText?.apply {
                                ToEditInfoDialog(this@OtherPeopleInfoNewActivity, this, "").show()
                            }
                        }
                    }
                }
            }
        }

        // More button. It builds a share link with the target id, the viewer's id and type=1; for
        // example, target 42 and viewer 7 give ".../h5/person?target=42&uid=7&type=1". The same
        // URL goes to the share item listener.
        mIvReport?.setOnClickListener {
            MobclickAgent.onEvent(this,"home_user_clickMore")
            if (isPerview){
                ToRegistDialog(this, getString(R.string.toregist_square_tips)).show()
            }else{
                val targetUrl: String =
                    UrlConstants.getShareUrl() + "/h5/person?target=$mUserId&uid=" + CacheDataUtils.userInfoData?.id + "&type=1"
                val web = UMWeb(targetUrl)
                val mShareConfig: OtherPeopleInfoDataEntity.ShareConfig? = mOtherPeopleInfoDataEntity?.share_config
                web.title = mShareConfig?.title
                var umWeb: UMImage
                // An empty or missing share icon falls back to the app launcher image as the
                // thumbnail.
                if (TextUtils.isEmpty(mShareConfig?.icon)) {
                    umWeb = UMImage(this, R.mipmap.ic_launcher)
                } else {
                    umWeb = UMImage(this, mShareConfig?.icon)
                }
                web.setThumb(umWeb)
                web.description = mShareConfig?.description
                // A fresh cancel-like view is inflated on each tap. Its confirm calls superLike,
                // which takes the cancel branch because the view is only attached while hasLike is
                // true.
                val view: View = LayoutInflater.from(this).inflate(R.layout.layout_cancel_like,null)

                // The builder chain returns nullable values, so the popup and every later call on
                // it are null-safe; a null popup simply shows nothing.
                val popup = DynamicDetailSharePopup
                    .create(this)
                    .showMine(false, isShowDelect = true, isShowReport = true, isShowCopy = false)
                    ?.setUmShare(web)
                    ?.setOnitemClickLister(ShareItemClickListener(this, targetUrl))

                view.findViewById<TextView>(R.id.mTvConfirm).setOnClickListener {
                    popup?.dismiss()
                    superLike()
                }
                view.findViewById<TextView>(R.id.mTvCancel).setOnClickListener {
                    popup?.dismiss()
                }

                if (hasLike) {
                    popup?.setExtendView(view)
                }

                popup?.show(rootView)
            }
        }

        // The matchmaker entry reads the cached matchmaker data on each tap. When none exists it
        // shows a toast. Otherwise it opens that chat with true and "2" and posts
        // ClearHongniangUnReadEvent for subscribers to clear the unread state. Incomplete profiles
        // get the edit-info dialog instead.
        mIvHongniang?.setOnClickListener{
            val mHongniangData = CacheDataUtils.hongniangData
            if (isPerview){
                ToRegistDialog(this, getString(R.string.toregist_home_tips)).show()
            }else{
                if (mHongniangData == null){
                    showToast("你还没有红娘客服")
                }else{
                    MobclickAgent.onEvent(this,"home_user_procurer")
                    val mHongNiangName = mHongniangData.nickname

                    if (CacheDataUtils.userInfoData?.new_user == "0"){
                        SessionContentActivity.start(this, mHongniangData.user_id ?: "", mHongNiangName, true, "2")
                        EventBus.getDefault().post(ClearHongniangUnReadEvent())
                    }else{
                        val infomationText = CacheDataUtils.userInfoData?.information_status
                        infomationText?.apply {
                            ToEditInfoDialog(this@OtherPeopleInfoNewActivity, this, "").show()
                        }
                    }
                }
            }
        }

        // Opens this user's full post list.
        mTvDynamicMore.setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                UserPostActivity.start(this@OtherPeopleInfoNewActivity,mUserId)
            }
        })

        // Chat entry that setUserData shows for viewers whose role is not "0", in place of the
        // like controls.
        mLayoutSuperSession?.setOnClickListener {
            SessionContentActivity.start(this, mUserId, mUserName,
                false,
                "0"
            )
        }

        // Second tag row. The adapter starts with null data, and setUserData fills it through
        // refresh with the salary, profession and constellation tags. FlexWrap.WRAP lets the chips
        // flow onto new lines.
        mAdapter = FlowTagUserDetailAdapter(this, null)
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        rvJCinfoTag.layoutManager = flexboxLayoutManager
        rvJCinfoTag.adapter = mAdapter

        // Tapping any thumbnail opens the whole post list; position is ignored.
        otherPeopleInfoDynamicImgAdapter = OtherPeopleInfoDynamicImgAdapter()
        otherPeopleInfoDynamicImgAdapter!!.setOnItemClickListener { adapter, view, position ->
            UserPostActivity.start(this, mUserId)
        }

        rvDynamicImg.adapter = otherPeopleInfoDynamicImgAdapter

        // Only mIvAgree is registered as a child click. Its handler flips the answer's flag: 0
        // becomes 1 (agree), and any other value, including a missing item, becomes 0.
        otherPeopleInfoQaAdapter = OtherPeopleInfoQaAdapter()
        otherPeopleInfoQaAdapter!!.addChildClickViewIds(R.id.mIvAgree)

        otherPeopleInfoQaAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.mIvAgree) {
                val isOpen = if (otherPeopleInfoQaAdapter?.getItem(position)?.flag == 0) 1 else 0
                changeQuestionView(mUserId, position, isOpen)
            }
        }

        rvQa.adapter = otherPeopleInfoQaAdapter

        // Attaches MySnapHelper to the Q&A list to control where scrolling settles.
        val snapHelper2 = MySnapHelper()
        snapHelper2.attachToRecyclerView(rvQa)

        showLoadView()
    }

    /**
     * A missing extra leaves mUserId empty. The profile and the exchange plan are requested
     * independently, so they can arrive in either order.
     */
    override fun initData() {

        mUserId = intent?.getStringExtra("userId") ?: ""

        getOtherPeopleInfoData()
        getYydPopup()
    }

    /**
     * A retry reloads only the profile; the exchange plan is not requested again.
     */
    override fun onReLoadData() {
        super.onReLoadData()
        getOtherPeopleInfoData()
    }

    /**
     * 获取用户信息
     */
    private fun getOtherPeopleInfoData() {
        // On success it fills the views, then after 100 ms on the main looper shows the content
        // and runs the new-user guide. Result code "-101" closes the screen, and any other
        // failure, including a null result, shows the error view.
        requestHttpData("getOtherPeopleInfoData",
            getProvider(UserServiceProvider::class.java).getOtherPeopleInfoData(mUserId),
            object : BaseResultObserver<OtherPeopleInfoDataEntity?>() {
                override fun onRequestComplete(result: OtherPeopleInfoDataEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        setUserData(result.data)
                        Handler(Looper.getMainLooper()).postDelayed({
                            showContentView()
                            initGuideView()
                        }, 100)
                    } else {
                        if (TextUtils.equals(result?.code,"-101")){
                            finish()
                        }else{
                            showErrorView()
                        }
                    }
                }
            })
    }

    /**
     * Wraps each photo URL in a PhotoAlbumsEntity, keeping the order, and posts the banner setup
     * 100 ms later on the calling thread's looper.
     */
    private fun getPhotoAlbumsData(list: List<String>) {
        val mList: ArrayList<PhotoAlbumsEntity> = ArrayList()
        var entity: PhotoAlbumsEntity
        for (path in list) {
            entity = PhotoAlbumsEntity()
            entity.image = path
            mList.add(entity)
        }
        Handler(Looper.myLooper()!!).postDelayed({ setBannerData(mList) }, 100)
    }

    /**
     * The LocalMedia list mirrors mList index for index, so the banner position tapped opens the
     * same photo in full-screen preview.
     */
    private fun setBannerData(mList: ArrayList<PhotoAlbumsEntity>) {
        val photoList = mList.map {
            val photo = LocalMedia()
            photo.path = it.image
            photo
        }

        val params: ViewGroup.LayoutParams? = mConvenientBanner2.layoutParams

        // Width is the screen width minus 30dp and height is width × 1.2521. For example, 1080 px
        // at 3× density gives 1080 − 90 = 990 px wide and (990 × 1.2521).toInt() = 1239 px tall.
        val nowidth = ToolsUtil.getSystemDisplay(this)[0] - AutoSizeUtils.dp2px(this, 30F)
        val noheight = (nowidth * 1.2521f).toInt()

        if (params != null) {
            params.width = nowidth
        }
        if (params != null) {
            params.height = noheight
        }
        mConvenientBanner2.layoutParams = params
        // Pages change every 10 seconds, but only while auto-loop is enabled below.
        mConvenientBanner2.setLoopTime(10 * 1000)
        val listAdapter = BannerImageNetAdapter(this, mList)
        listAdapter.setOnBannerListener { data, position ->
            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style)
                .isNotPreviewDownload(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .openExternalPreview(position, photoList)
        }
        mConvenientBanner2
            .setIndicator(getPageIndicaor2(mList.size) as Indicator?)
            .setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            .setIndicatorMargins(IndicatorConfig.Margins(0,0,0, BannerUtils.dp2px(15.5f)))
            .setAdapter(listAdapter)

        // A single photo, or none, does not auto-loop.
        mConvenientBanner2.isAutoLoop(mList.size > 1)
    }

    /**
     * Picks the indicator drawables by photo count: 3, 4, 5 and 6 have their own pair. Any other
     * count, including 0, 1, 2 or 7 and more, uses the 2-item pair.
     */
    private fun getPageIndicaor2(size: Int): DrawableIndicator {
        when (size) {
            3 -> {
                return DrawableIndicator(
                    this, R.mipmap.shape_banner_3_false,
                    R.mipmap.shape_banner_3_true
                )
            }
            4 -> {
                return DrawableIndicator(
                    this, R.mipmap.shape_banner_4_false,
                    R.mipmap.shape_banner_4_true
                )
            }
            5 -> {
                return DrawableIndicator(
                    this, R.mipmap.shape_banner_5_false,
                    R.mipmap.shape_banner_5_true
                )
            }
            6 -> {
                return DrawableIndicator(
                    this, R.mipmap.shape_banner_6_false,
                    R.mipmap.shape_banner_6_true
                )
            }
            else -> {
                return DrawableIndicator(
                    this, R.mipmap.shape_banner_2_false,
                    R.mipmap.shape_banner_2_true
                )
            }
        }
    }

    //设置数据
    private fun setUserData(mEntity: OtherPeopleInfoDataEntity?) {
        mOtherPeopleInfoDataEntity = mEntity
        val list = mEntity?.photo_albums
        getPhotoAlbumsData(list!!)

        // self "2" shows the mLayoutSelf block, and its tip text is set either way.
        if (TextUtils.equals(mEntity?.self, "2")) {
            mLayoutSelf.visibility = View.VISIBLE
        } else {
            mLayoutSelf.visibility = View.GONE
        }
        mTvSelfTips.text = mEntity?.tip_message

        mUserName = mEntity?.nickname ?: ""

        // Only sex "1" and "2" set an icon. Other values leave mIvSex as the layout defines it.
        if (mEntity?.sex == "1") {
            mIvSex.visibility = View.VISIBLE
            mIvSex.setImageResource(R.mipmap.icon_nan_sex)
        } else if (mEntity?.sex == "2") {
            mIvSex.visibility = View.VISIBLE
            mIvSex.setImageResource(R.mipmap.icon_nv_sex)
        }

        if (TextUtils.equals(mEntity?.identity_status,"1")){
            mIvIdAuth.setImageResource(R.drawable.ic_home_user_1)
        }else{
            mIvIdAuth.setImageResource(R.drawable.ic_home_user_2)
        }

        mTvIdAuth.text = mEntity?.identity_status_text

        mTvNickname?.text = mEntity?.nickname ?: ""


        // Profession status "1" shows the verified job block. The same condition keeps the
        // profession out of the second tag row further down, so it is not shown twice.
        if (TextUtils.equals(mEntity?.profession_status,"1")) {
            mLayoutJobAuth.visibility = View.VISIBLE
        }else{
            mLayoutJobAuth.visibility = View.GONE
        }

        val job = mEntity?.industry
        val job2 = mEntity?.profession_name

        mTvJobAuth.text = job
        mTvJobAuth2.text = job2

        // A null like_count_rest counts as 0, which routes the main button to the exchange dialog.
        superLikeNum = mEntity?.like_count_rest?.toInt() ?: 0

        // A null role is treated as "0". For role "0", is_like and like_eachother choose the
        // button state: chat, waiting, or "get to know" with the count, such as "认识一下（3）". Other
        // roles hide the like area and show the chat entry.
        if ((CacheDataUtils.userInfoData?.role ?: "0") == "0"){
            if (TextUtils.equals(mEntity?.is_like, "1")) {
                hasLike = true
                if (TextUtils.equals(mEntity?.like_eachother, "1")) {
                    mIvHongniang?.visibility = View.GONE
                    mTvAddFriend?.visibility = View.GONE
                    mIvLikeStatus.visibility = View.VISIBLE
                    mIvLikeStatus.setImageResource(R.drawable.ic_talk)
                    mTvSuperLike.text = "去聊天"
                    mLayoutSuperLike.setBackgroundResource(R.drawable.shape_green_round_btn_noselted_10)
                } else {
                    mTvSuperLike.text = "等待对方回复"
                    mLayoutSuperLike.setBackgroundResource(R.drawable.shape_super_like_gray_btn)
                    mIvLikeStatus.visibility = View.GONE
                }
            } else {
                hasLike = false
                mTvSuperLike.text = "认识一下（$superLikeNum）"
                mIvLikeStatus.visibility = View.VISIBLE
                mIvLikeStatus.setImageResource(R.drawable.ic_hi)
                mLayoutSuperLike.setBackgroundResource(R.drawable.shape_green_round_btn_noselted_10)

                // When the server reports no like, CancelSuperLikeEvent is posted so that
                // subscribers drop any like state they hold for this user.
                EventBus.getDefault().post(CancelSuperLikeEvent(mUserId, ""))
            }
        }else{
            mLayoutUser.visibility = View.GONE
            mLayoutSuperSession.visibility = View.VISIBLE
        }

        if (TextUtils.isEmpty(mEntity?.voice_introduction)){
            mLayoutVoice?.visibility = View.GONE
        }else{
            mLayoutVoice?.visibility = View.VISIBLE
            val voiceLen = mEntity?.voice_introduction_time ?: 0
            // Pads single-digit lengths with a zero: 7 gives "00:07s" and 15 gives "00:15s". The
            // same format is used by the countdown.
            val voiceTime = if (voiceLen > 9){
                "00:${voiceLen}s"
            }else{
                "00:0${voiceLen}s"
            }
            mTvVoiceTime?.text = voiceTime
            mVoiceLen = voiceLen
            mVoicePath = mEntity?.voice_introduction ?: ""
        }

        // Roles "1" and "2" also hide the like label and the session layout, overriding whatever
        // the branch above set.
        if (TextUtils.equals(CacheDataUtils.userInfoData?.role, "1") || TextUtils.equals(
                CacheDataUtils.userInfoData?.role,
                "2"
            )
        ) {
            mTvSuperLike.visibility = View.GONE
            mLayoutSession.visibility = View.GONE
            mLayoutSuperSession.visibility = View.VISIBLE
        }

        // First tag row: age, height, address and education, each added only when non-empty, in
        // that order.
        val tagList: MutableList<PersonCenterTagEntity> = ArrayList()
        if (!TextUtils.isEmpty(mEntity?.age)) {
            tagList.add(PersonCenterTagEntity("", "${mEntity?.age}岁"))
        }
        if (!TextUtils.isEmpty(mEntity?.height)) {
            tagList.add(PersonCenterTagEntity("", "${mEntity?.height}cm"))
        }
        if (!TextUtils.isEmpty(mEntity?.address_text)) {
            tagList.add(PersonCenterTagEntity("", mEntity?.address_text.toString()))
        }
        if (!TextUtils.isEmpty(mEntity?.education_name)) {
            tagList.add(PersonCenterTagEntity("", mEntity?.education_name.toString()))
        }

        val userInfoAdapter = UserInfoAdapter(tagList)
        rvUserInfo.adapter = userInfoAdapter

        val tagList2: MutableList<PersonCenterTagEntity> = ArrayList()

        if (!TextUtils.isEmpty(mEntity?.salary)) {
            tagList2.add(PersonCenterTagEntity("", "年收入:${mEntity?.salary}"))
        }

        // The profession tag is skipped when it is empty, equals "未知", or is already shown as
        // verified.
        if (!TextUtils.isEmpty(mEntity?.profession_name) && !TextUtils.equals(mEntity?.profession_name,"未知") && !TextUtils.equals(mEntity?.profession_status,"1")) {
            tagList2.add(PersonCenterTagEntity("", "职业:${mEntity?.profession_name}"))
        }
        if (!TextUtils.isEmpty(mEntity?.constellation_name)) {
            tagList2.add(PersonCenterTagEntity("", "星座:${mEntity?.constellation_name}"))
        }
        mAdapter?.refresh(tagList2)

        mTvAboutUs?.text = mEntity?.introduction ?: ""

        // Merges dispositions, interests and addictions into one label list in that order. Null
        // groups are skipped, and if all three are empty the label section is hidden below.
        val mList2: MutableList<OtherPeopleInfoDataEntity.LabelEntity> = ArrayList()
        mEntity?.dispositions?.apply {
            mList2.addAll(this)
        }
        mEntity?.interests?.apply {
            mList2.addAll(this)
        }
        mEntity?.addictions?.apply {
            mList2.addAll(this)
        }

        setTagLabel(mTagCharacterLabel,mList2)

        mTvFeeling?.text = mEntity?.feeling ?: ""
        mTvLikeTa?.text = mEntity?.favorite ?: ""

        mLayoutUserId?.text = "ID:${mEntity?.id ?: ""}"

        if (TextUtils.isEmpty(mEntity?.introduction) || TextUtils.equals(mEntity?.introduction, "暂未填写")) {
            mLayoutAboutUs?.visibility = View.GONE
        }
        
        // A wish that contains "无" is shown as given. Anything else is placed inside the "期望在…结婚"
        // sentence; an empty value hides the line.
        if (mEntity?.expect_wedding!!.isNotEmpty()) {
            mTvJhTime.visibility = View.VISIBLE
            mTvJhTime.text = if (mEntity.expect_wedding!!.contains("无")){
                "${mEntity.expect_wedding}"
            }else{
                "期望在${mEntity.expect_wedding}结婚"
            }
        } else {
            mTvJhTime.visibility = View.GONE
        }

        // The feeling and favourite sections are hidden when empty or equal to the "暂未填写"
        // placeholder, the same rule as for the introduction.
        if (TextUtils.isEmpty(mEntity?.feeling) || TextUtils.equals(mEntity?.feeling, "暂未填写")) {
            mLayoutFeeling?.visibility = View.GONE
        }
        if (TextUtils.isEmpty(mEntity?.favorite) || TextUtils.equals(mEntity?.favorite, "暂未填写")) {
            mLayoutLikeTa?.visibility = View.GONE
        }
        if (mList2.isEmpty()) {
            mLayoutTagCharacterLabel?.visibility = View.GONE
        }

        // The Q&A block and the post thumbnails are shown only when their lists are non-empty, and
        // both adapters then receive the lists as they are.
        if (mEntity?.QAEntity?.isEmpty()!!){
            mLayoutQA.visibility = View.GONE
        }else{
            mLayoutQA.visibility = View.VISIBLE
        }

        if (mEntity?.dynamic_img?.isEmpty()!!){
            rvDynamicImg.visibility = View.GONE
        }else{
            rvDynamicImg.visibility = View.VISIBLE
        }

        otherPeopleInfoDynamicImgAdapter?.setNewInstance(mEntity?.dynamic_img)
        otherPeopleInfoQaAdapter?.setNewInstance(mEntity?.QAEntity)

    }

    /**
     * Replaces the whole label adapter on each call rather than updating the old one.
     */
    private fun setTagLabel(mFlowLayout: TagFlowLayout, mList: MutableList<OtherPeopleInfoDataEntity.LabelEntity>) {
        mFlowLayout.adapter = TagLabelAdapter(mList,this)
    }

    //加载录音
    private fun playVoice() {
        // The local name is the last path segment of the URL; for example, ".../v/abc.mp3" becomes
        // "abc.mp3" under the app's external files "voice" folder. A cached file plays at once.
        // Otherwise the loading dialog shows while the clip downloads.
        if (TextUtils.isEmpty(mVoicePath)) {
            return
        }
        val voicePath = mVoicePath
        val videoName = voicePath.substring(voicePath.lastIndexOf("/") + 1)
        val dirPath = getExternalFilesDir(null)?.path
        val dir = File(dirPath, "voice")
        val path = dir.absolutePath + "/" + videoName
        val file = File(path)
        if (file.exists()) {
            playVoice(path, false)
        } else {
            showLoadDialog()
            download(dir, videoName)
        }
    }

    /**
     * Downloads mVoicePath itself rather than a parameter, so the URL is whatever the current
     * profile set, saved under destDir with voiceName.
     */
    private fun download(destDir: File, voiceName: String) {
        DownloadUtils
            .getInstance()
            .downloadAsync(mVoicePath, destDir.absolutePath, voiceName, object : DownloadUtils.OnDownloadListener {
                override fun onDownloadSuccess(file: File?) {
                    dismissLoadDialog()
                    // Playback is posted to the main looper with a short delay after the file
                    // arrives, unless the screen has been hidden by then. A missing file skips
                    // playback without a message, while a failed download shows a toast.
                    if (file != null && file.exists()) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) playVoice(file.absolutePath,false)
                        }, 100)
                    }
                }

                override fun onDownloadFailed() {
                    dismissLoadDialog()
                    showToast("语音文件损坏无法播放")
                }
            })
    }

    /**
     * Stops any current clip and rebuilds the countdown before registering the listener and
     * starting playback, so old callbacks and timers do not write over the new state. The GIF is
     * loaded through mIvyy.post so it runs on the view's thread.
     */
    private fun playVoice(path: String,isPrepare : Boolean) {
        MediaPlayerUtils.getInstance().stopVoice()
        initPlayCDTimer(mVoiceLen)
        MediaPlayerUtils.getInstance().setOnCompletionListener(object : MediaPlayerUtils.MediaPlayerListener {
            override fun onPlayStart() {
                mIvyy.post(Runnable {
                    Glide.with(this@OtherPeopleInfoNewActivity).asGif().load(R.mipmap.ic_voice_yy)
                        .placeholder(R.mipmap.icon_voice_yl).into(
                            mIvyy)
                })
                mCountDownTimer?.start()
                isPlayVoice = true
            }

            override fun onPlayEnd() {
                mIvyy?.setImageResource(R.mipmap.icon_voice_yl)
                isPlayVoice = false
                mCountDownTimer?.cancel()
            }
        })
        MediaPlayerUtils.getInstance().playVoice(applicationContext, path)
    }

    /**
     * Cancels and drops any previous timer first so that two timers never write to mTvVoiceTime.
     * onTick and onFinish show the remaining whole seconds, zero-padded below 10; for example,
     * 4500 ms shows "00:04s".
     */
    private fun initPlayCDTimer(voiceLen: Int) {
        if (mCountDownTimer != null) {
            mCountDownTimer?.cancel()
            mCountDownTimer = null
        }
        mCountDownTimer = object : CountDownTimer(voiceLen * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                mTvVoiceTime.text = if (seconds >= 10) {
                    "00:${seconds}s"
                } else {
                    "00:0${seconds}s"
                }
            }

            override fun onFinish(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                mTvVoiceTime.text = if (seconds >= 10) {
                    "00:${seconds}s"
                } else {
                    "00:0${seconds}s"
                }
            }
        }
    }

    /**
     * 认识一下
     */
    private fun superLike() {
        showLoadDialog()
        requestHttpData("superLike",
            getProvider(UserServiceProvider::class.java).superLike(mUserId),
            object : BaseResultObserver<LikeMatchSucEntity?>() {
                override fun onRequestComplete(result: LikeMatchSucEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        // 检测订阅事件
                        val uids = ArrayList<String>()
                        uids.add(mUserId)
                        val request = EventSubscribeRequest()
                        request.eventType = 1
                        request.expiry = (30 * 24 * 60 * 60 //按天过期
                                ).toLong()
                        request.publishers = uids
                        // Like branch. It copies like_eachother into the cached profile so a later
                        // tap on the main button can open chat. A mutual like shows the chat state
                        // and the match dialog. Otherwise it sends a greeting custom message
                        // through the IM SDK and opens the chat.
                        if (!hasLike) {
                            hasLike = true
                            MobclickAgent.onEvent(this@OtherPeopleInfoNewActivity,"home_user_clickMeet")
                            //检测匹配
                            mOtherPeopleInfoDataEntity?.like_eachother = result.data?.like_eachother
                            if (TextUtils.equals(result.data?.like_eachother, "1")) {
                                mIvHongniang?.visibility = View.GONE
                                mTvAddFriend?.visibility = View.GONE
                                mIvLikeStatus.visibility = View.VISIBLE
                                mIvLikeStatus.setImageResource(R.drawable.ic_talk)
                                mTvSuperLike.text = "去聊天"
                                mLayoutSuperLike.setBackgroundResource(R.drawable.shape_green_round_btn_noselted_10)
                                LikeMatchSuccessDialog(this@OtherPeopleInfoNewActivity, mOtherPeopleInfoDataEntity).show()
                            } else {
                                mIvHongniang?.visibility = View.VISIBLE
                                mTvAddFriend?.visibility = View.GONE
                                mTvSuperLike.text = "等待对方回复"
                                mLayoutSuperLike.setBackgroundResource(R.drawable.shape_super_like_gray_btn)
                                mIvLikeStatus.visibility = View.GONE
                                //消息
                                val customMsg = DaZhaoHuAchment("人山人海，谁不是互相等待？你好，很高兴能遇见你～")
                                val msg: IMMessage = MessageBuilder.createCustomMessage(
                                    mUserId, SessionTypeEnum.P2P, customMsg
                                )
                                NIMClient.getService(MsgService::class.java).sendMessage(msg, false)

                                //并跳转到私聊界面
                                SessionContentActivity.start(this@OtherPeopleInfoNewActivity, mUserId, mUserName,
                                    false,
                                    "0"
                                )
                            }

                            // The count never drops below 0; a like with a count of 0 leaves it at
                            // 0.
                            if (superLikeNum > 0) {
                                superLikeNum -= 1
                            }

                            // 订阅
                            NIMClient.getService(EventSubscribeService::class.java).subscribeEvent(request)
                                .setCallback(SuperLikeRequestCallback())
                        } else {
                            showToast(result.msg)

                            hasLike = false
                            mIvHongniang?.visibility = View.VISIBLE
                            mTvAddFriend?.visibility = View.GONE
                            mTvSuperLike.text = "认识一下（$superLikeNum）"
                            mLayoutSuperLike.setBackgroundResource(R.drawable.shape_green_round_btn_noselted_10)

                            // 取消订阅事件
                            NIMClient.getService(EventSubscribeService::class.java).unSubscribeEvent(request)
                            EventBus.getDefault().post(CancelSuperLikeEvent(mUserId, ""))
                        }
                    }
                }
            })
    }

    /**
     * Sends the question id found at position with the new flag. On success it writes the flag
     * into the same adapter item and redraws only that row. A failed request keeps the old flag
     * and shows no message.
     */
    private fun changeQuestionView(touser_id: String, position: Int, flag: Int) {
        showLoadDialog()
        val questionId:String? = otherPeopleInfoQaAdapter?.getItem(position)?.id
        requestHttpData("changeDynamicCommentZan", getProvider(UserServiceProvider::class.java).questionView(touser_id, questionId, flag.toString()),
            object : BaseResultObserver<BaseEntity?>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        if(flag==1){
                            showToast("赞同")
                        }else{
                            showToast("取消赞同")
                        }
                        otherPeopleInfoQaAdapter?.data?.get(position)?.flag=flag
                        otherPeopleInfoQaAdapter?.notifyItemChanged(position)
                    }
                }
            })
    }

    /**
     * Sizes the placeholder view to the app-wide status bar height, so content starts below the
     * translucent bar. Light mode gives the bar dark icons.
     */
    private fun initStatusBarView() {
        val lp = mStatusBarView.layoutParams
        lp.height = Apps.getInstance().mStatusBarViewHeight
        mStatusBarView.layoutParams = lp

        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    /**
     * Animates the text size from startSize to endSize over 300 ms. Each frame's value goes
     * through TextView.textSize, which reads it in sp.
     */
    private fun setAnimation(tv: TextView, startSize: Float, endSize: Float) {
        ValueAnimator.ofFloat(startSize, endSize).apply {
            duration = 300
            addUpdateListener { valueAnimator: ValueAnimator -> tv.textSize = valueAnimator.animatedValue as Float }
            start()
        }
    }

    /**
     * Stopping playback here and clearing isPlayVoice means the next tap on the voice button
     * starts a new playback instead of trying to stop one.
     */
    override fun onStop() {
        super.onStop()
        MediaPlayerUtils.getInstance().stopVoice()
        mCountDownTimer?.cancel()
        isPlayVoice = false
    }

    /**
     * Stops playback and the timer, then releases the share SDK resources held for this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        MediaPlayerUtils.getInstance().stopVoice()
        mCountDownTimer?.cancel()
        UMShareAPI.get(this).release();
    }

    /**
     * Forwards every activity result to the share SDK so its share callbacks can complete.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //获取又又豆兑换弹窗数据
    private fun getYydPopup() {
        requestHttpData("getYydPopup",
            getProvider(VipServiceProvider::class.java).getYydPopup(),
            object : BaseResultObserver<YydUsePlansEntity?>() {
                override fun onRequestComplete(data: YydUsePlansEntity?) {
                    if (data != null && data.isReqSuccess()) {
                        yydUsePlansEntity = data?.data?.addLike
                    }
                }
            })
    }

    /**
     * Exchanges beans for like counts, sending "1", the chosen value and "0". On success the local
     * count goes up by one, the label is redrawn, and UpdateUserInfoEvent is posted for
     * subscribers to refresh user data. A failure shows the server message.
     */
    internal fun yydExchange(no: String) {
        showLoadDialog()
        requestHttpData(
            "yydExchange",
            getProvider(VipServiceProvider::class.java).yydExchange(
                "1",
                no,"0"
            ),
            object : BaseResultObserver<BaseEntity?>(false, false) {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        superLikeNum++
                        mTvSuperLike.text = "认识一下（$superLikeNum）"
                        showToast("兑换成功")
                        EventBus.getDefault().post(UpdateUserInfoEvent())
                    } else {
                        showToast(result?.msg)
                    }
                }
            })
    }

    /**
     * 加入黑名单
     */
    internal fun addBlackList() {
        showLoadDialog()
        requestHttpData(
            "addBlackList",
            getProvider(UserServiceProvider::class.java).addBlackList(mUserId),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        EventBus.getDefault().post(AddBlackListEvent(mUserId))
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {
                            showToast(result.msg)
                            finish()
                        },1000)

                    } else {
                        showToast(result?.msg)
                    }
                }
            })
    }

    /**
     * The analytics event is logged after super.onBackPressed, so it also fires when the back
     * press finishes the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        MobclickAgent.onEvent(this,"home_user_clickBack")
    }

    /**
     * Runs only when the "isNewUserGuide" preference is false and the viewer's new_user is not
     * "0". It shows a guide anchored to mLayoutLike over mLayout on a 70% black background that
     * only its own buttons dismiss. Either button leads to the second step.
     */
    private fun initGuideView() {
        val isNewUserGuide: Boolean = SPUtils.getBoolean("isNewUserGuide",false)
        if (isNewUserGuide){
            return
        }
        val userInfoData = CacheDataUtils.userInfoData
        val isNewUser = TextUtils.equals(userInfoData?.new_user, "0")
        if (isNewUser){
            return
        }
        // The offset centres the guide horizontally on the target: a 300 px target with a 200 px
        // guide shifts it by (300 − 200) / 2 = 50 px.
        val item = GuideItem.newInstance(mLayoutLike)
            .setLayout(R.layout.layout_new_user_guide2)
            .setOnViewAttachedListener { view, controller ->
                view.findViewById<LinearLayout>(R.id.click1).setOnClickListener {
                    controller.dismiss()
                    initGuideView2()
                }
                view.findViewById<LinearLayout>(R.id.click2).setOnClickListener {
                    controller.dismiss()
                    initGuideView2()
                }
            }
            // 引导布局水平居中于目标视图
            .setOffsetProvider { point, rectF, view ->
                point.offset(((rectF.width() - view.width) / 2).toInt(), 0)
            }
            .setGravity(Gravity.TOP)
        EasyGuideLayer.with(mLayout)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.black_opacity_70))
            .setDismissOnClickOutside(false)
            .addItem(item)
            .show()
    }

    /**
     * Second guide step on the same anchor and background. Both buttons open the first
     * profile-completion screen and then dismiss the guide.
     */
    private fun initGuideView2() {
        val item = GuideItem.newInstance(mLayoutLike)
            .setLayout(R.layout.layout_new_user_guide3)
            .setOnViewAttachedListener { view, controller ->
                view.findViewById<LinearLayout>(R.id.click3).setOnClickListener {
                    ProfileBaseUserFirstStepNewActivity.start(this@OtherPeopleInfoNewActivity)
                    controller.dismiss()
                }
                view.findViewById<TextView>(R.id.click4).setOnClickListener {
                    ProfileBaseUserFirstStepNewActivity.start(this@OtherPeopleInfoNewActivity)
                    controller.dismiss()
                }
            }
            // 引导布局水平居中于目标视图
            .setOffsetProvider { point, rectF, view ->
                point.offset(((rectF.width() - view.width) / 2).toInt(), 0)
            }
            .setGravity(Gravity.TOP)
        EasyGuideLayer.with(mLayout)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.black_opacity_70))
            .setDismissOnClickOutside(false)
            .addItem(item)
            .show()
    }

}
