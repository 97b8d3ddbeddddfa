/*
 * Binds a trade-help settings screen to the current account. Edit fields and check images are
 * filled from the Account returned by the hosting fragment, and a tap on a field opens a
 * Popup_Edit with a number keypad. Confirmed input is checked against minimums or ranges, written
 * into the account config where needed, and sent through the connect manager as an
 * AccountSettingParams request, with isSending and currentEdit recording what is in flight.
 * Results come back as AccountEvent objects; onEvent matches each one to the field in currentEdit,
 * reports success or error to a TradeHelpListener and refreshes only the affected section. The
 * check images keep their on or off state in view tags, and the stock unit labels keep the scale
 * in their text, so display code and input code share state through the views themselves.
 */
package com.gallerex.common.tradehelp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseActivity.DialogButton;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.CustomKeyboard.NumberKeyboard;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.connect.ConnectManager.AccountEvent;
import com.gallerex.core.manager.connect.ConnectManager.AccountSettingParams;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.AccountInfo;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.fragments.Fragment_Me_Trade_Help;
import com.gallerex.popup.Popup_Edit;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Expected wiring after construction: setScrollView before the first tap on a field, setListener
 * before any account result arrives, initCheckListeners to make the check images react, and
 * register to start receiving events, with unregister to stop.
 */
public class TradeHelpEditor {

    private Fragment_Me_Trade_Help fragment;
    private Popup_Edit popupEdit;
    private Context context;

    /**
     * Ten of these edit fields share onTouchListener and are edited only through the popup;
     * marginEdit is filled by updatePassiveFields and gets no touch listener.
     */
    private EditText quantityEdit;
    private EditText secondaryQuantityEdit;
    private EditText stopLossEdit;
    private EditText stopProfitEdit;
    /**
     * Hint labels under the stop fields, filled from amountLimitB and amountLimitC by
     * updatePassiveFields.
     */
    protected TextView stopLossHint;
    private EditText dailyStopLossEdit;
    protected TextView stopProfitHint;
    private EditText marginEdit;
    private EditText trailingStopEdit;
    /**
     * Shows the day-trade mode state; updatePassiveFields and onEvent switch it to a disabled
     * image whenever the view is disabled.
     */
    private ImageView tradingModeCheck;
    private EditText moneyEdit;
    private EditText aStockEdit;
    private EditText hkStockEdit;
    private EditText usStockEdit;
    /**
     * Besides showing a unit, each label's text is the scale flag: didClickedButton compares it
     * with the stock_hand_unit string to choose scale 1 when they match and 0 otherwise, so
     * updateFields must set the label before the user edits the field.
     */
    protected TextView aStockUnit;
    protected TextView hkStockUnit;
    protected TextView usStockUnit;
    /**
     * Shows account.rateB as a whole percentage, refreshed together with the stop-loss section.
     */
    protected TextView percentageText;
    private ImageView stopLossCheck;
    private ImageView stopProfitCheck;
    private ImageView trailingStopCheck;
    private ImageView dailyStopLossCheck;
    /**
     * Its image is only updated inside updatePassiveFields when tradingModeCheck is also present.
     */
    private ImageView lossNoAppendCheck;

    /**
     * The field whose edit request is waiting for a result; set when the popup confirms or a check
     * image is tapped, read by onEvent and getEditTitle, and cleared to null after a matched
     * result or an error.
     */
    private EditText currentEdit;
    /**
     * Receives success and error reports from onEvent, and onStart from toggleTradingMode; onEvent
     * calls it without a null check, so it must be set before results arrive.
     */
    private TradeHelpListener listener;

    /**
     * Set after a trading-mode or no-average-down request is sent; onEvent handles an
     * enTradingMode result only while it is true, and clears it there.
     */
    protected boolean pendingUpdate = false;
    /**
     * True between sending a setting and the next event that passes onEvent's account filter.
     */
    private boolean isSending = false;

    /**
     * Text of each stop field, recorded when its request is sent and again when its result is
     * matched in onEvent.
     */
    private String lastStopLoss = "";
    private String lastStopProfit = "";
    private String lastDailyStopLoss = "";
    private String lastTrailingStop = "";

    /**
     * The current activity from BaseApplication is dereferenced to read the display size, so one
     * must be set when the editor is built.
     */
    public TradeHelpEditor(final Fragment_Me_Trade_Help container, EditText quantity, EditText secondaryCodeQty, EditText moneyValue, EditText stopLoss,
                           EditText stopProfit, TextView stopLossLabel, EditText dailyStopLoss, TextView stopWinLabel, EditText marginValue,
                           EditText trailingStop, ImageView tradingModeCheck, boolean allFieldUIFeatured, ImageView StopLossCheck,
                           ImageView StopWinCheck, ImageView TrailingStopCheck, ImageView DailyStopLossCheck, ImageView AutoLiquidiCheck,
                           TextView percentage, EditText aStockQtyEdit,EditText hStockQtyEdit,EditText usStockQtyEdit,
                           TextView aStockQtyUnit,TextView hStockQtyUnit, TextView usStockQtyUnit) {
        context = container.getActivity();

        fragment = container;
        quantityEdit = quantity;
        secondaryQuantityEdit = secondaryCodeQty;
        stopLossEdit = stopLoss;
        stopProfitEdit = stopProfit;
        stopLossHint = stopLossLabel;
        dailyStopLossEdit = dailyStopLoss;
        stopProfitHint = stopWinLabel;
        marginEdit = marginValue;
        trailingStopEdit = trailingStop;
        moneyEdit = moneyValue;
        aStockEdit = aStockQtyEdit;
        hkStockEdit = hStockQtyEdit;
        usStockEdit = usStockQtyEdit;
        percentageText = percentage;
        aStockUnit = aStockQtyUnit;
        hkStockUnit = hStockQtyUnit;
        usStockUnit = usStockQtyUnit;
        this.tradingModeCheck = tradingModeCheck;
        stopLossCheck = StopLossCheck;
        stopProfitCheck = StopWinCheck;
        trailingStopCheck = TrailingStopCheck;
        dailyStopLossCheck = DailyStopLossCheck;
        lossNoAppendCheck = AutoLiquidiCheck;

        // onTouchListener is a field declared further down, but instance field initializers run
        // before the constructor body, so it is already set here. Each listed field then opens the
        // popup on ACTION_UP.
        quantityEdit.setOnTouchListener(onTouchListener);
        secondaryQuantityEdit.setOnTouchListener(onTouchListener);
        stopLossEdit.setOnTouchListener(onTouchListener);
        stopProfitEdit.setOnTouchListener(onTouchListener);
        dailyStopLossEdit.setOnTouchListener(onTouchListener);
        trailingStopEdit.setOnTouchListener(onTouchListener);

        moneyEdit.setOnTouchListener(onTouchListener);
        aStockEdit.setOnTouchListener(onTouchListener);
        hkStockEdit.setOnTouchListener(onTouchListener);
        usStockEdit.setOnTouchListener(onTouchListener);

        // Fields are filled from the account before the popup is built; initValues passes a null
        // field so every section is refreshed.
        initValues();

        initPopupEdit();

        // scrollThreshold is the display height in pixels minus BaseApplication.dpToPx(300); a
        // tapped field whose window top lies below it is scrolled up by the difference in
        // scrollToEdit. For example, a height of 1920 and a dpToPx result of 900 give a threshold
        // of 1020.
        DisplayMetrics metric = new DisplayMetrics();
        Activity activity = BaseApplication.getInstance().getCurrentActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        scrollThreshold = metric.heightPixels - BaseApplication.dpToPx(300);
    }

