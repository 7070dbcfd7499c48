/*
 * Collects four profile choices (province, income, job and education), each picked from a wheel
 * popup, and passes them on to the label screen together with the map from the previous step. The
 * income, job and education lists are fetched from the user service on the first tap and kept in
 * fields, so later taps reuse them. The city list is read from a JSON file on disk, which is
 * downloaded first if it is absent. Each popup callback writes the chosen name into a TextView and
 * the chosen id into a field. Those text changes reach onTextChanged, which enables the next
 * button only once all four views show text.
 */
package com.obnelix.ui.mine.user.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.obnelix.R
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.popup.SelectFilterWheelPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.mine.user.edit.CityDataEntity
import com.obnelix.ui.mine.user.edit.EducationEntity
import com.obnelix.ui.mine.user.edit.JobEntity
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.FileUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description 基础个人信息
 */
@Deprecated("1.2 废弃")
class ProfileBaseUserTwoStepActivity : BaseActionBarActivity(), TextWatcher {

    /**
     * Cached option lists. Null means not fetched yet, so the matching tap handler requests the
     * list instead of opening a popup. A failed or unsuccessful request leaves the field null, so
     * the next tap tries again.
     */
    private var mUserIncomeList: List<UserIncomeEntity>? = null
    private var mJobList: List<JobEntity>? = null
    private var mEducationList: List<EducationEntity>? = null
    /**
     * Selected ids stay "" until a choice is made, and next() copies them into the map as they
     * are. mProId holds the key of the chosen entry from the city file.
     */
    private var mProId: String = ""
    var mIncome: String = ""
    var mJob: String = ""
    var mEducation: String = ""

    companion object {
        /**
         * Does nothing when context is null. The map goes in as a Serializable extra under "map",
         * which is the key next() reads back.
         */
        fun start(context: Context?, map: HashMap<String, Any>) {
            if (context != null) {
                val intent = Intent(context, ProfileBaseUserTwoStepActivity::class.java)
                intent.putExtra("map", map)
                context.startActivity(intent)
            }
        }
    }

    override fun initData() {

    }

    override fun setContentLayoutId(): Int = R.layout.activity_profile_base_user_two_step

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack()
        val layoutCity: FrameLayout? = findViewById(R.id.mLayoutCity)
        layoutCity?.setOnClickListener {
            getCityListData()
        }

        val layoutIncome: FrameLayout? = findViewById(R.id.mLayoutIncome)
        layoutIncome?.setOnClickListener {
            // On the first tap this starts the request, and its success callback opens the popup
            // itself. From then on the cached list opens the popup directly.
            if (mUserIncomeList == null) {
                getUserIncomeData()
            } else {
                SelectFilterWheelPopup(this, "", "", mUserIncomeList) { entity: UserIncomeEntity? ->
                    findViewById<TextView>(R.id.mTvIncome).text = if(TextUtils.isEmpty(entity?.name)) "" else entity?.name
                    // A null entity and an empty id both give "", so mIncome never holds null.
                    mIncome = if(TextUtils.isEmpty(entity?.id)) "" else entity?.id ?: ""
                }.show()
            }
        }

        val layoutJob: FrameLayout? = findViewById(R.id.mLayoutJob)
        layoutJob?.setOnClickListener {
            if (mJobList == null) {
                getJobListData()
            } else {
                SelectFilterWheelPopup(this, "", "", mJobList) { entity: JobEntity? ->
                    findViewById<TextView>(R.id.mTvJob).text = if(TextUtils.isEmpty(entity?.name)) "" else entity?.name
                    mJob = if(TextUtils.isEmpty(entity?.id)) "" else entity?.id ?: ""
                }.show()
            }
        }

        val layoutEdu: FrameLayout? = findViewById(R.id.mLayoutEducation)
        layoutEdu?.setOnClickListener {
            if (mEducationList == null) {
                getEducationListData()
            } else {
                SelectFilterWheelPopup(this, "", "", mEducationList) { entity: EducationEntity? ->
                    findViewById<TextView>(R.id.mTvEducation).text = if(TextUtils.isEmpty(entity?.name)) "" else entity?.name
                    // Hides the hint directly on selection. The text watcher added below also
                    // keeps the hint in step with the text.
                    findViewById<LinearLayout>(R.id.mLayoutEducationHint).visibility = View.GONE
                    mEducation = if(TextUtils.isEmpty(entity?.id)) "" else entity?.id ?: ""
                }.show()
            }
        }

