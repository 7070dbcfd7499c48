/*
 * Records a short spoken introduction, lets the user play it back, uploads it and stores the
 * resulting path. Tapping the recording area asks for storage and audio permissions, then either
 * toggles recording on or off or, once a clip exists, plays it. A CountDownTimer updates the
 * elapsed seconds and stops recording automatically at the limit. Saving uploads the file, then
 * either hands the uploaded path and duration back to the caller or sends them to the profile
 * endpoint. The click handlers, the timer and the upload callbacks all read and reset the shared
 * fields mVoicePath, mVoiceLen and mHasRecording.
 */
package com.obnelix.ui.mine.user.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadVoiceEntity
import com.obnelix.utils.MediaPlayerUtils
import com.obnelix.utils.MediaRecorderUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.FileUtils

import org.greenrobot.eventbus.EventBus

class VoiceIntroductionActivity : BaseActionBarActivity() {

    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Whole seconds elapsed, written by the timer's onTick and sent as a string alongside the
     * uploaded path.
     */
    private var mVoiceLen = 0L
    private var mMediaRecorderUtils: MediaRecorderUtils? = null
    /**
     * Stays empty until a recording of at least MIN_RECORDING_LEN seconds stops; once it is set, a
     * tap on the recording area plays the clip instead of recording.
     */
    private var mVoicePath = ""
    private var requestCode = 0
    /**
     * True between startRecording and stopRecording, so the next tap stops the recording.
     */
    private var mHasRecording = false

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("语音介绍").setLeftBack()
        findViewById<LinearLayout>(R.id.mLayoutReRecording).setOnClickListener {
            // Clearing the path and length sends the next recording tap back to startRecording.
            mVoicePath = ""
            mVoiceLen = 0L
            MediaPlayerUtils.getInstance().stopVoice()
            findViewById<LinearLayout>(R.id.mLayoutReRecording)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.mLayoutSave)?.visibility = View.GONE
            mHasRecording = false
            findViewById<TextView>(R.id.mTvTime)?.text = "0S"
            findViewById<TextView>(R.id.mTvHint)?.text = "点击录制"
        }
        findViewById<LinearLayout>(R.id.mLayoutSave).setOnClickListener {
            uploadVoice()
        }
        findViewById<FrameLayout>(R.id.mLayoutRecording).setOnClickListener {
            checkPermission()
        }
        // Defaults to 0 when the extra is absent, which makes save update the profile directly.
        requestCode = intent.getIntExtra("requestCode", 0)
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_voice_introduction
    }

    override fun initData() {
        mCountDownTimer = object : CountDownTimer(MAX_RECORDING_LEN, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: with 61000 ms in total and 55900 ms left, this gives (61000 - 55900) /
                // 1000 = 5 seconds.
                mVoiceLen = (MAX_RECORDING_LEN - millisUntilFinished) / 1000
                findViewById<TextView>(R.id.mTvTime)?.text = "${mVoiceLen}S"
            }

            // Runs when the full timer length elapses, and stopRecording still applies the
            // minimum-length check.
            override fun onFinish() {
                stopRecording()
                findViewById<LinearLayout>(R.id.mLayoutReRecording)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.mLayoutSave)?.visibility = View.VISIBLE
            }
        }
        mMediaRecorderUtils = MediaRecorderUtils()
    }

    private fun checkPermission() {
        XXPermissions.with(this)
            .permission(
                arrayOf(
                    arrayOf(
                        "android.permission.MANAGE_EXTERNAL_STORAGE",
                        "android.permission.RECORD_AUDIO",
                    )
                )
            )
            .request { permissions, all ->
                if (all) {
                    // Nothing happens unless every permission is granted; an existing path means
                    // playback, otherwise the tap toggles recording.
                    if (TextUtils.isEmpty(mVoicePath)) {
                        if (mHasRecording) {
                            stopRecording()
                        } else {
                            startRecording()
                        }
                    } else {
                        MediaPlayerUtils.getInstance()
                            .playVoice(applicationContext, mVoicePath)
                    }
                }
            }
    }

    private fun startRecording() {
        mHasRecording = true
        mCountDownTimer?.start()
        mMediaRecorderUtils?.startRecord(applicationContext)
        findViewById<TextView>(R.id.mTvHint)?.text = "录制中"
    }

    private fun stopRecording() {
        mHasRecording = false
        // The timer is cancelled first so that mVoiceLen stops changing before it is compared.
        mCountDownTimer?.cancel()
        mMediaRecorderUtils?.stopRecord()
        // Example: stopping after 4 ticks leaves mVoiceLen at 4, which is below 5, so the path
        // stays empty and the next tap starts over.
        if (mVoiceLen < MIN_RECORDING_LEN) {
            showToast("语音介绍不能少于5秒钟")
            findViewById<TextView>(R.id.mTvHint)?.text = "点击录制"
            return
        }
        mVoicePath = mMediaRecorderUtils?.getVoicePath().orEmpty()
        findViewById<LinearLayout>(R.id.mLayoutReRecording)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mLayoutSave)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.mTvHint)?.text = "点击播放"
    }

    private fun uploadVoice() {
        showLoadDialog()
        requestHttpData(
            "uploadVoice",
            getProvider(UserServiceProvider::class.java).uploadVoice(mVoicePath),
            object :
                BaseResultObserver<UploadVoiceEntity>() {
                override fun onRequestComplete(result: UploadVoiceEntity?) {
                    // On success the loading dialog stays up while save runs the second step; on
                    // failure it is dismissed.
                    if (result?.isReqSuccess() == true) {
                        save(result.data.image)
                    } else {
                        dismissLoadDialog()
                    }
                }
            })
    }

    private fun save(path: String) {
        // A positive requestCode returns the path and duration to the caller; otherwise they are
        // written to the user profile.
        if (requestCode > 0) {
            val intent = Intent()
            intent.putExtra("voice_introduction", path)
            intent.putExtra("voice_introduction_time", "$mVoiceLen")
            setResult(RESULT_OK, intent)
            finish()
        } else {
            val map = ArrayMap<String, Any>()
            map["voice_introduction"] = path
            map["voice_introduction_time"] = "$mVoiceLen"
            requestHttpData("voice",
                getProvider(UserServiceProvider::class.java).updateUserData(map),
                object : BaseResultObserver<BaseEntity>() {
                    override fun onRequestComplete(result: BaseEntity?) {
                        dismissLoadDialog()
                        // On failure only the dialog is dismissed, so the screen stays open for
                        // another attempt.
                        if (result?.isReqSuccess() == true) {
                            showToast(result.msg.orEmpty())
                            // Posts an UpdateUserInfoEvent so that EventBus subscribers can react
                            // to the changed voice introduction.
                            EventBus.getDefault().post(UpdateUserInfoEvent())
                            finish()
                        }
                    }
                })
        }
    }

    /**
     * Stops the timer, recorder and player, then deletes the local file at mVoicePath, including
     * after a successful upload.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer?.cancel()
        mMediaRecorderUtils?.stopRecord()
        MediaPlayerUtils.getInstance().stopVoice()
        FileUtils.deleteSingleFile(mVoicePath)
    }

    companion object {
        /**
         * Total timer length in milliseconds, while MIN_RECORDING_LEN is in seconds because it is
         * compared with mVoiceLen.
         */
        const val MAX_RECORDING_LEN = 61 * 1000L
        const val MIN_RECORDING_LEN = 5 * 1L
        /**
         * Does nothing for a null context, and requestCode serves both as the extra and as the
         * result code, so only a positive value leads to a returned result.
         */
        fun start(context: Activity?, requestCode: Int) {
            context?.let {
                val intent = Intent(it, VoiceIntroductionActivity::class.java)
                intent.putExtra("requestCode", requestCode)
                it.startActivityForResult(intent, requestCode)
            }
        }
    }

}
