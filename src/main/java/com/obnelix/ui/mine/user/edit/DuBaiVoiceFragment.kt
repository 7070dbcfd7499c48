/*
 * Lets the user record, replay and upload a short voice introduction, then hand the uploaded value
 * and its length back to the host screen. The starting path and length come from the argument map,
 * falling back to cached user info; an empty path shows the recording panel (ll1), otherwise the
 * playback panel (mLayoutVoiceYL). One shared mCountDownTimer is rebuilt either as a 61-second
 * recording timer or as a playback timer sized to mVoiceLen, so whichever was built last is the
 * one that start() runs. Recording goes through checkPermission, then startRecording, then
 * stopRecording, which sets mVoicePath. Saving uploads that path, stores the server's value in
 * upVoicePath, and getInfo reports it, while callBack.isClick tells the host whether there is
 * something to save.
 */
package com.obnelix.ui.mine.user.edit

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadVoiceEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.CountDownTimer
import com.obnelix.utils.MediaPlayerUtils
import com.obnelix.utils.MediaRecorderUtils
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.FileUtils
import com.obtalio.tbcommon.utils.ToastUtils
import timber.log.Timber
import java.io.File

class DuBaiVoiceFragment : BaseFragment() {

    private var type: String = ""
    /**
     * Local recording path or a remote value taken from arguments or the cache; empty means
     * nothing is recorded, which puts the record button into recording mode.
     */
    private var mVoicePath: String = ""
    private var requestCode: Int = 0
    private var mMediaRecorderUtils: MediaRecorderUtils? = null
    private var mMediaPlayerUtils: MediaPlayerUtils? = null
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * True only between startRecording and stopRecording; decides whether a record-button tap
     * starts or ends a recording.
     */
    private var mHasRecording = false
    /**
     * Seconds. Starts from the arguments or the cache, is overwritten on every recording tick with
     * millisUntilFinished / 1000, and sizes the playback timer and the "00:ss" labels.
     */
    private var mVoiceLen: Long = 0
    /**
     * Flipped by taps and by the player listener's onPlayStart and onPlayEnd.
     */
    private var isPlayVoice = false
    /**
     * Assigned only when arguments exist, yet the clear handlers call clear() on it, so the
     * fragment must be built through getInstance.
     */
    private lateinit var mUserParams: HashMap<String, String>
    private var callBack: CallBack? = null
    /**
     * Holds result.data.image after a successful upload; a non-empty value makes getInfo return a
     * map.
     */
    var upVoicePath = ""

    companion object {
        fun getInstance(
            map: HashMap<String, String>,
        ): DuBaiVoiceFragment {
            // The map travels as a Serializable argument under "map", so initView can read it back
            // even after the fragment is recreated.
            return DuBaiVoiceFragment(
            ).apply { arguments = Bundle().apply { putSerializable("map", map) } }
        }
    }


    override fun setContentLayoutId(): Int {
        return R.layout.fragment_dubai_voice
    }

