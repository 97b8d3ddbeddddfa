/*
 * Shows a dialog for editing order defaults kept per trade mode: two default quantities and which
 * of three price choices to preselect. show() reads the stored values from PrefCache under keys
 * qualified by the current trade mode, fills both edit fields and marks one choice. Panel taps
 * update m_OrderTypeExtra and the visible marker. Closing the dialog runs onDismiss, which calls
 * save() to write valid values back and notify the listener; show() reloads stored values on each
 * call, so one instance can be shown repeatedly.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.callback.ConfigurationListener;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.forex.R;

public class Popup_Order_Future_Configuration implements DialogInterface.OnDismissListener, View.OnClickListener {
    private PopupDialog m_popup;
    private View m_view;
    private Context m_context;
    /**
     * Markers in rival, queue, last order; select() makes exactly one VISIBLE and sets the rest
     * INVISIBLE, so the layout keeps their space.
     */
    private View[] m_vConfigurationSelects;
    /**
     * Set only by a panel tap and never reset by show(), so the stored price choice is rewritten
     * only after the user has tapped a panel at least once.
     */
    private OrderInfo.ExtraOrderType m_OrderTypeExtra;
    private EditText m_etFIQuantity, m_etFCQuantity;
    private ConfigurationListener m_ConfigurationListner;

    public Popup_Order_Future_Configuration(Context context) {

        m_context = context;

        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Registering the dismiss listener is what makes saving happen, since neither header
        // button saves directly.
        m_popup.setOnDismissListener(this);

        FrameLayout layout = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        m_popup.setContent(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT), Gravity.CENTER);
        // With a non-null root, inflate attaches the layout to the FrameLayout and returns that
        // FrameLayout, so every lookup on m_view searches the inflated tree.
        m_view = inflater.inflate(R.layout.popup_order_future_configuration, layout);
        m_view.findViewById(R.id.configuration_panel_rival).setOnClickListener(this);
        m_view.findViewById(R.id.configuration_panel_queue).setOnClickListener(this);
        m_view.findViewById(R.id.configuration_panel_last).setOnClickListener(this);
        m_etFIQuantity = (EditText) m_view.findViewById(R.id.configuration_edit_quantity_fi);
        m_etFCQuantity = (EditText) m_view.findViewById(R.id.configuration_edit_quantity_fc);
        m_vConfigurationSelects = new View[]{m_view.findViewById(R.id.configuration_select_rival),
                m_view.findViewById(R.id.configuration_select_queue),
                m_view.findViewById(R.id.configuration_select_last)};
        ((ImageView) m_view.findViewById(R.id.leftBtn)).setOnClickListener(this);
        TextView rightBtn = (TextView) m_view.findViewById(R.id.rightBtn);
        rightBtn.setText(R.string.save);
        // The save button is hidden, so closing the dialog is the user's only way to save.
        rightBtn.setVisibility(View.GONE);
        rightBtn.setOnClickListener(this);
        ((TextView) m_view.findViewById(R.id.titleView)).setText(R.string.popup_order_configuration_title);
    }

    /**
     * Each quantity is checked separately and stored as its trimmed text only if it parses as a
     * long greater than zero; otherwise the old stored value stays. For example, " 5 " stores "5",
     * while "0", "-3", "abc" or a value too large for a long store nothing.
     */
    private void save() {
        String sQuantity = m_etFIQuantity.getText().toString().trim();

        if (!TextUtils.isEmpty(sQuantity)) {
            try {
                // Long.parseLong throws on non-numeric or overflowing text, and the empty catch
                // turns that into "skip this field".
                long quantity = Long.parseLong(sQuantity);
                if (quantity > 0)
                    PrefCache.getInstance().putAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_FI_DEFAULT_QUANTITY"), sQuantity);
            } catch (Exception e) {
            }
        }

        String sFCQuantity = m_etFCQuantity.getText().toString().trim();
        if (!TextUtils.isEmpty(sFCQuantity)) {
            try {
                long quantity = Long.parseLong(sFCQuantity);
                if (quantity > 0)
                    PrefCache.getInstance().putAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_FC_DEFAULT_QUANTITY"), sFCQuantity);
            } catch (Exception e) {
            }
        }

        if (m_OrderTypeExtra != null) {
            // The choice is stored as the decimal text of getValue(), which show() later passes to
            // getOrderTypeExtra.
            PrefCache.getInstance().putAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_QUICK_FUTURE_DEFAULT_PRICE"), String.valueOf(m_OrderTypeExtra.getValue()));
        }

        // The listener is notified after every save, even when no value was written.
        if (m_ConfigurationListner != null)
            m_ConfigurationListner.onConfigurationChanged();
    }

    /**
     * A viewId that matches no marker hides all three.
     */
    private void select(int viewId) {
        for (View v : m_vConfigurationSelects) {
            if (v.getId() == viewId) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.configuration_panel_rival) {
            m_OrderTypeExtra = OrderInfo.ExtraOrderType.Rival;
            select(R.id.configuration_select_rival);
        } else if (id == R.id.configuration_panel_queue) {
            m_OrderTypeExtra = OrderInfo.ExtraOrderType.Queue;
            select(R.id.configuration_select_queue);
        } else if (id == R.id.configuration_panel_last) {
            m_OrderTypeExtra = OrderInfo.ExtraOrderType.Last;
            select(R.id.configuration_select_last);
        } else if (id == R.id.leftBtn) {
            // Both header buttons only dismiss; saving follows from onDismiss.
            m_popup.dismiss();
        } else if (id == R.id.rightBtn) {
            m_popup.dismiss();
        }
    }

    // Settings are stored whenever the popup closes
    @Override
    public void onDismiss(DialogInterface dialog) {
        save();
    }

    public void setConfigurationListner(ConfigurationListener m_ConfigurationListner) {
        this.m_ConfigurationListner = m_ConfigurationListner;
    }

    public void show() {
        // Keys are qualified by the current trade mode, so each trade mode keeps its own defaults.
        String sFIVolume = PrefCache.getInstance().getAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_FI_DEFAULT_QUANTITY"));
        String sFCVolume = PrefCache.getInstance().getAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_FC_DEFAULT_QUANTITY"));
        String sPriceType = PrefCache.getInstance().getAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_QUICK_FUTURE_DEFAULT_PRICE"));

        // A missing or empty stored quantity is shown as "1".
        if (TextUtils.isEmpty(sFIVolume)) {
            sFIVolume = "1";
        }

        if (TextUtils.isEmpty(sFCVolume)) {
            sFCVolume = "1";
        }

        m_etFIQuantity.setText(sFIVolume);
        // Puts the cursor after the text so typing appends.
        m_etFIQuantity.setSelection(sFIVolume.length());
        m_etFIQuantity.clearFocus();

        m_etFCQuantity.setText(sFCVolume);
        m_etFCQuantity.setSelection(sFCVolume.length());
        m_etFCQuantity.clearFocus();

        // Any stored value that maps to neither Queue nor Last, including a missing one, selects
        // Rival.
        OrderInfo.ExtraOrderType type = OrderInfo.ExtraOrderType.getOrderTypeExtra(sPriceType);
        if (type == OrderInfo.ExtraOrderType.Queue) {
            select(R.id.configuration_select_queue);
        } else if (type == OrderInfo.ExtraOrderType.Last) {
            select(R.id.configuration_select_last);
        } else {
            select(R.id.configuration_select_rival);
        }

        m_popup.show();
        // Set after show() so the keyboard stays hidden when the dialog opens despite the edit
        // fields.
        m_popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
