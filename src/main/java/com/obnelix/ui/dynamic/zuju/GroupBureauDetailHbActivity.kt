/*
 * Renders a group bureau poster from an entity passed in the intent, and lets the user save it or
 * share it. start stores the entity under the key data, initData reads it back, and setUserData
 * fills the blurred background, cover, user list, texts and QR code. Saving and sharing both
 * request the storage permission, show a loading dialog, wait one second, and then render
 * mLayoutRoot to an image on a new thread. Umeng sharing depends on onActivityResult forwarding
 * results to its API and on onDestroy releasing that API.
 */
package com.obnelix.ui.dynamic.zuju

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.bumptech.glide.Priority
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.adapter.GroupBureauDetailHbImgAdapter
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

import java.io.Serializable
import java.net.URLEncoder

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.activity_group_bureau_detail_img.*

import qiu.niorgai.StatusBarCompat

import timber.log.Timber

class GroupBureauDetailHbActivity : BaseActionBarActivity() {

    private var mEntity: GroupBureauDetailEntity? = null

    override fun initView(savedInstanceState: Bundle?) {

        StatusBarCompat.translucentStatusBar(this, true)

        mTvCancel.setOnClickListener {
            finish()
        }

        // Each share button checks that the target client is installed before it calls
        // shareBitmap, and otherwise only shows a toast. WeChat and the friend circle each check
        // their own platform.
        mLayoutWeChat.setOnClickListener {
            if (AppIsInstalledUtils.isInstalled(this, SHARE_MEDIA.WEIXIN)) {
                shareBitmap(SHARE_MEDIA.WEIXIN)
            } else {
                showToast("请先安装微信客户端")
            }
        }

        mLayoutFriendCircle.setOnClickListener {
            if (AppIsInstalledUtils.isInstalled(this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
                shareBitmap(SHARE_MEDIA.WEIXIN_CIRCLE)
            } else {
                showToast("请先安装微信客户端")
            }
        }

        mLayoutQQ.setOnClickListener {
            if (AppIsInstalledUtils.isInstalled(this, SHARE_MEDIA.QQ)) {
                shareBitmap(SHARE_MEDIA.QQ)
            } else {
                showToast("请先安装QQ客户端")
            }
        }

        mLayoutSina.setOnClickListener {
            if (AppIsInstalledUtils.isInstalled(this, SHARE_MEDIA.SINA)) {
                shareBitmap(SHARE_MEDIA.SINA)
            } else {
                showToast("请先安装新浪微博客户端")
            }
        }

        mLayoutSaveImg.setOnClickListener {
            // Rendering starts only when the callback reports that every requested permission was
            // granted; otherwise a toast is shown.
            XXPermissions.with(this).permission(arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE))
                .request { permissions, all ->

                    if (all) {
                        showLoadDialog("请稍后")
                        // Capture starts one second after the dialog is shown. It runs on a new
                        // thread, so rendering does not hold the main thread.
                        Handler(Looper.getMainLooper()).postDelayed({
                            Thread {
                                // The current time is appended to the file name, so repeated saves
                                // get different names, unlike the fixed name used when sharing.
                                val mViewDynamic = ImageUtils.viewSaveToImage(
                                    this@GroupBureauDetailHbActivity,
                                    mLayoutRoot,
                                    "组局海报${System.currentTimeMillis()}"
                                )
                                // On success the dialog is closed and the saved path is shown and
                                // logged. On a null result only the dialog is closed.
                                mViewDynamic?.apply {
                                    dismissLoadDialog()
                                    // The Toast is posted to the main thread, which has a Looper.
                                    this@GroupBureauDetailHbActivity.runOnUiThread {
                                        ToastUtils.makeText("保存在${mViewDynamic.path}中")
                                    }
                                    Timber.e(mViewDynamic.path)
                                } ?: run {

                                    dismissLoadDialog()
                                }

                            }.start()

                        }, 1000)
                    } else {
                        ToastUtils.makeText("部分权限未授予,无法保存图片")
                    }
                }
        }
    }

