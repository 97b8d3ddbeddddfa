package com.gallerex.util;

import android.view.View;

/**
 * Disables a view for one second and then re-enables it.
 */
public final class ButtonThrottle {
    /**
     * A null view is ignored. Re-enabling runs 1000 ms later regardless of any enabled state set
     * in between.
     */
    public static void disableBriefly(final View view) {
        if (view != null) {
            view.setEnabled(false);
            view.postDelayed(new Runnable() {
                @Override public void run() {
                    view.setEnabled(true);
                }
            }, 1000);
        }
    }
}
