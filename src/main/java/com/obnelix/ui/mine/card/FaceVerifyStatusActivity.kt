/*
 * Shows whether face verification succeeded and sends the user to the next step. The choice
 * depends on the isSuc and isVerifyDialog extras. Each button posts EventBus events and then
 * finishes, and FaceRecognitionActivity subscribes to two of these events so that it closes as
 * well. On success, the screen either submits directly or opens PersonCenterActivity. On failure,
 * it sends the user toward uploading an ID card photo.
 */
package com.obnelix.ui.mine.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.obnelix.R
import com.obnelix.event.ToUploadIdCardEvent
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UploadIdCardInfoVerifyEvent
import com.obnelix.event.UploadIdCardPictureVerifyEvent
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

import org.greenrobot.eventbus.EventBus

class FaceVerifyStatusActivity : BaseActionBarActivity() {

    companion object {
        /**
         * This overload leaves out isVerifyDialog, which initData then reads as false.
         */
        fun start(context: Context?, isSuc: Boolean) {
            context?.run {
                val mIntent = Intent(context, FaceVerifyStatusActivity::class.java)
                mIntent.putExtra("isSuc", isSuc)
                context.startActivity(mIntent)
            }
        }

        fun start(context: Context?, isSuc: Boolean, isVerifyDialog: Boolean) {
            context?.run {
                val mIntent = Intent(context, FaceVerifyStatusActivity::class.java)
                mIntent.putExtra("isSuc", isSuc)
                mIntent.putExtra("isVerifyDialog", isVerifyDialog)
                context.startActivity(mIntent)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("人脸识别").setLeftBack()
    }

    override fun initData() {
        // Both extras default to false, so a bare start shows the failure layout.
        val isSuc = intent.getBooleanExtra("isSuc", false)
        val isVerifyDialog = intent.getBooleanExtra("isVerifyDialog", false)
        if (isSuc) {
            findViewById<ImageView>(R.id.mIvVerifyStatus).setImageResource(R.mipmap.icon_face_verify_true)
            findViewById<TextView>(R.id.mTvResult).setText("验证成功")
            // The verify-dialog flow ends here with a submit button instead of opening the profile
            // editor.
            if (isVerifyDialog) {
                findViewById<TextView>(R.id.mTvInfo).setText("身份验证成功,请等待审核…")
                findViewById<TextView>(R.id.mTvBtn).setText("提交")
                findViewById<TextView>(R.id.mTvBtn).setOnClickListener {
                    // This event carries "1", while the profile path posts it with no argument, so
                    // subscribers can tell the two success paths apart.
                    EventBus.getDefault().post(UploadIdCardInfoVerifyEvent("1"))
                    EventBus.getDefault().post(UpdateUserInfoEvent())
                    finish()
                }
            } else {
                findViewById<TextView>(R.id.mTvInfo).setText("身份验证成功，快去填写资料吧")
                findViewById<TextView>(R.id.mTvBtn).setText("去填资料")
                findViewById<TextView>(R.id.mTvBtn).setOnClickListener {
                    // The profile screen is started before the events are posted and before this
                    // screen finishes.
                    PersonCenterActivity.start(this)
                    EventBus.getDefault().post(UploadIdCardInfoVerifyEvent())
                    EventBus.getDefault().post(UpdateUserInfoEvent())
                    finish()
                }
            }
        } else {
            findViewById<ImageView>(R.id.mIvVerifyStatus).setImageResource(R.mipmap.icon_face_verify_false)
            findViewById<TextView>(R.id.mTvResult).setText("验证不通过")
            findViewById<TextView>(R.id.mTvInfo).setText("去试试上传身份证照片认证")
            findViewById<TextView>(R.id.mTvBtn).setText("上传身份证")
            findViewById<TextView>(R.id.mTvBtn).setOnClickListener {
                // The photo-upload event makes FaceRecognitionActivity finish, and
                // ToUploadIdCardEvent is posted right after it.
                EventBus.getDefault().post(UploadIdCardPictureVerifyEvent())
                EventBus.getDefault().post(ToUploadIdCardEvent())
                finish()
            }
        }
    }

    override fun setContentLayoutId(): Int = R.layout.activity_face_verify_status
}
