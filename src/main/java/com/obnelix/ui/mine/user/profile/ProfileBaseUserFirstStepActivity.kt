/*
 * Collects an avatar, sex, nickname, birthday and height as the first step of filling in a
 * profile, then hands them as a map to ProfileBaseUserTwoStepActivity. initView wires each row to
 * a popup that first stores the chosen value in a member field and then writes the label text,
 * whose TextWatcher hides the row hint and calls checkContentNull to enable or disable the next
 * arrow. The avatar goes through a permission request, a picker popup, onActivityResult and
 * uploadPic, which keeps the server-returned image path. next() checks all five values again
 * before moving on, and the screen finishes itself when a UserInfoCompleteEvent arrives.
 */
package com.obnelix.ui.mine.user.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.dialog.SelectAvatarPictureDialog
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.popup.SelectAvatarPicturePopup
import com.obnelix.popup.SelectBirthdayPopup
import com.obnelix.popup.SelectFilterWheelPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SdkVersionUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ToolsUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * @Description: 完善个人资料
 */
@Deprecated("1.2改版废弃")
class ProfileBaseUserFirstStepActivity : BaseActionBarActivity() {

    companion object {

        /**
         * A null context is ignored, so nothing is launched.
         */
        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(this, ProfileBaseUserFirstStepActivity::class.java))
            }
        }
    }

    /**
     * Holds the image path returned by the upload, not the local file path; it stays empty until
     * an upload succeeds.
     */
    private var mAvatarPath = ""
    /**
     * Holds "1" or "2", set only by the sex popup; empty means not yet chosen.
     */
    var mSex = ""
    var mBirthday = ""
    /**
     * Holds the number alone, without the "cm" suffix, for example "175".
     */
    var mHeight = ""

    override fun setContentLayoutId(): Int {
        return R.layout.activity_profile_base_user_first_step
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack()

        findViewById<FrameLayout>(R.id.mLayoutAvatar)?.setOnClickListener {
            checkPermission()
        }

        findViewById<FrameLayout>(R.id.mLayoutSex)?.setOnClickListener {
            ToolsUtil.hideKeyboard(
                applicationContext,
                findViewById<FrameLayout>(R.id.mLayoutSex)
            )
            // mSex must be assigned before the label text, because setting the text fires the
            // watcher below, which reads mSex in checkContentNull. Picking the first option gives
            // "1"; any other option gives "2".
            SelectFilterWheelPopup(this, "", "", arrayListOf("男", "女")) {
                mSex = if (TextUtils.equals(it, "男")) "1" else "2"
                findViewById<TextView>(R.id.mTvSex).text = it
            }.show()
        }

        // Reacts to the label changing rather than to the popup, so the hint and the next arrow
        // follow whatever text ends up in the label.
        findViewById<TextView>(R.id.mTvSex)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.mLayoutSexHint)?.visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.mLayoutSexHint)?.visibility = View.VISIBLE
                }
                checkContentNull()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<EditText>(R.id.mEtNickname)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length against 8, so typing "abc" displays "3/8"; a null
                // sequence shows "0/8".
                findViewById<TextView>(R.id.mTvNicknameCount)?.text = "${s?.length ?: 0}/8"
                checkContentNull()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<FrameLayout>(R.id.mLayoutBirthday)?.setOnClickListener {
            ToolsUtil.hideKeyboard(
                applicationContext,
                findViewById<FrameLayout>(R.id.mLayoutBirthday)
            )
            // As with sex, mBirthday is set before the text so the watcher's check sees the new
            // date.
            SelectBirthdayPopup(this) {
                mBirthday = it
                findViewById<TextView>(R.id.mTvBirthday).text = it
            }.show()
        }

        findViewById<TextView>(R.id.mTvBirthday)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.mLayoutBirthdayHint)?.visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.mLayoutBirthdayHint)?.visibility = View.VISIBLE
                }
                checkContentNull()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<FrameLayout>(R.id.mLayoutHeight)?.setOnClickListener {
            ToolsUtil.hideKeyboard(
                applicationContext,
                findViewById<FrameLayout>(R.id.mLayoutHeight)
            )
            val heightList = ArrayList<String>()
            // Builds 111 entries, from "130cm" to "240cm", because the end bound is exclusive.
            for (i in 130 until 241) {
                heightList.add("${i}cm")
            }
            val popup = SelectFilterWheelPopup(this, "身高", "", heightList) {
                // Strips the unit so that "175cm" is stored as "175"; a null choice leaves mHeight
                // empty.
                mHeight = it?.replace("cm", "") ?: ""
                findViewById<TextView>(R.id.mTvHeight).text = it ?: ""
            }
            popup.show()
            // Index 40 in this list is "170cm", so the wheel opens there; this runs after show().
            popup.wheelPosition(40)
        }

        findViewById<TextView>(R.id.mTvHeight)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.mLayoutHeightHint)?.visibility = if (s != null && s.isNotEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                checkContentNull()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        findViewById<ImageView>(R.id.mIvNext)?.setOnClickListener {
            next()
        }

        // The arrow starts disabled because no value has been entered yet; only checkContentNull
        // turns it on.
        findViewById<ImageView>(R.id.mIvNext)?.isEnabled = false
        findViewById<ImageView>(R.id.mIvNext)?.setImageResource(R.mipmap.icon_profile_next_false)
    }

    override fun initData() {

    }

    /**
     * Enables the next arrow only when sex, the trimmed nickname, birthday and height are all
     * non-empty. It stops at the first empty one and shows the disabled icon. The avatar is not
     * part of this check; next() tests it separately. A nickname of only spaces counts as empty.
     */
    private fun checkContentNull() {
        if (TextUtils.isEmpty(mSex)) {
            findViewById<ImageView>(R.id.mIvNext)?.isEnabled = false
            findViewById<ImageView>(R.id.mIvNext)?.setImageResource(R.mipmap.icon_profile_next_false)
            return
        } else {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.mEtNickname).text.toString().trim())) {
                findViewById<ImageView>(R.id.mIvNext)?.isEnabled = false
                findViewById<ImageView>(R.id.mIvNext)?.setImageResource(R.mipmap.icon_profile_next_false)
                return
            } else {
                if (TextUtils.isEmpty(mBirthday)) {
                    findViewById<ImageView>(R.id.mIvNext)?.isEnabled = false
                    findViewById<ImageView>(R.id.mIvNext)?.setImageResource(R.mipmap.icon_profile_next_false)
                    return
                } else {
                    if (TextUtils.isEmpty(mHeight)) {
                        findViewById<ImageView>(R.id.mIvNext)?.isEnabled = false
                        findViewById<ImageView>(R.id.mIvNext)?.setImageResource(R.mipmap.icon_profile_next_false)
                        return
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.mIvNext)?.isEnabled = true
        findViewById<ImageView>(R.id.mIvNext)?.setImageResource(R.drawable.selector_profile_next)
    }

    /**
     * The picker popup opens only when every requested permission is granted; otherwise a toast is
     * shown and nothing else happens.
     */
    private fun checkPermission() {
        XXPermissions.with(this)
            .permission(
                arrayOf(
                    "android.permission.MANAGE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"
                )
            )
            .request { _, allGranted ->
                if (allGranted) {
                    SelectAvatarPicturePopup(this).show(rootView)
                } else {
                    showToast("部分权限未授予,无法正常使用")
                }
            }
    }

    /**
     * Handles both gallery and camera results the same way, but only when the result is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // CHOOSE_REQUEST: choose from gallery, REQUEST_CAMERA: take photo
            if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA) {
                var localMedia: LocalMedia? = null
                val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                // Only the first selected item is used; a null or empty list leaves localMedia
                // null, and nothing is uploaded.
                if (!selectList.isNullOrEmpty()) {
                    localMedia = selectList[0]
                }
                if (localMedia != null) {
                    val path: String
                    // Prefers the compressed file. Otherwise on Android Q and later it uses
                    // androidQToPath, and on older versions the plain path.
                    if (localMedia.isCompressed) {
                        path = localMedia.compressPath
                    } else {
                        if (SdkVersionUtils.checkedAndroid_Q()) {
                            path = localMedia.androidQToPath
                        } else {
                            path = localMedia.path
                        }
                    }
                    uploadPic(path)
                }
            }
        }
    }

    /**
     * Refuses a path with no file behind it before any network work starts. The loading dialog
     * opened here is closed in every branch of the callback.
     */
    private fun uploadPic(path: String) {
        if (!File(path).exists()) {
            showToast("获取图片失败")
            return
        }
        showLoadDialog()
        requestHttpData(
            "uploadPic",
            getProvider(UserServiceProvider::class.java).uploadFaceFile("2", path),
            object : BaseResultObserver<UploadFileEntity>() {
                override fun onRequestComplete(result: UploadFileEntity?) {
                    if (result?.isReqSuccess() == true) {
                        result.data?.let {
                            // Stores the server's image path for submission, while the preview
                            // below loads the local file, cropped to a circle.
                            mAvatarPath = it.image
                            ImageLoader.with(this@ProfileBaseUserFirstStepActivity)
                                .setFile(File(path))
                                .setTransformation(CircleCrop())
                                .into(findViewById<ImageView>(R.id.mIvAvatar))
                            findViewById<ImageView>(R.id.mIvAvatarHint).visibility = View.GONE
                        }
                    } else {
                        // Only this exact result code opens SelectAvatarPictureDialog with the
                        // same local path; any other failure just ends with the dialog dismissed.
                        if (TextUtils.equals(result?.code ?: "", "222204")) {
                            SelectAvatarPictureDialog(this@ProfileBaseUserFirstStepActivity, path).show()
                        }
                    }
                    dismissLoadDialog()
                    // Re-evaluates the next arrow after every upload result, whether it succeeded
                    // or failed.
                    checkContentNull()
                }
            }
        )
    }


    /**
     * Validates in a fixed order (avatar, sex, nickname, birthday, height) and shows the toast for
     * the first missing value only. The nickname is trimmed before it is checked and sent.
     */
    private fun next() {
        if (TextUtils.isEmpty(mAvatarPath)) {
            showToast("上传头像后才能进行下一步！")
            return
        }
        if (TextUtils.isEmpty(mSex)) {
            showToast("请选择性别")
            return
        }
        val nickname = findViewById<EditText>(R.id.mEtNickname).text.toString().trim()
        if (TextUtils.isEmpty(nickname)) {
            showToast("请输入昵称")
            return
        }
        if (TextUtils.isEmpty(mBirthday)) {
            showToast("请选择出生日期")
            return
        }
        if (TextUtils.isEmpty(mHeight)) {
            showToast("请选择身高")
            return
        }
        // The map keys are the names passed on to the second step; the values are the stored
        // strings, with sex as "1"/"2" and height without its unit.
        val parameter = HashMap<String, Any>()
        parameter["avatar"] = mAvatarPath
        parameter["sex"] = mSex
        parameter["nickname"] = nickname
        parameter["birthday"] = mBirthday
        parameter["height"] = mHeight
        ProfileBaseUserTwoStepActivity.start(this, parameter)
    }

    /**
     * Runs on the main thread when a UserInfoCompleteEvent is posted, closing this step once the
     * profile is complete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        finish()
    }
}
