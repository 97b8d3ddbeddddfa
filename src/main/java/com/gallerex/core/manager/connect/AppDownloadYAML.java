/*
 * Parses a YAML download descriptor through NestedMapLookup and flattens it into string key/value
 * pairs. One overload returns the pairs as a map and the other writes them into the PrefCache
 * cache. Both walk the same top-level keys: APK_Url is expanded to the children under the current
 * channel, and every other key is stored with its value's toString.
 */
package com.gallerex.core.manager.connect;

import com.gallerex.common.AppSettings;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.lookup.NestedMapLookup;

import java.util.HashMap;
import java.util.Map;

public class AppDownloadYAML implements ResponseParser {

    @Override
    public Map<String, String> parser(String content, String dstValue) {
        Map<String, String> map = new HashMap<String, String>();

        NestedMapLookup nestedMap = new NestedMapLookup();
        nestedMap.load(content);

        // Paths into the nested map are comma-separated keys, and the empty path gives the
        // top-level keys.
        Object[] keys = nestedMap.keysAt("");

        for (Object s : keys) {
            String key = s.toString();
            if (key.equals("APK_Url")) {
                // Only the branch for AppSettings.getChannel() is read. For example, channel
                // "store" reads APK_Url,store and stores each child key with its value, while a
                // missing branch stores nothing for APK_Url.
                String keyStr = key + "," + AppSettings.getChannel();
                Object[] apkUrls = nestedMap.keysAt(keyStr);
                if (apkUrls == null) {
                    continue;
                }
                for (Object pID : apkUrls) {
                    map.put(pID.toString(), nestedMap.valueAt(keyStr + "," + pID.toString()).toString());
                    LogUtils.debug("bundle", "Key=" + pID.toString() + ", Value=" +
                            nestedMap.valueAt(keyStr + "," + pID.toString()).toString());
                }
            } else {
                // A non-scalar value, such as a nested map, is stored as its toString form, and
                // null values are skipped.
                Object obj = nestedMap.get(s);
                if (obj != null) {
                    map.put(s.toString(), obj.toString());
                    LogUtils.debug("bundle", "Key=" + s.toString() + ", Value=" + obj.toString());
                }
            }
        }
        return map;
    }

    /**
     * Same walk as the map-returning overload, but each pair goes to PrefCache.putCache, so a key
     * already cached is overwritten.
     */
    public void parser(String content, BundleInfo bundle) {
        NestedMapLookup nestedMap = new NestedMapLookup();
        nestedMap.load(content);

        Object[] keys = nestedMap.keysAt("");

        for (Object s : keys) {
            String key = s.toString();
            if (key.equals("APK_Url")) {
                String keyStr = key + "," + AppSettings.getChannel();
                Object[] apkUrls = nestedMap.keysAt(keyStr);
                if (apkUrls == null) {
                    continue;
                }
                for (Object pID : apkUrls) {
                    PrefCache.getInstance().putCache(pID.toString(),
                            nestedMap.valueAt(keyStr + "," + pID.toString()).toString());
                    LogUtils.debug("devlog", "Key=" + pID.toString() + ", Value=" +
                            nestedMap.valueAt(keyStr + "," + pID.toString()).toString());
                }
            } else {
                Object obj = nestedMap.get(s);
                if (obj != null) {
                    PrefCache.getInstance().putCache(s.toString(), obj.toString());
                    LogUtils.debug("devlog", "Key=" + s.toString() + ", Value=" + obj.toString());
                }
            }
        }
    }
}
