package com.gallerex.core.manager.connect;

import java.util.Iterator;

public class AndroidYMAL implements j {
    @Override
    public void parser(String rawData, String environment, boolean builtIn) {
        com.gallerex.core.a.a_2 ymal = new com.gallerex.core.a.a_2();
        ymal.a(rawData);
        // Top-level keys. "ENV" is expanded for the given environment; any other key is stored
        // under its own name.
        Iterator keyIterator = ymal.b("").iterator();
        while (keyIterator.hasNext()) {
            Object key = keyIterator.next();
            String strKey = key.toString();
            if (strKey.equals("ENV")) {
                // Entries below "ENV,<environment>" hold the settings of the chosen environment
                strKey = strKey + "," + environment;
                Iterator envIterator = ymal.b(strKey).iterator();
                while (envIterator.hasNext()) {
                    Object val = envIterator.next();
                    // Stored under the bare key, without the "ENV,<environment>" prefix.
                    com.gallerex.common.f.a_2.a().b(val.toString(), ymal.c(strKey + "," + val.toString()).toString());
                }
            } else {
                Object val = ymal.a(key);
                // Keys with no value are skipped.
                if (!(val == null)) {
                    com.gallerex.common.f.a_2.a().b(key.toString(), val.toString());
                }
            }
        }
    }
}
