/*
 * Lets the user answer profile questions and submit them as part of the user's profile update. The
 * screen is started with a parameter map. Existing answers, keyed by question id, come from that
 * map's q_a list, or from the cached user info when the map is empty. They are handed to the
 * adapter before the question list is requested from the server. The save button's clickable state
 * works as the unsaved-changes flag: any answer change turns it on, and a back press then asks
 * whether to save. Saving writes the adapter's choices into q_a and sends the whole map. Only a
 * successful update posts a refresh event and closes the screen.
 */
package com.obnelix.ui.mine.user.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.PersonCenterQaAdapter
import com.obnelix.dialog.CommonDialog
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.provider.UserServiceProvider
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

/**
 * 个人中心-问答
 */
class PersonCenterQaActivity : BaseActionBarActivity() {
    companion object {
        /**
         * Does nothing when context is null. The map travels as the serializable "map" extra, and
         * the caller gets the result under code.
         */
        fun start(context: Activity?, map: HashMap<String, Any>, code: Int) {
            context?.let {
                val intent = Intent(context, PersonCenterQaActivity::class.java)
                intent.putExtra("map", map)
                context.startActivityForResult(intent, code)
            }
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_person_center_qa
    }

    private var alphaMaxOffset = 0
    /**
     * Holds the caller's profile fields. It is filled in initData, updated by saveInfo and sent in
     * full by updateInfo.
     */
    private lateinit var mUserParams: HashMap<String, Any>
    /**
     * Maps a question id to its selected answers. It seeds the adapter's initial state.
     */
    private var ansMap: HashMap<String, List<String>>? = null

    private var mAdapter: PersonCenterQaAdapter? = null

    private fun initStatusBarView() {
        // Sizes the spacer view to the app's recorded status bar height so content sits below the
        // translucent bar.
        val layoutParams = findViewById<View>(R.id.mStatusBarView).layoutParams
        layoutParams.height = Apps.instance.mStatusBarViewHeight
        findViewById<View>(R.id.mStatusBarView).layoutParams = layoutParams

        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        findViewById<FrameLayout>(R.id.mLayoutBack)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(this)
        // The callback's argument is ignored, so any answer change enables saving.
        mAdapter = PersonCenterQaAdapter { map ->
            findViewById<TextView>(R.id.mTvSave).isClickable = true
            findViewById<TextView>(R.id.mTvSave).isSelected = true
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        findViewById<TextView>(R.id.mTvSave).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                this@PersonCenterQaActivity.saveInfo()
            }
        })
        // Starts disabled, so a back press on an untouched empty session leaves without a prompt.
        findViewById<TextView>(R.id.mTvSave).isClickable = false
        findViewById<TextView>(R.id.mTvSave).isSelected = false
    }

    override fun initData() {
        mUserParams = intent.getSerializableExtra("map") as HashMap<String, Any>
        ansMap = HashMap()
        val userInfoData = CacheDataUtils.getUserInfoData()
        if (mUserParams.isEmpty()) {
            // When the map is empty, answers come from the cached user info's q_a, if present.
            userInfoData?.q_a?.forEach { item ->
                ansMap?.set(item.id, item.answer)
            }
        } else {
            // Each QAEntity's answer list is stored under its id. A null or empty list leaves
            // ansMap empty.
            val list = mUserParams["q_a"] as MutableList<QAEntity>?
            if (list != null && list.isNotEmpty()) {
                list.forEach { item ->
                    ansMap?.set(item.id, item.answer)
                }
            }
            // A non-empty incoming map is treated as unsaved from the start, so backing out always
            // prompts.
            findViewById<TextView>(R.id.mTvSave).isClickable = true
            findViewById<TextView>(R.id.mTvSave).isSelected = true
        }
        // Answers are supplied before getList, so they are already held when the question list
        // arrives.
        mAdapter?.setMyAnswer(ansMap!!)
        getList()
    }

    private fun checkContentNull() {
        if (mUserParams.isEmpty()) {
            findViewById<TextView>(R.id.mTvSave).isClickable = false
            findViewById<TextView>(R.id.mTvSave).isSelected = false
        } else {
            findViewById<TextView>(R.id.mTvSave).isClickable = true
            findViewById<TextView>(R.id.mTvSave).isSelected = true
        }
    }

    override fun onBackPressed() {
        // isClickable doubles as the dirty flag set by the adapter callback and by initData.
        if (findViewById<TextView>(R.id.mTvSave).isClickable) {
            CommonDialog(this)
                .setMessage("是否保存退出")
                .setLeftBtn("保存") {
                    it.dismiss()
                    // The activity finishes only if the update succeeds. A failed request leaves
                    // the screen open.
                    saveInfo()
                }
                .setRightBtn("不保存") {
                    it.dismiss()
                    finish()
                }
                .show()
        } else {
            super.onBackPressed()
        }
    }

    private fun saveInfo() {
        val info = mAdapter?.getChooseInfo()
        // When the adapter returns null or nothing, any earlier q_a value in the map is kept and
        // still sent.
        if (!info.isNullOrEmpty()) {
            mUserParams["q_a"] = info
        }
        updateInfo()
    }

    private fun getList() {
        showLoadDialog()
        val provider = getProvider(UserServiceProvider::class.java)
        requestHttpData("getList",
            provider.getQuestionsListData(),
            object : BaseResultObserver<QuestionsEntity>() {
                override fun onRequestComplete(result: QuestionsEntity?) {
                    this@PersonCenterQaActivity.dismissLoadDialog()
                    result?.run {
                        // A null or unsuccessful result leaves the adapter without questions,
                        // though the loading dialog is still dismissed.
                        if (result.isReqSuccess()) {
                            mAdapter?.setList(result.data)
                        }
                    }
                }
            })
    }

    /**
     * 更新用户资料
     */
    private fun updateInfo() {
        showLoadDialog()
        val paramsMap = ArrayMap<String, Any>()
        // The request gets its own ArrayMap copy of every field, not just q_a.
        paramsMap.putAll(mUserParams)
        val provider = getProvider(UserServiceProvider::class.java)
        requestHttpData("updateInfo",
            provider.updateUserData(paramsMap),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    this@PersonCenterQaActivity.dismissLoadDialog()
                    result?.run {
                        if (result.isReqSuccess()) {
                            // A null message shows an empty toast.
                            this@PersonCenterQaActivity.showToast(result.msg ?: "")
                            //发送编辑用户信息事件
                            EventBus.getDefault().post(UpdateUserInfoEvent())
                            // The map is cleared and the flag stored only on success, just before
                            // finishing.
                            this@PersonCenterQaActivity.mUserParams.clear()
                            SPUtils.saveBoolean("isNeedShow", true)
                            this@PersonCenterQaActivity.finish()
                        }
                    }
                }
            })
    }

}
