/*
 * Runs the profile step where the user enters a nickname and uploads an avatar, then sends both to
 * the server. A tap on the avatar area asks for the camera and storage permissions, opens a
 * single-image picker and receives the choice in onActivityResult. The chosen file goes to
 * uploadPic, which stores the server's image value in mAvatarPath and shows the local file as a
 * preview. The Next icon shows whether both inputs are present, while updateNicknameAvatar checks
 * them again before it saves. On success it opens ProfileLabelActivity, and a
 * UserInfoCompleteEvent closes this screen.
 */
package com.obnelix.ui.mine.user.profile

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.imageloader.transformation.CropSquareTransformation
import com.obtalio.tbcommon.net.BaseResultObserver
import java.io.File
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileNickNameActivity : BaseActionBarActivity() {

    /**
     * Holds the image value the server returned for the last successful upload, not a local path.
     * It stays empty until an upload succeeds, and setNextStatus and updateNicknameAvatar both
     * treat empty as no avatar.
     */
    private var mAvatarPath = ""

    override fun setContentLayoutId(): Int {
        return R.layout.activity_profile_nick_name
    }

    override fun initView(savedInstanceState: Bundle?) {


        findViewById<EditText>(R.id.mEtNickname)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Tests the raw text, so spaces alone give the filled background even though
                // setNextStatus trims them and keeps Next in its off state.
                if (TextUtils.isEmpty(s)) {
                    findViewById<ImageView>(R.id.mIvNicknameStatus)?.setBackgroundResource(R.drawable.shape_profile_false_bg)
                } else {
                    findViewById<ImageView>(R.id.mIvNicknameStatus)?.setBackgroundResource(R.drawable.shape_profile_true_bg)
                }
                // Runs on every keystroke because the Next icon depends on both the nickname and
                // mAvatarPath.
                setNextStatus()
            }

        })

        findViewById<ImageView>(R.id.mIvNext)?.setOnClickListener {
            // The icon state does not block this tap; updateNicknameAvatar does its own checks and
            // shows a toast for whichever input is missing.
            updateNicknameAvatar()
        }

        // The add-picture frame and the avatar image start the same permission-then-pick flow, so
        // tapping the preview replaces the avatar.
        findViewById<FrameLayout>(R.id.mLayoutAddPic)?.setOnClickListener {
            checkPermission()
        }

        findViewById<ImageView>(R.id.mIvAvatar)?.setOnClickListener {
            checkPermission()
        }
    }


    /**
     * Turns the Next icon to its active selector only when the trimmed nickname and mAvatarPath
     * are both non-empty. The upload callback calls it as well as the text watcher, because either
     * input can complete the pair.
     */
    private fun setNextStatus() {
        val nickname =
            findViewById<EditText>(R.id.mEtNickname)?.text?.toString()?.trim()

        if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(mAvatarPath)) {
            findViewById<ImageView>(R.id.mIvNext)?.setImageResource(R.drawable.selector_profile_next)
        } else {
            findViewById<ImageView>(R.id.mIvNext)?.setImageResource(R.mipmap.icon_profile_next_false)
        }
    }

    override fun initData() {
        createActionBar().setLeftBack()
    }


    private fun checkPermission() {
        val permission =
            arrayOf(
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        // Both permissions are requested together. The picker opens only when all are granted, and
        // a partial or denied result does nothing.
        XXPermissions.with(this)
            .permission(permission)
            .request { _, allGranted ->
                if (allGranted) {
                    selectPicture()
                }
            }
    }

    private fun selectPicture() {
        // Single image, camera allowed, compression on. Request code CHOOSE_REQUEST must match the
        // check in onActivityResult.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(true)
            .imageFormat(".jpeg")
            .isCompress(true)
            .minimumCompressSize(100)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled pick, is passed over with no upload.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectMedia = PictureSelector.obtainMultipleResult(data)
            if (selectMedia != null && selectMedia.isNotEmpty()) {
                // Single selection mode means only the first entry matters.
                val localMedia = selectMedia[0]
                // Prefers the compressed copy when the picker made one and otherwise falls back to
                // the original file path.
                if (localMedia.isCompressed) {
                    val path = localMedia.compressPath
                    uploadPic(path)
                } else {
                    val path = localMedia.path
                    uploadPic(path)
                }
            }
        }
    }

    private fun uploadPic(path: String) {
        // The loading dialog opens here and is dismissed at the end of the callback, whether or
        // not the upload succeeded.
        showLoadDialog()
        requestHttpData(
            "uploadPic",
            getProvider(UserServiceProvider::class.java).uploadFile(
                "2",
                path
            ),
            object : BaseResultObserver<UploadFileEntity>() {
                override fun onRequestComplete(result: UploadFileEntity?) {
                    // On failure or missing data, mAvatarPath keeps its earlier value, so an
                    // avatar from a previous successful upload still counts.
                    if (result != null && result.isReqSuccess()) {
                        result.data?.let {
                            // Keep the uploaded URL, but preview the local file
                            mAvatarPath = it.image
                            // The preview is cropped square using 220dp and 10dp converted to
                            // pixels for the current screen.
                            val transformation =
                                CropSquareTransformation(AutoSizeUtils.dp2px(applicationContext, 220f), AutoSizeUtils.dp2px(applicationContext, 10f))
                            ImageLoader.with(this@ProfileNickNameActivity)
                                .setFile(File(path))
                                .setTransformation(transformation)
                                .into(findViewById(R.id.mIvAvatar))
                            findViewById<ImageView>(R.id.mIvAvatar)?.visibility = View.VISIBLE
                            setNextStatus()
                        }
                    }
                    dismissLoadDialog()
                }
            }
        )
    }


    /**
     * Saves the nickname and avatar together in one updateUserData call. It returns before any
     * network work if either value is empty.
     */
    private fun updateNicknameAvatar() {
        val nickname =
            findViewById<EditText>(R.id.mEtNickname)?.text?.toString()?.trim()

        if (TextUtils.isEmpty(nickname)) {
            showToast("请输您的昵称")
            return
        }
        if (TextUtils.isEmpty(mAvatarPath)) {
            showToast("请上传您的头像")
            return
        }
        showLoadDialog()
        val params = ArrayMap<String, Any?>()
        params["nickname"] = nickname
        params["avatar"] = mAvatarPath
        requestHttpData(
            "updateNicknameAvatar",
            getProvider(UserServiceProvider::class.java).updateUserData(params),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    // Dismissed before the success check, so a failed save leaves the user on this
                    // screen with the dialog closed.
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        // Moves on to the interest-label step with an empty map of extra values.
                        ProfileLabelActivity.start(this@ProfileNickNameActivity,ProfileLabelActivity.TYPE_INTEREST, hashMapOf())
                    }
                }
            }
        )
    }

    /**
     * Both profile screens finish on this same event, so a whole stack of them closes together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        finish()
    }


    companion object {

        /**
         * A null context does nothing at all instead of failing.
         */
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, ProfileNickNameActivity::class.java)
                context.startActivity(intent)
            }
        }
    }

}
