/*
 * Flattens a YAML config into string pairs via NestedMapLookup. The map-returning overload copies
 * top-level values plus the children of the ENV branch selected by dstValue. The BundleInfo
 * overload caches in PrefCache only the top-level values outside ENV. Both return early with
 * nothing when the document has no top-level keys.
 */
package com.gallerex.core.manager.connect;

import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.lookup.NestedMapLookup;

import java.util.HashMap;
import java.util.Map;

public class FDTBaseYAML implements ResponseParser {

    public Map<String, String> parser(String content, String dstValue) {
        Map<String, String> map = new HashMap<String, String>();

        NestedMapLookup nestedMap = new NestedMapLookup();
        nestedMap.load(content);

        Object[] keys = nestedMap.keysAt("");
        if (keys == null) {
            return map;
        }

        for (Object s : keys) {
            String key = s.toString();
            if (key.equals("ENV")) {
                // For example, dstValue "UAT" selects the path ENV,UAT. Its children land in the
                // same map as the top-level keys, so a child named like a top-level key overwrites
                // it or is overwritten, depending on key order.
                String keyStr = key + "," + dstValue;

                // Reassigning keys does not disturb the outer loop, which already holds the
                // original array. When the branch is absent, only the whole content is logged.
                keys = nestedMap.keysAt(keyStr);
                if (keys == null) {
                    LogUtils.debug("parserYmal", content);
                } else {
                    for (Object pID : keys) {
                        map.put(pID.toString(), nestedMap.valueAt(keyStr + "," + pID.toString()).toString());
                        LogUtils.debug("bundle", "Key=" + pID.toString() + ", Value=" +
                                nestedMap.valueAt(keyStr + "," + pID.toString()).toString());
                    }
                }
            } else {
                Object obj = nestedMap.get(s);
                if (obj != null) {
                    map.put(s.toString(), obj.toString());
                    LogUtils.debug("bundle", "Key=" + s.toString() + ", Value=" + obj.toString());
                }
            }
        }

        return map;
    }

    public void parser(String content, BundleInfo bundle) {
        NestedMapLookup nestedMap = new NestedMapLookup();
        nestedMap.load(content);

        Object[] keys = nestedMap.keysAt("");
        if (keys == null) {
            return;
        }

        for (Object s : keys) {
            String key = s.toString();

            if (!key.equals("ENV")) {
                Object obj = nestedMap.get(s);
                if (obj != null) {
                    PrefCache.getInstance().putCache(s.toString(), obj.toString());
                    LogUtils.debug("bundle", "Key=" + s.toString() + ", Value=" + obj.toString());
                }
            }
        }
    }
}
