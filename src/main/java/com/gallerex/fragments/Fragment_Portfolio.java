/*
 * Shows the user's favourite-symbol portfolio for the active quote market as a sortable quote
 * list, with an index-performance strip and empty or loading placeholders. onCreate picks the
 * index codes, onCreateView inflates and wires the column headers, and resume() runs only once the
 * fragment is both visible and has a view, whether reached through setUserVisibleHint or
 * onCreateView. resume() registers on five event buses, fills the list and starts or replays the
 * favourites load; pause() undoes it. Favourites arrive as FavoriteSymbolsEvent and are applied on
 * the main looper. The chosen sort order is kept per market in a static map shared by every
 * instance.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.greenrobot.event.EventBus;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetStateEvent;
import com.gallerex.common.stocktab.TabConfig;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.views.QuoteRecyclerView;
import com.gallerex.views.quote.portfolio.QuoteOutperform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Fragment_Portfolio extends BaseFragment {
	/**
	 * Keyed by market name and static, so a sort choice outlives the fragment and is shared by all
	 * instances; setSortStatus writes it and resume() reads it back, a missing key giving null and
	 * so Default.
	 */
	private static HashMap<String, QuoteRecyclerView.SortType>  m_marketSortType = new HashMap<String, QuoteRecyclerView.SortType>();
	private static final String						TAG = "Fragment_Portfolio";
	private QuoteRecyclerView m_QuoteListView;
	private AppSettings.Market m_AppMarket;
	/** Empty View **/
	private View                               		m_EmptyView;
	private ProgressBar 							m_ProgressBar;
	private View										m_EmptyAddContract;
	/** Subscribe object created in resume() */
	protected QuoteSubscription						m_SubscribeQuoteObject;
	/**
	 * Created in onCreate and cleared on every pause().
	 */
	private HashMap<Integer, Integer>				m_AppendViewFieldID = null;
	/**
	 * Holds the last setUserVisibleHint value, so onCreateView can resume when the hint came
	 * before the view existed, and onDestroyView pauses only a resumed fragment.
	 */
	private boolean                                 m_isViewShown = false;

	public final static String KEY_TAB = "key_tab";
	/**
	 * Supplies the index codes that quoteOutperform registers and starts with.
	 */
	private TabConfig tradeTab = null;
	private QuoteOutperform quoteOutperform;

	/*common variables*/
	private MarketQuotes                            m_quoteMarket;
	/**
	 * Main-looper handler, so bus callbacks touch views only on the UI thread; its queue is
	 * emptied in onDestroyView.
	 */
	private Handler 								m_handler;

	/**
	 * Assigned in resume(); getSymbols and updateGroupName dereference it, so they rely on
	 * resume() having run first.
	 */
	private FavoriteSymbolManager 					m_portfolio = null;

	protected View 									m_llPortfolio;
	protected ImageView 							m_ivArrow;
	FDTTextView 									m_tvTitle;

	/** sort status **/
	private ImageView                               m_list_title_last_sort;
	private ImageView                               m_list_title_chg_percentage_sort;
	private ImageView                               m_list_title_volume_sort;
	protected View                               		m_list_title_last_container;
	protected View                               		m_list_title_chg_percentage_container;
	protected View                               		m_list_title_volume_container;
	protected View                               		m_list_title_chg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A TabConfig passed under KEY_TAB wins; otherwise one is built from the active market's
		// default index symbols.
		if (args != null && args.containsKey(KEY_TAB)) {
			tradeTab = (TabConfig) args.getSerializable(KEY_TAB);
		} else {
			//fetch default index symbols
			tradeTab = new TabConfig();
			tradeTab.setIndexCodes(Arrays.asList(AppSettings.Market.getAppMarket(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode()).getIndexSymbols()));
		}
		m_handler = new Handler(Looper.getMainLooper());
		m_AppendViewFieldID = new HashMap<Integer, Integer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The market is read once per view; m_AppMarket keys the sort map and alert lookups, and
		// m_quoteMarket is what saveCache later saves.
		m_quoteMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
		m_AppMarket = m_quoteMarket.getMarket();

		View view = inflater.inflate(R.layout.fragment_portfolio, null);
		initView(view);

		// If the fragment was marked visible while getView() was still null, setUserVisibleHint
		// skipped resume(), so this catches up.
		if (m_isViewShown) {
			resume();
		}

		return view;
	}

	/**
	 * Re-reads the active market on each call and shapes the header per market: FC shows the
	 * volume column and disables last-price sorting, SC hides volume and change but enables
	 * last-price sorting, any other market shows change with last-price sorting disabled.
	 */
	private void setupRefreshButton() {
		Fragment_Trades_MultiMarket.ShowRefreshEvent event;
		m_AppMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
		if (m_AppMarket == AppSettings.Market.FC) {
			m_list_title_volume_container.setVisibility(View.VISIBLE);
			m_list_title_chg.setVisibility(View.GONE);
			m_list_title_last_sort.setVisibility(View.INVISIBLE);
			m_list_title_last_container.setEnabled(false);
			event = new Fragment_Trades_MultiMarket.ShowRefreshEvent(false);
		} else if (m_AppMarket == AppSettings.Market.SC) {
			m_list_title_chg.setVisibility(View.GONE);
			m_list_title_volume_container.setVisibility(View.GONE);
			m_list_title_last_sort.setVisibility(View.VISIBLE);
			m_list_title_last_container.setEnabled(true);
			// The refresh button is requested only for SC outside TraderMode; FC and other markets
			// always post false.
			event = new Fragment_Trades_MultiMarket.ShowRefreshEvent(ConnectManager.TradeMode.getTradeMode() != ConnectManager.TradeMode.TraderMode);
		} else {
			m_list_title_last_sort.setVisibility(View.INVISIBLE);
			m_list_title_last_container.setEnabled(false);
			m_list_title_volume_container.setVisibility(View.GONE);
			m_list_title_chg.setVisibility(View.VISIBLE);
			event = new Fragment_Trades_MultiMarket.ShowRefreshEvent(false);
		}
		EventBus.getDefault().post(event);
	}

	private void initView(View view) {

		m_QuoteListView = (QuoteRecyclerView) view.findViewById(R.id.symbol_listview);
		m_QuoteListView.setBaseFragment(Fragment_Portfolio.this);
		m_QuoteListView.setSubscribeAll(true);
		m_QuoteListView.setShowChart(true);
		m_QuoteListView.setShowPosition(true);
		m_QuoteListView.initialize();

		quoteOutperform = (QuoteOutperform) view.findViewById(R.id.quote_outperform);
		quoteOutperform.setRegisters(tradeTab.getIndexCodes());
		initEmptyView(view);

		m_list_title_last_container = view.findViewById(R.id.list_title_last_container);
		m_list_title_last_sort = (ImageView) view.findViewById(R.id.list_title_last_sort);

		m_list_title_chg_percentage_container = view.findViewById(R.id.list_title_chg_percentage_container);
		m_list_title_chg_percentage_sort = (ImageView) view.findViewById(R.id.list_title_chg_percentage_sort);

		m_list_title_volume_container = view.findViewById(R.id.list_title_volume_container);
		m_list_title_volume_sort = (ImageView) view.findViewById(R.id.list_title_volume_sort);

		m_list_title_chg = view.findViewById(R.id.list_title_chg);

		// Each click cycles Down, Up, Default: from Default a click gives Last_Price_Down, then
		// Last_Price_Up, then Default; from any other column's order it starts at Last_Price_Down.
		m_list_title_last_container.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				if (m_QuoteListView.getSortType() == QuoteRecyclerView.SortType.Last_Price_Up) {
					setSortStatus(QuoteRecyclerView.SortType.Default);
				} else if (m_QuoteListView.getSortType() == QuoteRecyclerView.SortType.Last_Price_Down) {
					setSortStatus(QuoteRecyclerView.SortType.Last_Price_Up);
				} else {
					setSortStatus(QuoteRecyclerView.SortType.Last_Price_Down);
				}
			}
		});

		// Same Down, Up, Default cycle for the change-percentage column.
		m_list_title_chg_percentage_container.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				if (m_QuoteListView.getSortType() == QuoteRecyclerView.SortType.Ratio_Up) {
					setSortStatus(QuoteRecyclerView.SortType.Default);
				} else if (m_QuoteListView.getSortType() == QuoteRecyclerView.SortType.Ratio_Down) {
					setSortStatus(QuoteRecyclerView.SortType.Ratio_Up);
				} else {
					setSortStatus(QuoteRecyclerView.SortType.Ratio_Down);
				}
			}
		});

		// Same Down, Up, Default cycle for the volume column.
		m_list_title_volume_container.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				if (m_QuoteListView.getSortType() == QuoteRecyclerView.SortType.Volume_Up) {
					setSortStatus(QuoteRecyclerView.SortType.Default);
				} else if (m_QuoteListView.getSortType() == QuoteRecyclerView.SortType.Volume_Down) {
					setSortStatus(QuoteRecyclerView.SortType.Volume_Up);
				} else {
					setSortStatus(QuoteRecyclerView.SortType.Volume_Down);
				}
			}
		});

		m_llPortfolio = view.findViewById(R.id.ll_title_symbol);
		m_ivArrow = (ImageView) view.findViewById(R.id.iv_item_arrow);
		m_tvTitle = (FDTTextView) view.findViewById(R.id.list_title_symbol);
		m_llPortfolio.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// A logged-in user gets the portfolio event; otherwise the network manager is
				// asked to show view 70001.
				if(ForexApplication.getInstance2().getConnectManager().getActiveConnection().isLoggedIn()) {
					EventBus.getDefault().post(new Fragment_Main.Event_Portfolio());
				} else {
					BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
				}
			}
		});

		// Hook run after all header views are bound, so subclasses can reach them.
		initTitleBar(view);
	}

	protected void initTitleBar(View view) {
	}

	/**
	 * Removing handler callbacks stops a posted favourites update from touching views that are
	 * gone; the flag is reset so a new view resumes only after another visible hint.
	 */
	@Override public void onDestroyView() {
		super.onDestroyView();
		m_handler.removeCallbacksAndMessages(null);

		if (m_isViewShown) {
			pause();
		}
		m_isViewShown = false;
	}

	/**
	 * Only flushes subscriptions and stops the strip; bus unregistration is left to pause().
	 */
	@Override public void onPause() {
		/** Flush subscrbe buffer pending before leaving this screen. */
		m_QuoteListView.flushPendingSubscribe();
		/** Stop quote outperform. */
		quoteOutperform.stop();
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
	}

	@Override public void loginOK() {

	}

	/**
	 * Maps the active market to its analytics screen; an unlisted market gives null, and only a
	 * null active key falls back to super.
	 */
	@Override public AppDefine.AnalyticsClass getAnalyticsClass() {
		MarketQuotes marketName = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
		if(marketName != null) {
			switch (marketName.getMarket()) {
				case FX:
					return AppDefine.AnalyticsClass.Fragment_FX_Portfolio;
				case FC:
					return AppDefine.AnalyticsClass.Fragment_FC_Portfolio;
				case FT:
					return AppDefine.AnalyticsClass.Fragment_FT_Portfolio;
				case SC:
					return AppDefine.AnalyticsClass.Fragment_SC_Portfolio;
				default:
					return null;
			}
		}
		return super.getAnalyticsClass();
	}

	@Override public void netChange(NetStateEvent netState) {

	}

	@Override public void onSameTabClick() {
		super.onSameTabClick();

	}

	protected void setGroupName(String groupName) {
		m_tvTitle.setText(groupName);
	}

	/**
	 * Keeps the current title when the selected group's key is empty.
	 */
	protected void updateGroupName() {
		String groupName = m_portfolio.getSelectedGroup().getKey();
		if (!TextUtils.isEmpty(groupName)) {
			setGroupName(groupName);
		}
	}

	/**
	 * Connection events; nothing is done with them here.
	 */
	public void onEvent(ConnectManager.ConnectOpenEvent pEvent) {
		if (!ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().isSameMarket(pEvent.quoteInfo)) {
			return;
		}
	}

	public void onEvent(ConnectManager.TradeBlockEvent pEvent) {

	}

	public void onEvent(ConnectManager.LoginBlockEvent pEvent) {

	}

	/**
	 * Ignored when the load failed or the fragment is detached; all view work runs inside the
	 * runnable on the main-looper handler.
	 */
	public void onEvent(FavoriteSymbolManager.FavoriteSymbolsEvent event){
		LogUtils.error("dev", "Event_Symbols");
		if (event.result && getActivity() != null) {
			m_handler.post(new Runnable() {
				@Override public void run() {
					updateGroupName();
					m_tvTitle.setEnabled(true);
					if (event.result) {
						// Only a non-null, empty list shows the add-contract placeholder; a null
						// list takes the else branch, hiding the empty view.
						if (event.symbols != null && event.symbols.size() == 0) {
							m_list_title_chg_percentage_container.setEnabled(false);
							m_list_title_volume_container.setEnabled(false);
							m_EmptyView.setVisibility(View.VISIBLE);
							m_ProgressBar.setVisibility(View.INVISIBLE);
							m_EmptyAddContract.setVisibility(View.VISIBLE);
						} else {
							m_list_title_chg_percentage_container.setEnabled(true);
							m_list_title_volume_container.setEnabled(true);
							m_EmptyView.setVisibility(View.GONE);
							m_ProgressBar.setVisibility(View.INVISIBLE);
							m_EmptyAddContract.setVisibility(View.INVISIBLE);
						}
						// Alerts for this market are refreshed before the list gets the new
						// symbols.
						AlertList alertList = DataManager.getInstance().getAlertManager().getNoSendAlerts(m_AppMarket.name());
						m_QuoteListView.setAlertList(alertList);
						m_QuoteListView.setQuoteSymbols(event.symbols);
						// After the list is set, HK symbols are requested and the index strip is
						// restarted.
						fetchHKSymbol(event.symbols);
						if (quoteOutperform != null && tradeTab != null) {
							quoteOutperform.start(tradeTab.getIndexCodes());
						}
					}
				}
			});
		}
	}

	/**
	 * Alert changes are applied on the UI thread and dropped when the fragment is detached.
	 */
	public void onEvent(AlertList.AlertListChanged pEvent) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					m_QuoteListView.setAlertList(pEvent.list);
				}
			});
		}
	}

	/**
	 * Order matters: header layout and sort state are set before the list is filled, m_portfolio
	 * is assigned before getSymbols uses it, and buses are registered before favourites are
	 * requested so the resulting event is received.
	 */
	protected void resume() {
		/** Setup visible of refresh button */
		setupRefreshButton();

		/** Create a new subscribe object  */
		m_SubscribeQuoteObject =
				new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER, AppDefine.SubscribeQuoteType.ORDER_BOOK_LV1)
						.setLevel(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey());
		AlertList alertList = DataManager.getInstance().getAlertManager().getNoSendAlerts(m_AppMarket.name());
		m_QuoteListView.setAlertList(alertList);

		m_portfolio = DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes();
		EventBus.getDefault().post(new Fragment_Trades_MultiMarket.AddContractEvent("show"));

		// Restores this market's saved sort order, or Default when none is stored.
		setSortStatus(m_marketSortType.get(m_AppMarket.name()));

		List<QuoteSymbol> quoteSymbols = getSymbols();
		m_QuoteListView.setQuoteSymbols(quoteSymbols);
		// No user id: the add-contract placeholder shows with the progress bar hidden.
		if (TextUtils.isEmpty(ForexApplication.getInstance2().getConnectManager().getActiveConnection().getUserId())) {
			m_EmptyView.setVisibility(View.VISIBLE);
			m_ProgressBar.setVisibility(View.INVISIBLE);
			m_EmptyAddContract.setVisibility(View.VISIBLE);
			quoteSymbols.clear();
		} else if (quoteSymbols != null && quoteSymbols.size() == 0) {
			m_list_title_chg_percentage_container.setEnabled(false);
			m_list_title_volume_container.setEnabled(false);
			m_list_title_last_sort.setEnabled(false);
			m_EmptyView.setVisibility(View.VISIBLE);
			m_ProgressBar.setVisibility(View.VISIBLE);
			m_EmptyAddContract.setVisibility(View.GONE);
		} else {
			m_list_title_chg_percentage_container.setEnabled(true);
			m_list_title_volume_container.setEnabled(true);
			m_list_title_last_sort.setEnabled(true);
			m_EmptyView.setVisibility(View.GONE);
		}
		/** register this fragment on the event buses */
		ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
		DataManager.getInstance().getQuoteManager().getEventBus().register(this);
		DataManager.getInstance().getAlertManager().getEventBus().register(this);
		DataManager.getInstance().getOrderManager().getEventBus().register(this);

		EventBus.getDefault().register(this);

		quoteOutperform.start(tradeTab.getIndexCodes());

		if (!TextUtils.isEmpty(ForexApplication.getInstance2().getConnectManager().getActiveConnection().getUserId())) {
			if (ForexApplication.getInstance2().getConnectManager().getActiveConnection().isLoggedIn()) {
				//load the portfolio if not loaded yet, else repost its symbols
				if (!DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes().hasSymbols()) {
					DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes().requestFavorites();
				}else {
					runOnUiThreadDelay(0, new Runnable() {
						@Override public void run() {
							DataManager.getInstance().getQuoteManager().getEventBus().post(
									new FavoriteSymbolManager.FavoriteSymbolsEvent(true, true, "", m_portfolio.getSelectedGroup().getQuotes()));
						}
					}, 1000);
				}
			}
		}

		/** Track this screen */
		BaseApplication.getInstance().trackScreen(this);
	}

	/**
	 * Unregistering first stops further events, then the strip is stopped, pending subscriptions
	 * flushed and the market cache written off the UI thread.
	 */
	protected void pause() {
		/** Un-register this fragment from the event buses */
		unregister();
		m_AppendViewFieldID.clear();
		/** Stop quote outperform. */
		quoteOutperform.stop();
		/** Flush pending subscribe requests */
		m_QuoteListView.flushPendingSubscribe();
		/** save market cache*/
		saveCache();
	}

	private void unregister() {
		ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
		DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
		DataManager.getInstance().getAlertManager().getEventBus().unregister(this);
		DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
		EventBus.getDefault().unregister(this);
	}


	/**
	 * A refresh re-requests quotes for whatever the list currently shows.
	 */
	public void onEvent(Fragment_Trades_MultiMarket.StartRefreshEvent event) {
		updateData();
	}

	private void updateData() {
		// The list's symbols are copied into a new list before the request is built.
		List<QuoteSymbol> symbolList = new ArrayList<QuoteSymbol>();

		if (m_QuoteListView != null) {
			symbolList.addAll(m_QuoteListView.getSymbolList());
		}
		fetchAllSymbol(symbolList);
	}

	/**
	 * Returns the view's bounds in screen coordinates, or null for a null view; a 100x50 view at
	 * (10, 200) gives Rect(10, 200, 110, 250).
	 */
	private Rect getRect(View view)
	{
		Rect rect = null;

		if(view != null) {
			int [] location = new int[2];
			view.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			rect = new Rect(x, y, x + view.getWidth(), y + view.getHeight());
		}
		return rect;
	}

	/**
	 * Returns an empty list without a user id; otherwise refreshes the title and returns the
	 * selected group's quotes.
	 */
	protected List<QuoteSymbol> getSymbols() {
		List<QuoteSymbol> symbols;
		if(TextUtils.isEmpty(ForexApplication.getInstance2().getConnectManager().getActiveConnection().getUserId())) {
			symbols = Collections.emptyList();
		} else {
			updateGroupName();
			symbols = m_portfolio.getSelectedGroup().getQuotes();

		}
		return symbols;
	}

	/**
	 * Only outside TraderMode and only for SC, quotes are requested for the HK sub-market symbols;
	 * [A(HK), B, C(HK)] requests [A, C], and no HK symbols means no request.
	 */
	private void fetchHKSymbol(List<QuoteSymbol> symbolList) {
		if (ConnectManager.TradeMode.getTradeMode() != ConnectManager.TradeMode.TraderMode) {
			MarketQuotes marketQuote = DataManager.getInstance().getQuoteManager().getCurrentMarket();
			if (marketQuote.getMarket() == AppSettings.Market.SC) {
				ArrayList<QuoteSymbol> symbols = new ArrayList<QuoteSymbol>();
				if (symbolList != null) {
					for (QuoteSymbol symbol : symbolList) {
						if (symbol.getSubMarket() == AppSettings.SubMarket.HK) {
							symbols.add(symbol);
						}
					}
				}

				if (symbols.size() > 0) {
					DataManager.getInstance().getQuoteManager().requestQuotes(symbols, marketQuote);
				}
			}
		}
	}

	/**
	 * Unlike fetchHKSymbol, this ignores trade mode and sends every symbol, but still only for SC
	 * and never for an empty list.
	 */
	private void fetchAllSymbol(List<QuoteSymbol> symbolList) {

		MarketQuotes marketQuote = DataManager.getInstance().getQuoteManager().getCurrentMarket();
		if (marketQuote.getMarket() == AppSettings.Market.SC) {
			ArrayList<QuoteSymbol> symbols = new ArrayList<QuoteSymbol>();
			if (symbolList != null) {
				symbols.addAll(symbolList);
			}
			if (symbols.size() > 0) {
				DataManager.getInstance().getQuoteManager().requestQuotes(symbols, marketQuote);
			}
		}
	}

	private void initEmptyView(View view) {
		m_EmptyView = view.findViewById(R.id.empty_view);
		m_ProgressBar = (ProgressBar) view.findViewById(R.id.empty_progressBar);
		m_EmptyAddContract = view.findViewById(R.id.empty_addcontract);
		View portfolio_add_contract = view.findViewById(R.id.portfolio_add_contract);
		// This button posts AddContractEvent with an empty string, while resume() posts "show".
		portfolio_add_contract.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				EventBus.getDefault().post(new Fragment_Trades_MultiMarket.AddContractEvent(""));
			}
		});
	}

	/**
	 * Pairs resume() and pause() with visibility; with no view yet it only records the flag and
	 * onCreateView resumes later.
	 */
	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		m_isViewShown = isVisibleToUser;
		if (isVisibleToUser) {
			if (getView() != null) {
				resume();
			}
		} else {
			if (getView() != null) {
				pause();
			}
		}
	}

	/**
	 * A null type means Default; the choice is stored for the current market before the list is
	 * re-sorted and icons updated.
	 */
	private void setSortStatus(QuoteRecyclerView.SortType type) {
		if (type == null) {
			type = QuoteRecyclerView.SortType.Default;
		}
		m_marketSortType.put(m_AppMarket.name(), type);
		m_QuoteListView.setSortType(type);
		switch (type) {
		// The last-price cases leave the volume icon as it is, and the volume cases leave the
		// last-price icon as it is.
		case Last_Price_Up:
			m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
			m_list_title_last_sort.setImageResource(R.drawable.icon_subtitle_sort_low2high);
			break;
		case Last_Price_Down:
			m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
			m_list_title_last_sort.setImageResource(R.drawable.icon_subtitle_sort_high2low);
			break;
		case Ratio_Up:
			m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort_low2high);
			m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort);
			m_list_title_last_sort.setImageResource(R.drawable.icon_subtitle_sort);
			break;
		case Ratio_Down:
			m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort_high2low);
			m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort);
			m_list_title_last_sort.setImageResource(R.drawable.icon_subtitle_sort);
			break;
		case Volume_Up:
			m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
			m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort_low2high);
			break;
		case Volume_Down:
			m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
			m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort_high2low);
			break;
		case Default:
			m_list_title_chg_percentage_sort.setImageResource(R.drawable.icon_subtitle_sort);
			m_list_title_volume_sort.setImageResource(R.drawable.icon_subtitle_sort);
			m_list_title_last_sort.setImageResource(R.drawable.icon_subtitle_sort);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the cache of the market read at onCreateView on a minimum-priority background thread,
	 * so pause() does not wait for it.
	 */
	private void saveCache() {
		Thread th = new Thread(new Runnable() {
			@Override public void run() {
				DataManager.getInstance().getQuoteManager().getMarketQuotes(m_quoteMarket.getMarketCode()).saveCache();
			}
		});
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
	}
}
