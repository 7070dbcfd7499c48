/*
 * Collects a new user's basic profile on one screen: nickname, avatar, birthday, height, build,
 * annual income, city, occupation, education, car and house. Each row opens a picker whose
 * callback writes an id and name pair into fields and then calls checkContentNull. That method
 * copies every field into mUserParamsInfo through putInfo and opens the picker of the first empty
 * required row, so finishing one picker leads straight to the next. Option lists come from server
 * requests or, for cities, from a JSON file that is downloaded once and cached. Answers are
 * restored from the "newUserInfo" preference in initData, saved again on back press and when the
 * next step returns RESULT_OK, and sent to ProfileBaseUserThreeStepNewActivity by next().
 */
package com.obnelix.ui.mine.user.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.dialog.SelectAvatarPictureDialog
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.popup.SelectAvatarPicturePopup
import com.obnelix.popup.SelectBirthdayPopup
import com.obnelix.popup.SelectFilterWheelPopup
import com.obnelix.popup.SelectOccupationPopup
import com.obnelix.popup.TipsPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.obnelix.ui.mine.user.edit.CityDataEntity
import com.obnelix.ui.mine.user.edit.EducationEntity
import com.obnelix.ui.mine.user.edit.JobEntity
import com.obnelix.ui.mine.user.edit.ShapeEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.EasyGuideLayer
import com.obnelix.weight.GuideItem
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.tools.SdkVersionUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.glide.GlideRoundTransform
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.FileUtils
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.obtalio.tbcommon.weight.RoundImageView
import com.umeng.analytics.MobclickAgent
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_profile_base_user_first_step_1_2.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import qiu.niorgai.StatusBarCompat

/**
 * 基础信息
 */
class ProfileBaseUserFirstStepNewActivity : BaseActionBarActivity() {


    /**
     * Option lists for the pickers. Null means not loaded yet: the row's click handler then
     * fetches the list and shows the picker from the request callback, while a non-null list opens
     * the picker directly.
     */
    private var mEducationList: MutableList<EducationEntity>? = null
    private var mJobList: MutableList<JobEntity>? = null
    private var mShapeList: MutableList<String>? = null
    private var mUserIncomeList: MutableList<UserIncomeEntity>? = null
    private var mNickname = ""
    private var mAvatarPath = ""
    /**
     * Each choice is kept as an id and name pair plus plain strings for the other rows. An empty
     * string means unset, which is what checkContentNull and next() test with TextUtils.isEmpty.
     */
    private var province_id = ""
    private var province_name = ""
    private var mBirthday = ""
    private var mHeight = ""
    private var mHouse = ""
    private var mCar = ""
    private var profession_id = ""
    private var profession_name = ""
    private var education_id = ""
    private var education_name = ""
    private var shape = ""
    private var salary_id = ""
    private var salary_name = ""
    /**
     * Parameters sent to the next step as a Serializable extra and saved as JSON under
     * "newUserInfo". putInfo overwrites only its own keys, so "avatar" and "introduction" survive.
     * The result launcher replaces the whole map with the one the next step returns.
     */
    private var mUserParamsInfo = HashMap<String, Any>()


    override fun setContentLayoutId(): Int {
        return R.layout.activity_profile_base_user_first_step_1_2
    }

