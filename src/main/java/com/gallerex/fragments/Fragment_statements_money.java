/*
 * Shows a snapshot of the trading account's funds for the FC market and refreshes it on activity
 * creation and on pull-to-refresh. Each query goes through the order manager; its timeout
 * callbacks only stop the spinner, and the figures arrive separately as a QueryTradingAccountEvent
 * on the order manager's event bus. The fragment is registered on that bus only between onResume
 * and onPause, so replies delivered outside that window are not shown. The static
 * Fragment_statements.refreshing flag is cleared both when a reply event arrives and when a query
 * cannot be sent.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.connect.PacketTimeoutQueue;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.DecimalFormat;

import pkt.java.BasePacket;

import pkts.RspQryTradingAccountPacket;

public class Fragment_statements_money extends BaseFragment implements View.OnClickListener {
    private SwipeRefreshLayout m_swipeContainer;
    private TextView tv_statement_beginright;
    private TextView tv_statement_nowright;
    private TextView tv_statement_availablemoney;
    private TextView tv_statement_usemoneypercent;
    private TextView tv_statement_marketfloatprofit;
    private TextView tv_statement_closeprofit;
    private TextView tv_statement_earnestmoney;
    private TextView tv_statement_servicecharge;
    private TextView tv_statement_freezeearnestmoney;
    private TextView tv_statement_freezeservicemoney;
    private TextView tv_statement_todayincome;
    private TextView tv_statement_todayoutcome;
    private TextView tv_statement_desirablemoney;

    private Button btn_transfer2bank;

    /**
     * Writes every figure of the reply with the same pattern, so 12345.6 shows as "12,345.60". The
     * used-money percent is what is left after taking the available share: balance 1000 with
     * available 250 gives 100 - 25 = 75, shown as "75.00%". It touches views, so it must run on
     * the UI thread; onEvent posts it there.
     */
    private void bindTextValue(RspQryTradingAccountPacket packet) {

        // The pattern groups the integer part by thousands, keeps at least one integer digit and
        // always prints exactly two decimals, using DecimalFormat's default half-even rounding.
        DecimalFormat decimalFormat=new DecimalFormat(",##0.00");
        // share of the balance that is not available, in percent
        double percent = packet.m_balance == 0 ? 0 : 100.0 - packet.m_available * 100.0 / packet.m_balance;
        // A zero m_balance shows as zero percent, since the division would yield an infinite or
        // NaN value.
        tv_statement_beginright.setText(decimalFormat.format(packet.m_preBalance));
        tv_statement_nowright.setText(decimalFormat.format(packet.m_balance));
        tv_statement_availablemoney.setText(decimalFormat.format(packet.m_available));
        tv_statement_usemoneypercent.setText(decimalFormat.format(percent) + "%");
        tv_statement_marketfloatprofit.setText(decimalFormat.format(packet.m_positionProfit));
        tv_statement_closeprofit.setText(decimalFormat.format(packet.m_closeProfit));
        tv_statement_earnestmoney.setText(decimalFormat.format(packet.m_currMargin));
        tv_statement_servicecharge.setText(decimalFormat.format(packet.m_commission));
        tv_statement_freezeearnestmoney.setText(decimalFormat.format(packet.m_frozenMargin));
        tv_statement_freezeservicemoney.setText(decimalFormat.format(packet.m_frozenCommission));
        tv_statement_todayincome.setText(decimalFormat.format(packet.m_deposit));
        tv_statement_todayoutcome.setText(decimalFormat.format(packet.m_withdraw));
        tv_statement_desirablemoney.setText(decimalFormat.format(packet.m_withdrawQuota));


    }

    /**
     * Must run before any query, because the query methods drive m_swipeContainer; onCreateView
     * calls it, and onCreateView precedes onActivityCreated.
     */
    private void initView(View view) {
        m_swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        m_swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);
        tv_statement_beginright = (TextView) view.findViewById(R.id.tv_statement_beginright);
        tv_statement_nowright = (TextView) view.findViewById(R.id.tv_statement_nowright);
        tv_statement_availablemoney = (TextView) view.findViewById(R.id.tv_statement_availablemoney);
        tv_statement_usemoneypercent = (TextView) view.findViewById(R.id.tv_statement_usemoneypercent);
        tv_statement_marketfloatprofit = (TextView) view.findViewById(R.id.tv_statement_marketfloatprofit);
        tv_statement_closeprofit = (TextView) view.findViewById(R.id.tv_statement_closeprofit);
        tv_statement_earnestmoney = (TextView) view.findViewById(R.id.tv_statement_earnestmoney);
        tv_statement_servicecharge = (TextView) view.findViewById(R.id.tv_statement_servicecharge);
        tv_statement_freezeearnestmoney = (TextView) view.findViewById(R.id.tv_statement_freezeearnestmoney);
        tv_statement_freezeservicemoney = (TextView) view.findViewById(R.id.tv_statement_freezeservicemoney);
        tv_statement_todayincome = (TextView) view.findViewById(R.id.tv_statement_todayincome);
        tv_statement_todayoutcome = (TextView) view.findViewById(R.id.tv_statement_todayoutcome);
        tv_statement_desirablemoney = (TextView) view.findViewById(R.id.tv_statement_desirablemoney);
        btn_transfer2bank = (Button) view.findViewById(R.id.btn_transfer2bank);
        btn_transfer2bank.setOnClickListener(this);

        // The pull gesture calls refreshTradeAccount, which sets the spinner on, and then this
        // line turns it off at once. The spinner therefore disappears as soon as the request is
        // sent rather than when the reply comes.
        m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                m_swipeContainer.setRefreshing(false);
            }
        });

    }

    /**
     * Turns the spinner on and asks for the trading account of the FC market. The callbacks ignore
     * the packet and only turn the spinner off; the figures are applied by onEvent.
     */
    private void queryTradeAccount() {
        m_swipeContainer.setRefreshing(true);
        MarketQuotes marketQuotes = MarketQuotes.getInstance(AppSettings.Market.FC.name());
        boolean queryaccountresult = ForexApplication.getInstance2().getDataManager().getOrderManager()
                .queryTradingAccount(marketQuotes, new PacketTimeoutQueue.TimeoutCallback() {
                    @Override
                    public void onStatusOK(BasePacket bPacket) {
                        // getActivity returns null once the fragment is detached; in that case
                        // nothing is posted and the spinner state is left as it is.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_swipeContainer.setRefreshing(false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // Same handling as the success case, so that a reply that never comes
                        // still stops the spinner.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_swipeContainer.setRefreshing(false);
                                }
                            });
                        }
                    }
                });
        // A false result means the request was not handed over. The shared refresh flag, a failure
        // toast and the spinner are dealt with here, because that cleanup is otherwise done in the
        // callbacks or in onEvent.
        if (!queryaccountresult) {
            Fragment_statements.refreshing = false;
            PromptToast.showResultMessage(getActivity(), R.string.query_fail, false);
            m_swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Performs the same steps as queryTradeAccount; this copy is the one used by refreshData and
     * the pull-to-refresh listener.
     */
    private void refreshTradeAccount() {
        m_swipeContainer.setRefreshing(true);
        MarketQuotes marketQuotes = MarketQuotes.getInstance(AppSettings.Market.FC.name());
        boolean queryaccountresult = ForexApplication.getInstance2().getDataManager().getOrderManager()
                .queryTradingAccount(marketQuotes, new PacketTimeoutQueue.TimeoutCallback() {
                    @Override
                    public void onStatusOK(BasePacket bPacket) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_swipeContainer.setRefreshing(false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onTimeout() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_swipeContainer.setRefreshing(false);
                                }
                            });
                        }
                    }
                });
        if (!queryaccountresult) {
            Fragment_statements.refreshing = false;
            PromptToast.showResultMessage(getActivity(), R.string.query_fail, false);
            m_swipeContainer.setRefreshing(false);
        }

    }


    /**
     * The first query is sent before the superclass call; the views it uses already exist because
     * onCreateView ran earlier.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        queryTradeAccount();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statements_money, container, false);
        initView(view);
        return view;
    }

    @Override
    public void loginOK() {

    }

    /**
     * The button passes a fixed view id to the network manager's showView instead of opening a
     * screen from here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_transfer2bank) {
            BaseApplication.getInstance().getNetworkManager().showView(
                    87111, null, false);
        }
    }

    /**
     * The event bus picks this handler by its parameter type. It resets the shared refresh flag
     * whatever the outcome. On success the reply packet is bound on the UI thread; on failure the
     * event's own message is shown as a toast. A detached fragment drops the event.
     */
    public void onEvent(final TradeCenter.QueryTradingAccountEvent event) {
        Fragment_statements.refreshing = false;
        Activity activity = getActivity();
        if (activity != null) {
            if (event.success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindTextValue(event.packet);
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
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause pairs with the registration in onResume, so handlers never run
        // while the fragment is in the background.
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
    }

    /**
     * Public entry point that re-queries the account; the pull-to-refresh listener uses it.
     */
    public void refreshData() {
        refreshTradeAccount();

    }
}
