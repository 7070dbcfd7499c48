/*
 * Shows how complete the user's profile is: an arc progress bar with the completion rate above a
 * list of profile items. Tapping an item opens the screen that edits that part. Both requests run
 * in onResume rather than initData, so coming back from an edit screen reloads both the rate and
 * the list. itemClick routes a tapped item by its id to the matching editor.
 */
package com.obnelix.ui.mine.perfect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.PerfectUserDataAdapter
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.mine.UserInfoPerfectEntity
import com.obnelix.ui.mine.card.UploadIDCardPicActivity
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obnelix.ui.mine.user.edit.UserEditDescDataActivity
import com.obnelix.ui.mine.user.edit.UserEditLabelActivity
import com.obnelix.ui.mine.user.edit.VoiceIntroductionActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.ColorArcProgressBar
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ItemDivider
import me.jessyan.autosize.utils.AutoSizeUtils

class PerfectUserDataActivity : BaseActionBarActivity() {

    private var mAdapter: PerfectUserDataAdapter? = null

    override fun setContentLayoutId() = R.layout.activity_perfect_user_data

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("资料完善度").setLeftBack()
        mAdapter = PerfectUserDataAdapter()
        // A vertical list with 20dp dividers in color_464950 between rows.
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(applicationContext)
        val mItemDecoration = ItemDivider(applicationContext,
            LinearLayoutManager.VERTICAL, AutoSizeUtils.dp2px(applicationContext, 20F), R.color.color_464950)
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(mItemDecoration)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val entity = mAdapter?.getItem(position)
            // Taps are ignored for a null item or one whose status is "1".
            if (entity != null && !TextUtils.equals(entity.status, "1")) {
                //可以点击
                itemClick(entity)
            }
        }
    }

    /**
     * Left empty because all loading happens in onResume.
     */
    override fun initData() {

    }

    override fun onResume() {
        // Runs on first display and on every return from another screen, so edits made elsewhere
        // show up immediately.
        super.onResume()
        getUserInfoPerfectData()
        getUserPerfectUserData()
    }

    private fun getUserInfoPerfectData() {
        requestHttpData("getUserInfoPerfectData", getProvider(UserServiceProvider::class.java)
            .getUserInfoPerfectData(), object : BaseResultObserver<UserInfoPerfectEntity>() {
            override fun onRequestComplete(result: UserInfoPerfectEntity?) {
                if (result != null && result.isReqSuccess()) {
                    val data = result.data as UserInfoPerfectEntity
                    val completeRate = data.complete_rate
                    // When complete_rate is null, the progress bar keeps whatever value it showed
                    // before.
                    if (completeRate != null) {
                        // Converted to Int before it is handed to the progress bar.
                        val complete = completeRate.toInt()
                        findViewById<ColorArcProgressBar>(R.id.mColorArcProgressBar)?.setCurrentValues(complete)
                    }
                }
            }
        })
    }

    private fun getUserPerfectUserData() {
        requestHttpData("getUserPerfectUserData", getProvider(UserServiceProvider::class.java)
            .getUserPerfectUserData(), object : BaseResultObserver<PerfectUserDataEntity>() {
            override fun onRequestComplete(result: PerfectUserDataEntity?) {
                if (result != null && result.isReqSuccess()) {
                    // Replaces the whole list on each success; a failed request leaves the
                    // previous list in place.
                    mAdapter?.setNewInstance(result.data as MutableList<PerfectUserDataEntity>?)
                }
            }
        })
    }

    private fun itemClick(mEntity: PerfectUserDataEntity) {
        // Ids "1" through "8" each open one editor; any other id does nothing.
        when(mEntity.id) {
            //修改个人信息
            "1" -> PersonCenterActivity.start(this)
            "2" -> UploadIDCardPicActivity.start(this)
            "3" -> {
                // The three text editors ("3" to "5") are prefilled from the matching cached user
                // info field, which is null when no user info is cached.
                UserEditDescDataActivity.start(this, UserEditDescDataActivity.TYPE_HEART,
                    CacheDataUtils.getUserInfoData()?.favorite, 0)
            }
            "4" -> {
                UserEditDescDataActivity.start(this, UserEditDescDataActivity.TYPE_EMOTIONAL,
                    CacheDataUtils.getUserInfoData()?.feeling, 0)
            }
            "5" -> {
                UserEditDescDataActivity.start(this, UserEditDescDataActivity.TYPE_ABOUT_US,
                    CacheDataUtils.getUserInfoData()?.introduction, 0)
            }
            "6" -> UserEditLabelActivity.start(this, UserEditLabelActivity.TYPE_CHARACTER, null, 0)
            "7" -> UserEditLabelActivity.start(this, UserEditLabelActivity.TYPE_INTEREST, null, 0)
            "8" -> VoiceIntroductionActivity.start(this, 0)
        }
    }

    companion object {
        /**
         * Does nothing when the context is null.
         */
        fun start(mContext: Context?) {
            if (mContext != null) {
                mContext.startActivity(Intent(mContext, PerfectUserDataActivity::class.java))
            }
        }
    }

}
