/*
 * Shows a dialog where the user sets stop-loss, take-profit, trailing-stop and day-trade options
 * for a symbol's position, and pushes each change to the order manager. The constructor inflates
 * the layout, wires the listeners, then fills the fields from the dominant side's risk settings,
 * so the text watchers already react to the prefilled values. Each checkbox ImageView keeps its
 * state in its tag (Integer 1 on, 0 off), and sendToServer reads the three edit fields plus the
 * day-trade tag to build one request. show registers the object on the order manager's event bus,
 * and dismissal unregisters it.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.CustomKeyboard.NumberKeyboard;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

import java.util.Locale;

public class Popup_Order_RiskControl {
    protected PopupDialog              m_popup;
    BaseFragment       m_parent;
    protected Account                m_account;
    protected QuoteSymbol          m_Symbol;
    protected AppSettings.Market    m_appMarket;
    protected AppSettings.SubMarket m_subMarket ;
    protected boolean               m_isTraderMode;
    protected ViewHolder           m_viewHolder;

    /**
     * The fragment must already have an activity, because getActivity supplies the context for
     * both the dialog and the layout inflater.
     */
    public Popup_Order_RiskControl(BaseFragment fragment, QuoteSymbol symbol) {
        this.m_parent = fragment;
        this.m_Symbol = symbol;
        m_popup = new PopupDialog(m_parent.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        m_appMarket = m_Symbol.getProvider().getMarket();
        m_subMarket = m_Symbol.getSubMarket();
        m_isTraderMode = DataManager.getInstance().getStore().isTraderMode();

        FrameLayout contentView = new FrameLayout(m_parent.getActivity());
        // Inflating with a parent attaches the layout to contentView and returns contentView, so
        // root_view is the FrameLayout and the ViewHolder's findViewById calls search its
        // children.
        View root_view = LayoutInflater.from(m_parent.getActivity()).inflate(R.layout.order_riskcontrol, contentView);
        m_viewHolder = new ViewHolder(root_view);

        // Events are bound before data, so the setText calls in bindControlData run through the
        // text watchers, which turn on each checkbox whose field receives a value.
        bindControlEvent();
        bindControlData();

        m_popup.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the down event of Back is consumed and closes the dialog; every other key,
                // and the Back up event, returns false and keeps its default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            m_popup.dismiss();
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });

        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Pairs with the register call in show, so the event bus stops delivering to this
                // object once the dialog closes.
                DataManager.getInstance().getOrderManager().getEventBus().unregister(Popup_Order_RiskControl.this);
            }
        });

        m_popup.initWindow();
        FrameLayout.LayoutParams FL_MatchParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        m_popup.setContent(contentView, FL_MatchParent, 1);
    }

    /**
     * Receives PositionRiskControlEvent from the order manager's event bus while the dialog is
     * shown; the body takes no action.
     */
    public void onEvent(TradeCenter.PositionRiskControlEvent event) {

    }

    /**
     * Reads the risk settings of the position's dominant side; a zero value is treated as unset
     * and leaves its field blank and its checkbox off.
     */
    private void bindControlData() {
        PositionManager positionManager = m_Symbol.getUpdater();
        PositionManager.RiskSettings riskSettings = positionManager.getPositionSide(positionManager.getDominantSide()).getRiskControl();
        m_viewHolder.mOrderRiskcontrolSymbolname.setText(m_Symbol.getName() + " | " + m_Symbol.getDisplayCode());
        if (riskSettings != null) {
            if (riskSettings.stopLoss != 0) {
                // Stop values are shown rounded to whole numbers in the default locale, for
                // example 12.6 displays as "13".
                m_viewHolder.mEtStopPositionLoss.setText(String.format("%.0f", riskSettings.stopLoss));
                turnOnState(m_viewHolder.mIvStopPositionLoss);
            }
            if (riskSettings.stopWin != 0) {
                m_viewHolder.mEtStopPositionProfit.setText(String.format("%.0f", riskSettings.stopWin));
                turnOnState(m_viewHolder.mIvStopPositionProfit);
            }
            if (riskSettings.trailingStop != 0) {
                // The trailing stop is stored as a fraction and shown as a percent with two
                // decimals in US format, for example 0.05 becomes "5.00".
                m_viewHolder.mEtStopPositionMoveLoss.setText(String.format(Locale.US, "%.2f", riskSettings.trailingStop * 100));
                turnOnState(m_viewHolder.mIvStopPositionMoveLoss);
            }
            Account account = getAccountReport();
            // The day-trade box is switched on when the settings carry a day-trade flag or the
            // account itself is in day-trade mode; both checks only run when settings exist.
            if (riskSettings.dayTrade != 0 ||
                    (account != null && account.isDayTradeOrTrading())) {
                turnOnState(m_viewHolder.mIvPositionDailyMode);
            }
        }
        // Only SC-market symbols get their currency unit labels changed here, HK to HKD and US to
        // USD; all other markets keep the labels from the layout.
        if (m_appMarket == AppSettings.Market.SC) {
            switch (m_subMarket) {
                case HK:
                    m_viewHolder.mEtStopPositionLossUnit.setText(R.string.hkd);
                    m_viewHolder.mEtStopPositionProfitUnit.setText(R.string.hkd);
                    break;
                case US:
                    m_viewHolder.mEtStopPositionLossUnit.setText(R.string.usd);
                    m_viewHolder.mEtStopPositionProfitUnit.setText(R.string.usd);
                    break;
            }
        }
    }

    private void bindControlEvent() {
        bindEvent(m_viewHolder.mIvStopPositionLoss, m_viewHolder.mEtStopPositionLoss);
        bindEvent(m_viewHolder.mIvStopPositionMoveLoss, m_viewHolder.mEtStopPositionMoveLoss);
        bindEvent(m_viewHolder.mIvStopPositionProfit, m_viewHolder.mEtStopPositionProfit);
        bindEvent(m_viewHolder.mIvPositionDailyMode);

        m_viewHolder.mOrderBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An edit that loses focus already sends its value, so a send is needed here only
                // when one of the three fields still holds focus; the dialog closes in every case.
                if (m_viewHolder.mEtStopPositionLoss.isFocused() ||
                        m_viewHolder.mEtStopPositionProfit.isFocused() ||
                        m_viewHolder.mEtStopPositionMoveLoss.isFocused()) {
                    sendToServer();
                }
                m_popup.dismiss();
            }
        });
    }

    /**
     * Toggles the day-trade box and sends at once, but only when an account resolves and is not
     * already in day-trade mode; otherwise it shows a message and leaves the box unchanged.
     */
    private void bindEvent(final ImageView iv) {
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Account account_report = getAccountReport();
                if (account_report != null) {
                    if (!account_report.isDayTradeOrTrading()) {
                        // The tag is the Integer set by turnOnState or turnOffState, so its string
                        // form is "1" when the box is on.
                        if (iv.getTag() != null && iv.getTag().toString().equals("1")) {
                            turnOffState(iv);
                            sendToServer();
                        } else {
                            turnOnState(iv);
                            sendToServer();
                        }
                    } else {
                        PromptToast.showResultMessage(ForexApplication.getInstance2().getString(R.string.riskcontrol_cantclose_dailymode), false);
                    }
                } else {
                    // A null account gets the same message as a day-trade account.
                    PromptToast.showResultMessage(ForexApplication.getInstance2().getString(R.string.riskcontrol_cantclose_dailymode), false);
                }
            }
        });

    }

    /**
     * Links a checkbox to its edit field, so typing, losing focus and tapping the box keep both in
     * step and send the result.
     */
    private void bindEvent(final ImageView iv, final EditText et) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text returns without touching the checkbox; switching the box off for
                // empty text is done by the focus listener instead.
                if (s.length() == 0) {
                    return;
                } else if ("0".equals(s.toString()) && et != m_viewHolder.mEtStopPositionMoveLoss) {
                    et.setText("");
                } else {
                    turnOnState(iv);
                }
            }
        });

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText temp = (EditText) v;
                // Losing focus with an empty field switches its box off.
                if (!hasFocus && temp.length() == 0) {
                    turnOffState(iv);
                }

                // A "0" left in a field on focus loss can only be in the trailing field, since the
                // watcher clears it in the others; here it is cleared and its box switched off.
                if (!hasFocus && "0".equals(temp.getText().toString())) {
                    turnOffState(iv);
                    clearCloseEdit(temp);
                }
                // Every focus loss sends the current values of all three fields, not just this
                // one.
                if (!hasFocus) {
                    sendToServer();
                }
                // While a field has focus, the dialog window resizes for the soft keyboard and
                // keeps it visible.
                if (hasFocus)
                    m_popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a box that is on clears its field and sends; if the field held focus,
                // clearFocus also fires the focus listener, which sends as well.
                if (iv.getTag() != null && iv.getTag().toString().equals("1")) {
                    turnOffState(iv);
                    clearCloseEdit(et);
                    sendToServer();
                } else {
                    // Tapping a box that is off only turns it on and focuses the field; nothing is
                    // sent until a focus change or the confirm button.
                    turnOnState(iv);
                    focusInputEdit(et);
                }
            }
        });
    }

    /**
     * Empties the field, drops its focus and hides the keyboard using the field's own window
     * token.
     */
    public void clearCloseEdit(EditText editText) {
        editText.setText("");
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) m_parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard only as an implicit request, right after focus moves to
     * the field.
     */
    public void focusInputEdit(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) m_parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Resolves the account from the symbol's provider and sub-market; callers handle a null
     * result.
     */
    protected Account getAccountReport() {
        QuoteSymbol symbol = m_Symbol;
        return ForexApplication.getInstance2().getDataManager().getOrderManager()
                .resolveAccount(symbol.getProvider(), symbol.getSubMarket());
    }

    /**
     * Builds one request from all three fields and the day-trade box, where an empty field is sent
     * as 0.
     */
    protected void sendToServer() {
        // the trailing stop is entered as a percentage
        String str_stop_loss_move = m_viewHolder.mEtStopPositionMoveLoss.getText().toString();
        double stop_loss_move;
        if (str_stop_loss_move.length() == 0) {
            stop_loss_move = 0;
        } else {
            // A percent becomes a fraction, for example "5" gives 0.05; text that does not parse
            // becomes 0.
            stop_loss_move = parseOrZero(str_stop_loss_move) / 100;
        }

        // Only 0 to 100 percent is accepted; "150" gives 1.5 and "-3" gives -0.03, both of which
        // clear the trailing field, switch off its box and return without sending the loss and
        // profit values either.
        if (stop_loss_move < 0 || stop_loss_move > 1) {
            ToastTask task = new ToastTask();
            String resultText = BaseApplication.getInstance().getResources().getString(R.string.configuration_toast_trailingstop_not_in_range);
            task.execute(resultText);
            m_viewHolder.mEtStopPositionMoveLoss.setText("");
            turnOffState(m_viewHolder.mIvStopPositionMoveLoss);
            return;
        }
        Account account = ForexApplication.getInstance2().getDataManager().getOrderManager()
                .resolveAccount(m_Symbol.getProvider(), m_Symbol.getSubMarket());
        if (account != null) {
            // The symbol's own market, whose connection holds the account.
            MarketQuotes market = m_Symbol.getProvider();
            String loss_str = m_viewHolder.mEtStopPositionLoss.getText().toString();
            String profit_str = m_viewHolder.mEtStopPositionProfit.getText().toString();
            Object tag = m_viewHolder.mIvPositionDailyMode.getTag();
            // The tag is cast to Integer, so only turnOnState and turnOffState may set it; a box
            // never toggled has a null tag and counts as 0.
            int dailymode = tag == null ? 0 : ((Integer) tag).intValue();
            // A day-trade account sends no day-trade flag; only other accounts pass dailymode
            // through the WithDayTrade call.
            if (account.isDayTradeOrTrading()) {
                ForexApplication.getInstance2().getDataManager().getOrderManager().setRiskControl(market,
                        account.getAccountId(),
                        m_Symbol.getSymbolCode(),
                        loss_str.length() == 0 ? 0 : parseOrZero(loss_str),
                        profit_str.length() == 0 ? 0 : parseOrZero(profit_str),
                        str_stop_loss_move.length() == 0 ? 0 : parseOrZero(str_stop_loss_move) / 100);
            } else {
                // The empty-length checks give the same 0 that parseOrZero would return, because
                // parsing an empty string throws NumberFormatException.
                ForexApplication.getInstance2().getDataManager().getOrderManager().setRiskControlWithDayTrade(market,
                        account.getAccountId(),
                        m_Symbol.getSymbolCode(),
                        loss_str.length() == 0 ? 0 : parseOrZero(loss_str),
                        profit_str.length() == 0 ? 0 : parseOrZero(profit_str),
                        str_stop_loss_move.length() == 0 ? 0 : parseOrZero(str_stop_loss_move) / 100,
                        dailymode);
            }
        }
    }

    /**
     * Any text that Double.parseDouble rejects, the empty string included, turns into 0 rather
     * than raising an error.
     */
    private static double parseOrZero(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        m_popup.setOnDismissListener(l);
    }

    /**
     * Registration comes before show, so events are received for the whole time the dialog is
     * visible.
     */
    public void show() {
        ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
        m_popup.show();
    }

    /**
     * The drawable and the tag change together; the Integer tag is what bindEvent and sendToServer
     * read.
     */
    public void turnOffState(ImageView iv) {
        iv.setImageResource(R.drawable.check_box_close);
        iv.setTag(0);
    }

    public void turnOnState(ImageView iv) {
        iv.setImageResource(R.drawable.check_box_open);
        iv.setTag(1);
    }

    /**
     * Looks up every control of the order_riskcontrol layout by id once; a view whose type does
     * not match its cast throws ClassCastException when the holder is built.
     */
    public static class ViewHolder {
        public View              rootView;

        public FDTTextView mOrderRiskcontrolSymbolname;
        public FDTTextView mTvRiskcontrolMsg;
        public ImageView mOrderBtnCancel;
        public TextView mConfigurationTvStopLossNew;
        public LinearLayout mLlStopPositionLoss;
        public ImageView mTipsStopPositionLoss;
        public ImageView mIvStopPositionLoss;
        public TextView mEtStopPositionLossUnit;
        public EditText mEtStopPositionLoss;
        public RelativeLayout mRlEditPositionStopLossInfo;
        public RelativeLayout mRlPanelPositionStopLoss;
        public TextView mConfigurationTvMoveStopLossNew;
        public LinearLayout mLlStopPositionMoveLoss;
        public ImageView mTipsStopPositionMoveLoss;
        public ImageView mIvStopPositionMoveLoss;
        public TextView mEtStopPositionMoveLossUnit;
        public EditText mEtStopPositionMoveLoss;
        public RelativeLayout mRlEditPositionMoveStopLossInfo;
        public RelativeLayout mRlPanelPositionMoveStopLoss;
        public TextView mConfigurationTvStopprofitNew;
        public LinearLayout mLlStopPositionProfit;
        public ImageView mTipsStopPositionProfit;
        public ImageView mIvStopPositionProfit;
        public TextView mEtStopPositionProfitUnit;
        public EditText mEtStopPositionProfit;
        public RelativeLayout mRlEditPositionStopProfitInfo;
        public RelativeLayout mRlPanelPositionStopProfit;
        public FDTFontText mOrderBtnConfirm;
        public NumberKeyboard mOrderQuickKeyboard;
        public ImageView mIvPositionDailyMode;
        public ScrollView mScrollView;


        public ViewHolder(View view)
        {
            rootView = view;
            mOrderRiskcontrolSymbolname = (FDTTextView) view.findViewById(R.id.order_riskcontrol_symbolname);
            mTvRiskcontrolMsg = (FDTTextView) view.findViewById(R.id.tv_riskcontrol_msg);
            mOrderBtnCancel = (ImageView) view.findViewById(R.id.order_btn_cancel);
            mConfigurationTvStopLossNew = (TextView) view.findViewById(R.id.configuration_tv_stopLoss_new);
            mLlStopPositionLoss = (LinearLayout) view.findViewById(R.id.ll_stop_position_loss);
            mTipsStopPositionLoss = (ImageView) view.findViewById(R.id.tips_stop_position_loss);
            mIvStopPositionLoss = (ImageView) view.findViewById(R.id.iv_stop_position_loss);
            mEtStopPositionLossUnit = (TextView) view.findViewById(R.id.et_stop_position_loss_unit);
            mEtStopPositionLoss = (EditText) view.findViewById(R.id.et_stop_position_loss);
            mRlEditPositionStopLossInfo = (RelativeLayout) view.findViewById(R.id.rl_edit_position_stop_loss_info);
            mRlPanelPositionStopLoss = (RelativeLayout) view.findViewById(R.id.rl_panel_position_stop_loss);
            mConfigurationTvMoveStopLossNew = (TextView) view.findViewById(R.id.configuration_tv_move_stopLoss_new);
            mLlStopPositionMoveLoss = (LinearLayout) view.findViewById(R.id.ll_stop_position_move_loss);
            mTipsStopPositionMoveLoss = (ImageView) view.findViewById(R.id.tips_stop_position_move_loss);
            mIvStopPositionMoveLoss = (ImageView) view.findViewById(R.id.iv_stop_position_move_loss);
            mEtStopPositionMoveLossUnit = (TextView) view.findViewById(R.id.et_stop_position_move_loss_unit);
            mEtStopPositionMoveLoss = (EditText) view.findViewById(R.id.et_stop_position_move_loss);
            mRlEditPositionMoveStopLossInfo = (RelativeLayout) view.findViewById(R.id.rl_edit_position_move_stop_loss_info);
            mRlPanelPositionMoveStopLoss = (RelativeLayout) view.findViewById(R.id.rl_panel_position_move_stop_loss);
            mConfigurationTvStopprofitNew = (TextView) view.findViewById(R.id.configuration_tv_stopprofit_new);
            mLlStopPositionProfit = (LinearLayout) view.findViewById(R.id.ll_stop_position_profit);
            mTipsStopPositionProfit = (ImageView) view.findViewById(R.id.tips_stop_position_profit);
            mIvStopPositionProfit = (ImageView) view.findViewById(R.id.iv_stop_position_profit);
            mEtStopPositionProfitUnit = (TextView) view.findViewById(R.id.et_stop_position_profit_unit);
            mEtStopPositionProfit = (EditText) view.findViewById(R.id.et_stop_position_profit);
            mRlEditPositionStopProfitInfo = (RelativeLayout) view.findViewById(R.id.rl_edit_position_stop_profit_info);
            mRlPanelPositionStopProfit = (RelativeLayout) view.findViewById(R.id.rl_panel_position_stop_profit);
            mOrderBtnConfirm = (FDTFontText) view.findViewById(R.id.order_btn_confirm);
            mOrderQuickKeyboard = (NumberKeyboard) view.findViewById(R.id.order_quick_keyboard);
            mIvPositionDailyMode = (ImageView) view.findViewById(R.id.iv_stop_position_dailymode);
            mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
        }
    }
}
