package com.analytics.agent;

import android.content.Context;

/*
 * Stand-in for a third-party mobile analytics SDK (not served): only the called members; nothing is
 * reported.
 */
public class AnalyticsAgent {
    public static class Config {
        public Config(Context context, String appKey, String channel) {
        }
    }

    public static void start(Config config) {
    }

    public static void onEvent(Context context, String eventId, java.util.Map<String, String> attributes) {
    }
}
