/*
 * Parses the raw text into a nested lookup and copies each top-level entry into the PrefCache
 * in-memory cache as a string. The "ENV" entry is not stored itself. Instead, the children of its
 * section for the given environment are copied under their own key names. The builtIn flag is not
 * read.
 */
package com.gallerex.core.manager.connect;

import java.util.Iterator;

public class AndroidYAML implements EnvironmentParser {
    @Override
    public void parser(String rawData, String environment, boolean builtIn) {
        com.gallerex.core.lookup.NestedMapLookup yaml = new com.gallerex.core.lookup.NestedMapLookup();
        yaml.load(rawData);
        Iterator keyIterator = java.util.Arrays.asList(yaml.keysAt("")).iterator();
        while (keyIterator.hasNext()) {
            Object key = keyIterator.next();
            String strKey = key.toString();
            if (strKey.equals("ENV")) {
                // Entries below "ENV,<environment>" hold the settings of the chosen environment
                strKey = strKey + "," + environment;
                // With no section for this environment, nothing from ENV is copied.
                if (yaml.keysAt(strKey) == null) {
                    continue;
                }
                Iterator envIterator = java.util.Arrays.asList(yaml.keysAt(strKey)).iterator();
                while (envIterator.hasNext()) {
                    Object val = envIterator.next();
                    // For environment "prod" and child "HOST", this reads "ENV,prod,HOST" and
                    // caches the value as "HOST".
                    Object envVal = yaml.valueAt(strKey + "," + val.toString());
                    if (envVal != null) {
                        com.gallerex.common.preference.PrefCache.getInstance().putCache(val.toString(), envVal.toString());
                    }
                }
            } else {
                Object val = yaml.get(key);
                // Null values are skipped, not written.
                if (!(val == null)) {
                    com.gallerex.common.preference.PrefCache.getInstance().putCache(key.toString(), val.toString());
                }
            }
        }
    }
}
