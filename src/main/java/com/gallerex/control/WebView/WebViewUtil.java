/*
 * Helpers for the Tencent X5 WebView and for handing a URL to another app: one removes three named
 * JavaScript interfaces by reflection, the other sends an ACTION_VIEW intent from the application
 * object.
 */
package com.gallerex.control.WebView;

import android.content.Intent;
import android.net.Uri;

import com.gallerex.forex.ForexApplication;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;

public class WebViewUtil
{
    // 移除js执行方法
    public static void removeJavascriptInterfaces(WebView webView)
    {
        try
        {
            // The method is looked up by reflection, and any failure, such as the method not
            // existing, lands in the empty catch and leaves the view as it was.
            Method method = webView.getClass().getMethod(
                    "removeJavascriptInterface",
                    new Class[]
                    { String.class });
            method.invoke(webView, "searchBoxJavaBridge_");
            method.invoke(webView, "accessibility");
            method.invoke(webView, "accessibilityTraversal");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 启动外部浏览器
     * 
     * @param url
     */
    public static void startIntentView(String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ForexApplication.getInstance2().startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }
}
