/*
 * Shows a ranked list of market symbols for one rank category, type, level and direction, all
 * taken from the fragment arguments, and keeps it refreshed while the fragment is shown. resume
 * registers on the quote manager's event bus and calls querySymbolRank. Matching RankHolder events
 * reach onEventMainThread, which hands them to setData to rebuild m_SortTableLvData, the sorted
 * cache shared with SymbolRankUpDownListAdapter. Each adapter change runs checkIfEmpty, which
 * shows a spinner before the first list arrives and a message after it. pause undoes resume by
 * unregistering and stopping the ten-second refresh; tapping a row opens the quote view with the
 * list's symbols.
 */
package com.gallerex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.stocktab.RankItem;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_SymbolRankUpDownList extends BaseFragment {
	/**
	 * Argument keys read in onCreate; a caller must supply at least the category, type, level and
	 * desc values, because the type is used unguarded by isUSMarket and onEventMainThread.
	 */
	public static final String SYMBOL_RANK_CATEGORY_KEY = "SYMBOL_RANK_CATEGORY_KEY";
	public static final String SYMBOL_RANK_TYPE_KEY = "SYMBOL_RANK_TYPE_KEY";
	public static final String SYMBOL_RANK_LEVEL_KEY = "SYMBOL_RANK_LEVEL_KEY";
    public static final String SYMBOL_RANK_TITLE_KEY = "SYMBOL_RANK_TITLE_KEY";
	public static final String SYMBOL_RANK_DESC_KEY = "SYMBOL_RANK_DESC_KEY";
	public static final String SYMBOL_RANK_REVERSE_TITLE_KEY = "SYMBOL_RANK_REVERSE_TITLE_KEY";

	/**
	 * Row field IDs come from integer resources when the class loads, so BaseApplication must
	 * already have its instance by then; setData compares each row field against these values.
	 */
	static int SYMBOL_NAME_FIELD_ID = BaseApplication.getInstance().getResources().getInteger(R.integer.SYMBOL_NAME_FIELD_ID);
	static int SYMBOL_SUB_NAME_FIELD_ID = BaseApplication.getInstance().getResources().getInteger(R.integer.SYMBOL_SUB_NAME_FIELD_ID);
	static int SYMBOL_CODE_FIELD_ID = BaseApplication.getInstance().getResources().getInteger(R.integer.SYMBOL_CODE_FIELD_ID);
	static int SYMBOL_EXCHANGE_FIELD_ID = BaseApplication.getInstance().getResources().getInteger(R.integer.SYMBOL_EXCHANGE_FIELD_ID);
	static int SYMBOL_SECTION_FIELD_ID = BaseApplication.getInstance().getResources().getInteger(R.integer.SYMBOL_SECTION_FIELD_ID);
	
	protected String m_Category;
	protected String m_SymbolRankCategory;
	protected String m_SymbolRankType;
	protected int m_SymbolRankLevel;
    protected String m_Title;
	protected int m_SymbolRankDesc;
	protected FDTTextView m_FdtTvTitle;
	protected String m_ReverseTitle;

	protected View m_RlUpDownSort;
	protected View m_RlUpDownRatioSort;
	protected View m_RlLastPriceSort;
	private View mContainerTurnoverRate;

    private ArrayList<Integer> m_RowFieldID;
	private SwipeRefreshLayout m_SwipeContainer;
	/**
	 * Keyed by the full symbol code, each value maps a row field ID to the text, colour and
	 * visibility of one cell; the same object is given to the adapter, so setData changes what the
	 * list shows.
	 */
	private SortedCache<String, HashMap<Integer, SymbolRankUpDownListRowData>> m_SortTableLvData;
	RecyclerView.AdapterDataObserver m_AdapterDataObserver;

	private RecyclerView m_RecyclerView;
	LinearLayoutManager m_LinearLayoutManager;
	SymbolRankUpDownListAdapter m_RecyclerAdapter;
	protected RelativeLayout m_RlEmptyView;
	LinearLayout m_LlEmptyContract;
	protected ProgressBar m_ProgressBar;

	private ImageView tImgRefresh;
	private QuoteRankList m_SymbolRank;
	/**
	 * Starts true so a fragment that never gets a visibility hint still resumes;
	 * setUserVisibleHint overwrites it.
	 */
	private boolean m_bInViewPager = true;
	/**
	 * Delay in milliseconds between automatic rank requests.
	 */
	private static final int AUTO_REFRESH_INTERNAL = 10000;
	private Handler m_Handler;
	private CountDownTimer m_CountDownTimer;
	/**
	 * Reposts itself after each query, so once started it repeats every 10000 ms until stopTimer
	 * removes it.
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			querySymbolRank();

			m_Handler.postDelayed(this, AUTO_REFRESH_INTERNAL);
		}
	};
	private Toast m_toast;
	protected ProgressBar m_RefreshProgressBar;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the fields built for every symbol in setData; an ID that matches none of setData's
        // branches, such as -4321, still gets a row entry, but with visibility GONE.
        m_RowFieldID = new ArrayList<Integer>() {{
            add(SYMBOL_NAME_FIELD_ID);
            add(SYMBOL_SUB_NAME_FIELD_ID);
            add(SYMBOL_CODE_FIELD_ID);
			add(SYMBOL_SECTION_FIELD_ID);
			add(SYMBOL_EXCHANGE_FIELD_ID);
			add(-4321);
			add(31);
			add(20004);
			add(20005);
            add(20025);
        }};

        m_SortTableLvData = new SortedCache<String, HashMap<Integer, SymbolRankUpDownListRowData>>();
        // getArguments() is used without a null check, so the fragment must be created with a
        // Bundle; the category is kept in both fields.
        m_Category = m_SymbolRankCategory = getArguments().getString(SYMBOL_RANK_CATEGORY_KEY);
		m_SymbolRankType = getArguments().getString(SYMBOL_RANK_TYPE_KEY);
		m_SymbolRankLevel = getArguments().getInt(SYMBOL_RANK_LEVEL_KEY);
		m_SymbolRankDesc = getArguments().getInt(SYMBOL_RANK_DESC_KEY);
		m_Title = getArguments().getString(SYMBOL_RANK_TITLE_KEY, "");
		m_ReverseTitle = getArguments().getString(SYMBOL_RANK_REVERSE_TITLE_KEY, "");
		// Created on the thread running onCreate, so updateTask and its reposts run on that
		// thread's looper.
		m_Handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.symbol_rank_up_down_main, container, false);

		getTitleBar(v);

        m_RecyclerView = (RecyclerView) v.findViewById(R.id.symbol_rank_recycler_view);
		m_RecyclerAdapter = new SymbolRankUpDownListAdapter(getActivity(), R.layout.portfolio_list_price_row, m_SortTableLvData);
		// notifyDataSetChanged reaches onChanged, so every rebuild in setData also re-evaluates
		// the empty panel.
		m_AdapterDataObserver = new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				checkIfEmpty();
			}
		};
		m_RecyclerAdapter.registerAdapterDataObserver(m_AdapterDataObserver);
		m_RecyclerAdapter.setOnItemClickListener(new SymbolRankUpDownListItemClickListener() {
			@Override
			public void onItemClick(View view, int position, int RedScale) {
				ConnectManager connectMg = ForexApplication.getInstance2().getConnectManager().getActiveConnection();
				// Rows open only while the active connection reports ready; otherwise a failure
				// toast is shown and nothing is read from the cache.
				if(connectMg != null && connectMg.isServiceReady()) {
                    if(m_SortTableLvData.getAt(position) != null) {
                        // Symbol code and section come from the row's cached cells, which setData
                        // fills for every symbol, so both lookups find an entry for any cached
                        // row.
                        String symbolId = m_SortTableLvData.getAt(position).get(SYMBOL_CODE_FIELD_ID).m_FDT_TV_text;
						String symbolSection = m_SortTableLvData.getAt(position).get(SYMBOL_SECTION_FIELD_ID).m_FDT_TV_text;
						change2Quote(symbolId, symbolSection);
                    }
				} else {
					showToast(getString(R.string.lts_updating), false);
				}
			}
		});
		m_LinearLayoutManager = new LinearLayoutManager(getActivity());
        m_RecyclerView.setAdapter(m_RecyclerAdapter);
        m_RecyclerView.setLayoutManager(m_LinearLayoutManager);
		m_SwipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
		m_SwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clears the swipe spinner at once and shows the title-bar progress bar instead;
				// the listener has an effect only if the container is enabled again, since the
				// next statement disables it.
				m_SwipeContainer.setRefreshing(false);
				showProcessBar();
				querySymbolRank();
			}
		});
		m_SwipeContainer.setEnabled(false);
		// setVisibility is overridden so that each visibility change first updates the panel's
		// children through setEmptyViewStatus.
		m_RlEmptyView = new RelativeLayout(v.getContext()) {
			@Override
			public void setVisibility(int visibility) {
				setEmptyViewStatus(visibility);
				super.setVisibility(visibility);
			}
		};

		m_RlEmptyView.setBackgroundColor(Color.parseColor("#F2F2F0"));
		customCreateEmptyView(m_RlEmptyView);

		LinearLayout emptyPnl = (LinearLayout) v.findViewById(R.id.symbol_rank_empty_panel);
		emptyPnl.addView(m_RlEmptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        m_RlUpDownRatioSort = v.findViewById(R.id.list_title_chg_percentage_container);
		mContainerTurnoverRate = v.findViewById(R.id.list_title_turnover_rate_container);
		m_RlUpDownSort = v.findViewById(R.id.list_title_chg_container);

		// Category suffix picks the header column: "AMT" and any other suffix show the change
		// column, and only "TURNOVER" shows the turnover rate column instead.
		if (!TextUtils.isEmpty(m_SymbolRankCategory) && m_SymbolRankCategory.endsWith("AMT")) {
			m_RlUpDownSort.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(m_SymbolRankCategory) && m_SymbolRankCategory.endsWith("TURNOVER")) {
			mContainerTurnoverRate.setVisibility(View.VISIBLE);
		} else {
			m_RlUpDownSort.setVisibility(View.VISIBLE);
		}

		// US lists hide the amount and turnover header, matching setData, which hides the amount
		// cell for US.
		if (isUSMarket()) {
			v.findViewById(R.id.container_amount_and_turnover).setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Builds the panel's two states: a 35 dp indeterminate spinner centred vertically, and a
	 * hidden column holding a 54 dp icon and a 13.5 dp message set 14.5 dp below it. Subclasses
	 * may override this, but setEmptyViewStatus expects m_ProgressBar and m_LlEmptyContract to be
	 * set.
	 */
	protected void customCreateEmptyView(RelativeLayout container) {
		m_ProgressBar = new ProgressBar(container.getContext());
		m_ProgressBar.setIndeterminate(true);
		m_ProgressBar.setIndeterminateDrawable(BaseApplication.getInstance().getResources().getDrawable(R.drawable.sys_progressbar_bg));
		RelativeLayout.LayoutParams progressBarParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPxRounded(35.0f));
		progressBarParam.addRule(RelativeLayout.CENTER_VERTICAL);
		container.addView(m_ProgressBar, progressBarParam);

		RelativeLayout.LayoutParams emptyContractParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		emptyContractParam.addRule(RelativeLayout.CENTER_VERTICAL);
		m_LlEmptyContract = new LinearLayout(container.getContext());
		m_LlEmptyContract.setOrientation(LinearLayout.VERTICAL);
		m_LlEmptyContract.setGravity(Gravity.CENTER);
		m_LlEmptyContract.setVisibility(View.GONE);
		container.addView(m_LlEmptyContract, emptyContractParam);

		ImageView emptyContractImageView = new ImageView(container.getContext());
		LinearLayout.LayoutParams emptyContractImageViewParam = new LinearLayout.LayoutParams((int)CommonUtils.dpToPx(54.0f), (int)CommonUtils.dpToPx(54.0f));
		emptyContractImageView.setImageResource(R.drawable.icon_portfolio_market_empty);
		m_LlEmptyContract.addView(emptyContractImageView, emptyContractImageViewParam);
		FDTFontText fontText = new FDTFontText(container.getContext());
		fontText.setText(R.string.stock_market_opensoon);
		fontText.setTextColor(CommonUtils.getColorRes(R.color.sys_black_4));
		fontText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(13.5f));
		LinearLayout.LayoutParams emptyContractTextParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		emptyContractTextParam.topMargin = (int)CommonUtils.dpToPx(14.5f);
		m_LlEmptyContract.addView(fontText, emptyContractTextParam);
	}

	/**
	 * Before any rank list has arrived the spinner stays; once m_SymbolRank is set, an empty list
	 * swaps it for the message. Nothing here switches back to the spinner.
	 */
	protected void setEmptyViewStatus(int visibility) {
		if(visibility == View.VISIBLE) {
			if(m_SymbolRank != null) {
				m_ProgressBar.setVisibility(View.GONE);
				m_LlEmptyContract.setVisibility(View.VISIBLE);
			}
		}
	}

	void checkIfEmpty() {
		if (m_RlEmptyView != null && m_RecyclerAdapter != null) {
			// Panel is shown exactly when the adapter has zero items, and hidden for one or more.
			final boolean emptyViewVisible = m_RecyclerAdapter.getItemCount() > 0 ? false : true;
			m_RlEmptyView.setVisibility(emptyViewVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Filters events, since other rank requests share the bus: type, level and description must
	 * equal this fragment's values and the list must hold an entry for its category. For example,
	 * a list with the right type but level 2 when m_SymbolRankLevel is 1 is ignored.
	 */
	public void onEventMainThread(QuoteDataManager.RankHolder result) {
		QuoteRankList rankList = result.rankList;
		if(rankList != null) {
			if(rankList.getRankType().equals(m_SymbolRankType)
					&& rankList.getLevel() == m_SymbolRankLevel
					&& rankList.getItemsByCategory().get(m_SymbolRankCategory) != null
					&& rankList.getDescription() == m_SymbolRankDesc) {
				setData(result.rankList);
			}
		}
	}

	private boolean isUSMarket() {
		// Compares without case, so "us" and "US" both count as the US market.
		return m_SymbolRankType.equalsIgnoreCase("US");
	}
	
	/**
	 * Keeps the list for later requests, titles and row clicks, then rebuilds one cell map per
	 * symbol. When the category has no items the cache is not cleared and the adapter is only
	 * notified, so the previous rows stay.
	 */
	private void setData(QuoteRankList rankList) {
		m_SymbolRank = rankList;

		ArrayList<QuoteRankList.RankItem> downUpItems = rankList.getItemsByCategory().get(m_SymbolRankCategory);
		int symbolCount = downUpItems == null ? 0 : downUpItems.size();

		if(symbolCount > 0) {
			int blackColor = CommonUtils.getColorRes(R.color.sys_black);
			int evenColor = AppDefine.ColorDef.EVEN.getColor();
			m_SortTableLvData.clear();
			for(int i = 0 ; i < symbolCount ; i ++) {
				QuoteRankList.RankItem item = downUpItems.get(i);
				String symbolCode = item.symbol;
				// Default colour is black for amount lists and the EVEN colour otherwise; a
				// present change ratio replaces it with the price colour chosen from symRatio.
				int color = rankList.isAmount() ? blackColor : evenColor;
				if(!item.omitSymRatio) {
					color = CommonUtils.getPriceColor(item.symRatio);
				}

                String subMarket;
				// Text before the first dot, used when a name is missing; a code "ABC.X" gives
				// "ABC", and a code without a dot is used whole.
				String simpleSymbolCode = symbolCode.split("[.]")[0];
				for(Integer rowField : m_RowFieldID) {
					// Looked up on every field so the first field of a symbol creates and stores
					// the map and later fields add to it; a repeated symbol code reuses and
					// overwrites the same map.
					HashMap<Integer, SymbolRankUpDownListRowData> rowFieldsData = m_SortTableLvData.get(symbolCode);
					if(rowFieldsData == null) {
						rowFieldsData = new HashMap<Integer, SymbolRankUpDownListRowData>();
						m_SortTableLvData.put(symbolCode, rowFieldsData);
					}

					SymbolRankUpDownListRowData data = new SymbolRankUpDownListRowData();
					rowFieldsData.put(rowField, data);
					if(rowField == SYMBOL_NAME_FIELD_ID) {
						String symbolName = "";
						// Name follows the app language: CN and TW use their own names, every
						// other language uses the English one, and an omitted or empty name falls
						// back to the short code.
						AppSettings.Language lang = AppSettings.getLanguage2();
						if(lang == AppSettings.Language.CN) {
							if(!item.omitSymCn) {
								symbolName = item.symCn;
							}
						} else if(lang == AppSettings.Language.TW) {
							if(!item.omitSymTw) {
								symbolName = item.symTw;
							}
						} else {
							if(!item.omitSymEn) {
								symbolName = item.symEn;
							}
						}
						if(TextUtils.isEmpty(symbolName)) {
							symbolName = simpleSymbolCode;
						}
						data.m_FDT_TV_text = symbolName;

                        subMarket = CommonUtils.getSymbolCountry(symbolCode);
                        data.subMarket = subMarket;
                    } else if(rowField == SYMBOL_SUB_NAME_FIELD_ID) {
						if(!item.omitSymShortname) {
							data.m_FDT_TV_text = item.symShortname;
						} else {
							data.m_FDT_TV_text = simpleSymbolCode;
						}

						data.isHkConnect = item.hkConnect;
					} else if(rowField == SYMBOL_CODE_FIELD_ID) {
                        data.m_FDT_TV_text = symbolCode;
					} else if(rowField == SYMBOL_SECTION_FIELD_ID) {
                        if(!item.omitSymSection) {
                            data.m_FDT_TV_text = item.symSection;
						} else {
                            data.m_FDT_TV_text = "";
                        }
					} else if(rowField == 31) { // price
						if(!item.omitSymPriceStr) {
							data.m_FDT_TV_text = item.symPriceStr;

							// A stale flag of 1 shows the price in the CLOSE colour, whether or
							// not a price string is present; otherwise the ratio-based colour is
							// used.
							if(!item.omitSymStale && item.symStale == 1){
								data.m_FDT_TV_text_color = AppDefine.ColorDef.CLOSE.getColor();
							} else {
								data.m_FDT_TV_text_color = color;
							}
						} else {
							data.m_FDT_TV_text = "--";

							if(!item.omitSymStale && item.symStale == 1){
								data.m_FDT_TV_text_color = AppDefine.ColorDef.CLOSE.getColor();
							} else {
								data.m_FDT_TV_text_color = color;
							}
						}
                    } else if(rowField == 20005) { // change ratio
                        if(!item.omitSymRatio) {
                            // Ratio is formatted to two decimals, so 1.256 shows as "1.26"; the
                            // format uses the device's default locale.
                            data.m_FDT_TV_text = String.format("%.2f", item.symRatio);
                            data.m_FDT_TV_text_color = color;
                        } else {
                            data.m_FDT_TV_text = "--";
                            data.m_FDT_TV_text_color = color;
                        }
					} else if(rowField == 20004) { // amount
						if(!item.omitSymAmount) {
							data.m_FDT_TV_text = String.valueOf(item.symAmount);
							data.m_FDT_TV_text_color = blackColor;
						} else {
							data.m_FDT_TV_text = "--";
							data.m_FDT_TV_text_color = blackColor;
						}
						// Amount cell is hidden for US lists and for turnover lists, while the
						// turnover cell is shown only for turnover lists.
						if (isUSMarket() || rankList.isTurnover()) {
							data.m_FDT_Visibility = View.GONE;
						}
					} else if(rowField == 20025) { // turnover
						if(!item.omitSymTurnover) {
							data.m_FDT_TV_text = String.valueOf(item.symTurnover);
							data.m_FDT_TV_text_color = blackColor;
						} else {
							data.m_FDT_TV_text = "--";
							data.m_FDT_TV_text_color = blackColor;
						}
						data.m_FDT_Visibility = rankList.isTurnover() ? View.VISIBLE : View.GONE;
					} else {
                        data.m_FDT_Visibility = View.GONE;
                    }
                }

				// Called once per symbol inside the loop, so the observer and checkIfEmpty run
				// that many times per rebuild.
				m_RecyclerAdapter.notifyDataSetChanged();
			}
		} else {
			m_RecyclerAdapter.notifyDataSetChanged();
		}
	}
	
	private void sort() {
	}
	
	/**
	 * Sends one request for this category to the SC market quotes, with an empty name. Once a list
	 * has arrived, its description is used as the direction instead of the argument, and the reply
	 * comes back through onEventMainThread.
	 */
	private void querySymbolRank() {
		MarketQuotes market = MarketQuotes.getInstance(AppSettings.Market.SC.name());
		RankItem rankItem = new RankItem();
		rankItem.category = m_SymbolRankCategory;
		rankItem.name = "";
		rankItem.type = m_SymbolRankType;
		rankItem.downup = m_SymbolRankDesc;
		List<RankItem> rankItemList = new ArrayList<RankItem>();
		rankItemList.add(rankItem);
		if(m_SymbolRank != null) {
			rankItem.type = m_SymbolRankType;
			rankItem.downup = m_SymbolRank.getDescription();
		}
		DataManager.getInstance().getQuoteManager().requestCategoryRank(market, m_SymbolRankType, m_SymbolRankLevel, rankItemList);
	}

	@Override
	public void loginOK() {
	}
	
	/**
	 * Opened as a page of its own (66661) it gets no visibility hint, so it resumes and pauses
	 * with the fragment; m_bInViewPager is false only while a pager keeps it hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Resumes only when the fragment is not hidden by a pager.
		if (m_bInViewPager) {
			resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses unconditionally; pause only unregisters and removes callbacks, so repeating it is
		// harmless.
		pause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibletouser) {
		super.setUserVisibleHint(isVisibletouser);
		// Remembered for onResume; the view check keeps a hint that arrives before onCreateView
		// from touching views that do not exist yet.
		m_bInViewPager = isVisibletouser;

		if(isVisibletouser) {
			if(getView() != null)
				resume();
		} else {
			if(getView() != null)
				pause();
		}
	}

	@Override
	public void onSameTabClick() {
		super.onSameTabClick();
	}
	
	protected void change2Quote(String symbolId, String symbolSection) {
		ArrayList<String> quoteSymbols = new ArrayList<>();
		// Gathers every symbol of the current category so the quote view receives the whole list
		// along with the tapped symbol's ID under "symbolid".
		ArrayList<QuoteRankList.RankItem> items = m_SymbolRank.getItemsByCategory().get(m_SymbolRankCategory);
		for(QuoteRankList.RankItem item : items) {
			quoteSymbols.add(item.symbol);
		}
		
		Bundle b = new Bundle();
		b.putString("symbolid", symbolId);
		b.putStringArrayList("Symbol Code Array", quoteSymbols);
		
		BaseApplication.getInstance().getNetworkManager().showView(80005, b, false);
		Statistics.logEvent("ViewDetail", "Market", symbolId);
	}

	private void getTitleBar(View v)
	{
		v.findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApplication.getInstance().getNetworkManager().navigateBack();
			}
		});
		v.findViewById(R.id.title_bar_under_line).setVisibility(View.GONE);
		v.findViewById(R.id.buttonLeft1).setVisibility(View.GONE);
		v.findViewById(R.id.button_showmenu).setVisibility(View.GONE);
		v.findViewById(R.id.button3).setVisibility(View.GONE);
		v.findViewById(R.id.button1).setVisibility(View.GONE);
		v.findViewById(R.id.buttonRight2).setVisibility(View.GONE);

		m_FdtTvTitle = (FDTTextView)v.findViewById(R.id.textView1);
		m_FdtTvTitle.setVisibility(View.VISIBLE);
		m_FdtTvTitle.setFDTText(m_Title);
        // After a list has arrived, the reverse title is used when the list's direction differs
        // from the argument and a reverse title exists; every other case keeps m_Title.
        if (m_SymbolRank != null) {
            int description = m_SymbolRank.getDescription();
            if (m_SymbolRankDesc != description) {
                if (TextUtils.isEmpty(m_ReverseTitle)) {
                    m_FdtTvTitle.setText(m_Title);
                } else {
                    m_FdtTvTitle.setText(m_ReverseTitle);
                }
            } else {
                m_FdtTvTitle.setText(m_Title);
            }
        } else {
            m_FdtTvTitle.setText(m_Title);
        }

		Button tBtnRightButton2 = (Button)v.findViewById(R.id.button2);
		tBtnRightButton2.setVisibility(View.INVISIBLE);
		m_RefreshProgressBar = (ProgressBar) v.findViewById(R.id.pb_refresh);
		tImgRefresh = (ImageView) v.findViewById(R.id.iv_refresh);
	}

	/**
	 * Registration and the first query happen on each resume. HK lists outside trader mode get a
	 * manual refresh icon instead of the timer; every other case starts the ten-second auto
	 * refresh.
	 */
	protected void resume() {
		DataManager.getInstance().getQuoteManager().getEventBus().register(this);
		querySymbolRank();

		if(QuoteRankList.RankMarket.HK.getValue().equals(m_SymbolRankType)
                && ConnectManager.TradeMode.getTradeMode() != ConnectManager.TradeMode.TraderMode) {
			tImgRefresh.setVisibility(View.VISIBLE);
			tImgRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Icon is hidden and the progress bar shown for a fixed 2000 ms, not until the
                    // reply arrives, to prevent repeat taps during that time.
                    tImgRefresh.setVisibility(View.INVISIBLE);
                    showProcessBar();
                    querySymbolRank();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tImgRefresh.setVisibility(View.VISIBLE);
                            dismissProcessBar();
                        }
                    }, 2 * 1000);
                }
            });
		} else {
            startTimer();
        }
	}
	
	/**
	 * Reverses resume: leaving the bus stops onEventMainThread deliveries, and stopping the timer
	 * ends the repeating queries.
	 */
	protected void pause() {
		unregister();
		stopTimer();
		dismissProcessBar();
	}
	
	private void unregister() {
		DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
	}
	
	private void showProcessBar() {
		// Both progress bar helpers change visibility only when it differs, and do nothing before
		// getTitleBar has set the bar.
		if (m_RefreshProgressBar != null && m_RefreshProgressBar.getVisibility() != View.VISIBLE) {
			m_RefreshProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void dismissProcessBar() {
		if (m_RefreshProgressBar != null && m_RefreshProgressBar.getVisibility() != View.GONE) {
			m_RefreshProgressBar.setVisibility(View.GONE);
		}
	}

	private void startTimer() {
		// Removing any pending run first keeps a single repeating chain even if resume runs more
		// than once.
		m_Handler.removeCallbacks(updateTask);
		m_Handler.postDelayed(updateTask, AUTO_REFRESH_INTERNAL);
	}

	private void stopTimer() {
		m_Handler.removeCallbacks(updateTask);
	}

	protected void showToast(String info, boolean success) {
		// Toast and its custom layout are built once and reused; later calls only change the text
		// and the success or failure icon before showing it.
		if (m_toast == null) {
			LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance());
			View v = inflater.inflate(R.layout.toast_delete_post, null);
			m_toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_SHORT);
			m_toast.setDuration(Toast.LENGTH_LONG);
			m_toast.setGravity(Gravity.CENTER, 0, 0);
			ViewGroup toastView = (ViewGroup) m_toast.getView();
			// Default toast background is made fully transparent and its children replaced, so
			// only the inflated layout is visible.
			toastView.setBackgroundColor(0x00000000);
			toastView.removeAllViews();
			toastView.addView(v);
		}
		((TextView) m_toast.getView().findViewById(R.id.toast_delete_post_tv)).setText(info);

		if (success) {
			((ImageView) m_toast.getView().findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_success);
		} else {
			((ImageView) m_toast.getView().findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_failed);
		}

		m_toast.show();
	}
}
