/*
 * Hosts the order book area and the trade detail list of a quote screen, and picks which book
 * panel to build from the quote's market and depth. setMarketQuote is the entry point: it stores
 * the quote, creates the trade detail adapter, builds the panel through refreshOrderBook and then
 * shows or hides the level switch. Quote updates go through updateQuote to the current panel and
 * to the adapter; trade batches go to the adapter only. Tapping the level container cycles the
 * shown depth, saves it as a preference and rebuilds the panel.
 */
package com.gallerex.views.quote.detail.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.common.AppDefine;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.R;
import com.gallerex.views.TradeDetailView;

import java.util.Iterator;
import java.util.Set;

import pkts.QuoteUpdatePacket;

public class QuoteTrade extends RelativeLayout implements View.OnClickListener {

    private ImageView fastModeIcon;

    private RelativeLayout saleContainer;

    private TextView levelText;

    private View levelContainer;

    private View tradeDetailView;

    private ListView tradeDetailListView;

    private TradeDetailView tradeDetailAdapter;

    private View levelContainerLine;

    /**
     * Set only in setMarketQuote. refreshOrderBook, toggleLevel and onTradeUpdate all read it.
     */
    private QuoteSymbol marketQuote;

    /**
     * The depth currently shown. levelCount holds the most the quote offers: getIdentityType for
     * SC quotes, and 1 for other markets.
     */
    private int level;

    private int levelCount;

    private OrderBookPanel orderBookPanel;

    public QuoteTrade(Context context) {
        super(context);
        initViews();
    }

    public QuoteTrade(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteTrade(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.quote_trade, this);
        fastModeIcon = (ImageView) findViewById(R.id.quote_detial_order_book_title_img);
        saleContainer = (RelativeLayout) findViewById(R.id.container_sale);
        levelText = (TextView) findViewById(R.id.tv_level);
        levelContainer = findViewById(R.id.level_container);
        tradeDetailView = findViewById(R.id.trade_detail_view);
        tradeDetailListView = (ListView) findViewById(R.id.trade_detail_listview);
        levelContainerLine = findViewById(R.id.trade_level_container_line);

        levelContainer.setOnClickListener(this);

    }

    private void setLevel(int level) {
        this.level = level;
        levelText.setText(getContext().getString(R.string.book_order_level, String.valueOf(level)));
    }

    private void refreshOrderBook(QuoteSymbol quote) {
        // The old panel views are removed first because each new panel inflates its layout into
        // saleContainer from its constructor.
        saleContainer.removeAllViews();
        int level = 1;
        int l = 1;
        switch (quote.getProvider().getMarket()) {
            case FX:
                orderBookPanel = new ForexOrderBookPanel(saleContainer);
                break;
            case FC:
                orderBookPanel = new Level1OrderBookPanel(saleContainer);
                break;

            case SC:
                level = quote.getIdentityType();
                // The shown depth is the saved choice (default 5), capped by what the quote
                // supports. identityType 10 with a saved 5 gives l = 5 and a level-5 view;
                // identityType 5 with a saved 10 also gives l = 5.
                l = Math.min(level, PrefCache.getInstance().getPrefInt("LAST_SELECT_QUOTE_LEVEL", PrefConstants.cacheName, 5));

                if (level >= 10) {
                    setVisibility(View.VISIBLE);
                    if (l >= 10) {
                        orderBookPanel = new OrderBookLevel10View(saleContainer);
                    } else if (l >= 5) {
                        orderBookPanel = new OrderBookLevel5View(saleContainer);
                    } else {
                        orderBookPanel = new DepthOrderBookPanel(saleContainer);
                    }
                } else if (level >= 5) {
                    setVisibility(View.VISIBLE);
                    if (l >= 5) {
                        orderBookPanel = new OrderBookLevel5View(saleContainer);
                    } else {
                        orderBookPanel = new DepthOrderBookPanel(saleContainer);
                    }
                } else if (level >= 1) {
                    setVisibility(View.VISIBLE);
                    if (ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode) {
                        orderBookPanel = new Level1OrderBookPanel(saleContainer);
                    } else {
                        orderBookPanel = new OrderBookSimpleView(saleContainer);
                    }

                } else {
                    // A depth below 1 hides this whole view but still builds a panel, so later
                    // updates have a target.
                    setVisibility(View.GONE);
                    orderBookPanel = new OrderBookStockHkView(saleContainer);

                }
                break;

        }

        levelCount = level;
        setLevel(l);
        orderBookPanel.setQuote(quote);

        // Pushes every field key of marketQuote, not of the passed quote, so a fresh panel shows
        // current values at once.
        updateQuote(marketQuote, null, marketQuote.getFieldKeys());

        int trListViewHeight = 0;
        // Only 1, 5 and 10 map to a list height; any other l, such as 3 from identityType 3, keeps
        // 0 dp. The divider is the list height plus 38 dp, so level 5 gives 150 + 38 = 188 dp.
        switch (l) {
            case 1:
                trListViewHeight = 32;
                break;
            case 5:
                trListViewHeight = 150;
                break;
            case 10:
                trListViewHeight = 300;
                break;
        }
        if (tradeDetailListView != null) {
            tradeDetailListView.getLayoutParams().height = (int) CommonUtils.dpToPx(trListViewHeight);
            levelContainerLine.getLayoutParams().height = (int) (tradeDetailListView.getLayoutParams().height + CommonUtils.dpToPx(38));
            levelContainerLine.requestLayout();
            tradeDetailListView.requestLayout();
        }
    }

