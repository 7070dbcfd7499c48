/*
 * Shows the signed-in user's own profile page, filled entirely from the profile cached in
 * CacheDataUtils rather than from a request. initView wires the click handlers and list adapters
 * and shows the loading view. initData and onReLoadData both go through getOtherPeopleInfoData,
 * which fills every section via setUserData and then shows the content view. The photo banner is
 * filled 100 ms later from a posted callback, with the avatar added as the first page. The voice
 * introduction shares state across the tap handler, playVoice, the countdown timer and onStop:
 * setUserData stores the clip path and length, and a tap downloads the clip once into a local
 * voice folder and plays that copy from then on.
 */
package com.obnelix.ui.mine.user.info

import androidx.lifecycle.Lifecycle
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.adapter.FlowTagUserDetailAdapter
import com.obnelix.adapter.OtherPeopleInfoDynamicImgAdapter
import com.obnelix.adapter.OtherPeopleInfoQaAdapter
import com.obnelix.adapter.UserInfoAdapter
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.post.MyPostActivity
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obnelix.ui.mine.user.edit.PersonCenterTagEntity
import com.obnelix.ui.mine.user.profile.ProfileBaseUserFirstStepNewActivity
import com.obnelix.ui.start.guide.ChooseUseTypeActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.CountDownTimer
import com.obnelix.utils.MediaPlayerUtils
import com.obnelix.utils.MySnapHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.FileUtils
import com.obtalio.tbcommon.utils.ToastUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.analytics.MobclickAgent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.io.File

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The overrides supply the hooks of BaseActionBarActivity. The fields below carry view and
 * playback state between those hooks and the voice callbacks.
 */
class UserInfoDataNewActivity : BaseActionBarActivity() {
    /**
     * The banner's pages are PhotoAlbumsEntity items. The banner is found in initView and filled
     * by setBannerData.
     */
    private var mConvenientBanner: ConvenientBanner<UserInfoEntity.PhotoAlbumsEntity>? = null
    private var mEntity: UserInfoEntity? = null
    /**
     * Adapter for the wrapping row of labelled tags (income, job, star sign), refreshed by
     * setUserData.
     */
    private var mAdapter: FlowTagUserDetailAdapter? = null

    private var otherPeopleInfoDynamicImgAdapter: OtherPeopleInfoDynamicImgAdapter? = null
    private var otherPeopleInfoQaAdapter: OtherPeopleInfoQaAdapter? = null

    /**
     * Read from the launch intent in initData; it is empty when no userId extra was passed, as
     * with start().
     */
    private var mUserId: String? = ""
    /**
     * Set true by the player's start callback and false by its end callback, by the stop tap and
     * by onStop. It decides whether a tap on the voice row stops or starts playback.
     */
    private var isPlayVoice = false
    /**
     * Copied from the cached profile in setUserData. mVoiceLen is the clip length in seconds and
     * sets how long the countdown runs.
     */
    private var mVoicePath: String? = ""
    private var mUserName: String? = ""
    private var mVoiceLen = 0
    /**
     * Only one countdown exists at a time, because initPlayCDTimer cancels and replaces any
     * earlier one.
     */
    private var mCountDownTimer: CountDownTimer? = null

    override fun setContentLayoutId(): Int = R.layout.activity_user_info_data_new


