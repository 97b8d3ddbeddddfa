/*
 * Shows the detail page for one quote symbol. The page holds a header of live quote fields, an
 * order book, a price chart with period tabs, buy, sell and close buttons with a fast-trade panel,
 * and a tabbed list of positions, working orders, filled orders and posts. onCreate reads the
 * argument bundle. onCreateView then builds the symbol info, title bar, trade buttons and finally
 * the list, whose header holds the quote content and chart. onResume subscribes the quote,
 * registers this fragment and the current list adapter on several event buses, and queries the
 * chart; onPause undoes all of that. Most event handlers post their view work to the UI thread,
 * and the list adapters share m_symbol with the fragment, replacing it when a matching event
 * carries a newer symbol object. Chart period, quick mode and list height are kept in PrefCache,
 * and the exright preference is forced while the page is visible and restored in onStop.
 */
package com.gallerex.fragments;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallerex.adapter.ItemWrapper;
import com.gallerex.timeline.TimelineAdapter;
import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.common.SortedCache;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.view.LoadMoreListView;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.order.OrderButton;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialModuleNum;
import com.gallerex.core.manager.data.social.SocialPostItem;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.util.ButtonThrottle;
import com.gallerex.util.FlipTransitions;
import com.gallerex.util.OrderHelper;
import com.gallerex.util.PromptToast;
import com.gallerex.views.FastTradePanel;
import com.gallerex.views.quote.detail.QuoteHeaderView;
import com.gallerex.views.quote.detail.trade.QuoteTrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pkts.QuoteUpdatePacket;

/**
 * m_symbol, m_FDTChart, the layer bounds such as UpLayerTop and DownLayerTop, and the
 * runOnUiThread helpers are not declared here, so they come from the superclass chain.
 */
public class Fragment_Quote extends Fragment_Quote_Base {
    private static final String TAG = LogUtils.tagFor(Fragment_Quote.class);

    /**
     * Chart period tab labels for Forex symbols. Each label's index must line up with the position
     * cases in setChartPeriod, which maps Forex index 0 to CP_1D and index 2 to CP_1W.
     */
    private static final int[] Chart_Tab_Names_FX = {
            R.string.chart_tabs_name_dc, R.string.chart_tabs_name_1h,
            R.string.chart_tabs_name_1w_fx, R.string.chart_tabs_name_1m_fx,
            R.string.chart_tabs_name_3m, R.string.chart_tabs_name_1y };
    /**
     * Chart period tab labels for other symbols. setChartPeriod maps index 0 to the intraday CP_DC
     * period and index 2 to CP_1D for these.
     */
    private static final int[] Chart_Tab_Names = { R.string.chart_tabs_name_dc,
            R.string.chart_tabs_name_1h, R.string.chart_tabs_name_1d,
            R.string.chart_tabs_name_1m, R.string.chart_tabs_name_3m,
            R.string.chart_tabs_name_1y };

    /**
     * Chart tab labels picked in initSymbolInfo by market kind. setChartPeriod ignores any
     * position at or past this array's length, so the array also bounds which periods can be
     * selected.
     */
    private String[] m_TabsName;

    /**
     * Set to "fdtPost" in onCreate. It is compared with ModuleNumEvent.moduleId in isEventListener
     * and passed to loadCountNums, so post counts are applied only for this module.
     */
    protected String m_ModuleKey;/* not can be null */

    /**
     * When false, initTitleBar hides the previous and next arrows, and setTitle prefers m_Name
     * over the symbol name. onCreate reads it from the bundle with a default of true.
     */
    private boolean m_canChangeSymbol = true;

    /**
     * Symbol codes that the title-bar arrows cycle through, filled from the bundle in onCreate.
     * With fewer than two entries both arrows return without doing anything.
     */
    private ArrayList<String> m_SymbolCodeArray = new ArrayList<String>();

    /**
     * Created in onCreate. It runs the 300 ms delayed fast-trade bind and puts the refresh button
     * back 2000 ms after a tap.
     */
    private Handler m_handler;

    /**
     * Optional display name from the bundle, defaulting to an empty string. setTitle uses it only
     * when symbol changing is disabled and the name is non-empty.
     */
    private String m_Name;

    /**
     * Market taken from the bundle in onCreate. Its name is appended to the analytics labels of
     * sell, buy, fastSell and fastBuy, so those paths rely on onCreate having found arguments.
     */
    private AppSettings.Market m_Market;

    /**
     * List adapter for the current tab, replaced in updateAdapter. It receives the order and quote
     * buses between registerAdapter and unregisterAdapter, and as a CommentAdapter it also
     * receives the post and default buses.
     */
    private AdapterBase<? extends Object> m_adapter;
    /**
     * Quote block at the top of the list header, bound to m_symbol. updateQuote sends it every
     * changed field, and it also shows the alert count and the add-to-portfolio state.
     */
    private QuoteHeaderView mQuoteHeader;

    /**
     * Order-book panel found inside the layout chosen by getHeaderViewResId. It receives quote
     * updates, trade batches and the quick-mode flag.
     */
    private QuoteTrade mQuoteTrade;

    /**
     * List holding the quote header, the rows of the current tab and a padding footer. Its loading
     * indicator is stopped when a matching page of posts arrives.
     */
    private LoadMoreListView m_listView;
    /**
     * Sticky copy of the tab area that setScrollListener shows over the list once the in-list tab
     * bar has scrolled away. updateAdapter swaps its sub header as well as the one in the list
     * header.
     */
    private ViewGroup m_listviewStickyWapper;
    /**
     * Inflated list header. setupQuoteContent also stores it as mQuoteContentContainer, the parent
     * of the quote header, order book, tab layout and chart.
     */
    private LinearLayout m_headView;
    private FDTTextView m_fdtTvTotalVolume; // 显示成交量
    /**
     * Set when the user adds the symbol to the portfolio, so the next successful
     * FavoriteSymbolsEvent shows the added toast. It is cleared after that toast, and removal
     * clears it first, so a removal shows no toast.
     */
    private boolean m_addGroup = false;

    /**
     * Same object as m_headView, assigned in setupQuoteContent. setupChart looks up every chart
     * view inside it.
     */
    private LinearLayout mQuoteContentContainer;
    /**
     * Container in the list header around the in-list tab bar. reAddSubHeader replaces its sub
     * header on each tab switch.
     */
    private ViewGroup m_simTabContainer;
    /**
     * Sticky tab bar found by id tab_container in the root view. The callback in
     * initTabControl(FDTTabControl) keeps it and m_tab on the same index.
     */
    private FDTTabControl m_tabWapper;
    /**
     * findHeadViews reads this by the same id, tab_container, but inside the list header, so it is
     * a different object from m_tabWapper. The sync code tells the two apart by reference.
     */
    private FDTTabControl m_tab;// show in listview head and control listview
    /**
     * Its current item is passed straight to setChartPeriod. Item 0 is the intraday tab, which
     * also decides which long-press data panel appears.
     */
    private FDTTabControl m_tabControl; // show only chart time period
    private TextView m_tvChartPeriod;
    /**
     * Open, high, low and close panel. It appears on long press when a chart tab other than 0 is
     * selected and hides on touch up.
     */
    private LinearLayout m_chart_data_kbar;
    /**
     * Intraday price panel. It appears on long press when chart tab 0 is selected and hides on
     * touch up.
     */
    private LinearLayout m_chart_data_dc;
    private FDTTextView m_fdttv_time_date;// date of tab k bar
    private FDTTextView m_TvOpen;
    private FDTTextView m_TvTitle;
    private FDTTextView m_TvLow;
    private FDTTextView m_TvHigh;
    private FDTTextView m_TvClose;
    /**
     * Volume title and value of the K-bar panel. For symbols that are neither stock nor futures,
     * pointFeedback reuses them to show a price difference under a different title.
     */
    private FDTTextView m_TvVolumeTitle;
    private FDTTextView m_TvVolumn;
    private FDTTextView m_fdttv_updowm_data;// updown data of tab k bar
    private FDTTextView m_fdttv_time_dc;// time of tab dc
    private FDTTextView m_fdttv_dc_price_data;// price of tab dc
    private FDTTextView m_fdttv_dc_updown_data;// updown data of tab dc
    /**
     * Hidden together with its value for symbols that are neither stock nor futures.
     */
    private FDTTextView m_fdttv_dc_volume_title;
    private FDTTextView m_fdttv_dc_volume_data;// volume data of tab dc
    private FDTTextView m_fdttv_dc_avgprice_data;// avg price of tab dc
    private ImageView m_img_turn_landscape; // turn to landscape mode button
    /**
     * setTitleButtonStatus shows this only when trading is not allowed for the symbol. A tap swaps
     * it for m_refreshIngProgress for 2000 ms.
     */
    private ImageView m_refreshBtn;// 重新连接
    private ProgressBar m_refreshIngProgress;// 重新连接
    /**
     * Loading overlay that showLoadingBar places at the chart's left edge and at a fraction of the
     * chart's height.
     */
    private RelativeLayout m_rlayout_progressbar;

    /**
     * Fast-trade panel built on the root view in onCreateView. It is bound to m_symbol 300 ms
     * after creation or a symbol change, and updateQuickMode shows it only in quick mode.
     */
    private FastTradePanel mFastTradeView;

    /**
     * Sell button container. It is hidden for a stock with no holding unless the account allows
     * pool selling; see setSellButton.
     */
    private View mContainerSell;
    private View mContainerBuy;
    /**
     * Row of normal buy and sell buttons, hidden while quick mode is on.
     */
    private View mContainerBuySell;
    /**
     * Close-position button. It is visible only while the symbol's updater reports a quantity, and
     * it is enabled from the primary side's button state.
     */
    private View mContainerClose;
    private ImageView mIvSell;
    private TextView mTvSell;
    private ImageView mIvBuy;
    private TextView mTvBuy;
    private ImageView mIvClose;
    private TextView mTvClose;
    /**
     * Fast-mode toggle icon and label, restyled by updateQuickMode.
     */
    private ImageView mIbFastMode;
    private TextView mTvFastMode;
    /**
     * Inflated only when getFooterLayoutID is non-zero. updateAdapter recomputes its minimum
     * height on each tab switch.
     */
    private View footerView;// 放在Listview 最下边的view

    /**
     * Quick trading mode. It is loaded from the DetailQuickBuySellModeNew pref in
     * setupQuoteContent and flipped by switchFastTradeMode. It decides whether buy, sell and close
     * call the OrderHelper market and rival-order methods directly or go through an order popup.
     */
    protected boolean m_bIsQuickMode = false;

    /**
     * setTitle shows this only when the symbol reports night trading.
     */
    private ImageView m_ivNightSymbol;

    private View m_titleBar;

    /**
     * Secondary title: the display code, or the chart name for futures in the FI section. It is
     * hidden when its text is empty.
     */
    private FDTTextView m_SubTitle;
    private FDTTextView m_Title;

    /** Start of constants for handling intent data */
    public static final String QuoteDetailKey_Name = "QuoteDetail Name";
    /**
     * changeSymbol writes the new code back to the arguments under this key. Later readers of the
     * arguments, such as initSymbolInfo and the landscape chart view, therefore see the symbol
     * currently shown.
     */
    public static final String QuoteDetailKey_SymbolCode = "symbolid";
    public static final String QuoteDetailKey_Short_Name = "QuoteDetail Short Name";
    public static final String QuoteDetailKey_Sub_Name = "QuoteDetail Sub Name";

    /**
     * onCreate reads this key by its literal text, so the constant and that literal must stay
     * equal.
     */
    public static final String QuoteDetailKey_CanChangeSymbol = "QuoteDetail Can Change Symbol";
    /**
     * onCreate also reads this key as a literal string.
     */
    public static final String QuoteDetailKey_SymbolCodeArray = "Symbol Code Array";
    public static final String QuoteDetailKey_SwitchComment = "switchComment";
    public static final String QuoteDetailKey_GroupID = "QuoteDetail GroupID";

    /**
     * Bundle key under which onCreate restores mCurrentTabIndex from saved state.
     */
    private static final String TAB_INDEX = "tab.index";
    /**
     * List tab index: 0 positions, 1 working orders, 2 filled orders, 3 posts. updateAdapter picks
     * the adapter from it, and the load-more listener allows paging only at 3.
     */
    private int mCurrentTabIndex = 0;

    /**
     * Labels of the four list tabs, in the order that updateAdapter switches on.
     */
    private static final int[] Quote_Tab_Names = { R.string.quote_tabs_position,
            R.string.quote_tabs_order, R.string.quote_tabs_commission,
            R.string.quote_tabs_comment };

    /**
     * Wraps PromptToast.showResultMessage. It is used for the portfolio add and remove feedback,
     * where success chooses the result style.
     */
    private static void showToast(String content, boolean success) {
        PromptToast.showResultMessage(content, success);
    }

    /**
     * Resolves m_strSymbolCode and m_symbol from the "symbolid" argument, then picks the chart tab
     * labels by market kind. m_symbol is read after the block, so either the arguments or an
     * earlier assignment must have set it.
     */
    private void initSymbolInfo() {
        Bundle args = getArguments();
        if (args != null) {
            m_strSymbolCode = args.getString("symbolid");
            m_symbol = ForexApplication.getInstance2()
                    .getDataManager().getQuoteManager().getSymbol(m_strSymbolCode);
        }
        if (m_symbol.getMarketKind() == AppSettings.MarketKind.Forex) {
            m_TabsName = CommonUtils.getStrings(Chart_Tab_Names_FX);
        } else {
            m_TabsName = CommonUtils.getStrings(Chart_Tab_Names);
        }
    }

    private void setupSwipeRefresh(View rootView) {
    }

    private void setupViewPager(View v) {
        initTabControl(v);
    }

    private void check638Guide() {
    }

    /**
     * Creates the post fragment with this fragment's own argument bundle, so it sees the same
     * symbol and market keys.
     */
    private BaseFragment createCommentFragment() {
        BaseFragment fragment = new Fragment_Quote_Views();
        fragment.setArguments(getArguments());
        return fragment;
    }

    /**
     * Puts the country market icon on the left of the subtitle. HK Connect symbols also get the
     * tag icon on the right; a resource id of 0 draws nothing in that slot.
     */
    private void setStockIconTag(QuoteSymbol tQuote) {
        int leftImageResource = QuoteRankList.getMarketIcon(CommonUtils
                .getSymbolCountry(m_symbol.getSymbolCode()));

        int resRight = 0;
        if (m_symbol.isHkConnect()) {
            resRight = R.drawable.ic_tag_tong;
        }

        m_SubTitle.setCompoundDrawablesWithIntrinsicBounds(leftImageResource, 0,
                resRight, 0);
    }

