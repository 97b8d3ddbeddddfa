/*
 * Stand-in for the ijkplayer video view library (dou361 jjdxm-ijkplayer: PlayerView, VideoijkBean, listeners,
 * MediaUtils) that the app carries under com.gallerex.control.media; it needs the native ijkplayer libraries and
 * is not on Maven Central. Only the members the app calls; no video is played.
 */
package com.gallerex.control.media;

import android.content.Context;
import android.media.AudioManager;

public class MediaUtils {

    /**
     * Takes audio focus (mute true) so other players pause, or gives it back.
     */
    public static boolean muteAudioFocus(Context context, boolean mute) {
        if (context == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        int result = mute ? am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                : am.abandonAudioFocus(null);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