    override fun initView(savedInstanceState: Bundle?) {
        val arguments = arguments
        if (arguments != null) {
            mUserParams = arguments.getSerializable("map") as HashMap<String, String>

            val userInfoData = CacheDataUtils.getUserInfoData()
            // A key in the map wins over the cache. For example, {"voice_introduction": "a.mp3"}
            // with no time key takes the path from the map but the length from the cached user
            // info.
            var mVoicePathData = if (mUserParams.isNotEmpty()) {
                if (mUserParams.containsKey("voice_introduction")) {
                    mUserParams["voice_introduction"].toString()
                } else {
                    userInfoData?.voice_introduction.toString()
                }
            } else {
                userInfoData?.voice_introduction.toString()
            }
            var mVoiceLenData = if (mUserParams.isNotEmpty()) {
                if (mUserParams.containsKey("voice_introduction_time")) {
                    mUserParams["voice_introduction_time"]!!.toLong()
                } else {
                    userInfoData?.voice_introduction_time!!.toLong()
                }
            } else {
                userInfoData?.voice_introduction_time!!.toLong()
            }

            mVoicePath = mVoicePathData
            mVoiceLen = mVoiceLenData

            if (TextUtils.isEmpty(mVoicePath)) {
                requireView().findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.mLayoutVoiceYL).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll1).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.mLayoutVoiceYL).visibility = View.VISIBLE
            }

            // Uses zero padding with no minutes split: 7 gives "00:07", 42 gives "00:42", and 75
            // gives "00:75".
            requireView().findViewById<TextView?>(R.id.mTvVoiceTime)?.text =
                if ((mVoiceLen >= 10)) "00:$mVoiceLen" else "00:0${mVoiceLen}"
        }

        // Re-record resets state and rebuilds the recording timer, because playback may have
        // replaced mCountDownTimer with a playback timer; isClick(false) tells the host there is
        // nothing to save.
        requireView().findViewById<LinearLayout>(R.id.mLayoutReRecording).setOnClickListener {
            initVoice()
            initCountDownTimer()
            requireView().findViewById<LinearLayout>(R.id.mLayoutVoiceYL).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.mLayoutRecording)
                .setImageResource(R.mipmap.icon_voice_start)
            requireView().findViewById<AppCompatImageView>(R.id.mIvBf).visibility = View.GONE
            callBack?.isClick(false)
            mUserParams.clear()
        }

        // Tells the host true before the upload result is known.
        requireView().findViewById<LinearLayout>(R.id.mLayoutSave).setOnClickListener {
            callBack?.isClick(true)
            uploadVoice()
        }

        requireView().findViewById<AppCompatImageView>(R.id.mLayoutRecording).setOnClickListener {
            checkPermission()
        }

        // Stopping builds a new playback timer without starting it, which halts the label
        // countdown; starting goes through playVoice(), which may download first.
        requireView().findViewById<LinearLayout?>(R.id.mLayoutVoiceYL)?.setOnClickListener {
            if (isPlayVoice) {
                //暂停播放
                initPlayCDTimer()
                mMediaPlayerUtils?.stopVoice()
                initPlayerListener()
                isPlayVoice = false
                context?.let {
                    Glide.with(it)
                        .asBitmap()
                        .load(R.mipmap.icon_voice_yl)
                        .placeholder(R.mipmap.icon_voice_yl)
                        .into(requireView().findViewById<View>(R.id.mIvyy) as ImageView)
                }


            } else {
                //开始播放
                context?.let {
                    Glide.with(it)
                        .asGif()
                        .load(R.mipmap.ic_voice_yy)
                        .placeholder(R.mipmap.icon_voice_yl)
                        .into(requireView().findViewById<View>(R.id.mIvyy) as ImageView)
                }

                playVoice()
            }
        }

        // Does the same reset as re-record, but leaves the record icon and mIvBf as they are.
        requireView().findViewById<AppCompatImageView>(R.id.mIvClear).setOnClickListener {
            initVoice()
            initCountDownTimer()
            requireView().findViewById<LinearLayout>(R.id.mLayoutVoiceYL).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
            callBack?.isClick(false)
            mUserParams.clear()
        }
    }

    /**
     * Emptying mVoicePath and clearing mHasRecording makes the next record-button tap start a new
     * recording.
     */
    private fun initVoice() {
        mVoicePath = ""; mVoiceLen = 0
        mMediaPlayerUtils?.stopVoice()
        initPlayerListener()
        requireView().findViewById<LinearLayout?>(R.id.mLayoutReRecording)?.visibility = View.GONE
        requireView().findViewById<LinearLayout?>(R.id.mLayoutSave)?.visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.mLayoutRecording)
            .setImageResource(R.mipmap.icon_voice_intro)
        mHasRecording = false
        requireView().findViewById<TextView?>(R.id.mTvTime)?.text = "00:00S"
        requireView().findViewById<TextView?>(R.id.mTvHint)?.text = "点击录制"
    }

    override fun initData() {
        initCountDownTimer()
        mMediaRecorderUtils = MediaRecorderUtils()
        // The completion listener is attached right away, because onPlayStart and onPlayEnd are
        // what keep isPlayVoice and the UI in step.
        mMediaPlayerUtils = MediaPlayerUtils.getInstance()
        initPlayerListener()
    }

    private fun initPlayerListener() {
        mMediaPlayerUtils?.setOnCompletionListener(object : MediaPlayerUtils.MediaPlayerListener {
            override fun onPlayStart() {
                isPlayVoice = true
            }

            // Cancels the timer so the countdown label stops when the audio ends, then restores
            // the idle icons and the "tap to play" hint.
            override fun onPlayEnd() {
                isPlayVoice = false
                mCountDownTimer?.cancel()
                requireView().findViewById<AppCompatImageView>(R.id.mLayoutRecording)
                    .setImageResource(R.mipmap.icon_voice_start)
                requireView().findViewById<AppCompatImageView>(R.id.mIvBf).visibility = View.GONE

                context?.let {
                    Glide.with(it)
                        .asBitmap()
                        .load(R.mipmap.icon_voice_yl)
                        .placeholder(R.mipmap.icon_voice_yl)
                        .into(requireView().findViewById<View>(R.id.mIvyy) as ImageView)
                }
                requireView().findViewById<TextView?>(R.id.mTvHint)?.text = "点击播放"
            }
        })
    }

    /**
     * Cancels any running timer before replacing it, so two timers never update the labels at
     * once.
     */
    private fun initCountDownTimer() {
        mCountDownTimer?.let {
            mCountDownTimer?.cancel()
            mCountDownTimer = null
        }

        // A 61-second cap with one-second ticks. For example, millisUntilFinished 45500 gives 45
        // and "00:45S", while 7000 gives "00:07S".
        mCountDownTimer = object : CountDownTimer(61 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                mVoiceLen = millisUntilFinished / 1000
                view?.findViewById<TextView?>(R.id.mTvTime)?.text =
                    if ((mVoiceLen >= 10)) "00:${mVoiceLen}S" else "00:0${mVoiceLen}S"
            }

            // Reaching the cap ends the recording as if the user had tapped stop, then shows
            // re-record and save.
            override fun onFinish(millisUntilFinished: Long) {
                stopRecording()
                requireView().findViewById<LinearLayout?>(R.id.mLayoutReRecording)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout?>(R.id.mLayoutSave)?.visibility = View.VISIBLE
            }
        }
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    private fun checkPermission() {
        val storagePermission = arrayOf(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
        // Nothing happens unless both permissions are granted. With an empty path, the tap stops a
        // recording in progress or starts a new one; with a path present, it toggles playback.
        XXPermissions.with(this).permission(storagePermission)
            .request() { _, allGranted ->
                if (allGranted) {
                    if (TextUtils.isEmpty(mVoicePath)) {
                        if (mHasRecording) {
                            //完成录制
                            stopRecording()
                        } else {
                            //开始录制
                            startRecording()
                        }
                    } else {
                        //播放录音
                        if (isPlayVoice) {
                            //暂停播放
                            mMediaPlayerUtils?.stopVoice()
                            initPlayerListener()
                            requireView().findViewById<AppCompatImageView>(R.id.mLayoutRecording)
                                .setImageResource(R.mipmap.icon_voice_start)
                            requireView().findViewById<AppCompatImageView>(R.id.mIvBf).visibility = View.GONE
                            requireView().findViewById<TextView?>(R.id.mTvHint)?.text = "点击播放"
                            isPlayVoice = false

                        } else {
                            //开始播放
                            mMediaPlayerUtils?.playVoice(context, mVoicePath)
                            requireView().findViewById<AppCompatImageView>(R.id.mIvBf).visibility = View.VISIBLE
                            requireView().findViewById<AppCompatImageView>(R.id.mLayoutRecording)
                                .setImageResource(R.mipmap.icon_voice_bfbg)

                            context?.let {
                                Glide.with(it)
                                    .asGif()
                                    .load(R.mipmap.icon_voice_bf)
                                    .placeholder(R.mipmap.icon_voice_stop)
                                    .into(requireView().findViewById<View>(R.id.mIvBf) as ImageView)
                            }

                            requireView().findViewById<TextView?>(R.id.mTvHint)?.text = "点击暂停"
                            isPlayVoice = true
                        }
                    }
                } else {
                    ToastUtils.makeText("权限失败,无法录制")
                }
            }
    }

    private fun startRecording() {
        // The flag is set first, so the next tap routes to stopRecording. start() runs whichever
        // timer is current, which here is the recording timer from initData or from a reset.
        mHasRecording = true
        mCountDownTimer?.start()
        mMediaRecorderUtils?.startRecord(context) //开始录制
        requireView().findViewById<AppCompatImageView>(R.id.mLayoutRecording)
            .setImageResource(R.mipmap.icon_voice_wc)
        requireView().findViewById<TextView?>(R.id.mTvHint)?.text = "录制中"
    }

    private fun stopRecording() {
        mHasRecording = false
        mCountDownTimer?.cancel()
        mMediaRecorderUtils?.stopRecord() //结束录制
        // A recording under 5 seconds is rejected before mVoicePath is set, so the path stays
        // empty and the next tap records again.
        if (mVoiceLen < 5) {
            showToast("语音介绍不能少于5秒钟")
            requireView().findViewById<TextView?>(R.id.mTvHint)?.text = "点击录制"
            requireView().findViewById<AppCompatImageView>(R.id.mLayoutRecording)
                .setImageResource(R.mipmap.icon_voice_intro)
            return
        }
        // The recorder's output path is adopted only after the length check has passed.
        mVoicePath = mMediaRecorderUtils?.voicePath ?: ""

        requireView().findViewById<LinearLayout?>(R.id.mLayoutReRecording)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout?>(R.id.mLayoutSave)?.visibility = View.VISIBLE
        requireView().findViewById<TextView?>(R.id.mTvHint)?.text = "点击播放"
        requireView().findViewById<AppCompatImageView>(R.id.mLayoutRecording)
            .setImageResource(R.mipmap.icon_voice_start)
    }

    private fun uploadVoice() {
        showLoadDialog()
        // Uploads the file at mVoicePath. On success it switches to the playback panel and keeps
        // the server's value in upVoicePath; the loading dialog closes whether or not the result
        // reports success.
        requestHttpData(
            "uploadVoice",
            getProvider(UserServiceProvider::class.java).uploadVoice(mVoicePath),
            object : BaseResultObserver<UploadVoiceEntity?>() {
                override fun onRequestComplete(result: UploadVoiceEntity?) {
                    if (result != null && result.isReqSuccess) {
                        requireView().findViewById<LinearLayout>(R.id.mLayoutVoiceYL).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll1).visibility = View.GONE
                        upVoicePath = result.data?.image!!
                        requireView().findViewById<TextView?>(R.id.mTvVoiceTime)?.text =
                            if ((mVoiceLen >= 10)) "00:$mVoiceLen" else "00:0${mVoiceLen}"
                    }
                    dismissLoadDialog()
                }
            })
    }

    private fun playVoice() {
        // Caches under <root>/voice/ using the last path segment as the file name. For example,
        // "a/b/abc.mp3" becomes <root>/voice/abc.mp3, which is played if it exists and otherwise
        // downloaded there first.
        if (TextUtils.isEmpty(mVoicePath)) return
        val fileName = mVoicePath.substring(mVoicePath.lastIndexOf("/") + 1)
        val voice = File(FileUtils.getRootPath(context), "voice")
        val absolutePath: String = voice.absolutePath + "/" + fileName
        val newFile = File(absolutePath)
        if (newFile.exists()) {
            playVoice(absolutePath)
        } else {
            showLoadDialog()
            DownloadUtils.getInstance()
                .downloadAsync(
                    mVoicePath,
                    voice.absolutePath,
                    fileName,
                    object : DownloadUtils.OnDownloadListener {
                        // A failed download closes the loading dialog and shows a toast without
                        // changing isPlayVoice.
                        override fun onDownloadFailed() {
                            dismissLoadDialog()
                            showToast("文件损害")
                        }

                        override fun onDownloadSuccess(file: File?) {
                            dismissLoadDialog()
                            if (file != null && file.exists()) {
                                playVoice(file.absolutePath)
                            }
                        }

                    })
        }
    }

    /**
     * The order matters: build a fresh playback timer, stop any current audio, re-attach the
     * listener, and only then start the countdown and the audio.
     */
    private fun playVoice(path: String) {
        initPlayCDTimer()
        mMediaPlayerUtils?.stopVoice()
        initPlayerListener()
        mCountDownTimer?.start()
        mMediaPlayerUtils?.playVoice(context, path)
    }

    private fun initPlayCDTimer() {
        mCountDownTimer?.let {
            mCountDownTimer?.cancel()
            mCountDownTimer = null
        }

        // Sized from mVoiceLen, so the label counts down the clip length; for example,
        // millisUntilFinished 11000 shows "00:11" and 5000 shows "00:05".
        mCountDownTimer = object : CountDownTimer(mVoiceLen * 1000, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val voiceLen = millisUntilFinished / 1000
                requireView().findViewById<TextView>(R.id.mTvVoiceTime).text =
                    if ((voiceLen >= 10)) "00:$voiceLen" else "00:0$voiceLen"
            }

            // Fills the label from the value that onFinish receives, using the same formatting as
            // onTick.
            override fun onFinish(millisUntilFinished: Long) {
                val voiceLen = millisUntilFinished / 1000
                requireView().findViewById<TextView>(R.id.mTvVoiceTime).text =
                    if ((voiceLen >= 10)) "00:$voiceLen" else "00:0$voiceLen"
            }
        }
    }

    /**
     * The host receives true when save is tapped and false after re-record or clear.
     */
    interface CallBack {
        fun isClick(isClick: Boolean)
    }

    /**
     * Returns null until an upload succeeds, and includes the length only when it is positive. For
     * example, "v.mp3" with 15 seconds gives {voice_introduction=v.mp3,
     * voice_introduction_time=15}.
     */
    fun getInfo(): HashMap<String, String>? {
        val map = hashMapOf<String, String>()
        if (upVoicePath.length > 0) {
            map["voice_introduction"] = upVoicePath
            if (mVoiceLen > 0) {
                map["voice_introduction_time"] = mVoiceLen.toString()
            }
            Timber.e("语言介绍 $map")
            return map
        }
        return null;
    }

    /**
     * Stops the timer, recorder and player, and detaches the player listener so that onPlayEnd
     * cannot call requireView on a destroyed fragment; then deletes the file at mVoicePath.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCountDownTimer?.cancel()
        mMediaRecorderUtils?.stopRecord()
        mMediaPlayerUtils?.stopVoice()
        mMediaPlayerUtils?.setOnCompletionListener(null)
        FileUtils.deleteSingleFile(mVoicePath)
    }

    /**
     * Leaving the screen stops playback and any recording in progress, and resets isPlayVoice so
     * the next tap starts playback; the timer is not cancelled here.
     */
    override fun onStop() {
        super.onStop()
        mMediaPlayerUtils?.stopVoice()
        isPlayVoice = false
        mMediaRecorderUtils?.stopRecord()
    }

}
