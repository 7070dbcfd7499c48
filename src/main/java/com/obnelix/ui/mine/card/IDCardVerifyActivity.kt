/*
 * Shows the identity-card and education verification states of the cached user, and routes a tap
 * on either row to that row's next step. setVerifyStatusData updates both labels. It takes its
 * data from CacheDataUtils.userInfoData on every onResume, and from the entity carried by a
 * UserInfoChangeEvent whenever one is delivered on the main thread. The click handlers read the
 * cache when the row is tapped, not the entity last shown on screen, so where a tap leads depends
 * on what the cache holds at that moment.
 */
package com.obnelix.ui.mine.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import com.obnelix.R
import com.obnelix.event.UserInfoChangeEvent
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IDCardVerifyActivity: BaseActionBarActivity() {
    companion object {
        /**
         * Does nothing when context is null; otherwise it launches this screen with no extras.
         */
        fun start(context: Context?) {
            context?.let {
                val starter = Intent(it, IDCardVerifyActivity::class.java)
                context.startActivity(starter)
            }

        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_id_card_verify
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack().setTitleContent("身份认证")
        // The safe call means a layout without this row simply gets no listener. Status "0" opens
        // photo upload, and "2" or "3" open the result screen for TYPE_ID_CARD. Status "1", any
        // other value and a null cache entry all do nothing on tap.
        findViewById<FrameLayout>(R.id.mLayoutIdCard)?.setOnClickListener {
            when (CacheDataUtils.userInfoData?.identity_status) {
                "0" -> {
                    //未认证/点击身份认证，进入录入身份证信息页面
                    UploadIDCardPicActivity.start(this)
                }
                "2", "3" -> {
                    //认证中/认证失败，开启验证结果页面，并查看最新信息
                    VerifyStatusActivity.start(this, VerifyStatusActivity.TYPE_ID_CARD)
                }
                else -> {}
            }
        }

        // Uses the same routing as the ID row, keyed on education_status instead. For example,
        // education_status "3" opens VerifyStatusActivity with TYPE_EDUCATION.
        findViewById<FrameLayout>(R.id.mLayoutEducation)?.setOnClickListener {
            when (CacheDataUtils.userInfoData?.education_status) {
                "0" -> {
                    //未认证/点击学历认证，进入上传学历信息页面
                    UploadEducationPicActivity.start(this)
                }
                "2", "3" -> {
                    //认证中/认证失败，开启验证结果页面，并查看最新信息
                    VerifyStatusActivity.start(this, VerifyStatusActivity.TYPE_EDUCATION)
                }
                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the cache each time the screen returns to the foreground, so a status changed
        // while another screen was shown appears here.
        setVerifyStatusData(CacheDataUtils.userInfoData)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoDataChange(event: UserInfoChangeEvent){
        // Uses the entity carried by the event, not the cache.
        setVerifyStatusData(event.mEntity)
    }

    /**
     * 验证状态设置
     */
    private fun setVerifyStatusData(mEntity: UserInfoEntity?){
        // A null entity or an unrecognised status falls to else and shows 未认证. Statuses "0" and
        // "2" share the status0 background, "1" uses status1 and "3" uses status2.
        when (mEntity?.identity_status) {
            "0" -> {//未认证
                findViewById<TextView>(R.id.mTvIDCardStatus).text = "未认证"
                findViewById<TextView>(R.id.mTvIDCardStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status0)
            }
            "1" -> {//已认证
                findViewById<TextView>(R.id.mTvIDCardStatus).text = "已认证"
                findViewById<TextView>(R.id.mTvIDCardStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status1)
            }
            "2" -> {//认证中
                findViewById<TextView>(R.id.mTvIDCardStatus).text = "认证中"
                findViewById<TextView>(R.id.mTvIDCardStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status0)
            }
            "3" -> {//认证失败
                findViewById<TextView>(R.id.mTvIDCardStatus).text = "认证失败"
                findViewById<TextView>(R.id.mTvIDCardStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status2)
            }
            else -> {//未认证
                findViewById<TextView>(R.id.mTvIDCardStatus).text = "未认证"
                findViewById<TextView>(R.id.mTvIDCardStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status0)
            }
        }

        // The education label uses the same mapping but on its own field, so the two rows can show
        // different states.
        when (mEntity?.education_status) {
            "0" -> {//未认证
                findViewById<TextView>(R.id.mTvEducationStatus).text = "未认证"
                findViewById<TextView>(R.id.mTvEducationStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status0)
            }
            "1" -> {//已认证
                findViewById<TextView>(R.id.mTvEducationStatus).text = "已认证"
                findViewById<TextView>(R.id.mTvEducationStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status1)
            }
            "2" -> {//认证中
                findViewById<TextView>(R.id.mTvEducationStatus).text = "认证中"
                findViewById<TextView>(R.id.mTvEducationStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status0)
            }
            "3" -> {//认证失败
                findViewById<TextView>(R.id.mTvEducationStatus).text = "认证失败"
                findViewById<TextView>(R.id.mTvEducationStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status2)
            }
            else -> {//未认证
                findViewById<TextView>(R.id.mTvEducationStatus).text = "未认证"
                findViewById<TextView>(R.id.mTvEducationStatus).setBackgroundResource(R.drawable.shape_id_card_verify_status0)
            }
        }
    }
}
