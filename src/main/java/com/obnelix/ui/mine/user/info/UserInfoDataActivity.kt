/*
 * Shows the signed-in user's own profile from cached user info: a photo banner, basic facts, label
 * groups and an optional voice clip. onResume runs the album request and setUserData on every
 * return, so edits made in PersonCenterActivity appear when the user comes back. The album
 * response builds the banner list with the avatar as page one, and a tap on a page opens a
 * full-screen preview at the same index. The voice clip is cached under the app's voice folder:
 * downloaded on first use, then played through the shared MediaPlayerUtils instance. The
 * isPlayVoice and isDownloadVoice flags keep taps from starting overlapping playback or downloads.
 */
package com.obnelix.ui.mine.user.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.MediaPlayerUtils
import com.obnelix.utils.StatusBarUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.FileUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.io.File

import kotlinx.android.synthetic.main.activity_user_info_data.*

import me.jessyan.autosize.utils.AutoSizeUtils

import timber.log.Timber

@Deprecated("1.2改版 使用UserInfoDataNewActivity")
class UserInfoDataActivity : BaseActionBarActivity() {

    /**
     * Assigned in initView through findViewById. Its pages are replaced on each album response.
     */
    private lateinit var mConvenientBanner: ConvenientBanner<PhotoAlbumsEntity>//轮播图
    private var isPlayVoice = false//是否正在播放声音
    /**
     * Stays empty until setUserData finds a voice URL, and playVoice does nothing while it is
     * empty.
     */
    private var mVoicePath = ""
    /**
     * Set before a download starts and cleared in both download callbacks, so only one download
     * runs at a time.
     */
    private var isDownloadVoice = false//是否正在下载声音

    /**
     * Scroll distance in pixels over which the title bar fades from transparent to opaque. It is
     * computed in initStatusBarView.
     */
    private var alphaMaxOffset = 0 //透明度最大偏移量
    private var mStartColor = 0
    private var mEndColor = 0

