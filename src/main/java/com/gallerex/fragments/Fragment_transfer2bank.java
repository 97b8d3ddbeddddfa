/*
 * The form holds the bound bank label, an amount field and a password field. On activity creation
 * it queries both the bound bank and the trading account. QueryBankEvent fills the bank label, and
 * QueryTradingAccountEvent fills the remaining amount. A shared TextWatcher enables the submit
 * button only while checkTextNotEmpty reports "ok". A successful transfer clears the fields and
 * queries the account again, so the remaining amount updates through the same event handler. A
 * global transition overlay from the network manager covers each request. It is shown before
 * sending and hidden by the callbacks, by the events or on send failure.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.view.FDTSecretEditView;
import com.gallerex.core.manager.connect.PacketTimeoutQueue;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.DecimalFormat;

import pkt.java.BasePacket;

/**
 * Form that sends money to the bound bank through requestTransferToFuture; the outcome arrives as
 * FutureToBankEvent. The remaining transferable amount is taken from m_withdrawQuota of the
 * trading account reply.
 */
public class Fragment_transfer2bank extends BaseFragment implements View.OnClickListener {

    private EditText et_transfer_account_bank;
    private TextView tv_transfer_bind_bank;
    private Button btn_transfer2bank;
    private EditText et_transfer_account_money;
    private FDTSecretEditView et_transfer_account_future_secret;
    private TextView tv_transfer_account_remainmoneynum;
    private TextView tv_transfer_account_money;
    private TextView tv_transfer_account_remainmoney;
    private TextView txt_transfer_account_bank;
    private TextView tv_transfer_account_future_secret;
    private RelativeLayout rlayout_transferhelp;

    /**
     * The button state is only changed here, from initView and from the text watcher.
     */
    private void checkBtnEnable(boolean isenable) {
        btn_transfer2bank.setEnabled(isenable);

    }

    /**
     * Returns the literal "ok" or the message for the first missing input, checked in the order
     * bank, amount, password. A bank counts as missing only when the label text equals the "no
     * bound bank" resource string. Once QueryBankEvent has written a name, this check passes.
     * Amount and password are trimmed, so "   " is treated as empty.
     */
    private String checkTextNotEmpty() {
        String info = "ok";
        String bankinfo = tv_transfer_bind_bank.getText().toString().trim();
        if (bankinfo.equals(getResources().getString(R.string.transfer_account_nobindbank))) {
            info = getResources().getString(R.string.transfer_account_bankisnull);
        } else {
            String money = et_transfer_account_money.getText().toString().trim();
            if (CommonUtils.StringChecks.isNullOrEmpty(money)) {
                info = getResources().getString(R.string.transfer_account_moneyisnull);
            } else {
                String secret = et_transfer_account_future_secret.getText().toString().trim();
                if (CommonUtils.StringChecks.isNullOrEmpty(secret)) {
                    info = getResources().getString(R.string.transfer_account_futuresecretisnull);
                }
            }
        }
        return info;
    }

    private void hideProgressBar() {
        BaseApplication.getInstance().getNetworkManager().hideTransition();

    }


    /**
     * The submit button starts disabled until the watcher sees all inputs present. The watcher is
     * attached to the amount and password fields only; onDestroy detaches it from both.
     */
    private void initView(View view) {
        txt_transfer_account_bank = (TextView) view.findViewById(R.id.txt_transfer_account_bank);
        et_transfer_account_bank = (EditText) view.findViewById(R.id.et_transfer_account_bank);
        tv_transfer_bind_bank = (TextView) view.findViewById(R.id.tv_transfer_bind_bank);
        tv_transfer_account_remainmoney = (TextView) view.findViewById(R.id.tv_transfer_account_remainmoney);
        tv_transfer_account_remainmoneynum = (TextView) view.findViewById(R.id.tv_transfer_account_remainmoneynum);
        tv_transfer_account_money = (TextView) view.findViewById(R.id.tv_transfer_account_money);
        et_transfer_account_money = (EditText) view.findViewById(R.id.et_transfer_account_money);
        tv_transfer_account_future_secret = (TextView) view.findViewById(R.id.tv_transfer_account_future_secret);
        et_transfer_account_future_secret = (FDTSecretEditView) view.findViewById(R.id.et_transfer_account_future_secret);
        btn_transfer2bank = (Button) view.findViewById(R.id.btn_transfer2bank);
        rlayout_transferhelp = (RelativeLayout) view.findViewById(R.id.rlayout_transferhelp);

        btn_transfer2bank.setOnClickListener(this);
        checkBtnEnable(false);
        rlayout_transferhelp.setOnClickListener(this);
        et_transfer_account_future_secret.addTextChangedListener(textWatcher);
        et_transfer_account_money.addTextChangedListener(textWatcher);

    }


    private void showProgressBar() {
        BaseApplication.getInstance().getNetworkManager().showTransition(false);

    }

    /**
     * Only the amount's parseability is checked here. For example, "12.5" gives 12.5 and "1e3"
     * gives 1000.0. Text such as "." throws, which shows the empty-amount message and returns
     * before the overlay appears. The callbacks only hide the overlay; the outcome is handled by
     * the FutureToBankEvent handler.
     */
    private void submit() {
        MarketQuotes marketQuotes = MarketQuotes.getInstance(AppSettings.Market.FC.name());
        double transfermoney;
        try {
            transfermoney = Double.parseDouble(et_transfer_account_money.getText().toString());
        } catch (NumberFormatException e) {
            PromptToast.showResultMessage(getActivity(), R.string.transfer_account_moneyisnull, false);
            return;
        }
        showProgressBar();
        String pwd = et_transfer_account_future_secret.getText().toString();
        ForexApplication.getInstance2().getDataManager().getOrderManager().requestTransferToFuture(marketQuotes, pwd, transfermoney, new PacketTimeoutQueue.TimeoutCallback() {
            @Override
            public void onStatusOK(BasePacket bPacket) {
                hideProgressBar();
            }

            @Override
            public void onTimeout() {
                hideProgressBar();
            }
        });
    }

