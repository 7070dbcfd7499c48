/*
 * Shows a profile-editing screen that fills each field from the cached user info, lets the user
 * change it through text input, wheel popups or a downloaded city list, and sends the result to
 * the server. Every change is written into mUserParams, the map that starts as the intent extra
 * "map" and holds only the fields to submit. checkContentNull runs after each change and enables
 * the save button only when the required fields have text and the map is non-empty. Saving removes
 * the display-only "*_name" keys, may ask for consent first, then calls updateUserData and closes
 * the screen. Back presses ask whether to save whenever the map still holds entries.
 */
package com.obnelix.ui.mine.user.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.gson.Gson
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.dialog.CommonDialog
import com.obnelix.dialog.ShouQuanDialog
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.popup.SelectBirthdayPopup
import com.obnelix.popup.SelectFilterWheelPopup
import com.obnelix.popup.SelectOccupationPopup
import com.obnelix.popup.TipsPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.mine.user.profile.UserIncomeEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.FileUtils
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_person_center_jc.*
import org.greenrobot.eventbus.EventBus
import qiu.niorgai.StatusBarCompat
import timber.log.Timber

/**
 * The base activity inflates setContentLayoutId's layout and calls initView and initData.
 * mUserParams must be assigned in initData before any listener that writes to it fires.
 */
class PersonCenterJCActivity : BaseActionBarActivity() {
    /**
     * Each option list stays null until its request succeeds, so a click handler knows whether to
     * fetch first or open the popup at once.
     */
    private var mUserIncomeList: List<UserIncomeEntity>? = null
    private var mJobList: List<JobEntity>? = null
    private var mEducationList: List<EducationEntity>? = null
    private var mShapeList: List<String>? = null
    /**
     * Pending changes keyed by server field name. Once saveInfo removes the "*_name" keys, the
     * remaining ids and values are sent as-is. Being non-empty is what counts as unsaved changes
     * in checkContentNull and onBackPressed.
     */
    internal lateinit var mUserParams: HashMap<String, String>
    private var alphaMaxOffset: Int = 0

    /**
     * Sizes the placeholder view to the app-wide status bar height so the content sits below the
     * translucent status bar, which is switched to light styling.
     */
    private fun initStatusBarView() {
        val layoutParams = mStatusBarView.layoutParams
        layoutParams.height = Apps.instance.mStatusBarViewHeight
        mStatusBarView.layoutParams = layoutParams
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_person_center_jc
    }