    /**
     * True only when the event's moduleKey equals this symbol's code and its moduleId equals
     * m_ModuleKey. CommentAdapter uses it to ignore count updates meant for other symbols or
     * modules.
     */
    protected boolean isEventListener(
            SocialPostManager.ModuleNumEvent event) {
        if (!m_symbol.getSymbolCode().equals(event.moduleKey)
                || !m_ModuleKey.equals(event.moduleId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the add-to-portfolio control only when the symbol's provider is the active quote key.
     * Shows the refresh button only when trading is not allowed.
     */
    protected void setTitleButtonStatus() {
        if (!m_symbol.getProvider().equals(
                ForexApplication.getInstance2().getConnectManager()
                        .getActiveQuoteKey())) {
            mQuoteHeader.hideAddSelf();
        } else {
            mQuoteHeader.showAddSelf();
        }

        if (!m_symbol.isTradeAllowed()) {
            m_refreshBtn.setVisibility(View.VISIBLE);
        } else {
            m_refreshBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the close button while the updater has a quantity, then enables it from the primary
     * side's button state. A null, INVISIBLE or DISABLE state disables it; VISIBLE enables it only
     * when the quote is tradable. Any other state leaves the enabled flag as it was.
     */
    private void setCloseButton() {
        DataManager.getInstance().getStore();
        mContainerClose
                .setVisibility(m_symbol.getUpdater().hasQuantity() ? View.VISIBLE
                        : View.GONE);
        mContainerClose.setOnClickListener(closePositionListener);

        PositionManager.PositionSide position = m_symbol.getUpdater().getPrimarySide();
        OrderButton.OrderButtonState state = position.getVisibility();

        if (state == null || state == OrderButton.OrderButtonState.INVISIBLE) {

            CommonUtils.setEnabledRecursive(mContainerClose, false);

        } else if (state == OrderButton.OrderButtonState.DISABLE) {

            CommonUtils.setEnabledRecursive(mContainerClose, false);

        } else if (state == OrderButton.OrderButtonState.VISIBLE) {

            CommonUtils.setEnabledRecursive(mContainerClose, position
                    .getQuote().isTradable());

        }

    }

    /**
     * For a stock with no holding, sell is shown only when the symbol has no sub-market and the
     * provider's account allows pool selling, and close is hidden. Every other case shows sell and
     * lets setCloseButton decide about close. Example: a stock with no holding on an account whose
     * isPoolEnabled is false ends with both sell and close hidden.
     */
    private void setSellButton(QuoteSymbol tquote) {
        if (tquote.getMarketKind() == AppSettings.MarketKind.Stock
                && !tquote.getUpdater().hasQuantity()) {
            boolean sell = false;
            if (tquote.getSubMarket() == AppSettings.SubMarket.None) {
                Account account = DataManager.getInstance().getOrderManager()
                        .getAccountOf(tquote.getProvider());
                if (account != null && account.isPoolEnabled()) {
                    sell = true;
                }
            }

            if (sell) {
                mContainerSell.setVisibility(View.VISIBLE);
            } else {
                mContainerSell.setVisibility(View.GONE);
            }

            mContainerClose.setVisibility(View.GONE);

        } else {
            mContainerSell.setVisibility(View.VISIBLE);

            setCloseButton();
        }
    }

    /**
     * Both checks call isMarketReady. When the market is not ready, the first check opens view
     * 70001 and returns false, and the && skips the second check, so that view opens only once.
     */
    private void fastSell() {
        if (isServerUpdating(m_symbol.getProvider())
                && isLogin(m_symbol.getProvider())) {
            // Sends a market sell through OrderHelper. The shared dismiss listener refreshes the
            // quote when the popup closes.
            OrderHelper.sellAtMarket(this, m_symbol, m_PopupDismissListener);
            BaseApplication
                    .getInstance()
                    .trackObjectEvent(this, "Symbol_Detail", "FlashSell",
                            "Market_" + m_Market.name());
        }
    }

    /**
     * Normal-mode sell: after the same readiness checks as fastSell, it opens a limit sell through
     * OrderHelper.
     */
    private void sell() {
        if (isServerUpdating(m_symbol.getProvider())
                && isLogin(m_symbol.getProvider())) {
            OrderHelper.placeLimitSell(this, m_symbol, m_PopupDismissListener);
            BaseApplication.getInstance().trackObjectEvent(this, "Symbol_Detail", "Sell",
                    "Market_" + m_Market.name());
        }
    }

    /**
     * Quick-mode buy: after the readiness checks it sends a market buy through OrderHelper and
     * logs FlashBuy.
     */
    private void fastBuy() {
        if (isServerUpdating(m_symbol.getProvider())
                && isLogin(m_symbol.getProvider())) {
            OrderHelper.buyAtMarket(this, m_symbol, m_PopupDismissListener);
            BaseApplication
                    .getInstance()
                    .trackObjectEvent(this, "Symbol_Detail", "FlashBuy",
                            "Market_" + m_Market.name());
        }
    }

    /**
     * Normal-mode buy: after the readiness checks it opens a limit buy through OrderHelper and
     * logs Buy.
     */
    private void buy() {
        if (isServerUpdating(m_symbol.getProvider())
                && isLogin(m_symbol.getProvider())) {
            OrderHelper.placeLimitBuy(this, m_symbol, m_PopupDismissListener);
            BaseApplication
                    .getInstance()
                    .trackObjectEvent(this, "Symbol_Detail", "Buy",
                            "Market_" + m_Market.name());
        }
    }

    /**
     * Quick-mode close: OrderHelper.placeRivalOrder receives m_symbol, not the position side. The
     * analytics label uses the provider's market code.
     */
    protected void fastClose(PositionManager.PositionSide position) {
        if (isServerUpdating(m_symbol.getProvider())
                && isLogin(m_symbol.getProvider())) {
            OrderHelper
                    .placeRivalOrder(this, m_symbol, m_PopupDismissListener);
            BaseApplication.getInstance().trackObjectEvent(this, "Symbol_Detail",
                    "Flash_Close", "Market_" + m_symbol.getProvider().getMarketCode());
        }

    }

    /**
     * Normal-mode close: opens a limit order popup on the opposite side of the given position; see
     * showCloseOrderPopupView.
     */
    protected void close(PositionManager.PositionSide position) {
        if (isServerUpdating(m_symbol.getProvider())
                && isLogin(m_symbol.getProvider())) {
            showCloseOrderPopupView(position);
            BaseApplication.getInstance().trackObjectEvent(this, "Symbol_Detail",
                    "Close", "Market_" + m_symbol.getProvider().getMarketCode());
        }
    }

    /**
     * Passed to every OrderHelper call in this class. When a popup closes it re-reads and
     * resubscribes the quote, so the page reflects the order.
     */
    PopupDialog.DismissListener m_PopupDismissListener = new PopupDialog.DismissListener() {

        @Override
        public void onDismiss() {
            refQuote();
        }
    };

    /**
     * Throttles the button briefly, then routes to fastSell or sell by m_bIsQuickMode. The Trade
     * event label is SymbolDetail_Flash in quick mode and SymbolDetail otherwise.
     */
    private View.OnClickListener mSellListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonThrottle.disableBriefly(v);
            if (m_bIsQuickMode) {
                fastSell();
                Statistics.logEvent("Trade", "SymbolDetail_Flash", m_symbol.getSymbolCode());
            } else {
                sell();
                Statistics.logEvent("Trade", "SymbolDetail", m_symbol.getSymbolCode());
            }
        }
    };

    /**
     * Same routing as the sell listener, sending buys to fastBuy or buy.
     */
    private View.OnClickListener mBuyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonThrottle.disableBriefly(v);
            if (m_bIsQuickMode) {
                fastBuy();
                Statistics.logEvent("Trade", "SymbolDetail_Flash", m_symbol.getSymbolCode());
            } else {
                buy();
                Statistics.logEvent("Trade", "SymbolDetail", m_symbol.getSymbolCode());
            }
        }
    };

    /**
     * Acts only when the updater and its primary side exist, and closes that primary side in the
     * current mode. In quick mode the analytics event is logged before the close; otherwise it is
     * logged after.
     */
    private View.OnClickListener closePositionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonThrottle.disableBriefly(v);
            QuoteSymbol tQuote = m_symbol;
            if (tQuote.getUpdater() != null
                    && tQuote.getUpdater().getPrimarySide() != null) {
                if (m_bIsQuickMode) {
                    Statistics.logEvent("Trade", "SymbolDetail_Flash", m_symbol.getSymbolCode());
                    fastClose(tQuote.getUpdater().getPrimarySide());
                } else {
                    close(tQuote.getUpdater().getPrimarySide());
                    Statistics.logEvent("Trade", "SymbolDetail", m_symbol.getSymbolCode());
                }
            }
        }// end of onClick(View v)

    };

    /**
     * Row for a working or cancelled order in the orders tab. bindData sets the status icon, time,
     * side text and colours, order type, quantities and price, and enables the row only while the
     * order is working.
     */
    static class CommissionViewHolder extends Fragment_Me_Account_Base.AccountBaseAdapter.SubViewHolder<OrderRecord> {
        public ImageView imgStatus; // 状态图片
        public TextView time;
        private View itemView;
        public TextView type;
        public FDTTextView count;
        public TextView state;
        public FDTTextView commissionPrice;
        public FDTTextView fill;
        public TextView tvReason;
        /**
         * Grey given to every text of a cancelled order. colorFF333333 is the normal text colour.
         */
        public int colorFF999999 = Color.parseColor("#FF999999");
        public int colorFF333333 = Color.parseColor("#FF333333");

        /**
         * Finds all row views once, so later binds on recycled rows only set values.
         */
        public CommissionViewHolder(View convertView, int pivot) {
            super(convertView, pivot);
            this.itemView = convertView;
            imgStatus = (ImageView) convertView.findViewById(R.id.order_status);
            time = (TextView) convertView.findViewById(R.id.tv_time);
            state = (TextView) convertView.findViewById(R.id.tv_state);
            tvReason = (TextView) convertView.findViewById(R.id.tv_reason);
            type = (TextView) convertView.findViewById(R.id.tv_type);
            fill = (FDTTextView) convertView.findViewById(R.id.tv_fill);
            count = (FDTTextView) convertView.findViewById(R.id.tv_count);
            commissionPrice = (FDTTextView) convertView
                    .findViewById(R.id.tv_price);
        }

        @Override
        public void setData(OrderRecord item) {
            bindData(item);
        }

        /**
         * setState colours fill, count and price, while setFillAndCountAndPrice only formats them
         * and sets their text, so the colour chosen first survives.
         */
        public void bindData(final OrderRecord record) {

            setStatus(record);
            time.setText(record.formattedTime);

            setState(record);

            // Stop orders show the stop-order label instead of the order type's text.
            if (record.strategy == OrderInfo.OrderStrategy.STOP) {
                type.setText(R.string.sys_ordernote_stopOrder);
            } else {
                type.setText(record.orderType.ToShowString());
            }

            setFillAndCountAndPrice(record);

            // Rows of cancelled orders end up disabled, because this list holds only working and
            // cancelled orders.
            itemView.setEnabled(record.isWorking());
            setOnclick(record);
        }

        // 设置限价或市价
        private void setCommissionPrice(OrderRecord record) {
            String t = "";
            if (record.strategy == OrderInfo.OrderStrategy.STOP) {
                t = record.stopPrice;
            } else if (record.orderType == OrderInfo.OrderType.LIMIT
                    || record.orderType == OrderInfo.OrderType.Compete_Limit) {
                t = record.price;
            } else {
                t = OrderInfo.OrderType.MARKET.ToShowString();
            }
            commissionPrice.setFDTText(t);
        }

        // 设置成交,委托，委托价格
        private void setFillAndCountAndPrice(OrderRecord record) {
            if (record.quote.getProvider().getMarket() == AppSettings.Market.FX) {
                fill.setDigit(3);
                fill.setFormat(FDTTextView.FORMAT.LONGVALUE);
                count.setDigit(3);
                count.setFormat(FDTTextView.FORMAT.LONGVALUE);
                commissionPrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
            } else {
                fill.setFormat(FDTTextView.FORMAT.NONE);
                count.setFormat(FDTTextView.FORMAT.NONE);
                commissionPrice.setFormat(FDTTextView.FORMAT.NONE);
            }
            fill.setFDTText(record.filledQuantityText);
            count.setFDTText(record.quantityText);
            setCommissionPrice(record);
        }

        /**
         * Side text keeps its side colour unless the order is cancelled; then it and every other
         * text turn grey. The reason line appears only when the note gives a non-empty string.
         */
        private void setState(OrderRecord tRecord) {
            int color = colorFF333333;

            int sc = tRecord.getSideColor();

            if (tRecord.isCanceled()) {
                sc = colorFF999999;
                color = colorFF999999;
            }

            state.setTextColor(sc);
            state.setText(tRecord.getSideText(true));

            time.setTextColor(color);
            fill.setTextColor(color);
            type.setTextColor(color);
            count.setTextColor(color);
            commissionPrice.setTextColor(color);

            String contentString = null;
            if (null != tRecord.note) {
                contentString = tRecord.note.ToShowString();
            }
            if (!TextUtils.isEmpty(contentString)) {
                tvReason.setText(contentString);
                tvReason.setVisibility(View.VISIBLE);
            } else {
                tvReason.setVisibility(View.GONE);
            }
        }

        /**
         * Checks market readiness at click time. For NEW, PARTIAL_FILL and REPLACE orders it posts
         * a RecordEvent on the default bus, and onEvent(RecordEvent) opens the status popup; other
         * statuses do nothing.
         */
        public void setOnclick(final OrderRecord tOrderRecord) {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ButtonThrottle.disableBriefly(v);
                    if (ForexApplication.getInstance2().getConnectManager()
                            .isMarketReady(tOrderRecord.quote.getProvider())) {
                        switch (tOrderRecord.status) {
                            case NEW:
                                EventBus.getDefault().post(new RecordEvent(tOrderRecord));
                                break;
                            case PARTIAL_FILL:
                            case REPLACE:
                                EventBus.getDefault().post(new RecordEvent(tOrderRecord));
                                break;
                            default:
                                break;
                        }
                    }
                }// end of onClick(View v)
            });
        }

        /**
         * Cancelled orders get the revoke tag; all others get the entrust tag.
         */
        public void setStatus(OrderRecord record) {
            imgStatus.setVisibility(View.VISIBLE);
            int imgResource = R.drawable.tag_entrust;// 默认显示委托
            if (record.isCanceled()) {
                imgResource = R.drawable.tag_revoke;
            }
            imgStatus.setImageResource(imgResource);
        }
    }

    /**
     * Row for an order with filled quantity in the filled tab: side, time, filled quantity,
     * average price and an optional note.
     */
    static class OrderFinishViewHolder extends Fragment_Me_Account_Base.AccountBaseAdapter.SubViewHolder<OrderRecord> {
        public TextView time;
        public TextView state;
        public FDTTextView count;
        public FDTTextView averagePrice;
        public TextView reason;
        public int colorFF999999 = Color.parseColor("#FF999999");
        public int colorFF333333 = Color.parseColor("#FF333333");

        public OrderFinishViewHolder(View convertView, int pivot) {
            super(convertView, pivot);
            time = (TextView) convertView.findViewById(R.id.tv_time);
            state = (TextView) convertView.findViewById(R.id.tv_state);
            reason = (TextView) convertView.findViewById(R.id.tv_reason);
            count = (FDTTextView) convertView.findViewById(R.id.tv_count);
            averagePrice = (FDTTextView) convertView
                    .findViewById(R.id.tv_average_price);

        }

        @Override
        public void setData(OrderRecord item) {
            bindData(item);
        }

        /**
         * Side text is set to 14 sp in the side colour. FX rows format the quantity with three
         * digits and the average price in forex format.
         */
        public void bindData(final OrderRecord record) {
            state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int sc = record.getSideColor();
            state.setTextColor(sc);

            if (record.quote.getProvider().getMarket() == AppSettings.Market.FX) {
                averagePrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                count.setDigit(3);
                count.setFormat(FDTTextView.FORMAT.LONGVALUE);
            } else {
                count.setFormat(FDTTextView.FORMAT.NONE);
            }

            String msg = null;
            if (null != record.note) {
                msg = record.note.ToShowString();
            }
            // The note line shows only for a non-empty note string; otherwise it is GONE and takes
            // no space.
            if (!TextUtils.isEmpty(msg)) {
                reason.setText(msg);
                reason.setVisibility(View.VISIBLE);
            } else {
                reason.setVisibility(View.GONE);
            }

            count.setTextColor(colorFF333333);
            averagePrice.setTextColor(colorFF333333);
            time.setText(record.formattedTime);
            state.setText(record.getSideText(false));
            count.setFDTText(record.filledQuantityText);
            averagePrice.setFDTText(record.avgPrice);
        }
    }

    /**
     * Looks up the views of one post row: author, content, photo with its loading mask, the like,
     * comment and repost panels, and the resend controls.
     */
    public static class CommentViewHolder extends Fragment_Me_Account_Base.AccountBaseAdapter.SubViewHolder<ItemWrapper> {
        public View m_mainView;
        public FDTImageView m_postUserImg;
        public TextView m_postUserName;
        public TextView m_postContent;
        public View post_panel;
        public TextView m_tvLike;
        public TextView m_tvComment;
        public TextView m_tvReposted;
        public ImageView m_imgPostPhoto;
        public ImageView m_imgPostPhotoLoading;
        public ImageView m_imgLike;
        public ImageView m_imgComment;
        public ImageView m_imgReposted;
        public ImageView m_imgResend;
        public ImageView m_imgGiveUp;
        public TextView m_tvRetry;
        public View m_vMask;
        public SeekBar m_seekBar;
        public View m_vMaskSpace;
        public View m_vBottomPanel;
        public View m_identity;
        public View m_panelLike;
        public View m_panelComment;
        public View m_panelReposted;
        public View repost_container;
        public TextView repost_user_name;
        public TextView post_time;

        public CommentViewHolder(View convertView, int pivot) {
            super(convertView, pivot);
            repost_container = convertView.findViewById(R.id.repost_container);
            post_time = (TextView) convertView.findViewById(R.id.post_time);
            repost_user_name = (TextView) convertView.findViewById(R.id.repost_user_name);
            m_postUserImg = (FDTImageView) convertView.findViewById(R.id.post_user_img);
            m_postUserName = (TextView) convertView.findViewById(R.id.post_user_name);
            m_postContent = (TextView) convertView.findViewById(R.id.post_content);
            post_panel = convertView.findViewById(R.id.post_panel);
            m_imgLike = (ImageView) convertView.findViewById(R.id.post_img_like);
            m_imgComment = (ImageView) convertView.findViewById(R.id.post_img_comment);
            m_imgReposted = (ImageView) convertView.findViewById(R.id.post_img_reposted);
            m_tvLike = (TextView) convertView.findViewById(R.id.post_tv_like);
            m_tvComment = (TextView) convertView.findViewById(R.id.post_tv_comment);
            m_tvReposted = (TextView) convertView.findViewById(R.id.post_tv_reposted);
            m_panelLike =  convertView.findViewById(R.id.post_panel_like);
            m_panelComment =  convertView.findViewById(R.id.post_panel_comment);
            m_panelReposted =  convertView.findViewById(R.id.post_panel_reposted);
            m_imgPostPhoto = (ImageView) convertView.findViewById(R.id.post_content_photo_img);
            m_imgPostPhotoLoading = (ImageView) convertView.findViewById(R.id.post_content_loading_img);
            m_vMask = convertView.findViewById(R.id.post_loading_mask);
            m_imgResend = (ImageView) convertView.findViewById(R.id.post_img_resend);
            m_imgGiveUp = (ImageView) convertView.findViewById(R.id.post_img_giveup);
            m_tvRetry = (TextView) convertView.findViewById(R.id.post_tv_resend_title);
            m_seekBar = (SeekBar) convertView.findViewById(R.id.post_seek_bar);
            m_vMaskSpace = convertView.findViewById(R.id.post_mask_space_top);
            m_vBottomPanel = convertView.findViewById(R.id.post_bottom_btn_panel);
            m_identity = convertView.findViewById(R.id.icon_user_identify);
            m_mainView = convertView;
        }

        @Override
        public void setData(ItemWrapper item) {

        }
    }

    /**
     * Order tab. It rebuilds from m_symbol's orders on position and order changes for this symbol and on
     * every refresh event.
     */
    public class CommissionAdapter extends
            Fragment_QuoteBaseAdapter<OrderRecord> implements
            AdapterBase<OrderRecord> {
        /**
         * initRowData replaces this list rather than filling it, and getAdapterList returns
         * whichever list is current.
         */
        private List<OrderRecord> orderRecordList = new ArrayList<OrderRecord>();

        @Override
        public int getItemLayoutID() {
            return R.layout.quote_order_commission_item;
        }

        @Override
        public int getHeaderLayoutID() {
            return R.layout.quote_order_commission_item_title;
        }

        @Override
        protected Fragment_Me_Account_Base.AccountBaseAdapter.SubViewHolder<OrderRecord> getViewHolder(
                View convertView, int position) {
            return new CommissionViewHolder(convertView, position);
        }

        /**
         * Matches the symbol by code, adopts the event's QuoteSymbol as the shared m_symbol, then
         * rebuilds and redraws on the UI thread.
         */
        public void onEvent(PositionManager.PositionChangeEvent tEvent) {
            if (tEvent.quote.getSymbolCode().compareTo(
                    m_symbol.getSymbolCode()) == 0) {
                m_symbol = tEvent.quote;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initRowData();
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Adopts the event's symbol without comparing codes, then rebuilds on the UI thread. The
         * OrderChangeEvent handler also reaches this method.
         */
        public void onEvent(RefreshSymbolEvent tEvent) {
            m_symbol = tEvent.symbol;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initRowData();
                    notifyDataSetChanged();
                }
            });
        }

        // an order of this symbol placed, amended or cancelled (PositionManager.updateOrder)
        public void onEvent(PositionManager.OrderChangeEvent tEvent) {
            // A missing update or missing data gives null, and the event is ignored. Only orders
            // whose symbolId equals the current code trigger a rebuild through the refresh path.
            OrderRecord record = tEvent.update == null ? null : tEvent.update.data;
            if (record != null && m_symbol.getSymbolCode().equals(record.symbolId)) {
                onEvent(new RefreshSymbolEvent(m_symbol));
            }
        }

        @Override
        public List<OrderRecord> getAdapterList() {
            if (orderRecordList == null) {
                updateAdapterList();
            }
            return orderRecordList;

        }

        @Override
        public void updateAdapterList() {
            initRowData();
        }

        /**
         * Keeps only the working or cancelled orders from the updater's order cache and sorts them
         * with OrderCompator(true) when there are at least two. The old list is cleared and the
         * new one takes its place.
         */
        private void initRowData() {
            List<OrderRecord> list = new ArrayList<OrderRecord>();
            List<OrderRecord> records = m_symbol.getUpdater().getOrders().values();
            if (records != null) {
                for (OrderRecord record : records) {
                    if (record.isWorking() || record.isCanceled()) {
                        list.add(record);
                    }
                }
            }

            if (list.size() > 1) {
                Collections.sort(list, new OrderCompator(true));
            }
            orderRecordList.clear();
            orderRecordList = list;

        }
    }// end of CommissionAdapter

    public class OrderFinishAdapter extends
            Fragment_QuoteBaseAdapter<OrderRecord> implements
            AdapterBase<OrderRecord> {
        /**
         * Replaced by initRowData on each rebuild; getAdapterList returns the current reference.
         */
        private List<OrderRecord> orderRecordList = new ArrayList<OrderRecord>();

        @Override
        public int getItemLayoutID() {
            return R.layout.quote_order_finish_item;
        }

        @Override
        protected Fragment_Me_Account_Base.AccountBaseAdapter.SubViewHolder<OrderRecord> getViewHolder(
                View convertView, int position) {
            return new OrderFinishViewHolder(convertView, position);
        }

        @Override
        public int getHeaderLayoutID() {
            return R.layout.quote_order_finish_item_title;
        }

        /**
         * Rebuilds the filled list on the UI thread for position changes of this symbol, after
         * adopting the event's symbol.
         */
        public void onEvent(PositionManager.PositionChangeEvent tEvent) {
            if (tEvent.quote.getSymbolCode().compareTo(
                    m_symbol.getSymbolCode()) == 0) {
                m_symbol = tEvent.quote;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initRowData();
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Adopts the event's symbol without comparing codes, then rebuilds on the UI thread.
         */
        public void onEvent(RefreshSymbolEvent tEvent) {
            m_symbol = tEvent.symbol;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initRowData();
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public List<OrderRecord> getAdapterList() {
            if (orderRecordList == null) {
                updateAdapterList();
            }
            return orderRecordList;

        }

        @Override
        public void updateAdapterList() {
            initRowData();
        }

        /**
         * Walks the order cache from its last index down to 0 and keeps records that are fully
         * filled or have some filled quantity, then sorts them with OrderCompator(false). Example:
         * three orders where only the middle one has fills give a one-item list and no sort.
         */
        private void initRowData() {
            List<OrderRecord> list = new ArrayList<OrderRecord>();
            SortedCache<String, OrderRecord> mapData = m_symbol.getUpdater()
                    .getOrders();

            // An empty cache skips the loop and leaves an empty list.
            int quantity = mapData.size();
            if (quantity != 0) {
                for (int i = quantity - 1; i >= 0; i--) {
                    OrderRecord record = mapData.getAt(i);
                    if (null != record) {
                        if (record.isFullyFilled() || record.hasFilledQuantity()) {
                            list.add(record);
                        }
                    }
                }
            }
            if (list.size() > 1) {
                Collections.sort(list, new OrderCompator(false));
            }
            orderRecordList.clear();
            orderRecordList = list;
        }

    }// end of OrderFinishAdapter

    /**
     * Row for one side of the holding: quantity, available quantity, average or open price,
     * profit, and a normal and a quick close button. Both buttons carry the PositionSide in the
     * keyed tag R.id.quote_position, so the shared click listener knows which side to close.
     */
    class PositionSubViewHolder extends
            Fragment_Me_Account_Base.AccountBaseAdapter.SubViewHolder<PositionManager.PositionSide> {
        public View m_root;
        private TextView m_AvgTitle;
        private TextView m_PlTitle;
        public ImageView m_imgThunderClose;
        public FDTTextView m_fdtTvPos;
        public FDTTextView m_fdtTvAvg;
        public FDTTextView m_fdtTvPL;
        public FDTTextView m_fdtTvAvl;
        public ViewGroup m_btnClose;
        public ViewGroup m_btnQuickClose;
        public TextView m_tvClose;
        public TextView m_tvQuickClose;
        public ViewGroup m_CloseContainer;
        public ViewGroup m_AvailContainer;

        /**
         * One listener serves both buttons; it tells the sides apart by the keyed tag set in
         * setPosition.
         */
        public void setClosePostionListener(final View.OnClickListener listener) {
            m_btnClose.setOnClickListener(listener);
            m_btnQuickClose.setOnClickListener(listener);
        }

        /**
         * With delay true the change is posted to the button's queue and runs later on the UI
         * thread instead of immediately.
         */
        public void setCloseVisibility(final int view, boolean delay) {
            if (delay) {
                m_btnClose.post(new Runnable() {

                    @Override
                    public void run() {
                        m_btnClose.setVisibility(view);
                    }
                });
            } else {
                m_btnClose.setVisibility(view);
            }

        }

        /**
         * Same as setCloseVisibility, for the quick close button.
         */
        public void setQuickCloseVisibility(final int view, boolean delay) {
            if (delay) {
                m_btnQuickClose.post(new Runnable() {

                    @Override
                    public void run() {
                        m_btnQuickClose.setVisibility(view);
                    }
                });
            } else {
                m_btnQuickClose.setVisibility(view);
            }

        }

        public PositionSubViewHolder(View convertView, int pivot) {
            super(convertView, pivot);
            this.m_root = convertView;
            m_AvgTitle = (TextView) convertView
                    .findViewById(R.id.avg_title);
            m_PlTitle = (TextView) convertView
                    .findViewById(R.id.pl_title);
            m_fdtTvPos = (FDTTextView) convertView
                    .findViewById(R.id.quote_detail_position);
            m_fdtTvAvl = (FDTTextView) convertView
                    .findViewById(R.id.quote_detail_avl);
            m_fdtTvAvg = (FDTTextView) convertView
                    .findViewById(R.id.quote_detail_avg);
            m_fdtTvPL = (FDTTextView) convertView
                    .findViewById(R.id.quote_detail_pl);
            m_imgThunderClose = (ImageView) convertView
                    .findViewById(R.id.img_close);
            m_btnClose = (ViewGroup) convertView
                    .findViewById(R.id.quote_detail_btn_close);
            m_btnQuickClose = (ViewGroup) convertView
                    .findViewById(R.id.quote_detail_quick_btn_close);
            m_tvClose = (TextView) convertView.findViewById(R.id.fdttv_close);
            m_tvQuickClose = (TextView) convertView
                    .findViewById(R.id.fdttv_quick_close);

            // Each close button holds the other in its plain tag, while the position goes in the
            // keyed tag R.id.quote_position, so the two uses do not overwrite each other.
            m_btnClose.setTag(m_btnQuickClose);
            m_btnQuickClose.setTag(m_btnClose);
            m_btnClose.setAnimationCacheEnabled(false);
            m_btnQuickClose.setAnimationCacheEnabled(false);
            m_CloseContainer = (ViewGroup) convertView.findViewById(R.id.quote_detail_quick_close_container);
            // The container animates the switch between the close and quick close buttons with a
            // flip transition.
            m_CloseContainer.setLayoutTransition(FlipTransitions.createTransition());

            m_AvailContainer = (ViewGroup)convertView.findViewById(R.id.quote_detail_avl_container);
        }

        /**
         * Fills the row and installs the close listener. It then shows the button for the current
         * mode and makes the other INVISIBLE, which keeps its space in the layout.
         */
        @Override
        public void setData(PositionManager.PositionSide item) {
            setPosition(item);
            setClosePostionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ButtonThrottle.disableBriefly(v);
                    PositionManager.PositionSide side =
                            (PositionManager.PositionSide) v.getTag(R.id.quote_position);
                    if (side != null) {
                        if (m_bIsQuickMode) {
                            Statistics.logEvent("Trade", "SymbolDetail_Flash", m_symbol.getSymbolCode());
                            fastClose(side);
                        } else {
                            close(side);
                            Statistics.logEvent("Trade", "SymbolDetail", m_symbol.getSymbolCode());
                        }
                    }
                }
            });
            if (m_bIsQuickMode) {
                setQuickCloseVisibility(View.VISIBLE, false);
                setCloseVisibility(View.INVISIBLE, false);
            } else {
                setCloseVisibility(View.VISIBLE, false);
                setQuickCloseVisibility(View.INVISIBLE, false);
            }
        }

        /**
         * SC in trader mode renames the titles to cost and profit and loss. A side with no open
         * quantity hides the whole row. Otherwise the fields are formatted by market kind, sell
         * quantities get a minus sign, and the market's position unit is appended.
         */
        public void setPosition(PositionManager.PositionSide settlement) {
            if (settlement.getQuote().getProvider().getMarket() == AppSettings.Market.SC
                    && ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode) {
                m_AvgTitle.setText(R.string.me_account_cost);
                m_PlTitle.setText(R.string.me_account_profit_and_loss);
            }

            // FC symbols in trader mode hide the available-quantity block.
            if(m_AvailContainer != null && ConnectManager.TradeMode.getTradeMode()
                    .isTraderMode() && settlement.getQuote().isFc()) {
                m_AvailContainer.setVisibility(View.GONE);
            }

            // Enabled from tradability here; the button-state check at the end of this method then
            // decides the final state.
            CommonUtils.setEnabledRecursive(m_btnQuickClose, settlement
                    .getQuote().isTradable());
            CommonUtils
                    .setEnabledRecursive(m_btnClose, settlement.getQuote().isTradable());

            int textColor = CommonUtils.getSideColor(settlement.hasOpenQuantity(),
                    settlement.getSide());

            if (!settlement.hasOpenQuantity()) {
                m_root.setVisibility(View.GONE);
                if (m_fdtTvAvl != null) {
                    m_fdtTvAvl.setText("");
                    m_fdtTvAvl.setTextColor(textColor);
                }

            } else {
                m_root.setVisibility(View.VISIBLE);

                FDTTextView.FORMAT _symbolFormat = FDTTextView.FORMAT.NONE;
                FDTTextView.FORMAT _priceFormat = FDTTextView.FORMAT.NONE;
                FDTTextView.FORMAT _PlFormat = FDTTextView.FORMAT.NONE;
                // Stock and futures show quantities as volume values. Futures and forex show
                // profit in long-value format, and forex prices use the forex price format. Any
                // other kind keeps NONE.
                switch (settlement.getQuote().getMarketKind()) {

                    case Stock: {
                        _symbolFormat = FDTTextView.FORMAT.VOLUMEVALUE;
                        _priceFormat = FDTTextView.FORMAT.NONE;
                        _PlFormat = FDTTextView.FORMAT.NONE;
                        break;
                    }
                    case Futures: {
                        _symbolFormat = FDTTextView.FORMAT.VOLUMEVALUE;
                        _priceFormat = FDTTextView.FORMAT.NONE;
                        _PlFormat = FDTTextView.FORMAT.LONGVALUE;
                        break;
                    }
                    case Forex: {
                        _symbolFormat = FDTTextView.FORMAT.LONGVALUE;
                        _priceFormat = FDTTextView.FORMAT.FOREXPRICE;
                        _PlFormat = FDTTextView.FORMAT.LONGVALUE;
                        break;
                    }
                    default:
                        break;
                }

                m_fdtTvPos.setFormat(_symbolFormat);
                m_fdtTvAvl.setFormat(_symbolFormat);
                m_fdtTvAvg.setFormat(_priceFormat);
                m_fdtTvPL.setFormat(_PlFormat);

                OrderInfo.OrderSide tType = settlement.getSide();
                if (tType == OrderInfo.OrderSide.BUY) {
                    m_fdtTvPos.setFDTText(settlement.getQuantityText());
                } else {
                    // Example: a sell side whose quantity text is 300 shows -300 followed by the
                    // position unit.
                    String pos = "-" + settlement.getQuantityText();
                    m_fdtTvPos.setFDTText(pos);
                }
                // Appends the unit to the already formatted text, so setFDTText must run first.
                m_fdtTvPos.setText(m_fdtTvPos.getText()
                        + settlement.getQuote().getMarketUnit().getOrder().getPositionUnit());

                if (m_fdtTvAvl != null) {
                    m_fdtTvAvl.setTextColor(textColor);
                    if (tType == OrderInfo.OrderSide.BUY) {
                        m_fdtTvAvl.setFDTText(String.valueOf(settlement.getAvailableQuantity()));
                        m_fdtTvAvl
                                .setText(m_fdtTvAvl.getText()
                                        + settlement.getQuote().getMarketUnit().getOrder()
                                        .getPositionUnit());
                    } else {
                        String posCount = String.valueOf(settlement.getAvailableQuantity());
                        // A sell side with 0 available shows 0 rather than -0.
                        if (settlement.getAvailableQuantity() > 0) {
                            posCount = "-" + posCount;
                        }

                        m_fdtTvAvl.setFDTText(posCount);
                        m_fdtTvAvl
                                .setText(m_fdtTvAvl.getText()
                                        + settlement.getQuote().getMarketUnit().getOrder()
                                        .getPositionUnit());
                    }
                }

                AppSettings.Market market2 = settlement.getQuote().getProvider().getMarket();
                if (market2 == AppSettings.Market.FX)
                    m_fdtTvAvg.setFormat(FDTTextView.FORMAT.FOREXPRICE);

                int color = 0;
                String avgPrice = "";
                String pl = "";
                // Live trading on SC shows the open price and floating profit; every other case
                // shows the side's price and profit. The price and the profit both take the colour
                // of the profit figure.
                if (DataManager.getInstance().getStore().isLiveTrade() && market2 == AppSettings.Market.SC) {
                    color = CommonUtils.getPriceColor(settlement.getFloating());
                    avgPrice = settlement.getOpenPriceText();
                    pl = settlement.getFloatingText();
                } else {
                    color = CommonUtils.getPriceColor(settlement.getProfit());
                    avgPrice = settlement.getPriceText();
                    pl = settlement.getProfitText();
                }
                m_fdtTvAvg.setFDTText(avgPrice);
                m_fdtTvPL.setFDTText(pl);
                m_fdtTvPL.setTextColor(color);
                m_fdtTvAvg.setTextColor(color);
                m_fdtTvPos.setTextColor(textColor);

            }

            // Stores the side on both buttons for the click listener set in setData.
            m_btnClose.setTag(R.id.quote_position, settlement);
            m_btnQuickClose.setTag(R.id.quote_position, settlement);

            // A null, INVISIBLE or DISABLE state disables both buttons; VISIBLE enables them only
            // for a tradable quote. This runs after the earlier tradability check, so it has the
            // final say.
            OrderButton.OrderButtonState state = settlement.getVisibility();

            if (state == null || state == OrderButton.OrderButtonState.INVISIBLE) {
                CommonUtils.setEnabledRecursive(m_btnClose, false);
                CommonUtils.setEnabledRecursive(m_btnQuickClose, false);

            } else if (state == OrderButton.OrderButtonState.DISABLE) {
                CommonUtils.setEnabledRecursive(m_btnClose, false);
                CommonUtils.setEnabledRecursive(m_btnQuickClose, false);


            } else if (state == OrderButton.OrderButtonState.VISIBLE) {
                CommonUtils.setEnabledRecursive(m_btnClose, settlement.getQuote().isTradable());
                CommonUtils.setEnabledRecursive(m_btnQuickClose, settlement.getQuote().isTradable());
            }

        }

    }

    /**
     * Common view of the four tab adapters that updateAdapter and onSymbolChange rely on: rebuild
     * the data, name the header layout, redraw, and report the count and heights used to pad the
     * footer.
     */
    interface AdapterBase<T> {
        public void updateAdapterList();

        public int getHeaderLayoutID();

        public void notifyDataSetChanged();

        public int getCount();

        public int getItemHeight();

        public int getTitleHeight();

    }

    /**
     * Posts tab. It loads the symbol's posts from the post manager page by page, using a label as
     * cursor, and patches like and count numbers as events arrive. An empty result is shown as one
     * placeholder row of view type 1.
     */
    public class CommentAdapter extends TimelineAdapter implements AdapterBase<SocialPostItem> {
        /**
         * Label of the page currently requested. A null label asks for the first page, and
         * matchesSymbol compares each response against it.
         */
        private String m_currentLabel;
        /**
         * Label returned with the last successful page; loadMoreData moves it into m_currentLabel.
         */
        private String m_NextLavel;

        /**
         * Makes the saved next label the current one before requesting, so only the response for
         * that page passes matchesSymbol.
         */
        public void loadMoreData() {
            this.m_currentLabel = this.m_NextLavel;
            ForexApplication.getInstance2().getSocialManager().getPostManager()
                    .loadSymbolPosts(m_symbol.getSymbolCode(), m_currentLabel);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rv = null;
            // Type 1 is the placeholder; its empty layout is inflated only when no recycled view
            // is passed in.
            if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    LayoutInflater mInflater = LayoutInflater.from(parent
                            .getContext());
                    rv = mInflater.inflate(R.layout.me_account_empty_view,
                            parent, false);
                } else {
                    rv = convertView;
                }
            } else {
                rv = super.getView(position, convertView, parent);
            }
            return rv;
        }

        @Override
        public int getCount() {
            // Reports one row when there are no posts, so the placeholder can render;
            // getItemViewType returns 1 in that same case.
            int count = super.getCount();
            if (count == 0) {
                return 1;// 留一个空的位置给初始位置显示
            } else {
                return count;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the post list is empty, not on the position. With
            // zero posts every position is the placeholder; otherwise every position is a post.
            int s = super.getCount();
            int fakeSize = s == 0 ? 1 : 0;
            if (fakeSize == 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, so the list never hands a placeholder view to super.getView or a
            // post view to the placeholder branch.
            return 2;
        }

        // 假的空位置高度
        @Override
        public int getItemHeight() {
            // 52 dp per row. updateAdapter multiplies it by getCount to estimate the height of the
            // content.
            return (int) CommonUtils.dpToPx(52.0f);
        }

        // title 高度
        @Override
        public int getTitleHeight() {
            // 38 dp, subtracted from the list height when the footer is padded.
            return (int) CommonUtils.dpToPx(38.0f);
        }

        @Override
        public int getHeaderLayoutID() {
            return R.layout.quote_comment_title;
        }

        // --------------------dataChange event start -----------------------
        public void onEvent(RefreshSymbolEvent tEvent) {
            // Reloads from the first page on any refresh event, whatever symbol it names.
            Fragment_Quote.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadPost();
                }
            });
        }

        @Override
        public void updateAdapterList() {
            reloadPost();
        }

        /**
         * Resets paging (no more posts, null label), clears the shown posts and requests the first
         * page for the current symbol. The response arrives later as a PostListResult.
         */
        public void reloadPost() {
            m_hasMorePosts = false;
            m_currentLabel = null;
            clear();
            ForexApplication.getInstance2().getSocialManager().getPostManager()
                    .loadSymbolPosts(m_symbol.getSymbolCode(), m_currentLabel);

        }

        /**
         * Ignores results for other symbols or labels. On success it stores hasMore and asks for
         * the like and comment counts of the received post ids. Then, on the UI thread, a result
         * with an empty feedKey replaces the data and a non-empty one appends it. The loading
         * indicator stops either way, even after a failure.
         */
        public void onEvent(final SocialPostManager.PostListResult event) {
            if (event
                    .matchesSymbol(m_symbol.getSymbolCode(), m_currentLabel)) {
                if (event.success) {
                    m_hasMorePosts = event.hasMore;
                    if (event.posts != null && event.posts.size() > 0) {

                        List<String> ids = new ArrayList<String>();
                        for (SocialPostItem i : event.posts) {
                            ids.add(i.postId);
                        }

                        ForexApplication.getInstance2().getSocialManager().getPostManager()
                                .loadCountNums(m_symbol.getSymbolCode(), m_ModuleKey, ids);
                    }
                }
                Fragment_Quote.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (event.success) {
                            m_NextLavel = event.label;
                            if (TextUtils.isEmpty(event.feedKey)) {
                                setData(event.posts);
                                if (getCount() == 0) {
                                    m_listView.setVisibility(View.GONE);
                                } else {
                                    m_listView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                addData(event.posts);
                            }
                        }
                        m_listView.finishLoading();
                    }

                });
            }
        }

        /**
         * Only successful likes for module "fdtPost" are applied. The post whose postId equals the
         * event's moduleId gets its liked flag set and its count moved by one, never below 0.
         * Example: unliking a post whose numLike is 0 keeps 0.
         */
        public void onEvent(final SocialPostManager.LikeResultEvent event) {

            if ("fdtPost".equals(event.moduleKey)) {
                if (event.status == SocialManager.ResultState.SUCCESS) {
                    Fragment_Quote.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<SocialPostItem> data = getData();
                            if (data != null) {
                                String postId = event.moduleId;
                                for (SocialPostItem d : data) {
                                    if (d.postId.equals(postId)) {
                                        d.liked = event.liked ? 1 : 0;
                                        if (event.liked) {
                                            d.numLike++;
                                        } else {
                                            d.numLike = Math.max(
                                                    d.numLike - 1, 0);
                                        }
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }

                    });
                }
            }

        }

        /**
         * Any successful post status change reloads the first page on the UI thread.
         */
        public void onEvent(final SocialPostManager.StatusEvent event) {
            if (event.status == SocialManager.ResultState.SUCCESS) {
                Fragment_Quote.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadPost();
                    }
                });
            }
        }

        /**
         * Applies counts only for this symbol and module. Posts are indexed by postId from a copy
         * of the data, each matching SocialModuleNum updates its post, and the list redraws once
         * if any update reported a change.
         */
        public void onEvent(final SocialPostManager.ModuleNumEvent event) {
            if (event.numbers != null && isEventListener(event)) {
                List<SocialPostItem> data = getData();
                if (data != null) {
                    List<SocialPostItem> _temp = new ArrayList<SocialPostItem>(data);
                    Map<String, SocialPostItem> _map = new HashMap<String, SocialPostItem>();
                    for (SocialPostItem _d : _temp) {
                        _map.put(_d.postId, _d);
                    }
                    boolean mightChange = false;
                    for (SocialModuleNum n : event.numbers) {
                        SocialPostItem item = _map.get(n.moduleId);
                        if (item != null) {
                            boolean done = item.update(n);
                            // Stays true once any update has reported a change.
                            mightChange = mightChange | done;
                        }
                    }
                    if (mightChange) {
                        Fragment_Quote.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }

                        });
                    }
                }
            }
        }
        // ----------------------dataChange event end -----------------------

    }// end of CommentAdapter

    /**
     * Positions tab: at most two rows, the primary side and then the secondary side, each shown
     * only when it has open quantity.
     */
    public class PositionAdapter extends
            Fragment_QuoteBaseAdapter<PositionManager.PositionSide> implements
            AdapterBase<PositionManager.PositionSide> {

        private List<PositionManager.PositionSide> m_PositionList;

        public PositionAdapter() {
            // A title height of 1 enters updateAdapter's footer padding sum.
            setTitleHeight(1);
        }

        @Override
        protected int getItemLayoutID() {
            return R.layout.quote_detail_list_header_position_new;
        }

        /**
         * Adapter index of the last visible row: the first visible position plus the child count
         * minus one, minus the header rows. Example: first visible 3, 5 children and 1 header give
         * 6.
         */
        protected int getLastViewPosition() {
            return m_listView.getFirstVisiblePosition()
                    + m_listView.getChildCount() - 1
                    - m_listView.getHeaderViewsCount();
        }

        /**
         * Adapter index of the first visible row; it is negative while header rows are on screen.
         * Example: first visible 0 with one header gives -1.
         */
        protected int getFirstViewPosition() {
            return m_listView.getFirstVisiblePosition()
                    - m_listView.getHeaderViewsCount();
        }

        /**
         * Returns the on-screen child for a visible position, or a freshly built view otherwise; a
         * negative position gives null.
         */
        public View getViewByPosition(int pos) {
            if (pos >= 0) {
                int first = getFirstViewPosition();
                int last = first + m_listView.getChildCount() - 1;
                return pos >= first && pos <= last ? m_listView
                        .getChildAt(pos - first) : getView(pos, null, m_listView);
            }
            return null;
        }

        /**
         * Redraws one row in place only when it is within the visible range; rows off screen are
         * bound when they scroll in.
         */
        public void updateItem(int pos) {
            if (pos >= 0 && pos >= getFirstViewPosition()
                    && pos <= getLastViewPosition()) {
                View view = getViewByPosition(pos);
                if (view != null) {
                    updateView(view, pos);
                }
            }
        }

        @Override
        protected Fragment_Me_Account_Base.AccountBaseAdapter.SubViewHolder<PositionManager.PositionSide> getViewHolder(
                View convertView, int position) {
            return new PositionSubViewHolder(convertView, position);
        }

        @Override
        public int getHeaderLayoutID() {
            return R.layout.quote_detail_empty_title;
        }

        /**
         * Matches the symbol by code, adopts the event's symbol and rebuilds on the UI thread.
         */
        public void onEvent(final PositionManager.PositionChangeEvent event) {
            if (event.quote.getSymbolCode().compareTo(
                    m_symbol.getSymbolCode()) == 0) {
                m_symbol = event.quote;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapterList();
                        notifyDataSetChanged();
                    }
                });
            }
        }

        public void onEvent(RefreshSymbolEvent tEvent) {

            // Unlike the two order adapters, this one checks the symbol code before adopting the
            // event's symbol.
            if (tEvent.symbol.getSymbolCode().compareTo(m_symbol.getSymbolCode()) == 0) {
                m_symbol = tEvent.symbol;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapterList();
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public List<PositionManager.PositionSide> getAdapterList() {
            // Built the first time the list asks for data.
            if (m_PositionList == null) {
                updateAdapterList();
            }

            return m_PositionList;
        }

        /**
         * Adds the primary side and then the secondary side, leaving out any side with no open
         * quantity, so the list may be empty.
         */
        private void loadData() {
            List<PositionManager.PositionSide> postionList = new ArrayList<PositionManager.PositionSide>();
            PositionManager.PositionSide buy = m_symbol.getUpdater().getPrimarySide();
            if (buy.hasOpenQuantity()) {
                postionList.add(buy);
            }
            PositionManager.PositionSide sell = m_symbol.getUpdater().getSecondarySide();
            if (sell.hasOpenQuantity()) {
                postionList.add(sell);
            }
            m_PositionList = postionList;
        }

        @Override
        public void updateAdapterList() {
            loadData();
        }

    }

    /**
     * Forwarded to the fast-trade panel, when it exists, on the main thread.
     */
    public void onEventMainThread(final Account.MaxOrderQtyEvent event) {
        if (mFastTradeView != null) {
            mFastTradeView.onMaxOrderQty(event);
        }
    }

    /**
     * On a successful favorites update it refreshes the add button, showing a toast only if the
     * user has just added the symbol (m_addGroup). A result that failed but reports updated shows
     * the add-failed toast.
     */
    public void onEvent(final FavoriteSymbolManager.FavoriteSymbolsEvent pEvent) {
        runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (pEvent.result) {
                    updateAddGroupBtnStatus(m_addGroup);
                } else if (pEvent.updated) {
                    Fragment_Quote.showToast(BaseApplication.getInstance().getResources()
                            .getString(R.string.add_contract_added_fail), false);
                }

            }

        });
    }

    /**
     * Favorite list of the symbol's market, looked up through its market code on every call.
     */
    private FavoriteSymbolManager getPortfolio() {
        return ForexApplication.getInstance2().getDataManager()
                .getQuoteManager().getMarketQuotes(m_symbol.getProvider().getMarketCode());
    }

    // 更新添加移除按钮状态
    private void updateAddGroupBtnStatus(boolean isneeToast) {
        // Does nothing unless the symbol's provider is the active quote key. Otherwise it marks
        // the header as added or not added by portfolio membership and, when asked, shows the
        // matching toast and resets m_addGroup.
        if (m_symbol.getProvider().equals(
                ForexApplication.getInstance2().getConnectManager()
                        .getActiveQuoteKey())) {
            boolean flag = false;
            if (getPortfolio().containsSymbol(m_symbol.getSymbolCode())) {
                flag = true;
                mQuoteHeader.setAddedSelf();
                if (isneeToast) {
                    Fragment_Quote.showToast(BaseApplication.getInstance().getResources()
                            .getString(R.string.add_self_success), true);
                    m_addGroup = false;
                }
            }
            if (!flag) {
                mQuoteHeader.setNotAddedSelf();
                if (isneeToast) {
                    Fragment_Quote.showToast(BaseApplication.getInstance().getResources()
                            .getString(R.string.remove_self_success), true);
                    m_addGroup = false;
                }
            }
        }
    }

    /**
     * Only a connection for this symbol's market, while the view exists, refreshes the quote and
     * re-queries the chart.
     */
    public void onEvent(final ConnectManager.ConnectOpenEvent tEvent) {
        if (m_symbol.getProvider().isSameMarket(tEvent.quoteInfo)
                && getView() != null) {
            refQuote();
            m_FDTChart.queryData();
        }
    }

    /**
     * Recounts the unsent alerts on the UI thread.
     */
    public void onEvent(final AlertList.AlertListChanged event) {
        runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                updateAlert();
            }
        });

    }

    /**
     * Unpacks a quote update and hands it to updateQuote, which filters by symbol.
     */
    public void onEvent(final QuoteDataManager.QuoteUpdateData quoteData) {
        QuoteSymbol tSymbol = quoteData.symbol;
        QuoteUpdatePacket pkt = quoteData.packet;
        Set<Integer> tFieldID = quoteData.fields;
        updateQuote(tSymbol, pkt, tFieldID);
    }

    /**
     * Ignores other symbols by code. On the UI thread it updates the fast-trade panel and the
     * order book, then pushes each changed field's text, colour and background to the header and
     * the volume view. refQuote and the reference handler pass a null packet.
     */
    private void updateQuote(final QuoteSymbol tSymbol, final QuoteUpdatePacket pkt,
            final Set<Integer> tFieldID) {
        String mSturggleCode = tSymbol.getSymbolCode();
        if (mSturggleCode.compareTo(m_strSymbolCode) == 0) {
            runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    mFastTradeView.onQuoteUpdate(tSymbol, tFieldID);
                    if (mQuoteTrade != null) {
                        mQuoteTrade.updateQuote(tSymbol, pkt, tFieldID);
                    }

                    for (Integer nId : tFieldID) {
                        updateQuote(nId, tSymbol.getFieldValue(nId),
                                tSymbol.getColorFor(nId),
                              tSymbol.getBgColorFor(nId));
                    }
                }

            });
        }
    }

    /**
     * Carries no data; any post of it re-reads the quote.
     */
    public void onEvent(final UpdateQuoteEvent tEvent) {
        refQuote();
    }

    public void onEvent(final QuoteSymbol.SymbolEvent tEvent) {
        // Compared by reference, so only events for the exact object held in m_symbol change the
        // title.
        if (tEvent.symbol == m_symbol) {

            runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    setTitle();
                }
            });
        }
    }

    /**
     * Sends the field to the header, then to the total-volume view. Field 14 goes there unless the
     * symbol is a tradeable SC product, and field 20011 only when it is one. A NONE background
     * sets colour 0, which is fully transparent.
     */
    protected void updateQuote(int pID, String pText, AppDefine.ColorDef pColor, AppDefine.ColorDef pBgColor) {
        if (mQuoteHeader != null) {
            mQuoteHeader.updateFieldWithBackground(pID, pText, pColor, pBgColor);
        }

        FDTTextView tView = null;

        switch (pID) {
            case 14: {
                if (m_symbol.getProvider().getMarket() != AppSettings.Market.SC
                        || !OrderHelper.isTradeableProduct(m_symbol)) {
                    tView = m_fdtTvTotalVolume;
                }
                break;
            }

            case 20011: {
                if (m_symbol.getProvider().getMarket() == AppSettings.Market.SC
                        && OrderHelper.isTradeableProduct(m_symbol)) {
                    tView = m_fdtTvTotalVolume;
                }
                break;
            }

            default:
                break;
        }

        if (tView != null) {
            tView.setFDTText(pText);
            if (pColor != null) {
                tView.setTextColor(pColor.getColor());
            }
            if (pBgColor != AppDefine.ColorDef.NONE) {
                tView.setBackgroundColor(pBgColor.getColor());
            } else {
                tView.setBackgroundColor(0);
            }
        }
    }

    /**
     * Hands a batch of trades to the order book on the UI thread.
     */
    public void onEvent(final QuoteDataManager.TransactionBatch tEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mQuoteTrade.onTradeUpdate(tEvent);
            }

        });

    }

    /**
     * For this symbol, reads the double at the event's level field and sets it as the reference
     * close of the KBarMa and DAILY layers, reloading the chart once for each layer found.
     */
    public void onEvent(final QuoteDataManager.SymbolLevel tEvent) {
        final QuoteSymbol tSymbol = tEvent.symbol;
        final int tFieldID = tEvent.level;
        if (tSymbol != null) {
            String mStrugglecode = tSymbol.getSymbolCode();
            if (mStrugglecode != null && mStrugglecode.equals(m_strSymbolCode)) {
                runOnUiThreadDelay(new Runnable() {

                    @Override
                    public void run() {
                        float mYesterClose = (float) tSymbol.getDoubleValue(tFieldID);
                        Layer layerKBar = m_FDTChart.getLayer("KBarMa");
                        Layer layerDay = m_FDTChart.getLayer("DAILY");
                        if (layerKBar != null) {
                            layerKBar.setYesterClose(mYesterClose);
                            m_FDTChart.reload(true);
                        }

                        if (layerDay != null) {
                            layerDay.setYesterClose(mYesterClose);
                            m_FDTChart.reload(true);
                        }
                    }
                });

            }
        }
    }

    /**
     * Clears the chart's cached data on the UI thread when a SymbolHolder event names the current
     * symbol.
     */
    public void onEvent(final QuoteDataManager.SymbolHolder tEvent) {
        if (tEvent.symbol != null
                && tEvent.symbol.getSymbolCode().equals(m_symbol.getSymbolCode())) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null != m_FDTChart && null != m_FDTChart.getChartData()) {
                        m_FDTChart.getChartData().clear();
                    }
                }
            });
        }
    }

    public void onEvent(final QuoteDataManager.SymbolReference tEvent) {
        final QuoteSymbol tQuote = tEvent.symbol;

        // Field 31 (last price) is the field a stale change marks as updated.
        updateQuote(tQuote, null, new HashSet<Integer>(Collections.singletonList(31)));
    }

    /**
     * isHandled is set before acting, so a second subscriber that receives the same event object
     * does nothing. volatile keeps the flag visible across threads.
     */
    public void onEvent(final ClosePositionEvent tEvent) {
        if (!tEvent.isHandled) {
            tEvent.isHandled = true;
            if (m_bIsQuickMode) {
                fastClose(tEvent.position);
            } else {
                close(tEvent.position);
            }
        }
    }

    public void onEvent(final OrderEvent tEvent) {
        if (tEvent.tOrder != null) {
            // In fast mode an incoming order only fills the panel's price; otherwise it opens the
            // order confirmation popup.
            if (getFastMode()) {
                mFastTradeView.setPriceFromInput(tEvent.tOrder.getPriceString());
            } else {
                OrderHelper.showOrderChecked(this, tEvent.tOrder, false,
                        m_bIsQuickMode, m_PopupDismissListener);
            }
        }
    }

    /**
     * Posted by order rows; shows the status popup for the record's own quote.
     */
    public void onEvent(final RecordEvent tEvent) {
        if (tEvent.record != null) {
            OrderHelper.showOrderStatus(this, tEvent.record.quote, tEvent.record,
                    m_PopupDismissListener);
        }
    }

    /**
     * Posted on the default bus when a working-order row is clicked.
     */
    public static class RecordEvent {
        public OrderRecord record;

        public RecordEvent(OrderRecord tRecord) {
            this.record = tRecord;
        }
    }

    /**
     * Carries an order to the fragment; onEvent(OrderEvent) uses its price in fast mode or
     * confirms it otherwise.
     */
    public static class OrderEvent {
        public OrderInfo tOrder;

        public OrderEvent(OrderInfo order) {
            this.tOrder = order;
        }
    }

    /**
     * Request to close one position side. The first receiver sets isHandled, so later receivers
     * skip it.
     */
    public static class ClosePositionEvent {
        public PositionManager.PositionSide position;
        public volatile boolean isHandled = false;

        public ClosePositionEvent(PositionManager.PositionSide mPositionSide) {
            this.position = mPositionSide;
        }
    }

    /**
     * Posted on the default bus by updateQuickMode every time the mode is applied.
     */
    public static class FastModeEvent {
        public boolean isFastMode;

        public FastModeEvent(boolean fastMode) {
            isFastMode = fastMode;
        }
    }

    /**
     * Tells the tab adapters to adopt this symbol and rebuild. CommissionAdapter also creates one
     * internally when an order changes.
     */
    public static class RefreshSymbolEvent {
        public QuoteSymbol symbol;

        public RefreshSymbolEvent(QuoteSymbol tSymbol) {
            this.symbol = tSymbol;
        }
    }

    /**
     * Signal with no payload that makes the fragment call refQuote.
     */
    public static class UpdateQuoteEvent {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads market, symbol-change flag, name and symbol list from the arguments, links the
        // market and restores the list tab index. onCreateView and the trade paths use these
        // values, so this must run first.
        super.onCreate(savedInstanceState);
        // Module key used by isEventListener and by loadCountNums.
        m_ModuleKey = "fdtPost";
        m_handler = new Handler();
        Bundle b = getArguments();
        if (b != null) {
            m_Market = DeepLinkRouter.getMarketFromBundle(b);
            // the page's market is linked (connected, logged in) when it is not the current one
            ForexApplication.getInstance2().getConnectManager().linkMarket(MarketQuotes.getInstance(m_Market.name()));
            // Literal key equal to QuoteDetailKey_CanChangeSymbol.
            m_canChangeSymbol = b.getBoolean("QuoteDetail Can Change Symbol",
                    true);
            m_Name = b.getString("QuoteDetail Name", "");

            ArrayList<String> tSymbolCodes = b
                    .getStringArrayList("Symbol Code Array");
            if (tSymbolCodes != null) {
                m_SymbolCodeArray.addAll(tSymbolCodes);
            }
        }

        // A recreated fragment reopens the same list tab; a fresh one starts at tab 0.
        if (savedInstanceState != null) {
            this.mCurrentTabIndex = savedInstanceState.getInt(
                    TAB_INDEX, 0);
        }
    }

    @Override
    public void onResume() {
        // The exright preference is forced before the chart is queried. The buses are registered
        // before refQuote subscribes, so quote events from that subscription can reach this
        // fragment. The chart is registered before queryChart asks for data.
        super.onResume();
        backupExrightPreference();
        registerEventbus();
        ArrayList<String> tUnRefQuoteList = new ArrayList<String>();
        tUnRefQuoteList.add(m_symbol.getSymbolCode());
        m_FDTChart.register();
        refQuote();
        queryChart();// start query data
        updateAlert();
        setTitle();
    }

    /**
     * Saves the user's exright setting only once; the flag stops a second resume from overwriting
     * the backup with the forced value. It then forces CE_BEFORE while the page is shown, and
     * onStop restores the backup.
     */
    private void backupExrightPreference() {
        if (!mExrightBackedUp) {
            // Defaults to 1 when the preference was never set.
            this.mExrightPreferenceBackUp = PrefCache.getInstance().getPrefInt("preference_exright", PrefConstants.cacheName, 1);
            mExrightBackedUp = true;
        }

        // Stored as the enum ordinal written as text.
        saveExright(String.valueOf(ChartData.ExrightMode.CE_BEFORE.ordinal()));
    }

    private int mExrightPreferenceBackUp = 1;
    private boolean mExrightBackedUp = false;

    @Override
    public void onStop() {
        super.onStop();

        recoverExrightPreference();
    }

    /**
     * Writes back the saved value and clears the flag, so the next resume takes a fresh backup.
     */
    private void recoverExrightPreference() {
        saveExright(String.valueOf(mExrightPreferenceBackUp));
        mExrightBackedUp = false;
    }

    private void saveExright(String mode) {
        PrefCache.getInstance().putPref("preference_exright", mode,
                PrefConstants.cacheName);
    }

    @Override
    public void onPause() {
        // Mirror of onResume: saves the chart period and stops the chart, drops the quote
        // subscription, then unregisters from all buses.
        super.onPause();
        chartPause();
        unRefQuote(m_strSymbolCode);
        unregisterEventbus();
    }

    private String m_strSymbolCode;

    /**
     * subscribeQuotes with a null add list and this code in the remove list unsubscribes the
     * symbol.
     */
    private void unRefQuote(String mStrCode) {
        ArrayList<String> tUnRefQuoteList = new ArrayList<String>();
        tUnRefQuoteList.add(mStrCode);

        ForexApplication.getInstance2().getDataManager().getQuoteManager()
                .subscribeQuotes(null, tUnRefQuoteList, getSubscribeQuoteObject());
    }

    /**
     * Counts the unsent alerts for this symbol in its market and shows the number, or an empty
     * text for zero.
     */
    private void updateAlert() {
        int count = DataManager.getInstance().getAlertManager()
                .getNoSendAlerts(m_symbol.getProvider().getMarketCode())
                .getAlertsForSymbol(m_symbol.getSymbolCode()).size();
        if (count > 0) {
            mQuoteHeader.setAlertCount(String.valueOf(count));
        } else {
            mQuoteHeader.setAlertCount("");
        }

    }

    /**
     * Subscription of type ORDER at the depth from getQuoteLevel, levelled by the symbol's
     * provider. refQuote and unRefQuote each build one.
     */
    protected QuoteSubscription getSubscribeQuoteObject() {
        QuoteSubscription quoteSubscription = new QuoteSubscription(
                AppDefine.SubscribeQuoteType.ORDER, getQuoteLevel());
        quoteSubscription.setLevel(m_symbol.getProvider());
        return quoteSubscription;
    }

    /**
     * Depth by identity type: 10 or more gives LV10, 5 to 9 gives LV5, anything lower gives LV1.
     * Example: type 7 requests LV5.
     */
    private AppDefine.SubscribeQuoteType getQuoteLevel() {
        AppDefine.SubscribeQuoteType tSubscribeType = AppDefine.SubscribeQuoteType.ORDER_BOOK_LV1;
        int levelType = m_symbol.getIdentityType();
        if (levelType >= 10) {
            tSubscribeType = AppDefine.SubscribeQuoteType.ORDER_BOOK_LV10;
        } else if (levelType >= 5) {
            tSubscribeType = AppDefine.SubscribeQuoteType.ORDER_BOOK_LV5;
        }
        return tSubscribeType;
    }

    @Override
    public boolean canChangeOrientation() {
        return false;
    }

    /**
     * Finds the title views and wires the previous and next arrows, the refresh button and the
     * back button.
     */
    public void initTitleBar(View v) {
        m_Title = (FDTTextView) v.findViewById(R.id.title);
        m_SubTitle = (FDTTextView) v.findViewById(R.id.sub_title);
        m_ivNightSymbol = (ImageView) v.findViewById(R.id.symbol_name_night);
        m_refreshBtn = (ImageView) v.findViewById(R.id.refreshBtn);
        m_refreshIngProgress = (ProgressBar) v
                .findViewById(R.id.refreshIngPregross);
        m_titleBar = v.findViewById(R.id.titlebar);
        View leftContainer = v.findViewById(R.id.left_img);
        View rightContainer = v.findViewById(R.id.right_img);
        ImageView leftButton = (ImageView) v.findViewById(R.id.leftBtn);
        if (!m_canChangeSymbol) {
            leftContainer.setVisibility(View.INVISIBLE);
            rightContainer.setVisibility(View.INVISIBLE);
        }
        leftContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moving needs a symbol and at least two codes.
                if (m_symbol == null || m_SymbolCodeArray.size() <= 1) {
                    return;
                }
                int index = m_SymbolCodeArray.indexOf(m_symbol
                        .getSymbolCode());
                // Wraps from the first code to the last. Example: with codes [A, B, C] on A, 0 - 1
                // is negative, so the index becomes 2 (C). A current code missing from the list
                // gives -1, which also wraps to the last.
                if (index - 1 < 0) {
                    index = m_SymbolCodeArray.size() - 1;
                } else {
                    index -= 1;
                }

                changeSymbol(index);

            }
        });

        rightContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_symbol == null || m_SymbolCodeArray.size() <= 1) {
                    return;
                }
                int index = m_SymbolCodeArray.indexOf(m_symbol
                        .getSymbolCode());
                // Wraps from the last code to the first. A current code missing from the list
                // gives -1, which becomes 0.
                if (index + 1 == m_SymbolCodeArray.size()) {
                    index = 0;
                } else {
                    index += 1;
                }

                changeSymbol(index);

            }
        });

        m_refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the button and shows progress, saves the chart period, refreshes the
                // symbol and the quote, then shows the button again after 2000 ms whatever the
                // result.
                m_refreshBtn.setVisibility(View.INVISIBLE);
                m_refreshIngProgress.setVisibility(View.VISIBLE);
                ChartData.ChartPeriod mType = m_FDTChart.getChartType();
                PrefCache.getInstance().putCache(
                        "CTYPE",
                        mType.getValue());

                m_symbol.refresh();
                refQuote();
                m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_refreshBtn.setVisibility(View.VISIBLE);
                        m_refreshIngProgress.setVisibility(View.GONE);
                    }
                }, 2000);
            }

        });

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }

        });

    }

    protected void setTitle() {
        // Title rule: the symbol name when changing is allowed, else m_Name if set, else the
        // symbol name. Subtitle: the display code, or the chart name for futures in the FI
        // section; stocks also get the market icons.
        m_ivNightSymbol.setVisibility(m_symbol != null && m_symbol.isNightTrade() ? View.VISIBLE : View.GONE);

        if (m_canChangeSymbol) {
            setTitle(m_symbol.getName());
        } else if (!TextUtils.isEmpty(m_Name)) {
            setTitle(m_Name);
        } else {
            setTitle(m_symbol.getName());
        }

        if (m_SubTitle != null) {
            if (m_symbol.getMarketKind() == AppSettings.MarketKind.Stock) {
                m_SubTitle.setText(m_symbol.getDisplayCode());
                setStockIconTag(m_symbol);
            } else if (m_symbol.getMarketKind() == AppSettings.MarketKind.Futures) {
                if (m_symbol.getSection() == AppDefine.SymSection.FI) {
                    m_SubTitle.setText(m_symbol.getMarketUnit().getSymbol().getChartName(m_symbol));
                } else {
                    m_SubTitle.setText(m_symbol.getDisplayCode());
                }
            } else {
                m_SubTitle.setText(m_symbol.getDisplayCode());
            }

        }
        if (TextUtils.isEmpty(m_SubTitle.getText())) {
            // An empty subtitle is GONE, so it takes no space in the title bar.
            m_SubTitle.setVisibility(View.GONE);
        } else {
            m_SubTitle.setVisibility(View.VISIBLE);
        }
        m_Title.requestLayout();

    }

    protected void setTitle(String title) {
        // Cuts titles longer than 16 characters to 16 characters plus "...". Example: a
        // 20-character name becomes its first 16 characters followed by three dots.
        int length = 16;
        if (!TextUtils.isEmpty(title) && title.length() > length) {
            title = title.substring(0, length) + "...";
        }
        m_Title.setFDTText(title);
    }

    public void onEvent(PositionManager.PositionChangeEvent event) {
        final PositionManager.PositionChangeEvent fEvent = event;
        // The code is checked on arrival and again when the delayed runnable runs, because the
        // title arrows may change m_symbol in between. The fast-trade panel's position, cancel-all
        // and close-all states are refreshed in both cases.
        if (fEvent.quote.getSymbolCode().equals(m_symbol.getSymbolCode())) {

            runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (fEvent.quote.getSymbolCode().equals(m_symbol.getSymbolCode())) {
                        setSellButton(fEvent.quote);
                    }

                    mFastTradeView.updatePositionInfo();
                    mFastTradeView.updateCancelAllState();
                    mFastTradeView.updateCloseAllState();
                }

            });

        }
    }

    private void chartPause() {
        // Saves the period under cache key CTYPE for queryChart. For FX, CP_1D is stored as CP_DC:
        // setChartPeriod maps FX tab 0 to CP_1D, while queryChart maps CP_1D to tab 2 and CP_DC to
        // tab 0, so an FX chart left on tab 0 reopens on tab 0.
        ChartData.ChartPeriod type = m_FDTChart.getChartType();
        if (m_symbol.isFx() && type == ChartData.ChartPeriod.CP_1D) {
            type = ChartData.ChartPeriod.CP_DC;
        }
        PrefCache.getInstance().putCache("CTYPE",
                type.getValue());
        m_FDTChart.unregister();
        if (m_FDTChart != null) {
            m_FDTChart.cancel();
        }

    }

    private void queryChart() {
        // With no saved period it selects tab 4 when there are more than four tabs, else tab 0.
        // Otherwise it maps the saved period to a tab: DC 0, 1H 1, 1D and 1W 2, 1M 3, 3M 4, 1Y and
        // 5Y 5, anything else 0. Example: an FX chart left on CP_1W reopens on tab 2, which
        // setChartPeriod turns back into CP_1W.
        String mCTYPE = PrefCache.getInstance().getCache(
                "CTYPE", "");
        if (mCTYPE.equals("")) {
            if (m_tabControl.getTitleSize() > 4) {
                m_tabControl.setSelected(4);
                setChartPeriod(4);
            } else {
                m_tabControl.setSelected(0);
                setChartPeriod(0);
            }
        } else {
            final ChartData.ChartPeriod mCType = ChartData.ChartPeriod.getChartType(mCTYPE,
                    2);
            switch (mCType) {
                case CP_DC:
                    m_tabControl.setSelected(0);
                    setChartPeriod(0);
                    break;
                case CP_1H:
                    m_tabControl.setSelected(1);
                    setChartPeriod(1);
                    break;
                case CP_1D:
                    m_tabControl.setSelected(2);
                    setChartPeriod(2);
                    break;
                case CP_1W:
                    m_tabControl.setSelected(2);
                    setChartPeriod(2);
                    break;
                case CP_1M:
                    m_tabControl.setSelected(3);
                    setChartPeriod(3);
                    break;
                case CP_3M:
                    m_tabControl.setSelected(4);
                    setChartPeriod(4);
                    break;
                case CP_1Y:
                case CP_5Y:
                    m_tabControl.setSelected(5);
                    setChartPeriod(5);
                    break;
                default:
                    m_tabControl.setSelected(0);
                    setChartPeriod(0);
                    break;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fast-trade panel and symbol info come first because the title bar and the account
        // view read m_symbol. initAccountView builds the list header that holds the quote content
        // and chart, and only then are the button states computed. The fast-trade panel is bound
        // 300 ms later.
        super.checkOrientDirection();
        View v = inflater.inflate(R.layout.quote_main1, container, false);
        mFastTradeView = new FastTradePanel(v);
        initSymbolInfo();
        initTitleBar(v);
        setupFastMode(v);
        setupSwipeRefresh(v);
        initAccountView(v);

        updateAddGroupBtnStatus(false);
        setTitleButtonStatus();
        setSellButton(m_symbol);

        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mFastTradeView.bindQuote(m_symbol);
            }
        }, 300);

        check638Guide();

        return v;
    }

    protected void findHeadViews(View mHeadView) {
        // Reads the in-list tab bar and its container from the list header, replacing any m_tab
        // found earlier in the root view.
        m_simTabContainer = (ViewGroup) mHeadView.findViewById(R.id.sim_tabs);
        m_tab = (FDTTabControl) mHeadView.findViewById(R.id.tab_container);
    }

    private void initTabControl(View view) {
        // Builds a tab bar from the root view with tab 0 selected. Its callback only logs
        // analytics and does not switch adapters.
        m_tab = (FDTTabControl) view.findViewById(R.id.tab_container);
        String[] tabNames = CommonUtils.getStrings(Quote_Tab_Names);
        m_tab.setFocusColor(getResources().getColor(R.color.selected_blue));
        m_tab.setTitleSize((int) CommonUtils.dpToPx(14.0f));
        m_tab.setData(tabNames);
        m_tab.setBackgroundColor(getResources().getColor(R.color.sys_white));
        m_tab.setSelected(0);
        m_tab.setCallback(new FDTTabControl.ITabControl() {

            @Override
            public void onSameTabClick(int index, FDTTabControl.TabItem item, boolean fromUser) {

            }

            @Override
            public void onTabChange(int index, FDTTabControl.TabItem item, boolean fromUser) {
                String mEvent = "";
                switch (index) {
                    case 0:
                        mEvent = "SymbolDetail_Position";
                        break;
                    case 1:
                        mEvent = "SymbolDetail_Order";
                        break;
                    case 2:
                        mEvent = "SymbolDetail_TradeLog";
                        break;
                    case 3:
                        mEvent = "SymbolDetail_Comment";
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(mEvent)) {
                    Statistics.logEvent("Switch_Tab", mEvent, m_symbol.getSymbolCode());
                }
            }
        });
    }

    private void initTabControl(final FDTTabControl tab) {
        // Configures one of the two list tab bars, starting at mCurrentTabIndex. Only changes made
        // by the user act: they mirror the index onto the other bar, switch the adapter and log
        // the switch.
        tab.setFocusColor(getResources().getColor(R.color.selected_blue));
        tab.setTitleSize((int) CommonUtils.dpToPx(14.0f));
        tab.setData(CommonUtils.getStrings(Quote_Tab_Names));
        tab.setBackgroundColor(getResources().getColor(R.color.sys_white));
        tab.setSelected(mCurrentTabIndex);
        tab.setCallback(new FDTTabControl.ITabControl() {

            @Override
            public void onSameTabClick(int index, FDTTabControl.TabItem item, boolean fromUser) {

            }

            @Override
            public void onTabChange(int index, FDTTabControl.TabItem item, boolean fromUser) {
                if (fromUser) {
                    // keep the sticky tab bar and the list header tab bar in sync
                    if (m_tab != tab) {
                        m_tab.setSelected(index);
                    } else {
                        m_tabWapper.setSelected(index);
                    }
                    updateAdapter(index);
                    String mEvent = "";
                    switch (index) {
                        case 0:
                            mEvent = "Switch_Position";
                            break;
                        case 1:
                            mEvent = "Switch_Order";
                            break;
                        case 2:
                            mEvent = "Switch_TradeLog";
                            break;
                        case 3:
                            mEvent = "Switch_Comment";
                            break;
                        default:
                            break;
                    }
                    if (!TextUtils.isEmpty(mEvent)) {
                        Statistics.logEvent("SymbolDetail", mEvent, m_symbol.getSymbolCode());
                    }
                }
            }
        });
    }

    private void reAddSubHeader(LayoutInflater inflater, ViewGroup group, AdapterBase<?> adapter) {
        // Removes any view with id sub_header from the group and adds the adapter's header layout,
        // so each header layout needs that id for the next swap to find it. For the posts tab,
        // tapping the header opens view 83004 with all groups and this symbol.
        View oldHeader = group.findViewById(R.id.sub_header);
        if (oldHeader != null) {
            group.removeView(oldHeader);
        }
        View header = inflater.inflate(adapter.getHeaderLayoutID(), group, false);
        group.addView(header);
        if (adapter instanceof CommentAdapter) {
            header.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("target", SocialGroup.groupAll());
                    bundle.putString("Symbol", m_symbol.getSymbolCode());
                    BaseApplication.getInstance().getNetworkManager().showView(83004, bundle, false);
                }
            });
        }
    }

    private void updateAdapter(int mCurrentTabIndex) {
        // Remembers the scroll position, unregisters the old adapter and creates the adapter for
        // the tab. It then swaps both sub headers, loads the data, sets the adapter on the list
        // and registers it on the buses. Last, it pads the footer from the saved list height.
        this.mCurrentTabIndex = mCurrentTabIndex;
        int firstVisiblePosition;
        int top;
        if (m_listView.getChildCount() > 0) {
            firstVisiblePosition = m_listView.getFirstVisiblePosition();
            top = m_listView.getChildAt(0).getTop();
        } else {
            // With no children yet, -1 marks that there is no position to restore.
            top = -1;
            firstVisiblePosition = -1;
        }
        unregisterAdapter();
        switch (mCurrentTabIndex) {
            case 0:
                m_adapter = new PositionAdapter();
                break;
            case 1:
                m_adapter = new CommissionAdapter();
                break;
            case 2:
                m_adapter = new OrderFinishAdapter();
                break;
            case 3:
                m_adapter = new CommentAdapter();
                break;
            default:
                break;
        }
        // the account list adapters post their updates through their container (as the account
        // pages hand themselves on); without it a position or order that comes later never shows
        if (m_adapter instanceof Fragment_Me_Account_Base.AccountBaseAdapter) {
            ((Fragment_Me_Account_Base.AccountBaseAdapter<?>) m_adapter).setmContainer(this);
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        reAddSubHeader(inflater, m_simTabContainer, m_adapter);
        reAddSubHeader(inflater, m_listviewStickyWapper, m_adapter);
        m_adapter.updateAdapterList();
        m_listView.setAdapter((ListAdapter) m_adapter);
        registerAdapter();
        // pad the footer so that a short list can still scroll the tab bar to the top
        if (firstVisiblePosition >= 0) {
            // Example, assuming getItemHeight returns 100, 68 dp is 136 px, the title height is 1
            // and the tab bar is 120: one row gives 1200 - 236 - 1 - 120 = 843 px of footer. A
            // negative result is clamped to 0.
            int count = m_adapter.getCount();
            int itemsHeight = m_adapter.getItemHeight() * count;
            if (count == 1) {
                itemsHeight = (int) (itemsHeight + CommonUtils.dpToPx(68.0f));
            }
            int spare = listviewHeight - itemsHeight - m_adapter.getTitleHeight()
                    - m_tabWapper.getHeight();
            footerView.setMinimumHeight(Math.max(0, spare));
            m_listView.setSelectionFromTop(firstVisiblePosition, top);
        } else {
            // Without a saved position the estimate assumes one row and holds back a further 100
            // dp.
            int spare = listviewHeight - m_adapter.getTitleHeight() - m_adapter.getItemHeight()
                    - m_tabWapper.getHeight() - (int) CommonUtils.dpToPx(100.0f);
            footerView.setMinimumHeight(Math.max(0, spare));
        }
    }

    private void setChartPeriod(int position) {
        // Maps a tab position to a period: FX uses day at 0 and week at 2, others use DC and 1D.
        // It cancels the running query, turns the K-bar layers off only for tab 0, sets the type,
        // hides the reference-close line, queries, and sets the chart data's exright to CE_BEFORE.
        // Positions at or past the tab count, or above 5, change nothing.
        if (position < m_TabsName.length) {
            boolean fx = m_symbol.isFx();
            final ChartData.ChartPeriod mCtype;
            switch (position) {
                case 0:
                    if (fx) {
                        mCtype = ChartData.ChartPeriod.CP_1D;
                    } else {
                        mCtype = ChartData.ChartPeriod.CP_DC;
                    }
                    break;
                case 1:
                    mCtype = ChartData.ChartPeriod.CP_1H;
                    break;
                case 2:
                    if (fx) {
                        mCtype = ChartData.ChartPeriod.CP_1W;
                    } else {
                        mCtype = ChartData.ChartPeriod.CP_1D;
                    }
                    break;
                case 3:
                    mCtype = ChartData.ChartPeriod.CP_1M;
                    break;
                case 4:
                    mCtype = ChartData.ChartPeriod.CP_3M;
                    break;
                case 5:
                    mCtype = ChartData.ChartPeriod.CP_1Y;
                    break;
                default:
                    return;
            }

            m_FDTChart.cancel();
            toggleKbarLayer(position != 0);
            m_FDTChart.setChartType(mCtype);

            showYesterClose(m_FDTChart, false);

            m_FDTChart.queryData();

            ChartData mChartData = m_symbol.getChart(m_FDTChart.getChartType());
            if (mChartData != null) {
                mChartData.setExrightMode(ChartData.ExrightMode.CE_BEFORE);
            }
        }
    }

    private void showYesterClose(FDTChart view, boolean show) {
        // Sets whether the reference-close line shows on every layer and points that line at the
        // symbol's last price.
        int count = view.getLayerSize();
        for (int index = 0; index < count; index++) {
            Layer layer = view.getLayer(index);
            layer.showYesterClose(show);
            layer.setYesterClose((float) m_symbol.getLastPrice());
        }
    }

    private void setupChart() {
        // Loads indicator settings, then finds the chart views and data panels and wires the chart
        // tabs, the chart callbacks and the landscape button.
        getIndicatorSetting();

        m_img_turn_landscape = (ImageView) mQuoteContentContainer
                .findViewById(R.id.img_turn_landscape);
        // Opens view 80006 with this fragment's own arguments, which hold the current symbol code,
        // and logs the click.
        m_img_turn_landscape.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = getArguments();
                BaseApplication.getInstance().getNetworkManager().showView(80006, b, false);
                Statistics.logEvent("Click_Landscape", "SymbolDetail", m_symbol.getSymbolCode());
            }
        });

        m_chart_data_kbar = (LinearLayout) mQuoteContentContainer
                .findViewById(R.id.chart_data_kbar);
        m_chart_data_dc = (LinearLayout) mQuoteContentContainer.findViewById(R.id.chart_data_dc);

        m_fdttv_time_date = (FDTTextView) mQuoteContentContainer
                .findViewById(R.id.fdttv_time_date);
        m_TvOpen = (FDTTextView) mQuoteContentContainer.findViewById(R.id.fdttv_open_data);
        m_TvHigh = (FDTTextView) mQuoteContentContainer.findViewById(R.id.fdttv_high_data);
        m_TvLow = (FDTTextView) mQuoteContentContainer.findViewById(R.id.fdttv_low_data);
        m_TvClose = (FDTTextView) mQuoteContentContainer.findViewById(R.id.fdttv_close_data);
        m_TvVolumn = (FDTTextView) mQuoteContentContainer
                .findViewById(R.id.fdttv_chart_volume_data);
        m_TvVolumeTitle = (FDTTextView) mQuoteContentContainer
                .findViewById(R.id.fdttv_chart_volume);
        m_fdttv_updowm_data = (FDTTextView) mQuoteContentContainer
                .findViewById(R.id.fdttv_updowm_data);
        m_fdttv_time_dc = (FDTTextView) mQuoteContentContainer.findViewById(R.id.fdttv_time_dc);

        m_fdttv_dc_price_data = (FDTTextView) mQuoteContentContainer
                .findViewById(R.id.fdttv_dc_price_data);
        m_fdttv_dc_updown_data = (FDTTextView) mQuoteContentContainer
                .findViewById(R.id.fdttv_dc_updown_data);
        m_fdttv_dc_volume_title = (FDTTextView) mQuoteContentContainer
                .findViewById(R.id.fdttv_dc_volume);
        m_fdttv_dc_volume_data = (FDTTextView) mQuoteContentContainer
                .findViewById(R.id.fdttv_dc_volume_data);
        m_fdttv_dc_avgprice_data = (FDTTextView) mQuoteContentContainer
                .findViewById(R.id.fdttv_dc_avgprice_data);

        m_tvChartPeriod = (TextView) mQuoteContentContainer.findViewById(R.id.quote_detail_tv_chart_period);
        m_tvChartPeriod.setVisibility(View.INVISIBLE);
        m_tabControl = (FDTTabControl) mQuoteContentContainer.findViewById(R.id.quote_detail_tab_control);
        m_tabControl.setFocusColor(BaseApplication.getInstance().getResources()
                .getColor(R.color.sys_tab_text_focus));
        m_tabControl.setTitleSize((int) CommonUtils.dpToPx(14.0f));

        m_tabControl.setBackgroundColor(Color.WHITE);
        m_tabControl.setData(m_TabsName);
        // Every change, by the user or not, switches the period. Only changes made by the user are
        // logged, with a label from the period and the FX flag. Example: CP_1D logs 5min for a
        // non-FX symbol and 15min for FX.
        m_tabControl.setCallback(new FDTTabControl.ITabControl() {

            @Override
            public void onTabChange(int index, FDTTabControl.TabItem item, boolean fromUser) {
                setChartPeriod(index);
                if (fromUser) {
                    boolean fx = m_symbol.isFx();
                    String mEvent = "";
                    ChartData.ChartPeriod mCtype = m_FDTChart.getChartType();

                    if (mCtype == ChartData.ChartPeriod.CP_1H) {
                        mEvent = "1min";
                    } else if (mCtype == ChartData.ChartPeriod.CP_1D) {
                        if (fx) {
                            mEvent = "15min";
                        } else {
                            mEvent = "5min";
                        }
                    } else if (mCtype == ChartData.ChartPeriod.CP_1W) {
                        if (fx) {
                            mEvent = "60min";
                        } else {
                            mEvent = "15min";
                        }
                    } else if (mCtype == ChartData.ChartPeriod.CP_1M) {
                        if (fx) {
                            mEvent = "4hour";
                        } else {
                            mEvent = "60min";
                        }
                    } else if (mCtype == ChartData.ChartPeriod.CP_3M) {
                        mEvent = "day";
                    } else if (mCtype == ChartData.ChartPeriod.CP_1Y) {
                        mEvent = "week";
                    } else if (mCtype == ChartData.ChartPeriod.CP_5Y) {
                        mEvent = "month";
                    }

                    if (!TextUtils.isEmpty(mEvent)) {
                        Statistics.logEventWithLabel("Switch_Kline", "SymbolDetail", m_symbol.getSymbolCode(), mEvent);
                    }
                }
            }

            @Override
            public void onSameTabClick(int oldIndex, FDTTabControl.TabItem item, boolean fromUser) {

            }

        });

        final ProgressBar preogressbar = (ProgressBar) mQuoteContentContainer
                .findViewById(R.id.chart_progressBar);
        m_rlayout_progressbar = (RelativeLayout) mQuoteContentContainer
                .findViewById(R.id.rlayout_progressbar);
        m_FDTChart = (FDTChart) mQuoteContentContainer.findViewById(R.id.quote_detail_chart);
        m_FDTChart.setSymbolCode(m_strSymbolCode);
        m_FDTChart.setCanMove(true);
        m_FDTChart.setIsDrawRect(false);
        m_FDTChart.setCoordinateTextOuterY(false);
        // Shows the small chart spinner while a query is out and hides it when the data arrives.
        m_FDTChart.setDataCallback(new FDTChart.IDataCallback() {

            @Override
            public void onQueryData() {
                preogressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceiveData() {
                preogressbar.setVisibility(View.INVISIBLE);
            }
        });

        m_FDTChart.setCallback(new FDTChart.FDTChartCallback() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {
                // Lifting the finger hides both long-press data panels.
                m_chart_data_kbar.setVisibility(View.GONE);
                m_chart_data_dc.setVisibility(View.GONE);
            }

            @Override
            public void onLongPress(Point downPoint, Point upPoint, String layerID,
                    Layer.ChartTypeEnum chartType) {
                if (null != m_symbol) {
                    // Tab 0 is the intraday chart, so it uses the DC panel; every other tab uses
                    // the K-bar panel.
                    if(m_tabControl.getCurrentItem()==0){
                        m_chart_data_dc.setVisibility(View.VISIBLE);
                    }
                    else{
                        m_chart_data_kbar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onLongLongPress(Point downPoint, Point upPoint, String layerID,
                    Layer.ChartTypeEnum chartType) {

            }

            @Override
            public void onClickEvent(Layer layer) {
                syncChartClickEvent(layer);
            }

            @Override
            public void didDrawFinished() {

            }

            @Override
            public void showLoadingBar(final boolean isShow, final float pChartLeft) {
                // Runs through the activity's UI thread and does nothing once the fragment is
                // detached. Stock outside the US and futures place the bar at 40% of the chart
                // height minus 18 dp, others at 50%; that is the same condition that gives the
                // daily chart a lower bar layer in customDailyChartSetting.
                Activity mActivity = getActivity();
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_rlayout_progressbar
                                    .getLayoutParams();
                            float topMargin;
                            if ((m_symbol.getMarketKind() == AppSettings.MarketKind.Stock
                                    && m_symbol.getSubMarket() != AppSettings.SubMarket.US)
                                    || m_symbol.getMarketKind() == AppSettings.MarketKind.Futures) {
                                topMargin = m_FDTChart.getHeight() * 0.4f
                                        - BaseApplication.dpToPx(18);
                            } else {
                                topMargin = m_FDTChart.getHeight() * 0.5f
                                        - BaseApplication.dpToPx(18);
                            }
                            layoutParams.setMargins((int) pChartLeft, (int) topMargin, 0, 0);
                            m_rlayout_progressbar.setLayoutParams(layoutParams);
                            m_rlayout_progressbar.setVisibility(isShow ? View.VISIBLE : View.GONE);
                        }
                    });

                }
            }

            @Override
            public void pointFeedback(HashMap<String, String> data) {
                // Receives the values under the crosshair. The DAILY and Bar layers fill the
                // intraday panel; KBarMa, KBarBoll and MoveBar fill the K-bar panel. The map must
                // contain a Layer-ID entry.
                if (data.get("Layer-ID").equals("DAILY")
                        || data.get("Layer-ID").equals("Bar")) {

                    float tClose = (float) CommonUtils.parseDoubleSafe(data
                            .get("Close"));
                    float tAvg = (float) CommonUtils.parseDoubleSafe(data.get("Avg"));

                    if (!CommonUtils.StringChecks.isNullOrEmpty(data.get("Time"))) {
                        // Turns the space in the time into a line break, so date and time stack.
                        String time = data.get("Time").replace(" ",
                                "\n");
                        m_fdttv_time_dc.setText(time);
                    }
                    m_fdttv_dc_price_data.setFDTText(data.get("Close"));
                    m_fdttv_dc_volume_data.setFormat(FDTTextView.FORMAT.NONE);
                    m_fdttv_dc_volume_data.setFDTText(data.get("Volumn"));
                    m_fdttv_dc_avgprice_data.setFDTText(data.get("Avg"));
                    if (m_symbol.isStockOrFutures()) {
                        m_fdttv_dc_volume_data.setVisibility(View.VISIBLE);
                        m_fdttv_dc_volume_title.setVisibility(View.VISIBLE);
                    } else {
                        m_fdttv_dc_volume_data.setVisibility(View.INVISIBLE);
                        m_fdttv_dc_volume_title.setVisibility(View.INVISIBLE);
                    }

                    // The change is measured against the symbol's last price. Example: a close of
                    // 10.5 over a last price of 10.0 shows 5.00%; a zero base shows 0.00%.
                    float yesterdayClose = (float) m_symbol.getLastPrice();
                    if (yesterdayClose != 0) {
                        m_fdttv_dc_updown_data.setFDTText(String.format("%.2f",
                                (tClose - yesterdayClose) * 100f / yesterdayClose)
                                + "%");
                    } else {
                        m_fdttv_dc_updown_data.setFDTText("0.00%");
                    }

                    FDTTextView.setDiffColor(m_fdttv_dc_price_data, yesterdayClose, tClose);
                    FDTTextView.setDiffColor(m_fdttv_dc_updown_data, yesterdayClose, tClose);
                    FDTTextView.setDiffColor(m_fdttv_dc_avgprice_data, yesterdayClose, tAvg);

                    if (m_symbol != null
                            && m_symbol.getProvider().getMarket() == AppSettings.Market.FX) {
                        m_fdttv_dc_price_data.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                        m_fdttv_dc_avgprice_data.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                        m_fdttv_dc_updown_data.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                    }
                } else if (data.get("Layer-ID").equals("KBarMa")
                        || data.get("Layer-ID").equals("KBarBoll")
                        || data.get("Layer-ID").equals("MoveBar")) {

                    double mBeforeClose = CommonUtils.parseDoubleSafe(data
                            .get("BeforeClose"));
                    double mHigh = CommonUtils.parseDoubleSafe(data.get("High"));
                    double mLow = CommonUtils.parseDoubleSafe(data.get("Low"));
                    double mOpen = CommonUtils.parseDoubleSafe(data.get("Open"));
                    double mClose = CommonUtils.parseDoubleSafe(data.get("Close"));
                    Resources res = BaseApplication.getInstance().getResources();

                    m_TvVolumn.setFormat(FDTTextView.FORMAT.NONE);
                    m_TvVolumn.setDigit(0);
                    // For symbols that are neither stock nor futures, the volume slot shows the
                    // bar's change (close minus previous close) at the symbol's decimals, under
                    // the price-difference title.
                    if (!m_symbol.isStockOrFutures()) {
                        String strDisSinglePrice = m_symbol.formatValue(
                                CommonUtils.formatFixed(m_symbol.getLastPrice(), m_symbol.getDecimal()),
                                CommonUtils.formatFixed(mClose - mBeforeClose, m_symbol.getDecimal()));
                        m_TvVolumn.setFDTText(strDisSinglePrice);
                        m_TvVolumeTitle.setText(res.getText(R.string.singelpricediff));

                        FDTTextView.setDiffColor(m_TvVolumn, mBeforeClose, mClose);
                    } else {
                        m_TvVolumn.setFDTText(data.get("Volumn"));
                        m_TvVolumeTitle.setText(res.getText(R.string.singelvolume));
                    }
                    m_TvOpen.setFDTText(data.get("Open"));
                    m_TvHigh.setFDTText(data.get("High"));
                    m_TvLow.setFDTText(data.get("Low"));
                    m_TvClose.setFDTText(data.get("Close"));

                    m_fdttv_time_date.setFDTText(data.get("Time"));
                    // Example: previous close 20 and close 19 give -5.00%; a zero previous close
                    // shows 0.00%.
                    if (mBeforeClose != 0.0) {
                        m_fdttv_updowm_data.setFDTText(String.format("%.2f",
                                (mClose - mBeforeClose) * 100.0 / mBeforeClose) + "%");
                    } else {
                        m_fdttv_updowm_data.setFDTText("0.00%");
                    }

                    FDTTextView.setDiffColor(m_fdttv_updowm_data, mBeforeClose, mClose);

                    FDTTextView.setDiffColor(m_TvOpen, mBeforeClose, mOpen);
                    FDTTextView.setDiffColor(m_TvHigh, mBeforeClose, mHigh);
                    FDTTextView.setDiffColor(m_TvLow, mBeforeClose, mLow);
                    FDTTextView.setDiffColor(m_TvClose, mBeforeClose, mClose);

                    if (m_symbol != null
                            && m_symbol.getProvider().getMarket() == AppSettings.Market.FX) {
                        m_TvOpen.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                        m_TvHigh.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                        m_TvLow.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                        m_TvClose.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                    }
                }
            }
        });

        // K-bar layers start on unless the current type is the intraday CP_DC period.
        toggleKbarLayer(m_FDTChart.getChartType() != ChartData.ChartPeriod.CP_DC);
    }

    private void setupQuoteContent(View rootView, View header, LayoutInflater layoutInflater) {
        // Fills the list header in order: the quote header bound to m_symbol, the
        // add-to-portfolio, fast-mode and alert buttons, the order-book layout, the tab layout and
        // last the chart. Quick mode is loaded before setupFiveLevelView, so the order book starts
        // in the right mode.
        mQuoteContentContainer = m_headView;
        mQuoteHeader = new QuoteHeaderView(rootView, mQuoteContentContainer);
        mQuoteHeader.bindQuote(m_symbol);
        mQuoteHeader.updateFields(m_symbol, m_symbol.getFieldKeys());

        rootView.findViewById(R.id.tv_addself).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without login it opens view 70001 and stops.
                if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
                    BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                    return;
                }
                // Toggles membership. An add that addSymbol rejects shows the limit toast and
                // leaves m_addGroup false, so no added toast follows.
                if (getPortfolio().containsSymbol(m_symbol.getSymbolCode())) {
                    Statistics.logEvent("RemoveContract", "SymbolDetail", m_symbol.getSymbolCode());
                    getPortfolio().removeSymbol(m_symbol.getSymbolCode());
                    m_addGroup = false;
                } else {

                    Statistics.logEvent("AddContract", "SymbolDetail", m_symbol.getSymbolCode());
                    if(!getPortfolio().addSymbol(m_symbol.getSymbolCode())) {
                        PromptToast.showCenteredToast(R.string.portfolio_symbol_reach_limit_message, 0);
                    }
                    else {
                        m_addGroup = true;
                    }
                }

            }
        });

        // The layout depends on tradeability and market; see getHeaderViewResId.
        layoutInflater.inflate(getHeaderViewResId(), mQuoteContentContainer, true);
        mQuoteTrade = (QuoteTrade) mQuoteContentContainer.findViewById(R.id.quote_detail_order_book_panel);
        mIbFastMode = (ImageView) rootView.findViewById(R.id.ib_fast_mode);
        mTvFastMode = (TextView) rootView.findViewById(R.id.tv_fast_mode);

        rootView.findViewById(R.id.fast_mode_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DataManager.getInstance().getStore().isLoggedIn()) {
                    BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                    return;
                }

                // The first switch asks for confirmation and records it in
                // SYMBOL_DETAIL_TRADE_FAST_STARTED; later switches toggle at once. The popup's
                // first button gets no listener, so choosing it leaves the pref unset and the mode
                // unchanged.
                boolean showDialog = PrefCache.getInstance().getPrefBool("SYMBOL_DETAIL_TRADE_FAST_STARTED",
                        PrefConstants.cacheName, false);
                if (showDialog) {
                    switchFastTradeMode();
                } else {
                    MainActivity mainActivity = ForexApplication.getInstance2().getMainActivity();
                    Popup_InfoAlert alertPopup = new Popup_InfoAlert(mainActivity);
                    alertPopup.setContent(R.string.symbol_detail_fast_mode, R.string.sysbom_detail_fast_mode_tips, R.string.cancel, R.string.new_confirm);
                    alertPopup.setOnClick(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefCache.getInstance().putPref("SYMBOL_DETAIL_TRADE_FAST_STARTED",
                                    String.valueOf(true), PrefConstants.cacheName);
                            switchFastTradeMode();
                        }
                    });
                }
            }
        });

        rootView.findViewById(R.id.alert_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Statistics.logEvent("AddAlert", "SymbolDetail", m_symbol.getSymbolCode());
                if (!DataManager.getInstance().getStore().isLoggedIn()) {
                    BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                    return;
                }
                final String SymbolPriceTag = "SymbolPriceTag";
                final String SymbolCodeTag = "SymbolCodeTag";
                // The alert view receives the text of field 31 and the symbol code under the two
                // tag keys.
                String pCurrentPric = m_symbol.getFieldValue(31);
                Bundle bundle = new Bundle();
                bundle.putString(SymbolPriceTag, pCurrentPric);
                bundle.putString(SymbolCodeTag, m_symbol.getSymbolCode());
                BaseApplication.getInstance().getNetworkManager().showView(86006, bundle, false);
            }
        });

        m_bIsQuickMode = PrefCache.getInstance().getPrefBool("DetailQuickBuySellModeNew", PrefConstants.cacheName, false);
        updateQuickMode(m_bIsQuickMode);
        setupFiveLevelView();

        layoutInflater.inflate(R.layout.quote_main_header_tab, mQuoteContentContainer, true);

        setupChart();
    }

    private void initAccountView(View rootView) {
        // Builds the list in order: the header first, so setupQuoteContent can fill it, then the
        // optional footer, the tab bars, the adapter for mCurrentTabIndex, the scroll and
        // load-more listeners, and the saved list height. The first footer padding therefore uses
        // the field's starting value of 1200.
        m_listView = (LoadMoreListView) rootView.findViewById(R.id.listview);
        m_listviewStickyWapper = (ViewGroup) rootView.findViewById(R.id.listview_sticky_wrapper);
        m_tabWapper = (FDTTabControl) rootView.findViewById(R.id.tab_container);
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        View header = inflater.inflate(getHeadLayoutID(), m_listView, false);
        m_headView = (LinearLayout) header;
        m_listView.addHeaderView(header);

        if (this.getFooterLayoutID() != 0) {
            this.footerView = inflater.inflate(this.getFooterLayoutID(),
                    m_listView, false);
            findFooterViews(this.footerView);
            m_listView.addFooterView(this.footerView);
        }

        setupQuoteContent(rootView, header, inflater);

        findHeadViews(header);
        initTabControl(m_tabWapper);
        initTabControl(m_tab);
        updateAdapter(mCurrentTabIndex);
        setListViewControls();

        restoreListviewHeight();

    }

    // more than four moving averages need extra room above the chart
    private boolean needMoveDown() {
        // Moving averages count as on when maon is 1 or was never set; the non-empty maparam
        // entries are then counted. Example: five non-empty periods return true.
        boolean maOn = PrefCache.getInstance().getPrefInt("maon", "CHART_INDICATOR_PARAM", 1) == 1;
        if (maOn) {
            ArrayList<String> maParam = PrefCache.getInstance().getStringList(
                    "maparam", "CHART_INDICATOR_PARAM");
            if (maParam != null) {
                int maLen = 0;
                for (int i = 0; i < maParam.size(); i++) {
                    if (!TextUtils.isEmpty(maParam.get(i))) {
                        maLen += 1;
                    }

                }
                if (maLen > 4) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void customChartSetting() {
        // With more than four moving averages the top layer spans 0.1 to 0.65, otherwise 0.05 to
        // 0.7. With a bottom layer, the indicator mask picks MoveBar for 1, MACD for 2, KDJ for 4
        // and RSI for anything else. Without one, the top layer stretches down to 1 minus its top.
        if (needMoveDown()) {

            UpLayerTop = 0.1f;
            UpLayerHeight = 0.65f;
        } else {

            UpLayerTop = 0.05f;
            UpLayerHeight = 0.7f;
        }
        if (hasButtomLayer()) {
            // top layer
            RectF topLayerRect = new RectF(0, UpLayerTop, 1, UpLayerHeight);
            basicChartSetting(topLayerRect);
            // buttom layer
            int indicatorPosition = getMacdKdjRsiMask(m_symbol.isStockOrFutures());
            if(indicatorPosition == 1) {
                Layer.ChartTypeEnum chartType = Layer.ChartTypeEnum.MoveBar;
                addButtomLayer(chartType, "MoveBar");

            }
            else if (indicatorPosition == 2) {
                Layer.ChartTypeEnum chartType = Layer.ChartTypeEnum.MACD;
                addButtomLayer(chartType, "MACD");
            } else if (indicatorPosition == 0x4) {
                Layer.ChartTypeEnum chartType = Layer.ChartTypeEnum.KDJ;
                addButtomLayer(chartType, "KDJ");
            } else {
                Layer.ChartTypeEnum chartType = Layer.ChartTypeEnum.RSI;
                addButtomLayer(chartType, "RSI");
            }
        } else {
            // Example: a top of 0.05 gives a bottom of 0.95, a margin matching the top.
            RectF topLayerRect = new RectF(0, UpLayerTop, 1, 1f - UpLayerTop);
            basicChartSetting(topLayerRect);
        }

    }

    @Override
    protected void addTopLayer(final Layer.ChartTypeEnum CT, String layrID, RectF rectF) {
        // K-bar layer with crosshair, max and min arrows and floating indicator text.
        Layer kBarMaLayer = new Layer(CT, new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom),
                layrID);
        kBarMaLayer.isShowLayer(true);
        kBarMaLayer.needCrossLine(true);
        kBarMaLayer.setCrossOutter(false);
        kBarMaLayer.setIsShowOutRect(true);
        kBarMaLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
        kBarMaLayer.setIsOnlyShowSquareNum(true);
        kBarMaLayer.setNeedFloatIndicatorText(true);
        kBarMaLayer.setIsShowMaxMinArrow(true);

        kBarMaLayer.setIsNeedUpDownSpace(true);

        // A layer that ends at or above UpLayerHeight hides its x-axis, leaving the axis to the
        // bottom layer.
        if (rectF.bottom <= UpLayerHeight) {
            kBarMaLayer.setIsShowXAxis(false);
        }

        m_FDTChart.addLayer(kBarMaLayer);
    }

    @Override
    protected void addButtomLayer(final Layer.ChartTypeEnum CT, String layrID) {
        // Indicator layer spanning DownLayerTop to DownLayerHeight. MoveBar skips floating text
        // and gets two y tags; other indicators get none.
        Layer macdLayer = new Layer(CT, new RectF(0, DownLayerTop, 1, DownLayerHeight),
                layrID);
        macdLayer.needCrossLine(true);
        macdLayer.setCrossOutter(false);
        macdLayer.setIsShowOutRect(true);
        macdLayer.setNeedFloatIndicatorText(CT != Layer.ChartTypeEnum.MoveBar);
        macdLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
        macdLayer.setYTagCount(CT == Layer.ChartTypeEnum.MoveBar ? 2 : 0);
        m_FDTChart.addLayer(macdLayer);
    }

    @Override
    protected void customDailyChartSetting() {
        // Stock outside the US and futures get the intraday layer in the top band with its x-axis
        // hidden, plus a Bar volume layer below. Others use almost the full height.
        if ((m_symbol.getMarketKind() == AppSettings.MarketKind.Stock
                && m_symbol.getSubMarket() != AppSettings.SubMarket.US)
                || m_symbol.getMarketKind() == AppSettings.MarketKind.Futures) {
            RectF dailyLayerRect = new RectF(0, UpLayerTop, 1, UpLayerHeight);
            basicChartDailySetting(dailyLayerRect);
            Layer dailyLayer = m_FDTChart.getLayer("DAILY");
            if (dailyLayer != null) {
                dailyLayer.setIsShowXAxis(false);
            }

            Layer dailyBarLayer = new Layer(Layer.ChartTypeEnum.DAILYBAR, new RectF(0,
                    DownLayerTop, 1, DownLayerHeight), "Bar");
            dailyBarLayer.needCrossLine(true);
            dailyBarLayer.setCrossOutter(false);
            dailyBarLayer.setIsShowOutRect(true);
            dailyBarLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
            m_FDTChart.addLayer(dailyBarLayer);
        } else {
            RectF dailyLayerRect = new RectF(0, UpLayerTop, 1, 1f - UpLayerTop);
            basicChartDailySetting(dailyLayerRect);
        }
    }

    protected void basicChartDailySetting(RectF upLayer) {
        // Forex draws a shaded line layer. Other kinds draw the DAILY layer and, outside the US, a
        // DAILYAVG average line in #FFC400 over the same rectangle. Markets other than HK, US and
        // FX get two y tags.
        if (m_symbol.getMarketKind() == AppSettings.MarketKind.Forex) {
            Layer dailyLayer = new Layer(Layer.ChartTypeEnum.MoveLine, new RectF(upLayer.left,
                    upLayer.top, upLayer.right, upLayer.bottom), "DAILY");
            dailyLayer.setColor(BaseApplication.getInstance().getResources()
                    .getColor(R.color.portfolio_chart_line_color));
            dailyLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
            dailyLayer.setYTagCount(3);
            dailyLayer.setIsShowOutRect(true);
            dailyLayer.needCrossLine(true);
            dailyLayer.setCrossOutter(false);

            dailyLayer.setIsShowPercentAxis(m_symbol, true);

            dailyLayer.setIsShowShadow(true);
            dailyLayer.setIsOnlyShowSquareNum(true);

            m_FDTChart.addLayer(dailyLayer);
        } else {
            Layer dailyLayer = new Layer(Layer.ChartTypeEnum.DAILY, new RectF(upLayer.left,
                    upLayer.top, upLayer.right, upLayer.bottom), "DAILY");
            dailyLayer.needCrossLine(true);
            dailyLayer.setCrossOutter(false);
            dailyLayer.setIsShowOutRect(true);
            dailyLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);

            dailyLayer.setIsShowPercentAxis(m_symbol, true);

            AppSettings.SubMarket subMarket = m_symbol.getSubMarket();
            AppSettings.Market market = m_symbol.getProvider().getMarket();

            if (subMarket != AppSettings.SubMarket.HK && subMarket != AppSettings.SubMarket.US
                    && market != AppSettings.Market.FX) {
                dailyLayer.setYTagCount(2);
            }
            dailyLayer.setIsNeedUpDownSpace(true);
            dailyLayer.setIsOnlyShowSquareNum(true);
            m_FDTChart.addLayer(dailyLayer);// 添加图表层

            if (subMarket != AppSettings.SubMarket.US) {
                Layer dailyAvgLayer = new Layer(Layer.ChartTypeEnum.AVG, new RectF(upLayer.left,
                        upLayer.top, upLayer.right, upLayer.bottom), "DAILYAVG");
                dailyAvgLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
                dailyAvgLayer.setColor(Color.parseColor("#FFC400"));
                dailyAvgLayer.isShowCoordinate(false);
                dailyAvgLayer.setIsNeedUpDownSpace(true);
                if (subMarket != AppSettings.SubMarket.HK && subMarket != AppSettings.SubMarket.US
                        && market != AppSettings.Market.FX) {
                    dailyAvgLayer.setYTagCount(2);
                }

                m_FDTChart.addLayer(dailyAvgLayer);
            }
        } // end of else
    }

    private void setupFastMode(View rootView) {
        // Finds the buy, sell and close views. Under REDUP_GREENDOWN buy uses the up selector and
        // sell the down one; otherwise they are swapped.
        mContainerBuySell = rootView.findViewById(R.id.normal_buy_sell_container);
        mContainerBuy = rootView.findViewById(R.id.container_buy);
        mContainerSell = rootView.findViewById(R.id.container_sell);

        mIvSell = (ImageView) rootView.findViewById(R.id.iv_sell);
        mIvBuy = (ImageView) rootView.findViewById(R.id.iv_buy);
        mTvSell = (TextView) rootView.findViewById(R.id.tv_sell);
        mTvBuy = (TextView) rootView.findViewById(R.id.tv_buy);
        mContainerClose = rootView.findViewById(R.id.container_close);
        mIvClose = (ImageView) rootView.findViewById(R.id.iv_close);
        mTvClose = (TextView) rootView.findViewById(R.id.tv_close);
        if (ForexApplication.getInstance2().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN) {
            mContainerSell.setBackgroundResource(R.drawable.sys_down_selector);
            mContainerBuy.setBackgroundResource(R.drawable.sys_up_selector);

        } else {
            mContainerSell.setBackgroundResource(R.drawable.sys_up_selector);
            mContainerBuy.setBackgroundResource(R.drawable.sys_down_selector);
        }
        mContainerBuy.setOnClickListener(mBuyListener);
        mContainerSell.setOnClickListener(mSellListener);
    }

    private void setListViewControls() {
        // Paging is allowed only on the posts tab while the last page reported more posts.
        setScrollListener(m_listView);
        m_listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {

            @Override
            public boolean canLoadMore() {
                if (mCurrentTabIndex == 3 && m_hasMorePosts) {
                    return true;
                }
                return false;
            }

            @Override
            public void loadMoreData() {
                if (m_adapter != null && m_adapter instanceof CommentAdapter) {
                    ((CommentAdapter) m_adapter).loadMoreData();
                }
            }

            @Override
            public void scrollHead(boolean isTop) {
            }
        });
    }

    /**
     * Cleared by reloadPost and set from each successful page of posts; the load-more listener
     * reads it.
     */
    private boolean m_hasMorePosts;

    /**
     * Returns whether the market is ready, opening view 70001 when it is not.
     */
    private boolean isLogin(MarketQuotes market) {
        boolean bLogin = false;

        if (!ForexApplication.getInstance2().getConnectManager().isMarketReady(market)) {
            BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
        } else {
            bLogin = true;
        }

        return bLogin;
    }

    /**
     * Same test as isLogin; the && in the trade paths stops after the first false, so the view
     * opens only once.
     */
    private boolean isServerUpdating(MarketQuotes market) {
        boolean bUpdating = false;

        if (!ForexApplication.getInstance2().getConnectManager().isMarketReady(market)) {
            BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
        } else {
            bUpdating = true;
        }

        return bUpdating;
    }

    @Override
    public void loginOK() {
        // After login, re-queries the chart and the quote if the view still exists.
        View view = getView();
        if (view != null) {
            queryChart();
            refQuote();
        }
    }

    private void refQuote() {
        // SC symbols outside HK and US request a quote first. The cached fields are then pushed to
        // the screen at once. A symbol that does not allow trading calls requestQuote, while a
        // tradeable one is subscribed at the depth from getQuoteLevel.
        boolean check = (m_symbol.isSc() && !m_symbol.isHkOrUs());
        if (check) {
            m_symbol.requestQuote();
        }
        updateQuote(m_symbol, null, m_symbol.getFieldKeys());

        if (!m_symbol.isTradeAllowed()) {
            m_symbol.requestQuote();
        } else {

            ArrayList<String> symbolCodeList = new ArrayList<String>();
            symbolCodeList.add(m_symbol.getSymbolCode());
            ForexApplication.getInstance2().getDataManager().getQuoteManager()
                    .subscribeQuotes(symbolCodeList, null, getSubscribeQuoteObject());
        }

    }

    private void registerEventbus() {
        // Registers this fragment on the default bus and on the quote, alert, connection and order
        // buses. The adapter is unregistered before it is registered again, so it is never
        // registered twice.
        EventBus.getDefault().register(this);
        DataManager.getInstance().getQuoteManager().getEventBus().register(this);
        DataManager.getInstance().getAlertManager().getEventBus().register(this);
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
        unregisterAdapter();
        registerAdapter();
    }

    private void unregisterEventbus() {
        EventBus.getDefault().unregister(this);
        DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
        DataManager.getInstance().getAlertManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);

        unregisterAdapter();

    }

    private void registerAdapter() {
        // Called after each adapter swap and on resume; it does nothing when there is no adapter.
        if (m_adapter != null) {
            DataManager.getInstance().getOrderManager().getEventBus().register(m_adapter);
            DataManager.getInstance().getQuoteManager().getEventBus().register(m_adapter);
            // Only CommentAdapter is also passed to the post manager's bus and to EventBus.getDefault().
            // unregisterAdapter mirrors these branches.
            if (m_adapter instanceof CommentAdapter) {

                ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus()
                        .register(m_adapter);
                EventBus.getDefault().register(m_adapter);
            }
        }
    }

    private void unregisterAdapter() {
        // Must run before m_adapter is replaced; otherwise the old adapter keeps receiving events.
        if (m_adapter != null) {
            DataManager.getInstance().getOrderManager().getEventBus().unregister(m_adapter);
            DataManager.getInstance().getQuoteManager().getEventBus().unregister(m_adapter);
            if (m_adapter instanceof CommentAdapter) {

                ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus()
                        .unregister(m_adapter);
                EventBus.getDefault().unregister(m_adapter);
            }
        }
    }

    // shows the sticky tab bar once the in-list tab bar scrolls out of view
    private void setScrollListener(ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                int visable;
                // While the header row is first, the sticky bar shows when the header's top is
                // above 0 or at most the tab container height minus the header height; a top of
                // exactly 0 hides it. Example: header 800 and tab 100 show the bar at -700 and
                // hide it at -300. Past the header it always shows.
                if (view.getFirstVisiblePosition() == 0) {
                    View firstView = view.getChildAt(0);
                    int top;
                    if (firstView != null) {
                        top = firstView.getTop();
                    } else {
                        top = 0;
                    }
                    visable = top != 0 && (top >= 0
                            || top <= m_simTabContainer.getHeight() - m_headView.getHeight()) ? View.VISIBLE
                            : View.GONE;
                    // When the header sits at the top and the list height has changed to a
                    // non-zero value, that height is stored and saved for later footer padding.
                    int pos = Math.max(0, top + m_simTabContainer.getTop());
                    if (pos == 0 && listviewHeight != m_listView.getHeight()
                            && m_listView.getHeight() != 0) {
                        listviewHeight = m_listView.getHeight();
                        saveListviewHeight(listviewHeight);
                    }

                } else {
                    visable = View.VISIBLE;
                }
                m_listviewStickyWapper.setVisibility(visable);

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    /**
     * Estimated list height in px used for footer padding; restored from prefs and updated by the
     * scroll listener.
     */
    private int listviewHeight = DEFAULT_LISTVIEW_HEIGHT;

    public void restoreListviewHeight() {
        listviewHeight = PrefCache.getInstance().getPrefInt("quote_listview_height",
                PrefConstants.cacheName, DEFAULT_LISTVIEW_HEIGHT);
    }

    public void saveListviewHeight(int height) {
        PrefCache.getInstance().putPref("quote_listview_height", String.valueOf(height),
                PrefConstants.cacheName);
    }

    /**
     * Fallback used when no height has been saved.
     */
    public static int DEFAULT_LISTVIEW_HEIGHT = 1200;

    protected int getOrderBidFieldID() {
        // The bid field depends on tradeability; showCloseOrderPopupView prices a sell close from
        // it.
        return OrderHelper.isTradeableProduct(m_symbol) ? 20101
                : 132;
    }

    protected int getOrderAskFieldID() {
        // The ask field depends on tradeability; showCloseOrderPopupView prices a buy close from
        // it.
        return OrderHelper.isTradeableProduct(m_symbol) ? 20102
                : 133;
    }

    protected void findFooterViews(View pFooterView) {

    }

    protected int getFooterLayoutID() {
        return R.layout.me_account_footer_empty;
    }

    protected int getHeadLayoutID() {
        return R.layout.quote_main_header;
    }

    protected int getHeaderViewResId() {
        // Tradeable products get the order-book layout, in its SC variant for SC; others get the
        // FX header or the plain quote header.
        return OrderHelper.isTradeableProduct(m_symbol) ? m_symbol.getProvider().getMarket() == AppSettings.Market.SC ? R.layout.quote_detail_list_header_order_book_sc
                : R.layout.quote_detail_list_header_order_book
                : m_symbol.getProvider().getMarket() == AppSettings.Market.FX ? R.layout.quote_detail_list_header_fx
                        : R.layout.quote_detail_list_header;
    }

    protected void showCloseOrderPopupView(PositionManager.PositionSide pPositionSide) {
        // Builds a NEW LIMIT order on the side opposite the position for the resolved account. It
        // is priced from the ask for a buy or the bid for a sell, sized to the available quantity,
        // and carries today's and yesterday's available amounts in the tax and fee fields. Nothing
        // happens without an account.
        OrderInfo.OrderSide tType = pPositionSide.getSide().getRivalBSSide();

        Account tAccount = ForexApplication.getInstance2().getDataManager().getOrderManager()
                .resolveAccount(m_symbol.getProvider(), m_symbol.getSubMarket());
        if (tAccount != null) {
            OrderInfo mOrderInfo = new OrderInfo();
            mOrderInfo.setAccountNo(tAccount.getAccountId()).setSymbol(m_symbol.getSymbolCode())
                    .setOperation(OrderInfo.OrderOperation.NEW).setOrderType(OrderInfo.OrderType.LIMIT)
                    .setSide(tType);

            int fieldId = tType == OrderInfo.OrderSide.BUY ? getOrderAskFieldID()
                    : getOrderBidFieldID();
            mOrderInfo.setPrice(OrderHelper.formatPrice(m_symbol, fieldId, tType));

            mOrderInfo.setQuantity(pPositionSide.getAvailableQuantity())
                    .setTax(pPositionSide.getTodayAvailable())
                    .setFee(pPositionSide.getYesterdayAvailable());

            OrderHelper.showOrderChecked(this, mOrderInfo, true, false,
                    m_PopupDismissListener);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void changeSymbol(int position) {
        // The old code is unsubscribed before m_symbol changes. The new code is written to the
        // arguments for later readers, and onSymbolChange rebinds everything to the new symbol.
        this.unRefQuote(m_strSymbolCode);
        m_symbol = DataManager.getInstance().getQuoteManager()
                .getSymbol(m_SymbolCodeArray.get(position));
        m_strSymbolCode = m_symbol.getSymbolCode();

        setTitle();

        Bundle b = getArguments();
        b.putString(QuoteDetailKey_SymbolCode, m_symbol.getSymbolCode());
        onSymbolChange();
        updateAddGroupBtnStatus(false);
        Statistics.logEvent("ViewDetail", "SymbolDetail", m_symbol.getSymbolCode());
    }// end of changeSymbol(final int position)

    private void onSymbolChange() {
        // Rebinds the header, alerts and order book, and rebuilds the chart layers for the current
        // tab before setting the new code and querying. It also resubscribes the quote, rebinds
        // fast trade after 300 ms, and refreshes the buttons and the current list.
        mQuoteHeader.bindQuote(m_symbol);
        mQuoteHeader.updateFields(m_symbol, m_symbol.getFieldKeys());

        updateAlert();
        setupFiveLevelView();
        m_FDTChart.clearLayers();

        toggleKbarLayer(m_tabControl.getCurrentItem() != 0);

        m_FDTChart.cancel();
        m_FDTChart.setSymbolCode(m_strSymbolCode);
        refQuote();
        m_FDTChart.queryData();

        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mFastTradeView.bindQuote(m_symbol);
            }
        }, 300);
        setTitleButtonStatus();
        setSellButton(m_symbol);

        m_adapter.updateAdapterList();
        m_adapter.notifyDataSetChanged();
    }

    public boolean getFastMode() {
        return m_bIsQuickMode;
    }

    private void setupFiveLevelView() {
        // Binds the order book to m_symbol. It is shown only when trading is allowed, and then
        // follows quick mode.
        mQuoteTrade.setMarketQuote(m_symbol);
        if (mQuoteTrade != null) {
            if (m_symbol.isTradeAllowed()) {
                mQuoteTrade.setIsQuickMode(m_bIsQuickMode);
                mQuoteTrade.setVisibility(View.VISIBLE);

            } else {
                mQuoteTrade.setVisibility(View.GONE);
            }
        }
    }

    private void switchFastTradeMode() {
        // Flips quick mode, saves it as a string pref, then updates the screen.
        m_bIsQuickMode = !m_bIsQuickMode;
        PrefCache.getInstance().putPref("DetailQuickBuySellModeNew",
                String.valueOf(m_bIsQuickMode), PrefConstants.cacheName);
        updateQuickMode(m_bIsQuickMode);
    }

    @SuppressWarnings("deprecation")
    protected void updateQuickMode(boolean isQuickMode) {
        // Broadcasts the mode first. Quick mode then shows the icons, the quick labels and the
        // fast-trade panel and hides the normal button row; normal mode does the reverse.
        EventBus.getDefault().post(new FastModeEvent(isQuickMode));

        if (isQuickMode) {
            mIbFastMode.setImageResource(R.drawable.fast_selected_bar);
            mTvFastMode.setTextColor(CommonUtils.getColorRes(R.color.selected_blue));
            mIvSell.setVisibility(View.VISIBLE);
            mIvBuy.setVisibility(View.VISIBLE);
            mIvClose.setVisibility(View.VISIBLE);
            mTvSell.setText(R.string.quote_detail_btn_quick_sell);
            mTvBuy.setText(R.string.quote_detail_btn_quick_buy);
            mTvClose.setText(R.string.quote_detail_btn_quick_close);
            mContainerBuySell.setVisibility(View.GONE);
            mFastTradeView.setPanelVisibility(View.VISIBLE);
        } else {
            mIbFastMode.setImageResource(R.drawable.fast_unselected_bar);
            mTvFastMode.setTextColor(CommonUtils.getColorRes(R.color.unselected_grey));
            mIvSell.setVisibility(View.GONE);
            mIvBuy.setVisibility(View.GONE);
            mIvClose.setVisibility(View.GONE);
            mTvSell.setText(R.string.quote_detail_btn_sell);
            mTvBuy.setText(R.string.quote_detail_btn_buy);
            mTvClose.setText(R.string.quote_detail_btn_close);
            mContainerBuySell.setVisibility(View.VISIBLE);
            mFastTradeView.setPanelVisibility(View.GONE);
        }

        if (mQuoteTrade != null) {
            mQuoteTrade.setIsQuickMode(isQuickMode);
        }

    }

}
