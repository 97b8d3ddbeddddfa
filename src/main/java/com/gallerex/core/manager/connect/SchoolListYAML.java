/*
 * Caches received content in the SCHOOL_LIST preference under SchoolList.yml; getContent reads it
 * back, or an empty string.
 */
package com.gallerex.core.manager.connect;

import com.gallerex.common.preference.PrefCache;

public class SchoolListYAML implements ContentParser {
	public static String getContent() {
		return PrefCache.getInstance().getPref("SCHOOL_LIST", "SchoolList.yml", "");
	}

	@Override
	public void parser(String _content, BundleInfo _bundleInfo) {
		PrefCache.getInstance().putPref("SCHOOL_LIST", _content, "SchoolList.yml");
	}
}