    /**
     * Wires one click handler per profile row. Rows whose options come from the server fetch on
     * first use and open their popup when the data arrives. Locked rows only show a toast.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        mLayoutBack?.setOnClickListener{
            onBackPressed()
        }
        //选择昵称
        mLayoutNickname?.setOnClickListener{
            mTvNickname.requestFocus()
            val mInsetsController = ViewCompat.getWindowInsetsController(rootView)
            mInsetsController?.show(WindowInsetsCompat.Type.ime())
        }
        //添加文字输入监听
        mTvNickname?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // Example: pasting ten characters shows the toast and resets the text to the first
                // eight. That setText fires this watcher again with eight characters, and the
                // inner call updates the map before the outer call repeats the same steps.
                if (s.length >8){
                    showToast("昵称不能超过8个字符")
                    mTvNickname.setText(s.toString().subSequence(0,8))
                    mTvNickname.setSelection(8)
                }
                val nickName = mTvNickname.text.toString().trim()
                val userInfoData = CacheDataUtils.getUserInfoData()
                // The nickname is kept in the map only while it differs from the cached one.
                // Typing back the original text removes the key so it no longer counts as a
                // change.
                if (nickName != userInfoData?.nickname) {
                    mUserParams["nickname"] = nickName
                } else {
                    mUserParams.remove("nickname")
                }
                checkContentNull()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(content: CharSequence?, start: Int, before: Int, count: Int) {
                Timber.e("$content")
            }
        })
        //选择收入
        mLayoutSalary?.setOnClickListener{
            // A null list means the prefetch from the end of initView has not succeeded yet.
            // Passing true makes the request show the loading dialog and open the popup when it
            // returns.
            if (mUserIncomeList == null) {
                getUserIncomeData(true)
            } else {
                showSalaryPopup()
            }
        }
        //选择职业
        mLayoutOccupation?.setOnClickListener {
            val userInfoData = CacheDataUtils.getUserInfoData()
            // A profession_status of "1" locks this field. initData also greys out the value and
            // hides the row's indicator icon in that case.
            if (TextUtils.equals(userInfoData?.profession_status, "1")) {
                showToast("职业认证之后不可修改")
            } else {
                if (mJobList == null) {
                    getJobListData(true)
                } else {
                    showJobPopup()
                }
            }
        }
        //选择学历
        mLayoutEducation?.setOnClickListener{
            val userInfoData = CacheDataUtils.getUserInfoData()
            if (TextUtils.equals(userInfoData?.education_status, "1")) {
                showToast("学历认证之后不可修改")
            } else {
                if (mEducationList == null) {
                    getEducationListData()
                } else {
                    showEducationPopup()
                }
            }
        }
        //选择身形
        mLayoutShenXing?.setOnClickListener{
            if (mShapeList == null) {
                getShapeListData()
            } else {
                showShapePopup()
            }
        }
        //选择城市
        mLayoutCity?.setOnClickListener{
            getCityListData()
        }
        //选择生日
        mLayoutBirthday.setOnClickListener {
            // The birthday is locked once identity_status is "1". Otherwise the keyboard is hidden
            // before the date popup opens, and the picked value is stored and displayed as
            // returned.
            val identityStatus = CacheDataUtils.getUserInfoData()?.identity_status
            if (TextUtils.equals(identityStatus, "1")) {
                showToast("为保证资料真实性，提交实名认证后以身份证出生日期为准，不支持修改")
            } else {
                ToolsUtil.hideKeyboard(applicationContext, mLayoutBirthday)
                SelectBirthdayPopup(this) {
                    mUserParams["birthday"] = it
                    mTvBirthday.text = it
                    checkContentNull()
                }.show()
            }
        }
        //选择身高
        mLayoutHeight?.setOnClickListener{
            // Height is never editable here: it is only displayed from the map or the cached info.
            showToast("为保证资料真实性，暂不不支持修改")
        }


        // Prefetches the income and job lists without a loading dialog, so later taps can usually
        // open their popups immediately.
        getUserIncomeData(false)
        getJobListData(false)
        mTvSave.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                saveInfo()
            }
        })
    }

    //选择薪资弹窗
    private fun showSalaryPopup(){
        // The picked item's id goes into "salary_id" for the request. Its name is stored as
        // "salary_name" only so initData can redisplay it, and saveInfo strips that key before
        // sending.
        SelectFilterWheelPopup(this, "年收入","",mUserIncomeList,false){
            mTvSalary.text = it?.name ?: ""
            mUserParams["salary_id"] = it?.id ?: ""
            mUserParams["salary_name"] = it?.name ?: ""
            checkContentNull()
        }.show()
    }


    override fun initData() {
        // The caller passes the changes from a previous visit, so reopening the screen restores
        // unsaved edits.
        mUserParams =   intent.getSerializableExtra("map") as HashMap<String, String>
        val userInfoData = CacheDataUtils.getUserInfoData()
        // When self is "2", a tip anchored to v_1 is posted half a second later, leaving time for
        // the view to be laid out.
        if (userInfoData?.self == "2"){
            Handler(Looper.getMainLooper()).postDelayed({
                TipsPopup(this,"该页面需要填写您帮发的人基础信息～\n建议全部填写最合适哦").show(v_1)
            },500)
        }
        // Each field follows the same priority: a value already in mUserParams, then the non-empty
        // review_info value, then the plain cached value. Example: with no "birthday" entry and an
        // empty review_info birthday, the cached birthday is shown.
        if (mUserParams.isNotEmpty()){
            mTvNickname.setText(
                if (TextUtils.isEmpty(mUserParams["nickname"])) {
                    if (TextUtils.isEmpty(userInfoData?.review_info?.nickname)) {
                        userInfoData?.nickname
                    } else {
                        userInfoData?.review_info?.nickname
                    }
                } else {
                    mUserParams["nickname"]
                }
            )
            mTvBirthday.text = if (TextUtils.isEmpty(mUserParams["birthday"])) {
                if (TextUtils.isEmpty(userInfoData?.review_info?.birthday)) {
                    userInfoData?.birthday
                } else {
                    userInfoData?.review_info?.birthday
                }
            } else {
                mUserParams["birthday"]
            }
            val height = if (TextUtils.isEmpty(mUserParams["height"])) {
                if (TextUtils.isEmpty(userInfoData?.review_info?.height)) {
                    userInfoData?.height
                } else {
                    userInfoData?.review_info?.height
                }
            } else {
                mUserParams["height"]
            }
            // Height is stored without a unit. For example, "170" is shown as "170cm", and an
            // empty value leaves the text blank, which keeps save disabled.
            mTvHeight.text = if (TextUtils.isEmpty(height)) "" else "${height}cm"
            mTvShenXing.text = if (TextUtils.isEmpty(mUserParams["shape"])) {
                if (TextUtils.isEmpty(userInfoData?.review_info?.shape)) {
                    userInfoData?.shape
                } else {
                    userInfoData?.review_info?.shape
                }
            } else {
                mUserParams["shape"]
            }
            mTvSalary.text = if (TextUtils.isEmpty(mUserParams["salary_name"])) {
                if (TextUtils.isEmpty(userInfoData?.review_info?.salary)) {
                    userInfoData?.salary
                } else {
                    userInfoData?.review_info?.salary
                }
            } else {
                mUserParams["salary_name"]
            }
            mTvCity.text = if (TextUtils.isEmpty(mUserParams["province_name"])) {
                if (TextUtils.isEmpty(userInfoData?.review_info?.address_text)) {
                    userInfoData?.address_text
                } else {
                    userInfoData?.review_info?.address_text
                }
            } else {
                mUserParams["province_name"]
            }
            mTvJob.text = if (TextUtils.isEmpty(mUserParams["profession_name"])) {
                if (TextUtils.isEmpty(userInfoData?.review_info?.profession_name)) {
                    userInfoData?.profession_name
                } else {
                    userInfoData?.review_info?.profession_name
                }
            } else {
                mUserParams["profession_name"]
            }
            // Even when map values are present, a verified profession keeps its shown text but is
            // greyed out and loses its status icon. Education below works the same way.
            if (TextUtils.equals(userInfoData?.profession_status, "1")) {
                mTvJob.setTextColor(ContextCompat.getColor(this, R.color.color_191b20_40))
                mIvJobStatus.visibility = View.GONE
            }
            mTvEducation.text = if (TextUtils.isEmpty(mUserParams["education_name"])) {
                if (TextUtils.isEmpty(userInfoData?.review_info?.education_name)) {
                    userInfoData?.education_name
                } else {
                    userInfoData?.review_info?.education_name
                }
            } else {
                mUserParams["education_name"]
            }
            if (TextUtils.equals(userInfoData?.education_status, "1")) {
                mTvEducation.setTextColor(ContextCompat.getColor(this, R.color.color_191b20_40))
                mIvEducationStatus.visibility = View.GONE
            }
            // Only this branch recomputes the save state. With an empty map the button state is
            // left as it is, and any enabled state would come from the nickname watcher.
            checkContentNull()
        }else{
            // With no pending changes, each field shows the review_info value when present and the
            // cached value otherwise.
            mTvNickname.setText(
                if (TextUtils.isEmpty(userInfoData?.review_info?.nickname)) {
                    userInfoData?.nickname
                } else {
                    userInfoData?.review_info?.nickname
                }
            )
            mTvBirthday.text = if (TextUtils.isEmpty(userInfoData?.review_info?.birthday)) {
                userInfoData?.birthday
            } else {
                userInfoData?.review_info?.birthday
            }
            val height = if (TextUtils.isEmpty(userInfoData?.review_info?.height)) {
                userInfoData?.height
            } else {
                userInfoData?.review_info?.height
            }
            mTvHeight.text = if (TextUtils.isEmpty(height)) "" else "${height}cm"
            mTvShenXing.text = if (TextUtils.isEmpty(userInfoData?.review_info?.shape)) {
                userInfoData?.shape
            } else {
                userInfoData?.review_info?.shape
            }
            mTvSalary.text = if (TextUtils.isEmpty(userInfoData?.review_info?.salary)) {
                userInfoData?.salary
            } else {
                userInfoData?.review_info?.salary
            }
            mTvCity.text = if (TextUtils.isEmpty(userInfoData?.review_info?.address_text)) {
                userInfoData?.address_text
            } else {
                userInfoData?.review_info?.address_text
            }
            val professionName = if (TextUtils.isEmpty(userInfoData?.review_info?.profession_name)) {
                userInfoData?.profession_name
            } else {
                userInfoData?.review_info?.profession_name
            }
            // A verified profession or education shows the matching "*_review_text" instead of its
            // name.
            mTvJob.text = if (TextUtils.equals(userInfoData?.profession_status, "1")) {
                userInfoData?.profession_review_text
            } else {
                professionName
            }
            val educationName = if (TextUtils.isEmpty(userInfoData?.review_info?.education_name)) {
                userInfoData?.education_name
            } else {
                userInfoData?.review_info?.education_name
            }
            mTvEducation.text = if (TextUtils.equals(userInfoData?.education_status, "1")) {
                userInfoData?.education_review_text
            } else {
                educationName
            }
        }
    }

    /**
     * 获取年收入数据
     */
    private fun getUserIncomeData(isShow:Boolean) {
        // isShow separates a silent prefetch from a user tap. Only a tap shows the loading dialog
        // and opens the popup after a successful response.
        if (isShow) {
            showLoadDialog()
        }
        requestHttpData(
            "getUserIncomeData",
            getProvider(UserServiceProvider::class.java).userIncomeData,
            object : BaseResultObserver<UserIncomeEntity>() {
                override fun onRequestComplete(result: UserIncomeEntity?) {
                    dismissLoadDialog()
                    // A failed or unsuccessful response leaves the list null, so the next tap on
                    // the row requests it again.
                    if (result != null && result.isReqSuccess) {
                        mUserIncomeList = result.data
                        if (isShow) {
                            showSalaryPopup()
                        }
                    }
                }
            }
        )
    }