    /**
     * Full refresh of both the editable sections and the passive fields; a null account takes the
     * zero-filled paths of both.
     */
    private void initValues() {
        Account account = getAccount();
        updateFields(account, null);
        updatePassiveFields(account);
    }

    /**
     * Blanks the view for null, empty, "0" and "0.00" so an unset value shows an empty field
     * rather than a zero; any other string, such as "0.0" or "5", is shown as is.
     */
    private void setValueText(TextView textView, String valueString) {
        if (TextUtils.isEmpty(valueString) || "0".equals(valueString) || "0.00".equals(valueString)) {
            textView.setText("");
            return;
        }
        String value = String.valueOf(valueString);
        textView.setText(value);
    }

    /**
     * Blanks the view for zero and negatives; 2500 shows as "2500".
     */
    private void setLongText(TextView textView, long valueLong) {
        if (valueLong <= 0) {
            textView.setText("");
            return;
        }
        String value = String.valueOf(valueLong);
        textView.setText(value);
    }

    /**
     * Refreshes the editable sections from the account. A null field refreshes every section,
     * while a given AccountField refreshes only its own, which is how onEvent updates just the
     * setting that changed. Stop check images get an open or closed image and a Boolean tag that
     * the click listeners read.
     */
    private void updateFields(final Account account, final AccountEvent.AccountField field) {
        // With no account, quantity and stock fields show "0", the stop-loss, stop-profit and
        // daily stop-loss fields are blanked through setValueText, and trailing stop shows "1";
        // check images and tags are left as they were.
        if (account == null) {
            quantityEdit.setText("0");
            secondaryQuantityEdit.setText("0");
            moneyEdit.setText("0");
            setValueText(stopLossEdit, "0");
            setValueText(stopProfitEdit, "0");
            setValueText(dailyStopLossEdit, "0");
            trailingStopEdit.setText("1");
            aStockEdit.setText("0");
            hkStockEdit.setText("0");
            usStockEdit.setText("0");

        } else {
            if (field == null || field == AccountEvent.AccountField.enDefQty) {

				/* Default Quantity */
                if (TextUtils.isEmpty(account.accountConfig.getPrimaryCode())) {
                    quantityEdit.setText("0");
                } else {
                    quantityEdit.setText(account.accountConfig.getPrimaryCode());
                }

                if (TextUtils.isEmpty(account.accountConfig.getCurrency())) {
                    secondaryQuantityEdit.setText("0");
                } else {
                    secondaryQuantityEdit.setText(account.accountConfig.getCurrency());
                }

				/* Default Amount */
                if (TextUtils.isEmpty(account.accountConfig.getSecondaryCode())) {
                    moneyEdit.setText("0");
                } else {
                    moneyEdit.setText(account.accountConfig.getSecondaryCode());
                }

                // The three stock fields are only filled in trader mode. A scale of 0 shows the
                // code value with a market-specific unit string; any other scale shows the
                // quantity value with stock_hand_unit, and that label later decides the scale used
                // when the field is saved.
                if (fragment.m_isTradermode) {
                    if(account.accountConfig.getAStockScale() == 0){
                        aStockEdit.setText(account.accountConfig.getAStockCode());
                        aStockUnit.setText(BaseApplication.getInstance().getResources().getString(R.string.configuration_money_fc_sc));
                    }else{
                        aStockEdit.setText(account.accountConfig.getAStockQty());
                        aStockUnit.setText(BaseApplication.getInstance().getResources().getString(R.string.stock_hand_unit));
                    }
                    if(account.accountConfig.getHkStockScale() == 0){
                        hkStockEdit.setText(account.accountConfig.getHkStockCode());
                        hkStockUnit.setText(BaseApplication.getInstance().getResources().getString(R.string.hkd));
                    }else{
                        hkStockEdit.setText(account.accountConfig.getHkStockQty());
                        hkStockUnit.setText(BaseApplication.getInstance().getResources().getString(R.string.stock_hand_unit));
                    }
                    if(account.accountConfig.getUsStockScale() == 0){
                        usStockEdit.setText(account.accountConfig.getUsStockCode());
                        usStockUnit.setText(BaseApplication.getInstance().getResources().getString(R.string.configuration_money_fx));
                    }else{
                        usStockEdit.setText(account.accountConfig.getUsStockQty());
                        usStockUnit.setText(BaseApplication.getInstance().getResources().getString(R.string.stock_hand_unit));
                    }
                }

            }

            // The check tag records whether the stop is on. The click listeners read a tag not
            // yet set as off.
            if (field == null || field == AccountEvent.AccountField.enStopLoss) {

                // An empty or "0" stop loss counts as off; any other text, including "0.00",
                // counts as on. Stop profit and daily stop loss below follow the same rule.
                if (TextUtils.isEmpty(account.stopLoss) || account.stopLoss.equals("0")) {
                    if (stopLossCheck != null) {
                        stopLossCheck.setImageResource(R.drawable.check_box_close);
                        stopLossCheck.setTag(false);
                    }
                } else {
                    if (stopLossCheck != null) {
                        stopLossCheck.setImageResource(R.drawable.check_box_open);
                        stopLossCheck.setTag(true);
                    }
                }

                // getPercentInstance multiplies by 100 and uses the default locale; with no
                // fraction digits a rateB of 0.256 shows as 26%. A rateB of 0 formats to a percent
                // string such as "0%", which setValueText does not blank.
                DecimalFormat pctStyle = (DecimalFormat) DecimalFormat.getPercentInstance();
                pctStyle.setMaximumFractionDigits(0);
                setValueText(percentageText, pctStyle.format(account.rateB));

                // A "0" stop loss leaves this field empty while the check above shows off.
                setValueText(stopLossEdit, account.stopLoss);
            }

            if (field == null || field == AccountEvent.AccountField.enStopProfit) {

                if (TextUtils.isEmpty(account.stopProfit) || account.stopProfit.equals("0")) {
                    if (stopProfitCheck != null) {
                        stopProfitCheck.setImageResource(R.drawable.check_box_close);
                        stopProfitCheck.setTag(false);
                    }

                } else {
                    if (stopProfitCheck != null) {
                        stopProfitCheck.setImageResource(R.drawable.check_box_open);
                        stopProfitCheck.setTag(true);
                    }
                }

                setValueText(stopProfitEdit, account.stopProfit);
            }

            if (field == null || field == AccountEvent.AccountField.enDailyStopLoss) {

                if (TextUtils.isEmpty(account.dailyStopLoss) || account.dailyStopLoss.equals("0")) {
                    if (dailyStopLossCheck != null) {
                        dailyStopLossCheck.setImageResource(R.drawable.check_box_close);
                        dailyStopLossCheck.setTag(false);
                    }
                } else {
                    if (dailyStopLossCheck != null) {
                        dailyStopLossCheck.setImageResource(R.drawable.check_box_open);
                        dailyStopLossCheck.setTag(true);
                    }
                }

                setValueText(dailyStopLossEdit, account.dailyStopLoss);
            }

            if (field == null || field == AccountEvent.AccountField.enTrailingStop) {
                // An empty trailing stop shows "1"; a "0" goes through setValueText and is
                // blanked.
                if (TextUtils.isEmpty(account.trailingStop)) {
                    trailingStopEdit.setText("1");
                } else {
                    setValueText(trailingStopEdit, account.trailingStop);
                }

                // The check follows the parsed value: above zero is on, zero or negative is off.
                // An empty value, or one Float.valueOf cannot parse, leaves the image and tag as
                // they were, and while the tag stays unset the trailing-stop click listener
                // ignores taps.
                if (!TextUtils.isEmpty(account.trailingStop)) {
                    try {
                        float stopValue = Float.valueOf(account.trailingStop);

                        if (stopValue > 0) {
                            trailingStopCheck.setImageResource(R.drawable.check_box_open);
                            trailingStopCheck.setTag(true);
                        } else {
                            trailingStopCheck.setImageResource(R.drawable.check_box_close);
                            trailingStopCheck.setTag(false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }


    }

    /**
     * Refreshes the read-only parts: the trading-mode and no-average-down images and the margin
     * and hint texts. It runs on a full refresh and for enPassiveFields events.
     */
    private void updatePassiveFields(Account account) {
        if (tradingModeCheck != null) {
            // isDayTradeOrTrading decides the open image and a null account shows closed; for the
            // next image, noAvgDown of exactly 1 is on and any other value is off.
            if (account != null && account.isDayTradeOrTrading()) {
                tradingModeCheck.setImageResource(R.drawable.check_box_open);
            } else {
                tradingModeCheck.setImageResource(R.drawable.check_box_close);
            }

            if (account != null && account.noAvgDown == 1) {
                lossNoAppendCheck.setImageResource(R.drawable.check_box_open);
            } else {
                lossNoAppendCheck.setImageResource(R.drawable.check_box_close);
            }

            // A disabled view always ends with the disabled image, overriding the open or closed
            // one set above.
            if (!tradingModeCheck.isEnabled())
                tradingModeCheck.setImageResource(R.drawable.check_box_disabled);
        }

        if (account == null) {
            setLongText(marginEdit, 0);
            // Both hints use the configuration_hint_stopLoss template; the stop-profit hint is
            // filled from amountLimitC.
            stopLossHint.setText(BaseApplication.getInstance().getResources().getString(R.string.configuration_hint_stopLoss, "0"));
            stopProfitHint.setText(BaseApplication.getInstance().getResources().getString(R.string.configuration_hint_stopLoss, "0"));
        } else {
            // Limits are truncated toward zero by the long cast, so 1500.9 shows as 1500; a zero
            // or negative margin blanks marginEdit.
            setLongText(marginEdit, (long) account.amountLimitA);
            stopLossHint.setText(BaseApplication.getInstance().getResources().getString(R.string.configuration_hint_stopLoss, (long) account.amountLimitB + ""));
            stopProfitHint.setText(BaseApplication.getInstance().getResources().getString(R.string.configuration_hint_stopLoss, (long) account.amountLimitC + ""));
        }

    }

    /**
     * Switches one stock setting between scale 0 and scale 1 and returns the value to display for
     * the new scale. stockMode 0, 1 and 2 select the aStock, hkStock and usStock settings; any
     * other mode matches no case and still sends a request with defaultQuantities left as
     * constructed.
     */
    public String changeStockScale(int stockMode, int scale){
        // The minimum comes from the cached "MIN_QTY" preference, a JSON object, with this literal
        // as the fallback passed to getPref; Gson maps it onto an AccountInfo and a getter picks
        // one entry.
        String json = PrefCache.getInstance().getPref("MIN_QTY", PrefConstants.cacheName, "{\n" + " \"S\" : \"100\",\n" + " \"F\" : \"1\", \n" + " \"FX\" : \"1000\",\n"
                + " \"FI\" : \"1\",\n" + " \"FC\" : \"1\"\n" + "}");
        AccountInfo accountInfo = new Gson().fromJson(json, new TypeToken<AccountInfo>() {
        }.getType());
        String minQtyStr = accountInfo.getSecondaryCode();
        // Scale 1 uses a minimum of "0", so only the scale-0 value is raised to the configured
        // minimum.
        if (scale == 1){
            minQtyStr = "0";
        }
        String result = "";
        try{
            Account account = getAccount();
            AccountSettingParams params = new AccountSettingParams();

            switch (stockMode) {
                case 0:
                    if(scale == 0){
                        result = account.accountConfig.getAStockCode();
                        // A stored value below the minimum is replaced before it is returned: with
                        // a minimum of 10 and a stored "4", the code becomes "10" and "10" is
                        // returned; a stored "25" is returned unchanged.
                        if(CommonUtils.parseLongSafe(result) < Long.valueOf(minQtyStr)){
                            account.accountConfig.setAStockCode(minQtyStr);
                        }
                        result = account.accountConfig.getAStockCode();
                    }else{
                        result = account.accountConfig.getAStockQty();
                        if(CommonUtils.parseLongSafe(result) < Long.valueOf(minQtyStr)){
                            account.accountConfig.setAStockQty(minQtyStr);
                        }
                        result = account.accountConfig.getAStockQty();
                    }
                    // The request carries whatever setAStockScale returns, and that setter runs
                    // after the value above has been adjusted in the config.
                    params.defaultQuantities = account.accountConfig.setAStockScale(scale);
                    break;
                case 1:
                    if(scale == 0){
                        result = account.accountConfig.getHkStockCode();
                        if(CommonUtils.parseLongSafe(result) < Long.valueOf(minQtyStr)){
                            account.accountConfig.setHkStockCode(minQtyStr);
                        }
                        result = account.accountConfig.getHkStockCode();
                    }else{
                        result = account.accountConfig.getHkStockQty();
                        if(CommonUtils.parseLongSafe(result) < Long.valueOf(minQtyStr)){
                            account.accountConfig.setHkStockQty(minQtyStr);
                        }
                        result = account.accountConfig.getHkStockQty();
                    }
                    params.defaultQuantities = account.accountConfig.setHkStockScale(scale);
                    break;
                case 2:
                    if(scale == 0){
                        result = account.accountConfig.getUsStockCode();
                        if(CommonUtils.parseLongSafe(result) < Long.valueOf(minQtyStr)){
                            account.accountConfig.setUsStockCode(minQtyStr);
                        }
                        result = account.accountConfig.getUsStockCode();
                    }else{
                        result = account.accountConfig.getUsStockQty();
                        if(CommonUtils.parseLongSafe(result) < Long.valueOf(minQtyStr)){
                            account.accountConfig.setUsStockQty(minQtyStr);
                        }
                        result = account.accountConfig.getUsStockQty();
                    }
                    params.defaultQuantities = account.accountConfig.setUsStockScale(scale);
                    break;
            }
            // isSending is set and the request sent only after the switch completed without an
            // exception.
            isSending = true;
            getConnectManager().sendAccountSetting(getAccount(), params);
        }catch (Exception e){
            // Any exception, such as a NumberFormatException from a minimum that is not a whole
            // number, shows the minimum-quantity toast; result then holds whatever was read before
            // the failure, or "".
            new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtyStr)));
        }
        return result;
    }

    /**
     * Validates and saves a new value for one stock setting. Scale 0 writes the code value and
     * checks the configured minimum; scale 1 writes the quantity value with a minimum of "0".
     */
    private void setStockQuantity(String textValue, int stockMode, int scale) {
        String json = PrefCache.getInstance().getPref("MIN_QTY", PrefConstants.cacheName, "{\n" + " \"S\" : \"100\",\n" + " \"F\" : \"1\", \n" + " \"FX\" : \"1000\",\n"
                + " \"FI\" : \"1\",\n" + " \"FC\" : \"1\"\n" + "}");
        AccountInfo accountInfo = new Gson().fromJson(json, new TypeToken<AccountInfo>() {
        }.getType());
        String minQtyStr = accountInfo.getSecondaryCode();
        if (scale == 1){
            minQtyStr = "0";
        }
        try {
            // Null or empty input counts as "0", which fails any positive minimum and shows the
            // error toast.
            if (textValue == null || textValue.length() == 0) {
                textValue = "0";
            }
            // Long.valueOf rejects decimals and text: "12.5" throws and ends in the catch, which
            // shows the same toast, so nothing is sent.
            if (Long.valueOf(textValue) < Long.valueOf(minQtyStr)) {
                new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtyStr)));
                return;
            }

            Account account = getAccount();

            AccountSettingParams params = new AccountSettingParams();
            // stockMode picks the setting as in changeStockScale; the setter's return value
            // becomes defaultQuantities.
            switch (stockMode) {
                case 0:
                    if(scale == 0){
                        params.defaultQuantities = account.accountConfig.setAStockCode(textValue);
                    }else{
                        params.defaultQuantities = account.accountConfig.setAStockQty(textValue);
                    }
                    break;
                case 1:
                    if(scale == 0){
                        params.defaultQuantities = account.accountConfig.setHkStockCode(textValue);
                    }else{
                        params.defaultQuantities = account.accountConfig.setHkStockQty(textValue);
                    }
                    break;
                case 2:
                    if(scale == 0){
                        params.defaultQuantities = account.accountConfig.setUsStockCode(textValue);
                    }else{
                        params.defaultQuantities = account.accountConfig.setUsStockQty(textValue);
                    }
                    break;
            }
            // isSending is set only once validation passed, just before the request.
            isSending = true;
            getConnectManager().sendAccountSetting(getAccount(), params);
        } catch (Exception e) {
            new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtyStr)));
        }
    }

    /**
     * Saves the primary default quantity in the same flow as setStockQuantity, with the minimum
     * taken from getPrimaryCode of the parsed preference. With a minimum of 10, input "8" shows
     * the toast and sends nothing, while "12" is written with setPrimaryCode and sent.
     */
    private void setPrimaryQuantity(String primaryCodeQtyStr) {
        String json = PrefCache.getInstance().getPref("MIN_QTY", PrefConstants.cacheName, "{\n" + " \"S\" : \"100\",\n" + " \"F\" : \"1\", \n" + " \"FX\" : \"1000\",\n"
                + " \"FI\" : \"1\",\n" + " \"FC\" : \"1\"\n" + "}");
        AccountInfo accountInfo = new Gson().fromJson(json, new TypeToken<AccountInfo>() {
        }.getType());
        String minQtyStr = accountInfo.getPrimaryCode();
        try {
            if (primaryCodeQtyStr == null || primaryCodeQtyStr.length() == 0) {
                primaryCodeQtyStr = "0";
            }
            if (Long.valueOf(primaryCodeQtyStr) < Long.valueOf(minQtyStr)) {
                new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtyStr)));
                return;
            }

            Account account = getAccount();
            AccountSettingParams params = new AccountSettingParams();
            params.defaultQuantities = account.accountConfig.setPrimaryCode(primaryCodeQtyStr);

            isSending = true;
            getConnectManager().sendAccountSetting(getAccount(), params);
        } catch (Exception e) {
            new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtyStr)));
        }
    }

    /**
     * Same flow for the secondary quantity, with its minimum from getCurrency of the parsed
     * preference and the value written with setCurrency.
     */
    private void setSecondaryQuantity(String currencyStr) {
        String json = PrefCache.getInstance().getPref("MIN_QTY", PrefConstants.cacheName, "{\n" + " \"S\" : \"100\",\n" + " \"F\" : \"1\", \n" + " \"FX\" : \"1000\",\n"
                + " \"FI\" : \"1\",\n" + " \"FC\" : \"1\"\n" + "}");
        AccountInfo accountInfo = new Gson().fromJson(json, new TypeToken<AccountInfo>() {
        }.getType());
        String minQtyStr = accountInfo.getCurrency();
        try {
            if (currencyStr == null || currencyStr.length() == 0) {
                currencyStr = "0";
            }
            if (Long.valueOf(currencyStr) < Long.valueOf(minQtyStr)) {
                new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtyStr)));
                return;
            }

            Account account = getAccount();
            AccountSettingParams params = new AccountSettingParams();
            params.defaultQuantities = account.accountConfig.setCurrency(currencyStr);

            isSending = true;
            getConnectManager().sendAccountSetting(getAccount(), params);
        } catch (Exception e) {
            new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtyStr)));
        }
    }

    /**
     * Same flow for the default amount, which didClickedButton has already stripped of leading
     * zeros; its minimum comes from getSecondaryCode, the same getter changeStockScale uses.
     */
    private void setDefaultMoney(String defaultMoneyStr) {
        String json = PrefCache.getInstance().getPref("MIN_QTY", PrefConstants.cacheName, "{\n" + " \"S\" : \"100\",\n" + " \"F\" : \"1\", \n" + " \"FX\" : \"1000\",\n"
                + " \"FI\" : \"1\",\n" + " \"FC\" : \"1\"\n" + "}");
        AccountInfo accountInfo = new Gson().fromJson(json, new TypeToken<AccountInfo>() {
        }.getType());
        String minQtyStr = accountInfo.getSecondaryCode();

        try {
            if (defaultMoneyStr == null || defaultMoneyStr.length() == 0) {
                defaultMoneyStr = "0";
            }
            if (Long.valueOf(defaultMoneyStr) < Long.valueOf(minQtyStr)) {
                new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtyStr)));
                return;
            }

            Account account = getAccount();
            AccountSettingParams params = new AccountSettingParams();
            params.defaultQuantities = account.accountConfig.setSecondaryCode(defaultMoneyStr);

            isSending = true;
            getConnectManager().sendAccountSetting(getAccount(), params);
        } catch (Exception e) {
            new ToastTask().execute(String.format(BaseApplication.getInstance().getResources().getString(R.string.setting_quantity_error_msg), String.valueOf(minQtyStr)));
        }
    }

    /**
     * Sends a new stop-loss amount. Null, empty, or text equal to the dollar string for
     * getCurrentMarket() becomes "0", which clears the stop; the check listener relies on this by
     * passing null.
     */
    private void setStopLoss(String textValue) {

        if (textValue == null || textValue.length() == 0 || textValue.equals(AppSettings.Market.getAppMarket().getDollar(getCurrentMarket())))
            textValue = "0";

        try {
            // Long.valueOf normalises the text, so "007" is sent as "7"; text that is not a whole
            // number, such as "12.5", throws and is dropped by the empty catch, with nothing sent
            // and isSending unchanged.
            textValue = Long.valueOf(textValue).toString();

            // Records the field's current text, not the value being sent.
            lastStopLoss = stopLossEdit.getText().toString();

            isSending = true;
            AccountSettingParams params = new AccountSettingParams();
            params.stopLoss = textValue;
            getConnectManager().sendAccountSetting(getAccount(), params);
        } catch (NumberFormatException ex) {

        }

    }

    /**
     * Same flow as setStopLoss, sending the value in params.stopWin.
     */
    private void setStopProfit(String textValue) {

        if (textValue == null || textValue.length() == 0 || textValue.equals(AppSettings.Market.getAppMarket().getDollar(getCurrentMarket())))
            textValue = "0";

        try {
            textValue = Long.valueOf(textValue).toString();

            lastStopProfit = stopProfitEdit.getText().toString();

            isSending = true;

            AccountSettingParams params = new AccountSettingParams();
            params.stopWin = textValue;
            getConnectManager().sendAccountSetting(getAccount(), params);
        } catch (NumberFormatException ex) {

        }

    }

    /**
     * Same flow as setStopLoss, sending the value in params.dailyStopLoss.
     */
    private void setDailyStopLoss(String textValue) {

        if (textValue == null || textValue.length() == 0 || textValue.equals(AppSettings.Market.getAppMarket().getDollar(getCurrentMarket())))
            textValue = "0";

        try {
            textValue = Long.valueOf(textValue).toString();

            lastDailyStopLoss = dailyStopLossEdit.getText().toString();

            isSending = true;
            AccountSettingParams params = new AccountSettingParams();
            params.dailyStopLoss = textValue;
            getConnectManager().sendAccountSetting(getAccount(), params);
        } catch (NumberFormatException ex) {

        }

    }

    /**
     * Sends a trailing stop between 0 and 100 inclusive as a decimal string.
     */
    private void setTrailingStop(String maxPositionPercentStr) {

        if (maxPositionPercentStr == null || maxPositionPercentStr.length() == 0) {
            maxPositionPercentStr = "0";
        }

        // -1 marks an unparseable value so the range check rejects it: "abc" leaves -1 and shows
        // the out-of-range toast.
        double value = -1;
        try {
            value = Double.parseDouble(maxPositionPercentStr);
        } catch (NumberFormatException ex) {
        }

        // The value is re-rendered by String.valueOf(double), so input "5" is sent as "5.0" and
        // null or empty input as "0.0", which is how the check listener turns the stop off.
        maxPositionPercentStr = String.valueOf(value);

        // Values such as 100.5 or -2 show the toast and send nothing.
        if (value < 0 || value > 100) {
            new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.configuration_toast_trailingstop_not_in_range));
            return;
        }


        lastTrailingStop = trailingStopEdit.getText().toString();

        isSending = true;

        AccountSettingParams params = new AccountSettingParams();
        params.trailingStop = maxPositionPercentStr;
        getConnectManager().sendAccountSetting(getAccount(), params);

    }

    /**
     * Requests the opposite trading type: tradingType 1 becomes 0 and any other value becomes 1.
     * onStart is reported even when there is no account and nothing is sent.
     */
    private void toggleTradingMode() {

        if (listener != null)
            listener.onStart(AccountEvent.AccountField.enTradingMode);

        Account account = getAccount();

        if (account != null) {
            isSending = true;

            AccountSettingParams params = new AccountSettingParams();
            params.tradingType = account.tradingType == 1 ? 0 : 1;
            getConnectManager().sendAccountSetting(getAccount(), params);
            // Set after sending so onEvent treats the next enTradingMode result as the answer to
            // this request.
            pendingUpdate = true;
        }
    }

    /**
     * Requests the opposite of account.noAvgDown. Any value other than 1 counts as off.
     */
    private void toggleLossNoAppend() {
        Account account = getAccount();
        if (account != null) {
            isSending = true;
            AccountSettingParams params = new AccountSettingParams();
            params.noAvgDown = account.noAvgDown == 1 ? 0 : 1;
            getConnectManager().sendAccountSetting(getAccount(), params);
            pendingUpdate = true;
        }
    }

    /**
     * Title for the listener report, chosen by which quantity field is current and by the quote
     * manager's current market. Only FX, FC, FT and SC have titles; other markets, other fields or
     * a null currentEdit give null.
     */
    private String getEditTitle() {

        String editTitle = null;
        EditText clickedEdit = currentEdit;
        AppSettings.Market market = DataManager.getInstance().getQuoteManager().getCurrentMarket().getMarket();
        if (clickedEdit == quantityEdit) {
            if (market == AppSettings.Market.FX) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_fx_quantity);
            } else if (market == AppSettings.Market.FC) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_fc_quantity);
            } else if (market == AppSettings.Market.FT) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_ft_quantity);
            } else if (market == AppSettings.Market.SC) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_sc_quantity);
            }
        } else if (clickedEdit == secondaryQuantityEdit) {
            if (market == AppSettings.Market.FX) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_fx_quantity2);
            } else if (market == AppSettings.Market.FC) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_fc_quantity2);
            } else if (market == AppSettings.Market.FT) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_ft_quantity2);
            } else if (market == AppSettings.Market.SC) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_sc_quantity2);
            }
        } else if (clickedEdit == moneyEdit) {
            if (market == AppSettings.Market.FX) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_fx_money);
            } else if (market == AppSettings.Market.FC) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_fc_money);
            } else if (market == AppSettings.Market.FT) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_ft_money);
            } else if (market == AppSettings.Market.SC) {
                editTitle = BaseApplication.getInstance().getString(R.string.configuration_title_sc_money);
            }
        }
        return editTitle;
    }

    /**
     * Always returns SubMarket.None, so the stop setters compare input with the dollar string for
     * that value.
     */
    private AppSettings.SubMarket getCurrentMarket() {
        return AppSettings.SubMarket.None;
    }

    /**
     * Builds the single popup reused for every field; its button callback routes the confirmed
     * text to the setter for that field.
     */
    private void initPopupEdit() {
        popupEdit = new Popup_Edit(context);
        // Dismissing the popup does nothing here, so a dismissed edit sends nothing and leaves
        // currentEdit as it was.
        popupEdit.setOnDismissListener(new PopupDialog.DismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        popupEdit.setButtonText(context.getResources().getString(R.string.configuration_popup_btn_title));
        popupEdit.setEditTextBackground(R.drawable.selector_edittext_background);
        popupEdit.setEditTextColor(Color.BLACK);
        popupEdit.setCallback(new Popup_Edit.Popup_Edit_Callback() {

            @Override
            public void didClickedButton(EditText editText, String textValue) {
                // currentEdit is set to the popup's field before sending, so onEvent can match the
                // result to it.
                currentEdit = editText;
                // These two checks stand outside the else-if chain below, but editText equals at
                // most one field, so at most one setter runs.
                if (currentEdit == quantityEdit) {
                    setPrimaryQuantity(textValue);
                }
                if (currentEdit == secondaryQuantityEdit) {
                    setSecondaryQuantity(textValue);

                }
                if (currentEdit == moneyEdit) {
                    // Strips leading zeros: "0050" becomes "50", and "000" becomes an empty
                    // string, which setDefaultMoney treats as "0".
                    String strMoney = textValue.replaceFirst("^0*", "");
                    setDefaultMoney(strMoney);
                } else if (currentEdit == aStockEdit) {
                    // The unit label's text gives the scale: 1 when it equals stock_hand_unit,
                    // else 0.
                    setStockQuantity(textValue, 0, aStockUnit.getText().toString().equals(BaseApplication.getInstance().getString(R.string.stock_hand_unit))?1:0);
                }else if (currentEdit == hkStockEdit) {
                    setStockQuantity(textValue, 1, hkStockUnit.getText().toString().equals(BaseApplication.getInstance().getString(R.string.stock_hand_unit))?1:0);
                }else if (currentEdit == usStockEdit) {
                    setStockQuantity(textValue, 2, usStockUnit.getText().toString().equals(BaseApplication.getInstance().getString(R.string.stock_hand_unit))?1:0);
                } else if (currentEdit == stopLossEdit) {
                    setStopLoss(textValue);
                } else if (currentEdit == stopProfitEdit) {
                    setStopProfit(textValue);
                } else if (currentEdit == dailyStopLossEdit) {
                    setDailyStopLoss(textValue);
                } else if (currentEdit == trailingStopEdit) {
                    setTrailingStop(textValue);
                }
            }
        });
    }

    /**
     * Both accessors defer to the fragment on each call, so they reflect whatever account and
     * connection it holds at that moment.
     */
    public Account getAccount() {
        return fragment.getAccountReport();
    }

    public ConnectManager getConnectManager() {
        return fragment.getConnectManager();
    }

    /**
     * Adds this editor to the event bus of the application's connect manager so onEvent receives
     * account results; unregister removes it.
     */
    public void register() {
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
    }

    public void unregister() {
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
    }

    /**
     * Consumes ACTION_UP and returns false for every other action, so presses and moves still
     * reach the field while the release opens the popup instead of the field's own tap handling.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                    scrollToEdit(v);

                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Set by setScrollView; scrollToEdit uses scrollView both for the delayed post and for the
     * scroll, so it must be set before the first tap.
     */
    private ScrollView scrollView;
    private View messageView;
    /**
     * The initializer runs before the constructor body, which replaces this 0 with the computed
     * threshold.
     */
    private int scrollThreshold = 0;
    /**
     * Waits 300 ms, then scrolls a low field into view and opens the popup.
     */
    private void scrollToEdit(final View v) {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] tlocation = {0, 0};
                v.getLocationInWindow(tlocation);
                // A field whose window top is at 1300 with a threshold of 1020 scrolls the view by
                // 280; a field at or above the threshold is not scrolled.
                if (tlocation[1] > scrollThreshold) {
                    scrollView.scrollBy(0, tlocation[1] - scrollThreshold);
                }
                LogUtils.debug("tinghelp", "tlocation" + tlocation[1] + "scroll" + scrollThreshold);

                // The popup opens after the scroll, so showPopupEdit reads the field's new
                // location.
                showPopupEdit(v);
            }
        }, 300);
    }

    /**
     * Positions and configures the popup for the tapped field, then shows it. Only the trailing
     * stop gets a decimal keypad and an input filter; other fields use the normal keypad.
     */
    private void showPopupEdit(View v) {

        Activity currentActivity = BaseApplication.getInstance().getCurrentActivity();

        // 获取status_bar_height资源的ID
        int resourceId = currentActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSize = currentActivity.getResources().getDimensionPixelSize(resourceId);
        int[] location = {0, 0};
        v.getLocationInWindow(location);
        // Left and top come from the window location, with top raised by the status bar height;
        // the field's width and height fill the other two Rect arguments.
        Rect mRect = new Rect(location[0], location[1] - dimensionPixelSize, v.getWidth(), v.getHeight());
        popupEdit.setRect(mRect);

        // Each branch sets both affixes to empty strings; the stock fields match no branch and
        // keep whatever the popup last held.
        if (v == quantityEdit) {
            popupEdit.setPrefixStr("");
            popupEdit.setPostfixStr("");
        } else if (v == secondaryQuantityEdit) {
            popupEdit.setPrefixStr("");
            popupEdit.setPostfixStr("");
        } else if (v == moneyEdit) {
            popupEdit.setPrefixStr("");
            popupEdit.setPostfixStr("");
        } else if (v == stopLossEdit || v == stopProfitEdit || v == dailyStopLossEdit) {
            popupEdit.setPrefixStr("");
            popupEdit.setPostfixStr("");
        } else if (v == trailingStopEdit) {
            popupEdit.setPrefixStr("");
            popupEdit.setPostfixStr("");
        }

        if (v == trailingStopEdit) {
            popupEdit.setInputView(new NumberKeyboard(context, NumberKeyboard.NumberType.Decimal));
            // A new watcher is installed each time the trailing stop opens; it remembers the last
            // accepted text and returns it whenever new text is rejected.
            popupEdit.setTextChangedWatcher(new Popup_Edit.TextChangedWatcher() {

                private String lastValue = null;

                @Override
                public String onTextChanged(EditText editText, String newValue) {
                    if (editText == trailingStopEdit) {
                        if (lastValue == null)
                            lastValue = newValue;

                        // A percent sign is ignored for the check; the rest must be empty or
                        // digits with an optional point and at most two decimals. "12.34", "12."
                        // and "12" pass, while ".5" and "1.234" revert to the previous text.
                        String value = newValue.replaceAll("%", "");

                        if (TextUtils.isEmpty(value)) {
                            lastValue = newValue;
                        } else if (value.matches("[0-9]+\\.?[0-9]{0,2}")) {
                            lastValue = newValue;
                        } else {
                            newValue = lastValue;
                        }
                    }

                    return newValue;
                }
            });

        } else {
            // A watcher left from a trailing-stop edit returns other fields' text unchanged, since
            // it only filters trailingStopEdit.
            popupEdit.setInputView(new NumberKeyboard(context, NumberKeyboard.NumberType.Normal));
        }

        popupEdit.show((EditText) v);
    }


    public void setScrollView(ScrollView scrollView, View messageView) {
        this.messageView = messageView;
        this.scrollView = scrollView;

    }

    public void setListener(TradeHelpListener listener) {
        this.listener = listener;
    }

    /**
     * Wires the check images; the constructor does not call it. A tap on an on check clears that
     * stop by sending an empty value, and a tap on an off check scrolls to the field and opens the
     * popup to enter one.
     */
    public void initCheckListeners() {

        if (stopLossCheck != null) {
            stopLossCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tag not yet set by updateFields counts as unticked.
                    if (Boolean.TRUE.equals(stopLossCheck.getTag())) {
                        // Null becomes "0" in setStopLoss, which turns the stop off.
                        setStopLoss((String) null);
                    } else {
                        scrollToEdit(stopLossEdit);
                    }

                    // Set after either branch so onEvent can match the clear result; a popup
                    // confirmation sets it again to the same field.
                    currentEdit = stopLossEdit;
                }
            });
        }
        if (stopProfitCheck != null) {
            stopProfitCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (Boolean.TRUE.equals(stopProfitCheck.getTag())) {
                        setStopProfit(null);
                    } else {
                        scrollToEdit(stopProfitEdit);
                    }

                    currentEdit = stopProfitEdit;
                }
            });
        }

        if (trailingStopCheck != null) {
            trailingStopCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Unlike the other stop checks, a null tag makes this tap do nothing,
                    // currentEdit included; the tag is set only once updateFields has parsed a
                    // trailing stop.
                    Boolean b = (Boolean) trailingStopCheck.getTag();
                    if (b != null) {
                        if (b) {
                            // Null reaches setTrailingStop as "0" and is sent as "0.0".
                            setTrailingStop((String) null);
                        } else {
                            scrollToEdit(trailingStopEdit);
                        }

                        currentEdit = trailingStopEdit;
                    }
                }
            });
        }

        if (dailyStopLossCheck != null) {
            dailyStopLossCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (Boolean.TRUE.equals(dailyStopLossCheck.getTag())) {
                        setDailyStopLoss(null);
                    } else {
                        scrollToEdit(dailyStopLossEdit);
                    }

                    currentEdit = dailyStopLossEdit;
                }
            });
        }

        if (lossNoAppendCheck != null) {
            lossNoAppendCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Turning no-average-down off asks for confirmation first, while turning it on
                    // sends at once. Only the close button's callback sends; cancel has none.
                    if (getAccount().noAvgDown == 1) {
                        ArrayList<DialogButton> btns = new ArrayList<>();
                        btns.add(new DialogButton(R.string.cancel, "0", null));
                        btns.add(new DialogButton(R.string.btn_close, "1", new DialogButton.DismissCallback() {
                            @Override
                            public void beforeDismiss() {
                                toggleLossNoAppend();
                            }
                        }));
                        ForexApplication.getInstance2().getMainActivity().showMessage("", ForexApplication.getInstance2().getString(R.string.trade_help_loss_no_append_close_msg), btns, Gravity.CENTER);
                    } else {
                        toggleLossNoAppend();
                    }

                }
            });
        }

        if (tradingModeCheck != null) {
            tradingModeCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Account account = getAccount();

                    // A company day-trade account only gets an informational message and no
                    // request.
                    if (account.isCompanyDayTrade()) {
                        MainActivity activity = ForexApplication.getInstance2().getMainActivity();
                        activity.showMessage2("", activity.getString(R.string.trade_help_day_trading_t0_tips));
                        return;
                    }

                    // Switching off is immediate; switching on waits for the confirm button in the
                    // dialog.
                    if (account.isDayTradeOrTrading()) {
                        toggleTradingMode();

                    } else {
                        ArrayList<DialogButton> btns = new ArrayList<DialogButton>();
                        btns.add(new DialogButton(R.string.cancel, "0", null));
                        btns.add(new DialogButton(R.string.configuration_popup_day_trading_mode_switch_on, "1", new DialogButton.DismissCallback() {

                            @Override
                            public void beforeDismiss() {
                                toggleTradingMode();
                            }
                        }));

                        ForexApplication.getInstance2().getMainActivity().showMessage(ForexApplication.getInstance2().getString(R.string.configuration_popup_day_trading_mode_title), ForexApplication.getInstance2().getString(R.string.configuration_popup_day_trading_mode_description), btns);
                    }
                }
            });
        }
    }

    /**
     * Handles account-setting results. Code 1 is treated as an error for whatever field is current
     * and skips the account filter; other codes are dropped unless event.account is the very
     * object the fragment holds now, and are then matched against currentEdit and the event's
     * field.
     */
    public void onEvent(final AccountEvent event) {
        if (event.code != 1) {
            Account account = getAccount();
            // Reference comparison: an event carrying an equal but separate Account instance is
            // ignored.
            if (event.account == null || account == null || event.account != account) {
                return;
            }
        }

        // Reset for every event that passed the filter, before posting to the UI thread, whether
        // or not a branch below handles it.
        isSending = false;

        // The view updates and listener calls run through runOnUiThread on the application's
        // current activity.
        BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (event.code == 1) {

                    // The title reflects currentEdit before it is cleared; for stop fields or no
                    // current field it is null.
                    String title = getEditTitle();
                    listener.onError(null, title, event.message);

                    // Cleared so a later result is not matched to the failed field.
                    currentEdit = null;
                } else {
                    Account currentAccount = getAccount();
                    // A default-quantity result is reported only when the current field is one of
                    // the six quantity or amount fields; otherwise no branch below handles it.
                    if ((event.field == AccountEvent.AccountField.enDefQty) && (currentEdit == quantityEdit || currentEdit == secondaryQuantityEdit || currentEdit == moneyEdit || currentEdit == aStockEdit || currentEdit == hkStockEdit || currentEdit == usStockEdit)) {
                        if (currentEdit == quantityEdit) {
                            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_default_quantity_ok),
                                    CommonUtils.addThousandsSeparator(currentAccount.accountConfig.getPrimaryCode()));

                            listener.onSuccess(AccountEvent.AccountField.enDefQty, getEditTitle(), message);
                        }

                        // A separate if rather than else-if, but only one of these comparisons can
                        // be true for a given currentEdit.
                        if (currentEdit == secondaryQuantityEdit) {
                            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_default_quantity2_ok),
                                    CommonUtils.addThousandsSeparator(currentAccount.accountConfig.getCurrency()));

                            listener.onSuccess(AccountEvent.AccountField.enDefQty, getEditTitle(), message);
                        } else if (currentEdit == moneyEdit) {
                            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_default_money_ok),
                                    CommonUtils.addThousandsSeparator(currentAccount.accountConfig.getSecondaryCode()));

                            listener.onSuccess(AccountEvent.AccountField.enDefQty, getEditTitle(), message);
                        } else if (currentEdit == aStockEdit) {
                            // Stock results use the default-money message with the value matching
                            // the stored scale: the code value for scale 0, the quantity value
                            // otherwise, passed through addThousandsSeparator.
                            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_default_money_ok),
                                    CommonUtils.addThousandsSeparator(currentAccount.accountConfig.getAStockScale() == 0 ? currentAccount.accountConfig.getAStockCode() : currentAccount.accountConfig.getAStockQty()));

                            listener.onSuccess(AccountEvent.AccountField.enDefQty, getEditTitle(), message);
                        } else if (currentEdit == hkStockEdit) {
                            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_default_money_ok),
                                    CommonUtils.addThousandsSeparator(currentAccount.accountConfig.getHkStockScale() == 0 ? currentAccount.accountConfig.getHkStockCode() : currentAccount.accountConfig.getHkStockQty()));

                            listener.onSuccess(AccountEvent.AccountField.enDefQty, getEditTitle(), message);
                        } else if (currentEdit == usStockEdit) {
                            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_default_money_ok),
                                    CommonUtils.addThousandsSeparator(currentAccount.accountConfig.getUsStockScale() == 0 ? currentAccount.accountConfig.getUsStockCode() : currentAccount.accountConfig.getUsStockQty()));

                            listener.onSuccess(AccountEvent.AccountField.enDefQty, getEditTitle(), message);
                        }
                        // Refreshes only the quantity section, then clears currentEdit so a later
                        // unrelated result is not reported for this field.
                        updateFields(currentAccount, AccountEvent.AccountField.enDefQty);
                        currentEdit = null;
                    } else if ((event.field == AccountEvent.AccountField.enStopLoss) && (currentEdit == stopLossEdit)) {
                        lastStopLoss = stopLossEdit.getText().toString();

                        // A null or "0" stop loss is reported with the equal-zero message instead
                        // of an amount.
                        if (event.account.stopLoss != null && !event.account.stopLoss.equals("0")) {
                            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_position_stop_loss_ok),
                                    CommonUtils.addThousandsSeparator(event.account.stopLoss));

                            listener.onSuccess(AccountEvent.AccountField.enStopLoss, null, message);
                        } else {
                            listener.onSuccess(AccountEvent.AccountField.enStopLoss, null,
                                    BaseApplication.getInstance().getResources().getString(R.string.configuration_alert_message_stoploss_equal_zero));
                        }
                        updateFields(currentAccount, AccountEvent.AccountField.enStopLoss);
                        currentEdit = null;
                    } else if ((event.field == AccountEvent.AccountField.enStopProfit) && (currentEdit == stopProfitEdit)) {
                        lastStopProfit = stopProfitEdit.getText().toString();

                        if (event.account.stopProfit != null && !event.account.stopProfit.equals("0")) {
                            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_position_stop_loss_ok),
                                    CommonUtils.addThousandsSeparator(event.account.stopProfit));

                            listener.onSuccess(AccountEvent.AccountField.enStopProfit, null, message);

                        } else {
                            listener.onSuccess(AccountEvent.AccountField.enStopProfit, null,
                                    BaseApplication.getInstance().getResources().getString(R.string.configuration_alert_message_stoploss_equal_zero));
                        }

                        updateFields(currentAccount, AccountEvent.AccountField.enStopProfit);
                        currentEdit = null;
                    } else if ((event.field == AccountEvent.AccountField.enDailyStopLoss) && (currentEdit == dailyStopLossEdit)) {

                        lastDailyStopLoss = dailyStopLossEdit.getText().toString();

                        // Only the exact string "0" takes the equal-zero message; any other value
                        // is reported as the new daily limit.
                        if (event.account.dailyStopLoss.equals("0")) {
                            listener.onSuccess(AccountEvent.AccountField.enDailyStopLoss, null,
                                    BaseApplication.getInstance().getResources().getString(R.string.configuration_alert_message_stoploss_equal_zero));
                        } else {
                            String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_daily_stop_loss_ok),
                                    CommonUtils.addThousandsSeparator(event.account.dailyStopLoss));

                            listener.onSuccess(AccountEvent.AccountField.enDailyStopLoss, null, message);
                        }

                        updateFields(currentAccount, AccountEvent.AccountField.enDailyStopLoss);
                        currentEdit = null;
                    } else if ((event.field == AccountEvent.AccountField.enTrailingStop) && (currentEdit == trailingStopEdit)) {

                        lastTrailingStop = trailingStopEdit.getText().toString();

                        // The trailing stop is inserted as held on the event's account, without a
                        // thousands separator.
                        String message = String.format(BaseApplication.getInstance().getResources().getString(R.string.configuration_trailing_stop_ok), event.account.trailingStop);

                        listener.onSuccess(AccountEvent.AccountField.enTrailingStop, null, message);
                        updateFields(currentAccount, AccountEvent.AccountField.enTrailingStop);
                        currentEdit = null;
                    } else if (tradingModeCheck != null && event.field == AccountEvent.AccountField.enTradingMode && pendingUpdate) {
                        // Cleared first so only one result is handled per request.
                        pendingUpdate = false;
                        // On success the image follows the account's current mode; codes other
                        // than 0 reaching this point end in a toast showing the code.
                        if (event.code == 0) {
                            if (currentAccount.isDayTradeOrTrading()) {
                                tradingModeCheck.setImageResource(R.drawable.check_box_open);
                            } else {
                                tradingModeCheck.setImageResource(R.drawable.check_box_close);
                            }
                            listener.onSuccess(AccountEvent.AccountField.enTradingMode, null, BaseApplication.getInstance().getResources().getString(R.string.configuration_alert_message_tradingmode_success));
                        } else if (event.code == 1) {
                            if (currentAccount.isDayTradeOrTrading()) {
                                tradingModeCheck.setImageResource(R.drawable.check_box_open);
                            } else {
                                tradingModeCheck.setImageResource(R.drawable.check_box_close);
                            }

                            listener.onError(AccountEvent.AccountField.enTrailingStop, null, BaseApplication.getInstance().getResources().getString(R.string.configuration_alert_message_tradingmode_failed));
                        } else {
                            Toast.makeText(BaseApplication.getInstance().getCurrentActivity(), "Update status failed: " + event.code, Toast.LENGTH_SHORT).show();
                        }

                        // As in updatePassiveFields, a disabled view ends with the disabled image.
                        if (!tradingModeCheck.isEnabled())
                            tradingModeCheck.setImageResource(R.drawable.check_box_disabled);

                    } else if (lossNoAppendCheck != null && event.field == AccountEvent.AccountField.enLossNoAppend) {
                        // The image follows the account's noAvgDown, with 1 as on; no listener
                        // report is made for this setting.
                        if (event.code == 0) {
                            if (currentAccount.noAvgDown == 1) {
                                lossNoAppendCheck.setImageResource(R.drawable.check_box_open);
                            } else {
                                lossNoAppendCheck.setImageResource(R.drawable.check_box_close);
                            }
                        } else if (event.code == 1) {
                            if (currentAccount.noAvgDown == 1) {
                                lossNoAppendCheck.setImageResource(R.drawable.check_box_open);
                            } else {
                                lossNoAppendCheck.setImageResource(R.drawable.check_box_close);
                            }
                        }
                    } else if (event.field == AccountEvent.AccountField.enPassiveFields) {
                        // Uses event.account, which the filter above proved is the fragment's
                        // current account.
                        updatePassiveFields(event.account);
                    }
                }
            }
        });
    }

    /**
     * Callbacks for the host screen. field is the setting concerned, or null for a code-1 error;
     * title comes from getEditTitle and is null for stop and mode settings.
     */
    public interface TradeHelpListener {

        /**
         * Called by toggleTradingMode before it checks for an account.
         */
        void onStart(AccountEvent.AccountField field);

        void onError(AccountEvent.AccountField field, String title, String message);

        void onSuccess(AccountEvent.AccountField field, String title, String message);
    }

}
