/*
 * Shows a full-screen translucent dialog that offers to reset one market's trading account for a
 * coin fee, and tells a listener how the user left it. show(status, marketQuotes) stores the
 * market, the coin balance and the fee, fills the texts and then displays the dialog. The action
 * button relies on those stored values. The cancel and action buttons each record a
 * ResetAccountActionMode in a shared field before dismissing. The dismiss callback passes whatever
 * mode is recorded at that moment to the listener.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.CoinStatus;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Popup_ResetAccount
{
    /**
     * Outcome handed to the listener; show resets it to NON, so a dismissal that uses neither
     * button reports NON.
     */
    public enum ResetAccountActionMode
    {
        NON,        // 初始狀態
        CANCEL,     // 按下取消
        RESET_ACCOUNT, // 按下Reset Account
        NOT_ENOUGH_COIN, // 按下Get FREE FUEL (Coin不足)
    }

    public interface ResetAccountPopupDismissListener
    {
        void onDismiss(ResetAccountActionMode eActionMode);
    }

    private PopupDialog m_popup = null;
    /**
     * Written by the button handlers just before dismiss and read by the dismiss callback, so the
     * write must come first.
     */
    private ResetAccountActionMode m_ActionMode = ResetAccountActionMode.NON;

    private FDTFontText m_btnAction;
    private TextView m_tvCoin;
    private TextView m_tvDetail;
    private TextView m_tvDescription;
    private CoinStatus m_CoinStatus;

    private ResetAccountPopupDismissListener m_listener;
    private MarketQuotes m_CurrentMarket;
    private String m_sMarketName;

    /**
     * Coin fee for a reset, worked out in show; it stays 0 when no fee entry matches, so any
     * balance of zero or more counts as enough.
     */
    private int m_NeedCoin;

    public Popup_ResetAccount(Context context)
    {
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        // Fires on every dismissal, whichever path closes the dialog, and forwards the mode
        // recorded at that moment.
        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (m_listener != null)
                {
                    m_listener.onDismiss(m_ActionMode);
                }
            }
        });

        FrameLayout root = new FrameLayout(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        // With a non-null root the layout is attached to it and the returned view is root itself;
        // root is what setContent installs as the window content.
        View content = inflater.inflate(R.layout.popup_reset_account, root);

        m_btnAction = (FDTFontText) content.findViewById(R.id.popup_reset_account_btn_action);
        m_tvCoin = (TextView) content.findViewById(R.id.popup_reset_account_detail_tv_coin);
        m_tvDetail = (TextView) content.findViewById(R.id.popup_reset_account_detail_tv_detail);
        m_tvDescription = (TextView) content.findViewById(R.id.popup_reset_account_detail_tv_description);

        content.findViewById(R.id.popup_reset_account_btn_cancel).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                m_ActionMode = ResetAccountActionMode.CANCEL;
                m_popup.dismiss();
            }
        });

        m_btnAction.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Uses the balance and fee stored by the last show. For example, 3 coins against a
                // fee of 5 opens the web page instead; 5 against 5 goes on to the reset.
                if (m_CoinStatus.coins < m_NeedCoin)
                {
                    m_ActionMode = ResetAccountActionMode.NOT_ENOUGH_COIN;

                    // The page view reads its address and title from these two bundle keys.
                    Bundle b = new Bundle();
                    b.putString("WebViewUrlTag", v.getContext().getResources().getString(R.string.fuel_popup_learn_more_url));
                    b.putString("WebViewTitleTag", BaseApplication.getInstance().getResources().getString(R.string.wallet_coins_learn_more_title));
                    // 86011: web view page
                    BaseApplication.getInstance().getNetworkManager().showView(86011, b, false);

                    m_popup.dismiss();
                }
                else
                {
                    // The mode is set before dismiss so the listener reports RESET_ACCOUNT;
                    // the loading is shown before the reset request is sent.
                    m_ActionMode = ResetAccountActionMode.RESET_ACCOUNT;
                    ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                    ForexApplication.getInstance2().getSocialManager().getTransactionManager().resetAccount(m_CurrentMarket.getMarketCode());
                    m_popup.dismiss();
                }
            }
        });

        m_popup.initWindow();
        m_popup.setContent(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), Window.FEATURE_NO_TITLE);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnDismissListener(ResetAccountPopupDismissListener listener)
    {
        m_listener = listener;
    }

    public void show(CoinStatus status)
    {

    }

    /**
     * Fills the dialog for one market and shows it. The fee comes from the fee entries: the loop
     * has no break, so if several entries match, the last one wins.
     */
    public void show(CoinStatus status, MarketQuotes marketQuotes)
    {
        m_CurrentMarket = marketQuotes;

        String sMarketCode = marketQuotes.getMarketCode();
        AppSettings.Market current = AppSettings.Market.getAppMarket(sMarketCode);
        // Localised market name, inserted into the detail text below.
        m_sMarketName = current.getMarketName(BaseApplication.getInstance());

        m_ActionMode = ResetAccountActionMode.NON;

        m_CoinStatus = status;

        m_NeedCoin = 0;
        ArrayList<CoinStatus.CoinStatusFees> fees = status.fees;
        if (fees != null)
        {
            for (CoinStatus.CoinStatusFees fee : fees)
            {
                // feature 5: the fee for resetting an account
                if (fee.feature == 5)
                {
                    m_NeedCoin = fee.coins;
                }
            }
        }

        // Both branches format the balance, and for the detail the fee and market name, as strings
        // and render them as HTML. Too few coins selects the zero-balance line, the need text and
        // the get-free label; otherwise the spend text and the reset label.
        if (m_CoinStatus.coins < m_NeedCoin)
        {
            m_tvCoin.setText(Html.fromHtml(String.format(BaseApplication.getInstance().getString(R.string.me_store_coin_detail_zero), String.valueOf(m_CoinStatus.coins))));
            m_tvDetail.setText(Html.fromHtml(String.format(BaseApplication.getInstance().getString(R.string.popup_reset_account_need_one_coin), String.valueOf(m_NeedCoin), m_sMarketName)));

            m_btnAction.setText(R.string.popup_reset_account_get_free);
        }
        else
        {
            m_tvCoin.setText(Html.fromHtml(String.format(BaseApplication.getInstance().getString(R.string.me_store_coin_detail_non_zero), String.valueOf(m_CoinStatus.coins))));
            m_tvDetail.setText(Html.fromHtml(String.format(BaseApplication.getInstance().getString(R.string.popup_reset_account_spend_one_coin), String.valueOf(m_NeedCoin), m_sMarketName)));

            m_btnAction.setText(R.string.popup_reset_account_reset);
        }

        // The order manager may have no account for this market. In that case, or when
        // isIncAccount is false, the plain initial amount is shown; otherwise the Inc amount is
        // used. The amount is rounded to a whole number, so 10000.6 shows as 10001.
        Account account = DataManager.getInstance().getOrderManager().getAccountOf(marketQuotes);
        boolean isInitAcc = (account != null && account.isIncAccount());
        double dInitialAmount = isInitAcc ? marketQuotes.getIncInitAccount() : marketQuotes.getInitAccount();

        m_tvDescription.setText(BaseApplication.getInstance().getString(R.string.popup_reset_account_detail, Math.round(dInitialAmount), AppSettings.Market.getAppMarket(sMarketCode)
                .getCurrencyName(BaseApplication.getInstance())));

        m_popup.show();
    }
}
