/*
 * A text view that plays a voice clip and counts its seconds down in its own text. The caller
 * first sets the path and duration with setVoicePathAndTime. PlayVoide then toggles: while playing
 * it stops, otherwise it requests storage permission and plays. Playback uses a cached copy named
 * after the path's last segment in the "voice" external files directory, downloading it first if
 * absent, and hands it to the shared MediaPlayerUtils instance. That player's listener sets
 * isPlayVoice, swaps the background and starts or cancels the countdown. The context must be a
 * BaseActivity for the loading dialog.
 */
package com.obnelix.weight

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.utils.CountDownTimer
import com.obnelix.utils.MediaPlayerUtils
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.FileUtils
import com.obtalio.tbcommon.utils.ToastUtils
import java.io.File

class VoiceTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var mCountDownTimer: CountDownTimer? = null
    private var mVoiceTime: Long = 0
    private var mVoicePath: String = ""

    /**
     * 设置语音和显示
     */
    fun setVoicePathAndTime(voicePath: String?, time: String) {
        if (voicePath != null) {
            mVoicePath = voicePath
        }
        // Visibility is based on mVoicePath, not the argument, so a null path keeps the earlier
        // path and only an empty one hides the view.
        visibility = if (TextUtils.isEmpty(mVoicePath)) GONE else VISIBLE
        try {
            mVoiceTime = time.toLong()
            // For example, "7" gives "07s”" and "12" gives "12s“". A non-numeric time throws, and
            // the catch leaves mVoiceTime and the text unchanged.
            text = if (mVoiceTime >= 10) mVoiceTime.toString() + "s“" else "0" + mVoiceTime + "s”"
        } catch (e: Exception) {
        }
    }


    private var isPlayVoice: Boolean = false

    /**
     * 播放语音
     */
    fun PlayVoide() {
        // isPlayVoice changes only in the player's start and end callbacks, so a tap before
        // playback has started leads to another play request.
        if (isPlayVoice) {
            stopVoice()
        } else {
            XXPermissions.with(getContext())
                .permission(arrayOf("android.permission.MANAGE_EXTERNAL_STORAGE"))
                .request { _, all ->
                    if (all) {
                        playVoice()
                    } else {
                        ToastUtils.makeText("权限获取,无法播放语音")
                    }
                }
        }

    }

    /**
     * 停止语音
     */
    private fun stopVoice() {
        if (TextUtils.isEmpty(mVoicePath)) {
            return
        }
        // The player is stopped only when the path contains "http".
        if (!mVoicePath.contains("http")) {
            ToastUtils.makeText("语音文件损坏，无法播放")
            return
        }
        //关闭之前的语音
        MediaPlayerUtils.getInstance().stopVoice()

        setBackgroundResource(R.mipmap.ic_home_user_5)
        mCountDownTimer?.let {
            mCountDownTimer!!.cancel()
        }
    }

    private fun playVoice() {
        if (TextUtils.isEmpty(mVoicePath)) {
            return
        }
        //获取文件名
        val voiceName = mVoicePath.substring(mVoicePath.lastIndexOf("/") + 1)
        val destDir = FileUtils.getExternalFilesDir(context, "voice")
        val fileName = destDir.absolutePath + "/" + voiceName
        val destFile = File(fileName)

        // The timer is rebuilt before either branch, so it always uses the current mVoiceTime.
        initPlayCDTimer()
        if (destFile.exists()) {//本地地址直接播放语音
            playVoice(fileName)
        } else {
            (context as BaseActivity).showLoadDialog()
            //下载语音，然后播放
            downLoadVoice(destDir, voiceName, true)
        }
    }

    /**
     * isPlay decides whether a finished download is played or only cached.
     */
    private fun downLoadVoice(destDir: File, voiceName: String, isPlay: Boolean) {
        DownloadUtils.getInstance().downloadAsync(
            mVoicePath, destDir.absolutePath, voiceName,
            object : DownloadUtils.OnDownloadListener {
                override fun onDownloadFailed() {
                    (context as BaseActivity).dismissLoadDialog()
                }

                override fun onDownloadSuccess(file: File?) {
                    (context as BaseActivity).dismissLoadDialog()
                    if (file != null && file.exists() && isPlay) {
                        // Playback starts 100 ms after the download succeeds, posted on the main
                        // looper and then run on a new background thread.
                        Handler(Looper.getMainLooper()).postDelayed({
                            Thread {
                                playVoice(file.absolutePath)
                            }.start()
                        }, 100)
                    }
                }
            }
        )
    }

    private fun playVoice(filePath: String) {
        (context as BaseActivity).dismissLoadDialog()
        //关闭之前的语音
        MediaPlayerUtils.getInstance().stopVoice()

        // The listener is replaced on the shared singleton each time, so only the most recently
        // played view gets callbacks.
        MediaPlayerUtils.getInstance().setOnCompletionListener(object :
            MediaPlayerUtils.MediaPlayerListener {
            override fun onPlayStart() {
                isPlayVoice = true
                // View changes are posted because these callbacks may arrive off the main thread.
                post {
                    setBackgroundResource(R.mipmap.ic_home_user_5)
                }
                mCountDownTimer?.start()
            }

            override fun onPlayEnd() {
                post {
                    setBackgroundResource(R.mipmap.ic_home_user_4)
                }
                mCountDownTimer?.cancel()
                post {
                    text = if (mVoiceTime >= 10) mVoiceTime.toString() + "s“" else "0" + mVoiceTime + "s”"
                }
                isPlayVoice = false
            }

        })
        MediaPlayerUtils.getInstance().playVoice(context, filePath)
    }

    private fun initPlayCDTimer() {
        mCountDownTimer?.let {
            mCountDownTimer?.cancel()
            mCountDownTimer = null
        }
        // For example, 12 seconds gives 12000 ms with a tick every 1000 ms.
        var millisInFuture = mVoiceTime * 1000
        mCountDownTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onFinish(millisUntilFinished: Long) {
                // When the countdown finishes, the text shows the full duration again.
                val i = mVoiceTime
                post {
                    text = if (i >= 10) i.toString() + "s“" else "0" + i + "s”"
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 11500 ms displays as 11.
                val i = millisUntilFinished / 1000
                post {
                    text = if (i >= 10) i.toString() + "s“" else "0" + i + "s”"
                }
            }
        }
    }

}
