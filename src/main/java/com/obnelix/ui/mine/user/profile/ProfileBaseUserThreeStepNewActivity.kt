/*
 * Collects a free-text introduction for a profile flow and carries a HashMap of user params that
 * arrives under the "map" extra. The map is read in initData and gets the current text written
 * into it on save or back. On save it is passed on to ProfileBaseUserTwoStepNewActivity through a
 * result launcher, and a RESULT_OK reply replaces the local map. A template list fetched from the
 * server fills a sample text that the user can cycle at random, and a UserInfoCompleteEvent closes
 * the screen.
 */
package com.obnelix.ui.mine.user.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.popup.TipsPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.UserMuBanEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.CountCharacter
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.umeng.analytics.MobclickAgent
import java.util.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileBaseUserThreeStepNewActivity : BaseActionBarActivity() {

    /**
     * Holds the last template response; it stays null until getMuBan succeeds, and changeMuBan
     * returns early while its intro list is null or empty.
     */
    var muBanEntity: UserMuBanEntity? = null

    companion object {
        /**
         * Does nothing when context is null; the map travels under the "map" key that initData
         * reads back.
         */
        fun start(context: Context?, map: HashMap<String, Any>) {
            context?.let {
                context.startActivity(
                    Intent(context, ProfileBaseUserThreeStepNewActivity::class.java).putExtra(
                        "map",
                        map
                    )
                )
            }
        }
    }

    /**
     * Lateinit, so initData must assign it before next or onBackPressed touch it; after a result
     * it is the same object as mUserParamsInfo.
     */
    private lateinit var mUserParams: HashMap<String, Any>
    /**
     * -1 means no template is shown yet, so the first random pick may land on any index.
     */
    private var selPos = -1
    private var mUserParamsInfo: HashMap<String, Any> = hashMapOf()

    // Takes back the params as edited on the next step
    private val JCLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val data = result.data
            // Only RESULT_OK replaces the map; any other code keeps the one already held, and the
            // cast expects a HashMap under "map".
            if (result.resultCode == RESULT_OK) {
                mUserParamsInfo = data?.getSerializableExtra("map") as HashMap<String, Any>
                mUserParams = mUserParamsInfo
            }
        }

    private fun changeMuBan() {
        if (muBanEntity?.intro.isNullOrEmpty()) return
        // With one template, index 0 is reused; with more, getRandm avoids repeating the current
        // one, e.g. size 3 and selPos 1 yields 0 or 2.
        selPos = if (muBanEntity?.intro?.size!! > 1) {
            getRandm(selPos, muBanEntity?.intro)
        } else {
            0
        }
        findViewById<TextView>(R.id.mTvMb).text = muBanEntity?.intro?.get(selPos)?.content
    }

    // Picks a random index of the list that differs from pos
    private fun getRandm(pos: Int, list: List<UserMuBanEntity.Info>?): Int {
        // Draws again recursively until the index differs from pos; changeMuBan only calls it with
        // two or more entries, so a differing index exists.
        val result = list?.size?.let { Random().nextInt(it) }
        return if (result != null && pos == result) {
            getRandm(pos, list)
        } else {
            result!!
        }
    }

    override fun initData() {
        // Prefills the introduction when an earlier pass already stored one in the map.
        mUserParams = intent.getSerializableExtra("map") as HashMap<String, Any>
        if (mUserParams.containsKey("introduction")) {
            findViewById<EditText>(R.id.mEtAbout).setText(mUserParams["introduction"].toString())
        }
        // The template request is asynchronous, while checkContentNull sets the save button right
        // away from the prefilled text.
        getMuBan()
        checkContentNull()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<FrameLayout>(R.id.mLayoutBack)?.setOnClickListener {
            onBackPressed()
        }

        findViewById<EditText>(R.id.mEtAbout)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Counts the trimmed text with CountCharacter: below 30 it shows the count over 30
                // in red, e.g. "12/30", and from 30 on it shows the count over 500, e.g. "45/500".
                val contentCount = CountCharacter.getContentCount(s.trim().toString())
                if(contentCount<30){
                    findViewById<TextView>(R.id.mTvCount)?.text = contentCount.toString() + "/30"
                    findViewById<TextView>(R.id.mTvCount).setTextColor(ContextCompat.getColor(this@ProfileBaseUserThreeStepNewActivity,R.color.color_ff3333))
                } else {
                    findViewById<TextView>(R.id.mTvCount)?.text = contentCount.toString() + "/500"
                    findViewById<TextView>(R.id.mTvCount).setTextColor(ContextCompat.getColor(this@ProfileBaseUserThreeStepNewActivity,R.color.color_191b20_40))
                }
                // Re-evaluates the save button on every text change.
                checkContentNull()
            }

        })

        findViewById<TextView>(R.id.mTvSave)?.setOnClickListener {
            next()
        }
        findViewById<LinearLayout>(R.id.mLayoutHyH).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                changeMuBan()
            }
        })

        // When the cached user's self value is "2", a tip popup appears over rootView after a 500
        // ms delay.
        if(CacheDataUtils.getUserInfoData()?.self == "2"){
            Handler(Looper.getMainLooper()).postDelayed({
                TipsPopup(this,"该页面需要填写您帮发的人个人描述～\n建议全部填写最合适哦").show(rootView)
            },500)
        }
    }

    private fun next(){
        // Enforces the 30-character minimum on trimmed text, while the untrimmed text is what gets
        // stored in the map.
        if(CountCharacter.getContentCount(findViewById<EditText>(R.id.mEtAbout).text.toString().trim())<30){
            showToast("请输入至少30个字符")
            return
        }
        mUserParams["introduction"] = findViewById<EditText>(R.id.mEtAbout).text.toString()
        val intent =
            Intent(this, ProfileBaseUserTwoStepNewActivity::class.java)
        intent.putExtra("map", mUserParams)
        JCLauncher.launch(intent)
    }

    private fun checkContentNull() {
        // Save is enabled for any non-blank text, even under 30 characters, and next then rejects
        // short text with a toast.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.mEtAbout).text.toString().trim())) {
            findViewById<TextView>(R.id.mTvSave)?.isEnabled = false
            findViewById<TextView>(R.id.mTvSave).isSelected = false
        } else {
            findViewById<TextView>(R.id.mTvSave)?.isEnabled = true
            findViewById<TextView>(R.id.mTvSave).isSelected = true
        }
    }

    /**
     * Closes this step when the flow reports that user info is complete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        finish()
    }

    /**
     * Logs an analytics event and uploads the map; the loading dialog is dismissed whatever the
     * outcome, and only a successful reply refreshes user info and clears the cached "newUserInfo"
     * string.
     */
    private fun submitUserData(map: HashMap<String, Any>) {
        MobclickAgent.onEvent(this, "edit_newUser_submit")
        requestHttpData(
            "uploadLabel",
            getProvider(UserServiceProvider::class.java).regiterUploadUserData(map),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result?.isReqSuccess() == true) {
                        getUserInfoData()
                        SPUtils.saveString("newUserInfo", "")
                    }
                }
            }
        )
    }

    private fun getUserInfoData() {
        requestHttpData(
            "getUserInfoData",
            getProvider(UserServiceProvider::class.java).getUserInfoData(),
            object : BaseResultObserver<UserInfoEntity>() {
                override fun onRequestComplete(result: UserInfoEntity?) {
                    // The cache is updated only on success, but the preview flag is reset,
                    // MainActivity opened, the completion event posted and this screen finished
                    // whatever the result.
                    if (result?.isReqSuccess() == true) {
                        result.data?.let {
                            CacheDataUtils.setUserInfoData(it)
                        }
                    }
                    SPUtils.saveBoolean("isPerview", false)
                    MainActivity.start(this@ProfileBaseUserThreeStepNewActivity)
                    EventBus.getDefault().post(UserInfoCompleteEvent())
                    finish()
                }
            }
        )
    }

    private fun getMuBan() {
        requestHttpData(
            "getMuBan",
            getProvider(UserServiceProvider::class.java).getMuBanData(),
            object : BaseResultObserver<UserMuBanEntity>() {
                override fun onRequestComplete(result: UserMuBanEntity?) {
                    // The template is stored and the first sample shown only for a successful
                    // reply with data.
                    if (result?.isReqSuccess() == true) {
                        result.data?.let {
                            muBanEntity = it
                            changeMuBan()
                        }
                    }
                }
            }
        )
    }

    override fun onBackPressed() {
        val intent = Intent()
        // Saves the current text so the earlier step keeps the edit; setResult must run before
        // super.onBackPressed, which finishes the activity.
        mUserParams["introduction"] = findViewById<EditText>(R.id.mEtAbout).text.toString()
        intent.putExtra("map", mUserParams)
        setResult(RESULT_OK, intent)
        MobclickAgent.onEvent(this, "edit_newUser_back2")
        super.onBackPressed()
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_profile_base_user_three_step_1_2
    }
}
