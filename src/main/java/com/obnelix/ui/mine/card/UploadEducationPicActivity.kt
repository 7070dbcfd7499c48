/*
 * Lets the user pick an education certificate image, upload it, and submit the server's reference
 * to that image for education verification. A popup starts the picking. The result comes back in
 * onActivityResult, which passes the first item's path to uploadPic. A successful upload stores
 * the server's image value in mPath, shows a rounded preview and marks the save button selected.
 * Submitting needs a non-empty mPath and the agreement checkbox; on success it opens the status
 * screen, sets the cached profession_status to "2" and closes.
 */
package com.obnelix.ui.mine.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.obnelix.R
import com.obnelix.dialog.CommonDialog
import com.obnelix.popup.EduPicturePopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.obnelix.utils.CacheDataUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.glide.GlideRoundTransform
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.net.BaseResultObserver

/**
 * 学历认证
 */
class UploadEducationPicActivity : BaseActionBarActivity() {
    /**
     * Holds the image value returned by the upload, not the local file path. While it is empty,
     * submitting only shows a toast and back press skips the confirmation dialog.
     */
    private var mPath = ""
    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("学历认证")
            .setLeftImage(R.drawable.icon_come_back) { onBackPressed() }
        // The placeholder layout and the preview image both reopen the picker, so an uploaded
        // image can be replaced by picking again.
        findViewById<View>(R.id.mLayoutImg).setOnClickListener { selectPicture() }
        findViewById<View>(R.id.mIvImg).setOnClickListener { selectPicture() }
        findViewById<View>(R.id.mTvSave).setOnClickListener { submitEducationVerify() }
        findViewById<View>(R.id.mTvUserAgree).setOnClickListener {
            WebH5Activity.start(this,"个人信息授权协议","https://www.agreement.example/webview-pages/xlrz.html")
        }
    }

    override fun initData() {}
    override fun setContentLayoutId(): Int {
        return R.layout.activity_upload_education_pic
    }

    /**
     * 选择图片
     */
    private fun selectPicture(){
        EduPicturePopup(this).show(getRootView())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for PictureConfig.CHOOSE_REQUEST is handled here. Any other
        // result goes no further than super.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST){
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            if (selectList != null && selectList.isNotEmpty()){
                // Only the first selected item is used. Its compressed file is uploaded when the
                // selector produced one, otherwise its original path.
                val media = selectList[0]
                if (media.isCompressed){
                    val compressPath = media.compressPath
                    uploadPic(compressPath)
                } else {
                    uploadPic(media.path)
                }
            }
        }
    }

    /**
     * 上传图像
     */
    private fun uploadPic(path: String) {
        showLoadDialog()
        requestHttpData("uploadPic",getProvider(
            UserServiceProvider::class.java
        ).uploadFile("2",path),object: BaseResultObserver<UploadFileEntity>() {
            override fun onRequestComplete(result: UploadFileEntity?) {
                if (result != null && result.isReqSuccess) {
                    val data = result.data
                    if (data != null) {
                        // Hides the placeholder and shows the preview. INVISIBLE keeps the
                        // layout's space, so the surrounding views do not shift.
                        findViewById<View>(R.id.mLayoutImg).visibility = View.INVISIBLE
                        findViewById<View>(R.id.mIvImg).visibility = View.VISIBLE
                        mPath = data.image
                        // The preview loads the local path that was uploaded, not the server value
                        // kept in mPath.
                        GlideApp.with(this@UploadEducationPicActivity)
                            .load(path)
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(GlideRoundTransform(this@UploadEducationPicActivity, 10))))
                            .into(findViewById<AppCompatImageView>(R.id.mIvImg))

                        findViewById<View>(R.id.mTvSave).isSelected = true
                    }
                }
                // Runs whether or not the upload succeeded. A failed upload leaves mPath and the
                // preview as they were.
                dismissLoadDialog()
            }
        })
    }

    /**
     * 提交学历认证
     */
    private fun submitEducationVerify() {
        if (TextUtils.isEmpty(mPath)){
            showToast("请上传学历")
            return
        }
        val mCbAgree = findViewById<CheckBox>(R.id.mCbAgree)
        if (mCbAgree.isChecked){
            showLoadDialog()
            requestHttpData("submitEducationVerify",getProvider(
                UserServiceProvider::class.java
            ).submitEducationVerify(mPath),object: BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    // Unlike the upload callback, this dismisses the loading dialog before it
                    // checks the result.
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        VerifyStatusActivity.start(this@UploadEducationPicActivity,VerifyStatusActivity.TYPE_EDUCATION,"2")
                        // Updates the cached user info locally so it shows the new status. If no
                        // user info is cached, the safe call skips the assignment and null is
                        // stored back.
                        val userInfoEntity = CacheDataUtils.userInfoData
                        userInfoEntity?.profession_status = "2"
                        CacheDataUtils.userInfoData = userInfoEntity
                        finish()
                    }
                }
            })
        } else {
            showToast("请同意《个人信息授权协议》")
        }
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context,UploadEducationPicActivity::class.java))
        }
    }

    override fun onBackPressed() {
        // In the dialog, the left button drops the upload and finishes the screen. The right
        // button calls submitEducationVerify, which still checks the agreement box, so it may only
        // show a toast and keep the screen open.
        if (!TextUtils.isEmpty(mPath)){
            CommonDialog(this).setMessage("是否取消上传？")
                .setLeftBtn("取消") {
                    it.dismiss()
                    finish()
                }
                .setRightBtn("上传") {
                    it.dismiss()
                    submitEducationVerify()
                }.show()
        } else {
            super.onBackPressed()
        }
    }
}
