/*
 * Turns a price-alert or order notification attachment into a one-line display text with a bold
 * product name. An instance comes either empty from CustomMsgParser, which then fills it through
 * parseBody, or from an SDK message whose parsed attachment is copied in. Both paths load the
 * localized labels that buildDisplayText needs.
 */
package com.gallerex.thridparty.im.Data;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.Custom.AlertAndTradeMsg;
import com.gallerex.thridparty.im.IMEvents;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class AlertAndTradeAttachment extends AlertAndTradeMsg implements MsgAttachment {
    private String soldText;
    private String boughtText;
    private String alertText;

    public AlertAndTradeAttachment() {
        loadTexts();
    }

    public AlertAndTradeAttachment(IMMessage message, IMEvents.MsgKind state) {
        super(message.getUuid(), state, message.getContent(), message.getTime(), message.getFromAccount(), message.getSessionId(), message.getStatus() == MsgStatusEnum.read, message);
        // The message's attachment must be an AlertAndTradeMsg, or this cast throws.
        this.copyFrom((AlertAndTradeMsg) message.getAttachment());
        loadTexts();
    }

    /**
     * Reads the labels from the application's string resources, so BaseApplication must be
     * initialized before any instance is built.
     */
    private void loadTexts() {
        BaseApplication app = BaseApplication.getInstance();
        soldText = app.getString(R.string.notification_trade_row_sold);
        boughtText = app.getString(R.string.notification_trade_row_bought);
        alertText = app.getString(R.string.notification_alert_row_info);
    }

    /**
     * Builds HTML-like markup. A Price alert gives "<b>name</b> label symbolPrice". An Order alert
     * gives "<b>name</b> side / compact order id / price". Any other alert type gives an empty
     * string.
     */
    public String buildDisplayText() {
        AlertType alert = getAlertType();

        StringBuffer sb = new StringBuffer();

        if (alert == AlertType.Price) {
            sb.append("<b>").append(getLocalizedProdName(AppSettings.getLanguage2())).append("</b> ")
                    .append(alertText)
                    .append(" ").append(this.getCurrencySymbol()).append(getPriceText());
        } else if (alert == AlertType.Order) {
            sb.append("<b>").append(getLocalizedProdName(AppSettings.getLanguage2())).append("</b> ");
            // An explicit order side takes priority; only when it is NA does the sold flag choose
            // between the sold and bought labels.
            if (this.getOrderSide() != OrderInfo.PositionEffect.NA) {
                sb.append(this.getOrderSide().ToShowString(false));
            } else {
                sb.append(this.isSold() ? soldText : boughtText);
            }
            sb.append(" / ").append(CommonUtils.formatCompact(getOrderId(), 10, "K", false)).append(" / ")
                    .append(getPriceText());
        }

        return sb.toString();
    }

    @Override
    public String toJson(boolean b) {
        return null;
    }
}
