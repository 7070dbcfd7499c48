/*
 * Drives the avatar step of new-user profile entry: it receives a parameter map from earlier
 * steps, lets the user pick or shoot a picture, uploads it and stores the returned image value
 * under "avatar" before passing the map on. Selection flows from checkPermission through the
 * avatar popup to onActivityResult, then uploadPic, whose response updates mAvatarPath and calls
 * checkContentNull to enable the next and preview controls. submitUserData and getUserInfoData
 * form a separate submit chain that ends by opening MainActivity and posting
 * UserInfoCompleteEvent. Going back hands mUserParamsInfo to the caller as a "map" result.
 */
package com.obnelix.ui.mine.user.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.dialog.SelectAvatarPictureDialog
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.popup.SelectAvatarPicturePopup
import com.obnelix.popup.TipsPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UploadFileEntity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.edit.UserInfoPerviewActivity
import com.obnelix.utils.CacheDataUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SdkVersionUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.glide.GlideRoundTransform
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.umeng.analytics.MobclickAgent
import java.io.File
import kotlinx.android.synthetic.main.activity_profile_base_user_two_step_1_2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *    desc   : 新用户信息录入，上传头像
 */
class ProfileBaseUserTwoStepNewActivity : BaseActionBarActivity() {

    /**
     * Shared map of profile fields, read by the preview button, next() and the submit chain, so
     * initData must assign it before any of them run.
     */
    lateinit var mUserParams: HashMap<String, Any>
    /**
     * Server-side image value of the uploaded avatar, or the one carried in from the map; empty
     * means no avatar yet and keeps the next controls disabled.
     */
    private var mAvatarPath: String = ""
    /**
     * Returned on back press; filled only by the launcher result below, otherwise it stays an
     * empty map.
     */
    private var mUserParamsInfo: HashMap<String, Any> = HashMap()

