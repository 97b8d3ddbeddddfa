/*
 * Stores a raw error-message YAML document in preferences and flattens such a document into a
 * code-to-message map. getContent returns the stored text, or "" before anything has been stored.
 */
package com.gallerex.core.manager.connect;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.lookup.NestedMapLookup;

import java.util.HashMap;
import java.util.Map;

public class ErrorMsgListYAML implements ResponseParser {

    public static String getContent() {
        return PrefCache.getInstance().getPref("ERROR_MSG_LIST", "ErrorMsgList.yml", "");
    }

    @Override
    public Map<String, String> parser(String content, String dstValue) {
        Map<String, String> map = new HashMap<String, String>();
        NestedMapLookup nestedMap = new NestedMapLookup();
        nestedMap.load(content);

        Object[] keys = nestedMap.keysAt("");

        if (keys != null) {
            for (Object s : keys) {
                // Every top-level value is read as a map of codes to messages and merged flat, so
                // a code present under two groups keeps the text of the group iterated last.
                // dstValue is not read.
                Map<String, String> _map = (Map<String, String>) nestedMap.get(s);

                Object[] inkeys = _map.keySet().toArray();

                for (Object sub : inkeys) {
                    map.put(sub.toString(), _map.get(sub).toString());
                }
            }
        }
        return map;
    }

    public void parser(String content, BundleInfo bundle) {
        PrefCache.getInstance().putPref("ERROR_MSG_LIST", content, "ErrorMsgList.yml");
    }
}
