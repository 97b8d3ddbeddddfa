/*
 * Holds a market's tick tables keyed by table key and asks the market's connection for them once
 * while the cache is empty. A successful update packet replaces the whole set. getTickValue turns
 * a symbol and a price into a tick size by picking the symbol's table, or the "DEFAULT" one, and
 * walking its price bands.
 */
package com.gallerex.core.manager.data.quote;

import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.forex.ForexApplication;

import java.util.HashMap;

import pkts.GetTickTablePacket;
import pkts.TickTableUpdatePacket;
import pkts.TickTableUpdatePacket.TickTable;

public class TickTableCache {

    protected MarketQuotes market;
    /**
     * Filled only by onTickTableUpdate; the key "DEFAULT" serves as the fallback table.
     */
    protected HashMap<String, TickTable> tickTables;

    public TickTableCache(MarketQuotes market) {
        this.market = market;
        tickTables = new HashMap<String, TickTable>();
    }

    private ConnectManager getConnection() {
        return ForexApplication.getInstance2().getConnectManager().getConnectionFor(market);
    }

    /**
     * Returns 0 when no table is found. Bands are tried in order, and the first whose upper range
     * is at or above the price gives the delta. Band 1 is always tried; bands 2 to 15 are tried
     * only when not omitted. A price above every band tried falls back to delta1. For example,
     * with range1 10 / delta1 0.01 and range2 50 / delta2 0.05 and the rest omitted, price 20
     * gives 0.05 and price 60 gives 0.01.
     */
    public double getTickValue(QuoteSymbol symbol, double price) {
        double ret = 0;
        TickTable tt = getTickTable(symbol);
        if (tt != null) {
            // The do-while(false) block only serves to let each matching band break straight to
            // the return.
            do {
                if (price <= tt.m_range1) {
                    ret = tt.m_delta1;
                    break;
                }
                if (!tt.m_omit_delta2 && price <= tt.m_range2) {
                    ret = tt.m_delta2;
                    break;
                }
                if (!tt.m_omit_delta3 && price <= tt.m_range3) {
                    ret = tt.m_delta3;
                    break;
                }
                if (!tt.m_omit_delta4 && price <= tt.m_range4) {
                    ret = tt.m_delta4;
                    break;
                }
                if (!tt.m_omit_delta5 && price <= tt.m_range5) {
                    ret = tt.m_delta5;
                    break;
                }
                if (!tt.m_omit_delta6 && price <= tt.m_range6) {
                    ret = tt.m_delta6;
                    break;
                }
                if (!tt.m_omit_delta7 && price <= tt.m_range7) {
                    ret = tt.m_delta7;
                    break;
                }
                if (!tt.m_omit_delta8 && price <= tt.m_range8) {
                    ret = tt.m_delta8;
                    break;
                }
                if (!tt.m_omit_delta9 && price <= tt.m_range9) {
                    ret = tt.m_delta9;
                    break;
                }
                if (!tt.m_omit_delta10 && price <= tt.m_range10) {
                    ret = tt.m_delta10;
                    break;
                }
                if (!tt.m_omit_delta11 && price <= tt.m_range11) {
                    ret = tt.m_delta11;
                    break;
                }
                if (!tt.m_omit_delta12 && price <= tt.m_range12) {
                    ret = tt.m_delta12;
                    break;
                }
                if (!tt.m_omit_delta13 && price <= tt.m_range13) {
                    ret = tt.m_delta13;
                    break;
                }
                if (!tt.m_omit_delta14 && price <= tt.m_range14) {
                    ret = tt.m_delta14;
                    break;
                }
                if (!tt.m_omit_delta15 && price <= tt.m_range15) {
                    ret = tt.m_delta15;
                    break;
                }
                ret = tt.m_delta1;
            } while (false);
        }
        return ret;
    }

    /**
     * An empty key and an unknown key both fall back to "DEFAULT". The result is null when that
     * table is absent too.
     */
    public TickTable getTickTable(QuoteSymbol symbol) {
        String tickKey = symbol.getTickTable();
        if (!CommonUtils.isNotEmpty(tickKey)) {
            tickKey = "DEFAULT";
        }
        TickTable ret = tickTables.get(tickKey);
        if (ret == null) {
            ret = tickTables.get("DEFAULT");
        }
        return ret;
    }

    /**
     * Nothing is sent once any table is cached. getConnection must return a connection, or the
     * write throws.
     */
    public void requestTickTable() {
        // if our tick table caches are empty, request tick table
        if (tickTables.size() == 0) {
            ConnectManager connection = getConnection();
            GetTickTablePacket packet = new GetTickTablePacket();
            packet.m_seq = ConnectManager.nextPacketSeq();
            connection.writePacket(packet);
        }
    }

    public void onTickTableUpdate(TickTableUpdatePacket packet) {
        // Only packets with m_omit_err set replace the cache; others leave it as it was. If two
        // tables share a key, the last one wins.
        if (packet.m_omit_err) {
            tickTables.clear();
            for (TickTable tt : packet.m_data) {
                tickTables.put(tt.m_key, tt);
            }
        }
    }
}