    /**
     * 获取工作列表数据
     * isShow 是否弹出下拉框
     */
    private fun getJobListData(isShow: Boolean) {
        if (isShow) {
            showLoadDialog()
        }
        requestHttpData(
            "getJobListData",
            getProvider(UserServiceProvider::class.java).jobListData,
            object : BaseResultObserver<JobEntity>() {
                override fun onRequestComplete(result: JobEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        // A null data field leaves mJobList untouched and opens no popup.
                        result.data?.let {
                            mJobList = it
                            if (isShow) {
                                showJobPopup()
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * 选择职业弹窗
     */
    private fun showJobPopup() {
        // Unlike the wheel popups, a null selection is ignored here, and both id and name are
        // written only for a real choice.
        SelectOccupationPopup(this, mJobList) {
            if (it != null) {
                mTvJob?.text = it.name
                mUserParams["profession_id"] = it.id ?: ""
                mUserParams["profession_name"] = it.name ?: ""
                checkContentNull()
            }
        }.show()
    }

    /**
     * 读取城市选择项数据
     */
    private fun getCityListData() {
        //判断本地文件是否存在，不存在去读取并下载本地文件
        val filesDir = File(FileUtils.getRootPath(applicationContext), "city")
        // The city list is cached as "city.json" under a "city" folder in the app root path. It is
        // downloaded only when that file is missing, so later taps read it locally.
        if (!filesDir.exists()) {
            filesDir.mkdirs()
        }
        val file = File(filesDir.absolutePath, "city.json")
        if (file.exists()) {
            readCityData(file)
        } else {
            showLoadDialog()
            // The download callbacks wrap dialog dismissal in runOnUiThread, so they may run off
            // the main thread. readCityData posts its popup back to the UI thread for the same
            // reason.
            DownloadUtils.getInstance().downloadAsync(
                UrlConstants.getCityUrl(),
                filesDir.absolutePath,
                "city.json",
                object : DownloadUtils.OnDownloadListener {
                    override fun onDownloadFailed() {
                        runOnUiThread { dismissLoadDialog() }
                    }

                    // A null or missing file after a reported success simply ends the flow, with
                    // the dialog already dismissed.
                    override fun onDownloadSuccess(file: File?) {
                        runOnUiThread { dismissLoadDialog() }
                        file?.let {
                            if (it.exists()) {
                                readCityData(it)
                            }
                        }
                    }

                })
        }
    }

    /**
     * 读取本地城市json文件数据，并弹出城市选择弹窗
     */
    private fun readCityData(file: File) {
        // Lines are concatenated without separators until readLine returns null or an empty line.
        // The JSON is therefore parsed from everything up to that point.
        val inputStream = FileInputStream(file)
        val inputStreamReader = InputStreamReader(inputStream)
        val reader = BufferedReader(inputStreamReader)
        val result = StringBuilder()
        var isLoop = true
        while (isLoop) {
            val temp = reader.readLine()
            if (temp.isNullOrEmpty()) {
                isLoop = false
            } else {
                result.append(temp)
            }
        }
        reader.close()
        // The JSON is read as a map of maps of strings. Only the inner map under key "100000" is
        // used, and each key/value pair becomes one option's id and name.
        val data = Gson().fromJson(result.toString(), Map::class.java) as Map<String, Map<String, String>>
        val proList = arrayListOf<CityDataEntity>()
        data["100000"]?.forEach { entry ->
            val entity = CityDataEntity()
            entity.id = entry.key
            entity.name = entry.value
            proList.add(entity)
        }
        // Posting to the UI thread lets this method be called both directly from a click and from
        // the download callback.
        runOnUiThread {
            showSelectCity(proList)
        }
    }

    /**
     * 展示城市选择框
     */
    private fun showSelectCity(proList: List<CityDataEntity>) {
        // Like salary, the city writes an id for the request and a display name that saveInfo
        // strips before sending.
        SelectFilterWheelPopup(
            this,
            "城市",
            "",
            proList,
            false
        ) {
            mTvCity?.text = it?.name ?: ""
            mUserParams["province_id"] = it?.id ?: ""
            mUserParams["province_name"] = it?.name ?: ""
            checkContentNull()
        }.show()
    }

    /**
     * 获取学历列表数据
     */
    private fun getEducationListData() {
        showLoadDialog()
        requestHttpData(
            "getEducationListData",
            getProvider(UserServiceProvider::class.java).getEducationListData(),
            object : BaseResultObserver<EducationEntity>() {
                override fun onRequestComplete(result: EducationEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        result.data?.let {
                            mEducationList = it
                            showEducationPopup()
                        }
                    }
                }
            }
        )
    }

    /**
     * 展示学历弹窗
     */
    private fun showEducationPopup() {
        // An empty or missing list opens nothing, so a successful response with an empty list
        // gives no feedback.
        if (mEducationList.isNullOrEmpty()) return
        SelectFilterWheelPopup(
            this,
            "学历",
            "完成学历认证后，学历将无法更改",
            mEducationList,
            false
        ) { educationEntity ->
            if (educationEntity != null) {
                // Education ids and names are written directly without a null fallback, unlike the
                // salary and city handlers.
                mUserParams["education_id"] = educationEntity.id
                mUserParams["education_name"] = educationEntity.name
                mTvEducation.text = educationEntity.name
                checkContentNull()
            }
        }.show()
    }

    /**
     * 获取身形列表数据
     */
    private fun getShapeListData() {
        showLoadDialog()
        requestHttpData(
            "getEducationListData",
            getProvider(UserServiceProvider::class.java).shapeListData,
            object : BaseResultObserver<ShapeEntity>() {
                override fun onRequestComplete(result: ShapeEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        // The response items are copied into a new list. showShapePopup is called
                        // even when data is null, and it then returns without showing anything if
                        // no list was stored.
                        val list = arrayListOf<String>()
                        result.data?.let {
                            for (i in it.indices) {
                                list.add(it[i])
                            }
                            mShapeList = list
                        }
                        showShapePopup()
                    }
                }
            }
        )
    }

    /**
     * 显示身形弹窗
     */
    private fun showShapePopup() {
        // Shape is sent as its displayed string under "shape", with no separate id.
        if (mShapeList.isNullOrEmpty()) return
        SelectFilterWheelPopup(
            this,
            "身形",
            "",
            mShapeList,
            false
        ) {
            if (it != null) {
                mTvShenXing.text = it
                mUserParams["shape"] = it
                checkContentNull()
            }
        }.show()
    }

    //检测填写内容是否为空和是否改变
    internal fun checkContentNull() {
        // Save is enabled only when nickname, birthday, height and city all have text after
        // trimming and mUserParams holds at least one change. Salary, job, education and shape are
        // optional. isSelected drives the button's enabled look.
        when {
            TextUtils.isEmpty(mTvNickname.text.toString().trim()) -> {
                mTvSave?.isClickable = false
                mTvSave?.isSelected = false
            }
            TextUtils.isEmpty(mTvBirthday.text.toString().trim()) -> {
                mTvSave?.isClickable = false
                mTvSave?.isSelected = false
            }
            TextUtils.isEmpty(mTvHeight.text.toString().trim()) -> {
                mTvSave?.isClickable = false
                mTvSave?.isSelected = false
            }
            TextUtils.isEmpty(mTvCity.text.toString().trim()) -> {
                mTvSave?.isClickable = false
                mTvSave?.isSelected = false
            }else -> {
                if (mUserParams.isEmpty()) {
                    mTvSave?.isClickable = false
                    mTvSave?.isSelected = false
                }else{
                    mTvSave?.isClickable = true
                    mTvSave?.isSelected = true
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 1000 replaces the nickname with the returned "content" text,
        // or with empty text if it is missing, and records it as a change.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            val index = data?.getIntExtra("type",0)
            val content = data?.getStringExtra("content") ?: ""
            mTvNickname.setText(content)
            mUserParams["nickname"] = content
            checkContentNull()
        }
    }

    override fun onBackPressed() {
        // Any pending change makes back ask whether to save. Saving may still stop on a validation
        // toast, and then the screen stays open.
        if (mUserParams.isNotEmpty()) {
            CommonDialog(this)
                .setMessage("是否保存退出")
                .setLeftBtn("保存") { dialog ->
                    dialog.dismiss()
                    saveInfo()
                }
                .setRightBtn("不保存") { dialog ->
                    dialog.dismiss()
                    finish()
                }
                .show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 保存信息
     */
    private fun saveInfo() {
        // Validation order: nickname present, nickname at least two characters, height present,
        // city present. The first failure shows a toast and stops. Birthday is not checked here,
        // though checkContentNull requires it for the button.
        val nickname = mTvNickname.text.toString().trim()
        if (TextUtils.isEmpty(nickname)) {
            showToast("请输入昵称")
            return
        }
        if (nickname.length < 2) {
            showToast("昵称至少2位字符")
            return
        }
        if (TextUtils.isEmpty(mTvHeight.text.toString().trim())) {
            showToast("请选择身高")
            return
        }
        if (TextUtils.isEmpty(mTvCity.text.toString().trim())) {
            showToast("请选择城市")
            return
        }
        // The trimmed nickname is always sent, even when unchanged. The "*_name" keys are
        // display-only and are removed so only ids go to the server.
        mUserParams["nickname"] = nickname
        if (mUserParams.containsKey("province_name")) {
            mUserParams.remove("province_name")
        }
        if (mUserParams.containsKey("profession_name")) {
            mUserParams.remove("profession_name")
        }
        if (mUserParams.containsKey("education_name")) {
            mUserParams.remove("education_name")
        }
        if (mUserParams.containsKey("salary_name")) {
            mUserParams.remove("salary_name")
        }
        val isAgree = SPUtils.getBoolean("isSelfAgree", false)
        val userInfoData = CacheDataUtils.getUserInfoData()
        // When self is "2" and consent has not been recorded, the dialog's result is stored under
        // "isSelfAgree" and updateInfo runs with whatever value the dialog passes. Once stored as
        // true, the dialog is skipped.
        if (userInfoData?.self == "2" && !isAgree) {
            ShouQuanDialog(this){
                SPUtils.saveBoolean("isSelfAgree",it)
                updateInfo()
            }.show()
        }else{
            updateInfo()
        }
    }

    /**
     * 修改信息
     */
    private fun updateInfo() {
        // On success the message is toasted, listeners are notified through UpdateUserInfoEvent,
        // and the screen finishes. On failure the dialog closes and the pending map is kept, so
        // the user can retry.
        showLoadDialog()
        val provider = getProvider(UserServiceProvider::class.java)
        requestHttpData(
            "updateInfo",
            provider.updateUserData(mUserParams),
            object : BaseResultObserver<BaseEntity?>() {
                override fun onRequestComplete(t: BaseEntity?) {
                    dismissLoadDialog()
                    if (t?.isReqSuccess == true) {
                        showToast(t.msg ?: "")
                        EventBus.getDefault().post(UpdateUserInfoEvent())
                        // Clearing the map before finishing empties the pending changes held by
                        // this activity. The "isNeedShow" flag is set for code that reads it
                        // elsewhere.
                        mUserParams.clear()
                        SPUtils.saveBoolean("isNeedShow",true)
                        finish()
                    }
                }
            }
        )
    }

    companion object {
        @JvmStatic
        fun start(context : Activity?,map: HashMap<String, Any>,code: Int) {
            // A null activity does nothing. The map travels as a Serializable extra under "map",
            // which initData reads back, and the result is delivered to the caller under the given
            // request code.
            if (context != null){
                val intent = Intent(context, PersonCenterJCActivity::class.java)
                intent.putExtra("map",map)
                context.startActivityForResult(intent,code)
            }
        }
    }

}
