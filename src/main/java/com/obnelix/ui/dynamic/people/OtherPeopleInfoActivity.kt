/*
 * Shows another user's profile: a header banner of their avatar and album photos, a voice
 * introduction, profile fields, and two tabbed pages (info and posts). initData reads the user id
 * and starts the profile request. On success, setUserData fills the views and the like state, and
 * the album request then builds the banner. The like button, love-letter and hongniang actions go
 * through one shared gate: preview mode shows a register dialog, and a cached new_user other than
 * "0" shows an edit-info dialog. Voice playback state lives in isPlayVoice, which the player
 * callbacks and onStop keep in step with the icon.
 */
package com.obnelix.ui.dynamic.people

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.obtalio.tbcommon.base.fragment.BaseFragment
import androidx.viewpager.widget.ViewPager

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.ViewPagerFragmentAdapter
import com.obnelix.dialog.LikeMatchSuccessDialog
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.dialog.ToRegistDialog
import com.obnelix.dialog.VipBuyInfoDialog
import com.obnelix.event.CancelSuperLikeEvent
import com.obnelix.event.ClearHongniangUnReadEvent
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.message.SessionContentActivity
import com.obnelix.ui.mine.user.info.PhotoAlbumsEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.MediaPlayerUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.ClipboardUtils
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.FileUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.io.File

import kotlinx.android.synthetic.main.activity_other_people_info.*

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

/**
 * 对方详细资料
 */
@Deprecated("1.2改版界面废弃")
class OtherPeopleInfoActivity : BaseActionBarActivity() {

    /**
     * Id of the profile being shown. initData sets it from the intent before any request, and it
     * is sent with every request and share link on this screen.
     */
    private var mUserId: String = ""
    /**
     * Remote URL of the voice introduction. setUserData sets it only when the profile has one, so
     * it stays empty otherwise and playVoice returns early.
     */
    private var mVoicePath:String = ""
    /**
     * Remaining like count parsed from like_count_rest. superLike lowers it by one on a successful
     * like and never takes it below zero.
     */
    private var superLikeNum:Int = 0
    /**
     * Whether the current user has already liked this profile. It decides whether a tap on the
     * like button likes or un-likes, and superLike flips it after each successful request.
     */
    private var hasLike = false
    /**
     * True while the voice plays. The player listener sets and clears it, and onStop resets it.
     */
    private var isPlayVoice = false
    private var mUserName = ""
    /**
     * Banner whose pages are the avatar followed by the album photos. It is assigned in initView,
     * before any request can call setBannerData.
     */
    private lateinit var mConvenientBanner: ConvenientBanner<PhotoAlbumsEntity>
    /**
     * Collapse distance in pixels over which the toolbar fades from clear to opaque. It is set in
     * initStatusBarView before the offset listener that divides by it is added.
     */
    private var alphaMaxOffset = 0
    /**
     * Profile from the last successful load; null until then. The share popup, the poster page and
     * the match dialog read it.
     */
    var mOtherPeopleInfoDataEntity: OtherPeopleInfoDataEntity? = null
    /**
     * Preview-mode flag read once when the screen is created. When true, the gated actions only
     * show a register dialog.
     */
    private var isPerview = CacheDataUtils.getIsPerview()

