/*
 * Collects the front and back photos of an identity card, uploads each one as soon as it is
 * picked, and submits both returned image paths together with the name and ID number passed to
 * start. A tap on either photo area sets mImgType before opening the picker. onActivityResult then
 * uploads the chosen file, and showImg uses mImgType to decide which side the returned URL belongs
 * to. mZhengPath and mFanPath hold the uploaded paths and gate saveIdCard, which posts
 * UpdateUserInfoEvent and opens the result screen once the server accepts the submission.
 */
package com.obnelix.ui.mine.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.obnelix.R
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UserInfoChangeEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//上传照片时的活动：身份认证
class IDCardVerifyNewActivity: BaseActionBarActivity() {
    /**
     * Filled from the launch intent in initView; empty until then.
     */
    private var name = ""
    private var idCardNum = ""
    /**
     * Set by the click handlers before each picker launch. While it is still 0, showImg ignores
     * any uploaded result.
     */
    private var mImgType: Int = 0 //图片类型：1-正面 2-反面
    /**
     * Hold the image paths returned by the upload response, not local files. An empty value means
     * that side has not been uploaded yet.
     */
    private var mZhengPath: String = ""
    private var mFanPath: String = ""

    companion object {
        /**
         * Both strings are put as extras here and read back with !! in initView, so an Intent that
         * lacks them makes initView throw a NullPointerException.
         */
        fun start(context: Context?, name: String, idCardNum: String) {
            context?.let {
                val starter = Intent(it, IDCardVerifyNewActivity::class.java)
                starter.putExtra("name", name)
                starter.putExtra("idCardNum", idCardNum)
                context.startActivity(starter)
            }

        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_id_card_verify_new
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack().setTitleContent("身份认证")
        name = intent.getStringExtra("name")!!
        idCardNum = intent.getStringExtra("idCardNum")!!
    }

    override fun initData() {
        // The placeholder layout and the preview image both open the picker, so a side can be
        // picked again after its preview has replaced the placeholder. A new pick overwrites that
        // side's stored path.
        findViewById<LinearLayout>(R.id.mLayoutZheng).setOnClickListener {
            mImgType = 1
            selectPicture()
        }
        findViewById<ImageView>(R.id.mIvZheng).setOnClickListener {
            mImgType = 1
            selectPicture()
        }
        findViewById<LinearLayout>(R.id.mLayoutFan).setOnClickListener {
            mImgType = 2
            selectPicture()
        }
        findViewById<ImageView>(R.id.mIvFan).setOnClickListener {
            mImgType = 2
            selectPicture()
        }
        findViewById<TextView>(R.id.mTvSave).setOnClickListener { saveIdCard() }
    }

    /**
     * 上传照身份证时，打开图库选择图片
     */
    private fun selectPicture() {
        // The request code CHOOSE_REQUEST must match the check in onActivityResult.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
            .minSelectNum(1) //最小选择数量为1
            .imageSpanCount(4) // 每行显示个数
            .selectionMode(PictureConfig.SINGLE) // 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
            .isCamera(true) // 是否显示拍照按钮
            .imageFormat(".jpeg") // 拍照保存图片格式后缀
            .compress(true) // 是否压缩
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
    }

    /**
     * 上传照身份证→系统图库→返回后执行onActivityResult回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored and leaves both
        // sides unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                if (selectList != null && selectList.isNotEmpty()) {
                    val localMedia = selectList[0]
                    // When the picker compressed the image, the compressed copy is uploaded
                    // instead of the original file.
                    if (localMedia.isCompressed) {
                        val compressPath = localMedia.compressPath//压缩路径
                        uploadPic(compressPath)
                    } else {
                        val path = localMedia.path
                        uploadPic(path)
                    }
                }
            }
        }
    }

    /**
     * 上传身份证照片请求
     */
    private fun uploadPic(path: String) {
        // dismissLoadDialog is called after the success check, so the dialog closes whether or not
        // the upload succeeded. A failed upload leaves the current side's stored path as it was.
        showLoadDialog()
        requestHttpData("uploadPic",
            getProvider(UserServiceProvider::class.java).uploadFile("3", path),
            object : BaseResultObserver<UploadFileEntity>() {
                override fun onRequestComplete(result: UploadFileEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        // Only a successful response that carries data reaches showImg; otherwise
                        // nothing on screen changes.
                        result.data?.let {
                            showImg(it.image)
                        }
                    }
                    dismissLoadDialog()
                }
            })
    }


    private fun showImg(path: String){
        // Swaps the placeholder for the preview, then stores the path. For example, mImgType 2
        // loads the URL into mIvFan and sets mFanPath.
        if(mImgType == 1){
            findViewById<ImageView>(R.id.mIvZheng).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mLayoutZheng).visibility = View.GONE
            ImageLoader.with(this).setNetworkUrl(path).into(findViewById<ImageView>(R.id.mIvZheng))
            mZhengPath = path
        }else if (mImgType ==2){
            findViewById<ImageView>(R.id.mIvFan).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mLayoutFan).visibility = View.GONE
            ImageLoader.with(this).setNetworkUrl(path).into(findViewById<ImageView>(R.id.mIvFan))
            mFanPath = path
        }
    }

    /**
     * 保存身份认证信息
     */
    private fun saveIdCard(){
        // The front is checked before the back, so when neither side is uploaded only the
        // front-photo toast appears and nothing is sent.
        if(TextUtils.isEmpty(mZhengPath)){
            showToast("请上传正面照片")
            return
        }
        if(TextUtils.isEmpty(mFanPath)){
            showToast("请上传自拍照片")
            return
        }
        showLoadDialog()
        // Sends both stored upload paths plus the name and ID number taken from the launch intent.
        requestHttpData("submitIdCardVerify",
            getProvider(UserServiceProvider::class.java).submitIdCardVerify(mZhengPath, mFanPath, name, idCardNum),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    // On success, posts UpdateUserInfoEvent so user info is reloaded. Then opens
                    // the result screen for TYPE_ID_CARD with status "2" (认证中) and closes this page.
                    // On failure the page stays open with the photos kept.
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        showToast(result.msg)
                        EventBus.getDefault().post(UpdateUserInfoEvent())
                        VerifyStatusActivity.start(this@IDCardVerifyNewActivity, VerifyStatusActivity.TYPE_ID_CARD, "2")
                        finish()
                    }
                }
            })
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoDataChange(event: UserInfoChangeEvent){
    }
}
