/*
 * Shows the user's identity, education and profession verification states, and sends taps on each
 * row to a toast, an in-progress dialog or the next verification screen. User data starts from the
 * cached copy and is fetched again through UserServiceProvider in initData and on every resume.
 * Each successful fetch is written back to the cache before setUserInfo repaints the rows and
 * replaces the userInfo field that the click handlers read. All three statuses use the same
 * strings: "1" verified, "2" in progress, "3" failed, anything else unverified. Education and
 * profession verification open only once checkIdAuth sees identity status "1".
 */
package com.obnelix.ui.mine.user.profile

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.content.Intent

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.hjq.toast.ToastUtils
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.dialog.CommonDialog
import com.obnelix.dialog.ToAuthDialog
import com.obnelix.dialog.ToIdentityAuthingDialog
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.card.UploadEducationPicActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver

import kotlinx.android.synthetic.main.activity_profile_center.*

import qiu.niorgai.StatusBarCompat

/**
 * 个人信息
 */
class ProfileCenterActivity : BaseActionBarActivity() {

    companion object {
        /**
         * Does nothing when context is null; otherwise it starts this screen with no extras.
         */
        fun start(context: Activity?) {
            context?.let {
                val intent = Intent(it, ProfileCenterActivity::class.java)
                it.startActivity(intent)
            }

        }
    }

    /**
     * Seeded from the cache so the rows can react to taps before the first fetch returns; while it
     * is null every row tap is ignored.
     */
    private var userInfo: UserInfoEntity? = CacheDataUtils.getUserInfoData()

    override fun initData() {
        getUserInfoData()
    }

    override fun onResume() {
        super.onResume()
        // Fetching again on each resume means that, after the user returns from a dialog or screen
        // opened here, the rows show the server's current statuses.
        getUserInfoData()
    }

    private fun setUserInfo(userInfo: UserInfoEntity?) {
        this.userInfo = userInfo
        // Colour and icon are reset to the unverified look before each when, because only branches
        // "1" and "3" set a colour and only "1" sets the verified icon; without the reset, a row
        // that went from "1" to "2" would keep green text and the verified icon.
        mTvShiMingStatus.setTextColor(ContextCompat.getColor(this, R.color.color_191b20_60))
        mIvJc2.setImageResource(R.mipmap.ic_profile_center_1_noauth)
        // A null userInfo, or any value other than "1", "2" or "3", falls into else and shows as
        // unverified.
        when (userInfo?.identity_status) {
            "1" -> {
                mTvShiMingStatus.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
                mTvShiMingStatus.text = "已认证"
                // The status icon is hidden for verified and in-progress and shown for failed and
                // unverified, the two states whose taps take the else path in the click handlers.
                mIvShiMingStatus.visibility = View.INVISIBLE
                mIvJc2.setImageResource(R.mipmap.ic_profile_center_1_auth)
            }
            "2" -> {
                mTvShiMingStatus.text = "认证中"
                mIvShiMingStatus.visibility = View.INVISIBLE
            }
            "3" -> {
                mTvShiMingStatus.setTextColor(ContextCompat.getColor(this, R.color.colorRed))
                mTvShiMingStatus.text = "认证失败"
                mIvShiMingStatus.visibility = View.VISIBLE
            }
            else -> {
                mTvShiMingStatus.text = "未认证"
                mIvShiMingStatus.visibility = View.VISIBLE
            }
        }

        mTvEduStatus.setTextColor(ContextCompat.getColor(this, R.color.color_191b20_60))
        mIvEduAuth.setImageResource(R.mipmap.ic_profile_center_3_noauth)
        // Same reset-then-branch pattern as the identity row, driven by education_status.
        when (userInfo?.education_status) {
            "1" -> {
                mTvEduStatus.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
                mTvEduStatus.text = "已认证"
                mIvEduStatus.visibility = View.INVISIBLE
                mIvEduAuth.setImageResource(R.mipmap.ic_profile_center_3_auth)
            }
            "2" -> {
                mTvEduStatus.text = "认证中"
                mIvEduStatus.visibility = View.INVISIBLE
            }
            "3" -> {
                mTvEduStatus.setTextColor(ContextCompat.getColor(this, R.color.colorRed))
                mTvEduStatus.text = "认证失败"
                mIvEduStatus.visibility = View.VISIBLE
            }
            else -> {
                mTvEduStatus.text = "未认证"
                mIvEduStatus.visibility = View.VISIBLE
            }
        }

        mTvJobStatus.setTextColor(ContextCompat.getColor(this, R.color.color_191b20_60))
        mIvJobAuth.setImageResource(R.mipmap.ic_profile_center_2_noauth)
        // Same pattern again for profession_status, using the _2_ icon pair.
        when (userInfo?.profession_status) {
            "1" -> {
                mTvJobStatus.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
                mTvJobStatus.text = "已认证"
                mIvJobStatus.visibility = View.INVISIBLE
                mIvJobAuth.setImageResource(R.mipmap.ic_profile_center_2_auth)
            }
            "2" -> {
                mTvJobStatus.text = "认证中"
                mIvJobStatus.visibility = View.INVISIBLE
            }
            "3" -> {
                mTvJobStatus.setTextColor(ContextCompat.getColor(this, R.color.colorRed))
                mTvJobStatus.text = "认证失败"
                mIvJobStatus.visibility = View.VISIBLE
            }
            else -> {
                mTvJobStatus.text = "未认证"
                mIvJobStatus.visibility = View.VISIBLE
            }
        }
    }

