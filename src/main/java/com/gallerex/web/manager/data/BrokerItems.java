/*
 * Reply wrapper: getData().getBrokers() reaches the list, and either step returns null when that
 * level is absent.
 */
package com.gallerex.web.manager.data;

import java.util.List;

/**
 * Reply listing brokers ({data: {brokers: [...]}}).
 */
public class BrokerItems {
    public static class Data {
        private List<BrokerItem> brokers;

        public List<BrokerItem> getBrokers() {
            return brokers;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
