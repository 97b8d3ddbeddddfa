/*
 * Shows a scrolling list of quote symbols that keeps live quote subscriptions for the visible
 * rows, or for every row when subscribeAll is set, and redraws rows as quote, order and position
 * events arrive. setQuoteSymbols wraps each symbol in a SymbolItem, keeps the given order in
 * originalItems, hands the items to the inner QuoteAdapter and sorts them when a custom order
 * applies; symbolList always mirrors the adapter order. Event-bus handlers, registered while
 * attached, collect changed symbols in pendingUpdates, and RefreshHandler runs refreshPendingItems
 * at most once per 300 ms to re-sort or rebind visible rows. Tapping a row either opens the detail
 * view or expands an inline panel with a chart and trade buttons, tracked by selectedPosition.
 * initialize() must run first, because visible positions are read through a LinearLayoutManager
 * cast.
 */
package com.gallerex.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.order.OrderButton;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteNameResolver;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.util.OrderHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QuoteRecyclerView extends RecyclerView {
	private static final String TAG = LogUtils.tagFor(QuoteRecyclerView.class);

	/**
	 * Message code for the batched refresh; enqueuePendingUpdate checks hasMessages with it so at
	 * most one refresh is queued at a time.
	 */
	private static final int MSG_REFRESH_PENDING = 31;

	/**
	 * Symbols in display order, index for index with the adapter items, so a position here is an
	 * adapter position; sortAndApply refills it in place after each sort.
	 */
	private List<QuoteSymbol> symbolList;
	/**
	 * Items in the order passed to setQuoteSymbols; Default order is rebuilt from this list.
	 */
	private List<SymbolItem> originalItems;
	/**
	 * Symbols requested by the last subscribeRange call, handed back to the quote manager by
	 * flushSubscribe before the next range is requested.
	 */
	private List<QuoteSymbol> pendingSubscribe;
	/**
	 * Keyed by symbol code, so any number of updates for one symbol inside a 300 ms window
	 * collapse into one entry; refreshPendingItems copies and clears it.
	 */
	private Map<String, QuoteSymbol> pendingUpdates;
	/**
	 * Maps a panel view id to the quote field id it shows; filled once from the first expanded
	 * panel and cleared whenever the symbol list is replaced.
	 */
	private SparseIntArray viewFieldMap;
	private Handler handler;
	private QuoteAdapter adapter;
	private AlertList alertList;
	private QuoteSubscription subscribeQuoteObject;
	private MarketQuotes market;
	/**
	 * When true every symbol is subscribed at once and the idle-scroll resubscription is skipped.
	 */
	private boolean subscribeAll;

	private boolean showPosition;
	private boolean showChart;
	private boolean scMarket = false;

	private SortType sortType = SortType.Default;
	private BaseFragment baseFragment;

	/**
	 * Adapter position of the expanded row, or -1 when none; while it is set, sortAndApply leaves
	 * the order unchanged so the expanded row keeps its symbol.
	 */
	private int selectedPosition = -1;

	public QuoteRecyclerView(Context context) {
		super(context);
		init();
	}

	public QuoteRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QuoteRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Shared by all three constructors; no layout manager or adapter is attached here, so
	 * initialize() still has to be called.
	 */
	private void init() {
		symbolList = new ArrayList<QuoteSymbol>();
		pendingSubscribe = new ArrayList<QuoteSymbol>();
		pendingUpdates = new ConcurrentHashMap<String, QuoteSymbol>();
		viewFieldMap = new SparseIntArray();
		handler = new RefreshHandler(this);
		adapter = new QuoteAdapter();

		addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Once scrolling settles, the subscription moves to the rows now on screen; with
				// subscribeAll every row is already subscribed, so nothing changes.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && !subscribeAll) {
					LogUtils.info(TAG, "onScrollStateChanged: adjustSubscribe");
					refreshVisibleSubscriptions();
				}
			}
		});
	}

	public enum SortType {
		Default, Ratio_Down, Ratio_Up, Volume_Down, Volume_Up, Last_Price_Up, Last_Price_Down
	}

	/**
	 * True when rows may move on refresh: positions are shown (closable symbols are pulled to the
	 * top) or a non-default sort is chosen.
	 */
	private boolean isCustomOrder() {
		return showPosition || sortType != SortType.Default;
	}

	/**
	 * Reorders the rows and returns true only when the order really changed, in which case
	 * setItems has already rebound every row and callers can skip per-row notifications. Returns
	 * false without touching anything when the list is empty or a row is expanded.
	 */
	private boolean sortAndApply() {
		List<SymbolItem> sequence = adapter.getItems();
		int totalItems = sequence.size();

		if (totalItems <= 0 || selectedPosition >= 0) {
			return false;
		}

		// Sort keys are copied into the items before sorting, so every comparison during one sort
		// sees the same values even if quotes change meanwhile.
		for (SymbolItem symbolItem : sequence) {
			QuoteSymbol info = symbolItem.quote;
			symbolItem.ratio = info.getDoubleValue(20005);
			symbolItem.volume = info.getDoubleValue(14);
			symbolItem.lastPrice = info.getLastOrPrevClose();
		}

		if (sortType == SortType.Default) {
			// with positions shown, closable symbols go first, ordered by position size
			sequence = new ArrayList<SymbolItem>(totalItems);
			int closableCount = 0;

			// Rebuilding from originalItems puts each closable item at index closableCount, so
			// closable items end up in front in their original order and the rest follow in
			// theirs. Example: A,B,C,D with B and D closable gives B,D,A,C before the front part
			// is sorted.
			for (int index = 0; index < totalItems; index++) {
				SymbolItem item = originalItems.get(index);
				if (showPosition && item.quote.getUpdater().canClose()) {
					sequence.add(closableCount++, item);
				} else {
					sequence.add(item);
				}
			}

			// Only the closable prefix is sorted, by total position quantity, larger first;
			// Collections.sort is stable, so equal quantities keep their original order.
			if (closableCount > 0) {
				Collections.sort(sequence.subList(0, closableCount), getComparator());
			}
		} else {
			// Non-default orders sort the adapter's current list in place; because the sort is
			// stable, items with equal keys keep their previous relative order.
			Collections.sort(sequence, getComparator());
		}

		boolean orderChanged = false;
		// Items are compared by identity with the old order; the first mismatch installs the new
		// list once and stops the scan.
		for (int index = 0; index < totalItems; ++index) {
			if (sequence.get(index).quote != symbolList.get(index)) {
				adapter.setItems(sequence);
				orderChanged = true;
				break;
			}
		}

		// symbolList is rebuilt even when nothing moved, so it always mirrors the sequence just
		// computed.
		symbolList.clear();
		for (int index = 0; index < totalItems; ++index) {
			symbolList.add(sequence.get(index).quote);
		}

		return orderChanged;
	}

	/**
	 * Runs from RefreshHandler after the 300 ms batching delay. A reorder rebinds every row, so
	 * the per-row pass is skipped in that case; otherwise only changed symbols that are on screen
	 * are notified, and off-screen rows pick up new values when they are bound on scrolling in.
	 */
	private void refreshPendingItems() {
		Map<String, QuoteSymbol> snapshot = new HashMap<String, QuoteSymbol>(pendingUpdates);
		pendingUpdates.clear();

		if (isCustomOrder() && sortAndApply()) {
			return;
		}

		int firstVisible = getFirstViewPosition();
		int lastVisible = getLastViewPosition();
		for (QuoteSymbol info : snapshot.values()) {
			int position = symbolList.indexOf(info);
			// With no rows laid out both visible positions are -1, so no index passes this test
			// and nothing is notified.
			if (position >= 0 && position >= firstVisible && position <= lastVisible) {
				adapter.notifyItemChanged(position);
			}
		}
	}

	/**
	 * The previous batch is flushed before the new range is requested, so each batch is handed
	 * back exactly once. The end passed to subscribeRange is exclusive, hence the +1: rows 3 to 9
	 * visible gives subscribeRange(3, 10).
	 */
	private void refreshVisibleSubscriptions() {
		flushSubscribe();
		if (subscribeAll) {
			subscribeRange(0, symbolList.size());
		} else {
			int firstVisible = getFirstViewPosition();
			int lastVisible = getLastViewPosition();
			if (symbolList.size() > 0) {
				subscribeRange(firstVisible, lastVisible + 1);
			}
		}
	}

	/**
	 * Sends the codes of the last requested range to subscribeQuotes in its second parameter, the
	 * one subscribeRange leaves null, then clears the list so the same batch is never sent twice.
	 * Runs before every new range, on list replacement and on detach.
	 */
	private void flushSubscribe() {
		if (pendingSubscribe.size() > 0) {
			ArrayList<String> symbolCodes = new ArrayList<String>();
			int count = pendingSubscribe.size();
			for (int index = 0; index < count; ++index) {
				QuoteSymbol info = pendingSubscribe.get(index);
				symbolCodes.add(info.getSymbolCode());
			}

			DataManager.getInstance().getQuoteManager()
					.subscribeQuotes(null, symbolCodes, getSubscribeQuoteObject());
			pendingSubscribe.clear();
		}
	}

	/**
	 * Defers the subscription refresh to a later turn of the handler's message loop instead of
	 * running it inside the caller.
	 */
	private void scheduleRefresh() {
		handler.post(new Runnable() {
			public void run() {
				refreshVisibleSubscriptions();
			}
		});
	}

	/**
	 * Depth-first walk that gathers FDTTextViews under view; with reusableOnly set, only views
	 * whose IO type value is 2 are kept. Either output list may be null when the caller needs only
	 * the other.
	 */
	private void collectTextViews(View view, ArrayList<FDTTextView> reusableViews,
			ArrayList<Integer> fieldIds, boolean reusableOnly) {
		if (view instanceof ViewGroup) {
			ViewGroup container = (ViewGroup) view;
			int childCount = container.getChildCount();
			for (int index = 0; index < childCount; index++) {
				View child = container.getChildAt(index);
				collectTextViews(child, reusableViews, fieldIds, reusableOnly);
			}
		} else if (view instanceof FDTTextView) {
			if (reusableOnly) {
				if (((FDTTextView) view).getIOType().getValue() == 2) {
					if (reusableViews != null) {
						reusableViews.add((FDTTextView) view);
					}
					if (fieldIds != null) {
						fieldIds.add(((FDTTextView) view).getFieldID());
					}
				}
			} else {
				if (reusableViews != null) {
					reusableViews.add((FDTTextView) view);
				}
				if (fieldIds != null) {
					fieldIds.add(((FDTTextView) view).getFieldID());
				}
			}
		}
	}

	/**
	 * Recolors an FDTTextView unless its field is one of the four listed ids, which keep their own
	 * color; any other kind of view is left alone.
	 */
	private void applyTextColor(TextView textView, int newColor, MarketQuotes provider) {
		provider.getMarket();
		if (textView == null || !(textView instanceof FDTTextView)) {
			return;
		}

		FDTTextView fdtTextView = (FDTTextView) textView;
		Integer fieldId = fdtTextView.getFieldID();
		if (fieldId.intValue() == 746 || fieldId.intValue() == 20011 || fieldId.intValue() == 20002
				|| fieldId.intValue() == 20003) {
			return;
		}

		fdtTextView.setTextColor(newColor);
	}

	/**
	 * With skipTextViews only the action buttons are refreshed. Otherwise every view id recorded
	 * in viewFieldMap is looked up under content and given its field text and color; an empty
	 * value leaves the previous text in place. Nothing is written before bindItemView has filled
	 * viewFieldMap.
	 */
	private void bindFields(QuoteSymbol info, View content, boolean skipTextViews) {
		if (skipTextViews) {
			updateActionButtons(info, content);
			return;
		}

		int fieldCount = viewFieldMap.size();
		for (int index = 0; index < fieldCount; index++) {
			int viewId = viewFieldMap.keyAt(index);
			int fieldId = viewFieldMap.valueAt(index);
			String displayValue = info.getFieldValue(fieldId);
			View boundView = content.findViewById(viewId);
			if (boundView != null && boundView instanceof FDTTextView) {
				if (!displayValue.equals("")) {
					((FDTTextView) boundView).setFDTText(displayValue);
					applyTextColor((TextView) boundView, info.getColorFor(fieldId).getColor(),
							info.getProvider());
				}
			}
		}
	}

	/**
	 * Symbols that are not in the list are ignored. The first accepted symbol starts a 300 ms
	 * timer and later ones join the same batch, so 50 updates within that window cause one
	 * refresh.
	 */
	private void enqueuePendingUpdate(QuoteSymbol info, Set<Integer> fieldIds) {
		if (info != null && symbolList.indexOf(info) >= 0) {
			pendingUpdates.put(info.getSymbolCode(), info);
			if (!handler.hasMessages(MSG_REFRESH_PENDING)) {
				handler.sendEmptyMessageDelayed(MSG_REFRESH_PENDING, 300);
			}
		}
	}

	/**
	 * Shared by all four panel buttons. It acts on the symbol at selectedPosition, the only
	 * expanded row, and returns when that position is no longer inside the list.
	 */
	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectedPosition < 0 || selectedPosition >= symbolList.size()) {
				return;
			}

			QuoteSymbol symbol = symbolList.get(selectedPosition);
			final int viewId = v.getId();
			if (viewId == R.id.rl_buy) {
				OrderHelper.buyAtMarket(baseFragment, symbol, null);
				Statistics.logEvent("Trade", "Market_Flash", symbol.getSymbolCode());
			} else if (viewId == R.id.rl_sell) {
				OrderHelper.sellAtMarket(baseFragment, symbol, null);
				Statistics.logEvent("Trade", "Market_Flash", symbol.getSymbolCode());
			} else if (viewId == R.id.rl_close) {
				OrderHelper.placeRivalOrder(baseFragment, symbol, null);
				Statistics.logEvent("Trade", "Market_Flash", symbol.getSymbolCode());
			} else if (viewId == R.id.rl_view_detail) {
				openDetail(symbol);
			} else {
				openDetail(symbol);
			}
		}
	};

	/**
	 * Sets up a newly inflated expanded panel: wires the four buttons, records the panel's field
	 * views in viewFieldMap if it is empty, configures the mini chart and binds field text and
	 * buttons. Only views with an id can be recorded, because bindFields finds them again by id.
	 */
	private void bindItemView(final View root, final QuoteSymbol info) {
		((RelativeLayout) root.findViewById(R.id.rl_buy)).setOnClickListener(buttonClickListener);

		((RelativeLayout) root.findViewById(R.id.rl_sell)).setOnClickListener(buttonClickListener);

		((RelativeLayout) root.findViewById(R.id.rl_close)).setOnClickListener(buttonClickListener);

		((RelativeLayout) root.findViewById(R.id.rl_view_detail)).setOnClickListener(buttonClickListener);

		if (viewFieldMap.size() == 0) {
			ArrayList<FDTTextView> textViews = new ArrayList<FDTTextView>();
			collectTextViews(root, textViews, null, true);

			for (FDTTextView textView : textViews) {
				int htmlViewId = textView.getId();
				if (htmlViewId != View.NO_ID) {
					viewFieldMap.put(htmlViewId, textView.getFieldID());
				}
			}
		}

		// The chart's data callback shows this bar while data is requested and hides it when data
		// arrives.
		final ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.chart_progressBar);

		FDTChart chart = (FDTChart) root.findViewById(R.id.chart);
		chart.setId(R.id.fdt_chart_id);
		chart.setSimpleMode(true);
		chart.setSymbolCode(info.getSymbolCode());
		chart.setCoordinateTextOuterY(false);
		chart.setDataCallback(new FDTChart.IDataCallback() {
			@Override
			public void onQueryData() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceiveData() {
				progressBar.setVisibility(View.INVISIBLE);
				prepareChart(root, info);
			}
		});
		// Of the chart callbacks, only a click does anything: it opens the detail view for this
		// symbol.
		chart.setCallback(new FDTChart.FDTChartCallback() {
			@Override
			public void showLoadingBar(boolean show, float progress) {
			}

			@Override
			public void pointFeedback(HashMap<String, String> pointInfo) {
			}

			@Override
			public void onTouchUp() {
			}

			@Override
			public void onTouchDown() {
			}

			@Override
			public void onLongPress(Point startPoint, Point endPoint, String symbol,
					Layer.ChartTypeEnum type) {
			}

			@Override
			public void onLongLongPress(Point startPoint, Point endPoint, String symbol,
					Layer.ChartTypeEnum type) {
			}

			@Override
			public void onClickEvent(Layer selectedLayer) {
				openDetail(info);
			}

			@Override
			public void didDrawFinished() {
			}
		});
		// An empty chart type makes setupChart use its default period.
		setupChart(root, chart, "", info);

		bindFields(info, root, false);

		updateActionButtons(info, root);
	}

	/**
	 * Passes the selected code and the codes of the whole list in current display order, so the
	 * detail view opened with id 80005 gets both. The statistics label depends on whether charts
	 * are shown.
	 */
	private void openDetail(QuoteSymbol info) {
		ArrayList<String> symbolList = new ArrayList<String>();

		for (int symbolIndex = 0, stockCount = this.symbolList.size(); symbolIndex < stockCount; symbolIndex++) {
			QuoteSymbol item = this.symbolList.get(symbolIndex);
			symbolList.add(item.getSymbolCode());
		}

		Bundle args = new Bundle();
		args.putString("symbolid", info.getSymbolCode());
		args.putStringArrayList("Symbol Code Array", symbolList);

		BaseApplication.getInstance().getNetworkManager().showView(80005, args, false);

		if (showChart) {
			Statistics.logEvent("ViewDetail", "Market_MyProtfolio", info.getSymbolCode());
		} else {
			Statistics.logEvent("ViewDetail", "Market", info.getSymbolCode());
		}
	}

	/**
	 * Caches the text in the item's fieldValues and shows it. Colors are set only when the symbol
	 * has a color for the field: halted symbols get the gray text on a translucent background;
	 * otherwise field 14 is fixed gray, other fields use the symbol's color, and background 0
	 * clears any halted background left on a recycled view.
	 */
	private static void setFieldText(SymbolItem symbolItem, int fieldId, FDTTextView reuseView,
			String newText) {
		QuoteSymbol info = symbolItem.quote;
		int backgroundColor = 0;
		// -100 and -101 are the name and code pseudo fields, which keep their own colors
		if (info.getColorFor(fieldId) != null && fieldId != -100 && fieldId != -101) {
			int foregroundColor;
			if (!info.isHalted()) {
				if (fieldId == 14) {
					foregroundColor = 0xFF808080;
				} else {
					foregroundColor = info.getColorFor(fieldId).getColor();
				}
			} else {
				foregroundColor = BaseApplication.getInstance().getResources()
						.getColor(R.color.sys_gray);
				backgroundColor = BaseApplication.getInstance().getResources()
						.getColor(R.color.white_with_trans);
			}

			reuseView.setTextColor(foregroundColor);
			reuseView.setBackgroundColor(backgroundColor);
		}
		symbolItem.fieldValues.put(fieldId, newText);

		reuseView.setFDTText(newText);
	}

	/**
	 * Picks the expanded-panel layout from the market kind: stock, futures, or a shared layout for
	 * every other kind.
	 */
	private static int getItemLayout(QuoteSymbol info) {
		if (info.getMarketKind() == AppSettings.MarketKind.Stock) {
			return R.layout.portfolio_fdtlist_content_kind_sc;
		} else if (info.getMarketKind() == AppSettings.MarketKind.Futures) {
			return R.layout.portfolio_fdtlist_content_kind_fc;
		} else {
			return R.layout.portfolio_fdtlist_content;
		}
	}

	private void prepareChart(View root, QuoteSymbol info) {
		info.getDcQuote();
	}

	/**
	 * Default maps to the position comparator, which sortAndApply applies only to the closable
	 * prefix; the final else serves Last_Price_Down.
	 */
	private Comparator<SymbolItem> getComparator() {
		if (sortType == SortType.Default) {
			return new PositionComparator();
		} else if (sortType == SortType.Ratio_Down) {
			return new RatioDownComparator();
		} else if (sortType == SortType.Ratio_Up) {
			return new RatioUpComparator();
		} else if (sortType == SortType.Volume_Down) {
			return new VolumeDownComparator();
		} else if (sortType == SortType.Volume_Up) {
			return new VolumeUpComparator();
		} else if (sortType == SortType.Last_Price_Up) {
			return new LastPriceUpComparator();
		} else {
			return new LastPriceDownComparator();
		}
	}

	private int getFirstViewPosition() {
		// Requires initialize() to have installed a LinearLayoutManager; returns -1 when no row is
		// laid out.
		LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
		return llm.findFirstVisibleItemPosition();
	}

	private int getLastViewPosition() {
		LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
		return llm.findLastVisibleItemPosition();
	}

	/**
	 * Created on first use with subscription types chosen by showChart at that moment, so a later
	 * setShowChart does not change them; the level is reset to the current market on every call.
	 */
	private QuoteSubscription getSubscribeQuoteObject() {
		if (subscribeQuoteObject == null) {
			if (!showChart)
				subscribeQuoteObject = new QuoteSubscription(
						AppDefine.SubscribeQuoteType.ORDER);
			else
				subscribeQuoteObject = new QuoteSubscription(
						AppDefine.SubscribeQuoteType.ORDER,
						AppDefine.SubscribeQuoteType.ORDER_BOOK_LV1);
		}
		subscribeQuoteObject.setLevel(market);
		return subscribeQuoteObject;
	}

	/**
	 * Clamps [start, stop) to the list: start -2 and stop 50 with 20 symbols covers indexes 0 to
	 * 19. In trader mode every code is requested; otherwise only trade-allowed ones are, yet every
	 * symbol in the range is recorded in pendingSubscribe for the next flush.
	 */
	private void subscribeRange(int start, int stop) {
		if (symbolList.size() > 0) {
			ArrayList<String> symbolCodes = new ArrayList<String>();
			int endIndex = Math.min(stop, symbolList.size());
			int startIndex = Math.max(start, 0);
			if (ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode) {
				for (; startIndex < endIndex; ++startIndex) {
					QuoteSymbol info = symbolList.get(startIndex);
					symbolCodes.add(info.getSymbolCode());
					pendingSubscribe.add(info);
				}
			}

			else {
				for (; startIndex < endIndex; ++startIndex) {
					QuoteSymbol quote = symbolList.get(startIndex);
					if (quote.isTradeAllowed()) {
						symbolCodes.add(quote.getSymbolCode());

					}
					pendingSubscribe.add(quote);
				}
			}
			DataManager.getInstance().getQuoteManager()
					.subscribeQuotes(symbolCodes, null, getSubscribeQuoteObject());
		}
	}

	/**
	 * Must be called once before the list is shown. Change animations are turned off so frequent
	 * notifyItemChanged calls redraw rows without animating them.
	 */
	public void initialize() {
		SimpleItemAnimator itemAnimator = (SimpleItemAnimator) getItemAnimator();
		itemAnimator.setSupportsChangeAnimations(false);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		setLayoutManager(layoutManager);
		setAdapter(adapter);
	}

	public void flushPendingSubscribe() {
		flushSubscribe();
	}

	/**
	 * For a known market other than FX, draws an intraday chart with an average layer (not for the
	 * US sub-market) and a daily layer. Otherwise, including when no market is known yet, draws a
	 * single line layer whose period comes from whichChartType. queryData is called last, after
	 * the layers are in place.
	 */
	protected void setupChart(View containerView, FDTChart chartView,
			String whichChartType, QuoteSymbol target) {
		if (market != null && market.getMarket() != AppSettings.Market.FX) {
			prepareChart(containerView, target);
			chartView.setChartType(ChartData.ChartPeriod.CP_DC);
			if (chartView.getLayerSize() > 0) {
				chartView.removeLayer(0);
			}
			// This local market is the target symbol's market and hides the field of the same name
			// for the rest of this branch.
			AppSettings.Market market = target.getProvider().getMarket();
			AppSettings.SubMarket subMarket = target.getSubMarket();

			if (subMarket != AppSettings.SubMarket.US) {
				Layer avgLayer = new Layer(Layer.ChartTypeEnum.AVG, new RectF(0, 0, 1, 1), "Avg");
				avgLayer.setColor(Color.parseColor("#FFC400"));
				avgLayer.setYesterClose((float) target.getLastPrice());
				avgLayer.showYesterClose(true);
				avgLayer.isShowCoordinate(false);
				avgLayer.setIsOnlyShowSquareNum(true);

				// Two Y-axis labels are forced except for HK and US sub-markets and the FX market.
				if (subMarket != AppSettings.SubMarket.HK 
					&& subMarket != AppSettings.SubMarket.US 
					&& market != AppSettings.Market.FX) {
					avgLayer.setYTagCount(2);
				}

				avgLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
				chartView.addLayer(avgLayer);
			}

			Layer dailyLayer = new Layer(Layer.ChartTypeEnum.DAILY, new RectF(0, 0, 1, 1), "Daily");
			dailyLayer.setColor(BaseApplication.getInstance().getResources()
					.getColor(R.color.portfolio_chart_line_color));
			dailyLayer.setYesterClose((float) target.getLastPrice());
			dailyLayer.showYesterClose(true);

			if (subMarket != AppSettings.SubMarket.HK 
				&& subMarket != AppSettings.SubMarket.US 
				&& market != AppSettings.Market.FX) {
				dailyLayer.setYTagCount(2);
			}

			dailyLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
			dailyLayer.setIsShowPercentAxis(target, true);
			dailyLayer.setIsOnlyShowSquareNum(true);
			chartView.addLayer(dailyLayer);

			chartView.queryData();
		} else {
			if (chartView.getLayerSize() > 0)
				chartView.removeLayer(0);
			Layer layer = new Layer(Layer.ChartTypeEnum.MoveLine, new RectF(0, 0, 1, 1), "line");
			layer.setColor(BaseApplication.getInstance().getResources()
					.getColor(R.color.portfolio_chart_line_color));
			layer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
			layer.setYTagCount(3);
			layer.setIsShowOutRect(true);
			layer.setIsOnlyShowSquareNum(true);
			layer.setIsShowPercentAxis(target, true);
			layer.setIsShowShadow(true);
			chartView.addLayer(layer);

			chartView.getLayer(0)
					.setColor(
							BaseApplication.getInstance().getResources()
									.getColor(R.color.portfolio_chart_line_color));
			chartView.getLayer(0).setYesterClose((float) target.getLastPrice());
			// An empty type means the 1-day period; other strings go through getChartType, and the
			// previous-close line is shown only when the result is CP_1D.
			if (whichChartType.equals("")) {

				chartView.setChartType(ChartData.ChartPeriod.CP_1D);
				chartView.getLayer(0).showYesterClose(true);
				chartView.queryData();
			} else {
				ChartData.ChartPeriod ct = ChartData.ChartPeriod.getChartType(whichChartType, 1);
				chartView.setChartType(ct);
				if (ct == ChartData.ChartPeriod.CP_1D) {
					chartView.getLayer(0).showYesterClose(true);
				} else {
					chartView.getLayer(0).showYesterClose(false);
				}
				chartView.queryData();
			}
		}
	}

	/**
	 * Changes only SC-market panels: HK shows the trade container in trader mode alone and always
	 * shows volume; US shows trade and hides volume while keeping its space; other sub-markets
	 * show both. Panels of other markets keep their layout defaults.
	 */
	public void updateExpandContainers(View containerView, QuoteSymbol symbol) {
		if (symbol.getProvider().getMarket() == AppSettings.Market.SC) {
			switch (symbol.getSubMarket()) {
			case HK:
				if (ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode) {
					containerView.findViewById(R.id.expand_container_trade).setVisibility(
							View.VISIBLE);
				} else {
					containerView.findViewById(R.id.expand_container_trade).setVisibility(
							View.GONE);
				}
				containerView.findViewById(R.id.expand_container_volume).setVisibility(
						View.VISIBLE);
				break;
			case US:
				containerView.findViewById(R.id.expand_container_trade).setVisibility(View.VISIBLE);
				containerView.findViewById(R.id.expand_container_volume).setVisibility(
						View.INVISIBLE);
				break;
			default:
				containerView.findViewById(R.id.expand_container_trade).setVisibility(View.VISIBLE);
				containerView.findViewById(R.id.expand_container_volume).setVisibility(
						View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Colors the buy and sell buttons by the color scheme: with REDUP_GREENDOWN each keeps its own
	 * styling, otherwise the two styles are swapped. The close button follows the updater state:
	 * null or INVISIBLE hides and disables it, DISABLE shows it disabled, VISIBLE shows it enabled
	 * when the symbol is tradable. Buy and sell are enabled exactly when the symbol is tradable.
	 */
	protected void updateActionButtons(QuoteSymbol info, View content) {
		if (content == null) {
			return;
		}

		View rlClose = content.findViewById(R.id.rl_close);
		View rlBuy = content.findViewById(R.id.rl_buy);
		View rlSell = content.findViewById(R.id.rl_sell);
		ImageView ivBuy = (ImageView) content.findViewById(R.id.img_buy);
		ImageView ivSell = (ImageView) content.findViewById(R.id.img_sell);

		TextView tvBuy = (TextView) content.findViewById(R.id.fdttv_buy);
		TextView tvSell = (TextView) content.findViewById(R.id.fdttv_sell);
		if (ForexApplication.getInstance2().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN) {
			rlBuy.setBackground(getResources().getDrawable(R.drawable.sys_selecor_btn_buy_bg));
			rlSell.setBackground(getResources().getDrawable(R.drawable.sys_selecor_btn_sell_bg));
			ivBuy.setImageResource(R.drawable.sys_selector_btn_thunder_buy);
			ivSell.setImageResource(R.drawable.sys_selector_btn_thunder_sell);
			tvBuy.setTextColor(getResources().getColorStateList(R.drawable.sys_selecor_btn_buy_text));
			tvSell.setTextColor(getResources()
					.getColorStateList(R.drawable.sys_selecor_btn_sell_text));
		} else {
			rlBuy.setBackground(getResources().getDrawable(R.drawable.sys_selecor_btn_sell_bg));
			rlSell.setBackground(getResources().getDrawable(R.drawable.sys_selecor_btn_buy_bg));
			ivBuy.setImageResource(R.drawable.sys_selector_btn_thunder_sell);
			ivSell.setImageResource(R.drawable.sys_selector_btn_thunder_buy);
			tvBuy.setTextColor(getResources()
					.getColorStateList(R.drawable.sys_selecor_btn_sell_text));
			tvSell.setTextColor(getResources().getColorStateList(R.drawable.sys_selecor_btn_buy_text));
		}

		if (info.getUpdater().getDominantSide() == null) {
			OrderInfo.OrderSide side = OrderInfo.OrderSide.BUY;
		}

		FDTTextView tvClose = (FDTTextView) content.findViewById(R.id.fdttv_close);
		ImageView ivClose = (ImageView) content.findViewById(R.id.img_close);

		OrderButton.OrderButtonState closeVisibility = info.getUpdater().getVisibility();
		boolean tradable = info.isTradable();

		if (closeVisibility == null || closeVisibility == OrderButton.OrderButtonState.INVISIBLE) {
			rlClose.setVisibility(View.GONE);
			CommonUtils.setEnabledRecursive(rlClose, false);
		} else if (closeVisibility == OrderButton.OrderButtonState.DISABLE) {
			rlClose.setVisibility(View.VISIBLE);
			CommonUtils.setEnabledRecursive(rlClose, false);
		} else if (closeVisibility == OrderButton.OrderButtonState.VISIBLE) {
			rlClose.setVisibility(View.VISIBLE);
			CommonUtils.setEnabledRecursive(rlClose, tradable);
		}

		CommonUtils.setEnabledRecursive(rlBuy, tradable);
		CommonUtils.setEnabledRecursive(rlSell, tradable);

		// A stock without quantity never shows close, overriding the state set above; sell is
		// shown then only for sub-market None with a pool-enabled account.
		if ((info.getMarketKind() == AppSettings.MarketKind.Stock) && (!info.getUpdater().hasQuantity())) {
			if (info.getSubMarket() == AppSettings.SubMarket.None) {
				Account account = DataManager.getInstance().getOrderManager()
						.getAccountOf(info.getProvider());
				if (account != null && account.isPoolEnabled()) {
					rlSell.setVisibility(View.VISIBLE);
				} else {
					rlSell.setVisibility(View.GONE);
				}
			} else {
				rlSell.setVisibility(View.GONE);
			}
			rlClose.setVisibility(View.GONE);
			CommonUtils.setEnabledRecursive(rlClose, false);
		} else {
			rlSell.setVisibility(View.VISIBLE);
		}
	}

	public int getCount() {
		return adapter.getItemCount();
	}

	public SortType getSortType() {
		return sortType;
	}

	/**
	 * Read-only view of symbolList; it follows later re-sorts, which refill that list in place,
	 * but not setQuoteSymbols, which replaces it.
	 */
	public List<QuoteSymbol> getSymbolList() {
		return Collections.unmodifiableList(symbolList);
	}

	/**
	 * Registers the onEvent handlers below with four event buses and schedules a subscription for
	 * the rows now visible.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		DataManager.getInstance().getQuoteManager().getEventBus().register(this);
		DataManager.getInstance().getOrderManager().getEventBus().register(this);
		DataManager.getInstance().getAlertManager().getEventBus().register(this);
		ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
		scheduleRefresh();
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Drops the queued batched refresh and every posted runnable before unregistering, so none
		// of them runs after detach; pending subscriptions are flushed first.
		handler.removeCallbacksAndMessages(null);
		flushSubscribe();

		DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
		DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
		DataManager.getInstance().getAlertManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
	}

	public void onEvent(ConnectManager.ConnectOpenEvent event) {
		// Ignores connection events before a list is set or for a different market; otherwise the
		// visible rows are subscribed again.
		if (market == null || event.quoteInfo.getMarket() != market.getMarket()) {
			return;
		}

		scheduleRefresh();
	}

	public void onEvent(OrderButton.OrderButtonStateEvent event) {
		// Order-button and position changes matter only when positions are shown, where they can
		// change closability, order and position rows.
		if (showPosition) {
			enqueuePendingUpdate(event.quote, new HashSet<Integer>(31));
		}
	}

	public void onEvent(PositionManager.PositionChangeEvent event) {
		if (showPosition) {
			enqueuePendingUpdate(event.quote, new HashSet<Integer>(31));
		}
	}

	public void onEvent(QuoteDataManager.SymbolLevel event) {
		// Refreshes only the expanded row and only when it is on screen. The bounds are checked
		// again inside the runnable, because the selection or list may change before it runs.
		if (selectedPosition < 0) {
			return;
		}

		try {
			if (selectedPosition >= getFirstViewPosition()
					&& selectedPosition <= getLastViewPosition()) {
				handler.post(new Runnable() {
					public void run() {
						if (selectedPosition >= 0 && selectedPosition < adapter.getItemCount()) {
							adapter.notifyItemChanged(selectedPosition);
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}

	public void onEvent(QuoteDataManager.QuoteUpdateData assoc) {
		// Only updates that carry a field set are queued.
		if (assoc.fields != null) {
			enqueuePendingUpdate(assoc.symbol, assoc.fields);
		}
	}

	public void onEvent(QuoteDataManager.SymbolReference event) {
		enqueuePendingUpdate(event.symbol, new HashSet<Integer>(31));
	}

	public void onEvent(QuoteSymbol.SymbolEvent event) {
		enqueuePendingUpdate(event.symbol, new HashSet<Integer>(31));
	}

	public void setAlertList(AlertList newList) {
		// Rebinds every row so alert icons follow the new list.
		alertList = newList;
		adapter.notifyDataSetChanged();
	}

	public void setBaseFragment(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}

	/**
	 * Ids the quote manager does not know are dropped; a null list gives an empty display.
	 */
	public void setQuoteSymbolIDs(List<String> quoteSymbolIDs) {
		List<QuoteSymbol> symbolArray = new ArrayList<QuoteSymbol>();
		QuoteDataManager quoteManager = DataManager.getInstance().getQuoteManager();

		if (quoteSymbolIDs != null) {
			for (int index = 0, len = quoteSymbolIDs.size(); index < len; ++index) {
				QuoteSymbol info = quoteManager.getSymbol(quoteSymbolIDs.get(index));
				if (info != null) {
					symbolArray.add(info);
				}
			}
		}

		setQuoteSymbols(symbolArray);
	}

	/**
	 * Replaces the whole list: the selection and viewFieldMap are reset because the new symbols
	 * may use other panel layouts, and the market is taken from the first symbol. Old
	 * subscriptions are flushed first; new ones are requested for all rows at once or scheduled
	 * for the visible rows.
	 */
	public void setQuoteSymbols(List<QuoteSymbol> symbolArray) {
		flushSubscribe();

		selectedPosition = -1;
		viewFieldMap.clear();
		symbolList = new ArrayList<QuoteSymbol>(symbolArray);

		ArrayList<SymbolItem> items = new ArrayList<SymbolItem>();
		if (symbolArray != null) {
			for (int symbolIndex = 0, numSymbols = symbolArray.size(); symbolIndex < numSymbols; ++symbolIndex) {
				QuoteSymbol info = symbolArray.get(symbolIndex);
				items.add(new SymbolItem(info));
			}
			if (symbolArray.size() > 0) {
				market = symbolArray.get(0).getProvider();
				setScMarcket(market.getMarket() == AppSettings.Market.SC);
			}
		}

		originalItems = new ArrayList<SymbolItem>(items);
		adapter.setItems(items);

		if (isCustomOrder()) {
			sortAndApply();
		}

		if (subscribeAll) {
			subscribeRange(0, symbolArray.size());
		} else {
			scheduleRefresh();
		}
	}

	public void setScMarcket(boolean scMarket) {
		this.scMarket = scMarket;
	}

	public void setShowChart(boolean showChart) {
		this.showChart = showChart;
	}

	public void setShowPosition(boolean showPosition) {
		this.showPosition = showPosition;
	}

	/**
	 * Setting the same type does nothing. Any expanded row is collapsed first, because
	 * sortAndApply will not reorder while a row is selected. Subscriptions are refreshed only when
	 * the order actually changed, and after a collapse the refresh is posted instead of run at
	 * once.
	 */
	public void setSortType(SortType newType) {
		if (sortType == newType) {
			return;
		}

		sortType = newType;
		if (newType == SortType.Default && originalItems != null) {
			adapter.setItems(new ArrayList<SymbolItem>(originalItems));
		}

		boolean resubscribeNecessary = false;
		if (selectedPosition >= 0) {
			List<SymbolItem> items = adapter.getItems();
			if (selectedPosition < items.size()) {
				for (SymbolItem item : items) {
					item.selected = false;
				}
			}

			selectedPosition = -1;
			adapter.notifyDataSetChanged();
			resubscribeNecessary = true;
		}

		if (sortAndApply()) {
			if (resubscribeNecessary) {
				post(new Runnable() {
					public void run() {
						refreshVisibleSubscriptions();
					}
				});
			} else {
				refreshVisibleSubscriptions();
			}
		}
	}

	public void setSubscribeAll(boolean subscribeAll) {
		// Takes effect at the next setQuoteSymbols or subscription refresh.
		this.subscribeAll = subscribeAll;
	}

	public boolean isScMarket() {
		return scMarket;
	}

	/**
	 * Binds one position side; bindPositions caches an instance in the row view's tag so the
	 * lookups happen once per view.
	 */
	public static class PositionViewHolder {
		FDTTextView posAvgView;
		FDTTextView avgPriceView;
		FDTTextView unrealizedPlView;

		public PositionViewHolder(View itemView) {
			posAvgView = (FDTTextView) itemView.findViewById(R.id.tv_pos_avg);
			avgPriceView = (FDTTextView) itemView.findViewById(R.id.tv_avg_price);
			unrealizedPlView = (FDTTextView) itemView.findViewById(R.id.tv_unrealize_pl);
		}

		/**
		 * Number formats depend on market kind. Quantity gets a leading "-" for any side other
		 * than BUY and takes the side's color; average price and unrealized P/L share the color of
		 * the profit.
		 */
		public void bind(PositionManager.PositionSide position) {
			FDTTextView.FORMAT formatA = FDTTextView.FORMAT.NONE;
			FDTTextView.FORMAT formatB = FDTTextView.FORMAT.NONE;
			FDTTextView.FORMAT formatC = FDTTextView.FORMAT.NONE;

			// number formats depend on the market kind
			switch (position.getQuote().getMarketKind()) {
			case Stock:
				formatA = FDTTextView.FORMAT.VOLUMEVALUE;
				formatB = FDTTextView.FORMAT.NONE;
				formatC = FDTTextView.FORMAT.NONE;
				break;

			case Futures:
				formatA = FDTTextView.FORMAT.VOLUMEVALUE;
				formatB = FDTTextView.FORMAT.NONE;
				formatC = FDTTextView.FORMAT.LONGVALUE;
				break;

			case Forex:
				formatA = FDTTextView.FORMAT.LONGVALUE;
				formatB = FDTTextView.FORMAT.FOREXPRICE;
				formatC = FDTTextView.FORMAT.LONGVALUE;
				break;

			default:
				break;
			}

			posAvgView.setFormat(formatA);
			avgPriceView.setFormat(formatB);
			unrealizedPlView.setFormat(formatC);

			String posText = position.getSide() == OrderInfo.OrderSide.BUY ? ""
					+ position.getQuantityText() : "-" + position.getQuantityText();
			int posColor = position.getSide().getColorFromPositionBSSide();
			int profitColor = CommonUtils.getPriceColor(position.getProfit());

			String avgText = position.getPriceText();
			String profitText = position.getProfitText();

			posAvgView.setTextColor(posColor);
			avgPriceView.setTextColor(profitColor);
			unrealizedPlView.setTextColor(profitColor);

			posAvgView.setFDTText(posText);
			avgPriceView.setFDTText(avgText);
			unrealizedPlView.setFDTText(profitText);
		}
	}

	static class QuoteViewHolder extends RecyclerView.ViewHolder {
		FDTTextView symbolName;
		FDTTextView symbolId;
		FDTTextView lastPriceView;
		FDTTextView changePercentView;
		FDTTextView volumeView;
		View priceAlertIcon;
		View firstPositionView;
		View secondPositionView;
		ViewGroup chartContainer;
		View topLine;
		View bottomLine;
		View itemLine;

		public QuoteViewHolder(View itemView) {
			super(itemView);

			symbolName = (FDTTextView) itemView.findViewById(R.id.list_symbol_name);
			symbolId = (FDTTextView) itemView.findViewById(R.id.list_symbol_id);
			lastPriceView = (FDTTextView) itemView.findViewById(R.id.list_symbol_last);
			changePercentView = (FDTTextView) itemView
					.findViewById(R.id.list_symbol_chg_percentage);
			volumeView = (FDTTextView) itemView.findViewById(R.id.list_symbol_volume);
			priceAlertIcon = itemView.findViewById(R.id.iv_price_alert);
			firstPositionView = itemView.findViewById(R.id.list_first_position);
			secondPositionView = itemView.findViewById(R.id.list_second_position);
			chartContainer = (ViewGroup) itemView.findViewById(R.id.ll_chart_container);
			topLine = itemView.findViewById(R.id.list_quote_item_postion_line_top);
			bottomLine = itemView.findViewById(R.id.list_quote_item_postion_line_bottom);
			itemLine = itemView.findViewById(R.id.list_quote_item_line);
		}

		/**
		 * Whenever at least one position row is visible, the top and bottom separators replace the
		 * single item line.
		 */
		public void setLineVisibility(boolean visibleA, boolean visibleB) {
			firstPositionView.setVisibility(visibleA ? View.VISIBLE : View.GONE);
			secondPositionView.setVisibility(visibleB ? View.VISIBLE : View.GONE);

			if (visibleA || visibleB) {
				topLine.setVisibility(View.VISIBLE);
				bottomLine.setVisibility(View.VISIBLE);
				itemLine.setVisibility(View.GONE);
			} else {
				topLine.setVisibility(View.GONE);
				bottomLine.setVisibility(View.GONE);
				itemLine.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * One row's data: the symbol, whether its panel is expanded, the sort keys filled by
	 * sortAndApply, and the last texts written by setFieldText.
	 */
	private static class SymbolItem {
		public final QuoteSymbol quote;
		public boolean selected;
		public double volume;
		public double ratio;
		public double lastPrice;
		public SparseArray<String> fieldValues;

		public SymbolItem(QuoteSymbol quote) {
			this.quote = quote;
			fieldValues = new SparseArray<String>();
		}
	}

	/**
	 * Holds the view through a weak reference so queued messages do not keep a discarded view
	 * alive; only MSG_REFRESH_PENDING is handled.
	 */
	private static class RefreshHandler extends Handler {
		private WeakReference<QuoteRecyclerView> viewRef;

		public RefreshHandler(QuoteRecyclerView view) {
			viewRef = new WeakReference<QuoteRecyclerView>(view);
		}

		public void handleMessage(Message message) {
			switch (message.what) {
				case MSG_REFRESH_PENDING:
					if (viewRef != null && viewRef.get() != null) {
						viewRef.get().refreshPendingItems();
					}
					break;
			}
		}
	}

	private static class PositionComparator implements Comparator<SymbolItem> {
		/**
		 * Orders by the sum of primary and secondary quantities, larger first: 300 plus 0 comes
		 * before 100 plus 100.
		 */
		public int compareItems(SymbolItem instance, SymbolItem another) {
			PositionManager lhs = instance.quote.getUpdater();
			PositionManager rhs = another.quote.getUpdater();

			long lhsCount = lhs.getPrimarySide().getQuantity()
					+ lhs.getSecondarySide().getQuantity();
			long rhsCount = rhs.getPrimarySide().getQuantity()
					+ rhs.getSecondarySide().getQuantity();

			if (lhsCount > rhsCount) {
				return -1;
			} else if (lhsCount < rhsCount) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(SymbolItem instance, SymbolItem another) {
			return compareItems(instance, another);
		}
	}

	private static class RatioDownComparator implements Comparator<SymbolItem> {
		/**
		 * Descending by ratio key; equal keys return 0 so the stable sort keeps their order.
		 */
		public int compareItems(SymbolItem instance, SymbolItem another) {
			double d1 = instance.ratio;
			double d2 = another.ratio;

			if (d1 > d2) {
				return -1;
			} else if (d1 < d2) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(SymbolItem instance, SymbolItem another) {
			return compareItems(instance, another);
		}
	}

	private static class RatioUpComparator implements Comparator<SymbolItem> {
		/**
		 * Ascending by ratio key.
		 */
		public int compareItems(SymbolItem instance, SymbolItem another) {
			double d1 = instance.ratio;
			double d2 = another.ratio;

			if (d1 > d2) {
				return 1;
			} else if (d1 < d2) {
				return -1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(SymbolItem instance, SymbolItem another) {
			return compareItems(instance, another);
		}
	}

	private static class VolumeDownComparator implements Comparator<SymbolItem> {
		/**
		 * Descending by volume key.
		 */
		public int compareItems(SymbolItem instance, SymbolItem another) {
			double d1 = instance.volume;
			double d2 = another.volume;

			if (d1 > d2) {
				return -1;
			} else if (d1 < d2) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(SymbolItem instance, SymbolItem another) {
			return compareItems(instance, another);
		}
	}

	private static class VolumeUpComparator implements Comparator<SymbolItem> {
		/**
		 * Ascending by volume key.
		 */
		public int compareItems(SymbolItem instance, SymbolItem another) {
			double d1 = instance.volume;
			double d2 = another.volume;

			if (d1 > d2) {
				return 1;
			} else if (d1 < d2) {
				return -1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(SymbolItem instance, SymbolItem another) {
			return compareItems(instance, another);
		}
	}

	private static class LastPriceUpComparator implements Comparator<SymbolItem> {
		/**
		 * Ascending by last price, the last price or the previous close captured in sortAndApply.
		 */
		public int compareItems(SymbolItem instance, SymbolItem another) {
			double d1 = instance.lastPrice;
			double d2 = another.lastPrice;
			if (d1 > d2) {
				return 1;
			} else if (d1 < d2) {
				return -1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(SymbolItem instance, SymbolItem another) {
			return compareItems(instance, another);
		}
	}

	private static class LastPriceDownComparator implements Comparator<SymbolItem> {
		/**
		 * Descending by last price key.
		 */
		public int compareItems(SymbolItem instance, SymbolItem another) {
			double d1 = instance.lastPrice;
			double d2 = another.lastPrice;
			if (d1 > d2) {
				return -1;
			} else if (d1 < d2) {
				return 1;
			} else {
				return 0;
			}

		}

		@Override
		public int compare(SymbolItem instance, SymbolItem another) {
			return compareItems(instance, another);
		}
	}

	private class QuoteAdapter extends RecyclerView.Adapter {
		/**
		 * Starts as an empty immutable list; setItems stores the caller's list itself, and
		 * sortAndApply may sort that list in place.
		 */
		private List<SymbolItem> items = Collections.emptyList();
		/**
		 * Market of the first item at the last setItems call; every row is formatted by it.
		 */
		private AppSettings.Market marketType;

		/**
		 * The second position row is shown only when the primary side has open quantity and the
		 * secondary side has some too.
		 */
		private void bindPositions(QuoteSymbol symbol, QuoteViewHolder holder) {
			boolean showFirst = false;
			boolean showSecond = false;
			if (showPosition) {
				PositionViewHolder firstPosition = (PositionViewHolder) holder.firstPositionView
						.getTag();
				if (firstPosition == null) {
					firstPosition = new PositionViewHolder(holder.firstPositionView);
					holder.firstPositionView.setTag(firstPosition);
				}

				PositionViewHolder secondPosition = (PositionViewHolder) holder.secondPositionView
						.getTag();
				if (secondPosition == null) {
					secondPosition = new PositionViewHolder(holder.secondPositionView);
					holder.secondPositionView.setTag(secondPosition);
				}

				PositionManager mgr = symbol.getUpdater();
				PositionManager.PositionSide side = mgr.getPrimarySide();

				if (side.hasOpenQuantity()) {
					showFirst = true;
					firstPosition.bind(side);
					side = mgr.getSecondarySide();
					if (side.hasOpenQuantity()) {
						secondPosition.bind(side);
						showSecond = true;
					}
				}
			}
			holder.setLineVisibility(showFirst, showSecond);
		}

		/**
		 * Without charts a tap opens the detail view. With charts it toggles: a holder already
		 * showing a panel collapses it and clears the selection; any other row becomes the only
		 * selected one, the app bar collapses, the list scrolls to it and every row is rebound.
		 */
		private void handleItemClick(final QuoteViewHolder holder, final int position,
				final QuoteSymbol info) {
			if (!showChart) {
				openDetail(info);
			} else {
				List<SymbolItem> snapshot = adapter.getItems();
				if (selectedPosition >= 0 && selectedPosition < snapshot.size()) {
					snapshot.get(selectedPosition).selected = false;
				}
				if ((holder.chartContainer.getTag() != null)
						&& (holder.chartContainer.getChildCount() != 0)) {
					if (selectedPosition >= 0 && selectedPosition < snapshot.size()) {
						snapshot.get(selectedPosition).selected = false;
					}
					selectedPosition = -1;
					adapter.notifyDataSetChanged();
				} else {
					selectedPosition = position;
					SymbolItem item = snapshot.get(position);
					item.selected = true;
					// Expects the parent view to contain the app bar with id appbar.
					View activityRoot = ((ViewGroup) getParent());
					final AppBarLayout toolbarLayout = (AppBarLayout) activityRoot
							.findViewById(R.id.appbar);

					toolbarLayout.setExpanded(false);

					QuoteRecyclerView.this.scrollToPosition(position);

					adapter.notifyDataSetChanged();
					Statistics.logEvent("Stock_Open", "Market", item.quote.getSymbolCode());
				}
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		public SymbolItem getItem(int position) {
			return items.get(position);
		}

		public void setItems(List<SymbolItem> newItems) {
			// Every setItems call rebinds all rows; an empty list keeps the previous marketType.
			items = newItems;
			if (newItems.size() > 0) {
				marketType = newItems.get(0).quote.getProvider().getMarket();
			}
			notifyDataSetChanged();
		}

		public List<SymbolItem> getItems() {
			return items;
		}

		/**
		 * Rows use the SC layout when isScMarket is set at the time the holder is created.
		 */
		public QuoteViewHolder inflateItemView(ViewGroup parent, int viewType) {
			int layoutId = R.layout.list_quote_item;
			if (isScMarket()) {
				layoutId = R.layout.list_quote_item_sc;
			}

			View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent,
					false);
			return new QuoteViewHolder(itemView);
		}

		/**
		 * Binds one row. A selected row gets a panel: inflated when the container is empty,
		 * replaced when the tag names another symbol, otherwise only refreshed; the tag then
		 * records the symbol shown. An unselected row drops any panel and clears the tag.
		 */
		public void bindItem(final QuoteViewHolder holder, final int position) {
			final SymbolItem item = getItem(position);
			final QuoteSymbol info = item.quote;

			String symbolId = "";
			QuoteNameResolver resolver = info.getMarketUnit().getSymbol();
			if (resolver != null) {
				symbolId = resolver.getInfoName(info);
			}

			if (item.selected) {
				if (holder.chartContainer.getChildCount() == 0) {
					View chartView = LayoutInflater.from(getContext()).inflate(
							getItemLayout(info), null);
					holder.chartContainer.addView(chartView);
					bindItemView(chartView, info);
				} else {
					if (holder.chartContainer.getTag() != info) {
						holder.chartContainer.removeAllViews();
						View chartView = LayoutInflater.from(getContext()).inflate(
								getItemLayout(info), null);
						holder.chartContainer.addView(chartView);
						bindItemView(chartView, info);
					} else {
						// bindFields searches the whole row view, which contains the panel, for
						// the recorded field view ids.
						bindFields(info, holder.itemView, false);
						updateActionButtons(info, holder.itemView);
					}

				}
				updateExpandContainers(holder.chartContainer, info);
				holder.chartContainer.setTag(info);
			} else {
				if (holder.chartContainer.getChildCount() > 0) {
					holder.chartContainer.removeAllViews();
				}

				holder.chartContainer.setTag(null);
			}

			setFieldText(item, -100, holder.symbolName, info.getName());
			setFieldText(item, -101, holder.symbolId, symbolId);

			// show alert icon
			boolean isAlert = (alertList != null && alertList.hasAlertsFor(info.getSymbolCode()));
			holder.priceAlertIcon.setVisibility(isAlert ? View.VISIBLE : View.GONE);

			// The three value columns depend on marketType: FC shows fields 31, 20005 and 14 with
			// two volume digits; FX shows 31, 20004 and 20005; every other market hides the middle
			// column and shows 31 and 20005.
			if (marketType == AppSettings.Market.FC) {
				holder.lastPriceView.setFormat(FDTTextView.FORMAT.NONE);
				holder.changePercentView.setFormat(FDTTextView.FORMAT.RATE);
				holder.volumeView.setFormat(FDTTextView.FORMAT.VOLUMEVALUE);
				holder.volumeView.setDigit(2);
				holder.changePercentView.setVisibility(View.VISIBLE);
				setFieldText(item, 31, holder.lastPriceView, info.getFieldValue(31));
				setFieldText(item, 20005, holder.changePercentView, info.getFieldValue(20005));
				setFieldText(item, 14, holder.volumeView, info.getFieldValue(14));
			} else if (marketType == AppSettings.Market.FX) {
				holder.lastPriceView.setFormat(FDTTextView.FORMAT.FOREXPRICE);
				holder.changePercentView.setFormat(FDTTextView.FORMAT.FOREXPRICE);
				holder.volumeView.setFormat(FDTTextView.FORMAT.RATE);
				holder.changePercentView.setVisibility(View.VISIBLE);
				setFieldText(item, 31, holder.lastPriceView, info.getFieldValue(31));
				setFieldText(item, 20004, holder.changePercentView, info.getFieldValue(20004));
				setFieldText(item, 20005, holder.volumeView, info.getFieldValue(20005));
			} else {
				holder.lastPriceView.setFormat(FDTTextView.FORMAT.NONE);
				holder.changePercentView.setFormat(FDTTextView.FORMAT.NONE);
				holder.volumeView.setFormat(FDTTextView.FORMAT.RATE);
				setFieldText(item, 31, holder.lastPriceView, info.getFieldValue(31));
				holder.changePercentView.setVisibility(View.GONE);
				setFieldText(item, 20005, holder.volumeView, info.getFieldValue(20005));
			}

			// SC symbols also get a country icon on the name and a tag icon on the code.
			if (info.isSc()) {
				QuoteRankList.RankMarket.setMarketIcon(CommonUtils.getSymbolCountry(info.getSymbolCode()),
						holder.symbolName);
				QuoteRankList.setTagIcon(info.isHkConnect(), holder.symbolId);
			}

			bindPositions(info, holder);

			// A new listener is set on each bind and keeps the position and symbol of that bind.
			holder.itemView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					holder.getAdapterPosition();
					handleItemClick(holder, position, info);
				}
			});
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((QuoteViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateItemView(parent, viewType);
		}
	}
}
