/*
 * Holds one market's alerts of one type twice over: as a flat list and as a map from each symbol
 * to that symbol's entries, both in descending datetime-string order. update replaces both from a
 * PriceAlertUpdatePacket and announces the result on the alert manager's event bus. removeAlert
 * deletes an entry from both by message id. onQuoteUpdate announces the list again when the quoted
 * symbol has an index entry. Subscribers receive this object itself, not a copy.
 */
package com.gallerex.core.manager.data.alert;

import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.SocialManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pkts.PriceAlertUpdatePacket;

public class AlertList {

    protected PriceAlertManager.AlertType type;
    protected PriceAlertManager.AlertAction action;
    /**
     * update puts each entry both here and in the list for its own symbol; removeAlert and clear
     * change both collections together.
     */
    protected ArrayList<AlertEntry> alerts;
    protected HashMap<String, ArrayList<AlertEntry>> alertsBySymbol;

    public AlertList (PriceAlertManager.AlertType inType) {
        type = inType;
        alerts = new ArrayList<AlertEntry>();
        alertsBySymbol = new HashMap<String, ArrayList<AlertEntry>>();
    }

    public PriceAlertManager.AlertType getType() {
        return type;
    }

    public void onQuoteUpdate(QuoteSymbol.SymbolHolderEvent event) {
        // Uses get rather than getAlertsForSymbol, so a quote for an unrelated symbol adds no key.
        // A symbol whose alerts were all removed keeps an empty list and still triggers the post.
        if (alertsBySymbol.get(event.symbol.getSymbolCode()) != null) {
            DataManager.getInstance().getAlertManager().getEventBus().post(new AlertListLoaded(this));
        }
    }

    public void update(PriceAlertUpdatePacket packet, String market) {
        // The action is recorded even when the packet omits its data; in that case the lists stay
        // as they were and nothing is posted.
        action = PriceAlertManager.AlertAction.getType(packet.m_type);
        if(!packet.m_omit_data){
            // Full replace, not a merge: entries missing from the packet disappear.
            alerts.clear();
            alertsBySymbol.clear();
            for(PriceAlertUpdatePacket.PriceAlert d : packet.m_data) {
                AlertEntry entry = new AlertEntry();
                entry.setPrice(d.m_price)
                        .setMsgId(d.m_msgid)
                        .setDatetime(d.m_datetime)
                        .setSymbol(d.m_symbol)
                        .setContent(d.m_content);

                alerts.add(entry);
                ArrayList<AlertEntry> symbolAlerts = getAlertsForSymbol(d.m_symbol);
                symbolAlerts.add(entry);
                // Both lists are sorted after each insertion, so they are in comparator order once
                // the loop ends.
                Collections.sort(symbolAlerts, new AlertComparator());
                Collections.sort(alerts, new AlertComparator());
            }
            // A SEND update posts AlertListLoaded and any other action posts AlertListChanged;
            // PriceAlertManager's timeout path uses the same split.
            if (action == PriceAlertManager.AlertAction.SEND) {
                DataManager.getInstance().getAlertManager().getEventBus().post(new AlertListLoaded(this));
            } else {
                DataManager.getInstance().getAlertManager().getEventBus().post(new AlertListChanged(this));
            }
        }
    }

    /**
     * Returns at the first match, so the loop never continues after the removal. The matched
     * entry itself is removed, compared by identity rather than AlertEntry.equals.
     */
    public boolean removeAlert(String msgId) {
        for (AlertEntry entry : alerts) {
            if (entry.getMsgId().equals(msgId)) {
                removeSame(alerts, entry);
                ArrayList<AlertEntry> symbolAlerts = getAlertsForSymbol(entry.getSymbol());
                removeSame(symbolAlerts, entry);
                DataManager.getInstance().getAlertManager().getEventBus().post(new AlertListLoaded(this));
                return true;
            }
        }
        return false;
    }

    /**
     * Identity comparison avoids ArrayList.remove(Object), which would use AlertEntry.equals and
     * could take a different alert with the same symbol and price.
     */
    private static void removeSame(ArrayList<AlertEntry> list, AlertEntry entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == entry) {
                list.remove(i);
                return;
            }
        }
    }

    public int getCount() {
        return alerts.size();
    }

    /**
     * Creates and stores an empty list on a miss, so a lookup through this method adds a key;
     * hasAlertsFor uses get to avoid that.
     */
    public ArrayList<AlertEntry> getAlertsForSymbol(String code) {
        ArrayList<AlertEntry> alerts = alertsBySymbol.get(code);
        if (alerts == null) {
            alerts = new ArrayList<AlertEntry>();
            alertsBySymbol.put(code, alerts);
        }
        return alerts;
    }

    /**
     * Returns the live list, so callers see later updates, and a change a caller makes bypasses
     * the per-symbol index.
     */
    public ArrayList<AlertEntry> getAlerts() {
        return alerts;
    }

    public boolean hasAlertsFor(String code) {
        ArrayList<AlertEntry> alerts = alertsBySymbol.get(code);
        return alerts != null && alerts.size() > 0;
    }

    public void clear() {
        alerts.clear();
        alertsBySymbol.clear();
    }

    /**
     * Orders entries by datetime string, descending; an entry with a datetime comes before one
     * without, and two missing datetimes compare equal. For example, "10:05" sorts before "09:30".
     */
    public class AlertComparator implements Comparator {
        public int compareByDatetime(AlertEntry entry1, AlertEntry entry2) {
            int cmp = 0;

            if (entry1.getDatetime() != null && entry2.getDatetime() != null) {
                cmp = entry2.getDatetime().compareTo((entry1.getDatetime()));
            } else if (entry1.getDatetime() != null) {
                cmp = -1;
            } else if (entry2.getDatetime() != null) {
                cmp = 1;
            }

            return cmp;
        }

        @Override
        public int compare(Object object1, Object object2) {
            AlertEntry entry1 = (AlertEntry)object1;
            AlertEntry entry2 = (AlertEntry)object2;
            return compareByDatetime(entry1, entry2);
        }
    }

    /**
     * The one-argument constructors mark SUCCESS. PriceAlertManager's timeout posts ERROR with a
     * null list, so a subscriber has to check status before reading list.
     */
    public static class AlertListChanged {
        public SocialManager.ResultState status;
        public AlertList list;
        AlertListChanged(AlertList inList) {
            this(SocialManager.ResultState.SUCCESS, inList);
        }
        AlertListChanged(SocialManager.ResultState inStatus, AlertList inList) {
            list = inList;
            status = inStatus;
        }
    }

    public static class AlertListLoaded {
        public SocialManager.ResultState status;
        public AlertList list;
        AlertListLoaded(AlertList inList) {
            this(SocialManager.ResultState.SUCCESS, inList);
        }
        AlertListLoaded(SocialManager.ResultState inStatus, AlertList inList) {
            list = inList;
            status = inStatus;
        }
    }
}
