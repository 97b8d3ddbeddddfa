package com.gallerex.control.WebView;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * The chrome client every FDTWebView starts with; FDTWebContainer extends it to follow progress and titles.
 */
public class FDTWebChromeClient extends WebChromeClient {
}
