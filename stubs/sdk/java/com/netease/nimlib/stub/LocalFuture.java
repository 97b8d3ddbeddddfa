/*
 * Keeps one outcome (a value, a fail code or an exception); once a callback is also set, it posts
 * the outcome to that callback on the main thread and drops the callback. Abort stops any later
 * post.
 */
package com.netease.nimlib.stub;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2: the stand-in's own internals (no SDK class).
 */
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/** A result delivered once, on the main thread, to the callback set before or after it came. */
public class LocalFuture<T> implements AbortableFuture<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RequestCallback<T> callback;
    private boolean done;
    private boolean aborted;
    private T result;
    private int code = 200;
    private Throwable error;

    public static <T> LocalFuture<T> of(T result) {
        LocalFuture<T> f = new LocalFuture<T>();
        f.success(result);
        return f;
    }

    public synchronized void success(T value) {
        result = value;
        finish();
    }

    public synchronized void failed(int failCode) {
        code = failCode;
        finish();
    }

    public synchronized void exception(Throwable t) {
        error = t;
        code = 1000;
        finish();
    }

    private void finish() {
        done = true;
        dispatch();
    }

    private void dispatch() {
        final RequestCallback<T> cb = callback;
        if (!done || cb == null || aborted) return;
        callback = null;
        final T r = result;
        final int c = code;
        final Throwable e = error;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (e != null) cb.onException(e);
                else if (c == 200) cb.onSuccess(r);
                else cb.onFailed(c);
            }
        });
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> cb) {
        callback = cb;
        dispatch();
    }

    @Override
    public synchronized boolean abort() {
        aborted = true;
        return !done;
    }
}
