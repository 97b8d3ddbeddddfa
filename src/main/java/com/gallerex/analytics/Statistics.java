package com.gallerex.analytics;

import com.analytics.agent.AnalyticsAgent;
import com.gallerex.app.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's custom events, reported through the mobile analytics agent started by the
 * application: the event name with its category, label and optional value as attributes.
 */
public class Statistics {

    public static void logEvent(String event, String category, String label) {
        logEvent(event, category, label, null);
    }

    public static void logEvent(String event, String category, String label, String value) {
        BaseApplication app = BaseApplication.getInstance();
        if (app == null || event == null) {
            return;
        }
        Map<String, String> attributes = new HashMap<String, String>();
        if (category != null) {
            attributes.put("category", category);
        }
        if (label != null) {
            attributes.put("label", label);
        }
        if (value != null) {
            attributes.put("value", value);
        }
        AnalyticsAgent.onEvent(app, event, attributes);
    }

    public static void logEventWithLabel(String event, String category, String label, Object value) {
        logEvent(event, category, label, value == null ? null : String.valueOf(value));
    }
}
