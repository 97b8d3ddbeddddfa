package com.gallerex.popup;

import android.content.Context;

import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.core.manager.connect.b_2;
import com.gallerex.forex.R;

/**
 * Fills the five help texts once, at construction. Every id looked up here must exist in the
 * layout that getLayoutRes returns, or setText throws a NullPointerException. This also holds for
 * subclasses that override getLayoutRes.
 */
public class Popup_Configuration_Help extends Popup_Simple_ScrollView {
    public Popup_Configuration_Help(Context c) {
        super(c);
        FDTFontText txtDailyStopLoss = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_dailystoploss));
        txtDailyStopLoss.setText(b_2.a().a("DailyStopLoss", ""));

        FDTFontText txtAccountStopLoss = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_accountstoploss));
        txtAccountStopLoss.setText(b_2.a().a("AccountTermination", ""));

        FDTFontText txtTrailingStop = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_trailingstop));
        txtTrailingStop.setText(b_2.a().a("TrailingStop", ""));

        FDTFontText txtTradingMode = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_tradingmode));
        txtTradingMode.setText(b_2.a().a("DayTradingMode", ""));

        FDTFontText txtStopLoss = (FDTFontText) (m_view.findViewById(R.id.configuration_help_tv_stoploss));
        txtStopLoss.setText(b_2.a().a("PositionStopLoss", ""));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_configuration_help;
    }
}
