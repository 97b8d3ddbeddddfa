package com.gallerex.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.gallerex.forex.ForexApplication;

/**
 * A PopupWindow with its own drop-down placement on API level 24 only.
 */
public class CompatPopupWindow extends PopupWindow {
    public CompatPopupWindow() {
        super();
    }

    public CompatPopupWindow(Context context) {
        super(context);
    }

    public CompatPopupWindow(int width, int height) {
        super(width, height);
    }

    public CompatPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CompatPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CompatPopupWindow(View contentView) {
        super(contentView);
    }

    public CompatPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public CompatPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Only level 24 exactly takes this path. The popup is placed in the main activity's decor
        // view at x 0 and y = the anchor's window y plus the anchor's height. For example,
        // anchor y 300 with anchor height 120 gives y 420. An unmeasured anchor gives a
        // height of 0.
        if (Build.VERSION.SDK_INT == 24) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            showAtLocation(
                    ForexApplication.getInstance2().getMainActivity().getWindow().getDecorView(),
                    Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());

        } else {
            super.showAsDropDown(anchor);
        }

        // Runs after either path to apply the popup's current settings.
        update();
    }
}
