/*
 * Fills a scrollable help popup with five explanatory texts read from the shared preference cache
 * and names the layout the parent class uses. The lookups in the constructor depend on m_view
 * already being set when super(c) returns, so they must stay after that call.
 */
package com.gallerex.popup;

import android.content.Context;

import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.forex.R;

public class Popup_Configuration_Help extends Popup_Simple_ScrollView {
    public Popup_Configuration_Help(Context c) {
        super(c);
        FDTFontText txtDailyStopLoss = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_dailystoploss));
        // Each view gets the cached value for one setting key, passed with an empty-string second
        // argument.
        txtDailyStopLoss.setText(PrefCache.getInstance().getCache("DailyStopLoss", ""));

        FDTFontText txtAccountStopLoss = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_accountstoploss));
        // The account stop-loss view reads the key "AccountTermination", not a key named after the
        // view.
        txtAccountStopLoss.setText(PrefCache.getInstance().getCache("AccountTermination", ""));

        FDTFontText txtTrailingStop = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_trailingstop));
        txtTrailingStop.setText(PrefCache.getInstance().getCache("TrailingStop", ""));

        FDTFontText txtTradingMode = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_tradingmode));
        txtTradingMode.setText(PrefCache.getInstance().getCache("DayTradingMode", ""));

        FDTFontText txtStopLoss = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_stoploss));
        txtStopLoss.setText(PrefCache.getInstance().getCache("PositionStopLoss", ""));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_configuration_help;
    }
}
