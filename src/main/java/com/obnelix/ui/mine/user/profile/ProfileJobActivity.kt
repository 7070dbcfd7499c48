/*
 * Collects a job-verification form and sends it to the user service: a type picked in
 * JobAuthWayPopup, company, industry and post text fields, and one uploaded proof photo. Tapping
 * the right panel asks for permissions, opens the picture selector, and onActivityResult passes
 * the chosen file to uploadPic, which stores the returned image URL in imagePath. After each edit
 * or upload, checkContentNull sets the save button's selected state. submitJobVerify validates the
 * form and then either opens the ID-card upload when identity_status is not "1" or posts the data.
 * An identity event with status "1" later repeats the submission.
 */
package com.obnelix.ui.mine.user.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.dialog.CommonDialog
import com.obnelix.event.UploadIdCardInfoVerifyEvent
import com.obnelix.popup.JobAuthWayPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.obnelix.ui.mine.card.UploadIDCardPicActivity
import com.obnelix.utils.CacheDataUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.SdkVersionUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver
import com.wgw.photo.preview.PhotoPreview

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

import timber.log.Timber

class ProfileJobActivity : BaseActionBarActivity() {

    /**
     * URL returned by a successful upload, empty until then; checkContentNull, submitJobVerify and
     * onBackPressed all branch on whether it is empty.
     */
    private var imagePath = ""
    /**
     * Type index chosen in the popup, starting at 1; submitJobVerify sends it as a string.
     */
    var index = 1
    /**
     * Drawable id of the sample image matching index, shown in mIvLeft and in the full-screen
     * preview.
     */
    var leftIvRes = R.mipmap.icon_job_auth_yb1
    /**
     * Read once when the activity is constructed, so later cache changes are not seen through this
     * field.
     */
    private val userInfo = CacheDataUtils.getUserInfoData()
    /**
     * "1" lets submitJobVerify post straight to the server; any other value routes to the ID-card
     * upload first. The event handler can change it.
     */
    private var identity_status: String? = ""
    override fun initView(savedInstanceState: Bundle?) {

        initStatusBarView()
        findViewById<FrameLayout>(R.id.mLayoutBack)?.apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        findViewById<ConstraintLayout>(R.id.mLayoutType).setOnClickListener {
            // The callback's index parameter shadows the field, hence this.index; an index outside
            // 1..5 keeps the previous leftIvRes.
            JobAuthWayPopup(this, index) { info, index ->
                findViewById<TextView>(R.id.mTvJobType).text = info
                this.index = index
                when (index) {
                    1 -> leftIvRes = R.mipmap.icon_job_auth_yb1
                    2 -> leftIvRes = R.mipmap.icon_job_auth_yb2
                    3 -> leftIvRes = R.mipmap.icon_job_auth_yb3
                    4 -> leftIvRes = R.mipmap.icon_job_auth_yb4
                    5 -> leftIvRes = R.mipmap.icon_job_auth_yb5
                }

                findViewById<SimpleDraweeView>(R.id.mIvLeft).setActualImageResource(leftIvRes)
            }.show(rootView)
        }

        findViewById<TextView>(R.id.mTvSave).setOnClickListener { submitJobVerify() }
        findViewById<SimpleDraweeView>(R.id.mIvLeft).setOnClickListener {
            // sources holds a drawable resource id rather than a URL, so the loader casts source
            // to Int and sets it as a resource.
            PhotoPreview.with(this)
                .sources(leftIvRes)
                .imageLoader { _, source, imageView ->

                    imageView.setImageResource(source as Int)
                }
                .build().show(findViewById<AppCompatImageView>(R.id.mIvPerview))
        }
        findViewById<ConstraintLayout>(R.id.mLayoutRight).setOnClickListener {
            selectPicture(false)
        }

        findViewById<ConstraintLayout>(R.id.mLayoutRight).setOnClickListener {
            selectPicture(
                false
            )
        }

        // Both watchers re-run checkContentNull after every edit. mEtJob2 has no watcher, so the
        // save highlight ignores the post field, but submitJobVerify still requires it.
        findViewById<AppCompatEditText>(R.id.mEtJobName).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                checkContentNull()
            }


        })
        findViewById<AppCompatEditText>(R.id.mEtJob).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                checkContentNull()
            }


        })
        identity_status = userInfo?.identity_status

        // The save label depends on identity_status: "1" gets the submit label and any other value
        // gets the identity-check label.
        if (TextUtils.equals("1", identity_status)) {
            findViewById<TextView>(R.id.mTvSave).text = "提交认证"
        } else {
            findViewById<TextView>(R.id.mTvSave).text = "验证身份"

        }

    }

    override fun initData() {


        // Shows the sample for the default index 1 until the popup changes it.
        findViewById<SimpleDraweeView>(R.id.mIvLeft).setActualImageResource(leftIvRes)

    }

    override fun setContentLayoutId(): Int = R.layout.activity_profile_job
    private fun initStatusBarView() {
        // Sizes the placeholder view to the status bar height stored in Apps.instance, so content
        // starts below the translucent status bar; assigning the params back makes the view apply
        // the new height.
        val layoutParams =
            findViewById<View>(R.id.mStatusBarView).layoutParams
        layoutParams.apply {
            height = Apps.instance.mStatusBarViewHeight
        }
        findViewById<View>(R.id.mStatusBarView).layoutParams = layoutParams
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun selectPicture(isEnableCrop: Boolean) {
        val permission = arrayOf(
            Permission.MANAGE_EXTERNAL_STORAGE,
            Permission.CAMERA
        )
        // The picker opens only when allGranted is true; a partial grant shows the failure toast
        // instead.
        XXPermissions.with(this)
            .permission(permission)
            .request { _: MutableList<String>, allGranted: Boolean ->
                if (allGranted) {
                    startSelectPic(isEnableCrop)
                } else {
                    showToast("获取权限失败,请手动到设置中开启")
                }
            }
    }

    /**
     * Single-image selection with a camera entry and compression. A 5:3 crop applies only when
     * isEnableCrop is true, and both callers here pass false.
     */
    private fun startSelectPic(isEnableCrop: Boolean) {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(true)
            .imageFormat(".jpeg")
            .isCompress(true)
            .minimumCompressSize(2048)
            .cutOutQuality(100)
            .isEnableCrop(isEnableCrop)
            .withAspectRatio(5, 3)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Results from the gallery and from the camera request code are both handled; anything
        // else is ignored.
        if (requestCode != PictureConfig.CHOOSE_REQUEST && requestCode != PictureConfig.REQUEST_CAMERA) {
            return
        }

        val selectListPic = PictureSelector.obtainMultipleResult(data)
        if (selectListPic == null || selectListPic.isEmpty()) {
            return
        }
        val picInfo = selectListPic[0]
        // Picks the upload path in order: compressed file, then the Android Q copy path, then the
        // original path. For example, a compressed picture uploads compressPath on any SDK
        // version.
        when {
            picInfo.isCompressed -> {
                uploadPic(picInfo.compressPath)
            }
            SdkVersionUtils.checkedAndroid_Q() -> {
                uploadPic(picInfo.androidQToPath)
            }
            else -> {
                uploadPic(picInfo.path)
            }
        }

    }

    private fun uploadPic(mFileUrl: String) {
        // The loading dialog is dismissed when the observer reports completion. Only a successful
        // result sets imagePath, shows the image and hides the upload overlay, so a failed upload
        // leaves the previous state.
        showLoadDialog()
        requestHttpData(
            "uploadPic",
            getProvider(UserServiceProvider::class.java).uploadFile("2", mFileUrl),
            object : BaseResultObserver<UploadFileEntity>() {
                override fun onRequestComplete(result: UploadFileEntity?) {
                    dismissLoadDialog()
                    if (result?.isReqSuccess == true) {
                        result.data?.apply {
                            imagePath = image
                            findViewById<SimpleDraweeView>(R.id.mIvRight).setImageURI(image)
                            findViewById<RelativeLayout>(R.id.mLayoutIvUp).visibility = View.GONE
                            checkContentNull()
                        }
                    }
                }
            }
        )
    }

    /**
     * Sets isSelected on the save button to true only when the type label, company and industry
     * are non-blank after trimming and an image is uploaded. The first empty value sets it to
     * false and returns. For example, a filled form with no upload stays unselected.
     */
    private fun checkContentNull() {
        val mJobName = findViewById<TextView>(R.id.mTvJobType).text.toString().trim()
        if (TextUtils.isEmpty(mJobName)) {
            findViewById<TextView>(R.id.mTvSave)?.apply { isSelected = false }
            return
        }
        val mEtJobName = findViewById<AppCompatEditText>(R.id.mEtJobName).text.toString().trim()
        if (TextUtils.isEmpty(mEtJobName)) {
            findViewById<TextView>(R.id.mTvSave)?.apply { isSelected = false }
            return
        }
        val mEtJob = findViewById<AppCompatEditText>(R.id.mEtJob).text.toString().trim()
        if (TextUtils.isEmpty(mEtJob)) {
            findViewById<TextView>(R.id.mTvSave)?.apply { isSelected = false }
            return
        }

        if (imagePath.isEmpty()) {
            findViewById<TextView>(R.id.mTvSave)?.apply { isSelected = false }

            return
        }
        findViewById<TextView>(R.id.mTvSave)?.apply { isSelected = true }

    }

    private fun submitJobVerify() {
        // Checks run in this order: image, company, industry, post. Only the first missing value
        // shows its toast. The type is not checked because index always has a value.
        if (TextUtils.isEmpty(imagePath)) {
            showToast("请上传图片")
            return
        }
        val company = findViewById<AppCompatEditText>(R.id.mEtJobName).text.toString().trim()
        if (TextUtils.isEmpty(company)) {
            showToast("请填写公司名称")
            return
        }
        val industry = findViewById<AppCompatEditText>(R.id.mEtJob).text.toString().trim()
        if (TextUtils.isEmpty(industry)) {
            showToast("请填写行业")
            return
        }
        val post = findViewById<AppCompatEditText>(R.id.mEtJob2).text.toString().trim()
        if (TextUtils.isEmpty(post)) {
            showToast("请填写职业")
            return
        }

        // An unverified user is sent to UploadIDCardPicActivity with the bundle this activity was
        // started with. Without that extra, nothing opens. In both cases the submission stops here
        // until onUploadIdCardInfoVerify resubmits.
        if (!TextUtils.equals("1", identity_status)) {
            val bundle = intent.getBundleExtra("extraInfo")
            if (bundle != null) {
                UploadIDCardPicActivity.start(this,bundle)
            }
            return
        }
        showLoadDialog()
        requestHttpData(
            "submitEducationVerify",
            getProvider(UserServiceProvider::class.java).submitJobVerify(
                imagePath,
                index.toString(),
                company,
                industry,
                post
            ),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    // On success the cached user info gets profession_status "2" and is written
                    // back before the screen closes.
                    if (result?.isReqSuccess == true) {
                        showToast(result.msg)
                        val userInfoData = CacheDataUtils.getUserInfoData()
                        userInfoData?.profession_status = "2"
                        CacheDataUtils.setUserInfoData(userInfoData)
                        finish()
                    }
                }


            }
        )
    }

    companion object {
        /**
         * A null context is ignored. This overload passes no bundle, so an unverified user cannot
         * reach the ID-card upload from submitJobVerify.
         */
        fun start(context: Context?) {
            if (context == null) return
            val intent = Intent(context, ProfileJobActivity::class.java)
            context.startActivity(intent)
        }

        fun start(context: Context?, bundle: Bundle) {
            if (context == null) return
            val intent = Intent(context, ProfileJobActivity::class.java)
            // Stored under "extraInfo", the key submitJobVerify reads before forwarding it.
            intent.putExtra("extraInfo", bundle)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {

        // Once an image is uploaded, back asks for confirmation. The left button closes without
        // submitting. The right button runs submitJobVerify, which may still stop with a
        // validation toast.
        if (!TextUtils.isEmpty(imagePath)) {
            CommonDialog(this)
                .setMessage("是否取消上传？")
                .setLeftBtn("取消") {
                    it.dismiss()
                    finish()
                }.setRightBtn("上传") {
                    it.dismiss()
                    submitJobVerify()
                }.show()
            return
        }

        super.onBackPressed()
    }

    /**
     * 实名认证广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadIdCardInfoVerify(event: UploadIdCardInfoVerifyEvent) {
        Timber.e("实名认证广播" + event.status)
        // Only status "1" acts: it marks identity as verified locally, so the repeated
        // submitJobVerify posts to the server instead of rerouting.
        if (event.status == "1") {
            identity_status = "1"
            submitJobVerify()
        }
    }
}
