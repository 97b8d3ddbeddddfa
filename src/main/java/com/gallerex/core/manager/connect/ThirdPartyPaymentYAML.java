/*
 * Copies each top-level entry of the parsed text into the PrefCache cache as a string, with no
 * special "ENV" handling. The environment and builtIn arguments are not read.
 */
package com.gallerex.core.manager.connect;

import java.util.Iterator;

public class ThirdPartyPaymentYAML implements EnvironmentParser {
    @Override
    public void parser(String rawData, String environment, boolean builtIn) {
        com.gallerex.core.lookup.NestedMapLookup yaml = new com.gallerex.core.lookup.NestedMapLookup();
        yaml.load(rawData);
        Iterator keyIterator = java.util.Arrays.asList(yaml.keysAt("")).iterator();
        while (keyIterator.hasNext()) {
            Object key = keyIterator.next();
            Object val = yaml.get(key);
            // Entries whose value is null are not written.
            if (!(val == null)) {
                com.gallerex.common.preference.PrefCache.getInstance().putCache(key.toString(), val.toString());
            }
        }
    }
}
