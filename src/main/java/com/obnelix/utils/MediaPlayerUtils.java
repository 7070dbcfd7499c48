package com.obnelix.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * One shared player for the voice clips: starting a clip stops the one before it.
 */
public class MediaPlayerUtils {

    private static MediaPlayerUtils instance;

    private MediaPlayer mPlayer;
    private MediaPlayerListener mListener;

    public static synchronized MediaPlayerUtils getInstance() {
        if (instance == null) {
            instance = new MediaPlayerUtils();
        }
        return instance;
    }

    private MediaPlayerUtils() {
    }

    /**
     * The listener of the clips started from now on; it replaces the previous one.
     */
    public synchronized void setOnCompletionListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Plays a local file path or a URL. onPlayStart is called once playback has started, on the
     * caller's thread; onPlayEnd when the clip ends or cannot be played.
     */
    public synchronized void playVoice(Context context, String path) {
        stopVoice();
        final MediaPlayerListener listener = mListener;
        MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnCompletionListener(mp -> {
            release(mp);
            if (listener != null) {
                listener.onPlayEnd();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            release(mp);
            if (listener != null) {
                listener.onPlayEnd();
            }
            return true;
        });
        try {
            if (context != null) {
                player.setDataSource(context.getApplicationContext(), Uri.parse(path));
            } else {
                player.setDataSource(path);
            }
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // A missing or unreadable clip ends at once.
            release(player);
            if (listener != null) {
                listener.onPlayEnd();
            }
            return;
        }
        if (listener != null) {
            listener.onPlayStart();
        }
    }

    /**
     * Stops the clip that is playing, if any, without calling the listener.
     */
    public synchronized void stopVoice() {
        if (mPlayer != null) {
            MediaPlayer player = mPlayer;
            mPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // Not started yet: there is nothing to stop, only to release.
            }
            player.release();
        }
    }

    private synchronized void release(MediaPlayer player) {
        if (mPlayer == player) {
            mPlayer = null;
        }
        player.release();
    }

    public interface MediaPlayerListener {
        void onPlayStart();

        void onPlayEnd();
    }
}
