/*
 * Runs a two-step label picker for a user profile and then submits the collected profile data. The
 * first instance shows interest labels and the second shows disposition labels. Both share one
 * parameter map that is passed along through the intent. Each step stores its selected label ids
 * in the map as a comma-joined string. After the disposition step, the map is submitted and the
 * avatar is uploaded as the front cover image. Once the user info has been fetched, the app opens
 * MainActivity and posts UserInfoCompleteEvent so that earlier subscribed instances close too.
 */
package com.obnelix.ui.mine.user.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.obnelix.R
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import java.io.Serializable
import java.util.HashMap

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class ProfileLabelActivity : BaseActionBarActivity() {

    /**
     * Decides which label set, title text and progress width this instance uses; it is read from
     * the "type" extra in initView.
     */
    private var mType = TYPE_INTEREST
    /**
     * Profile parameters collected by earlier screens; it is set in initData from the "map" extra
     * and gets the selected ids added before being forwarded or submitted.
     */
    private lateinit var mUserParams: HashMap<String, Any>
    /**
     * Ids of the currently selected tags; as a set, selecting the same id twice keeps one entry.
     */
    val mSelectLabel = HashSet<String>()

    companion object {
        const val TYPE_INTEREST = 1
        const val TYPE_CHARACTER = 2

        /**
         * 跳转 标签选择页
         *
         * @param context 上下文
         * @param type 标签类型
         * @param map 参数表
         */
        fun start(context: Context?, type: Int, map: HashMap<String, Any>) {
            // With a null context no intent is built, and the safe call on the last line skips
            // startActivity.
            val intent = context?.let {
                Intent(it, ProfileLabelActivity::class.java)
            }
            intent?.apply {
                this.putExtra("type", type)
                this.putExtra("map", map as Serializable)
            }
            context?.startActivity(intent)
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_profile_label
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra or intent falls back to the interest step.
        mType = intent?.getIntExtra("type", TYPE_INTEREST) ?: TYPE_INTEREST
        when (mType) {
            TYPE_INTEREST -> {
                findViewById<TextView>(R.id.mTvTitle)?.apply {
                    this.text = "\u7231\u597d\u7279\u957f\uff080/5\uff09"
                }
                findViewById<ImageView>(R.id.mIvNext)?.setOnClickListener {
                    uploadLabel()
                }
                // The interest step draws the progress bar at 270dp, while the disposition step
                // below stretches it to MATCH_PARENT, showing the later step as further along.
                findViewById<View>(R.id.mViewProgress).layoutParams.apply {
                    this.width = AutoSizeUtils.dp2px(applicationContext, 270f)
                    findViewById<View>(R.id.mViewProgress).layoutParams = this
                }
            }
            TYPE_CHARACTER -> {
                findViewById<TextView>(R.id.mTvTitle)?.apply {
                    this.text = "\u4e3a\u4eba\u6027\u683c\uff080/5\uff09"
                }
                findViewById<ImageView>(R.id.mIvNext)?.setOnClickListener {
                    uploadLabel()
                }
                findViewById<View>(R.id.mViewProgress).layoutParams.apply {
                    this.width = ViewGroup.LayoutParams.MATCH_PARENT
                    findViewById<View>(R.id.mViewProgress).layoutParams = this
                }
            }
        }
    }

    override fun initData() {
        createActionBar().setLeftBack()
        // Must run before getProfileLabelData, which reads "sex" from this map.
        mUserParams = intent.getSerializableExtra("map") as HashMap<String, Any>
        getProfileLabelData()
    }

    private fun getProfileLabelData() {
        // Maps the step to the label category requested from the server; an unknown type leaves it
        // empty and returns before any dialog or request.
        val type = when (mType) {
            TYPE_INTEREST -> "interests"
            TYPE_CHARACTER -> "dispositions"
            else -> ""
        }
        if (TextUtils.isEmpty(type))
            return

        showLoadDialog()
        requestHttpData(
            "getProfileLabelData",
            getProvider(UserServiceProvider::class.java)
                .getProfileLabelData(type, mUserParams["sex"].toString()),
            object : BaseResultObserver<ProfileLabelEntity>() {
                override fun onRequestComplete(result: ProfileLabelEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        val mList: List<ProfileLabelEntity>?
                        mList = result.data
                        if (mList != null) {
                            setTagData(mList)
                        }
                    }
                    // The dialog is dismissed on every completion, including failure, a null
                    // result or null data.
                    dismissLoadDialog()
                }
            })
    }

    private fun setTagData(mList: List<ProfileLabelEntity>) {
        findViewById<TagFlowLayout>(R.id.mTagFlowLayout)?.apply {
            // Each tag shows its entity name, with null shown as empty text. The select and
            // unselect callbacks keep mSelectLabel matched to the tags chosen in the layout by
            // adding or removing the id at the same list position.
            this.adapter = object : TagAdapter<ProfileLabelEntity>(mList) {
                override fun getView(
                    parent: FlowLayout,
                    position: Int,
                    entity: ProfileLabelEntity
                ): View {
                    val view = layoutInflater.inflate(
                        R.layout.layout_profile_label_text,
                        null,
                        false
                    ) as TextView
                    view.text = entity.name ?: ""
                    return view
                }

                override fun onSelected(position: Int, view: View) {
                    super.onSelected(position, view)
                    val entity: ProfileLabelEntity = mList[position]
                    mSelectLabel.add(entity.id)
                    changeSelectCount()
                }

                override fun unSelected(position: Int, view: View) {
                    super.unSelected(position, view)
                    val entity: ProfileLabelEntity = mList[position]
                    mSelectLabel.remove(entity.id)
                    changeSelectCount()
                }
            }
        }
    }

    /**
     * Rewrites the title counter with the current selection size, for example 2 selected gives
     * 2/5. It also swaps the next icon to a disabled image when nothing is selected.
     */
    fun changeSelectCount() {
        when (mType) {
            TYPE_INTEREST -> {
                findViewById<TextView?>(R.id.mTvTitle)?.let {
                    it.text = "\u7231\u597d\u7279\u957f\uff08" + mSelectLabel.size + "/5\uff09"
                }
            }
            TYPE_CHARACTER -> {
                findViewById<TextView?>(R.id.mTvTitle)?.let {
                    it.text = "\u4e3a\u4eba\u6027\u683c\uff08" + mSelectLabel.size + "/5\uff09"
                }
            }
        }
        if (mSelectLabel.isEmpty()) {
            findViewById<ImageView>(R.id.mIvNext).setImageResource(R.mipmap.icon_profile_next_false)
        } else {
            findViewById<ImageView>(R.id.mIvNext).setImageResource(R.drawable.selector_profile_next)
        }
    }

    private fun uploadLabel() {
        if (mSelectLabel.isEmpty()) {
            showToast("\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a")
            return
        }
        // A second guard besides any limit the tag layout may enforce; six or more selected ids
        // show a toast and stop.
        if (mSelectLabel.size > 5) {
            showToast("\u6700\u591a\u9009\u62e9\u4e94\u4e2a")
            return
        }
        showLoadDialog()

        // Joins the ids with commas and no trailing separator, for example {"3","7"} gives "3,7".
        // The order follows HashSet iteration, not the order in which the tags were picked.
        val roleBuilder = StringBuilder()
        val iterator: Iterator<String> = mSelectLabel.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next()
            if (roleBuilder.isNotEmpty()) {
                roleBuilder.append(",")
            }
            roleBuilder.append(value)
        }

        when (mType) {
            TYPE_INTEREST -> {
                // 跳转至性格偏好页面
                mUserParams["interest_ids"] = roleBuilder.toString()
                // Opens the disposition step with the same map, now carrying interest_ids. No
                // request is made here, so the dialog is dismissed right away.
                start(this, TYPE_CHARACTER, mUserParams)
                dismissLoadDialog()
            }
            TYPE_CHARACTER -> {
                mUserParams["disposition_ids"] = roleBuilder.toString()
                // The load dialog stays open until the submit response arrives.
                submitUserData(mUserParams)
            }
        }
    }

    /**
     * 提交用户数据参数
     *
     * @param map 参数表
     */
    private fun submitUserData(map: HashMap<String, Any>) {
        // Only a successful response with isReqSuccess true goes on to fetch user info; otherwise
        // the user stays on this screen with the dialog dismissed.
        requestHttpData(
            "uploadLabel",
            getProvider(UserServiceProvider::class.java).regiterUploadUserData(map),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    val reqSuccess = result?.isReqSuccess()
                    if (reqSuccess != null && reqSuccess) {
                        // 获取用户数据
                        getUserInfoData()
                    }
                }
            })

        // Fired right after the submit call is queued, without waiting for its result.
        val avatar = map["avatar"].toString()
        updateImageData(avatar)
    }

    private fun updateImageData(path: String) {
        // Sends a one-element array marking the given image path as the front cover with "1"; the
        // response is ignored.
        val jsonArr = JSONArray()
        val jsonObj = JSONObject()
        jsonObj.put("is_front_cover", "1")
        jsonObj.put("image", path)
        jsonArr.put(jsonObj)

        requestHttpData(
            "updateImageData",
            getProvider(UserServiceProvider::class.java).uploadPhotoAlbumsData(jsonArr),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                }
            }, false)
    }

    /**
     * 获取用户数据
     */
    private fun getUserInfoData() {
        requestHttpData(
            "getUserInfoData",
            getProvider(UserServiceProvider::class.java).getUserInfoData(),
            object : BaseResultObserver<UserInfoEntity>() {
                // Caches the user data only when the request succeeded and returned data. The
                // navigation below runs on every completion, so the home screen opens even if the
                // fetch failed.
                override fun onRequestComplete(result: UserInfoEntity?) {
                    val reqSuccess = result?.isReqSuccess()
                    if (reqSuccess != null) {
                        if (reqSuccess) {
                            val userInfoEntityData = result?.data
                            if (userInfoEntityData != null) {
                                // 缓存用户数据
                                CacheDataUtils.setUserInfoData(userInfoEntityData)
                            }
                        }
                    }
                    // 跳转首页
                    SPUtils.saveBoolean("isPerview", false)
                    MainActivity.start(this@ProfileLabelActivity)
                    // The event is posted after finishing this screen so that other subscribed
                    // instances, such as the interest step, also close.
                    finish()
                    EventBus.getDefault().post(UserInfoCompleteEvent())
                }
            })
    }

    /**
     * Closes this instance when the profile flow completes, so it does not remain on the back
     * stack behind MainActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        finish()
    }
}
