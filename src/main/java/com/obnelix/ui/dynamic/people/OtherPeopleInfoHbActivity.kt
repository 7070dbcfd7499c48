/*
 * Builds a shareable poster of another user's profile from an OtherPeopleInfoDataEntity passed as
 * a Serializable extra. initData reads the extra, and setUserData fills the blurred background,
 * avatar, name, ID line, facts, introduction, up to three photos and a QR image that wraps an
 * encoded profile link. The share and save buttons all go through capture. capture asks for
 * storage permission, waits a second, renders mLayoutRoot to a file on a worker thread and hands
 * the file back on the main thread. UMShareAPI receives activity results and is released in
 * onDestroy, and Glide's memory cache is cleared at the same time.
 */
package com.obnelix.ui.dynamic.people

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.adapter.DynamicListHbImageAdapter
import com.obnelix.utils.AppIsInstalledUtils
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.ImageUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.glide.GlideCacheUtil
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.ToastUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import java.io.File
import java.io.Serializable
import java.net.URLEncoder

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.activity_other_people_info_img.*

import qiu.niorgai.StatusBarCompat

import timber.log.Timber

/**
 * 个人资料海报: avatar, name, basic facts, a few photos and a QR code to the profile page are drawn
 * inside mLayoutRoot, which is captured as an image to save or share.
 */
class OtherPeopleInfoHbActivity : BaseActionBarActivity() {

    companion object {
        fun start(context: Context?, entity: OtherPeopleInfoDataEntity) {
            context?.apply {
                val intent = Intent(this, OtherPeopleInfoHbActivity::class.java)
                // The cast selects the Serializable overload of putExtra. initData reads the
                // entity back under the same "data" key.
                intent.putExtra("data", entity as Serializable)
                startActivity(intent)
            }
        }
    }

    private var mEntity: OtherPeopleInfoDataEntity? = null

    override fun setContentLayoutId(): Int = R.layout.activity_other_people_info_img

    override fun initView(savedInstanceState: Bundle?) {
        // Makes the status bar translucent so the poster background can extend behind it.
        StatusBarCompat.translucentStatusBar(this, true)

        mTvCancel.setOnClickListener { finish() }
        shareOn(mLayoutWeChat, SHARE_MEDIA.WEIXIN, "请先安装微信客户端")
        shareOn(mLayoutFriendCircle, SHARE_MEDIA.WEIXIN_CIRCLE, "请先安装微信客户端")
        shareOn(mLayoutQQ, SHARE_MEDIA.QQ, "请先安装QQ客户端")
        shareOn(mLayoutSina, SHARE_MEDIA.SINA, "请先安装新浪微博客户端")
        mLayoutSaveImg.setOnClickListener {
            // The timestamp gives every save its own file name. Shares reuse the fixed name 个人海报.
            capture("个人海报${System.currentTimeMillis()}", "部分权限未授予,无法保存图片") {
                ToastUtils.makeText("保存在${it.path}中")
            }
        }
    }

    /** A share button: the poster goes to the platform when its app is installed. */
    private fun shareOn(button: View, platform: SHARE_MEDIA, notInstalled: String) {
        button.setOnClickListener {
            // The install check runs before any permission request, so a missing app only shows
            // notInstalled and renders nothing.
            if (AppIsInstalledUtils.isInstalled(this, platform)) {
                capture("个人海报", "权限未授予,无法分享海报") {
                    ShareAction(this).withMedia(UMImage(this, it)).setPlatform(platform).share()
                }
            } else {
                showToast(notInstalled)
            }
        }
    }

