/*
 * Title-bar market switcher that shows either a single market title or two or three selectable
 * tabs, depending on how many markets ConnectCenter reports as enabled. Each tab's tag holds an
 * enabled market's name string. The selected tab is the one whose tag equals the name of
 * AppSettings' current market. A tab click checks that the market is still enabled, notifies the
 * MarketChangeListener, and re-highlights only when the app market already matches.
 * refreshSelection re-reads the current market for changes made elsewhere.
 */
package com.gallerex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallerex.common.AppSettings;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class FDTChangeMarketView extends RelativeLayout implements View.OnClickListener {

    public static interface MarketChangeListener {
        void changeMarket(String marketTag);
    }

    private FDTFontText tvMarket;

    private LinearLayout marketTabs;
    private FDTFontText tvLeft;
    private FDTFontText tvCenter;
    private FDTFontText tvRight;

    private MarketChangeListener changeListener;

    public FDTChangeMarketView(Context context) {
        super(context);
        initView(context);
    }

    public FDTChangeMarketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Every instance takes this same fixed id.
        setId(R.id.change_market_view);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.title_bar_portfolio_cn, this);

        tvMarket = (FDTFontText) view.findViewById(R.id.tv_market);

        marketTabs = (LinearLayout) view.findViewById(R.id.ll_markets);
        tvLeft = (FDTFontText) view.findViewById(R.id.tv_select_left);
        tvCenter = (FDTFontText) view.findViewById(R.id.tv_select_center);
        tvRight = (FDTFontText) view.findViewById(R.id.tv_select_right);

        // Tabs get their tags first so that updateSelection has names to compare against.
        updateTabs();
        updateSelection(AppSettings.Market.getAppMarket());
    }

    private void updateSelection(Market cur) {
        // Tabs without a tag, or tagged with another name, are deselected; the comparison is
        // case-sensitive.
        tvCenter.setSelected(cur.name().equals(tvCenter.getTag()));
        tvRight.setSelected(cur.name().equals(tvRight.getTag()));
        tvLeft.setSelected(cur.name().equals(tvLeft.getTag()));
    }

    private boolean isMarketAvailable(Market market) {
        ConnectCenter cc = ForexApplication.getInstance2().getConnectManager();
        // The enabled list is read again on each call, so a click on a market disabled since
        // layout is ignored.
        ArrayList<String> markets = cc.getEnabledMarkets();
        for (String m : markets) {
            if (m.equals(market.name())) { return true; }
        }
        return false;
    }

    public void refreshSelection() {
        updateSelection(AppSettings.Market.getAppMarket());
    }

    public void setMarketTitle(int DrawLeft, int DrawRight, String title, boolean isDayMode) {
        // Replaces the tabs with a single title carrying the given left and right drawables; day
        // mode uses white text, otherwise the title text color is used.
        marketTabs.setVisibility(GONE);
        tvMarket.setVisibility(VISIBLE);
        tvMarket.setText(title);
        tvMarket.setCompoundDrawablesWithIntrinsicBounds(DrawLeft, 0, DrawRight, 0);
        if (isDayMode) {
            tvMarket.setTextColor(ForexApplication.getInstance2().getResources().getColor(R.color.sys_white));
        } else {
            tvMarket.setTextColor(ForexApplication.getInstance2().getResources().getColor(R.color.sys_title_text));
        }
    }

    public void updateTabs() {
        ConnectCenter cc = ForexApplication.getInstance2().getConnectManager();
        ArrayList<String> markets = cc.getEnabledMarkets();

        // With no enabled market only the tabs are hidden and the title is left as it was. More
        // than three markets match no branch below and change nothing.
        if (markets.size() == 0) {
            marketTabs.setVisibility(View.GONE);
        }

        if (markets.size() == 1) {
            marketTabs.setVisibility(View.GONE);
            tvMarket.setVisibility(VISIBLE);
            // Zero ids clear any drawables that an earlier setMarketTitle set.
            tvMarket.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvMarket.setTextColor(ForexApplication.getInstance2().getResources().getColor(R.color.sys_title_text));
            tvMarket.setText(Market.getAppMarket(markets.get(0)).getMarketName(ForexApplication.getInstance2()));
        } else if (markets.size() == 2) {
            // Two markets use the left and right tabs with the center hidden; an enabled list of A
            // then B tags left with A and right with B.
            tvCenter.setVisibility(GONE);
            tvMarket.setVisibility(GONE);
            marketTabs.setVisibility(VISIBLE);
            tvLeft.setText(Market.getAppMarket(markets.get(0)).getMarketName(ForexApplication.getInstance2()));
            tvLeft.setTag(markets.get(0));
            tvLeft.setOnClickListener(this);
            tvRight.setText(Market.getAppMarket(markets.get(1)).getMarketName(ForexApplication.getInstance2()));
            tvRight.setTag(markets.get(1));
            tvRight.setOnClickListener(this);
        } else if (markets.size() == 3) {
            tvCenter.setVisibility(View.VISIBLE);
            tvMarket.setVisibility(GONE);
            marketTabs.setVisibility(VISIBLE);
            tvLeft.setText(Market.getAppMarket(markets.get(0)).getMarketName(ForexApplication.getInstance2()));
            tvLeft.setTag(markets.get(0));
            tvLeft.setOnClickListener(this);
            tvCenter.setText(Market.getAppMarket(markets.get(1)).getMarketName(ForexApplication.getInstance2()));
            tvCenter.setTag(markets.get(1));
            tvCenter.setOnClickListener(this);
            tvRight.setText(Market.getAppMarket(markets.get(2)).getMarketName(ForexApplication.getInstance2()));
            tvRight.setTag(markets.get(2));
            tvRight.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the market name string set in updateTabs; only the tab views are given this
        // listener.
        String tag = v.getTag().toString();
        if (isMarketAvailable(Market.getAppMarket(tag))) {
            if (changeListener != null) {
                changeListener.changeMarket(tag);
            }

            // The highlight moves only if, once the listener returns, the app market's name equals
            // the tag ignoring case. Otherwise the old tab stays selected until refreshSelection
            // is called.
            if (Market.getAppMarket().name().equalsIgnoreCase(tag)) {
                updateSelection(Market.getAppMarket(tag));
            }
        }
    }

    public void setListener(MarketChangeListener listener) {
        changeListener = listener;
    }

    public void setOnclickListener(OnClickListener l) {
        // Sets the click handler of the single title only, not of the whole view.
        tvMarket.setOnClickListener(l);
    }

    public void setTradeMode(boolean isLiveTrade) {
        // Switches the tab strip and all three tabs between the live backgrounds and color state
        // lists and the default ones.
        if (isLiveTrade) {
            marketTabs.setBackgroundResource(R.drawable.shape_change_market_tab_live);
            tvRight.setBackgroundResource(R.drawable.bg_tv_select_market_right_live);
            tvRight.setTextColor(ForexApplication.getInstance2().getResources().getColorStateList(R.color.textcolor_select_market_live));
            tvCenter.setBackgroundResource(R.drawable.bg_tv_select_market_center_live);
            tvCenter.setTextColor(ForexApplication.getInstance2().getResources().getColorStateList(R.color.textcolor_select_market_live));
            tvLeft.setBackgroundResource(R.drawable.bg_tv_select_market_left_live);
            tvLeft.setTextColor(ForexApplication.getInstance2().getResources().getColorStateList(R.color.textcolor_select_market_live));
        } else {
            marketTabs.setBackgroundResource(R.drawable.bg_select_market);
            tvRight.setBackgroundResource(R.drawable.bg_tv_select_market_right);
            tvRight.setTextColor(ForexApplication.getInstance2().getResources().getColorStateList(R.color.textcolor_select_market));
            tvCenter.setBackgroundResource(R.drawable.bg_tv_select_market_center);
            tvCenter.setTextColor(ForexApplication.getInstance2().getResources().getColorStateList(R.color.textcolor_select_market));
            tvLeft.setBackgroundResource(R.drawable.bg_tv_select_market_left);
            tvLeft.setTextColor(ForexApplication.getInstance2().getResources().getColorStateList(R.color.textcolor_select_market));
        }
    }

    public FDTChangeMarketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


}
