/*
 * A com.tencent.smtt WebView that sets up its settings, chrome client and download listener at
 * construction. It acts as a nested scrolling child by forwarding the nested-scroll calls to a
 * NestedScrollingChildHelper and turning vertical drags into pre-scroll and scroll dispatches to
 * the parent. It also builds calls to functions on the page's fdt.jsBridge object, with a static
 * form for any web view, and forwards scroll changes to one optional listener.
 */
package com.gallerex.control.WebView;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.log.LogUtils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.net.URLEncoder;

public class FDTWebView extends WebView implements NestedScrollingChild {

	/**
	 * Created in init, which every constructor calls; each nested-scroll method below forwards to
	 * it.
	 */
	private NestedScrollingChildHelper mChildHelper;
	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	public boolean hasNestedScrollingParent() {
		return mChildHelper.hasNestedScrollingParent();
	}

	public boolean isNestedScrollingEnabled() {
		return mChildHelper.isNestedScrollingEnabled();
	}

	public boolean startNestedScroll(int axes) {
		return mChildHelper.startNestedScroll(axes);
	}

	public void stopNestedScroll() {
		mChildHelper.stopNestedScroll();
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		mChildHelper.setNestedScrollingEnabled(enabled);
	}

	public interface OnScrollChangedListener
	{
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public FDTWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public FDTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FDTWebView(Context context) {
		super(context);
		init(context);
	}

    /**
     * Builds fdt.jsBridge.<name>(...) and runs it in the page. A non-empty cb query parameter on
     * url replaces funcName. Null data gives an empty argument list; other data is URL-encoded
     * into one quoted string, e.g. foo with "a b" gives fdt.jsBridge.foo('a+b'). A url that fails
     * to parse keeps funcName, and a null webView does nothing.
     */
    public static void callJavaScript(WebView webView, String url, String funcName, String data)
    {
        if (webView != null) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    String callbackName = uri.getQueryParameter("cb");
                    if (!TextUtils.isEmpty(callbackName)) {
                        funcName = callbackName;
                    }
                } catch (Exception ex) {
                    // do nothing
                }
            }
            StringBuffer sb = new StringBuffer();
            // Below API 19 the script goes through loadUrl, which needs the javascript: scheme;
            // from 19 evaluateJavascript takes the bare expression.
            if (Build.VERSION.SDK_INT < 19) {
                sb.append("javascript:");
            }
            sb.append("fdt.jsBridge.");
            sb.append(funcName).append("(");

            if (data == null) {
                sb.append(")");
            } else {
                String encodedData = URLEncoder.encode(data);
                sb.append("'").append(encodedData).append("')");
            }
            LogUtils.error("call", "[CallJavaScript]", sb.toString());
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(sb.toString(), (ValueCallback<String>)null);
            } else {
                webView.loadUrl(sb.toString());
            }
        }
    }

	/**
	 * Passes no url, so no cb override can apply.
	 */
	public void callJavaScript(String funcName, String data)
	{
		callJavaScript(this, null, funcName, data);
	}

    public void callJavaScript(String url, String funcName, String data)
    {
        callJavaScript(this, url, funcName, data);
    }

	/**
	 * The helper must exist before setNestedScrollingEnabled, because that override forwards to
	 * it. Content debugging is turned on only on API 19+ and only when the app is built
	 * debuggable.
	 */
	private void init(Context context)
	{
		initSettings(context);
		setWebChromeClient(new FDTWebChromeClient());
		setDownloadListener(new FDTDownloadListener());
        if(Build.VERSION.SDK_INT >= 19){
		    setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
		mChildHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private void initSettings(Context context)
	{
		WebSettings settings = getSettings();
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		// 设置支持DOM
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);

		settings.setSaveFormData(false);
		settings.setGeolocationEnabled(true);

		// 启用AppCache缓存
		settings.setAppCacheEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// 不允许混合内容
			settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

        // Outside the production environment, pages are always loaded from the network rather than
        // the cache.
        if (!BaseApplication.getInstance().getConnectEnv().isProd()) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebViewUtil.removeJavascriptInterfaces(this);
	}

	/**
	 * Holds a single listener; each set replaces the previous one, and null stops forwarding.
	 */
	private OnScrollChangedListener m_Listener;
	public void setOnScrollListener(OnScrollChangedListener listener){
		m_Listener = listener;
	}	

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (m_Listener != null) {
			m_Listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public WebBackForwardList saveState(Bundle outState)
	{
		return super.saveState(outState);
	}

	@Override
	public WebBackForwardList restoreState(Bundle inState)
	{
		return super.restoreState(inState);
	}



	/**
	 * Gesture state: mLastY is the raw y used for the next delta, and mNestedOffsetY is the total
	 * shift applied to events so the page sees coordinates that stay consistent while the parent
	 * moves this view.
	 */
	private int mLastY;
	private final int[] mScrollOffset = new int[2];
	private final int[] mScrollConsumed = new int[2];
	private int mNestedOffsetY;
	private int mTouchSlop;
	private boolean mIsBeingDragged;

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event)
	{
		// Works on a copy so the offsets applied below never change the caller's event.
		final MotionEvent vtev = MotionEvent.obtain(event);
		final int actionMasked = MotionEventCompat.getActionMasked(vtev);
		boolean result;
		if (actionMasked == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts with no accumulated offset.
			mNestedOffsetY = 0;
		}
		// y is read before the offset is applied, so deltas are measured in raw coordinates.
		int y = (int) vtev.getY();
		vtev.offsetLocation(0, mNestedOffsetY);
		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN: {
				result = super.dispatchTouchEvent(vtev);
				mLastY = y;
				startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Positive when the finger moves up; e.g. last 500, now 480 gives 20, and if the
				// parent pre-consumes 15, only 5 remain.
				int deltaY = mLastY - y;
				// NestedPreScroll
				if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
					deltaY -= mScrollConsumed[1];
					mLastY = y - mScrollOffset[1];
					vtev.offsetLocation(0, -mScrollOffset[1]);
					mNestedOffsetY += mScrollOffset[1];
				}
				// If the parent took part of the move, the event is sent to the page as a DOWN, so
				// its drag restarts from here instead of also scrolling by that part, and the move
				// counts as handled.
				if (mScrollConsumed[1] == 0) {
					result = super.dispatchTouchEvent(vtev);
				} else {
					vtev.setAction(MotionEvent.ACTION_DOWN);
					super.dispatchTouchEvent(vtev);
					result = true;
				}
				// NestedScroll
				if (dispatchNestedScroll(0, mScrollOffset[1], 0, deltaY, mScrollOffset)) {
					vtev.offsetLocation(0, mScrollOffset[1]);
					mNestedOffsetY += mScrollOffset[1];
					mLastY -= mScrollOffset[1];
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				result = super.dispatchTouchEvent(vtev);
				// Ends the nested scroll only after the page has seen the up or cancel.
				stopNestedScroll();
				break;
			}

			default:
				result = super.dispatchTouchEvent(vtev);
				break;
		}
		return result;
	}
}