    override fun setContentLayoutId(): Int = R.layout.activity_profile_center

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        //返回按钮
        mLayoutBack?.setOnClickListener {
            onBackPressed()
        }
        //实名认证
        mLayoutIDAuth.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // The field is read at click time, so the most recently fetched status decides the
                // branch.
                userInfo?.let {
                    when (it.identity_status) {
                        "1" -> {
                            showToast("已实名认证")
                        }
                        "2" -> {
                            //认证中
                            ToIdentityAuthingDialog(this@ProfileCenterActivity, "").show()
                        }
                        else -> {
                            //未认证或认证失败
                            ToAuthDialog(this@ProfileCenterActivity, "").show()
                        }
                    }
                }
            }
        })


        //学历认证
        mLayoutEduAuth.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                userInfo?.let {
                    when (it.education_status) {
                        "1" -> {
                            //已认证
                            showToast("已学历认证")
                        }
                        "2" -> {
                            //认证中
                            ToIdentityAuthingDialog(this@ProfileCenterActivity, "").showDialog(
                                R.mipmap.ic_eduauth_ing,
                                "学历认证中…",
                                "你的学历正在认证中，点击催一下吧～"
                            )
                        }
                        else -> {
                            //未认证或认证失败
                            if (checkIdAuth(userInfo, "实名认证后可使用学历认证哦")) {
                                // education_id must be non-null here, or the !! throws. A value
                                // above 3, e.g. 4, opens the upload screen directly; 3 or below,
                                // e.g. 3, first shows a dialog saying high school or lower needs
                                // no verification, and only its right button still opens the
                                // upload screen.
                                if (userInfo?.education_id!! > 3) {
                                    UploadEducationPicActivity.start(this@ProfileCenterActivity)
                                } else {
                                    CommonDialog(this@ProfileCenterActivity)
                                        .setMessage("高中及以下学历无须进行学历认证")
                                        .setLeftBtn("我知道了") {
                                            // Inside these lambdas it is the dialog, not userInfo,
                                            // so dismiss closes the dialog.
                                            it.dismiss()
                                        }.setRightBtn("继续认证") {
                                            it.dismiss()
                                            UploadEducationPicActivity.start(this@ProfileCenterActivity)
                                        }.show()
                                }
                            }
                        }
                    }
                }
            }
        })
        //职业认证
        mLayoutJobAuth.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                userInfo?.let {
                    when (it.profession_status) {
                        "1" -> {
                            //已认证
                            showToast("已职业认证")
                        }
                        "2" -> {
                            //认证中
                            ToIdentityAuthingDialog(this@ProfileCenterActivity, "").showDialog(
                                R.mipmap.ic_jobauth_ing,
                                "职业认证中…",
                                "你的职业正在认证中，点击催一下吧～"
                            )
                        }
                        else -> {
                            //未认证或认证失败
                            if (checkIdAuth(userInfo, "实名认证后可使用职业认证哦")) {
                                // Reached only when profession_status is neither "1" nor "2" and
                                // identity_status is "1".
                                ProfileJobActivity.start(this@ProfileCenterActivity)
                            }
                        }

                    }
                }
            }
        })
    }

    /**
     * Returns true only for identity_status "1" and shows a toast in every other case: the
     * caller's tips for "2", and a generic prompt to finish identity verification for null, "3" or
     * anything else. For example, education status "0" with identity "2" shows the education tip
     * and opens nothing.
     */
    private fun checkIdAuth(userInfo: UserInfoEntity?, tips: String): Boolean {
        var result = false
        when (userInfo?.identity_status) {
            "1" -> {
                //已认证
                result = true
            }
            "2" -> {
                //认证中
                ToastUtils.show(tips)
            }
            else -> {
                //未认证或认证失败
                ToastUtils.show("请先完成实名认证")
            }
        }
        return result
    }

    /**
     * 初始化statusbar
     */
    private fun initStatusBarView() {
        //根据状态栏高度，改变titlebar高度
        val layoutParams = mStatusBarView.layoutParams
        // Sizes the spacer view to the status bar height stored on Apps, so content under the
        // translucent status bar starts below it.
        layoutParams.height = Apps.getInstance().mStatusBarViewHeight
        mStatusBarView.layoutParams = layoutParams
        StatusBarCompat.translucentStatusBar(this, true)
        // Light status bar mode draws dark status bar icons.
        StatusBarCompat.changeToLightStatusBar(this)
        // mutate gives the toolbar its own drawable state, so alpha 0 does not also clear other
        // views that share that background; the null-checked calls skip this when there is no
        // toolbar or background.
        findViewById<Toolbar>(R.id.mToolbar)?.background?.mutate()?.alpha = 0 // 透明
    }


    private fun getUserInfoData() {
        requestHttpData(
            "getUserInfoData",
            getProvider(UserServiceProvider::class.java).getUserInfoData(),
            object : BaseResultObserver<UserInfoEntity>() {
                override fun onRequestComplete(entity: UserInfoEntity?) {
                    entity?.let {
                        // A null response, a failed response or a response without data leaves
                        // both the cache and the screen unchanged.
                        if (!it.isReqSuccess) return
                        entity.data?.let {
                            // The cache is written before the UI, so later readers of
                            // CacheDataUtils, including the field initialiser of a new instance of
                            // this screen, start from this result.
                            CacheDataUtils.setUserInfoData(it)
                            setUserInfo(entity.data)
                        }
                    }
                }
            }
        )
    }

}
