package com.gallerex.core.manager.connect;

import java.util.Iterator;

public class ThirdPartyPaymentYMAL implements j {
    @Override
    public void parser(String rawData, String environment, boolean builtIn) {
        com.gallerex.core.lookup.NestedMapLookup ymal = new com.gallerex.core.lookup.NestedMapLookup();
        ymal.load(rawData);
        // "ENV" gets no special handling here; every top-level key that has a value is stored
        // as-is.
        Iterator keyIterator = java.util.Arrays.asList(ymal.keysAt("")).iterator();
        while (keyIterator.hasNext()) {
            Object key = keyIterator.next();
            Object val = ymal.get(key);
            if (!(val == null)) {
                com.gallerex.common.preference.PrefCache.getInstance().putCache(key.toString(), val.toString());
            }
        }
    }
}
