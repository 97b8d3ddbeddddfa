/*
 * Keeps the latest status and trade date for each session name of one market. Both are filled from
 * market status update packets and read back by session name.
 */
package com.gallerex.core.manager.data.quote;

import com.gallerex.common.AppSettings;

import java.util.HashMap;

import pkts.MarketStatusUpdatePacket;

public class MarketStatusHolder {

    protected HashMap<String, AppSettings.MarketStatus> statuses;
    protected HashMap<String, String> tradeDates;
    protected MarketQuotes market;

    public MarketStatusHolder(MarketQuotes market) {
        this.market = market;
        tradeDates = new HashMap<String, String>();
        statuses = new HashMap<String, AppSettings.MarketStatus>();
    }

    /**
     * A session with no recorded update reports Open, so callers get a status before any packet
     * for that session has arrived.
     */
    public AppSettings.MarketStatus getStatus(String sesname) {
        AppSettings.MarketStatus ret = statuses.get(sesname);
        if (ret == null) {
            ret = AppSettings.MarketStatus.Open;
        }
        return ret;
    }

    public void onMarketStatusUpdate(MarketStatusUpdatePacket packet) {
        String sesname = packet.m_sesname;
        AppSettings.MarketStatus status = AppSettings.MarketStatus.getMarketStatus(packet.m_status);
        // A later packet for the same session name replaces both its status and its trade date.
        statuses.put(sesname, status);
        tradeDates.put(sesname, packet.m_tdat);
    }
}
