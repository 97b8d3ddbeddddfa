/*
 * Keeps each market's price alerts, sent and not yet sent, plus trade alerts, in AlertList objects
 * created on first lookup. sendAlertRequest asks a market's connection for a list and posts an
 * ERROR event if the type-315 reply times out. DataManager routes type-315 packets to
 * handlePacket, and handleAlertUpdate applies them to the matching list or shows the server's
 * error. Event handlers clear every list on logout, pass quote updates to the symbol's market
 * lists, and drop a no-send alert once a price alert message for its id arrives. registerEvents
 * needs the DataManager instance to exist, since it looks up the store and quote module through
 * it.
 */
package com.gallerex.core.manager.data.alert;

import android.content.DialogInterface;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.connect.PacketResponseTracker;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.DataModule;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.thridparty.im.Data.Custom.AlertAndTradeMsg;

import java.util.HashMap;

import pkt.java.BasePacket;

import pkts.GetPriceAlertPacket;
import pkts.PriceAlertUpdatePacket;

public class PriceAlertManager extends DataModule {
    /**
     * Each map goes from market name to a lazily created AlertList; the no-send and send maps hold
     * PRICE lists, the trade map holds TRADE lists.
     */
    private HashMap<String, AlertList> noSendAlerts = new HashMap<String, AlertList>();
    private HashMap<String, AlertList> sendAlerts = new HashMap<String, AlertList>();
    private HashMap<String, AlertList> tradeAlerts = new HashMap<String, AlertList>();

    public enum AlertType {
        PRICE(1), TRADE(2);

        int m_value;
        AlertType(int value) {
            m_value = value;
        }
        public int getValue() {
            return m_value;
        }
    }

    public enum AlertAction {
        NEW(1), MODIFY(2), DELETE(3), NO_SEND(4), SEND(5);

        int m_value;
        AlertAction(int value) {
            m_value = value;
        }
        /**
         * Unknown status codes fall back to NEW; for example, 9 maps to NEW, and handleAlertUpdate
         * then treats the packet as a create result.
         */
        public static AlertAction getType(int status) {
            AlertAction action = AlertAction.NEW;
            switch (status) {
                case 1:
                    action = AlertAction.NEW;
                    break;
                case 2:
                    action = AlertAction.MODIFY;
                    break;
                case 3:
                    action = AlertAction.DELETE;
                    break;
                case 4:
                    action = AlertAction.NO_SEND;
                    break;
                case 5:
                    action = AlertAction.SEND;
                    break;
            }
            return action;
        }
        public int getValue() {
            return m_value;
        }
    }

    /**
     * Empties each list but keeps the AlertList objects in the map, so references already handed
     * out stay valid and read as empty.
     */
    private void clearAll(HashMap<String, AlertList> alerts) {
        for (String key : alerts.keySet()) {
            AlertList alertList = alerts.get(key);
            alertList.clear();
        }
    }

    public PriceAlertManager() {
    }

    /**
     * For an SC market whose connection has a linked connection, the linked one is used; otherwise
     * the market's own connection is returned, which may be null.
     */
    public ConnectManager getConnection(MarketQuotes quote)  {
        ConnectManager connect = ForexApplication.getInstance2().getConnectManager().getConnectionFor(quote);
        if (quote.getMarket() == AppSettings.Market.SC && connect != null && connect.getLinkedConnect() != null) {
            connect = connect.getLinkedConnect();
        }
        return connect;
    }

    public AlertList getNoSendAlerts(String market) {
        AlertList aNoSendAlerts = noSendAlerts.get(market);
        if (aNoSendAlerts == null) {
            aNoSendAlerts = new AlertList(AlertType.PRICE);
            noSendAlerts.put(market, aNoSendAlerts);
        }
        return aNoSendAlerts;
    }

    /**
     * Subscribes this object to the login store's and quote module's buses so the onEvent methods
     * below receive what those buses post. Calling getInstance here during DataManager.init
     * returns the existing object, because the constructor has already set the instance.
     */
    public void registerEvents() {
        if (DataManager.getInstance().getStore() != null) {
            DataManager.getInstance().getStore().getEventBus().register(this);
        }
        if (DataManager.getInstance().getQuoteManager() != null) {
            DataManager.getInstance().getQuoteManager().getEventBus().register(this);
        }
    }

    public void unregisterEvents() {
    }

