/*
 * Lets the user choose profile labels of one of two kinds from a server-supplied list, then either
 * hands the choice back to the calling screen or saves it to the server. start() packs the kind,
 * any already chosen labels and a request code into the intent. initView and initData read them,
 * set the title and fetch the labels. setTagData binds them to the tag layout and preselects
 * matches. Adapter callbacks keep mSelectMap in step with the taps, and the action-bar confirm
 * runs updateInfo, which checks the count and picks the result path or the save path from
 * requestCode.
 */
package com.obnelix.ui.mine.user.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.obnelix.R
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.profile.ProfileLabelEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

class UserEditLabelActivity : BaseActionBarActivity() {

    /**
     * A value above zero makes updateInfo return the selection via setResult instead of saving it
     * on the server.
     */
    private var requestCode: Int = 0
    /**
     * Labels chosen earlier, from the "data" extra; read only to preselect tags.
     */
    private var mSelectEd: List<UserInfoEntity.LabelEntity>? = null
    private var mType = 1
    /**
     * Current selection keyed by label id, so one id is held once; changed only by the adapter's
     * onSelected and unSelected callbacks.
     */
    val mSelectMap = HashMap<String, ProfileLabelEntity>()

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack().setRightTextContent("确定") {
            updateInfo()
        }
        requestCode = intent.getIntExtra("requestCode", 0)
        // Falls back to TYPE_CHARACTER when the caller sent no type.
        mType = intent.getIntExtra("type", TYPE_CHARACTER)
        when (mType) {
            TYPE_CHARACTER -> setTitleContent("为人性格")
            TYPE_INTEREST -> setTitleContent("爱好特长")
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_user_edit_label
    }

    override fun initData() {
        intent?.let {
            if (it.hasExtra("data")) {
                // Any other payload casts to null, which simply means nothing is preselected.
                mSelectEd = it.getSerializableExtra("data") as? List<UserInfoEntity.LabelEntity>
            }
        }
        getLabelData()
    }

    private fun getLabelData() {
        // Maps the kind to the category key sent to the server; an unknown kind gives an empty key
        // and returns before the loading dialog is shown.
        val type = when (mType) {
            TYPE_CHARACTER -> "dispositions"
            TYPE_INTEREST -> "interests"
            else -> ""
        }
        if (TextUtils.isEmpty(type)) {
            return
        }
        showLoadDialog()
        requestHttpData(
            "getProfileLabelData",
            getProvider(UserServiceProvider::class.java).getProfileLabelData(
                type,
                CacheDataUtils.getUserInfoData()?.sex ?: "1"
            ),
            object : BaseResultObserver<ProfileLabelEntity>() {
                override fun onRequestComplete(result: ProfileLabelEntity?) {
                    result?.let {
                        if (it.isReqSuccess()) {
                            // On a failed response the layout stays empty; the dialog is dismissed
                            // either way.
                            val list = it.data as List<ProfileLabelEntity>?
                            list?.let { it1 -> setTagData(it1) }
                        }
                    }
                    dismissLoadDialog()
                }
            })
    }

    private fun setTagData(mList: List<ProfileLabelEntity>) {
        val adapter = object : TagAdapter<ProfileLabelEntity>(mList) {
            override fun getView(
                parent: FlowLayout,
                position: Int,
                t: ProfileLabelEntity
            ): View {
                val tv = layoutInflater.inflate(
                    R.layout.layout_profile_label_text,
                    null,
                    false
                ) as TextView
                // A label with a null name shows as a blank tag.
                tv.text = t.name ?: ""
                return tv
            }

            override fun onSelected(position: Int, view: View) {
                super.onSelected(position, view)
                val data: ProfileLabelEntity = mList[position]
                mSelectMap[data.id] = data
            }

            override fun unSelected(position: Int, view: View) {
                super.unSelected(position, view)
                val data: ProfileLabelEntity = mList[position]
                mSelectMap.remove(data.id)
            }
        }
        findViewById<TagFlowLayout>(R.id.mTagFlowLayout)?.adapter = adapter
        // Pre-select the labels passed in by the caller
        val selectList: List<UserInfoEntity.LabelEntity>? = mSelectEd
        // Turns preselected ids into list positions, e.g. ids "3","7" against list ids "1","3","7"
        // give {1, 2}; ids absent from the list are dropped.
        if (selectList != null && selectList.isNotEmpty()) {
            val hashSet = HashSet<Int>()
            for (entity: UserInfoEntity.LabelEntity in selectList) {
                for ((index, value) in mList.withIndex()) {
                    if (TextUtils.equals(entity.id, value.id)) {
                        hashSet.add(index)
                    }
                }
            }
            adapter.setSelectedList(hashSet)
        }
    }

    private fun updateInfo() {
        if (mSelectMap.isEmpty()) {
            showToast("至少选择一个")
            return
        }
        // The one-to-five limit is enforced only here on confirm, not while tapping.
        if (mSelectMap.size > 5) {
            showToast("最多选择五个")
            return
        }
        // Builds a comma-joined id string in the map's iteration order, e.g. ids 3 and 7 give
        // "3,7" or "7,3".
        val ids = StringBuilder()
        for (value in mSelectMap.values) {
            if (ids.isNotEmpty()) {
                ids.append(",")
            }
            ids.append(value.id)
        }
        if (requestCode > 0) {
            val intent = Intent()
            intent.putExtra("type", mType)
            intent.putExtra("ids", ids.toString())
            // The whole map goes back too, so the caller gets the label entities, not just ids.
            intent.putExtra("list", mSelectMap)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            val map = ArrayMap<String, Any>()
            when (mType) {
                // The field name sent depends on the kind, so only one kind is saved per request.
                TYPE_CHARACTER -> map["disposition_ids"] = ids.toString()
                TYPE_INTEREST -> map["interest_ids"] = ids.toString()
            }
            showLoadDialog()
            requestHttpData(
                "updateInfo",
                getProvider(
                    UserServiceProvider::class.java
                ).updateUserData(map),
                object : BaseResultObserver<BaseEntity>() {
                    override fun onRequestComplete(result: BaseEntity?) {
                        // Dismissed before the check; a failed save leaves the screen open with no
                        // message.
                        dismissLoadDialog()
                        result?.let {
                            if (result.isReqSuccess()) {
                                showToast(it.msg ?: "")
                                // Tells other screens to refresh the user info after a successful
                                // save.
                                EventBus.getDefault().post(UpdateUserInfoEvent())
                                finish()
                            }
                        }
                    }
                })
        }
    }

    companion object {
        const val TYPE_CHARACTER = 1
        const val TYPE_INTEREST = 2

        fun start(
            context: Activity?,
            type: Int,
            list: List<UserInfoEntity.LabelEntity>? = null,
            requestCode: Int = 0
        ) {
            context?.let {
                val intent = Intent(context, UserEditLabelActivity::class.java)
                intent.putExtra("type", type)
                list?.let {
                    if (list.isNotEmpty()) {
                        // An empty list is not sent, so initData sees no "data" extra and skips
                        // preselection.
                        intent.putExtra("data", list as Serializable)
                    }
                }
                intent.putExtra("requestCode", requestCode)
                // Launches for result even with the default code 0, but updateInfo returns a
                // result only when the code is above zero.
                context.startActivityForResult(intent, requestCode)
            }
        }
    }

}