    private void updateLevelVisibility() {
        // With one level or less, the switch is made invisible rather than gone, so it keeps its
        // space in the layout.
        if (levelCount <= 1) {
            levelContainer.setVisibility(View.INVISIBLE);
        } else {
            levelContainer.setVisibility(View.VISIBLE);
        }
    }

    private void toggleLevel() {
        // The cycle is 1 → 5 → 10 → 1 where the quote allows it. From 5 it goes to 10 only if
        // levelCount exceeds 5, and from 1 nothing changes when levelCount is 1 or less. Any other
        // level resets to 1.
        int newLevel = -1;
        if (level == 1) {
            if (levelCount <= 1) {
                newLevel = -1;
            } else {
                newLevel = 5;
            }
        } else if (level == 5) {
            if (levelCount > 5) {
                newLevel = 10;
            } else {
                newLevel = 1;
            }
        } else {
            newLevel = 1;
        }

        if (newLevel > 0) {
            // The saved value is what refreshOrderBook reads back, still capped by the quote's
            // depth.
            PrefCache.getInstance().putPref("LAST_SELECT_QUOTE_LEVEL", String.valueOf(newLevel), PrefConstants.cacheName);
            refreshOrderBook(marketQuote);
        }
    }

    public void updateOrderBookItem(int fieldKey, String value, AppDefine.ColorDef valueColor, AppDefine.ColorDef bgColor) {
        // Needs refreshOrderBook to have run first, since orderBookPanel is assigned only there.
        orderBookPanel.updateLevel(fieldKey, value, valueColor, bgColor);
    }

    public void onTradeUpdate(QuoteDataManager.TransactionBatch transactionBatch) {
        if (tradeDetailAdapter != null) {
            tradeDetailAdapter.onTransactionUpdate(marketQuote.getSymbolCode(), transactionBatch.items, transactionBatch.isTransactionIdEmpty());
        }
    }

    /**
     * Each changed key goes to the panel, which ignores keys it has no view for. origin is null on
     * the full refresh from refreshOrderBook.
     */
    public void updateQuote(QuoteSymbol quoteSymbol, QuoteUpdatePacket origin, Set<Integer> deltaKeys) {
        Iterator<Integer> it = deltaKeys.iterator();
        while (it.hasNext()) {
            Integer fieldKey = it.next();
            updateOrderBookItem(fieldKey.intValue(), quoteSymbol.getFieldValue(fieldKey), quoteSymbol.getColorFor(fieldKey),
                    quoteSymbol.getBgColorFor(fieldKey));
        }
        if (tradeDetailAdapter != null) {
            tradeDetailAdapter.onQuoteUpdate(quoteSymbol, origin, deltaKeys);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.level_container:
                toggleLevel();
                break;
        }
    }

    public void setFastModeIcon(boolean selected) {
        if (selected) {
            fastModeIcon.setImageResource(R.drawable.fast_selected);
        } else {
            fastModeIcon.setImageResource(R.drawable.fast_unselected);
        }
    }

    public void setIsQuickMode(boolean isQuickOrder) {
        setFastModeIcon(isQuickOrder);
    }

    /**
     * Order matters here. marketQuote and the adapter must exist before refreshOrderBook pushes
     * fields to both, and refreshOrderBook sets levelCount before updateLevelVisibility reads it.
     */
    public void setMarketQuote(QuoteSymbol quote) {
        marketQuote = quote;
        tradeDetailAdapter = new TradeDetailView(marketQuote, tradeDetailListView);

        refreshOrderBook(marketQuote);
        updateLevelVisibility();

        // The trade detail list shows only when isSc is true and isHkOrUs is false.
        boolean visible = marketQuote.isSc() && (!marketQuote.isHkOrUs());
        tradeDetailView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
