/*
 * Passes every download started in the web view to WebViewUtil.startIntentView using only its URL,
 * ignoring the other arguments.
 */
package com.gallerex.control.WebView;

import com.tencent.smtt.sdk.DownloadListener;

public class FDTDownloadListener implements DownloadListener {

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
        WebViewUtil.startIntentView(url);
	}
}