    /**
     * Sets up status-bar fading, the header size and the click handlers, then shows the loading
     * view until initData's request answers.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        mLayoutBack?.setOnClickListener { finish() }
        // Kotlin's equals on a nullable String returns false for null, so with no cached user info
        // the else branch runs, and its ?.let then shows nothing.
        mIvWritingLoveLetters?.setOnClickListener {
            if (isPerview) {
                ToRegistDialog(this, getString(R.string.toregist_home_tips)).show()
            } else {
                if (CacheDataUtils.getUserInfoData()?.new_user.equals("0")) {
                    WritingLoveLettersActivity.start(this, mUserId, "")
                } else {
                    CacheDataUtils.getUserInfoData()?.information_status?.let { getInformationStatus ->
                        ToEditInfoDialog(this, getInformationStatus, "").show()
                    }
                }
            }
        }
        // The header is 1.1 times the screen width, using integer division: for w = 1080, h = 108
        // + 1080 = 1188 px. LocalImageHolderView sizes each banner image with the same formula so
        // the images fill this frame.
        val w = ToolsUtil.getSystemDisplay(this)[0]
        val h = w / 10 + w
        val linearParams = LinearLayout.LayoutParams(w, h) //创建当前布局的参数
        fLayout.layoutParams = linearParams

        // Same tap toggles the voice: it stops playback and restores the idle icon if playing,
        // otherwise it starts playVoice.
        mConvenientBanner = findViewById(R.id.mConvenientBanner)
        mLayoutVoice?.setOnClickListener {
            if (isPlayVoice) {
                MediaPlayerUtils.getInstance().stopVoice()
                mIvVoicePic?.setImageResource(R.mipmap.icon_sound_recording)
                isPlayVoice = false
            } else {
                playVoice()
            }
        }

        mTvAddFriend?.setOnClickListener {
            SessionContentActivity.start(this, mUserId, mUserName,false,"0")
        }

        // Like button. When already liked, a tap calls superLike, which un-likes. When not liked,
        // a tap likes only while the remaining count is above zero; at zero it offers the VIP
        // dialog to users without the privilege.
        mTvSuperLike?.setOnClickListener {
            if (isPerview) {
                ToRegistDialog(this,getString(R.string.toregist_home_tips)).show()
            }else {
                if (hasLike) {
                    if (CacheDataUtils.getUserInfoData()?.new_user.equals("0")) {
                        superLike()
                    } else {
                        CacheDataUtils.getUserInfoData()?.information_status?.let { getInformationStatus ->
                            ToEditInfoDialog(this, getInformationStatus, "").show()
                        }
                    }
                }else {
                    if (superLikeNum == 0) {
                        if (!CacheDataUtils.hasVipPrivilege()) {
                            VipBuyInfoDialog(this).show()
                        }
                    }else {
                        if (CacheDataUtils.getUserInfoData()?.new_user.equals("0")) {
                            superLike()
                        } else {
                            CacheDataUtils.getUserInfoData()?.information_status?.let { getInformationStatus ->
                                ToEditInfoDialog(this, getInformationStatus, "").show()
                            }
                        }
                    }
                }
            }
        }

        mTvIDCardStatus?.setOnClickListener {
        }
        // The report icon opens the share popup. The popup also offers report, save-as-poster and
        // copy-link.
        mIvReport?.setOnClickListener {
            if (isPerview) {
                ToRegistDialog(this,getString(R.string.toregist_square_tips)).show()
            }else {
                // The link carries both the viewed user's id (target) and the current user's id
                // (uid).
                val shareUrl = "${UrlConstants.getShareUrl()}/h5/person?target=$mUserId&uid=${CacheDataUtils.getUserInfoData()?.id}"
                val umWeb = UMWeb(shareUrl)
                umWeb.title = mOtherPeopleInfoDataEntity?.share_config?.title
                // Falls back to the app icon as the share thumbnail when the profile has no share
                // icon or has not loaded yet.
                val shareImg = if (TextUtils.isEmpty(mOtherPeopleInfoDataEntity?.share_config?.icon)) {
                    UMImage(this, R.mipmap.ic_launcher)
                }else {
                    UMImage(this, mOtherPeopleInfoDataEntity?.share_config?.icon)
                }
                umWeb.setThumb(shareImg)
                umWeb.description = mOtherPeopleInfoDataEntity?.share_config?.description
                DynamicDetailSharePopup.create(this)
                    .showMine(false,isShowSaveImg = true,isShowCopy = false,isShowBlackList = false)
                    ?.setUmShare(umWeb)
                    ?.setOnitemClickLister(object : DynamicDetailSharePopup.OnItemClickListener{
                        override fun onCollect() {
                        }
    
                        override fun onDelete() {
                        }
    
                        override fun onReport() {
                            ReportActivity.start(this@OtherPeopleInfoActivity,mUserId,true)
                        }
    
                        // Opens the poster page only after the profile has loaded; before that the
                        // tap does nothing.
                        override fun onSaveImg() {
                            mOtherPeopleInfoDataEntity?.let { it1 ->
                                OtherPeopleInfoHbActivity.start(this@OtherPeopleInfoActivity, it1)
                            }
                        }
                        
                        override fun onBlackList() {
                            TODO("Not yet implemented")
                        }
                        
                        // Copies the same link that is used for sharing.
                        override fun onCopy() {
                            ClipboardUtils.copyStrToClipboard(this@OtherPeopleInfoActivity,shareUrl)
                            showToast("复制成功")
                        }
                    })
                    ?.show(rootView)
            }
        }
        // Opens a chat with the cached hongniang contact, or shows a toast when none is cached.
        mIvHongniang?.setOnClickListener {
            // Read before the preview check, so a cache miss only matters outside preview mode.
            val hongniangData = CacheDataUtils.getHongniangData()
            if (isPerview) {
                ToRegistDialog(this, getString(R.string.toregist_home_tips)).show()
            }else {
                if (hongniangData == null) {
                    showToast("你还没有红娘客服")
                }else {
                    // The unread-clear event is posted after the chat is opened, so listeners can
                    // reset the hongniang badge.
                    if (CacheDataUtils.getUserInfoData()?.new_user.equals("0")) {
                        SessionContentActivity.start(this,hongniangData.user_id?:"",hongniangData.nickname,true,"2")
                        EventBus.getDefault().post(ClearHongniangUnReadEvent())
                    } else {
                        CacheDataUtils.getUserInfoData()?.information_status?.let { getInformationStatus ->
                            ToEditInfoDialog(this, getInformationStatus, "").show()
                        }
                    }
                }
            }
        }
        // Shown instead of the like button for users whose role is "1" or "2" (see setUserData);
        // it opens a chat directly.
        mLayoutSuperSession?.setOnClickListener {
            SessionContentActivity.start(this, mUserId, mUserName,false,"0")
        }
        showLoadView()
    }

    /**
     * Animates a tab title's size over 300 ms. The textSize setter takes sp, so 13f to 17f matches
     * the sp sizes set with COMPLEX_UNIT_SP.
     */
    private fun setAnimation(tv : TextView, startSize : Float, endSize : Float) {
        val anim = ValueAnimator.ofFloat(startSize, endSize)
        anim.duration = 300
        anim.addUpdateListener { valueAnimator ->
            tv.textSize = valueAnimator.animatedValue as Float
        }
        anim.start()
    }

