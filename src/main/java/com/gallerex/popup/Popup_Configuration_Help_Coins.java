/*
 * Reuses the configuration-help popup but shows only the panels for features listed in a coin
 * status's fees. show(status) first hides all five panels, then reveals one panel per fee
 * according to its feature code. It opens the dialog only when at least one fee is present;
 * otherwise nothing appears.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.View;

import com.gallerex.core.manager.data.social.CoinStatus;
import com.gallerex.forex.R;

public class Popup_Configuration_Help_Coins extends Popup_Configuration_Help {
    public Popup_Configuration_Help_Coins(Context c) {
        super(c);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_configuration_help;
    }

    public void show(CoinStatus status) {
        // Hiding everything first keeps panels revealed by an earlier show call from lingering.
        m_view.findViewById(R.id.configuration_help_panel_dailystoploss).setVisibility(View.GONE);
        m_view.findViewById(R.id.configuration_help_panel_accountstoploss).setVisibility(View.GONE);
        m_view.findViewById(R.id.configuration_help_panel_trailingstop).setVisibility(View.GONE);
        m_view.findViewById(R.id.configuration_help_panel_tradingmode).setVisibility(View.GONE);
        m_view.findViewById(R.id.configuration_help_panel_stoploss).setVisibility(View.GONE);
        if (status != null && status.fees != null && status.fees.size() > 0) {
            for (CoinStatus.CoinStatusFees fee : status.fees) {
                // Codes map as 0 stop loss, 1 trailing stop, 2 daily stop loss, 3 trading mode;
                // other codes reveal nothing. No code reveals the account stop-loss panel, and
                // repeated codes just set the same visibility again.
                if (fee.feature == 0) {
                    m_view.findViewById(R.id.configuration_help_panel_stoploss).setVisibility(View.VISIBLE);
                } else if (fee.feature == 1) {
                    m_view.findViewById(R.id.configuration_help_panel_trailingstop).setVisibility(
                            View.VISIBLE);
                } else if (fee.feature == 2) {
                    m_view.findViewById(R.id.configuration_help_panel_dailystoploss).setVisibility(
                            View.VISIBLE);
                } else if (fee.feature == 3) {
                    m_view.findViewById(R.id.configuration_help_panel_tradingmode).setVisibility(
                            View.VISIBLE);
                }
            }
            // Reached only when status is non-null and has at least one fee, even if none of those
            // fees matched a known code.
            super.show();
        }
    }
}
