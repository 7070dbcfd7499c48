/*
 * Lets the user supply front and back ID card photos plus a name and ID number, then either submit
 * them for review or go on to face recognition. Each card tap sets mImgType and opens the picker.
 * The picked file comes back through onActivityResult and is uploaded. The returned image URL is
 * shown and stored in mZhengPath or mFanPath, chosen by mImgType at that moment. Submission needs
 * both URLs and non-empty fields and ends by posting UpdateUserInfoEvent and finishing. The face
 * route checks the fields, shows a popup and requests storage and camera permissions before
 * opening FaceRecognitionActivity.
 */
package com.obnelix.ui.mine.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.event.ToUploadIdCardEvent
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UploadIdCardInfoVerifyEvent
import com.obnelix.popup.SelectPersonVerifyPicturePopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.obnelix.ui.message.SessionContentActivity
import com.obnelix.ui.mine.CustomerServiceEntity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadIDCardPicActivity : BaseActionBarActivity() {
    private var mCustomerServiceEntity: CustomerServiceEntity? = null
    /**
     * Set by each tap before the picker opens and read only when the upload returns, so the
     * uploaded image lands in the slot that was tapped last.
     */
    private var mImgType = 0 // 1-正面 2-反面
    /**
     * Server image URLs written by showImg; each stays empty until that side has been uploaded,
     * which saveIdCard checks before submitting.
     */
    private var mZhengPath = ""
    private var mFanPath = ""
    /**
     * Seeded from the launch bundle and passed to IDCardVerifyNewActivity; saveIdCard and faceData
     * shadow these with the current text of the fields instead.
     */
    private var name = ""
    private var idCard = ""
    /**
     * Decides which FaceRecognitionActivity.start overload checkPermission calls.
     */
    private var isVerifyDialog = false //是否是认证用户弹窗进入
    private var isShowFaceDialog = false // 是否有人脸弹窗显示
    override fun setContentLayoutId(): Int {
        return R.layout.activity_upload_id_card_pic
    }

    /**
     * Front and back each have two click targets, the placeholder layout and the image view, so a
     * side can be picked again after showImg has swapped them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("").setLeftBack()
        findViewById<View>(R.id.mLayoutZheng).setOnClickListener {
            mImgType = 1
            selectPicture()
        }
        findViewById<View>(R.id.mIvZheng).setOnClickListener {
            mImgType = 1
            selectPicture()
        }
        findViewById<View>(R.id.mLayoutFan).setOnClickListener {
            mImgType = 2
            selectPicture()
        }
        findViewById<View>(R.id.mIvFan).setOnClickListener {
            mImgType = 2
            selectPicture()
        }
        // 人脸识别
        findViewById<View>(R.id.mTvFaceVerify).setOnClickListener {
            faceData()
        }
        // 身份证识别
        findViewById<View>(R.id.mTvIdCardVerify).setOnClickListener {
            IDCardVerifyNewActivity.start(this, name, idCard)
        }
        // 上传
        findViewById<View>(R.id.mTvSave).setOnClickListener {
            // While the face-verify layout is visible, the save button runs the face path instead
            // of submitting photos.
            if (findViewById<LinearLayout>(R.id.mLayoutFaceVerify).visibility == View.VISIBLE) {
                faceData()
            } else {
                saveIdCard()
            }
        }
        // 在线客服
        findViewById<View>(R.id.mTvService).setOnClickListener {
            // A tap before the background fetch has cached anything starts a fetch that opens the
            // chat on success; later taps reuse the cached entity.
            if (null == mCustomerServiceEntity) {
                getCustomerServiceData(true)
            } else {
                onToCustomerService()
            }
        }
    }



    override fun initData() {
        getCustomerServiceData(false)
        // A launch through start(context) has no bundle, so name and idCard stay empty and this
        // block is skipped; when a bundle is given it must hold name and idCard or the !! throws.
        val bundle=intent.getBundleExtra("extraInfo")
        if(null!=bundle){
            name = bundle.getString("name")!!
            idCard = bundle.getString("idCard")!!
            isVerifyDialog=bundle.getBoolean("isVerifyDialog",false)
            isShowFaceDialog=bundle.getBoolean("isShowFaceDialog",false)
            val showBackground = bundle.getBoolean("isShowBackground", true)
            findViewById<TextView>(R.id.mEtUserName).text=name
            findViewById<TextView>(R.id.mEdIdCardNum).text=idCard
            // With isShowBackground false the window is made fully transparent, and after 200 ms a
            // tap on face verify is simulated and the soft keyboard hidden, so the screen goes
            // straight into the face flow.
            if(!showBackground){
                val layoutParams = window.attributes
                layoutParams.alpha=0.0f
                window.attributes=layoutParams
                Handler(Looper.myLooper()!!).postDelayed({
                    findViewById<View>(R.id.mTvFaceVerify).performClick()
                    ViewCompat.getWindowInsetsController(rootView)?.hide(WindowInsetsCompat.Type.ime())
                },200)
            }
        }

    }

    /**
     * isGoTo is true only from the service button; a null or failed result returns quietly and
     * leaves the cache empty, so the next tap fetches again.
     */
    private fun getCustomerServiceData(isGoTo: Boolean) {
        requestHttpData("getCustomerServiceData",
            getProvider(UserServiceProvider::class.java).customerServiceData,
            object : BaseResultObserver<CustomerServiceEntity>() {
                override fun onRequestComplete(result: CustomerServiceEntity?) {
                    if (null == result) {
                        return
                    }
                    if (!result.isReqSuccess) {
                        return
                    }
                    mCustomerServiceEntity = result.data
                    if (isGoTo) {
                        onToCustomerService()
                    }
                }
            })
    }

    /**
     * Opens the chat with the cached service account's user_id under a fixed title; it does
     * nothing while no entity is cached.
     */
    private fun onToCustomerService() {
        if (null == mCustomerServiceEntity) {
            return
        }
        val nickName = if (!TextUtils.isEmpty(mCustomerServiceEntity!!.nickname)) {
            mCustomerServiceEntity!!.nickname
        } else {
            mCustomerServiceEntity!!.username
        }
        SessionContentActivity.start(
            this, mCustomerServiceEntity!!.user_id, "系统客服", true, "1"
        )

    }

    companion object {
        fun start(context: Context?) {
            if (null != context) {
                val intent = Intent(context, UploadIDCardPicActivity::class.java)
                context.startActivity(intent)
            }
        }

        /**
         * initData reads this bundle under the keys name, idCard, isVerifyDialog, isShowFaceDialog
         * and isShowBackground.
         */
        fun start(context: Context?, bundle: Bundle) {
            if (null != context) {
                val intent = Intent(context, UploadIDCardPicActivity::class.java)
                intent.putExtra("extraInfo",bundle)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Single-image gallery picker with a camera option and compression for images above the
     * minimum compress size; the result returns to onActivityResult under CHOOSE_REQUEST.
     */
    private fun selectPicture() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .minSelectNum(1).imageSpanCount(4)
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(true)
            .imageFormat(".jpeg")
            .isCompress(true)
            .minimumCompressSize(100).forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * A cancelled pick returns here, so mImgType keeps its value but neither slot changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                val selectList = PictureSelector.obtainMultipleResult(data)
                if (null == selectList || selectList.isEmpty()) {
                    return
                }
                val media = selectList[0]
                val isCompressed = media.isCompressed
                // Uploads the compressed file when the picker produced one, otherwise the original
                // path.
                if (isCompressed) {
                    uploadPic(media.compressPath)
                } else {
                    uploadPic(media.path)
                }
            }
        }
    }

    /**
     * The loading dialog is dismissed whenever onRequestComplete runs. showImg runs only for a
     * non-null, successful response carrying data; any other result leaves the slot unchanged and
     * shows no message.
     */
    private fun uploadPic(path: String) {
        showLoadDialog()
        requestHttpData("uploadPic",
            getProvider(UserServiceProvider::class.java).uploadFile("2", path),
            object : BaseResultObserver<UploadFileEntity>() {
                override fun onRequestComplete(result: UploadFileEntity?) {
                    if (null != result) {
                        if (result.isReqSuccess) {
                            if (null != result.data) {
                                showImg(result.data!!.image)
                            }
                        }
                    }
                    dismissLoadDialog()
                }
            })
    }

    /**
     * Swaps the placeholder for the image view and records the URL; with mImgType at its initial 0
     * nothing happens.
     */
    private fun showImg(path: String) {
        when (mImgType) {
            1 -> {// 正面
                findViewById<View>(R.id.mIvZheng).visibility = View.VISIBLE
                findViewById<View>(R.id.mLayoutZheng).visibility = View.GONE
                ImageLoader.with(this).setNetworkUrl(path).into(findViewById(R.id.mIvZheng))
                mZhengPath = path
            }
            2 -> {// 反面
                findViewById<View>(R.id.mIvFan).visibility = View.VISIBLE
                findViewById<View>(R.id.mLayoutFan).visibility = View.GONE
                ImageLoader.with(this).setNetworkUrl(path).into(findViewById(R.id.mIvFan))
                mFanPath = path
            }
        }
    }

    /**
     * Checks run in the order front, back, name, ID number, and only the first failure is shown.
     * The fields are read fresh, so edits made after launch are submitted.
     */
    private fun saveIdCard() {
        if (TextUtils.isEmpty(mZhengPath)) {
            showToast("请上传正面照片")
            return
        }
        if (TextUtils.isEmpty(mFanPath)) {
            showToast("请上传反面照片")
            return
        }
        val name = findViewById<TextView>(R.id.mEtUserName).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名")
            return
        }
        val idCard = findViewById<TextView>(R.id.mEdIdCardNum).text.toString().trim()
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证号码")
            return
        }
        showLoadDialog()
        requestHttpData("submitIdCardVerify",
            getProvider(UserServiceProvider::class.java).submitIdCardVerify(
                mZhengPath, mFanPath, name, idCard
            ),
            object : BaseResultObserver<BaseEntity?>() {
                // Only a successful response shows the server message, tells listeners to refresh
                // user info and closes the screen; otherwise the loading dialog just disappears.
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (null == result) {
                        return
                    }
                    if (!result.isReqSuccess) {
                        return
                    }
                    showToast(result.msg)
                    EventBus.getDefault().post(UpdateUserInfoEvent())
                    finish()
                }
            })
    }


    /**
     * Applies the same name and ID checks as saveIdCard but no photo checks; the popup callback
     * carries the trimmed values into checkPermission.
     */
    private fun faceData() {
        val name = findViewById<TextView>(R.id.mEtUserName).text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名")
            return
        }
        val idCard = findViewById<TextView>(R.id.mEdIdCardNum).text.toString().trim()
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证号码")
            return
        }
        val popup = SelectPersonVerifyPicturePopup(this) {
            checkPermission(name, idCard)
        }
        popup.show(rootView)
    }

    /**
     * Both permissions must be granted, otherwise only a toast appears; the isVerifyDialog flag is
     * passed on only when it is true.
     */
    private fun checkPermission(name: String, idCard: String) {
        val permissions = arrayOf(
            Permission.MANAGE_EXTERNAL_STORAGE,
            Permission.CAMERA
        )
        XXPermissions.with(this).permission(permissions).request { _, allGranted ->
            if (allGranted) {
                if(isVerifyDialog){
                    FaceRecognitionActivity.start(this, name, idCard,isVerifyDialog)
                }else{
                    FaceRecognitionActivity.start(this, name, idCard)
                }
            } else {
                ToastUtils.makeText("部分权限未授予,无法正常使用")
            }
        }
    }

    /**
     * Finishes this screen when a verification event arrives, such as the one VerifyStatusActivity
     * posts on back or from its pending button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadIdCardInfoVerify(event: UploadIdCardInfoVerifyEvent) {
        finish()
    }
    /**
     * Lets other screens start the ID-card recognition route by simulating a tap on its button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToUploadIdCard(event: ToUploadIdCardEvent) {
        findViewById<View>(R.id.mTvIdCardVerify).performClick()
    }
}
