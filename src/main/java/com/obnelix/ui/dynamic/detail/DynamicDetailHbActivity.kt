/*
 * Shows a shareable poster for one dynamic entry and lets the user share or save it as an image.
 * start() packs a DynamicDetailEntity and a JSON comment list into the intent, and initData
 * unpacks them. It then fills the caption, image grid, blurred background, QR code and counters,
 * and reveals the content after a fixed delay. The share and save buttons both request storage
 * permission, wait one second, and then render the mLayoutRoot view to a file on a worker thread;
 * sharing hands that file to ShareAction and then logs the share. onActivityResult forwards
 * results to UMShareAPI, and onDestroy releases it and clears Glide's memory cache.
 */
package com.obnelix.ui.dynamic.detail

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.adapter.DynamicDetailCommentAdapter
import com.obnelix.adapter.DynamicListHbImageAdapter
import com.obnelix.provider.UserServiceProvider
import com.obnelix.utils.AppIsInstalledUtils
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.ImageUtils
import com.obnelix.weight.AvatarImageView
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.glide.GlideCacheUtil
import com.obtalio.tbcommon.imageloader.glide.GlideRoundTransform
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.DefaultResultObserver
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.ToastUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import jp.wasabeef.glide.transformations.BlurTransformation
import me.jessyan.autosize.utils.AutoSizeUtils
import qiu.niorgai.StatusBarCompat
import timber.log.Timber
import java.net.URLEncoder

class DynamicDetailHbActivity : BaseActionBarActivity() {
    /**
     * Created in initCommentView with no-op callbacks, so comments on the poster are display-only.
     */
    private var mCommentAdapter: DynamicDetailCommentAdapter? = null
    override fun setContentLayoutId(): Int {
        return R.layout.activity_dynamic_info_img
    }

