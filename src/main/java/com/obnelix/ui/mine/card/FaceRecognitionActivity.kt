/*
 * Takes a face photo in a circular camera preview, uploads it with the name and ID number it was
 * started with, then opens FaceVerifyStatusActivity with the result. Each onResume builds a new
 * CameraPreview. The first press of the OK button captures a photo, and the camera listener stores
 * it in mBitmap. A second press saves that bitmap to a file and uploads it. The retake button and
 * onStop both recycle the bitmap, so the next OK press captures again. Two EventBus subscriptions
 * close the screen when the verify flow moves on.
 */
package com.obnelix.ui.mine.card

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.TextView

import com.obnelix.R
import com.obnelix.event.UploadIdCardInfoVerifyEvent
import com.obnelix.event.UploadIdCardPictureVerifyEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.weight.camera.CameraPreview
import com.obnelix.weight.camera.CircleCameraLayout
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.BitmapUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FaceRecognitionActivity : BaseActionBarActivity() {

    companion object {
        fun start(context: Context?, name: String, idCard: String) {
            context?.run {
                val mIntent = Intent(context, FaceRecognitionActivity::class.java)
                mIntent.putExtra("name", name)
                mIntent.putExtra("idCard", idCard)
                context.startActivity(mIntent)
            }
        }

        fun start(context: Context?, name: String, idCard: String, isVerifyDialog: Boolean) {
            context?.run {
                val mIntent = Intent(context, FaceRecognitionActivity::class.java)
                mIntent.putExtra("name", name)
                mIntent.putExtra("idCard", idCard)
                mIntent.putExtra("isVerifyDialog", isVerifyDialog)
                context.startActivity(mIntent)
            }
        }
    }

    private var mCameraPreview: CameraPreview? = null
    /**
     * A non-null value means a photo is waiting to be confirmed; it decides what the OK button
     * does.
     */
    private var mBitmap: Bitmap? = null
    /**
     * This stays false until the first onResume has finished, so startCamera can tell the first
     * resume from later ones.
     */
    private var resume = false
    private var name = ""
    private var idCard = ""
    /**
     * When true, the status screen shows the submit path instead of the fill-in-profile path.
     */
    private var isVerifyDialog = false

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("人脸识别").setLeftBack()
        name = intent.getStringExtra("name") ?: ""
        idCard = intent.getStringExtra("idCard") ?: ""
        isVerifyDialog = intent.getBooleanExtra("isVerifyDialog", false)
        // Retake restarts the preview and frees the captured bitmap, which puts the OK button back
        // into capture mode.
        findViewById<TextView>(R.id.mTvRe).setOnClickListener {
            mCameraPreview?.startPreview()
            findViewById<TextView>(R.id.mTvOk).setText("拍照")
            mBitmap?.run {
                recycle()
                mBitmap = null
            }
        }
        findViewById<TextView>(R.id.mTvOk).setOnClickListener {
            // The loading dialog shown here is closed by the camera listener set in startCamera,
            // whether or not the capture succeeded.
            if (mBitmap == null) {
                showLoadDialog()
                mCameraPreview?.captureImage()
            } else {
                saveBitmap()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        startCamera()
        resume = true
    }

    private fun startCamera() {
        // The old preview's camera is released before a new one is made, so two previews never
        // hold the camera at once.
        mCameraPreview?.releaseCamera()
        mCameraPreview = CameraPreview(this)
        findViewById<CircleCameraLayout>(R.id.mCircleCameraLayout).removeAllViews()
        findViewById<CircleCameraLayout>(R.id.mCircleCameraLayout).setCameraPreview(mCameraPreview)
        // On the first resume the flag is still false, so startView runs only on later resumes,
        // such as after returning from another screen.
        if (resume) {
            findViewById<CircleCameraLayout>(R.id.mCircleCameraLayout).startView()
        }
        mCameraPreview?.setCameraListener { bitmap ->
            runOnUiThread {
                if (bitmap != null) {
                    mBitmap = bitmap
                    findViewById<TextView>(R.id.mTvOk).setText("确认识别")
                } else {
                    showToast("拍摄失败")
                }
                dismissLoadDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCameraPreview?.releaseCamera()
        findViewById<CircleCameraLayout>(R.id.mCircleCameraLayout).release()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen drops any unconfirmed photo, so the user must capture again on
        // return.
        findViewById<TextView>(R.id.mTvOk).setText("拍照")
        mBitmap?.run {
            recycle()
            mBitmap = null
        }
    }

    override fun initData() {
    }

    override fun setContentLayoutId(): Int = R.layout.activity_face_recognition

    private fun saveBitmap() {
        showLoadDialog()
        // If writing the file fails, the bitmap is kept and a second OK press retries the save
        // without a new capture.
        val file = BitmapUtils.saveBitmap(applicationContext, mBitmap)
        if (file == null) {
            showToast("图片存储失败")
            dismissLoadDialog()
            return
        }
        // The bitmap is freed once it is on disk, and only the file is uploaded.
        mBitmap?.run {
            recycle()
        }
        mBitmap = null
        requestHttpData("saveBitmap", getProvider(UserServiceProvider::class.java).uploadPersonVerifyData(file, name, idCard)
                , object : BaseResultObserver<PersonVerifyEntity>() {
            override fun onRequestComplete(result: PersonVerifyEntity?) {
                dismissLoadDialog()
                // A missing or failed response counts as a failed verification, not as an error
                // toast.
                if (result == null || !result.isReqSuccess()) {
                    FaceVerifyStatusActivity.start(this@FaceRecognitionActivity, false, isVerifyDialog)
                } else {
                    // a face match score of 80 or more counts as verified
                    val isSuc = (result.data?.score ?: 0f) >= 80f
                    if (isVerifyDialog) {
                        FaceVerifyStatusActivity.start(this@FaceRecognitionActivity, isSuc, isVerifyDialog)
                    } else {
                        FaceVerifyStatusActivity.start(this@FaceRecognitionActivity, isSuc)
                    }
                }
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadIdCardPictureVerify(event: UploadIdCardPictureVerifyEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadIdCardInfoVerify(event: UploadIdCardInfoVerifyEvent) {
        finish()
    }
}