    /**
     * Requests the list selected by action and waits for a type-315 reply. With no connection for
     * the market, nothing is sent and no event is posted.
     */
    public void sendAlertRequest(final AlertAction action, MarketQuotes quote) {
        String token = ForexApplication.getInstance2().getConnectManager().getLoginConnection().getTokenManager().getParam(quote.getMarketCode());
        ConnectManager mConnect = getConnection(quote);
        if (mConnect != null) {
            GetPriceAlertPacket packet = new GetPriceAlertPacket();
            packet.m_seq = ConnectManager.nextPacketSeq();
            packet.m_user = ForexApplication.getInstance2().getCurrentUserId();
            packet.m_txid = ConnectCenter.generateRequestId();
            packet.m_type = action.getValue();
            packet.set_token(token);
            mConnect.writeAndWait(packet, 315, new PacketResponseTracker.ResponseCallback() {
                // The success callback does nothing; list contents are applied only in
                // handlePacket.
                @Override
                public void onStatusOK(BasePacket packet) {
                }

                @Override
                public void onTimeout() {
                    // The error event follows AlertList.update's split, with a null list: Loaded
                    // for SEND, Changed for every other action.
                    if (action == AlertAction.SEND) {
                        getEventBus().post(new AlertList.AlertListLoaded(SocialManager.ResultState.ERROR, null));
                    } else {
                        getEventBus().post(new AlertList.AlertListChanged(SocialManager.ResultState.ERROR, null));
                    }
                }
            });
        }
    }

    /**
     * Removes the message id from every market's no-send list when a price alert message arrives.
     * getNoSendAlerts finds each key already present, so the map does not change while its keys
     * are iterated. A successful removal posts AlertListLoaded from removeAlert and then
     * AlertListChanged here. Exceptions are swallowed.
     */
    public void onEvent(AlertAndTradeMsg event) {
        if (event != null && event.getAlertType() == AlertAndTradeMsg.AlertType.Price) {
            try {
                for (String market : noSendAlerts.keySet()) {
                    if (getNoSendAlerts(market).removeAlert(event.getMsgId())) {
                        DataManager.getInstance().getAlertManager().getEventBus().post(new AlertList.AlertListChanged(getNoSendAlerts(market)));
                    }
                }
            } catch (Exception e) {}
        }
    }

    public void handlePacket(BasePacket packet, ConnectManager mConnect) {
        switch (packet.get_pt()) {
            case 315: {
                // The cast relies on type-315 packets being PriceAlertUpdatePacket; the lists are
                // keyed by the connection's market name.
                handleAlertUpdate((PriceAlertUpdatePacket)packet, mConnect.getMarketName());
                break;
            }
            default:
                break;
        }
    }

    protected void handleAlertUpdate(PriceAlertUpdatePacket packet, String market) {
        final AlertAction action = AlertAction.getType(packet.m_type);
        if(action == AlertAction.NEW
                || action == AlertAction.MODIFY
                || action == AlertAction.DELETE) {
            // When an error is present, the server message is shown in a dialog whose OK button
            // does nothing, and the no-send list is left untouched.
            if (!packet.m_omit_err) {
                BaseActivity.DialogOption option = new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_ok")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
                BaseApplication.getInstance().getCurrentActivity().showMessage(null, LocalizedStrings.getErrorMessage(packet.m_err, packet.m_msg), 3, option, null);
            } else {
                // A successful create, modify or delete refreshes the no-send list from the
                // packet's data.
                AlertList aNoSendAlerts = getNoSendAlerts(market);
                aNoSendAlerts.update(packet, market);
            }
        } else if (action == AlertAction.SEND) {
            AlertList aSendAlerts = getSendAlerts(market);
            aSendAlerts.update(packet, market);
        } else if (action == AlertAction.NO_SEND) {
            AlertList aNoSendAlerts = getNoSendAlerts(market);
            aNoSendAlerts.update(packet, market);
        }
    }

    public AlertList getSendAlerts(String market) {
        AlertList aSendAlerts = sendAlerts.get(market);
        if (aSendAlerts == null) {
            aSendAlerts = new AlertList(AlertType.PRICE);
            sendAlerts.put(market, aSendAlerts);
        }
        return aSendAlerts;
    }

    public AlertList getTradeAlerts(String market) {
        AlertList aTradeAlerts = tradeAlerts.get(market);
        if (aTradeAlerts == null) {
            aTradeAlerts = new AlertList(AlertType.TRADE);
            tradeAlerts.put(market, aTradeAlerts);
        }
        return aTradeAlerts;
    }

    public void onEvent(LoginCenter.LogoutEvent event) {
        clearAll(noSendAlerts);
        clearAll(sendAlerts);
        clearAll(tradeAlerts);
    }

    /**
     * Passes the quote to all three lists for the symbol's market and creates empty lists for that
     * market if none exist yet; each list posts only if it indexes the symbol.
     */
    public void onEvent(QuoteSymbol.SymbolHolderEvent event) {
        String market = event.symbol.getProvider().getMarketCode();
        getNoSendAlerts(market).onQuoteUpdate(event);
        getSendAlerts(market).onQuoteUpdate(event);
        getTradeAlerts(market).onQuoteUpdate(event);
    }
}
