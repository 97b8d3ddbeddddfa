package com.google.android.gms.analytics;

import android.content.Context;

/*
 * Stand-in for Google Analytics (play-services-analytics, not on Maven Central): only the members the
 * app calls; hits are dropped.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