    /**
     * On RESULT_OK the returned "map" extra replaces both maps with the same instance, so later
     * edits to mUserParams also show up in what back returns.
     */
    private val JCLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data = it.data
        if (it.resultCode == Activity.RESULT_OK) {
            val serializableExtra = data?.getSerializableExtra("map")
            mUserParamsInfo = serializableExtra as HashMap<String, Any>
            mUserParams = serializableExtra
        }
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, ProfileBaseUserTwoStepNewActivity::class.java))
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_profile_base_user_two_step_1_2
    }

    override fun initView(savedInstanceState: Bundle?) {
        mIvAvatar.type = 1
        mLayoutAvatar?.setOnClickListener { checkPermission() };
        mLayoutBack?.setOnClickListener { onBackPressed() }
        mTvSave?.setOnClickListener { next() }
        mIvNext?.isEnabled = false
        mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
        mTvSave?.isSelected = false

        val userInfoData = CacheDataUtils.getUserInfoData()
        // The hint popup appears only when cached user info has self equal to "2"; it is delayed
        // by 500 ms and anchored to v_1.
        if (userInfoData?.self == "2") Handler(Looper.getMainLooper()).postDelayed({
            TipsPopup(this, "该页面需要填写您帮发的人基础信息～\n建议全部填写最合适哦").show(v_1)
        }, 500)

        mTvSee.setOnClickListener {
            // The preview link is visible only once an avatar exists (see checkContentNull), so
            // the map passed here then holds "avatar".
            UserInfoPerviewActivity.start(this, mUserParams)
        }
    }

    override fun initData() {
        // Fields from the earlier steps travel in the "map" extra and are passed on unchanged,
        // apart from "avatar". Opened through start(), without the extra, it begins empty.
        mUserParams = intent.getSerializableExtra("map") as? HashMap<String, Any> ?: HashMap()
        // An avatar already in the map is treated as a network URL and shown, and checkContentNull
        // below then enables the next controls.
        if (mUserParams.containsKey("avatar")) {
            mAvatarPath = mUserParams["avatar"].toString()
            if (mAvatarPath.isNotEmpty()) {
                ImageLoader.with(this)
                    .setNetworkUrl(mAvatarPath)
                    .setTransformation(GlideRoundTransform(this, 10))
                    .into(mIvAvatar);
                mIvAvatarHint.visibility = View.INVISIBLE
            }
        }
        checkContentNull()
    }

    /**
     * Sole gate for the next icon, save state and preview link, keyed on mAvatarPath alone: empty
     * disables and hides them, non-empty enables and shows them. Called at startup and after every
     * upload response.
     */
    private fun checkContentNull() {
        if (TextUtils.isEmpty(mAvatarPath)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mTvSee.visibility = View.GONE
        } else {
            mTvSee.visibility = View.VISIBLE
            mIvNext?.isEnabled = true
            mIvNext?.setImageResource(R.drawable.selector_profile_next)
            mTvSave.isSelected = true
        }
    }

    private fun checkPermission() {
        val permissions: Array<String> = arrayOf(
            "android.permission.MANAGE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
        )
        XXPermissions.with(this)
            .permission(permissions)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // The avatar popup opens only when every requested permission was granted; a
                    // partial grant just shows a toast.
                    if (all) {
                        SelectAvatarPicturePopup(this@ProfileBaseUserTwoStepNewActivity).show(rootView)
                    } else {
                        showToast("部分权限未授予,无法正常使用")
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Gallery and camera results are handled alike; other request codes and non-OK results
            // are ignored.
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST, PictureConfig.REQUEST_CAMERA -> {
                    val selectList: List<LocalMedia>? =
                        PictureSelector.obtainMultipleResult(data)
                    if (!selectList.isNullOrEmpty()) {
                        // Only the first picked item is used. A compressed item gives
                        // compressPath; otherwise Android Q and later give androidQToPath and
                        // older versions give path.
                        val localMedia = selectList[0]
                        var avatarPath: String
                        avatarPath = if (localMedia.isCompressed) {
                            localMedia.compressPath
                        } else {
                            // 图片没有压缩，拿原图（根据Sdk版本来，适配Android Q）
                            if (SdkVersionUtils.checkedAndroid_Q()) {
                                localMedia.androidQToPath
                            } else {
                                localMedia.path
                            }
                        }
                        uploadPic(avatarPath)
                    }
                }
            }
        }
    }

    private fun uploadPic(path: String) {
        val file = File(path)
        // A missing local file stops here with a toast, before the loading dialog is shown, so
        // nothing needs dismissing.
        if (!file.exists()) {
            showToast("获取图片失败")
            return
        }
        showLoadDialog()
        requestHttpData(
            "uploadPic", getProvider(
                UserServiceProvider::class.java
            ).uploadFaceFile("2", path),
            object : BaseResultObserver<UploadFileEntity>() {
                override fun onRequestComplete(result: UploadFileEntity?) {
                    if (null == result || !result.isReqSuccess) {
                        // On failure, only result code "222204" leads to SelectAvatarPictureDialog
                        // with the local path; other failures show nothing here.
                        if ("222204" == result?.code ?: "") {
                            SelectAvatarPictureDialog(this@ProfileBaseUserTwoStepNewActivity, path).show()
                        }
                    } else {
                        result.data?.let {
                            // The server's image value goes into mAvatarPath and the map, while
                            // the on-screen avatar is loaded from the local file.
                            mAvatarPath = it.image
                            ImageLoader.with(this@ProfileBaseUserTwoStepNewActivity)
                                .setFile(File(path))
                                .setTransformation(GlideRoundTransform(this@ProfileBaseUserTwoStepNewActivity, 10))
                                .into(mIvAvatar)
                            mIvAvatarHint.visibility = View.INVISIBLE;
                            mUserParams["avatar"] = mAvatarPath
                        }
                    }
                    // Runs after both branches, so the dialog closes and the controls match the
                    // current mAvatarPath whether or not the upload succeeded.
                    dismissLoadDialog()
                    checkContentNull()
                }
            })
    }

    private fun next() {
        if (TextUtils.isEmpty(mAvatarPath)) {
            showToast("上传头像后才能提交！")
            return
        }
        // Passes the map, now including "avatar", on to the next step.
        ProfileBaseUserFourStepActivity.start(this, mUserParams)
    }

    /**
     * Called by ProfileBaseUserTwoStepNewActivityNext1 after it shows the loading dialog, which
     * this response dismisses. Success clears the saved "newUserInfo" string and moves on to
     * getUserInfoData; failure shows the server message.
     */
    fun submitUserData(json: HashMap<String, Any>) {
        MobclickAgent.onEvent(this, "edit_newUser_submit")
        requestHttpData(
            "uploadLabel",
            getProvider(UserServiceProvider::class.java).regiterUploadUserData(json),
            object : BaseResultObserver<BaseEntity?>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        getUserInfoData()
                        SPUtils.saveString("newUserInfo", "")
                    } else {
                        showToast(result?.msg)
                    }
                }
            })
    }

    private fun getUserInfoData() {
        requestHttpData(
            "getUserInfoData",
            getProvider(UserServiceProvider::class.java).userInfoData,
            object : BaseResultObserver<UserInfoEntity?>() {
                // The cache is refreshed only on success, but the rest runs either way: the
                // preview flag is reset, MainActivity opens, UserInfoCompleteEvent is posted and
                // this activity finishes.
                override fun onRequestComplete(result: UserInfoEntity?) {
                    if (result != null && result.isReqSuccess) {
                        result.data?.let { CacheDataUtils.setUserInfoData(it) }
                    }
                    SPUtils.saveBoolean("isPerview", false)
                    MainActivity.start(this@ProfileBaseUserTwoStepNewActivity)
                    EventBus.getDefault().post(UserInfoCompleteEvent())
                    showToast("提交成功，正在审核中~")
                    finish()
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        // Closes this screen when a UserInfoCompleteEvent arrives on the main thread, including
        // the one posted by getUserInfoData.
        finish()
    }

    override fun onBackPressed() {
        val intent = Intent()
        // Reports RESULT_OK carrying mUserParamsInfo rather than mUserParams, so an avatar
        // uploaded here is returned only when both refer to the same map.
        intent.putExtra("map", mUserParamsInfo)
        setResult(Activity.RESULT_OK, intent)
        MobclickAgent.onEvent(this, "edit_newUser_back3")
        super.onBackPressed()
    }
}
