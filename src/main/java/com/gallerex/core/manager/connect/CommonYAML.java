/*
 * Copies the parsed text's top-level entries into the PrefCache cache as strings, as AndroidYAML
 * does. The children of the "ENV,<environment>" section are stored under their own names. Unlike
 * AndroidYAML, a missing environment section counts as empty, and when builtIn is true "SOCAIL" is
 * then filled from the cached "SOCAIL_CN" value.
 */
package com.gallerex.core.manager.connect;

import java.util.Iterator;

public class CommonYAML implements EnvironmentParser {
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
                Object[] envKeys = yaml.keysAt(strKey);
                // An absent section becomes an empty array, so the loop runs zero times and the
                // builtIn step below still runs.
                Iterator envIterator = java.util.Arrays.asList(envKeys != null ? envKeys : new Object[0]).iterator();
                while (envIterator.hasNext()) {
                    Object val = envIterator.next();
                    Object envVal = yaml.valueAt(strKey + "," + val.toString());
                    if (envVal != null) {
                        com.gallerex.common.preference.PrefCache.getInstance().putCache(val.toString(), envVal.toString());
                    }
                }
                if (builtIn) {
                    // Runs after the ENV loop, so a SOCAIL_CN set by the environment section is
                    // the value copied. The fallback passed here is "".
                    com.gallerex.common.preference.PrefCache.getInstance().putCache("SOCAIL", com.gallerex.common.preference.PrefCache.getInstance().getCache("SOCAIL_CN", ""));
                }
            } else {
                Object val = yaml.get(key);
                if (!(val == null)) {
                    com.gallerex.common.preference.PrefCache.getInstance().putCache(key.toString(), val.toString());
                }
            }
        }
    }
}