    /**
     * Wires every row to its picker, starts two list requests in the background, and puts the Next
     * controls into their disabled look.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        findViewById<RoundImageView>(R.id.mIvAvatar).setType(1)
        // Tapping the avatar asks for storage and camera permissions first; the photo picker opens
        // only if they are granted.
        mLayoutAvatar?.setOnClickListener { checkPermission() }
        mLayoutBack?.setOnClickListener{
            onBackPressed()
        }
        // Makes the nickname field focusable and asks the window insets controller of rootView to
        // show the soft keyboard.
        mLayoutNickname?.setOnClickListener {
            mTvNickname.setFocusable(true)
            val controller = ViewCompat.getWindowInsetsController(rootView)
            controller?.show(WindowInsetsCompat.Type.ime())
        }
        // Returning false lets the editor still run its default IME_ACTION_NEXT handling after
        // this check.
        mTvNickname.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // A nickname shorter than 2 characters only gets a toast; checkContentNull still
                // runs, and it does not look at the nickname.
                if (TextUtils.isEmpty(view.text) || view.text.length < 2) {
                    showToast("昵称最少2个字符")
                }
                checkContentNull()
            }
            false
        }
        // Caps the nickname at 8 characters while the user types or pastes.
        mTvNickname?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > 8) {
                    showToast("昵称不能超过8个字符")
                    // Example: pasting "abcdefghij" keeps "abcdefgh" and puts the cursor at index
                    // 8. Setting the text calls onTextChanged again with length 8, which does not
                    // pass the check, so the loop stops after one pass.
                    mTvNickname.setText(s.toString().subSequence(0, 8))
                    mTvNickname.setSelection(8)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The keyboard is hidden before each popup opens so it does not cover the wheel.
        mLayoutBirthday?.setOnClickListener {
            ToolsUtil.hideKeyboard(this.applicationContext, mLayoutBirthday)
            // The birthday string from the popup is stored unchanged and shown in mTvBirthday.
            val popup1 = SelectBirthdayPopup(this) {
                mBirthday = it
                mTvBirthday.setText(it)
                checkContentNull()
            }
            popup1.show()
        }
        // The hint in this popup says height cannot be changed after it is filled in.
        mLayoutHeight?.setOnClickListener {
            ToolsUtil.hideKeyboard(this.applicationContext, mLayoutHeight)
            val list2 = mutableListOf<String>()
            // The range 130..240 is inclusive, so the wheel has 111 entries from "130cm" to
            // "240cm".
            for (i in 130 .. 240) {
                list2.add("${i}cm")
            }
            val popup1 = SelectFilterWheelPopup(
                this,
                "身高",
                "请如实填写身高，目前填写身高后将不会支持修改！",
                list2,
                false
            ) {
                // The suffix is removed for the stored value and kept for display: "175cm" is
                // stored as "175". A null pick clears both.
                mHeight = it?.replace("cm", "") ?: ""
                mTvHeight.text = it ?: ""
                checkContentNull()
            }
            popup1.show()
            // Index 40 of the list is "170cm", so the wheel opens there. This runs after show().
            popup1.wheelPosition(40)
        }

        // House and car use the same two-item wheel. The chosen label is stored as given, and a
        // null pick clears the field.
        mLayoutHouse?.setOnClickListener {
            ToolsUtil.hideKeyboard(this.applicationContext, mLayoutHouse)
            val list2 = mutableListOf<String>()
            list2.add("已购房")
            list2.add("暂无")
            val popup1 = SelectFilterWheelPopup(
                this,
                "房产",
                "",
                list2,
                false
            ) {
                mHouse = it ?: ""
                mTvHouse.text = it ?: ""
                checkContentNull()
            }
            popup1.show()
        }

        mLayoutCar?.setOnClickListener {
            ToolsUtil.hideKeyboard(this.applicationContext, mLayoutCar)
            val list2 = mutableListOf<String>()
            list2.add("已购车")
            list2.add("暂无")
            val popup1 = SelectFilterWheelPopup(
                this,
                "车产",
                "",
                list2,
                false
            ) {
                mCar = it ?: ""
                mTvCar.text = it ?: ""
                checkContentNull()
            }
            popup1.show()
        }


        // Cities are read from the cached file, or downloaded first, every time the row is tapped.
        mLayoutCity?.setOnClickListener {
            getCityListData()
        }
        mIvNext?.setOnClickListener {
            next()
        }
        mTvSave?.setOnClickListener {
            next()
        }
        // Income and job lists are preloaded below. If that request has not finished or failed,
        // the tap fetches again and then shows the picker.
        mLayoutSalary?.setOnClickListener {
            if (mUserIncomeList == null) {
                getUserIncomeData(true)
            } else {
                showSalaryPopup()
            }
        }
        mLayoutOccupation?.setOnClickListener {
            if (mJobList == null) {
                getJobListData(true)
            } else {
                showJobPopup()
            }
        }
        // Education and build lists are fetched only on first use, always with the loading dialog.
        mLayoutEducation?.setOnClickListener {
            if (mEducationList == null) {
                getEducationListData()
            } else {
                showEducationPopup()
            }
        }
        mLayoutShenXing?.setOnClickListener {
            if (mShapeList == null) {
                getShapeListData()
            } else {
                showShapePopup()
            }
        }

        // Background preload with isShow false: no loading dialog and no popup, only the list is
        // stored. The completion callback still calls dismissLoadDialog.
        getUserIncomeData(false)
        getJobListData(false)
        // Starts in the disabled state. Only checkContentNull turns it on, once every required
        // field is filled.
        mIvNext?.isEnabled = false
        mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
        mTvSave?.isSelected = false
        val userInfoData = CacheDataUtils.userInfoData
        // When the cached user info has self equal to "2", a tip is shown above view v_1 500 ms
        // later. The tip text asks for the basic info of the person being posted for.
        if (userInfoData?.self == "2") {
            Handler(Looper.getMainLooper()).postDelayed({
                TipsPopup(this, "该页面需要填写您帮发的人基础信息～\n建议全部填写最合适哦")
                    .show(findViewById(R.id.v_1))
            }, 500)
        }
    }

    /**
     * Makes the status bar translucent with dark icons and sizes the placeholder view to the
     * app-wide status bar height, so the content starts below the bar.
     */
    private fun initStatusBarView() {
        val with = mStatusBarView.layoutParams
        with.height = Apps.instance.mStatusBarViewHeight
        mStatusBarView.layoutParams = with
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    /**
     * Restores a half-filled form from the "newUserInfo" JSON. An empty string skips the restore.
     * A parse error is swallowed, so fields set before it keep their values. initGuideView runs
     * either way.
     */
    override fun initData() {
        try {
            val json = SPUtils.getString("newUserInfo", "")
            if (!TextUtils.isEmpty(json)) {
                val jsonObject = JSONObject(json)
                province_id = jsonObject.optString("province_id", "")
                province_name = jsonObject.optString("province_name", "")
                mBirthday = jsonObject.optString("birthday", "")
                mHeight = jsonObject.optString("height", "")
                profession_id = jsonObject.optString("profession_id", "")
                profession_name = jsonObject.optString("profession_name", "")
                education_id = jsonObject.optString("education_id", "")
                education_name = jsonObject.optString("education_name", "")
                shape = jsonObject.optString("shape", "")
                salary_id = jsonObject.optString("salary_id", "")
                salary_name = jsonObject.optString("salary_name", "")
                mCar = jsonObject.optString("car", "")
                mHouse = jsonObject.optString("house", "")
                // Setting the nickname text runs the length watcher above, so a saved nickname
                // longer than 8 characters is cut and a toast is shown.
                mTvNickname.setText(jsonObject.optString("nickname", ""))
                mTvBirthday.text = mBirthday
                mTvCity.text = province_name
                mTvHeight.text = mHeight
                mTvEducation.text = education_name
                mTvShenXing.text = shape
                mTvSalary.text = salary_name
                mTvJob.text = profession_name
                mTvCar.text = mCar
                mTvHouse.text = mHouse
                // Puts the restored values into mUserParamsInfo before "avatar" and "introduction"
                // are copied over from the JSON.
                putInfo()

                // These two values come from the next step and go into the map as they are;
                // mAvatarPath is not restored.
                val mIntroductionStr = jsonObject.optString("introduction", "")
                val mAvatarPathStr = jsonObject.optString("avatar", "")
                mUserParamsInfo.put("avatar", mAvatarPathStr)
                mUserParamsInfo.put("introduction", mIntroductionStr)
                // If a restored field is still empty, this opens that field's picker right away.
                checkContentNull()
            }
        }catch (e: Exception) {
        }
        initGuideView()
    }

    /**
     * Keeps the city list at <root>/city/city.json. If the file exists it is parsed directly on
     * the calling thread. Otherwise it is downloaded with a loading dialog, and the download
     * callback parses it. If the download fails, no picker appears.
     */
    private fun getCityListData() {
        val file = File(FileUtils.getRootPath(this.applicationContext), "city")
        if (!file.exists()) {
            file.mkdirs()
        }

        val file1 = File(file.absolutePath, "city.json")
        if (file1.exists()) {
            readCityData(file1)
            return
        }
        showLoadDialog()

        // Dialog changes are posted with runOnUiThread, so they run on the main thread whatever
        // thread calls the listener.
        DownloadUtils.getInstance().downloadAsync(UrlConstants.getCityUrl(), file.absolutePath, "city.json",
            object : DownloadUtils.OnDownloadListener {
                override fun onDownloadSuccess(file: File?) {
                    runOnUiThread {
                        dismissLoadDialog()
                    }
                    if (file != null && file.exists()) {
                        readCityData(file)
                    }
                }

                override fun onDownloadFailed() {
                    runOnUiThread{
                        dismissLoadDialog()
                    }
                }
            })
    }

    /**
     * Reads the whole file, parses it and posts the city picker to the UI thread. On any error the
     * file is deleted and no picker is shown. The finally block closes the reader on both paths.
     */
    private fun readCityData(file: File) {
        val inputStream = FileInputStream(file)
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        val stringBuilder = StringBuilder()
        val proList = arrayListOf<CityDataEntity>()
        try {
            while (true) {
                val line = bufferedReader.readLine() ?: break
                // Reading stops at end of file. Every line is joined without line breaks before
                // parsing.
                stringBuilder.append(line)
            }
            // Gson parses the text into an untyped map, so nested objects become maps and JSON
            // strings become String values.
            val data = Gson().fromJson(stringBuilder.toString(), Map::class.java) as MutableMap<String, Any?>

            // Only the children of the top-level entry "100000" become choices: each key is used
            // as an id and each value as a name. A missing entry gives an empty list, and a
            // non-string value throws and deletes the file.
            val parentItem = data["100000"] as Map<String, Any?>?
            if (parentItem != null) {
                for ((id, pro) in parentItem) {
                    val cityEntity = CityDataEntity()
                    cityEntity.id = id
                    cityEntity.name = pro as String
                    proList.add(cityEntity)
                }
            }
        } catch (e: Exception) {
            // An unreadable file is removed so the next tap downloads it again.
            file.delete()
            return
        } finally {
            bufferedReader.close()
        }

        runOnUiThread {
            showSelectCity(proList)
        }
    }


    /**
     * 显示城市选择的弹窗
     */
    private fun showSelectCity(proList: List<CityDataEntity>) {
        // The chosen entry fills province_id and province_name. A null pick clears both, and
        // checkContentNull then reopens this picker.
        val popup = SelectFilterWheelPopup(
            this@ProfileBaseUserFirstStepNewActivity,
            "城市",
            "",
            proList
        ) {
            mTvCity?.text = it?.name ?: ""
            province_id = it?.id ?: ""
            province_name = it?.name ?: ""
            checkContentNull()
        }
        popup.show()
    }

    // 依次检查必填项，遇到空项时打开对应的选择框
    fun checkContentNull() {
        // Syncs the map first, so every picker callback also refreshes mUserParamsInfo. The check
        // order here is birthday, height, build, income, city, occupation, education, car, house,
        // which differs from the order in next(). Because each picker's callback calls back into
        // this method, the pickers open one after another until all fields are filled.
        putInfo()
        if (TextUtils.isEmpty(mBirthday)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mLayoutBirthday.performClick()
            return
        }
        if (TextUtils.isEmpty(mHeight)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mLayoutHeight.performClick()
            return
        }
        if (TextUtils.isEmpty(shape)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mLayoutShenXing.performClick()
            return
        }
        if (TextUtils.isEmpty(salary_id)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mLayoutSalary.performClick()
            return
        }
        if (TextUtils.isEmpty(province_id)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mLayoutCity.performClick()
            return
        }
        if (TextUtils.isEmpty(profession_id)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mLayoutOccupation.performClick()
            return
        }
        if (TextUtils.isEmpty(education_id)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mLayoutEducation.performClick()
            return
        }
        if (TextUtils.isEmpty(mCar)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mLayoutCar.performClick()
            return
        }
        if (TextUtils.isEmpty(mHouse)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
            mTvSave.isSelected = false
            mLayoutHouse.performClick()
            return
        }
        // Reached only when all nine fields are non-empty. This is the only place the Next image
        // is enabled and the save text is selected.
        mIvNext?.isEnabled = true
        mIvNext?.setImageResource(R.drawable.selector_profile_next)
        mTvSave.isSelected = true
    }

    /**
     * Asks for MANAGE_EXTERNAL_STORAGE and CAMERA through XXPermissions. The avatar popup is
     * anchored on rootView.
     */
    private fun checkPermission() {
        val mPermission = arrayOf("android.permission.MANAGE_EXTERNAL_STORAGE", Manifest.permission.CAMERA)
        XXPermissions.with(this)
            .permission(mPermission)
            .request { _, b ->
                if (b) {
                    SelectAvatarPicturePopup(this).show(rootView)
                } else {
                    showToast("部分权限未授予,无法正常使用")
                }
            }
    }

    /**
     * Handles PictureSelector results for gallery and camera requests with RESULT_OK. Only the
     * first selected item is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST, PictureConfig.REQUEST_CAMERA -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (selectList.isNullOrEmpty()) {
                        return
                    }
                    val media = selectList[0]
                    // Picks the file to upload: the compressed copy if there is one, otherwise
                    // androidQToPath on Android Q and later, otherwise path.
                    if (media.isCompressed) {
                        uploadPic(media.compressPath)
                    } else {
                        if (SdkVersionUtils.checkedAndroid_Q()) {
                            uploadPic(media.androidQToPath)
                        } else {
                            uploadPic(media.path)
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing file shows a toast and stops before any request. Uploads use the fixed first
     * argument "2".
     */
    private fun uploadPic(compressPath: String) {
        if (!File(compressPath).exists()) {
            showToast("获取图片失败")
            return
        }
        showLoadDialog()

        requestHttpData("uploadPic", getProvider(UserServiceProvider::class.java).uploadFaceFile(
                "2",
                compressPath
            ), object : BaseResultObserver<UploadFileEntity>() {
            override fun onRequestComplete(result: UploadFileEntity?) {
                // On success, the server image value is stored in mAvatarPath and in the map's
                // "avatar" key, while the preview loads the local file with a 10-radius rounded
                // transform and hides the hint.
                if (result != null && result.isReqSuccess) {
                    val data = result.data
                    if (data != null) {
                        mAvatarPath = data.image
                        mUserParamsInfo["avatar"] = data.image
                        ImageLoader.with(this@ProfileBaseUserFirstStepNewActivity)
                            .setFile(File(compressPath))
                            .setTransformation(GlideRoundTransform(this@ProfileBaseUserFirstStepNewActivity, 10))
                            .into(mIvAvatar)
                        mIvAvatarHint.setVisibility(View.GONE)
                    }
                } else {
                    val code = result?.code ?: ""
                    // Only result code "222204" gets a follow-up dialog, built with the same local
                    // path. Other failures just close the loading dialog.
                    if (TextUtils.equals(code, "222204")) {
                        SelectAvatarPictureDialog(this@ProfileBaseUserFirstStepNewActivity, compressPath).show()
                    }
                }
                // Runs on every outcome, so the loading dialog closes and the next empty required
                // field's picker may open.
                dismissLoadDialog()
                checkContentNull()
            }
        })

    }

    /**
     * isShow true shows the loading dialog and opens the salary picker when the data arrives. A
     * failed request leaves mUserIncomeList null, so the next tap tries again.
     */
    private fun getUserIncomeData(isShow: Boolean) {
        if (isShow) {
            showLoadDialog()
        }
        requestHttpData("getUserIncomeData", getProvider(UserServiceProvider::class.java).getUserIncomeData(),
            object : BaseResultObserver<UserIncomeEntity>() {
                override fun onRequestComplete(result: UserIncomeEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        // result.data is stored even when null, which keeps the list in the "not
                        // loaded" state.
                        mUserIncomeList = result.data
                        if (isShow) {
                            showSalaryPopup()
                        }
                    }
                }
            })
    }


