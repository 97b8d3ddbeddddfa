package com.gallerex.common.deeplink;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The Interface DeepLinkHandler.
 * handleDeepLink will return <code>true</code> if handled, return <code>false</code> otherwise.
 */
public interface DeepLinkHandler {

	/**
	 * to rewrite url before generating fragments 
	 * @param url any url, including http:// deep link and other app scheme url
	 * @return the rewritten url
	 */
	public String resolveUrl(String url);

	/**
	 * Handle deep linking: view_id list and fragment args
	 * This will only occurs when url has pattern "xxx://fdt".
	 * @param viewList to add view id
	 * @param args to add fragment args
	 * @param url url gets at deep linking
	 * @return whether it is handled.
	 */
	public boolean handleDeepLink(ArrayList<Integer> viewList, Bundle args, String url);

}
