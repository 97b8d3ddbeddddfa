package com.google.android.gms.analytics;

/*
 * Stand-in for Google Analytics (play-services-analytics, not on Maven Central): only the members the
 * app calls; hits are dropped.
 */
public class Logger {
    public void setLogLevel(int level) {
    }
}
