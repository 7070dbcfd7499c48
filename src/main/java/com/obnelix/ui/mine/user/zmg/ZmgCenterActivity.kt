/*
 * Shows the signed-in user's application status for the 红娘招募官 role and their profession
 * verification state, based on user info read from CacheDataUtils. initView wires the click
 * handlers and sets up the apply button from zmg_status. initData then fills the verification
 * labels from the snapshot taken when the activity was built. Tapping the apply button sends the
 * miniadvert request, and on success the button switches locally to the same locked "under review"
 * look as the "2" status.
 */
package com.obnelix.ui.mine.user.zmg

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.profile.ProfileCenterActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

import kotlinx.android.synthetic.main.activity_zmg_center.*

import qiu.niorgai.StatusBarCompat

class ZmgCenterActivity:BaseActionBarActivity() {

    /**
     * Read once when the activity is constructed. setUserInfo and the job-status click both use
     * this snapshot, while the zmg_status branch in initView reads the cache again.
     */
    private val userInfo = CacheDataUtils.getUserInfoData()

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()

        mLayoutBack?.setOnClickListener {
            onBackPressed()
        }

        mTvJobStatus.setOnClickListener {
            // Opens the profile screen for any status other than "1" or "2", which are the same
            // statuses for which setUserInfo marks the label selected. If the snapshot is null, a
            // tap does nothing.
            if(userInfo!=null&&userInfo.profession_status!="1"&&userInfo.profession_status!="2") {
                ProfileCenterActivity.start(this)
            }
        }

        tv_right.setOnClickListener {
            WebH5Activity.start(this,"收益规则说明","https://www.app-host.example/webview-pages/incomerule.html")
        }

        mTvSave.setOnClickListener {
            miniadvert()
        }

        // Only "0", "2" and "3" are handled. Any other value, including null when nothing is
        // cached, leaves the button as the layout defines it. "3" keeps the button clickable so
        // the user can apply again, but shows red text.
        when(CacheDataUtils.getUserInfoData()?.zmg_status){
            "0" ->{
                mTvSave.text = "申请成为红娘招募官"
                mTvSave.isSelected = true
                mTvSave.isClickable = true
                mTvSave.setTextColor(ContextCompat.getColor(this, R.color.color_click_pressed))
            }
            "2" ->{
                mTvSave.text = "正在审核…"
                mTvSave.isSelected = false
                mTvSave.isClickable = false
                mTvSave.setTextColor(ContextCompat.getColor(this, R.color.color_click_pressed))
            }
            "3" ->{
                mTvSave.text = "审核失败,请重新申请"
                mTvSave.isSelected = false
                mTvSave.isClickable = true
                mTvSave.setTextColor(ContextCompat.getColor(this, R.color.color_ff4d4d))
            }
        }

    }

    override fun initData() {
        setUserInfo(this.userInfo)
    }

    private fun setUserInfo(userInfo: UserInfoEntity?) {
        // Resets to the unverified icon first so that only status "1" ends up showing the verified
        // icon.
        mIvJobAuth.setImageResource(R.mipmap.ic_profile_center_2_noauth)
        // Both labels always get the same text. isSelected is true only for "3" and unknown or
        // null statuses, which are the states where tapping the label opens the profile screen.
        when (userInfo?.profession_status) {
            "1" -> {
                mTvJobStatus.text = "已认证"
                mTvJobStatus2.text = "已认证"
                mIvJobAuth.setImageResource(R.mipmap.ic_profile_center_2_auth)
                mTvJobStatus.isSelected = false
            }
            "2" -> {
                mTvJobStatus.text = "认证中"
                mTvJobStatus2.text = "认证中"
                mTvJobStatus.isSelected = false
            }
            "3" -> {
                mTvJobStatus.text = "认证失败"
                mTvJobStatus2.text = "认证失败"
                mTvJobStatus.isSelected = true
            }
            else -> {
                mTvJobStatus.text = "去认证"
                mTvJobStatus2.text = "去认证"
                mTvJobStatus.isSelected = true
            }
        }
    }

    /*设置系统状态栏颜色*/
    private fun initStatusBarView() {
        // Sizes the placeholder view to the status bar height kept on Apps, so the content starts
        // below the translucent status bar set next.
        val p = mStatusBarView.layoutParams
        p.height = Apps.instance.mStatusBarViewHeight
        mStatusBarView.layoutParams = p
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        // mutate() lets the toolbar background become fully transparent without changing other
        // views that share the same drawable state.
        mToolbar?.background?.mutate()?.alpha = 0
    }


    /**
     * The button is updated only when the result is non-null and successful; a failed or null
     * result leaves the button as it was. The cached zmg_status is not changed here, so the next
     * visit builds the button from whatever the cache holds then.
     */
    private fun miniadvert() {
        requestHttpData("miniadvert",
            getProvider(UserServiceProvider::class.java).miniadvert(),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    if (result != null) {
                        if (result.isReqSuccess()) {
                            showToast("申请成功，正在审核中")
                            mTvSave.text = "正在审核…"
                            mTvSave.isSelected = false
                            mTvSave.isClickable = false
                            mTvSave.setTextColor(ContextCompat.getColor(this@ZmgCenterActivity, R.color.color_click_pressed))
                        }
                    }
                }
            })
    }

    override fun setContentLayoutId(): Int = R.layout.activity_zmg_center

    companion object {
        /**
         * A null activity is ignored, so nothing is started.
         */
        fun start(context: Activity?) {
            if (context == null) return
            val intent = Intent(context, ZmgCenterActivity::class.java)
            context.startActivity(intent)
        }
    }

}
