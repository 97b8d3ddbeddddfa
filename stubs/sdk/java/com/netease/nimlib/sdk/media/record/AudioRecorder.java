/*
 * Records to a timestamped .aac or .amr file in the cache directory. At maxSeconds it only calls
 * onRecordReachedMaxTime and keeps recording. completeRecord reports a cancel first, else success
 * with wall-clock milliseconds, or failure if stop() threw. handleEndRecord ignores its duration
 * argument.
 */
package com.netease.nimlib.sdk.media.record;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** Records audio with android.media.MediaRecorder into the app's cache directory. */
public class AudioRecorder {
    private final Context context;
    private final RecordType type;
    private final int maxSeconds;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (isRecording()) callback.onRecordReachedMaxTime(maxSeconds);
        }
    };

    public AudioRecorder(Context context, RecordType type, int maxSeconds, IAudioRecordCallback callback) {
        this.context = context;
        this.type = type;
        this.maxSeconds = maxSeconds;
        this.callback = callback;
    }

    public boolean startRecord() {
        callback.onRecordReady();
        try {
            file = new File(context.getCacheDir(), "nim_audio_" + System.currentTimeMillis() + (type == RecordType.AAC ? ".aac" : ".amr"));
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (type == RecordType.AAC) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            handler.postDelayed(maxTimeReached, maxSeconds * 1000L);
            callback.onRecordStart(file, type);
            return true;
        } catch (Exception e) {
            release();
            callback.onRecordFail();
            return false;
        }
    }

    public void completeRecord(boolean cancel) {
        if (!isRecording()) return;
        long length = System.currentTimeMillis() - startTime;
        boolean ok = release();
        if (cancel) {
            callback.onRecordCancel();
        } else if (ok) {
            callback.onRecordSuccess(file, length, type);
        } else {
            callback.onRecordFail();
        }
    }

    public void handleEndRecord(boolean isSuccess, int duration) {
        completeRecord(!isSuccess);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public int getCurrentRecordMaxAmplitude() {
        try {
            return recorder != null ? recorder.getMaxAmplitude() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private boolean release() {
        handler.removeCallbacks(maxTimeReached);
        boolean ok = true;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                ok = false;
            }
            recorder.release();
            recorder = null;
        }
        return ok;
    }
}
