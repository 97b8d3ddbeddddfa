package com.stats.page;

import android.app.Activity;

/*
 * Stand-in for a third-party page-statistics SDK (not served): only the called member; pages are
 * not reported.
 */
public class PageTracker {
    public static void trackPage(Activity activity, String pageName) {
    }
}
