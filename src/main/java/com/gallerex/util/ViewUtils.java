package com.gallerex.util;

import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Hides the view (GONE) or shows it; a null view is ignored.
     */
    public static void setHidden(View view, boolean hidden) {
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
