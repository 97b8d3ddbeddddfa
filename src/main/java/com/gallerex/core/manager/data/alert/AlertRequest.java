/*
 * Builds and sends one request to create, modify or delete a price alert. Fields are filled
 * through the constructors and chaining setters. send then finds the symbol's market from its
 * suffix, links that market, picks the connection through PriceAlertManager.getConnection, and
 * writes a SetPriceAlertPacket carrying the token for that market. The packet is written without a
 * response callback.
 */
package com.gallerex.core.manager.data.alert;

import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.forex.ForexApplication;

import pkts.SetPriceAlertPacket;

public class AlertRequest {

    private String symbol;
    private double price;
    private String msgId;
    private AlertRequestType type;

    public enum AlertRequestType {
        NEW(1), MODIFY(2), DELETE(3);

        protected int m_value;
        AlertRequestType(int value) {
            m_value = value;
        }
        /**
         * Unknown codes fall back to NEW; for example, getType(7) returns NEW.
         */
        public static AlertRequestType getType(int type) {
            AlertRequestType priceType = AlertRequestType.NEW;
            switch (type) {
                case 1:
                    priceType = AlertRequestType.NEW;
                    break;
                case 2:
                    priceType = AlertRequestType.MODIFY;
                    break;
                case 3:
                    priceType = AlertRequestType.DELETE;
                    break;
            }
            return priceType;
        }
        public int getValue() {
            return m_value;
        }
    }

    public AlertRequest() {
    }

    public AlertRequest (String inSymbol, int inType) {
        symbol = inSymbol;
        type = AlertRequestType.getType(inType);
    }

    /**
     * This constructor leaves type unset, so setType must be called before send, which calls
     * type.getValue(). The price parse here is unguarded, so a non-numeric price throws
     * NumberFormatException.
     */
    public AlertRequest(AlertEntry entry) {
        price = Double.valueOf(entry.getPrice());
        symbol = entry.getSymbol();
        msgId = entry.getMsgId();
    }

    public AlertRequest setType(AlertRequestType inType) {
        type = inType;
        return this;
    }

    /**
     * Text that does not parse, such as "abc", or null leaves the price at 0.
     */
    public AlertRequest setPrice(String inPrice) {
        try {
            price = Double.valueOf(inPrice);
        } catch (Exception e) {
            price = 0;
        }
        return this;
    }

    public void send() {
        MarketQuotes quote = MarketQuotes.getInstance(QuoteDataManager.getSuffix(symbol));
        // the symbol's market is linked (connected, logged in) when it is not the active one: a
        // standby connection drops what is written to it, a linked one sends it once ready
        ForexApplication.getInstance2().getConnectManager().linkMarket(quote);
        ConnectManager mConnect = DataManager.getInstance().getAlertManager().getConnection(quote);
        String token = ForexApplication.getInstance2().getConnectManager().getLoginConnection().getTokenManager().getParam(quote.getMarketCode());

        SetPriceAlertPacket packet = new SetPriceAlertPacket();
        packet.m_seq = ConnectManager.nextPacketSeq();
        packet.m_user = ForexApplication.getInstance2().getCurrentUserId();
        packet.m_txid = ConnectCenter.generateRequestId();
        packet.m_price = price;
        packet.m_sym = symbol;
        packet.m_type = type.getValue();
        packet.set_token(token);
        // A request without a message id, as for a new alert, sets the omit flag so no id is sent.
        if (msgId == null) {
            packet.m_omit_msgid = true;
        } else {
            packet.m_omit_msgid = false;
            packet.m_msgid = msgId;
        }
        packet.m_version = 0;
        // The on-behalf field takes the login store's saved user id, while m_user holds the
        // current user id.
        packet.m_behalf = DataManager.getInstance().getStore().getSavedUserId();
        mConnect.writePacket(packet);
    }

    public AlertRequest setMsgId(String inMsgId) {
        msgId = inMsgId;
        return this;
    }
}
