/*
 * Caches the last loaded result, hands it back on each start and reloads only when the content
 * changed or nothing is cached.
 */
package com.gallerex.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that runs loadInBackground on start and keeps its last result for the next start.
 */
public abstract class BaseAsyncLoader<T> extends AsyncTaskLoader<T> {

    private T mData;

    public BaseAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // Kept even while stopped, so the next start can deliver it.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Cleared so a start after reset loads again.
        mData = null;
    }
}