    /**
     * Gives the status-bar spacer the app-wide status-bar height and makes the bar translucent
     * with dark icons, so the header image shows under it.
     */
    private fun initStatusBarView() {
        val statusBarViewParams = mStatusBarView.layoutParams
        statusBarViewParams.height = Apps.getInstance().mStatusBarViewHeight
        mStatusBarView.layoutParams = statusBarViewParams
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        // The toolbar starts fully transparent. mutate() keeps the alpha change on this view's
        // drawable and off any drawable shared from resources.
        mToolbar?.background?.mutate()?.alpha = 0

        // 150 dp converted to pixels, for example 450 px at density 3.
        alphaMaxOffset = AutoSizeUtils.dp2px(this.applicationContext, 150.0f)
        mAppBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            if (verticalOffset > -alphaMaxOffset) {
                // Integer math: with alphaMaxOffset = 450 and verticalOffset = -225, alpha = 225 *
                // 255 / 450 = 127, so the toolbar is half opaque. The back-button background goes
                // the other way, to (255 - 127) / 255 ≈ 0.5.
                val alphaBgValue = (-verticalOffset) * 255 / alphaMaxOffset
                mToolbar?.background?.mutate()?.alpha = alphaBgValue.toInt()
                mIvBackBg.alpha = (255-alphaBgValue) / 255f
            }else {
                mToolbar?.background?.mutate()?.alpha = 255
                mIvBackBg.alpha = 0f
            }
        }
    }

    /**
     *  初始化Tab
     */
    private fun initTabView(mEntity: OtherPeopleInfoDataEntity?) {
        // Builds two pages, info from the loaded entity and posts from the user id. It runs on
        // every successful profile load, so a reload rebuilds the adapter.
        val pagerAdapters: MutableList<BaseFragment> = ArrayList()
        pagerAdapters.add(OtherPeopleInfoDataFragment.getInstance(mEntity))
        pagerAdapters.add(OtherPeopleInfoDynamicFragment.getInstance(mUserId))
        var mTitles = arrayListOf("个人信息", "TA的动态")
        val pagerAdapter = ViewPagerFragmentAdapter(supportFragmentManager, pagerAdapters, mTitles)
        mViewPager?.adapter = pagerAdapter
        // The limit equals the page count (2), so both fragments stay alive while switching tabs.
        mViewPager?.offscreenPageLimit = pagerAdapters.size

        /**
         * 个人资料
         */
        mLayoutTabInfo?.setOnClickListener {
            mViewPager?.currentItem = 0
        }
        /**
         * TA的动态
         */
        mLayoutTabDynamic?.setOnClickListener {
            mViewPager?.currentItem = 1
        }

        // Keeps the custom tab headers in step with the pager, whether a page is reached by
        // swiping or by tapping a tab layout.
        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The selected tab turns white, grows to 17 sp and shows its underline. The other tab
            // turns grey, shrinks to 13 sp and hides its underline. Titles inside sidTab are
            // animated, and the standalone tab texts are set at once.
            override fun onPageSelected(position: Int) {
                when(position) {
                    0 -> {
                        mTvTabInfo?.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorTextWhite))
                        setAnimation(sidTab.getTitleView(0), 13f, 17f)
                        mTvTabInfo?.setTextSize(TypedValue.COMPLEX_UNIT_SP,17f)
                        mViewTabInfo?.visibility = View.VISIBLE

                        mTvTabDynamic?.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_989899))
                        setAnimation(sidTab.getTitleView(1), 17f, 13f)
                        mTvTabDynamic?.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
                        mViewTabDynamic?.visibility = View.GONE
                    }
                    1 -> {
                        mTvTabDynamic?.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorTextWhite))
                        setAnimation(sidTab.getTitleView(1), 13f, 17f)
                        mTvTabDynamic?.setTextSize(TypedValue.COMPLEX_UNIT_SP,17f)
                        mViewTabDynamic?.visibility = View.VISIBLE

                        mTvTabInfo?.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_989899))
                        setAnimation(sidTab.getTitleView(0), 17f, 13f)
                        mTvTabInfo?.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f)
                        mViewTabInfo?.visibility = View.GONE
                    }
                }
            }
        })
        // Starts on the info page before sidTab is bound to the pager.
        mViewPager?.currentItem = 0
        
        val stringArr = arrayOf("个人信息", "Ta的动态")
        sidTab.setViewPager(mViewPager, stringArr)
    }

    /**
     * The id must be read before the request, since the request sends it.
     */
    override fun initData() {
        mUserId = intent?.getStringExtra("userId") ?: ""
        getOtherPeopleInfoData()
    }

    /**
     * Runs the same profile request again after the error view.
     */
    override fun onReLoadData() {
        super.onReLoadData()
        getOtherPeopleInfoData()
    }

    /**
     * 获取个人数据
     */
    private fun getOtherPeopleInfoData() {
        // Success fills the profile and then requests the album, so the banner is built only after
        // a profile loads. A null result or any other failure code shows the error view, from
        // which onReLoadData retries.
        requestHttpData("getOtherPeopleInfoData", getProvider(UserServiceProvider::class.java).getOtherPeopleInfoData(mUserId), object : BaseResultObserver<OtherPeopleInfoDataEntity>() {
            override fun onRequestComplete(result: OtherPeopleInfoDataEntity?) {
                if (result != null && result.isReqSuccess()) {
                    setUserData(result.data)
                    getPhotoAlbumsData(result.data.avatar)
                    showContentView()
                } else if (TextUtils.equals(result?.code, "-101")) {
                    finish()
                } else {
                    showErrorView()
                }
            }

        })
    }

    /**
     * 获取照片墙数据
     */
    private fun getPhotoAlbumsData(avatar:String) {
        // Only a successful album response builds the banner; on failure the banner stays empty.
        requestHttpData("getPhotoAlbumsData", getProvider(UserServiceProvider::class.java).getPhotoAlbumsData(mUserId), object : BaseResultObserver<PhotoAlbumsEntity>() {
            override fun onRequestComplete(result: PhotoAlbumsEntity?) {
                if (result != null && result.isReqSuccess()) {
                    // The avatar is always the first page, so a user with no album photos still
                    // gets a one-page banner.
                    val mPhotoAlbumsList = ArrayList<PhotoAlbumsEntity>()
                    val photoAlbumsLocalEntity = PhotoAlbumsEntity()
                    photoAlbumsLocalEntity.image = avatar
                    mPhotoAlbumsList.add(photoAlbumsLocalEntity)
                    if (result.data == null || result.data.isEmpty() ) {
                    }else {
                        mPhotoAlbumsList.addAll(result.data)
                    }
                    setBannerData(mPhotoAlbumsList)
                }
            }
        })
    }
    
    /**
     * 设置轮播
     */
    fun setBannerData(mList:List<PhotoAlbumsEntity?>?) {
        // imgResult is filled in the same order as mList, so the banner position passed to the
        // click listener indexes the matching photo in the full-screen preview.
        val imgResult:ArrayList<LocalMedia> = ArrayList()
        mList!!.forEach { photoAlbumsEntity ->
            val media = LocalMedia()
            media.path = photoAlbumsEntity?.image
            imgResult.add(media)
            
        }
        // Each page uses item_localimage with LocalImageHolderView and loads the image by its URL.
        mConvenientBanner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): LocalImageHolderView {
                return LocalImageHolderView(itemView)

            }

            override fun getLayoutId(): Int {
                return R.layout.item_localimage
            }
        }, mList)?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
            ?.setPageIndicator(intArrayOf(R.drawable.shape_banner_indicator_false, R.drawable.shape_banner_indicator_true))?.setOnItemClickListener { positon ->
                PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .isNotPreviewDownload(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(positon, imgResult)
        }
        // With a single page (the avatar only), looping is turned off.
        mConvenientBanner.setCanLoop(mList.size > 1)//是否轮播
    }

    /**
     * 设置用户资料
     */
    private fun setUserData(mEntity: OtherPeopleInfoDataEntity?) {
        // Stores the entity for the share, poster and match-dialog actions, then rebuilds the tabs
        // before filling the header fields.
        mOtherPeopleInfoDataEntity = mEntity
        initTabView(mEntity)
        mUserName = mEntity?.nickname?:""
        // Any sex value other than "1" or "2" leaves the icon as the layout defines it.
        if (mEntity?.sex.equals("1")) {// 1 男 2 女
            mIvSex?.visibility = View.VISIBLE
            mIvSex?.setImageResource(R.mipmap.icon_nan_sex)
        }else if (mEntity?.sex.equals("2")) {
            mIvSex?.visibility = View.VISIBLE
            mIvSex?.setImageResource(R.mipmap.icon_nv_sex)
        }
        if (TextUtils.equals(mEntity?.identity_status,"1")) {
            mTvIDCardStatus?.visibility = View.VISIBLE
        }else {
            mTvIDCardStatus?.visibility = View.GONE
        }
        if (TextUtils.isEmpty(mEntity?.voice_introduction)) {
            mLayoutVoice?.visibility = View.GONE
        }else {
            mLayoutVoice?.visibility = View.VISIBLE
            mTvVoiceTime?.text = "${mEntity?.voice_introduction_time}s"
            mVoicePath = mEntity?.voice_introduction?:""
        }

        mTvNickname?.text = "${mEntity?.nickname?:""}"

        if (!TextUtils.isEmpty(mEntity?.address_text?.trim())) {
            mTvAddress?.text = "${mEntity?.address_text?:""}"
            mTvAddress?.visibility = View.VISIBLE
        }else {
            mTvAddress?.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(mEntity?.age)) {
            mTvAge?.text = "年龄：${mEntity?.age}岁"
        }
        if (!TextUtils.isEmpty(mEntity?.height)) {
            mTvHeight?.text = "身高：${mEntity?.height}cm"
        }
        if (!TextUtils.isEmpty(mEntity?.salary)) {
            mTvWeight?.text = "年收入：${mEntity?.salary}"
        }
        mTvJob?.text = "职业：${mEntity?.profession_name?:""}"
        mTvEducation?.text = "学历：${mEntity?.education_name?:""}"
        if (!TextUtils.isEmpty(mEntity?.constellation_icon)){
            ImageLoader.with(this).setNetworkUrl(mEntity?.constellation_icon).into(mTvConstellation)
        }
        
        // A missing count becomes "0". Integer.parseInt throws on text that is not a number.
        superLikeNum = Integer.parseInt(mEntity?.like_count_rest?:"0")
        // is_like "1" shows the liked state: grey button and un-like text. If like_eachother is
        // also "1", the chat button replaces the hongniang icon.
        if (TextUtils.equals(mEntity?.is_like, "1")) {
            hasLike = true
            mTvSuperLike.setBackgroundResource(R.drawable.shape_super_like_gray_btn)
            mTvSuperLike.text = "我们不合适"
            if (TextUtils.equals(mEntity?.like_eachother,"1")) {
                //对方也认可过了
                mIvHongniang?.visibility = View.GONE
                mTvAddFriend?.visibility = View.VISIBLE
            }
        } else {
            hasLike = false
            mTvSuperLike.setBackgroundResource(R.drawable.shape_super_like_btn)
            mTvSuperLike.text = "认识一下（$superLikeNum）"
            // Both branches set the same background as the line above.
            if (superLikeNum > 0) {
                mTvSuperLike.setBackgroundResource(R.drawable.shape_super_like_btn)
            }else {
                mTvSuperLike.setBackgroundResource(R.drawable.shape_super_like_btn)
            }
            // Posts a cancel event for this user whenever the loaded profile is not liked.
            EventBus.getDefault().post(CancelSuperLikeEvent(mUserId, ""))
        }
        // For roles "1" and "2" the like button and normal session row are hidden and the
        // direct-chat row is shown, whatever the like state.
        if (TextUtils.equals(CacheDataUtils.getUserInfoData()?.role,"1") || TextUtils.equals(CacheDataUtils.getUserInfoData()?.role,"2")) {
            mTvSuperLike?.visibility = View.GONE
            mLayoutSession?.visibility = View.GONE
            mLayoutSuperSession?.visibility = View.VISIBLE
        }
    }

    /**
     *  播放语音
     */
    private fun playVoice() {
        // Plays from the local cache when the file is there, otherwise downloads it first. A
        // failed download does nothing, so the icon stays idle.
        if (TextUtils.isEmpty(mVoicePath)) {
            return
        }
        // File name is the part after the last '/': ".../a/b.mp3" gives "b.mp3". With no '/',
        // lastIndexOf returns -1 and the whole string is used.
        val voiceName = mVoicePath.substring(mVoicePath.lastIndexOf("/")+1)
        // Cached files live in a "voice" folder under the app's root path, keyed only by file
        // name.
        val file = File(FileUtils.getRootPath(applicationContext),"voice")
        val filePath = "${file.absolutePath}/$voiceName"
        if (File(filePath).exists()) {
            playVoice(filePath)
        }else {
            DownloadUtils.getInstance().downloadAsync(mVoicePath, file.absolutePath,voiceName, object : DownloadUtils.OnDownloadListener{
                override fun onDownloadFailed() {

                }

                override fun onDownloadSuccess(file: File?) {
                    // The download can finish after the screen has closed or been hidden. The
                    // checks stop playback from starting on a closing or stopped screen.
                    if (file != null && file.exists() && !isFinishing && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        playVoice(file.absolutePath)
                    }
                }
            })
        }
    }

    /**
     * Stops any current playback, sets the listener, and only then starts the new file, so the
     * icon and isPlayVoice follow this clip's start and end.
     */
    private fun playVoice(mVoicePath : String) {
        MediaPlayerUtils.getInstance().stopVoice()
        MediaPlayerUtils.getInstance().setOnCompletionListener(object : MediaPlayerUtils.MediaPlayerListener {
            override fun onPlayStart() {
                mIvVoicePic?.setImageResource(R.mipmap.icon_play_sound_recording)
                isPlayVoice = true
            }

            override fun onPlayEnd() {
                mIvVoicePic?.setImageResource(R.mipmap.icon_sound_recording)
                isPlayVoice = false
            }

        })
        MediaPlayerUtils.getInstance().playVoice(applicationContext, mVoicePath)
    }

    /**
     * One request toggles the like. The local state changes only on success, and a failure just
     * closes the loading dialog.
     */
    private fun superLike() {
        showLoadDialog()
        requestHttpData("superLike", getProvider(UserServiceProvider::class.java).superLike(mUserId), object : BaseResultObserver<LikeMatchSucEntity>() {
            override fun onRequestComplete(result: LikeMatchSucEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    showToast(result.msg)
                    // Branch on the state before the request: not liked means this call liked.
                    if (!hasLike) {
                        hasLike = true
                        mTvSuperLike.setBackgroundResource(R.drawable.shape_super_like_gray_btn)
                        mTvSuperLike.text = "我们不合适"
                        // A mutual like shows the match dialog with the loaded profile and swaps
                        // the hongniang icon for the chat button.
                        if (TextUtils.equals(result.data?.like_eachother,"1")) {
                            //对方也认可过了
                            mIvHongniang?.visibility = View.GONE
                            mTvAddFriend?.visibility = View.VISIBLE
                            LikeMatchSuccessDialog(this@OtherPeopleInfoActivity,mOtherPeopleInfoDataEntity).show()
                        }else {
                            mIvHongniang?.visibility = View.VISIBLE
                            mTvAddFriend?.visibility = View.GONE
                        }
                        // Example: a count of 3 becomes 2. At 0 it stays 0.
                        if (superLikeNum > 0) {
                            superLikeNum -= 1
                        }
                    } else {
                        // Un-liking does not raise the remaining count again. The background is
                        // grey only when the count is zero, and the button text shows the current
                        // count.
                        hasLike = false
                        if (superLikeNum>0) {
                            mTvSuperLike.setBackgroundResource(R.drawable.shape_super_like_btn)
                        }else {
                            mTvSuperLike.setBackgroundResource(R.drawable.shape_super_like_gray_btn)
                        }
                        mIvHongniang?.visibility = View.VISIBLE
                        mTvAddFriend?.visibility = View.GONE
                        mTvSuperLike.text = "认识一下（$superLikeNum）"
                        // The same cancel event that setUserData posts for a profile that is not
                        // liked.
                        EventBus.getDefault().post(CancelSuperLikeEvent(mUserId, ""))
                    }
                }
            }
        })
    }

    /**
     * Stops the voice whenever the screen leaves view and resets the icon and flag, because a
     * finished clip would otherwise leave them as they were.
     */
    override fun onStop() {
        super.onStop()
        MediaPlayerUtils.getInstance().stopVoice()
        mIvVoicePic?.setImageResource(R.mipmap.icon_sound_recording)
        isPlayVoice = false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Banner page holder. initView runs once per page view to size it, and updateUI loads each
     * photo URL into it.
     */
    class LocalImageHolderView(itemView: View) : Holder<PhotoAlbumsEntity>(itemView) {
        private lateinit var context: Context
        private var mImageView: PhotoView? = null
        override fun initView(itemView: View) {
            context = itemView.context
            mImageView = itemView.findViewById(R.id.ivImg)
            // Zoom is off on the banner page; tapping a page opens the full-screen preview
            // instead.
            mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            mImageView?.setZoomable(false)
            // Same 1.1 times width sizing as the header frame in initView, so each image fills the
            // banner.
            val w = ToolsUtil.getSystemDisplay(context)[0]
            val h = w / 10 +w
            val  imgParams = mImageView?.layoutParams
            imgParams?.width = w
            imgParams?.height = h
            mImageView?.layoutParams = imgParams
        }

        override fun updateUI(data: PhotoAlbumsEntity?) {
            ImageLoader.with(context).setNetworkUrl(data?.image).into(mImageView)
        }
    }

    /**
     * Forwards results to the share SDK so that a share launched from the popup can finish its
     * callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * A null context starts nothing. FLAG_ACTIVITY_NEW_TASK lets callers pass a context that
         * is not an Activity.
         */
        fun start(context: Context?, userId: String) {
            context?.let { c->
                val intent = Intent(c, OtherPeopleInfoActivity::class.java)
                intent.putExtra("userId", userId)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                c.startActivity(intent)
            }
        }
    }
    
    /**
     * Layout whose views back the synthetic view references used throughout this screen.
     */
    override fun setContentLayoutId(): Int {
        return R.layout.activity_other_people_info
    }
    
}
