/*
 * Plays through a plain MediaPlayer and ignores its Context argument. Progress goes to onPlaying
 * every 500 ms on the main looper. A restart or stop() reports onInterrupt, while a failed start
 * reports only onError.
 */
package com.netease.nimlib.sdk.media.player;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/** Plays a local audio file with android.media.MediaPlayer. */
public final class AudioPlayer {
    private String path;
    private OnPlayListener listener;
    private MediaPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (listener != null) listener.onPlaying(player.getCurrentPosition());
                handler.postDelayed(this, 500);
            }
        }
    };

    public AudioPlayer(Context context) {
    }

    public final void setDataSource(String path) {
        this.path = path;
    }

    public final void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public final void start(int audioStreamType) {
        stopPlayer(true);
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(audioStreamType);
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayer(false);
                    if (listener != null) listener.onCompletion();
                }
            });
            player.prepare();
            if (listener != null) listener.onPrepared();
            player.start();
            handler.post(tick);
        } catch (Exception e) {
            stopPlayer(false);
            if (listener != null) listener.onError(String.valueOf(e.getMessage()));
        }
    }

    public final void stop() {
        if (player != null) {
            stopPlayer(true);
        }
    }

    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void stopPlayer(boolean interrupted) {
        handler.removeCallbacks(tick);
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignore) {
            }
            player.release();
            player = null;
            if (interrupted && listener != null) listener.onInterrupt();
        }
    }
}
