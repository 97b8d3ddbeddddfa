/*
 * Shows a bubble selector listing the markets the connection manager reports as enabled. Each item
 * has a localized stock, futures or forex label, and the market's enum name as its value. initView
 * fills the list when the view is set up. showDefault rebuilds the list from the current enabled
 * markets, preselects one and shows the popup.
 */
package com.gallerex.popup;

import android.view.View;

import com.gallerex.common.AppSettings.Market;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Popup_Market_Select extends Popup_Bubble_Select {

    private BubbleSelectItem getBubbleItem(Market m) {
        return new BubbleSelectItem(getMarketString(m), m.name());
    }

    /**
     * The string form is turned back into a Market so the label can be looked up, and the original
     * string is kept as the value.
     */
    private BubbleSelectItem getBubbleItem(String market) {
        return new BubbleSelectItem(getMarketString(Market.getAppMarket(market)), market);
    }

    private String getMarketString(Market market) {
        int id = getMarketStringId(market);
        // An id of 0 or a missing context gives an empty label instead of a lookup.
        if (id == 0 || m_context == null)
            return "";
        else
            return m_context.getString(id);
    }

    public static int getMarketStringId(Market market) {
        // FC and FT share the futures label, and any other market falls to the forex label.
        switch (market) {
            case SC:
                return R.string.sys_stock;
            case FC:
                return R.string.sys_futures;
            case FT:
                return R.string.sys_futures;
            default:
                return R.string.sys_forex;
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        final ArrayList<String> markets = ForexApplication.getInstance2().getConnectManager().getEnabledMarkets();
        // An anonymous ArrayList subclass is filled in its instance initializer, with one item per
        // enabled market in the manager's order.
        setData(new ArrayList<BubbleSelectItem>() {
            {
                for (String m : markets) {
                    add(getBubbleItem(m));
                }
            }
        });
    }

    @Override
    public final void setData(List<BubbleSelectItem> data) {
        super.setData(data);
    }

    public void showDefault(View view, Market defaultSelected) {
        final ArrayList<String> markets = ForexApplication.getInstance2().getConnectManager().getEnabledMarkets();
        // A default missing from the enabled list (indexOf returns -1) falls back to the first
        // entry. For example, default FT with enabled [FX, SC] selects index 0.
        int index = markets.indexOf(defaultSelected.name());
        if (index < 0) {
            index = 0;
        }
        final int pos = index;
        setData(new ArrayList<BubbleSelectItem>() {
            {
                for (String m : markets) {
                    add(getBubbleItem(m));
                }
            }
        }, pos);
        show(view);
    }
}