        val edu: TextView? = findViewById(R.id.mTvEducation)
        // Shows the education hint while the text is empty and hides it once there is text. For
        // example, text "" makes it VISIBLE and any chosen name makes it GONE.
        edu?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val mLayoutEducationHint = findViewById<LinearLayout>(R.id.mLayoutEducationHint)
                mLayoutEducationHint?.visibility = if (s != null && s.isNotEmpty()) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        val city: TextView? = findViewById(R.id.mTvCity)
        // The activity itself is the watcher for all four fields, so any change re-checks the next
        // button.
        city?.addTextChangedListener(this)

        val income: TextView? = findViewById(R.id.mTvIncome)
        income?.addTextChangedListener(this)

        val job: TextView? = findViewById(R.id.mTvJob)
        job?.addTextChangedListener(this)

        val education: TextView? = findViewById(R.id.mTvEducation)
        education?.addTextChangedListener(this)

        val mIvNext: ImageView? = findViewById(R.id.mIvNext)
        mIvNext?.setOnClickListener {
            this@ProfileBaseUserTwoStepActivity.next()
        }
    }

    /**
     * The cache lives at city/city.json under the root path. If the file exists it is read
     * straight away with no loading dialog. Otherwise it is downloaded into that directory and
     * then read.
     */
    private fun getCityListData() {
        val dir = File(FileUtils.getRootPath(applicationContext), "city")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir.absolutePath, "city.json")
        if (file.exists()) {
            this.readCityData(file)
            return
        }
        showLoadDialog()
        //下载城市数据文件
        DownloadUtils.getInstance().downloadAsync(UrlConstants.getCityUrl(), dir.absolutePath, "city.json", object : DownloadUtils.OnDownloadListener {
            override fun onDownloadSuccess(f: File?) {
                runOnUiThread { dismissLoadDialog() }
                // readCityData runs on whatever thread delivers this callback and posts the popup
                // to the UI thread itself. If the file is null or missing, only the dialog is
                // dismissed.
                if (f != null && f.exists()) this@ProfileBaseUserTwoStepActivity.readCityData(f)

            }

            override fun onDownloadFailed() {
                // A failed download shows nothing. A later tap tries the download again because no
                // file was written.
                runOnUiThread { dismissLoadDialog() }
            }

        })
    }

    /**
     * Reads line by line and stops at end of file (readLine gives null) or at the first empty
     * line. Both cases count as empty for TextUtils.isEmpty, so only the lines before that point
     * are parsed.
     */
    private fun readCityData(cityFile: File) {
        val fis = FileInputStream(cityFile);
        val isr = InputStreamReader(fis);
        val br = BufferedReader(isr)
        var line: String? = ""
        var isContinue = true
        val json = StringBuilder()
        while (isContinue){
            line = br?.readLine()
            if(!TextUtils.isEmpty(line)){
                json.append(line)
            }else{
                isContinue = false
            }
        }
        br.close()
        // Parses the text into a map of maps. Only the inner map under key "100000" is used.
        val areaMap: Map<String, Map<String, String>> = Gson().fromJson<Map<String, Map<String, String>>>(json.toString(), Map::class.java)
        val proList = mutableListOf<CityDataEntity>()
        // Each inner entry becomes one option with the key as id and the value as name. For
        // example, {"100000":{"a":"A"}} gives one entity with id "a" and name "A". If that key is
        // missing, the popup gets an empty list.
        areaMap["100000"]?.forEach { item ->
            val entity = CityDataEntity()
            entity.id = item.key
            entity.name = item.value
            proList.add(entity)
        }
        // Posting to the UI thread lets this run from the download callback as well as from a
        // direct call on the main thread.
        this.runOnUiThread {
            showSelectCity(proList)
        }
    }

    private fun showSelectCity(proList: List<CityDataEntity>) {
        SelectFilterWheelPopup(this, "", "", proList) { entity: CityDataEntity? ->
            findViewById<TextView>(R.id.mTvCity).text = if(TextUtils.isEmpty(entity?.name)) "" else entity?.name
            mProId = if(TextUtils.isEmpty(entity?.id)) "" else entity?.id ?: ""
        }.show()
    }

    private fun getUserIncomeData() {
        // Shows the popup only when the result is non-null and reports success. It first stores
        // result.data, so the first tap both loads the list and opens the popup.
        requestHttpData("getUserIncomeData", getProvider(UserServiceProvider::class.java).getUserIncomeData(), object : BaseResultObserver<UserIncomeEntity>() {
            override fun onRequestComplete(result: UserIncomeEntity?) {
                if (result != null && result.isReqSuccess()) {
                    mUserIncomeList = result.data
                    SelectFilterWheelPopup(this@ProfileBaseUserTwoStepActivity, "", "", mUserIncomeList) { entity: UserIncomeEntity? ->
                        findViewById<TextView>(R.id.mTvIncome).text = if(TextUtils.isEmpty(entity?.name)) "" else entity?.name
                        mIncome = if(TextUtils.isEmpty(entity?.id)) "" else entity?.id ?: ""
                    }.show()
                }
            }

        })
    }

    private fun getJobListData() {
        // Follows the same pattern as the income request, caching into mJobList and writing the
        // job TextView and id.
        requestHttpData("getJobListData", getProvider(UserServiceProvider::class.java).getJobListData(), object : BaseResultObserver<JobEntity>() {
            override fun onRequestComplete(result: JobEntity?) {
                if (result != null && result.isReqSuccess()) {
                    mJobList = result.data
                    SelectFilterWheelPopup(this@ProfileBaseUserTwoStepActivity, "", "", mJobList) { entity: JobEntity? ->
                        findViewById<TextView>(R.id.mTvJob).text = if(TextUtils.isEmpty(entity?.name)) "" else entity?.name
                        mJob = if(TextUtils.isEmpty(entity?.id)) "" else entity?.id ?: ""
                    }.show()
                }
            }

        })
    }

    private fun getEducationListData() {
        // Follows the same pattern, but selecting also hides the education hint, as the direct tap
        // path does.
        requestHttpData("getEducationListData", getProvider(UserServiceProvider::class.java).getEducationListData(), object : BaseResultObserver<EducationEntity>() {
            override fun onRequestComplete(result: EducationEntity?) {
                if (result != null && result.isReqSuccess()) {
                    mEducationList = result.data
                    SelectFilterWheelPopup(this@ProfileBaseUserTwoStepActivity, "", "", mEducationList) { entity: EducationEntity? ->
                        findViewById<TextView>(R.id.mTvEducation).text = if(TextUtils.isEmpty(entity?.name)) "" else entity?.name
                        findViewById<LinearLayout>(R.id.mLayoutEducationHint).visibility = View.GONE
                        mEducation = if(TextUtils.isEmpty(entity?.id)) "" else entity?.id ?: ""
                    }.show()
                }
            }

        })
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Any empty field disables the button and shows the disabled icon. For example, city "X",
        // income "Y", job "" and education "Z" disables it. Filling in the job re-runs this check
        // and enables the button with the selector drawable.
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.mTvCity).text) ||
                TextUtils.isEmpty(findViewById<TextView>(R.id.mTvIncome).text)
                || TextUtils.isEmpty(findViewById<TextView>(R.id.mTvJob).text)
                || TextUtils.isEmpty(findViewById<TextView>(R.id.mTvEducation).text)) {
            val mIvNext: ImageView? = findViewById(R.id.mIvNext)
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
        } else {
            val mIvNext: ImageView? = findViewById(R.id.mIvNext)
            mIvNext?.isEnabled = true
            mIvNext?.setImageResource(R.drawable.selector_profile_next)
        }
    }

    private fun next() {
        // The map comes from the previous step through start(). The four selected ids are added
        // under the keys the next screen expects, then passed on with step value
        // ProfileLabelActivity.TYPE_INTEREST.
        val map = intent?.getSerializableExtra("map") as HashMap<String, Any>
        // Unselected fields go into the map as "".
        map["province_id"] = mProId
        map["salary_id"] = mIncome
        map["profession_id"] = mJob
        map["education_id"] = mEducation
        ProfileLabelActivity.start(this, ProfileLabelActivity.TYPE_INTEREST, map)
    }

    /**
     * Finishes this screen when a UserInfoCompleteEvent arrives, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        this.finish()
    }
}
