/*
 * Mutable record of one price alert as read from an update packet; its setters return this, so a
 * packet row can be copied in one chained expression. Equality looks only at symbol and price and
 * ignores message id, datetime and content. A null symbol or price on either side makes two
 * entries unequal.
 */
package com.gallerex.core.manager.data.alert;

public class AlertEntry {
    private String msgId;
    private String datetime;
    private String symbol;
    private String price;
    private String content;

    public AlertEntry setMsgId(String inMsgId) {
        msgId = inMsgId;
        return this;
    }

    public String getMsgId() {
        return msgId;
    }

    public AlertEntry setContent(String inContent) {
        content = inContent;
        return this;
    }

    public String getDatetime() {
        return datetime;
    }

    public AlertEntry setDatetime(String inDatetime) {
        datetime = inDatetime;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public AlertEntry setSymbol(String inSymbol) {
        symbol = inSymbol;
        return this;
    }

    public String getSymbol() {
        return symbol;
    }

    public AlertEntry setPrice(String inPrice) {
        price = inPrice;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AlertEntry) {
            AlertEntry entry = (AlertEntry)obj;
            String entrySymbol = entry.getSymbol();
            String entryPrice = entry.getPrice();
            if (entrySymbol != null && entryPrice != null
                    && this.getSymbol() != null && this.getPrice() != null) {
                try {
                    // Prices are compared as parsed doubles, so "1.50" equals "1.5". A price that
                    // does not parse throws inside the try; the error is printed and the entries
                    // count as unequal.
                    if (entrySymbol.equals(this.getSymbol()) && Double.valueOf(entryPrice).doubleValue() == Double.valueOf(this.getPrice()).doubleValue()) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
