package com.gallerex.core.manager.connect;

import java.util.Iterator;

public class CommonYMAL implements j {
    @Override
    public void parser(String rawData, String environment, boolean builtIn) {
        com.gallerex.core.a.a_2 ymal = new com.gallerex.core.a.a_2();
        ymal.a(rawData);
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
                    com.gallerex.common.f.a_2.a().b(val.toString(), ymal.c(strKey + "," + val.toString()).toString());
                }
                // Runs only after every setting for the environment has been stored.
                a_2.a().v();
                if (builtIn) {
                    // Built-in data only: SOCAIL is set from SOCAIL_CN. This runs after the
                    // environment entries, so it replaces any SOCAIL value they wrote.
                    com.gallerex.common.f.a_2.a().b("SOCAIL", com.gallerex.common.f.a_2.a().c("SOCAIL_CN", ""));
                }
            } else {
                // Keys with no value are skipped.
                Object val = ymal.a(key);
                if (!(val == null)) {
                    com.gallerex.common.f.a_2.a().b(key.toString(), val.toString());
                }
            }
        }
    }
}