    /**
     * Initialised when the fragment is constructed, so it exists before initView attaches it. Only
     * afterTextChanged acts. It runs on edits to the amount or password, so a bank name arriving
     * later does not re-evaluate the button until the next edit.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String info = checkTextNotEmpty();
            if ("ok".equals(info)) {
                checkBtnEnable(true);
            } else {
                checkBtnEnable(false);
            }
        }
    };

    /**
     * Shows the overlay and sends the bank query. The trading account query has empty callbacks
     * because its result is applied by the QueryTradingAccountEvent handler. Only the bank query's
     * return value is checked; false means a failure toast and hiding the overlay at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MarketQuotes marketQuotes = MarketQuotes.getInstance(AppSettings.Market.FC.name());
        showProgressBar();
        boolean querybankresult = ForexApplication.getInstance2().getDataManager().getOrderManager()
                .queryBindBank(marketQuotes, new PacketTimeoutQueue.TimeoutCallback() {
                    @Override
                    public void onStatusOK(BasePacket bPacket) {
                        hideProgressBar();
                    }

                    @Override
                    public void onTimeout() {
                        hideProgressBar();
                    }
                });

        ForexApplication.getInstance2().getDataManager().getOrderManager()
                .queryTradingAccount(marketQuotes, new PacketTimeoutQueue.TimeoutCallback() {
                    @Override
                    public void onStatusOK(BasePacket bPacket) {
                    }

                    @Override
                    public void onTimeout() {
                    }
                });
        if (!querybankresult) {
            PromptToast.showResultMessage(getActivity(), R.string.query_fail,false);
            hideProgressBar();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer2bank, container, false);
        initView(view);
        return view;
    }

    /**
     * Detaches the watcher from both fields; registration on the event bus is handled separately
     * in onPause.
     */
    @Override
    public void onDestroy() {
        et_transfer_account_future_secret.removeTextChangedListener(textWatcher);
        et_transfer_account_money.removeTextChangedListener(textWatcher);

        super.onDestroy();
    }

    @Override
    public void loginOK() {
    }

    /**
     * The help row opens a fixed help page in a web view of the current activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_transfer2bank) {
            submit();
        }else if(v.getId()==R.id.rlayout_transferhelp){
            BaseApplication.getInstance().getCurrentActivity().openWebViewUrl("https://help.example/transfer/2324.shtml");

        }
    }

    /**
     * Hides the overlay before the activity check, so it is cleared even after detachment. On
     * success, clearing both fields fires the watcher, which disables the button again. The
     * account is then re-queried so the remaining amount refreshes. On failure the event's message
     * is shown.
     */
    public void onEvent(final TradeCenter.FutureToBankEvent event) {
        hideProgressBar();
        Activity activity = getActivity();
        if (activity != null) {
            if (event.success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PromptToast.showResultMessage(getActivity(), R.string.transfer_account_success, true);
                        et_transfer_account_future_secret.setText("");
                        et_transfer_account_money.setText("");

                        MarketQuotes marketQuotes = MarketQuotes.getInstance(AppSettings.Market.FC.name());
                        ForexApplication.getInstance2().getDataManager().getOrderManager().queryTradingAccount(marketQuotes, new PacketTimeoutQueue.TimeoutCallback() {
                            @Override
                            public void onStatusOK(BasePacket bPacket) {
                            }

                            @Override
                            public void onTimeout() {
                            }
                        });
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PromptToast.showResultMessage(getActivity(), event.msg, false);
                    }
                });

            }
        }
    }

    /**
     * The overlay is hidden twice through the same network manager call. The label shows bankName
     * followed directly by bankAccount with no separator. On failure the label keeps its previous
     * text, so checkTextNotEmpty still reports a missing bank.
     */
    public void onEvent(final TradeCenter.QueryBankEvent event) {
        hideProgressBar();
        BaseApplication.getInstance().getNetworkManager().hideTransition();
        Activity activity = getActivity();
        if (activity != null) {
            if (event.success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_transfer_bind_bank.setTextColor(getResources().getColor(R.color.color_FF1E1E1E));
                        tv_transfer_bind_bank.setText(event.bankName + event.bankAccount);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        }
    }

    /**
     * Only a successful reply updates the remaining amount, which is formatted like the statements
     * screen; 5000 shows as "5,000.00". A failed reply leaves the previous text in place.
     */
    public void onEvent(final TradeCenter.QueryTradingAccountEvent event) {
        Activity activity = getActivity();
        if (activity != null) {
            if (event.success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DecimalFormat decimalFormat = new DecimalFormat(",##0.00");
                        tv_transfer_account_remainmoneynum.setTextColor(getResources().getColor(R.color.color_FF1E1E1E));
                        tv_transfer_account_remainmoneynum.setText(decimalFormat.format(event.packet.m_withdrawQuota));
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
    }

    /**
     * Registration here and removal in onPause limit all three onEvent handlers to the time the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
    }

}
