package com.i.a;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/*
 * Stand-in for the third-party analytics agent the app calls as com.i.a.b_2 (its real name is not
 * known; not served): a(Activity) = page pause, b(Activity) = page resume, a(Context, String, Map) =
 * custom event. Nothing is reported.
 */
public class b_2 {
    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }

    public static void a(Context context, String event, Map<String, String> params) {
    }
}