    override fun initView(savedInstanceState: Bundle?) {
        // The back button just closes the screen.
        findViewById<FrameLayout>(R.id.mLayoutBack)?.setOnClickListener {
            finish()
        }

        mConvenientBanner = findViewById(R.id.mConvenientBanner)
        // Pads the banner's indicator row 15.5 dp up from the bottom, converted to px by
        // AutoSizeUtils.
        val mLayoutPoint = mConvenientBanner!!.findViewById<LinearLayout>(R.id.loPageTurningPoint)
        mLayoutPoint.setPadding(0, 0, 0, AutoSizeUtils.dp2px(this, 15.5f))

        // Tapping the voice row toggles playback. While a clip plays, the tap stops the player,
        // restores the still icon and cancels the countdown. Otherwise it requests the permission
        // and plays only if the request reports every permission granted; if not, it shows a
        // toast.
        findViewById<LinearLayout>(R.id.mLayoutVoiceYL)?.setOnClickListener {
            if (isPlayVoice) {
                MediaPlayerUtils.getInstance().stopVoice()
                findViewById<AppCompatImageView>(R.id.mIvyy)?.setImageResource(R.mipmap.icon_voice_yl)
                mCountDownTimer?.cancel()
                isPlayVoice = false
            } else {
                val ss = arrayOf<String>("android.permission.MANAGE_EXTERNAL_STORAGE")
                XXPermissions.with(this)
                        .permission(ss)
                        .request { _, all ->
                            if (all) {
                                playVoice()
                            } else {
                                ToastUtils.makeText("权限获取,无法播放语音")
                            }
                        }

            }
        }

        // The "more" link and any tap on a dynamic image both open MyPostActivity.
        findViewById<TextView>(R.id.mTvDynamicMore).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                MyPostActivity.start(this@UserInfoDataNewActivity)
            }
        })

        // FlexboxLayoutManager with WRAP lets the tags flow onto new lines instead of one
        // scrolling row. The adapter starts with null data and gets its list in setUserData.
        mAdapter = FlowTagUserDetailAdapter(this, null)
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        findViewById<RecyclerView>(R.id.rvJCinfoTag).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvJCinfoTag).adapter = mAdapter

        otherPeopleInfoDynamicImgAdapter = OtherPeopleInfoDynamicImgAdapter()
        otherPeopleInfoDynamicImgAdapter!!.setOnItemClickListener { adapter, view, position ->
            MyPostActivity.start(this)
        }
        findViewById<RecyclerView>(R.id.rvDynamicImg).adapter = otherPeopleInfoDynamicImgAdapter


        otherPeopleInfoQaAdapter = OtherPeopleInfoQaAdapter()
        // Q&A items have no click action. A SnapHelper subclass is attached to the Q&A list.
        otherPeopleInfoQaAdapter!!.setOnItemClickListener { adapter, view, position -> }
        findViewById<RecyclerView>(R.id.rvQa).adapter = otherPeopleInfoQaAdapter

        val helper: SnapHelper = MySnapHelper() //创建SnapHelper
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rvQa)) //附着到RecyclerView


        // Sends an analytics event, then routes by the cached profile's step as read at tap time.
        // "1" opens type choice and "2" opens the basic profile form. Any other value, null
        // included, opens the personal center editor.
        findViewById<TextView>(R.id.mTvEdit).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                MobclickAgent.onEvent(this@UserInfoDataNewActivity, "mine_user_edit")

                val status = CacheDataUtils.INSTANCE.userInfoData?.step
                if (status == "1") {
                    //选择类型
                    ChooseUseTypeActivity.start(this@UserInfoDataNewActivity)

                } else if (status == "2") {
                    //基础资料
                    ProfileBaseUserFirstStepNewActivity.start(this@UserInfoDataNewActivity)
                } else {
                    PersonCenterActivity.start(this@UserInfoDataNewActivity)
                }

            }

        })


        // The loading view stays up until getOtherPeopleInfoData calls showContentView.
        showLoadView()
    }

    override fun initData() {
        // A missing extra becomes an empty string.
        mUserId = intent?.getStringExtra("userId") ?: ""
        getOtherPeopleInfoData()
    }

    /**
     * Retry reloads from the same cache as the first load.
     */
    override fun onReLoadData() {
        super.onReLoadData()
        getOtherPeopleInfoData()
    }

    /**
     * No network call is made here. The data comes straight from the cache, so the content view is
     * shown as soon as the views are filled.
     */
    private fun getOtherPeopleInfoData() {
        //取我的数据
        setUserData()
        showContentView()
    }

    /**
     * Puts a page holding the avatar in front of the album, so the banner always has at least one
     * page. It also builds a parallel LocalMedia list of the same paths for the full-screen
     * viewer, and the banner position passed on click indexes into that list. For example, two
     * album photos give three pages, and tapping page 1 previews the first album photo.
     */
    private fun setBannerData(list: MutableList<UserInfoEntity.PhotoAlbumsEntity>) {

        val temp = ArrayList<UserInfoEntity.PhotoAlbumsEntity>()
        val mFirstBannerEntity = UserInfoEntity.PhotoAlbumsEntity()
        mFirstBannerEntity.image = mEntity?.avatar

        temp.add(mFirstBannerEntity)
        temp.addAll(list)
        val mediaList: MutableList<LocalMedia> = ArrayList()
        for (entity: UserInfoEntity.PhotoAlbumsEntity in temp) {
            val localMedia = LocalMedia()
            localMedia.path = entity.image
            mediaList.add(localMedia)
        }

        mConvenientBanner?.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): LocalImageHolderView = LocalImageHolderView(itemView)

            override fun getLayoutId(): Int = R.layout.item_other_people_banner_img
        }, temp)
                ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)?.setOnItemClickListener { position ->
            PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .isNotPreviewDownload(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(position, mediaList)
        }


        // The indicator and looping are enabled only when there is more than the avatar page. An
        // empty album gives a single static page.
        if (temp.size > 1) {
            mConvenientBanner?.setPageIndicator(getPageIndicaor(temp.size))
        }
        mConvenientBanner?.setCanLoop(temp.size > 1)
    }

    /**
     * Picks the unselected and selected dot drawables for the page count. Counts 3 to 6 get
     * matching shapes; any other count, such as 2 or 7, gets the two-page shapes.
     */
    private fun getPageIndicaor(size: Int): IntArray = when (size) {
        3 -> intArrayOf(R.drawable.shape_banner_3_false, R.drawable.shape_banner_3_true)
        4 -> intArrayOf(R.drawable.shape_banner_4_false, R.drawable.shape_banner_4_true)
        5 -> intArrayOf(R.drawable.shape_banner_5_false, R.drawable.shape_banner_5_true)
        6 -> intArrayOf(R.drawable.shape_banner_6_false, R.drawable.shape_banner_6_true)
        else -> intArrayOf(R.drawable.shape_banner_2_false, R.drawable.shape_banner_2_true)
    }

    @SuppressLint("SetTextI18n")
    private fun setUserData() {
        mEntity = CacheDataUtils.INSTANCE.userInfoData

        // Banner setup is posted 100 ms later on the current thread's looper, so it runs after the
        // rest of this method has filled the views.
        Handler(Looper.myLooper()!!).postDelayed({ setBannerData(mEntity?.photo_albums!!) }, 100)
        mUserName = mEntity?.nickname ?: ""
        // sex "1" and "2" pick the two icons. Any other value leaves the icon's visibility as the
        // layout set it.
        if (mEntity?.sex == "1") {
            findViewById<ImageView>(R.id.mIvSex).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mIvSex).setImageResource(R.mipmap.icon_nan_sex)

        } else if (mEntity?.sex == "2") {
            findViewById<ImageView>(R.id.mIvSex).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mIvSex).setImageResource(R.mipmap.icon_nv_sex)

        }
        // Identity status "1" selects the verified badge; anything else selects the unverified
        // one.
        if (TextUtils.equals(mEntity?.identity_status, "1")) {//认证
            findViewById<AppCompatImageView>(R.id.mIvIdAuth).setImageResource(R.drawable.ic_home_user_1)
        } else {
            findViewById<AppCompatImageView>(R.id.mIvIdAuth).setImageResource(R.drawable.icon_mine_rz1)
        }

        findViewById<TextView>(R.id.mTvNickname)?.text = mEntity?.nickname ?: ""

        // In the basic info row, each of age, height, address and education adds one tag, only
        // when non-empty. For example, age "28" and height "175" give "28岁" and "175cm".
        val mList: MutableList<PersonCenterTagEntity> = ArrayList()
        if (!TextUtils.isEmpty(mEntity?.age)) {
            mList.add(PersonCenterTagEntity("", "${mEntity?.age}岁"))
        }
        if (!TextUtils.isEmpty(mEntity?.height)) {
            mList.add(PersonCenterTagEntity("", "${mEntity?.height}cm"))
        }
        if (!TextUtils.isEmpty(mEntity?.address_text)) {
            mList.add(PersonCenterTagEntity("", "${mEntity?.address_text}"))
        }
        // When education_status is "1", the reviewed text replaces the entered education name.
        val mEducationValue =
                if (TextUtils.equals(mEntity?.education_status, "1")) mEntity?.education_review_text
                else mEntity?.education_name
        if (!TextUtils.isEmpty(mEducationValue)) {
            mList.add(PersonCenterTagEntity("", "${mEducationValue}"))
        }
        val mInfoAdapter = UserInfoAdapter(mList)
        findViewById<RecyclerView>(R.id.rvUserInfo).adapter = mInfoAdapter


        // The second tag row gets income, then occupation, then star sign, in that order.
        val tagList = ArrayList<PersonCenterTagEntity>()
        if (!TextUtils.isEmpty(mEntity?.salary)) {
            tagList.add(PersonCenterTagEntity("", "年收入:${mEntity?.salary}"))
        }
        // The occupation tag is skipped when the name is empty, when it equals 未知, or when
        // profession_status is "1", which is the case the job verification block below shows.
        if (!TextUtils.isEmpty(mEntity?.profession_name)) {
            if (!TextUtils.equals(mEntity?.profession_name, "未知")) {
                if (!TextUtils.equals(mEntity?.profession_status, "1")) {
                    tagList.add(PersonCenterTagEntity("", "职业:${mEntity?.profession_name}"))
                }
            }
        }
        // With profession_status "1", the block is visible and shows the reviewed industry and
        // occupation texts. Otherwise it is hidden, and its texts are set to empty and to the
        // entered occupation name.
        findViewById<LinearLayout>(R.id.mLayoutJobAuth)
                .visibility = if (TextUtils.equals(mEntity?.profession_status, "1")) View.VISIBLE else View.GONE

        val mJobName =
                if (TextUtils.equals(mEntity?.profession_status, "1")) mEntity?.industry_review_text else ""
        val mJobName2 =
                if (TextUtils.equals(mEntity?.profession_status, "1")) mEntity?.profession_review_text
                else mEntity?.profession_name

        findViewById<TextView>(R.id.mTvJobAuth).text = mJobName
        findViewById<TextView>(R.id.mTvJobAuth2).text = mJobName2

        if (!TextUtils.isEmpty(mEntity?.constellation_name)) {
            tagList.add(PersonCenterTagEntity("", "星座:${mEntity?.constellation_name}"))
        }
        mAdapter?.refresh(tagList)
        findViewById<AppCompatTextView>(R.id.mTvAboutUs)?.text = mEntity?.introduction ?: ""

        // Character, interest and habit labels are merged, in that order, into one flow layout;
        // null lists count as empty.
        val allTag: MutableList<UserInfoEntity.LabelEntity> = ArrayList()
        allTag.addAll(mEntity?.dispositions ?: ArrayList<UserInfoEntity.LabelEntity>())
        allTag.addAll(mEntity?.interests ?: ArrayList<UserInfoEntity.LabelEntity>())
        allTag.addAll(mEntity?.addictions ?: ArrayList<UserInfoEntity.LabelEntity>())
        setTagLabel(findViewById<TagFlowLayout>(R.id.mTagCharacterLabel), allTag)
        findViewById<TextView>(R.id.mTvFeeling)?.text = mEntity?.feeling ?: ""
        findViewById<TextView>(R.id.mTvLikeTa)?.text = mEntity?.favorite ?: ""
        // Shows "ID:" followed by nothing when the id is null.
        findViewById<TextView>(R.id.mLayoutUserId)?.text = "ID:${mEntity?.id ?: ""}"

        // This and the feeling and favorite sections below are hidden when their text is empty or
        // holds the placeholder 暂未填写.
        if (TextUtils.isEmpty(mEntity?.introduction) || TextUtils.equals(mEntity?.introduction, "暂未填写")) {
            findViewById<LinearLayout>(R.id.mLayoutAboutUs)?.visibility = View.GONE
        }

        // A wedding value containing 无 is shown as it is; any other value is wrapped in the 期望在…结婚
        // sentence.
        if (TextUtils.isEmpty(mEntity?.expect_wedding)) {
            findViewById<TextView>(R.id.mTvJhTime).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.mTvJhTime).visibility = View.VISIBLE
            val text: String =
                    if (mEntity?.expect_wedding?.contains("无") == true) "${mEntity?.expect_wedding}"
                    else "期望在${mEntity?.expect_wedding}结婚"
            findViewById<TextView>(R.id.mTvJhTime).text = text
        }

        if (TextUtils.isEmpty(mEntity?.feeling) || TextUtils.equals(
                        mEntity?.feeling,
                        "暂未填写"
                )
        ) {
            findViewById<LinearLayout>(R.id.mLayoutFeeling)?.visibility = View.GONE
        }

        if (TextUtils.isEmpty(mEntity?.favorite) || TextUtils.equals(
                        mEntity?.favorite,
                        "暂未填写"
                )
        ) {
            findViewById<LinearLayout>(R.id.mLayoutLikeTa)?.visibility = View.GONE
        }

        if (allTag.isEmpty()) {
            findViewById<LinearLayout>(R.id.mLayoutTagCharacterLabel)?.visibility = View.GONE
        }

        // The voice row shows the clip length as 00:SSs, so 7 gives "00:07s" and 15 gives
        // "00:15s". The path and length stored here are what a later tap plays.
        if (TextUtils.isEmpty(mEntity?.voice_introduction)) {
            findViewById<LinearLayout>(R.id.mLayoutVoiceYL).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.mLayoutVoiceYL).visibility = View.VISIBLE
            val mTime: String = if (mEntity?.voice_introduction_time!! >= 10) {
                "00:${mEntity?.voice_introduction_time}s"
            } else {
                "00:0${mEntity?.voice_introduction_time}s"
            }
            findViewById<TextView>(R.id.mTvVoiceTime).text = mTime
            mVoicePath = mEntity?.voice_introduction
            mVoiceLen = mEntity?.voice_introduction_time!!
        }

        // A null or empty list hides the whole Q&A block.
        if (mEntity?.q_a.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.mLayoutQA).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.mLayoutQA).visibility = View.VISIBLE
        }
        // A null or empty list hides only the image row.
        if (mEntity?.dynamic_img.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.rvDynamicImg).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rvDynamicImg).visibility = View.VISIBLE
        }
        // The lists are passed to the adapters as they are, null included. The visibility checks
        // above already decide whether each section shows.
        otherPeopleInfoDynamicImgAdapter?.setNewInstance(mEntity?.dynamic_img)
        otherPeopleInfoQaAdapter?.setNewInstance(mEntity?.q_a)

    }

    /**
     * Each label inflates its own TextView and shows the label's name, or nothing when the name is
     * null. Inflating with a null parent means the layout params from the XML root are not
     * applied.
     */
    private fun setTagLabel(
            tagFlowLayout: TagFlowLayout,
            mList: MutableList<UserInfoEntity.LabelEntity>
    ) {
        tagFlowLayout.adapter = object : TagAdapter<UserInfoEntity.LabelEntity>(mList) {
            override fun getView(
                    parent: FlowLayout?,
                    position: Int,
                    t: UserInfoEntity.LabelEntity
            ): View {
                val textView = layoutInflater.inflate(R.layout.layout_people_label_text3, null, false) as TextView
                textView.text = t.name ?: ""
                return textView
            }
        }
    }

    /**
     * Does nothing without a clip path. The file name is the text after the last '/', so
     * "a/b/c.amr" gives "c.amr", and a path with no slash is used whole. The clip is stored under
     * the app root's voice folder by that name: an existing file is played directly, and otherwise
     * it is first downloaded there while a loading dialog shows.
     */
    private fun playVoice() {
        if (TextUtils.isEmpty(mVoicePath)) return
        initPlayCDTimer(mVoiceLen)
        val voiceName = mVoicePath?.lastIndexOf("/")?.let {
            mVoicePath!!.substring(
                    it + 1
            )
        }
        val outputFile: File = File(FileUtils.getRootPath(applicationContext), "voice")
        val localUrl: String = outputFile.absolutePath + "/" + voiceName

        if (File(localUrl).exists()) {
            playVoice(localUrl)
        } else {
            showLoadDialog()
            DownloadUtils.getInstance().downloadAsync(
                    mVoicePath,
                    outputFile.absolutePath,
                    voiceName,
                    object : DownloadUtils.OnDownloadListener {
                        override fun onDownloadSuccess(file: File?) {
                            dismissLoadDialog()
                            // Playback is started from the main looper 100 ms after the download
                            // reports success, unless the screen has been hidden by then. A null
                            // file skips playback silently.
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) file?.let { playVoice(it.absolutePath) }
                            }, 100)
                        }

                        // On failure this only closes the dialog and shows a toast; there is no
                        // retry.
                        override fun onDownloadFailed() {
                            dismissLoadDialog()
                            showToast("语音文件损坏无法播放")
                        }
                    })
        }

    }

    /**
     * Stops any current clip and builds a fresh countdown before starting, so repeated taps never
     * leave two timers running. The listener flips isPlayVoice, swaps between the animated GIF and
     * the still icon, and starts or cancels the countdown. The GIF load is posted to the image
     * view so Glide is called on the UI thread.
     */
    private fun playVoice(path: String) {
        MediaPlayerUtils.getInstance().stopVoice()
        initPlayCDTimer(mVoiceLen)
        MediaPlayerUtils.getInstance()
                .setOnCompletionListener(object : MediaPlayerUtils.MediaPlayerListener {
                    override fun onPlayStart() {
                        findViewById<AppCompatImageView>(R.id.mIvyy).post {
                            Glide.with(this@UserInfoDataNewActivity).asGif().load(R.mipmap.ic_voice_yy)
                                    .placeholder(R.mipmap.icon_voice_yl)
                                    .into(findViewById<AppCompatImageView>(R.id.mIvyy))
                        }

                        isPlayVoice = true
                        mCountDownTimer?.start()
                    }

                    override fun onPlayEnd() {
                        findViewById<AppCompatImageView>(R.id.mIvyy)?.setImageResource(R.mipmap.icon_voice_yl)
                        isPlayVoice = false
                        mCountDownTimer?.cancel()
                    }
                })
        MediaPlayerUtils.getInstance().playVoice(applicationContext, path)
    }

    /**
     * Leaving the screen stops playback and resets the toggle, so the next tap plays the clip
     * again from the start.
     */
    override fun onStop() {
        super.onStop()
        MediaPlayerUtils.getInstance().stopVoice()
        mCountDownTimer?.cancel()
        isPlayVoice = false
    }

    /**
     * The player is a shared singleton, so it is stopped here as well as in onStop.
     */
    override fun onDestroy() {
        super.onDestroy()
        MediaPlayerUtils.getInstance().stopVoice()
        mCountDownTimer?.cancel()
    }

    /**
     * Replaces any running countdown with one that lasts mVoiceLen seconds and ticks each second.
     * The timer is started only by the player's start callback. Each tick shows the remaining
     * whole seconds, so 8500 ms left shows "00:08s".
     */
    private fun initPlayCDTimer(mVoiceLen: Int) {
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
            mCountDownTimer = null
        }

        mCountDownTimer = object : CountDownTimer(mVoiceLen * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val s = millisUntilFinished / 1000
                val mTime: String = if (s >= 10) {
                    "00:${s}s"
                } else {
                    "00:0${s}s"
                }
                findViewById<TextView>(R.id.mTvVoiceTime).text = mTime

            }

            // The finish callback formats its argument the same way as a tick.
            override fun onFinish(millisUntilFinished: Long) {
                val s = millisUntilFinished / 1000
                val mTime: String = if (s >= 10) {
                    "00:${s}s"
                } else {
                    "00:0${s}s"
                }
                findViewById<TextView>(R.id.mTvVoiceTime).text = mTime
            }

        }
    }

    /**
     * Holder for one banner page. initView must run before updateUI, because context is lateinit
     * and is set there.
     */
    class LocalImageHolderView(itemView: View) :
            Holder<UserInfoEntity.PhotoAlbumsEntity>(itemView) {
        private var mImageView: AppCompatImageView? = null
        private lateinit var context: Context

        override fun initView(itemView: View) {
            context = itemView.context
            mImageView = itemView.findViewById(R.id.ivImg)
            mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            val mSystemDisplay = ToolsUtil.getSystemDisplay(context!!)
            // The image spans the screen width less 30 dp, and its height is 1.2521 times that
            // width. For example, 990 px wide gives 1239 px high after truncation.
            val width: Int = mSystemDisplay[0] - AutoSizeUtils.dp2px(
                    context,
                    30f
            )
            val height = (width * 1.25210f).toInt()
            val layoutParams: ViewGroup.LayoutParams? = mImageView?.layoutParams
            layoutParams?.width = width
            layoutParams?.height = height

            mImageView?.layoutParams = layoutParams
        }

        /**
         * Loads the page's image URL with a loading placeholder; a null entry passes a null URL.
         */
        override fun updateUI(data: UserInfoEntity.PhotoAlbumsEntity?) {
            ImageLoader.with(context!!).setNetworkUrl(data?.image)
                    .setPlaceHolderResId(R.mipmap.ic_img_loading)
                    .into(mImageView)
        }

    }

    companion object {
        /**
         * A null context is ignored. The launch carries no extras, so mUserId ends up empty.
         */
        fun start(context: Context?) {
            if (context == null) return
            val intent = Intent(context, UserInfoDataNewActivity::class.java)
            context.startActivity(intent)
        }
    }

}
