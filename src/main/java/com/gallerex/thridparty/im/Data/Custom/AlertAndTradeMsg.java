/*
 * Parses an alert or trade notification from a JSON body into flat fields, then serves display
 * values such as the localized product name, the alert text and the currency symbol. parseBody
 * fills everything in one pass. The "datetime" string becomes epoch millis plus a formatted clock
 * text, and "prodname" is split into per-language names. The deeplink's "symbolid" query parameter
 * becomes symbolId, and "KeyValue" is split by comma according to the alert type. Each parse step
 * swallows its own failure, so fields keep their defaults or earlier values instead of throwing.
 */
package com.gallerex.thridparty.im.Data.Custom;

import android.net.Uri;
import android.text.TextUtils;

import com.gallerex.common.AppSettings;
import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.data.order.OrderInfo.PositionEffect;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.ImTimeUtils;
import com.gallerex.thridparty.im.Data.MessageItem.MessageType;
import com.gallerex.thridparty.im.IMEvents.MsgKind;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class AlertAndTradeMsg extends CusMsg {
    /**
     * Shared by all instances; the static block fixes its zone, so incoming datetime strings are
     * read as GMT+08:00 whatever the device zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    }

    public enum AlertType {
        Unknown(0),
        Price(1),
        Order(2),

        Social(3),
        System(4),
        Monitor(5),
        Economic(6);

        private int value;

        private AlertType(int value) {
            this.value = value;
        }

        /**
         * Maps the numeric "msgType" to a constant; codes outside 1 to 6, including the 0 that
         * optInt gives for a missing key, become Unknown.
         */
        public static AlertType getMsyType(int value) {
            AlertType type = Unknown;
            switch (value) {

                case 1:
                    type = Price;
                    break;
                case 2:
                    type = Order;
                    break;

                case 3:
                    type = Social;
                    break;
                case 4:
                    type = System;
                    break;
                case 5:
                    type = Monitor;
                    break;
                case 6:
                    type = Economic;
                    break;
            }

            return type;
        }

        public int valueOf() {
            return this.value;
        }
    }

    protected String msgId;
    protected String alert;
    protected String deeplink;
    protected String keyValue;
    protected String[] prodNames;

    protected String badge;
    protected String action;
    protected AlertType alertType;

    protected long time;
    protected String broker;
    protected String accountId;
    protected PositionEffect orderSide;

    protected String key;
    protected String secondValue;
    protected long orderId;
    protected boolean sold;
    protected int orderStatus;
    protected String timeText2;
    protected String symbolId;

    /**
     * Returns epoch millis for a "yyyy-MM-dd HH:mm:ss" string and, as a side effect, refreshes
     * timeText2. On a parse failure it returns 0 and leaves timeText2 as it was.
     */
    private long parseTime(String dt) {

        long time = 0;
        try {
            Date date = dateFormat.parse(dt);
            time = date.getTime();
            timeText2 = ImTimeUtils.formatTimeWithPeriod(time, "hh:mm");
        }
        catch (Exception e) {

        }

        return time;
    }

    /**
     * Returns 0 for null, empty or non-numeric text instead of throwing, so a malformed trailing
     * order field falls back to a default.
     */
    private static int parseIntSafe(String text) {
        int value = 0;

        try {
            value = Integer.parseInt(text);
        }
        catch (Exception e) {
        }

        return value;
    }

    private static boolean isSoldText(String soldText) {
        return "SOLD".equals(soldText);
    }

    private static long parseLongSafe(String text) {
        long value = 0L;

        try {
            value = Long.parseLong(text);
        }
        catch (Exception e) {
        }

        return value;
    }

    /**
     * Drops everything from the last dot: "ABC.X" becomes "ABC" and "A.B.C" becomes "A.B". Text
     * without a dot comes back unchanged.
     */
    private static String stripExtension(String s) {

        int i = s.lastIndexOf('.');
        if (i >= 0) {
            s = s.substring(0, i);
        }

        return s;
    }    public AlertAndTradeMsg() { }

    public AlertAndTradeMsg(
            String uuid,
            MsgKind msgKind,
            String sessionID,
            long timestamp,
            String idFrom,
            String idTo,
            boolean isSelf,
            Object tag) {
        super(uuid, msgKind, sessionID, timestamp, idFrom, idTo, isSelf, tag);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.AlertAndTrade;
    }

    /**
     * Expects prodNames in the order default, simplified Chinese, traditional Chinese. With fewer
     * than three parts, or no array at all, it falls back to key, which stays null unless a Price
     * or Order body was parsed.
     */
    public String getLocalizedProdName(AppSettings.Language lang) {
        String text = this.key;
        if(prodNames != null && prodNames.length >= 3) {
            if (lang.isSimpleChinese())
                text = prodNames[1];
            else if (lang.isTraditionChinese())
                text = prodNames[2];
            else
                text = prodNames[0];
        }

        return text;
    }    public void copyFrom(AlertAndTradeMsg t) {

        // Assigns each parsed field from t; prodNames is assigned by reference, so both instances
        // point at one array.
        this.msgId = t.msgId;
        this.alert = t.alert;
        this.deeplink = t.deeplink;
        this.keyValue = t.keyValue;
        this.badge = t.badge;
        this.action = t.action;
        this.alertType = t.alertType;
        this.broker = t.broker;
        this.accountId = t.accountId;
        this.orderSide = t.orderSide;
        this.key = t.key;
        this.secondValue = t.secondValue;
        this.orderId = t.orderId;
        this.time = t.time;
        this.sold = t.sold;
        this.orderStatus = t.orderStatus;
        this.timeText2 = t.timeText2;
        this.prodNames = t.prodNames;
        this.symbolId = t.symbolId;
    }

    @Override
    public void parseBody(String content) {

        LogUtils.debug("devtag", "CusMsg - AlertAndTrade - " + content);

        try {
            JSONObject result = new JSONObject(content);

            this.msgId = result.optString("msgid"); // Msg id
            this.alert = result.optString("alert");
            this.deeplink = result.optString("deeplink");
            this.action = result.optString("action");
            this.keyValue = result.optString("KeyValue");

            this.badge = result.optString("badge");
            this.alertType = AlertType.getMsyType(result.optInt("msgType")); // Message type
            this.time = parseTime(result.optString("datetime"));

            this.broker = result.optString("broker");
            this.accountId = result.optString("accountId");

            this.orderSide = PositionEffect.getBSSideExtra(result.optString("orderSide"));

            String prodName = result.optString("prodname");
            // Splitting "x;y;z" gives the three names that getLocalizedProdName picks from; an
            // empty or missing "prodname" leaves the previous array in place.
            if(!TextUtils.isEmpty(prodName)) {
                prodNames = prodName.split(";");
            }

            if(!TextUtils.isEmpty(deeplink)) {
                Uri deeplinkUri = Uri.parse(deeplink);
                this.symbolId = deeplinkUri.getQueryParameter("symbolid");
            }

            // KeyValue is comma-separated; the first field is the key
            if (this.keyValue != null) {
                // For a Price alert, KeyValue "ABC.X,1.25" gives key "ABC" and secondValue "1.25".
                // A value with no comma makes texts[1] throw after key is already set; the outer
                // catch absorbs it and secondValue stays unchanged.
                if (this.alertType == AlertType.Price)
                {
                    String[] texts = this.keyValue.split(",");
                    this.key = stripExtension(texts[0]);
                    this.secondValue = texts[1];
                }
                else if (this.alertType == AlertType.Order) {
                    // Order alerts add optional trailing fields, each read only if present.
                    // "ABC.X,1.25,42,SOLD,3" sets orderId 42, sold true and orderStatus 3, while
                    // "ABC.X,1.25" gives 0, false and 0.
                    String[] texts = this.keyValue.split(",");
                    int n = texts.length;
                    this.key = stripExtension(texts[0]);
                    this.secondValue = texts[1];
                    this.orderId = n > 2 ? parseLongSafe(texts[2]) : 0L;
                    this.sold = n > 3 ? isSoldText(texts[3]) : false;
                    this.orderStatus = n > 4 ? parseIntSafe(texts[4]) : 0;
                }

            }
        }
        catch (Exception e) {
        }
    }

    @Override
    public CustomType getCustomType() {
        return CustomType.AlertAndTrade;
    }

    /**
     * Price alerts get a localized resource string appended after a space; every other type
     * returns only the localized product name.
     */
    public String getAlertText(AppSettings.Language lang) {
        String text = getLocalizedProdName(lang);
        if(alertType == AlertType.Price) {
            text = text + " " + ForexApplication.getInstance2().getString(R.string.notification_alert_row_info);
        }
       return text;
    }

    public String getMsgId()     { return msgId; }

    public int getOrderStatus() {
        return this.orderStatus;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public boolean isSold() {
        return sold;
    }

    public String getKey() {
        return key;
    }

    public String getSymbolId() {
        return symbolId;
    }

    public String getPriceText() {
        return secondValue;
    }

    /**
     * Defaults to "$" and checks the symbolId suffix only when a deeplink exists. ".FC" ids, and
     * ".SC" ids other than ".HK.SC" and ".US.SC", get the escaped sign; ".HK.SC" gets "HK$". A
     * null symbolId, as when the deeplink has no "symbolid", throws inside the try, and the
     * default is kept.
     */
    public String getCurrencySymbol() {
        String symbol = "$";

        String deeplink = getDeeplink();
        try {
            if (deeplink != null) {
                String symbolId = getSymbolId();
                if (symbolId.endsWith(".FC")) {
                    symbol = "\uffe5";
                } else if (symbolId.endsWith(".SC")) {
                    if (symbolId.endsWith(".HK.SC")) {
                        symbol = "HK$";
                    } else if (symbolId.endsWith(".US.SC")) {
                        symbol = "$";
                    } else {
                        symbol = "\uffe5";
                    }
                }
            }
        } catch (Exception e) {

        }

        return symbol;
    }

    public long getOrderId()     {
        return orderId;
    }

    public String getTimeText2() {
        return timeText2;
    }

    public String getDeeplink()     { return deeplink; }
    public String getAccountId()    { return accountId; }
    public String getBroker()       { return broker; }
    public PositionEffect getOrderSide()  { return orderSide; }

}
