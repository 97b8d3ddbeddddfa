/*
 * Wraps a web view in a pull-to-refresh layout with a progress bar and an error panel, and sends
 * page loads, link clicks and some requests through app-level URL building, header building and
 * deep-link handling. Loads start through loadUrlWithParams, loadUrlWithHeaders or reload, and
 * each of these stamps the load time via markLoadStart. The inner ViewClient and ChromeClient then
 * drive the progress bar, the error panel and the PageListener callbacks as the page loads. The
 * flags showingError and expired and the value lastLoadTime are shared between those callbacks,
 * the refresh paths and the event-bus handlers, and the handlers only receive events while the
 * view is attached to a window.
 */
package com.gallerex.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gallerex.common.AppSettings;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetStateEvent;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.app.BaseApplication;
import com.gallerex.control.WebView.FDTWebChromeClient;
import com.gallerex.control.WebView.FDTWebView;
import com.gallerex.control.WebView.FDTWebViewClient;
import com.gallerex.control.WebView.FDTWebViewCustomFunctionController;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.share.ShareResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FDTWebContainer extends SwipeRefreshLayout implements View.OnClickListener
{
    /**
     * Callbacks for the host screen; both are called from the web view client callbacks below, and
     * titles arrive already filtered by notifyTitle.
     */
    public interface PageListener
    {
        void onPageStart(WebView view, String url);

        void onTitleReceived(String title);
    }

    private class ChromeClient extends FDTWebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100: for example 45 shows the bar at 45 and 100 hides it;
            // with showProgress off the bar is left untouched.
            if (showProgress)
            {
                if (newProgress < 100)
                    progressBar.setVisibility(View.VISIBLE);
                else
                {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            notifyTitle(title);
        }
    }

    private class ViewClient extends FDTWebViewClient
    {
        @Override
        protected FDTWebViewCustomFunctionController getCustomFunctionController()
        {
            // Read on each call, so a controller set after initView still takes effect; it is null
            // until setCustomFunctionController is called.
            return customFunctionController;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // getTitle is only consulted on API 19 and above; on older versions the title comes
            // only from onReceivedTitle, and on newer ones the listener may get the same title
            // from both paths.
            if (android.os.Build.VERSION.SDK_INT >= 19)
            {
                notifyTitle(view.getTitle());
            }
            // Does nothing while showingError is set, so an error reported during this load keeps
            // the error panel up after the page finishes.
            showWebView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            // Each new page turns pull-to-refresh off, even if setRefreshEnable(true) was called
            // before, until setRefreshEnable is called again.
            refreshEnabled = false;
            setEnabled(refreshEnabled);

            if (pageListener != null)
            {
                pageListener.onPageStart(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // The comparison ignores case; failures of images, scripts or other subresources have
            // a different URL and leave the page visible.
            if (failingUrl.equalsIgnoreCase(view.getUrl())) // Only process page
            // loading error
            {
                showError(true);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            WebResourceResponse response = null;
            String url = request.getUrl().toString();

            if (url.contains("/wealth/page/newAccount/userWitness"))
            {
                super.shouldInterceptRequest(view, request);
            }

            // Only internal URLs whose Accept header mentions text/html, and whose
            // X-Requested-With is absent, empty or equal to this app's package name, are fetched
            // here; everything else goes to the base client.
            if (ForexApplication.getInstance2().isInternalUrl(url))
            {
                Map<String, String> requestHeader = request.getRequestHeaders();

                String xRequestedWith = requestHeader.get("X-Requested-With");
                // Example: an Accept of "text/html,application/xhtml+xml" gives true, while a
                // missing Accept or "image/webp" gives false.
                boolean matchString = requestHeader.get("Accept") == null ? false : requestHeader.get("Accept").contains("text/html") ? true : false;

                if ((TextUtils.isEmpty(xRequestedWith) || xRequestedWith.equals(ForexApplication.getInstance2().getPackageName())) && matchString)
                {
                    Response okResponse = null;
                    try
                    {
                        // Redirects are not followed, so a 3xx status and its Location header are
                        // handed back to the web view as they are.
                        OkHttpClient client = new OkHttpClient().newBuilder().followRedirects(false).followSslRedirects(false).build();

                        String countryCode = ForexApplication.getInstance2().getCountryCode();

                        Request.Builder requestBuilder = new Request.Builder().url(url.trim());
                        // The original request headers are copied first; the app headers below are
                        // then set with header(), which replaces any copied value of the same
                        // name.
                        for (Map.Entry<String, String> entry : requestHeader.entrySet())
                        {
                            requestBuilder.header(entry.getKey(), entry.getValue());
                        }
                        Request okRequest = requestBuilder.header("fdt-info", SocialManager.deviceInfo)
                                .header("fdt-key", countryCode)
                                .header("x-token", countryCode)
                                .header("x-language", "CN")
                                .header("x-country", "CN")
                                .build();

                        // Runs synchronously on the thread that called the interception; the body
                        // stream is passed to the web view unread, and the web view reads it from
                        // there.
                        okResponse = client.newCall(okRequest).execute();
                        response = new WebResourceResponse(okResponse.header("content-type", ""), okResponse.header("content-encoding", okResponse.header("content-encoding")), okResponse.body().byteStream());
                        response.setStatusCodeAndReasonPhrase(okResponse.code(), okResponse.message());
                        Map<String, String> headers = new HashMap<String, String>();
                        Headers headers_temp = okResponse.headers();

                        for (int i = 0, size = headers_temp.size(); i < size; i++)
                        {
                            // Map put keeps only the last value for a repeated header name, so two
                            // Set-Cookie lines become one entry.
                            headers.put(headers_temp.name(i), headers_temp.value(i));
                        }
                        response.setResponseHeaders(headers);

                        String optionHeader = okResponse.header("Content-Type");

                        String charset = "";
                        if (okResponse.body().contentType().charset() != null)
                        {
                            charset = okResponse.body().contentType().charset().name();
                        }
                        if (!TextUtils.isEmpty(optionHeader))
                        {
                            // Example: "text/html; charset=utf-8" has ';' at index 9 and gives the
                            // mime type "text/html", while a header without ';' is used whole. The
                            // encoding falls back to UTF-8 when the body's content type has no
                            // charset.
                            int tmpIndex = optionHeader.indexOf(';');
                            String mimeType = tmpIndex > 0 ? optionHeader.substring(0, tmpIndex) : optionHeader;
                            response.setMimeType(mimeType);
                            response.setEncoding(TextUtils.isEmpty(charset) ? "UTF-8" : charset);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure discards the partial response and returns null, so the web
                        // view performs the request itself.
                        e.printStackTrace();
                        if (okResponse != null && okResponse.body() != null)
                        {
                            okResponse.body().close();
                        }
                        response = null;
                    }
                }
                else
                {
                    response = super.shouldInterceptRequest(view, request);
                }
            }
            else
            {
                response = super.shouldInterceptRequest(view, request);
            }
            return response;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url)
        {
            WebResourceResponse response = null;
            // Non-http URLs that isDeepLink accepts get an empty response, so the web view loads
            // nothing. doDeepLink is posted to this view's UI thread queue instead of running
            // inside the interception callback.
            if (!url.startsWith("http") && isDeepLink(url))
            {
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        doDeepLink(view, url);
                    }
                });
                InputStream inputStream = new ByteArrayInputStream(new byte[0]);
                response = new WebResourceResponse("", "", inputStream);
            }
            else
            {
                response = super.shouldInterceptRequest(view, url);
            }
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            LogUtils.error("FDT-Web", "url: " + url);
            // A URL containing autoOpen=1 first triggers handlePendingDeepLink and then still goes
            // through the routing below.
            if (url.contains("autoOpen=1"))
            {
                ForexApplication.getInstance2().getNetworkManager().handlePendingDeepLink();
            }
            // Order matters: a URL ending in #new_blank always opens in a new screen, even when it
            // is http and openNewWebView is false.
            if (url.endsWith("#new_blank"))
            {
                ForexApplication.getInstance2().getMainActivity().openWebViewUrl(url);
            }
            else if (url.startsWith("http"))
            {
                if (openNewWebView)
                {
                    ForexApplication.getInstance2().getMainActivity().openWebViewUrl(url);
                }
                else
                {
                    loadUrlWithHeaders(url);
                }
            }
            else if (isDeepLink(url))
            {
                doDeepLink(view, url);
            }
            // Returning true in every case means the web view never navigates on its own; URLs
            // that are neither http nor accepted deep links are dropped.
            return true;
        }
    }

    /**
     * Whether ChromeClient and resetState may show the progress bar; initView sets it to true, and
     * reloadIfExpired sets it to true again.
     */
    private boolean showProgress;
    private ProgressBar progressBar;
    private FDTWebView webView;
    /**
     * The last resolved URL passed to a load method; reload and getUrl fall back to it when the
     * web view reports no URL.
     */
    private String currentUrl;
    /**
     * Set when reloadIfExpired finds the page older than 30 minutes; markLoadStart clears it, and
     * the session reset handler reads it.
     */
    private boolean expired;
    /**
     * Wall-clock time in milliseconds of the last load start, compared against the 30-minute
     * window.
     */
    private long lastLoadTime;
    private View emptyView;
    /**
     * True from a main-page error until the next markLoadStart; it blocks showWebView, gates the
     * reconnect retry and suppresses share callbacks.
     */
    private boolean showingError;
    private PageListener pageListener;
    private FDTWebViewCustomFunctionController customFunctionController;
    /**
     * Headers from the most recent loadUrlWithParams call, including the caller's extra entries.
     */
    private Map<String, String> headers;
    /**
     * When true, detaching from the window leaves the web view alive and attached to its parent.
     */
    private boolean keepWebView;
    /**
     * Only honoured if it is set before initView runs, which only the boolean constructor does.
     */
    private boolean nestedScroll;
    private boolean refreshEnabled;

    /**
     * When true, http links clicked in the page open in a new screen instead of loading in this
     * container.
     */
    private boolean openNewWebView;

    public FDTWebContainer(Context context)
    {
        super(context);
        initView(context);
    }

    public FDTWebContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public FDTWebContainer(Context context, boolean nestedScroll)
    {
        super(context);
        // Must be assigned before initView, which decides whether to wrap the web view in a
        // NestedScrollView.
        this.nestedScroll = nestedScroll;
        initView(context);
    }

    /**
     * Pull-to-refresh handler: reloads the current page and stops the swipe spinner at once,
     * leaving progress display to the progress bar; reload runs markLoadStart again when a URL
     * exists.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            markLoadStart();
            reload();
            setRefreshing(false);
        }
    };

    private void initView(Context context)
    {
        // Inflates into this layout, so the RelativeLayout holding the progress bar and the error
        // panel becomes a child of the swipe layout.
        View parent = LayoutInflater.from(context).inflate(R.layout.webview_container, this);

        RelativeLayout layout = (RelativeLayout) parent.findViewById(R.id.webview_container);

        progressBar = (ProgressBar) layout.findViewById(R.id.webview_progressBar);
        emptyView = layout.findViewById(R.id.webview_empty);
        // Pull-to-refresh starts disabled; callers opt in with setRefreshEnable.
        refreshEnabled = false;
        setEnabled(refreshEnabled);

        emptyView.findViewById(R.id.webview_refresh).setOnClickListener(this);
        webView = new FDTWebView(context);
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setOnScrollListener(scrollListener);
        WebSettings webSettings = webView.getSettings();
        String default_UA = webSettings.getUserAgentString();
        // Appends app tokens to the default user agent, in the form " fdt/android_<language>
        // fdt_scheme/<client version> fdt_version/<channel id>".
        default_UA += " fdt/android_" + AppSettings.getLanguage2() + " fdt_scheme/" + ForexApplication.getInstance2().getClientVersion() + " fdt_version/" + DataManager.getInstance().getStore().getChannelId();
        webSettings.setUserAgentString(default_UA);
        // Outside the production environment the web cache is bypassed.
        if (!BaseApplication.getInstance().getConnectEnv().isProd())
        {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);

        // In both branches the web view goes in at index 0, so it is drawn beneath the progress
        // bar and the error panel from the layout.
        if (nestedScroll)
        {
            NestedScrollView nestedScrollView = new NestedScrollView(context);
            nestedScrollView.setFillViewport(true);
            nestedScrollView.addView(webView, params);
            layout.addView(nestedScrollView, 0, params);
        }
        else
        {
            layout.addView(webView, 0, params);
        }

        // Progress is shown by default; calling setShowProgress(false) after construction turns it
        // off.
        showProgress = true;

        setOnRefreshListener(refreshListener);
    }

    /**
     * Hides the page and the progress bar and shows the error panel; passing false changes the
     * visibility but leaves showingError as it was.
     */
    private void showError(boolean isShow)
    {
        if (isShow)
        {
            showingError = isShow;
        }
        emptyView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Null or empty URLs are returned unchanged; all others go through the application's buildUrl.
     */
    private String resolveUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            return ForexApplication.getInstance2().buildUrl(url, true, "");
        }
        return url;
    }

    private void clearCacheIfNeeded()
    {
        // Controlled by the KET_WEB_NO_CACHE preference, which defaults to false;
        // clearCache(false) leaves disk files in place, and this check runs before every load and
        // reload.
        if (PrefCache.getInstance().getPrefBool("KET_WEB_NO_CACHE", PrefConstants.cacheName, false))
        {
            webView.clearCache(false);
        }
    }

    /**
     * Clears the error flag and hides the error panel, and shows the bar only when showProgress is
     * set; showWebView restores the web view's own visibility later.
     */
    private void resetState()
    {
        showingError = false;
        emptyView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(!showProgress ? View.INVISIBLE : View.VISIBLE);
    }

    private void notifyTitle(String title)
    {
        // Skips null, empty and file-like titles: "report.html" or "index.shtml" are dropped,
        // while "Market News" reaches the listener.
        if ((pageListener != null) && ((title != null) && (title.length() > 0)))
        {
            if (title.indexOf(".htm") == -1 && title.indexOf(".shtm") == -1)
            {
                pageListener.onTitleReceived(title);
            }
        }
    }

    /**
     * Called after each load is started, so lastLoadTime, expired and the error state describe the
     * load in progress.
     */
    private void markLoadStart()
    {
        lastLoadTime = System.currentTimeMillis();
        expired = false;
        resetState();
    }

    private void showWebView()
    {
        if (!showingError)
        {
            progressBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A direct pass-through to the web view's saveState; restoreHistory likewise does not update
     * currentUrl.
     */
    public WebBackForwardList saveHistory(Bundle outState)
    {
        return webView.saveState(outState);
    }

    public void sendMenuClick(String menu)
    {
        // Example: sendMenuClick("share") calls menuClickCallback with {"menu":"share"}; a JSON
        // failure is ignored, and the object is sent as built so far.
        JSONObject param = new JSONObject();
        try
        {
            param.put("menu", menu);
        }
        catch (Exception e)
        {
        }
        executeJs("menuClickCallback", param.toString());
    }

    public void executeJs(String methodName, String jsonString)
    {
        webView.callJavaScript(methodName, jsonString);
    }

    public boolean goBack()
    {
        boolean isGoBack = false;
        // Returns false and does nothing when there is no history; otherwise it steps back and
        // restarts the load timer and the error state.
        if (webView.canGoBack())
        {
            webView.goBack();
            markLoadStart();
            isGoBack = true;
        }
        return isGoBack;
    }

    public void loadUrlWithParams(String url, Map<String, String> params)
    {
        clearCacheIfNeeded();
        url = resolveUrl(url);
        currentUrl = url;
        headers = ForexApplication.getInstance2().buildHeaders(url);

        if (params != null)
        {
            // Entries in params are added to the request headers and override any built header
            // with the same name; they are not appended to the URL.
            headers.putAll(params);
        }
        webView.loadUrl(currentUrl, headers);
        markLoadStart();
    }

    public void loadUrlWithHeaders(String url)
    {
        clearCacheIfNeeded();
        url = resolveUrl(url);
        currentUrl = url;
        webView.loadUrl(currentUrl, ForexApplication.getInstance2().buildHeaders(url));
        markLoadStart();
    }

    public WebBackForwardList restoreHistory(Bundle inState)
    {
        return webView.restoreState(inState);
    }

    public void reload()
    {
        clearCacheIfNeeded();
        // Prefers the web view's current URL and falls back to currentUrl; with neither it returns
        // without touching the load state. This path loads without the headers from buildHeaders.
        if (!TextUtils.isEmpty(webView.getUrl()))
        {
            webView.loadUrl(webView.getUrl());
        }
        else if (!TextUtils.isEmpty(currentUrl))
        {
            webView.loadUrl(currentUrl);
        }
        else
        {
            return;
        }
        markLoadStart();
    }

    public void reloadIfExpired()
    {
        // Acts only when more than 1,800,000 ms (30 minutes) have passed since the last load
        // start. The page is hidden and flagged as expired first. It reloads at once only when
        // there is a ready active connection; otherwise the flag stays set for the session reset
        // handler to pick up.
        if ((System.currentTimeMillis() - lastLoadTime) > (30 * 60 * 1000))
        {
            expired = true;
            showProgress = true;
            webView.setVisibility(View.INVISIBLE);

            ConnectManager connectManager = ForexApplication.getInstance2().getConnectManager().getActiveConnection();
            if (connectManager != null)
            {
                if (connectManager.isReady())
                {
                    reload();
                }
            }
        }
    }

    /**
     * load url as given, without resolving it or adding headers
     */
    public void loadPlainUrl(String url)
    {
        webView.loadUrl(url);
    }

    public String getUrl()
    {
        String url = webView.getUrl();
        // Falls back to the last requested URL while the web view has none, for example before the
        // first page starts.
        return TextUtils.isEmpty(url) ? currentUrl : url;
    }

    public FDTWebView getWebView()
    {
        return webView;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registers with both event buses so the onEvent handlers below can run; it then reloads
        // and re-enables JavaScript, which onDetachedFromWindow turns off.
        EventBus.getDefault().register(this);
        DataManager.getInstance().getStore().getEventBus().register(this);
        webView.reload();
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onClick(View v)
    {
        // The retry button in the error panel; when a URL is known, reload clears the error state
        // through markLoadStart.
        if (v.getId() == R.id.webview_refresh)
        {
            reload();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Unless keepWebView is set, the web view is destroyed and removed from its parent; the
        // unregistering below mirrors the registration in onAttachedToWindow.
        if (!keepWebView)
        {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setVisibility(View.GONE);
            webView.destroy();
            if (webView.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        }
        EventBus.getDefault().unregister(this);
        DataManager.getInstance().getStore().getEventBus().unregister(this);
    }

    public void onEvent(NetStateEvent event)
    {
        // Retries automatically once the network returns, but only while the error panel is
        // showing.
        if (showingError && event.isConnected())
        {
            reload();
        }
    }

    public void onEvent(LoginCenter.SessionResetEvent event)
    {
        long current = System.currentTimeMillis();
        // Reloads only when reloadIfExpired has already flagged the page and it is still more than
        // 30 minutes old; post moves the reload onto the UI thread's queue.
        if (expired && (current - lastLoadTime) > (30 * 60 * 1000))
        {
            post(new Runnable()
            {

                @Override
                public void run()
                {
                    reload();
                }
            });
        }
    }

    public void onEvent(ShareResult event)
    {
        // Forwards a share outcome to the page through shareResultCallback as {"shareType": ...,
        // "result": ...}; skipped while the error panel is up.
        if (!showingError)
        {
            JSONObject param = new JSONObject();
            try
            {
                param.put("shareType", event.shareType.getShareType());
                param.put("result", event.resultCode);
            }
            catch (Exception e)
            {
            }
            webView.callJavaScript("shareResultCallback", param.toString());
        }
    }

    public void setCacheMode(int cacheMode)
    {
        webView.getSettings().setCacheMode(cacheMode);
    }

    public void setCustomFunctionController(FDTWebViewCustomFunctionController customFunctionController)
    {
        this.customFunctionController = customFunctionController;
    }

    public void setKeepWebView(boolean keepWebView)
    {
        this.keepWebView = keepWebView;
    }

    public void setOpenNewWebView(boolean openNewWebView)
    {
        this.openNewWebView = openNewWebView;
    }

    public void setRefreshEnable(boolean refreshEnabled)
    {
        // onPageStarted turns refresh off again for each new page, so this setting holds only
        // until the next page starts.
        this.refreshEnabled = refreshEnabled;
        setEnabled(refreshEnabled);
    }

    public void setShowProgress(boolean showProgress)
    {
        // Read on every progress change and in resetState; reloadIfExpired sets it back to true.
        this.showProgress = showProgress;
    }

    public void setWebviewListener(PageListener pageListener)
    {
        this.pageListener = pageListener;
    }

    public void setZoomEnable(boolean zoomEnable)
    {
        webView.getSettings().setSupportZoom(zoomEnable);
        webView.getSettings().setBuiltInZoomControls(zoomEnable);
        // Zoom controls stay hidden in both cases, so zooming is by gesture only.
        webView.getSettings().setDisplayZoomControls(false);
    }

    private FDTWebView.OnScrollChangedListener scrollListener = new FDTWebView.OnScrollChangedListener()
    {
        @Override
        public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
        {

        }
    };
}
