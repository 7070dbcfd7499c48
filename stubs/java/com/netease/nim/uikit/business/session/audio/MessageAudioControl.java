// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.media.AudioManager;

/** Where voice messages play: the earpiece (voice-call stream) or the speaker (music stream). */
public class MessageAudioControl {
    private static MessageAudioControl instance;

    private boolean earPhoneModeEnable;
    private int audioStreamType = AudioManager.STREAM_MUSIC;

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl();
        }
        return instance;
    }

    public void setEarPhoneModeEnable(boolean enable) {
        earPhoneModeEnable = enable;
        audioStreamType = enable ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }
}
