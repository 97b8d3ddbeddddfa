/*
 * Runs as an AsyncTask that turns its first parameter into text in the background and then shows
 * that text in a centred custom toast with a frame animation. execute hands its arguments to
 * doInBackground, which calls extractText; the returned String reaches onPostExecute, which passes
 * it to showToast. All instances share one static Toast, which is created on first use and gets a
 * freshly inflated layout on every show.
 */
package com.gallerex.alert;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;

public class ToastTask extends AsyncTask {

    /**
     * Shared by every task: it is created once and then reused, so each new message replaces the
     * view on the same Toast object.
     */
    private static Toast toast = null;

    /**
     * Only params[0] is read. Null gives an empty string and any other object gives its toString;
     * for example, Integer 42 gives "42".
     */
    protected String extractText(Object ...params) {
        String res = "";

        if (params[0] != null) {
            res = params[0].toString();
        }

        return res;
    }

    protected void showToast(String result) {
        // Calls AsyncTask's base onPostExecute, not this class's override, so it does not loop
        // back into showToast.
        super.onPostExecute(result);

        // The layout and view ids are looked up by resource name through ResourceCache on every
        // call, and the layout is inflated with no parent.
        View viewToast = LayoutInflater.from(BaseApplication.getInstance()).inflate(ResourceCache.getLayoutId(BaseApplication.getInstance(), "share_common_custom_toast"), null);

        TextView textView = (TextView) viewToast.findViewById(ResourceCache.getViewId(BaseApplication.getInstance(), "toast_message"));
        textView.setText(result);
        final ImageView imageView = (ImageView) viewToast.findViewById(ResourceCache.getViewId(BaseApplication.getInstance(), "imageView1"));
        // The image's drawable must be an AnimationDrawable. It starts when the image attaches to
        // the toast's window and stops on detach, so it runs only while the toast is shown.
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                AnimationDrawable frameAnimationIsSaved = (AnimationDrawable) ((ImageView) v).getDrawable();
                frameAnimationIsSaved.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                AnimationDrawable frameAnimationIsSaved = (AnimationDrawable) ((ImageView) v).getDrawable();
                frameAnimationIsSaved.stop();
            }
        });

        if (toast == null)
            toast = Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);

        // the custom layout is the toast's view: a text toast has no view of its own to fill
        // (Android 11+ targets, Robolectric); each call replaces the previous call's layout
        toast.setView(viewToast);

        toast.show();
    }

    protected void updateProgress(String ...params) {
        super.onProgressUpdate(params);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return extractText(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground always returns the String built by extractText.
        showToast((String)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((String[])values);
    }
}
