/*
 * A scrollable confirmation popup for spending coins on a feature, with an auto-expand checkbox.
 * Each show() call builds fresh ConnectManager.CoinUseParams: the given feature, quantity 1 and
 * autoExpand 1, with the checkbox shown as active. Tapping the checkbox panel flips autoExpand
 * between 1 and 0 and swaps the icon. Confirm passes the params to the callback, and both buttons
 * dismiss the inherited popup.
 */
package com.gallerex.popup;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.control.ScrollView.FDTScrollView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.forex.R;

public class Popup_Configuration_Coins extends Popup_Simple_ScrollView {

    /**
     * Created in show(); the checkbox handler and confirm button read and change it, so show() has
     * to run before they are used.
     */
    ConnectManager.CoinUseParams m_UseCoinSetting;
    Popup_Configuration_Coins_Callback m_Callback;
    ImageView m_imgAutoExpand;

    public interface Popup_Configuration_Coins_Callback {
        public void didClickedButton(ConnectManager.CoinUseParams useCoinSetting);
    }

    public Popup_Configuration_Coins(Context context, Popup_Configuration_Coins_Callback callback) {
        super(context);

        m_Callback = callback;

        // Only when the scroll container is an FDTScrollView does the empty text view get its
        // maximum width as a minimum width.
        View v = m_view.findViewById(getScrollViewId());
        if (v != null && v instanceof FDTScrollView) {
            FDTScrollView fdtScrollView = (FDTScrollView)v;
            TextView tvEmpty = (TextView)m_view.findViewById(R.id.popup_tv_empty);
            tvEmpty.setMinimumWidth(fdtScrollView.getMaxWidth());
        }

        m_view.findViewById(R.id.popup_configuration_coins_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                m_popup.dismiss();
            }
        });

        m_view.findViewById(R.id.popup_configuration_coins_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If show() never ran, confirm just dismisses without calling the callback.
                if (m_UseCoinSetting != null) {
                    if(m_Callback != null) {
                        m_Callback.didClickedButton(m_UseCoinSetting);
                    }
                }
                m_popup.dismiss();
            }
        });

        m_imgAutoExpand = (ImageView)m_view.findViewById(R.id.popup_configuration_coins_img_auto_expand);
        m_view.findViewById(R.id.popup_configuration_coins_panel_auto_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: after show() autoExpand is 1, so one tap sets it to 0 with the default
                // icon, and a second tap restores 1 with the active icon.
                if (m_UseCoinSetting.autoExpand==1) {
                    m_UseCoinSetting.autoExpand=0;
                    m_imgAutoExpand.setImageResource(R.drawable.icon_checkbox_default);
                } else {
                    m_UseCoinSetting.autoExpand=1;
                    m_imgAutoExpand.setImageResource(R.drawable.icon_checkbox_active);
                }
            }
        });

    }

    /**
     * Overrides the base class's horizontal ratio hook with 0.8.
     */
    @Override
    protected float getHorizontalRatio() {
        return 0.8f;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_configuration_coins;
    }

    public void show(int featrue, SpannableString ssCoinDescription, String strAutoExpandDescription) {

        m_UseCoinSetting = new ConnectManager.CoinUseParams();
        m_UseCoinSetting.feature = featrue;
        m_UseCoinSetting.quantity = 1;
        m_UseCoinSetting.autoExpand = 1;

        //set checkbox active
        m_imgAutoExpand.setImageResource(R.drawable.icon_checkbox_active);

        TextView tvCoinDescription = (TextView)m_view.findViewById(R.id.popup_configuration_coins_tv_title);
        tvCoinDescription.setText(ssCoinDescription);

        TextView tvAutoExpandDescription = (TextView)m_view.findViewById(R.id.popup_configuration_coins_tv_auto_expand_description);
        tvAutoExpandDescription.setText(strAutoExpandDescription);

        // Texts and params are set before the base class shows the popup.
        super.show();
    }
}
