/*
 * Base client that cancels every SSL error and routes app deep links raised by pages. doDeepLink
 * takes the part after "://fdt/" and matches it against a fixed list of prefixes. Each match
 * either calls into the application singletons or answers the page through a JavaScript callback.
 * Links with no match go to the subclass's custom function controller and, when there is none or
 * it declines, to the network manager's openUrl. Any exception during routing is printed and the
 * link is dropped.
 */
package com.gallerex.control.WebView;

import android.net.Uri;
import android.text.TextUtils;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.util.VerifyCodeHelper;
import com.gallerex.web.manager.data.UploadInfo;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FDTWebViewClient extends WebViewClient {

	/**
	 * Splits only on '&', so the caller must strip any path and '?' first. Pairs without '=' or
	 * with an empty key are skipped, later duplicates overwrite earlier ones, and keys and values
	 * are URL-decoded; e.g. "url=a%2Fb&x&=y&k=" gives {url=a/b, k=}.
	 */
	public static Map<String, String> parseUrlParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		for (StringTokenizer token = new StringTokenizer(url, "&");
				token.hasMoreTokens();) {
			String param = token.nextToken();
			int equalsStart = param.indexOf('=');
			if (equalsStart > 0) {
				String value = param.substring(equalsStart + 1);
				params.put(URLDecoder.decode(param.substring(0, equalsStart)), URLDecoder.decode(value));
			}
		}
		return params;
	}

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError){
        if (sslErrorHandler != null) {
            sslErrorHandler.cancel();
        }
    }

    protected boolean isDeepLink(String url) {
        if (url != null && !url.startsWith("http")) {
            return url.contains("://fdt");
        }
        return false;            
    }

	protected void doDeepLink(WebView view, String deeplinkUrl)
	{
		try {
			boolean needHandle = false;
			if (deeplinkUrl.contains("://fdt")) {
				Uri uri = Uri.parse(deeplinkUrl);
				String hostName = deeplinkUrl.substring(deeplinkUrl.indexOf('/', deeplinkUrl.indexOf("://fdt") + 4) + 1);
                String callbackName = uri.getQueryParameter("cb");
                // cb is kept only if it is a dotted JavaScript identifier, and is then addressed
                // under fdt.jsBridge; otherwise it becomes null and the handlers fall back to
                // their default function names.
                if (!TextUtils.isEmpty(callbackName)
                        && callbackName.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*")) {
                    callbackName = "fdt.jsBridge." + callbackName;
                } else {
                    callbackName = null;
                }
                if (hostName.startsWith("request/loginGetToken")) {
                    String needLogin = uri.getQueryParameter("needLogin");
                    // With needLogin=1 and the app ready, the given deeplink, or one that reopens
                    // the current page inside the web view, is handed to the app before a view is
                    // shown and the method returns. Otherwise the token is sent straight back to
                    // the page.
                    if ("1".equals(needLogin) && BaseApplication.getInstance().isReady()) {
                    	String deeplink = uri.getQueryParameter("deeplink");
                    	if (TextUtils.isEmpty(deeplink)) {
                    	    deeplink = ForexApplication.getInstance2().getClientVersion() + "://fdt/discover/insidewebview?url=" + URLEncoder.encode(view.getUrl());
                    	}
                    	ForexApplication.getInstance2().handleDeepLink(deeplink);
                        ForexApplication.getInstance2().getNetworkManager().showView(70001, null, false);
                        return;
                    } else {
                        // The token is looked up by the URL of the page currently loaded.
                        String token = BaseApplication.getInstance().getCustomValue(view.getUrl());

                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonData.put("code", 0);
                            jsonData.put("fdt-id", ForexApplication.getInstance2().getLanguage());
                            jsonData.put("token", token);
                        } catch (Exception ex) {
                            // do nothing
                        }
                        // The JSON is URL-encoded so it can sit inside the single-quoted
                        // JavaScript string.
                        String data = URLEncoder.encode(jsonData.toString());
                        String jsFunc = "loginSetToken";
                        if (!TextUtils.isEmpty(callbackName)) {
                            jsFunc = callbackName;
                        }
                        view.loadUrl("javascript:" + jsFunc + "('" + data + "')");
                    }
                    needHandle = true;
                } else if (hostName.startsWith("request/getToken")) {
                    // 从customInfo里获取token
                    String token = BaseApplication.getInstance().getCustomValue(view.getUrl());
                    String jsFunc = "setToken";
                    if (!TextUtils.isEmpty(callbackName)) {
                        jsFunc = callbackName;
                    }
                    // The token is inserted as it is, with an empty string when there is none.
                    view.loadUrl("javascript:" + jsFunc + "('" + (TextUtils.isEmpty(token) ? "" : token) + "')");
                    needHandle = true;
                } else if (hostName.startsWith("request/canISupport")) {
                    // The reply lists three fixed features plus the bridge names, and
                    // callJavaScript then applies the fdt.jsBridge prefix and any cb from the
                    // link.
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("share", 1);
                        jsonData.put("dialog", 1);
                        jsonData.put("photo", 1);

                        JSONArray methods = new JSONArray();
                        for (String m : ForexApplication.getInstance2().getWebViewBridgeNames()) {
                            methods.put(m);
                        }
                        jsonData.put("methods", methods);
                    } catch (Exception ex) {
                        // do nothing
                    }
                    FDTWebView.callJavaScript(view, deeplinkUrl, "isupportCallback", jsonData.toString());
                    needHandle = true;
                } else if (hostName.startsWith("request/socialshare") || hostName.startsWith("socialshare")) {
                    BaseApplication.getInstance().handleShareUrl(view, hostName);
                    needHandle = true;
                } else if (hostName.startsWith("outsidewebview")) {
                    // Expects "outsidewebview?" followed by parameters. A bare "outsidewebview"
                    // makes substring throw, which ends in the outer catch. A missing or empty url
                    // parameter opens nothing but still counts as handled.
                    Map<String,String> paramMap = parseUrlParams(hostName.substring("outsidewebview?".length()));
                    String openUrl = paramMap.get("url");
                    if (!TextUtils.isEmpty(openUrl)) {
                        WebViewUtil.startIntentView(openUrl);
                    }
                    needHandle = true;
                } else if (hostName.startsWith("request/resDownload")) {
                    String resUrl = uri.getQueryParameter("url");
                    ForexApplication.getInstance().prefetchImage(view, resUrl);
                    needHandle = true;
                } else if (hostName.startsWith("gapagetracking")) {
                    String screenName = uri.getQueryParameter("screen_name");
                    ForexApplication.getInstance().trackPage(screenName);
                    needHandle = true;
                } else if (hostName.startsWith("gaeventtracking")) {
                    String screenName = uri.getQueryParameter("screen_name");
                    String category = uri.getQueryParameter("category");
                    String action = uri.getQueryParameter("action");
                    String label = uri.getQueryParameter("label");
                    // A missing or non-numeric value stays 0, and Statistics then receives null
                    // instead of a number.
                    long val = 0;
                    String value = uri.getQueryParameter("value");
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            val = Long.parseLong(value);
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                    ForexApplication.getInstance().trackGaEvent(screenName, category, action, label, val);
		    Statistics.logEvent(category, action, label, val == 0 ? null : String.valueOf(val));
                    needHandle = true;
                } else if (hostName.startsWith("request/brokerbind")) {
                	String brokerId = uri.getQueryParameter("brokerid");
                	BaseApplication.getInstance().handleQuickTradeAction("brokerbind", brokerId);
                	needHandle = true;
				} else if (hostName.startsWith("request/brokerlogin")) {
					String brokerId = uri.getQueryParameter("brokerid");
					BaseApplication.getInstance().handleQuickTradeAction("brokerlogin", brokerId);
					needHandle = true;
				} else if (hostName.startsWith("request/brokerchoose")) {
					BaseApplication.getInstance().handleQuickTradeAction("brokerchoose", "");
					needHandle = true;
				} else if (hostName.startsWith("request/symbolchoose")) {
					BaseApplication.getInstance().handleQuickTradeAction("symbolchoose", "");
					needHandle = true;
				} else if (hostName.startsWith("request/vendoropen")) {
					BaseApplication.getInstance().openAccountFromUrl(deeplinkUrl);
					needHandle = true;
				} else if (hostName.startsWith("uploadPhoto")) {
                	ForexApplication.getInstance2().getMainActivity().showPhotoChooser(new UploadInfo(uri), view);
                	needHandle = true;
                } else if (hostName.startsWith("dialog")) {
                	String title = uri.getQueryParameter("title");
                	String content = uri.getQueryParameter("content");
                	String align = uri.getQueryParameter("align");
                	String buttonStr = uri.getQueryParameter("button");
                	// The button parameter must be a JSON array; only its first two entries are
                	// used. If it is missing or malformed, the parse throws, the outer catch
                	// prints it, and no dialog is shown.
                	JSONArray array = new JSONArray(buttonStr);
                	int count = Math.min(array.length(), 2);
                	String[] buttons = new String[count];
                	for (int i = 0; i < count; i++) {
                		buttons[i] = array.optString(i);
                	}
                	ForexApplication.getInstance().showWebviewDialog(view, deeplinkUrl, title, content, align, buttons);
                	needHandle = true;
                } else if (hostName.startsWith("request/showSwipeDialog")) {
                	String index = uri.getQueryParameter("index");
                	String data = uri.getQueryParameter("data");
                	ForexApplication.getInstance2().showSwipeDialog(view, index, data);
                	needHandle = true;
                } else if (hostName.startsWith("fetchSmsCode")) {
                    VerifyCodeHelper.saveVerifyCode(uri.getQueryParameter("response"));
                    BaseApplication.getInstance().getNetworkManager().onVerifyCodeFetched();
                	needHandle = true;
                }
			}
			// A handled link stops here. Links with no matching prefix, including "://fdt" ones,
			// fall through to the controller and then openUrl.
			if (needHandle) {
                return;
			}
			FDTWebViewCustomFunctionController controller = getCustomFunctionController();
			Uri uri = Uri.parse(deeplinkUrl);
			if (controller == null || !controller.doFunction(uri)) {
				BaseApplication.getInstance().getNetworkManager().openUrl(deeplinkUrl);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * May return null; every unmatched link then goes to openUrl.
	 */
	protected abstract FDTWebViewCustomFunctionController getCustomFunctionController();
}