    /**
     *  分享图片
     */
    private fun shareBitmap(platform: SHARE_MEDIA) {

        // This follows the same permission, delay and thread steps as saving, but with a fixed
        // file name, so each share reuses that name.
        XXPermissions.with(this).permission(arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE))
            .request { permissions, all ->

                if (all) {
                    showLoadDialog("请稍后")
                    Handler(Looper.getMainLooper()).postDelayed({
                        Thread {
                            val mViewShare = ImageUtils.viewSaveToImage(
                                this,
                                mLayoutRoot,
                                "组局海报"
                            )
                            dismissLoadDialog()
                            // Nothing is shared when rendering returns null. Otherwise the result
                            // is wrapped in a UMImage and sent straight to the chosen platform.
                            mViewShare?.apply {
                                UMImage(this@GroupBureauDetailHbActivity, this).apply {
                                    ShareAction(this@GroupBureauDetailHbActivity)
                                        .withMedia(this)
                                        .setPlatform(platform)
                                        .share()
                                }
                            }

                        }.start()

                    }, 1000)

                } else {
                    ToastUtils.makeText("权限未授予,无法分享海报")
                }
            }
    }

    override fun initData() {

        // Reads back the entity that start stored under the key data. setUserData is called even
        // when the entity is null.
        mEntity = intent?.getSerializableExtra("data") as GroupBureauDetailEntity?

        setUserData(mEntity)
    }

    /**
     * 赋值
     */
    private fun setUserData(data: GroupBureauDetailEntity?) {

        val multiTransformation = MultiTransformation(BlurTransformation(80))

        // Picks the first photo when the photo list exists and is non-empty, and the cover
        // otherwise. For example, photos [a, b] gives a, an empty list gives cover, and a null
        // entity gives null.
        val coverImg = data?.let {
            if (data.photos != null) {
                if (data.photos.size > 0) {
                    data.photos[0]
                } else {
                    data.cover
                }
            } else {
                data.cover
            }
        }
        // The background loads the cover at 500 pixels with a blur radius of 80, keeps the
        // transformed resource in the disk cache, and is requested at high priority. mIvCover
        // below shows the same image without blur.
        GlideApp.with(this)
            .load(coverImg)
            .override(500)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .apply(RequestOptions.bitmapTransform(multiTransformation).apply(RequestOptions().priority(Priority.HIGH)))
            .into(mIvBg)

        GlideApp.with(this)
            .load(coverImg)
            .into(mIvCover)

        val mAdapter = GroupBureauDetailHbImgAdapter()
        mRvUser.adapter = mAdapter

        mAdapter.setNewInstance(data?.users)

        // 标题
        mTvTitle.text = data?.title
        // 内容
        mTvContent.text = data?.content

        // 时间
        mTvTime.text = "时间：${data?.act_time}"

        //  地点
        mTvAddress.text = "地点：${data?.address}"

        // The share page link carries the entity id, the cached user's id, type 4 and channel 5.
        // It is URL-encoded so it can travel as a single query parameter.
        val encodeUrl =
            URLEncoder.encode(
                UrlConstants.getShareUrl() + "/h5/activity?target=${data?.id}&uid=${CacheDataUtils.getUserInfoData()?.id}&type=4&channel=5",
                "utf-8"
            )
        // The QR image comes from the server's generateQrcode endpoint at size 200 for the encoded
        // link, and is loaded into mIvEwm.
        val ewmUrl = "${UrlConstants.getBaseUrl()}main/generateQrcode?size=${200}&url=${encodeUrl}"

        Timber.e("分享二维码地址 $ewmUrl")
        ImageLoader.with(this).setNetworkUrl(ewmUrl).into(mIvEwm)
    }

    override fun setContentLayoutId(): Int = R.layout.activity_group_bureau_detail_img

    /**
     * Forwards activity results to UMShareAPI, so callbacks from the platform clients reach the
     * Umeng SDK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /** attention to this below ，must add this**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Releases the Umeng share API and clears Glide's in-memory image cache when the poster screen
     * closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        /** attention to this below ，must add this**/
        UMShareAPI.get(this).release()
        GlideCacheUtil.getInstance().clearImageMemoryCache(this)
    }


    companion object {

        /**
         * 跳转组局海报页面
         */
        fun start(context: Context?, userId: GroupBureauDetailEntity) {

            context?.apply {
                val intent = Intent(context, GroupBureauDetailHbActivity::class.java)
                intent.putExtra("data", userId as Serializable)
                startActivity(intent)
            }
        }
    }
}