    /**
     * With storage access, mLayoutRoot is saved as an image a second later (the pictures have
     * loaded by then), off the main thread; [then] gets the file on the main thread.
     */
    private fun capture(name: String, refused: String, then: (File) -> Unit) {
        // Nothing is rendered until the callback reports that all requested permissions were
        // granted. A partial grant shows the refused message instead.
        XXPermissions.with(this).permission(arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE))
            .request { _, all ->
                if (all) {
                    showLoadDialog("请稍后")
                    // The one-second delay is posted on the main looper. Only the rendering itself
                    // moves to a new Thread, and its result comes back through runOnUiThread.
                    Handler(Looper.getMainLooper()).postDelayed({
                        Thread {
                            val file = ImageUtils.viewSaveToImage(this, mLayoutRoot, name)
                            // The dialog closes even when saving returns null. In that case then
                            // is not called, so no save toast appears and nothing is shared.
                            runOnUiThread {
                                dismissLoadDialog()
                                if (file != null) then(file)
                            }
                        }.start()
                    }, 1000)
                } else {
                    ToastUtils.makeText(refused)
                }
            }
    }

    override fun initData() {
        // A missing extra leaves mEntity null. setUserData still runs: it shows empty texts and
        // hides the optional sections.
        mEntity = intent?.getSerializableExtra("data") as OtherPeopleInfoDataEntity?
        setUserData(mEntity)
    }

    private fun setUserData(data: OtherPeopleInfoDataEntity?) {
        // Blank album entries are dropped first, so photos[0] is a real photo. For example, albums
        // ["", "a.jpg"] give a.jpg as the background. With no photos, the avatar is used instead.
        val photos = data?.photo_albums?.filter { !TextUtils.isEmpty(it) } ?: emptyList()
        val bgImg = if (photos.isNotEmpty()) photos[0] else data?.avatar

        // The background is loaded at 500 px and blurred with radius 80, so only its colours
        // remain behind the poster content.
        GlideApp.with(this)
            .load(bgImg)
            .override(500)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(80)).apply(RequestOptions().priority(Priority.HIGH)))
            .into(mIvBg)

        ImageLoader.with(this).setNetworkUrl(data?.avatar).setShowCircleAvatar(true).into(mIvAvatar)

        mTvNickname.text = data?.nickname ?: ""
        // A missing id still shows the brackets, as (ID:).
        mTvUserId.text = "(ID:${data?.id ?: ""})"

        // Age, height, address and education, each only when present.
        val facts = ArrayList<String>()
        if (!TextUtils.isEmpty(data?.age)) facts.add("${data?.age}岁")
        if (!TextUtils.isEmpty(data?.height)) facts.add("${data?.height}cm")
        if (!TextUtils.isEmpty(data?.address_text)) facts.add(data?.address_text ?: "")
        if (!TextUtils.isEmpty(data?.education_name)) facts.add(data?.education_name ?: "")
        // Age 25 and height 170 with no address or education give "25岁 · 170cm". With no facts the
        // text is empty and the view is hidden.
        mTvInfo.text = facts.joinToString(" · ")
        mTvInfo.visibility = if (facts.isEmpty()) View.GONE else View.VISIBLE

        // The introduction wins when it is non-empty, otherwise the signature is used. The view is
        // hidden when both are empty.
        val intro = if (!TextUtils.isEmpty(data?.introduction)) data?.introduction else data?.signature
        mTvIntroduction.text = intro ?: ""
        mTvIntroduction.visibility = if (TextUtils.isEmpty(intro)) View.GONE else View.VISIBLE

        // At most three photos, one row.
        val shown = ArrayList(photos.take(3))
        mRecyclerView.visibility = if (shown.isEmpty()) View.GONE else View.VISIBLE
        // The column count equals the photo count, so the row fills its width: two photos give two
        // columns. maxOf keeps at least one column because GridLayoutManager rejects a span count
        // below 1, even when the list is hidden.
        mRecyclerView.layoutManager = GridLayoutManager(this, maxOf(1, shown.size))
        mRecyclerView.adapter = DynamicListHbImageAdapter(shown).apply { setIsShowCount(false) }

        // The whole profile link is URL-encoded so its own ? and & stay inside the url parameter
        // of the QR request instead of splitting it. target is the shown user, and uid is the
        // logged-in user read from the cache.
        val encodeUrl = URLEncoder.encode(
            UrlConstants.getShareUrl() + "/h5/person?target=${data?.id}&uid=${CacheDataUtils.getUserInfoData()?.id}&type=1&channel=5",
            "utf-8"
        )
        val ewmUrl = "${UrlConstants.getBaseUrl()}main/generateQrcode?size=200&url=$encodeUrl"
        // Logs the full QR request URL.
        Timber.e("分享二维码地址 $ewmUrl")
        ImageLoader.with(this).setNetworkUrl(ewmUrl).into(mIvEwm)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to UMShareAPI so the share SDK can finish callbacks that return
        // through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        UMShareAPI.get(this).release()
        // Also drops Glide's in-memory images, including the large blurred background.
        GlideCacheUtil.getInstance().clearImageMemoryCache(this)
    }
}