    /**
     * Same pattern as the income request, except a null data field leaves mJobList unchanged and
     * opens no popup.
     */
    private fun getJobListData(isShow: Boolean) {
        if(isShow) {
            showLoadDialog()
        }
        requestHttpData("getJobListData", getProvider(UserServiceProvider::class.java).getJobListData(),
            object : BaseResultObserver<JobEntity>() {
                override fun onRequestComplete(result: JobEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        val data = result.data
                        if (data != null) {
                            mJobList = data
                            if (isShow) {
                                showJobPopup()
                            }
                        }
                    }
                }
            })
    }

    /**
     * A picked job fills profession_id and profession_name. A null pick is ignored and does not
     * re-run checkContentNull.
     */
    private fun showJobPopup() {
        val popup = SelectOccupationPopup(
            this@ProfileBaseUserFirstStepNewActivity,
            mJobList
        ) {
            if (it != null) {
                mTvJob?.text = it.name
                profession_id = it.id ?: ""
                profession_name = it.name ?: ""
                checkContentNull()
            }
        }
        popup.show()
    }

    /**
     * The picker opens only when the request succeeds with non-null data.
     */
    private fun getEducationListData() {
        showLoadDialog()

        requestHttpData("getEducationListData", getProvider(UserServiceProvider::class.java).getEducationListData(),
            object : BaseResultObserver<EducationEntity>() {
                override fun onRequestComplete(result: EducationEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        val data = result.data
                        if (data != null) {
                            mEducationList = data
                            showEducationPopup()
                        }
                    }
                }
            })
    }

    /**
     * An empty or missing list returns without a popup. The popup's hint says education cannot be
     * changed after it is verified.
     */
    private fun showEducationPopup() {
        if (mEducationList.isNullOrEmpty()) {
            return
        }

        val popup = SelectFilterWheelPopup(this@ProfileBaseUserFirstStepNewActivity, "学历", "完成学历认证后，学历将无法更改", mEducationList, false) {
            if (it != null) {
                education_id = it.id
                education_name = it.name
                mTvEducation.text = it.name
                checkContentNull()
            }
        }
        popup.show()
    }

    /**
     * Copies the server's strings into a new list. When data is null, mShapeList keeps its old
     * value and showShapePopup returns early if that is still null or empty.
     */
    private fun getShapeListData() {
        showLoadDialog()

        requestHttpData("getEducationListData", getProvider(UserServiceProvider::class.java).getShapeListData(),
            object : BaseResultObserver<ShapeEntity>() {
                override fun onRequestComplete(result: ShapeEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        val mShapeArray = ArrayList<String>()
                        result.data?.let {
                            for (i in it.indices) {
                                mShapeArray.add(it[i])
                            }
                            mShapeList = mShapeArray
                        }
                        showShapePopup()
                    }
                }
            })
    }

    /**
     * The chosen string is used both as the stored value and as the label.
     */
    private fun showShapePopup() {
        if (mShapeList.isNullOrEmpty()) {
            return
        }
        val popup = SelectFilterWheelPopup(
            this@ProfileBaseUserFirstStepNewActivity,
            "身形",
            "",
            mShapeList,
            false
        ) {
            if (it != null) {
                mTvShenXing.text = it
                shape = it
                checkContentNull()
            }
        }
        popup.show()
    }


    /**
     * A null pick clears salary_id and salary_name, so checkContentNull opens this picker again.
     */
    private fun showSalaryPopup() {
        val popup = SelectFilterWheelPopup(
            this@ProfileBaseUserFirstStepNewActivity,
            "年收入",
            "",
            mUserIncomeList,
            false
        ) {
            mTvSalary.text = it?.name ?: ""
            salary_id = it?.id ?: ""
            salary_name = it?.name ?: ""
            checkContentNull()
        }
        popup.show()
    }

    /**
     * Checks each required field in order, shows a toast for the first empty one and stops there.
     * The nickname and avatar are not checked here.
     */
    private fun next() {
        if (TextUtils.isEmpty(mBirthday)) {
            showToast("请选择出生日期")
            return
        }
        if (TextUtils.isEmpty(mHeight)) {
            showToast("请选择身高")
            return
        }
        if (TextUtils.isEmpty(province_id)) {
            showToast("请选择城市")
            return
        }
        if (TextUtils.isEmpty(profession_id)) {
            showToast("请选择职业")
            return
        }
        if (TextUtils.isEmpty(education_id)) {
            showToast("请选择学历")
            return
        }
        if (TextUtils.isEmpty(shape)) {
            showToast("请选择身形")
            return
        }
        if (TextUtils.isEmpty(salary_id)) {
            showToast("请选择年收入")
            return
        }
        if (TextUtils.isEmpty(mCar)) {
            showToast("请选择车产")
            return
        }
        if (TextUtils.isEmpty(mHouse)) {
            showToast("请选择房产")
            return
        }
        // Refreshes the map right before launch, so the nickname typed since the last picker is
        // included.
        putInfo()
        val intent = Intent(this@ProfileBaseUserFirstStepNewActivity, ProfileBaseUserThreeStepNewActivity::class.java)
        intent.putExtra("map", mUserParamsInfo)
        JCLauncher.launch(intent)
    }

    /**
     * Overwrites only these fourteen keys. Other entries already in mUserParamsInfo, such as
     * avatar and introduction, are kept.
     */
    private fun putInfo() {
        // The nickname is read from the text field on each call; the other values come from fields
        // set by the pickers and by initData.
        val map = HashMap<String, Any>()
        map["nickname"] = mTvNickname.text.toString()
        map["province_id"] = province_id
        map["province_name"] = province_name
        map["birthday"] = mBirthday
        map["height"] = mHeight
        map["profession_id"] = profession_id
        map["profession_name"] = profession_name
        map["education_id"] = education_id
        map["education_name"] = education_name
        map["shape"] = shape
        map["salary_id"] = salary_id
        map["salary_name"] = salary_name
        map["car"] = mCar
        map["house"] = mHouse
        mUserParamsInfo.putAll(map)
    }

    /**
     * Registered while the property is set up at construction, which meets the AndroidX rule that
     * launchers must be registered before the activity is started. Any other result code leaves
     * the map and cache unchanged.
     */
    private val JCLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    {
        if (it.resultCode == Activity.RESULT_OK) {
            // The returned map replaces the current one, including any keys the next step added,
            // and is cached at once.
            mUserParamsInfo = it.data?.getSerializableExtra("map") as HashMap<String, Any>
            saveCacheInfo()
        }
    }

    /**
     * Closes this screen when the profile-complete event arrives, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        finish()
    }

    /**
     * Saves the map as last filled by putInfo, so edits that have not passed through putInfo are
     * not in the cache. It also sends the "edit_newUser_back1" analytics event.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        saveCacheInfo()
        MobclickAgent.onEvent(this, "edit_newUser_back1")
    }

    /**
     * Stores the map as JSON under the same key that initData reads.
     */
    private fun saveCacheInfo() {
        SPUtils.saveString("newUserInfo", Gson().toJson(mUserParamsInfo))
    }


    /**
     * Shows a one-time guide over the birthday row. It is skipped when "isNewUserGuide" is already
     * true or when the cached user has new_user equal to "0".
     */
    private fun initGuideView() {
        val isNewUserGuide = SPUtils.getBoolean("isNewUserGuide", false)
        if (isNewUserGuide) {
            return
        }
        val userInfoData = CacheDataUtils.userInfoData
        if (TextUtils.equals(userInfoData?.new_user,"0")){
            return
        }

        // Tapping outside is disabled, so only the two click areas close the guide. Each one opens
        // the birthday picker and saves the flag so the guide does not appear again.
        val view = findViewById<View>(R.id.mLayoutBirthday)
        val item = GuideItem.newInstance(view)
            .setLayout(R.layout.layout_new_user_guide4)
            .setOnViewAttachedListener { view, controller ->
                val click1 = view.findViewById<LinearLayout>(R.id.click1)
                click1.setOnClickListener {
                    controller.dismiss()
                    mLayoutBirthday.performClick()
                    SPUtils.saveBoolean("isNewUserGuide", true)
                }
                val click2 = view.findViewById<ConstraintLayout>(R.id.click2)
                click2.setOnClickListener {
                    controller.dismiss()
                    mLayoutBirthday.performClick()
                    SPUtils.saveBoolean("isNewUserGuide", true)
                }
            }
            .setOffsetProvider { viewPoint, targetRectF, controller ->
                viewPoint.offset(0, -targetRectF.height().toInt())
            }
            .setGravity(Gravity.BOTTOM)

        val layout = findViewById<LinearLayout>(R.id.mLayout)
        EasyGuideLayer.with(layout)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.black_opacity_70))
            .setDismissOnClickOutside(false)
            .addItem(item)
            .show()
    }

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, ProfileBaseUserFirstStepNewActivity::class.java))
        }
    }

}