    override fun initView(savedInstanceState: Bundle?) {


        StatusBarCompat.translucentStatusBar(this@DynamicDetailHbActivity, true)
        findViewById<TextView>(R.id.mTvCancel).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.mLayoutWeChat).setOnClickListener {
            // Each share button first checks that the target app is installed; if it is missing,
            // only a toast is shown and no permission prompt or rendering happens.
            if (AppIsInstalledUtils.isInstalled(this, SHARE_MEDIA.WEIXIN)) {
                shareBitmap(SHARE_MEDIA.WEIXIN)
            } else {
                showToast("请先安装微信客户端")
            }
        }
        findViewById<LinearLayout>(R.id.mLayoutFriendCircle).setOnClickListener {
            if (AppIsInstalledUtils.isInstalled(this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
                shareBitmap(SHARE_MEDIA.WEIXIN_CIRCLE)
            } else {
                showToast("请先安装微信客户端")
            }
        }
        findViewById<LinearLayout>(R.id.mLayoutQQ).setOnClickListener {
            if (AppIsInstalledUtils.isInstalled(this, SHARE_MEDIA.QQ)) {
                shareBitmap(SHARE_MEDIA.QQ)
            } else {
                showToast("请先安装QQ客户端")
            }
        }
        findViewById<LinearLayout>(R.id.mLayoutSina).setOnClickListener {
            if (AppIsInstalledUtils.isInstalled(this, SHARE_MEDIA.SINA)) {
                shareBitmap(SHARE_MEDIA.SINA)
            } else {
                showToast("请先安装新浪微博客户端")
            }
        }
        findViewById<LinearLayout>(R.id.mLayoutSaveImg).setOnClickListener {
            // The save flow runs in this order: storage permission, a loading dialog, a one-second
            // delay, then rendering of mLayoutRoot to a file on a new thread.
            XXPermissions.with(this)
                    .permission(arrayOf(Permission.MANAGE_EXTERNAL_STORAGE))
                    // 申请单个权限
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {

                            if (allGranted) {
                                showLoadDialog("请稍后")


                                Handler(Looper.getMainLooper()).postDelayed({
                                    val t = Thread(Runnable {
                                        // The file name ends with the current time in
                                        // milliseconds, so each save gets a distinct name, unlike
                                        // shareBitmap, which always passes the same base name.
                                        val file = ImageUtils.viewSaveToImage(this@DynamicDetailHbActivity, findViewById<RelativeLayout>(R.id.mLayoutRoot), "又又动态海报" + System.currentTimeMillis())
                                        if (file != null) {
                                            dismissLoadDialog()
                                            // A Toast needs a Looper on the calling thread, and
                                            // this is a worker thread, so the toast is posted to
                                            // the main thread.
                                            runOnUiThread { ToastUtils.makeText("保存在" + file.path + "中") }

                                            // The saved path is logged at error level through
                                            // Timber.
                                            Timber.e(file.path)
                                        } else {
                                            dismissLoadDialog()
                                        }
                                    })
                                    t.start()

                                }, 1000)

                            } else {
                                ToastUtils.makeText("部分权限未授予,无法保存图片")
                            }
                        }

                    })


        }
    }


    /**
     * Renders the same mLayoutRoot view as the save button and passes the resulting file to the
     * share SDK for the given platform; nothing is shared if rendering returns null.
     */
    private fun shareBitmap(paltform: SHARE_MEDIA) {
        XXPermissions.with(this)
                .permission(arrayOf(Permission.MANAGE_EXTERNAL_STORAGE))
                // 申请单个权限
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {

                        if (allGranted) {
                            showLoadDialog("请稍后")

                            Handler(Looper.getMainLooper()).postDelayed({
                                val t = Thread(Runnable {
                                    // The dialog is dismissed right after rendering, whether or
                                    // not a file was produced.
                                    val file = ImageUtils.viewSaveToImage(this@DynamicDetailHbActivity, findViewById<RelativeLayout>(R.id.mLayoutRoot), "又又动态海报")
                                    dismissLoadDialog()
                                    if (file != null) {
                                        // The file is wrapped in a UMImage, and the share action
                                        // is bound to this activity so its result comes back
                                        // through onActivityResult.
                                        val image = UMImage(this@DynamicDetailHbActivity, file)
                                        ShareAction(this@DynamicDetailHbActivity).withMedia(image).setPlatform(paltform).share()
                                        // A share is logged only after a file exists and the share
                                        // call has been made; the log passes an empty string as
                                        // its url.
                                        addShareLog("")
                                    }
                                })

                                t.start()

                            }, 1000)

                        } else {
                            ToastUtils.makeText("权限未授予,无法分享海报")
                        }
                    }

                })


    }


    /**
     * Loads each image URL with rounded corners and, once the image is ready, resizes the
     * ImageView's height so that the full view width keeps the image's aspect ratio.
     */
    class ImgAdapter(val mContext: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hb_image, ArrayList()) {
        override fun convert(holder: BaseViewHolder, item: String) {
            var img = holder.getView<ImageView>(R.id.ivImg)


            Glide.with(mContext).load(item)
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // Returning false here and below leaves Glide to set the drawable into
                            // the view itself.
                            if (img == null) {
                                return false
                            }
                            // FIT_XY fills the view exactly, which does not distort the image
                            // because the height is set to match the aspect ratio below.
                            if (img.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                img.setScaleType(ImageView.ScaleType.FIT_XY)
                            }
                            val params: ViewGroup.LayoutParams? = img.getLayoutParams()
                            val vw = img.getWidth() - img.getPaddingLeft() - img.getPaddingRight()
                            // Example: a 300 px wide view with no padding and a 600×400 drawable
                            // gives scale 0.5, so the height becomes 200 px.
                            val scale = vw.toFloat() / resource!!.getIntrinsicWidth().toFloat()
                            val vh = Math.round(resource.getIntrinsicHeight() * scale) + img.getPaddingTop() + img.getPaddingBottom()
                            params!!.height = vh
                            img.setLayoutParams(params)
                            return false
                        }

                    })
                    .apply(RequestOptions.bitmapTransform(GlideRoundTransform(mContext, 10))
                            .apply(RequestOptions().priority(Priority.HIGH)))
                    .into(img)
        }


    }


    /**
     * Builds an HTML caption: the topic names, each prefixed with #, separated by commas and set
     * in a grey font span, then three spaces, then the content. Example: topics "a" and "b" with
     * content "hi" give <font color="#989899">#a,#b</font>   hi.
     */
    private fun initTabView(mEntity: DynamicDetailEntity?) {
        createActionBar().hideTitle()

       var sb:StringBuilder = StringBuilder()
        var index: Int = 0
        if(mEntity!=null){
           var topicsUserDatas = mEntity?.topics
           if(topicsUserDatas!=null){

              sb.append("<font color=\"#989899\">")
               for (topicsUserData in topicsUserDatas) {
                  if (index !==0 ){
                     sb.append(",")
                  }else{
                      // Only the first pass increments index, so no comma goes before the first
                      // topic and every later topic gets one.
                      index ++
                  }

                 sb.append("#").append(topicsUserData.name)
               }
               sb.append( "</font>")
           }
       }
        // With no entity or no topics, the caption is just the three spaces followed by the
        // content, or by an empty string.
        sb.append( "   ")
        sb.append( mEntity?.content ?: "")
         // From API 24, fromHtml takes flags, with compact mode and list items separated by line
         // breaks; older devices use the single-argument form.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           findViewById<TextView>(R.id.mTvContent).text = Html.fromHtml(sb.toString(),Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM)
         } else {
           findViewById<TextView>(R.id.mTvContent).text = Html.fromHtml(sb.toString())
         }




        findViewById<AppCompatTextView>(R.id.mLayoutUserId)?.apply {
            // Shows the entity id in the form "(ID:123)", or "(ID:)" when the entity or its id is
            // null.
            this.text = "(ID:" + (mEntity?.id ?: "") + ")"
        }

    }

    companion object {

        /**
         * The second parameter is the whole entity, despite its name; it goes in as a Serializable
         * extra, while the comments travel as a JSON string. A null context makes this call do
         * nothing.
         */
        fun start(context: Context?, userId: DynamicDetailEntity, data: List<DynamicCommentEntity>) {
            if (context != null) {
                val starter = Intent(context, DynamicDetailHbActivity::class.java)
                starter.putExtra("userInfo", userId)
                starter.putExtra("userComment", Gson().toJson(data))

                // NEW_TASK allows a context that is not an activity to start this screen.
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(starter)
            }
        }
    }

    override fun initData() {
        // Returns null when the "userInfo" extra is absent, and every later reader handles that
        // null.
        dataEntity = intent?.getSerializableExtra("userInfo") as DynamicDetailEntity?
        var data: List<DynamicCommentEntity> = Gson().fromJson<List<DynamicCommentEntity>>(intent?.getStringExtra("userComment"), object : TypeToken<List<DynamicCommentEntity>>() {}.type)
        // The loading view covers the screen while the views are filled; the content is revealed
        // 1500 ms later.
        showLoadView()

        initTabView(dataEntity)
        setUserData(dataEntity)
        initCommentView(data)
        Handler(Looper.getMainLooper()).postDelayed({
            showContentView()
        }, 1500)

    }

    /**
     * Binds the comment list to mRvComment through DynamicDetailCommentAdapter.
     */
    private fun initCommentView(list: List<DynamicCommentEntity>) {

        findViewById<RecyclerView>(R.id.mRvComment).visibility = if (list.size > 0) View.VISIBLE else View.GONE



        mCommentAdapter = DynamicDetailCommentAdapter({ }, { _, _, _ -> }, { _, _, _, _ -> })

        findViewById<RecyclerView>(R.id.mRvComment).adapter = mCommentAdapter

        findViewById<RecyclerView>(R.id.mRvComment).visibility = View.GONE

        // Gson builds this list as an ArrayList, so the cast to MutableList succeeds.
        mCommentAdapter?.setNewInstance(list as MutableList)

    }


    /**
     * Set once in initData from the intent extra and passed to the view-filling methods.
     */
    private var dataEntity: DynamicDetailEntity? = null


    /**
     * Fills the poster from the entity: nickname, avatar, image grid, blurred background, share QR
     * code and the browse, comment and like counts. Each field falls back to empty text or "0"
     * when the entity is null.
     */
    private fun setUserData(it: DynamicDetailEntity?) {
        findViewById<TextView>(R.id.mTvNickname).apply {
            this?.let { view ->
                view.text = it?.nickname ?: ""
            }
        }
        it?.avatar?.let {
            findViewById<AvatarImageView>(R.id.mIvAvatar)?.apply {
                this.setAvatarPath(it)
            }
        }
        setImgData(it?.images)
        var img: String?
        if (it?.images != null && it?.images!!.size > 0) {
            img = it?.images!![0]
        } else {
            img = it?.avatar

        }


        // The image is downsampled to 500 px before a radius-90 blur, and RESOURCE caching stores
        // the transformed result on disk.
        GlideApp.with(this)
                .load(img)
                .override(500)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(90))
                        .apply(RequestOptions().priority(Priority.HIGH)))
                .into(findViewById<AppCompatImageView>(R.id.mIvBg))
        // Kotlin string concatenation turns a null id or a missing cached user into the text
        // "null" inside the URL.
        var qrcodeUrl = UrlConstants.getShareUrl() + "/h5/dynamic?target=" + it?.id + "&uid=" + (CacheDataUtils.getUserInfoData()?.id) + "&type=2&channel=5"


        // The share URL is encoded so that its own ?, & and = do not break the outer query string;
        // "&uid=" becomes "%26uid%3D".
        qrcodeUrl = URLEncoder.encode(qrcodeUrl, "utf-8");


        // The server renders a QR code of size 200 for the encoded share URL, and that image is
        // loaded into mIvEwm.
        val url: String = UrlConstants.getBaseUrl() + "main/generateQrcode?size=200&url=" + qrcodeUrl

        Timber.e("分享二维码地址 " + url)
        ImageLoader.with(this)
                .setNetworkUrl(url)
                .into(findViewById<AppCompatImageView>(R.id.mIvEwm))

        //浏览 评论 点赞


        findViewById<TextView>(R.id.mTvLookCount).apply {


            // The counts are strings, so a missing value shows "0".
            this.text = it?.browse_num ?: "0"

        }

        findViewById<TextView>(R.id.mTvCommentCount).apply {

            this.text = it?.comment_num ?: "0"

        }
        findViewById<TextView>(R.id.mTvZanCount).apply {

            this.text = it?.like_num ?: "0"

        }


    }

    /**
     * Picks the grid's column count from the image count: 1 gives one column, 2 or 4 give two (a
     * 2×2 block for four), and anything else, including null, 0, 3 or 5 and more, gives three.
     */
    private fun setImgData(images: MutableList<String>?) {
        val size = when (images?.size) {
            1 -> {
                GridLayoutManager(this, 1)
            }
            2 -> {
                GridLayoutManager(this, 2)
            }
            4 -> {
                GridLayoutManager(this, 2)
            }
            else -> {
                GridLayoutManager(this, 3)
            }
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            // The grid is shown only when there is at least one image.
            this.visibility = if ((images?.size ?: 0) > 0) View.VISIBLE else View.GONE
            this.layoutManager = size
            if (images?.size == 1) {
                setPadding(AutoSizeUtils.dp2px(this@DynamicDetailHbActivity, 12F), 0, 0, 0)

            } else {
                setPadding(AutoSizeUtils.dp2px(this@DynamicDetailHbActivity, 12F), 0, 0, 0)
            }
        }

        // A null image list becomes an empty list, so the adapter always gets a non-null list.
        var adapter = DynamicListHbImageAdapter(images ?: ArrayList())

        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share SDK receives results from the platform apps through this forwarding.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    private fun addShareLog(url: String) {
        // Sends the share log through UserServiceProvider under the "addShareLog" tag, with a
        // default observer.
        requestHttpData("addShareLog", getProvider(UserServiceProvider::class.java).addShareLog(url), DefaultResultObserver())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share SDK held for this activity, then clears Glide's memory cache of the
        // bitmaps loaded for the poster.
        UMShareAPI.get(this).release()
        GlideCacheUtil.getInstance().clearImageMemoryCache(this)


    }
}
