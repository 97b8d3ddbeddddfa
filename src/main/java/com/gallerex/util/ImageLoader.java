/*
 * A single ImageLoader fetches a URL through Fresco's decoded-image pipeline, optionally bounded
 * to a square of the given width, and reports a copied bitmap or the failure cause. loadImage
 * wraps fetchImage: it moves success onto the main thread to set the view and call the caller's
 * callback, while failures are passed on directly.
 */
package com.gallerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads remote images through the Fresco pipeline and hands them to an ImageView or a callback.
 * A width of 0 or less loads the image at its own size.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onSuccess(Bitmap bitmap);

        void onFailed(Throwable error);
    }

    private static ImageLoader sInstance;

    /**
     * Success results arrive on the pipeline's thread, and views may only be touched on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    /**
     * Accepts null so both outcome paths can close without checking.
     */
    public static void closeDataSource(DataSource<?> dataSource) {
        if (dataSource != null) {
            dataSource.close();
        }
    }

    public void loadImage(String url, int width, ImageView imageView) {
        loadImage(url, width, imageView, null);
    }

    /**
     * The bitmap is set on the view on the main thread before the callback runs.
     */
    public void loadImage(String url, int width, final ImageView imageView, final ImageLoadCallback callback) {
        // Either may be null: a null view only skips setting the bitmap, and a null callback only
        // skips the report.
        fetchImage(url, width, new ImageLoadCallback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                    }
                });
            }

            @Override
            public void onFailed(Throwable error) {
                // Not posted: failures reach the callback on the pipeline's thread, or on the
                // calling thread when the URL is empty.
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * The callback runs on the pipeline's thread. The bitmap is copied, so it stays valid after
     * the pipeline releases its own reference.
     */
    public void fetchImage(String url, int width, final ImageLoadCallback callback) {
        // An empty or null URL fails at once, on the caller's thread, without touching the
        // pipeline.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(new IllegalArgumentException("empty url"));
            }
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0) {
            // Both sides get the same bound, so the decode can be scaled down towards a width by
            // width square.
            builder.setResizeOptions(new ResizeOptions(width, width));
        }
        ImageRequest request = builder.build();
        final DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);
        // CallerThreadExecutor runs these callbacks on whichever thread delivers the result,
        // without a hop.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (callback != null) {
                    if (bitmap != null) {
                        // The subscriber's bitmap is only valid during this call, hence the copy;
                        // getConfig can be null, in which case ARGB_8888 is used.
                        callback.onSuccess(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
                    } else {
                        callback.onFailed(new IllegalStateException("no bitmap"));
                    }
                }
                // Closing releases the pipeline's reference once the copy exists.
                closeDataSource(dataSource);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                if (callback != null) {
                    callback.onFailed(source.getFailureCause());
                }
                closeDataSource(source);
            }
        }, CallerThreadExecutor.getInstance());
    }
}
