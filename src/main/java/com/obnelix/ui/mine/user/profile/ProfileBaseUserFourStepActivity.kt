/*
 * Collects a name and ID number for identity checking, then submits the profile map passed in from
 * the previous step. The save button runs checkIdAuth, which validates the two fields and opens
 * UploadIDCardPicActivity. A verify event with status "1" clicks mTvRight, which runs next, so the
 * map is submitted only after that check or a direct tap on mTvRight. After submission the user
 * info is refreshed, the cache is updated, MainActivity is opened and this screen finishes.
 * mUserParams is filled in initData and must be set before next runs.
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
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.obnelix.R
import com.obnelix.dialog.ShouQuanDialog
import com.obnelix.event.UploadIdCardInfoVerifyEvent
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.popup.TipsPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.card.UploadIDCardPicActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.IDCardUtil
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToastUtils
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileBaseUserFourStepActivity : BaseActionBarActivity() {

    /**
     * Holds the map received through the "map" extra; next edits it in place and sends it as the
     * request body.
     */
    private lateinit var mUserParams: HashMap<String, Any>
    /**
     * Returned as the "map" result extra when going back.
     */
    private val mUserParamsInfo: HashMap<String, Any> = HashMap()

    override fun setContentLayoutId(): Int = R.layout.activity_profile_base_user_four_step

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<FrameLayout>(R.id.mLayoutBack)?.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.mTvRight)?.setOnClickListener { next() }
        findViewById<TextView>(R.id.mTvSave)?.setOnClickListener { checkIdAuth() }
        val userEntity = CacheDataUtils.getUserInfoData()
        // The guide popup is posted 500 ms later, and only when the cached user's self field is
        // "2".
        if (userEntity?.self == "2") {
            //展示引导Popup
            Handler(Looper.getMainLooper()).postDelayed({
                TipsPopup(this, "该页面需要填写您帮发的人基础信息～\n建议全部填写最合适哦").show(findViewById<View>(R.id.v_1))
            }, 500)
        }
    }

    override fun initData() {
        val serializableExtra = intent.getSerializableExtra("map")
        // Assumes the Activity was opened through start, so the extra is a HashMap; any other
        // value, or none, makes this cast throw.
        mUserParams = (serializableExtra as HashMap<String, Any>)
        checkContentNull()
    }

    private fun checkContentNull() {
        // Shows the save button and marks it selected with no checks on the form fields.
        findViewById<TextView>(R.id.mTvSave).visibility = View.VISIBLE
        findViewById<TextView>(R.id.mTvSave).isSelected = true
    }

    private fun checkIdAuth() {
        val bundle = Bundle()
        val userName = findViewById<AppCompatEditText>(R.id.mEdUserName).text.toString()
        val idCardNum = findViewById<AppCompatEditText>(R.id.mEdIdCardNum).text.toString()
        // Empty fields stop the check and show that field's hint as the toast.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.makeText(findViewById<AppCompatEditText>(R.id.mEdUserName).hint)
            return
        }
        if (TextUtils.isEmpty(idCardNum)) {
            ToastUtils.makeText(findViewById<AppCompatEditText>(R.id.mEdIdCardNum).hint)
            return
        }
        // Only an ID number accepted by IDCardUtil opens the picture upload screen; the bundle
        // carries the typed name and number.
        if (IDCardUtil.isIDCard(idCardNum)) {
            bundle.putString("name",userName)
            bundle.putString("idCard",idCardNum)
            bundle.putBoolean("isVerifyDialog",true)
            bundle.putBoolean("isShowFaceDialog",true)
            bundle.putBoolean("isShowBackground",false)
            UploadIDCardPicActivity.start(this,bundle)
        } else {
            showToast("请输入正确的身份证号！")
        }
    }

    private fun next() {
        // Drops these four *_name entries so they are not sent with the submitted map.
        if (mUserParams.containsKey("salary_name")) {
            mUserParams.remove("salary_name")
        }
        if (mUserParams.containsKey("province_name")) {
            mUserParams.remove("province_name")
        }
        if (mUserParams.containsKey("profession_name")) {
            mUserParams.remove("profession_name")
        }
        if (mUserParams.containsKey("education_name")) {
            mUserParams.remove("education_name")
        }
        // Trims the string form of "shape"; if the key is missing, the value becomes the text
        // "null" (for example " 170 " becomes "170").
        mUserParams["shape"] = "${mUserParams["shape"]}".trim()
        mUserParams["step"] = "3"
        val mIsSelfAgree = SPUtils.getBoolean("isSelfAgree", false)
        val userEntity = CacheDataUtils.getUserInfoData()
        // The consent dialog appears only for a user whose self field is "2" and who has no saved
        // true "isSelfAgree"; its callback stores the value it gets and then submits.
        if (userEntity?.self == "2" && !mIsSelfAgree) {
            val mShouQuanDialog = ShouQuanDialog(this) {
                SPUtils.saveBoolean("isSelfAgree", it)
                showLoadDialog()
                submitUserData(mUserParams)
            }
            mShouQuanDialog.show()
        } else {
            showLoadDialog()
            submitUserData(mUserParams)
        }
    }

    private fun submitUserData(mParams: HashMap<String, Any>) {
        // Logs the submit event before the request; on success, getUserInfoData runs and
        // "newUserInfo" is reset to an empty string; otherwise the server message is shown.
        MobclickAgent.onEvent(this,"edit_newUser_submit")
        requestHttpData("uploadLabel", getProvider(UserServiceProvider::class.java).regiterUploadUserData(mParams),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(entity: BaseEntity?) {
                    dismissLoadDialog()
                    if (entity != null && entity.isReqSuccess()) {
                        getUserInfoData()
                        SPUtils.saveString("newUserInfo", "")
                    } else {
                        showToast(entity?.msg)
                    }

                }
            })
    }

    private fun getUserInfoData() {
        requestHttpData("getUserInfoData",
            getProvider(UserServiceProvider::class.java).getUserInfoData(),
            object : BaseResultObserver<UserInfoEntity>() {
                override fun onRequestComplete(entity: UserInfoEntity?) {
                    // The cache is updated only when the request succeeds and returns data.
                    if (entity?.isReqSuccess() == true) {
                        entity.data?.let {
                            CacheDataUtils.setUserInfoData(it)
                        }
                    }
                    // These steps run whether or not the refresh succeeded: clear "isPerview",
                    // open MainActivity, post the completion event, then finish.
                    SPUtils.saveBoolean("isPerview", false)
                    MainActivity.start(this@ProfileBaseUserFourStepActivity)
                    EventBus.getDefault().post(UserInfoCompleteEvent())
                    showToast("提交成功，正在审核中~")
                    finish()
                }
            })
    }

    //完善完信息 关闭当前页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        // Closes this screen when any sender posts the completion event, including this Activity's
        // own getUserInfoData.
        finish()
    }

    override fun onBackPressed() {
        val intent = Intent()
        // Sets RESULT_OK with the "map" extra before the default back handling finishes the
        // screen.
        intent.putExtra("map", mUserParamsInfo)
        setResult(Activity.RESULT_OK,intent)
        MobclickAgent.onEvent(this,"edit_newUser_back3")
        super.onBackPressed()
    }

    //身份信息核验结果回调，通过时提交资料
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadIdCardInfoVerify(event: UploadIdCardInfoVerifyEvent) {
        // Status "1" runs next() by clicking mTvRight; any other status leaves the form as it is.
        if (event.status == "1") {
            findViewById<TextView>(R.id.mTvRight).performClick()
        }
    }

    companion object {
        fun start(context: Context?, map: HashMap<String, Any>) {
            // A null context does nothing; otherwise the map goes in as a Serializable extra under
            // "map".
            if (context != null) {
                val intent = Intent(context, ProfileBaseUserFourStepActivity::class.java)
                intent.putExtra("map", map)
                context.startActivity(intent)
            }
        }
    }
}