    companion object {
        /**
         * A null context starts nothing. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch
         * this screen.
         */
        fun start(context: Context?) {
            context?.let {
                Intent(it, UserInfoDataActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(this)
                }
            }
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_user_info_data
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        mLayoutBack?.setOnClickListener { finish() }
        mConvenientBanner = findViewById(R.id.mConvenientBanner)
        mTvEdit?.setOnClickListener { PersonCenterActivity.start(this) }
        mLayoutVoice?.setOnClickListener {
            // isPlayVoice becomes true only in onPlayStart, so a tap during download reaches
            // playVoice, which ignores it while the download is running.
            if (isPlayVoice) {
                mIvVoicePic?.setImageResource(R.mipmap.icon_sound_recording)
                MediaPlayerUtils.getInstance().stopVoice()
                isPlayVoice = false
            } else {
                playVoice()
            }
        }
    }

    private fun initStatusBarView() {
        // Pushes the title bar down by the status bar height, because the status bar is made
        // translucent over the content.
        val params = mLayoutTitle.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = Apps.getInstance().mStatusBarViewHeight
        mLayoutTitle.layoutParams = params
        alphaMaxOffset = AutoSizeUtils.dp2px(applicationContext, 150f)
        mStartColor = ContextCompat.getColor(applicationContext, R.color.color_translucent00)
        mEndColor = ContextCompat.getColor(applicationContext, R.color.colorTitleBackgroundColor)
        StatusBarUtil.setStatusBarTranslucentForImageView(this, mStartColor)
        // The title background starts fully transparent and only gains opacity as the page
        // scrolls.
        mLayoutTitle?.background?.alpha = 0
        mNestedScrollView?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
                if (scrollY < alphaMaxOffset) { //滑动的距离 < 偏移距离
                    // Worked example: if alphaMaxOffset is 450 px and scrollY is 225, percent is
                    // 0.5 and alpha is 127.5. The title background gets 127, the back-button
                    // backdrop fades to 0.5, and the status bar takes the colour halfway between
                    // the start and end colours.
                    val percent = scrollY * 1.0f / alphaMaxOffset
                    val alpha = percent * 255
                    mLayoutTitle?.background?.alpha = alpha.toInt()
                    mIvBackBg.alpha = (255 - alpha) / 255
                    val gradientColor = StatusBarUtil.statusGradientColor(percent, mStartColor, mEndColor)
                    StatusBarUtil.setStatusBarTranslucentForImageView(this@UserInfoDataActivity, gradientColor)
                } else {
                    mLayoutTitle?.background?.alpha = 255
                    mIvBackBg.alpha = 0f
                    StatusBarUtil.setStatusBarTranslucentForImageView(this, mEndColor)
                }
            })
    }

    override fun initData() {
        // The dialog is shown once here and dismissed by the album response. It is dismissed
        // whether or not that response succeeds.
        showLoadDialog()
    }

    override fun onResume() {
        super.onResume()
        // Both run on every resume, not only the first time, so returning from the edit screen
        // reloads albums and cached fields.
        getPhotoAlbumsData()
        setUserData()
    }

    /**
     * 获取相册数据
     */
    private fun getPhotoAlbumsData() {
        requestHttpData("getPhotoAlbumsData",
            getProvider(UserServiceProvider::class.java).getPhotoAlbumsData(CacheDataUtils.getUserInfoData()?.id
                ?: ""), object : BaseResultObserver<PhotoAlbumsEntity>() {
                override fun onRequestComplete(result: PhotoAlbumsEntity?) {
                    dismissLoadDialog()
                    // A failed or null result leaves the banner as it was.
                    if (result != null && result.isReqSuccess) {
                        // With no albums, the banner shows only the avatar as a single page, and
                        // looping is turned off because there is nothing to cycle through.
                        if (result.data == null || result.data.isEmpty()) {
                            val mList = ArrayList<PhotoAlbumsEntity>()
                            val entity = PhotoAlbumsEntity()
                            entity.image = CacheDataUtils.getUserInfoData()?.avatar ?: ""
                            mList.add(entity)
                            setBannerData(mList)
                            mConvenientBanner.visibility = View.VISIBLE
                            mConvenientBanner.setCanLoop(false)
                            return
                        }
                        // The avatar always comes first, followed by the album entries. Because
                        // this branch has at least one album, the list holds two or more pages and
                        // looping is on.
                        val mList = ArrayList<PhotoAlbumsEntity>()
                        val entity = PhotoAlbumsEntity()
                        entity.image = CacheDataUtils.getUserInfoData()?.avatar ?: ""
                        mList.add(entity)
                        if (result.data != null && result.data.isNotEmpty()) {
                            mList.addAll(result.data)
                        }
                        setBannerData(mList)
                        mConvenientBanner.visibility = View.VISIBLE
                        mConvenientBanner.setCanLoop(mList.size > 1)
                    }
                }
            })
    }

    /**
     * 设置轮播图数据
     */
    private fun setBannerData(mList: List<PhotoAlbumsEntity>) {
        // The preview list is built from the same entries in the same order, so the banner
        // position passed on click selects the matching image.
        val ref = ArrayList<LocalMedia>()//图片缓存引用
        for (i in mList.indices) {
            val media = LocalMedia()
            media.path = mList[i].image
            ref.add(media)
        }
        mConvenientBanner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): Holder<*> {
                // Each page gets a new LocalImageHolderView, which loads its image by URL.
                return LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_localimage
            }
        }, mList)?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)?.
        setPageIndicator(
            intArrayOf(R.drawable.shape_banner_indicator_false, R.drawable.shape_banner_indicator_true))?.setOnItemClickListener { position ->
            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style)
                .isNotPreviewDownload(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .openExternalPreview(position, ref)
        }
    }

    /**
     * 设置用户数据
     */
    private fun setUserData() {
        // Every field falls back to an empty string or an empty list when the cached user info is
        // null.
        val userInfo = CacheDataUtils.getUserInfoData()
        mTvNickname.text = userInfo?.nickname ?: ""
        val sex = userInfo?.sex
        // Only the values 1 and 2 choose an icon. Any other value leaves mIvSex as the layout or
        // an earlier call left it.
        if (sex == "1") {
            mIvSex.visibility = View.VISIBLE
            mIvSex.setImageResource(R.mipmap.icon_nan_sex)
        } else if (sex == "2") {
            mIvSex.visibility = View.VISIBLE
            mIvSex.setImageResource(R.mipmap.icon_nv_sex)
        }

        // The address is hidden when it is null, empty or only whitespace.
        if (TextUtils.isEmpty(userInfo?.address_text?.trim())) {
            mTvAddress.visibility = View.GONE
        } else {
            mTvAddress.text = userInfo?.address_text ?: ""
            mTvAddress.visibility = View.VISIBLE
        }

        // When the value is empty, just the label is shown, with no unit.
        if (TextUtils.isEmpty(userInfo?.age)) {
            mTvAge.text = "年龄："
        } else {
            mTvAge.text = "年龄：" + (userInfo?.age ?: "") + "岁"
        }

        if (TextUtils.isEmpty(userInfo?.height)) {
            mTvHeight.text = "身高："
        } else {
            mTvHeight.text = "身高：" + (userInfo?.height ?: "") + "cm"
        }
        if (TextUtils.isEmpty(userInfo?.salary)) {
            mTvWeight.text = "年收入："
        } else {
            mTvWeight.text = "年收入：" + (userInfo?.salary ?: "")
        }
        mTvJob.text = "职业：" + (userInfo?.profession_name ?: "")
        mTvEducation.text = "学历：" + (userInfo?.education_name ?: "")
        ImageLoader.with(this).setNetworkUrl(userInfo?.constellation_icon ?: "").into(mTvConstellation)
        mTvAboutUs.text = userInfo?.introduction ?: ""
        setTagFlowLayoutData(mTagCharacterLabel, userInfo?.dispositions ?: ArrayList())
        setTagFlowLayoutData(mTagInterestLabel, userInfo?.interests ?: ArrayList())
        mTvFeeling.text = userInfo?.feeling ?: ""
        mTvFavorite.text = userInfo?.favorite ?: ""
        // The clip length is shown as is, with an s appended. mVoicePath is not cleared in the
        // else branch.
        if (!TextUtils.isEmpty(userInfo?.voice_introduction)) {
            mLayoutVoice?.visibility = View.VISIBLE
            mTvVoiceTime?.text = "${userInfo?.voice_introduction_time}s"
            mVoicePath = userInfo?.voice_introduction ?: ""
        } else {
            mLayoutVoice?.visibility = View.GONE
        }
        // The section is hidden when the text is empty or equals the fixed placeholder text. The
        // same rule applies to feeling and favorite below.
        if (TextUtils.isEmpty(userInfo?.introduction) || TextUtils.equals(userInfo?.introduction, "暂未填写")) {
            mLayoutAboutUs?.visibility = View.GONE
        } else {
            mLayoutAboutUs?.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(userInfo?.feeling) || TextUtils.equals(userInfo?.feeling, "暂未填写")) {
            mLayoutFeeling?.visibility = View.GONE
        } else {
            mLayoutFeeling?.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(userInfo?.favorite) || TextUtils.equals(userInfo?.favorite, "暂未填写")) {
            mLayoutFavorite?.visibility = View.GONE
        } else {
            mLayoutFavorite?.visibility = View.VISIBLE
        }
        // Hidden only when the list exists and is empty. Otherwise the layout is shown.
        if (userInfo?.dispositions?.isEmpty() == true) {// 性格标签
            mLayoutCharacterLabel?.visibility = View.GONE
        } else {
            mLayoutCharacterLabel?.visibility = View.VISIBLE
        }
        if (userInfo?.interests?.isEmpty() == true) {// 兴趣爱好
            mLayoutInterestLabel?.visibility = View.GONE
        } else {
            mLayoutInterestLabel?.visibility = View.VISIBLE
        }
    }

    /**
     * 设置标签布局数据
     */
    private fun setTagFlowLayoutData(tagFlowLayout: TagFlowLayout, list: List<UserInfoEntity.LabelEntity>) {
        // A new adapter is set on each call, so resuming rebuilds the tags from the current lists.
        tagFlowLayout.adapter = object : TagAdapter<UserInfoEntity.LabelEntity>(list) {
            override fun getView(parent: FlowLayout?, position: Int, labelEntity: UserInfoEntity.LabelEntity?): View {
                // Each tag is a fresh TextView inflated without a parent, and its name falls back
                // to an empty string.
                val view = layoutInflater.inflate(R.layout.layout_people_label_text, null, false) as TextView
                view.text = labelEntity?.name ?: ""
                return view
            }
        }
    }

    /**
     * 播放声音
     */
    private fun playVoice() {
        if (TextUtils.isEmpty(mVoicePath) || isDownloadVoice) return
        // The cache file name is the URL's last path segment. For example, a URL ending in
        // /a/b.mp3 is stored as voice/b.mp3 under the app root path, so two URLs with the same
        // last segment share one file.
        val voiceName = mVoicePath.substring(mVoicePath.lastIndexOf("/") + 1)
        val voiceDir = File(FileUtils.getRootPath(applicationContext), "voice")
        val filePath = voiceDir.absolutePath + "/" + voiceName
        // A cached file plays at once. Otherwise it is downloaded first.
        if (File(filePath).exists()) {
            playVoice(filePath)
        } else {
            isDownloadVoice = true
            DownloadUtils.getInstance().downloadAsync(mVoicePath, voiceDir.absolutePath.toString(), voiceName, object : DownloadUtils.OnDownloadListener {
                override fun onDownloadSuccess(file: File?) {
                    isDownloadVoice = false
                    // Playback starts only when the file exists and the activity is not finishing,
                    // so a download that completes after the user leaves plays nothing.
                    if (file?.exists()==true && !isFinishing) playVoice(file.absolutePath)
                }

                override fun onDownloadFailed() {
                    // On failure only the flag is cleared, so the next tap tries the download
                    // again.
                    isDownloadVoice = false
                }
            })
        }
    }

    /**
     * 播放声音
     */
    private fun playVoice(path: String) {
        // Stops any clip already playing on the shared player before a new listener and path are
        // set.
        MediaPlayerUtils.getInstance().stopVoice()
        MediaPlayerUtils.getInstance().setOnCompletionListener(object : MediaPlayerUtils.MediaPlayerListener {
            override fun onPlayStart() {
                mIvVoicePic?.setImageResource(R.mipmap.icon_play_sound_recording)
                // isPlayVoice becomes true only here, so the click handler treats a tap as stop
                // only after playback has really begun.
                isPlayVoice = true
            }

            override fun onPlayEnd() {
                mIvVoicePic?.setImageResource(R.mipmap.icon_sound_recording)
                isPlayVoice = false
            }
        })
        MediaPlayerUtils.getInstance().playVoice(applicationContext, path)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is shared, so it is stopped here to keep audio from outliving this screen.
        MediaPlayerUtils.getInstance().stopVoice()
    }

    /**
     * 网络加载图片实现类
     */
    private class LocalImageHolderView(itemView: View) : Holder<PhotoAlbumsEntity?>(itemView) {
        private var mImageView: PhotoView? = null//轮播图
        private var context: Context? = null
        override fun initView(itemView: View) {
            context = itemView.context
            mImageView = itemView.findViewById(R.id.ivImg)
            mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            // Zoom is turned off so that swipes move the banner instead of zooming the image.
            mImageView?.setZoomable(false)
        }

        override fun updateUI(data: PhotoAlbumsEntity?) {
            Timber.e("updateUI  " + data?.image)
            ImageLoader.with(context).setNetworkUrl(data?.image).into(mImageView)
        }
    }
}
