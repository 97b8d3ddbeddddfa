package com.gallerex.core.manager.connect;

import java.util.Iterator;

public class ThirdPartyPaymentYMAL implements j {
    @Override
    public void parser(String rawData, String environment, boolean builtIn) {
        com.gallerex.core.a.a_2 ymal = new com.gallerex.core.a.a_2();
        ymal.a(rawData);
        // "ENV" gets no special handling here; every top-level key that has a value is stored
        // as-is.
        Iterator keyIterator = ymal.b("").iterator();
        while (keyIterator.hasNext()) {
            Object key = keyIterator.next();
            Object val = ymal.a(key);
            if (!(val == null)) {
                com.gallerex.common.f.a_2.a().b(key.toString(), val.toString());
            }
        }
    }
}
