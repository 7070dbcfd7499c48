package com.obnelix.utils;

import android.content.Context;
import android.media.MediaRecorder;

import com.obtalio.tbcommon.CommonApplication;

import java.io.File;
import java.io.IOException;

/**
 * Records the voice introduction from the microphone into an AAC file in the app's files dir.
 */
public class MediaRecorderUtils {

    private MediaRecorder mRecorder;
    private String mVoicePath = "";

    /**
     * Starts a new recording into a new file; a recording still running is stopped first.
     */
    public void startRecord(Context context) {
        stopRecord();
        Context appContext = context != null ? context.getApplicationContext() : CommonApplication.getInstance();
        File dir = new File(appContext.getFilesDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mVoicePath = new File(dir, "voice_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mVoicePath);
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
        } catch (IOException | RuntimeException e) {
            // No microphone or no permission: nothing is recorded.
            recorder.release();
            mVoicePath = "";
        }
    }

    /**
     * Ends the recording, if one is running. A recording too short to hold any audio leaves no
     * file and an empty path.
     */
    public void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        MediaRecorder recorder = mRecorder;
        mRecorder = null;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            new File(mVoicePath).delete();
            mVoicePath = "";
        }
        recorder.release();
    }

    /**
     * The file of the last recording, or "" when there is none.
     */
    public String getVoicePath() {
        return mVoicePath;
    }
}
