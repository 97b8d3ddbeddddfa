/*
 * Shows a ranked list in which each row pairs an A-side and an H-side price and change with a
 * premium figure. onCreate reads the rank parameters from the fragment arguments, and initView
 * builds the list, a loading/empty overlay and the title-bar refresh hook. onResume registers on
 * the quote event bus and sends a rank request through querySymbolRank; except in one mode, it
 * also starts a repeating 10-second re-request. Replies arrive in onEventMainThread, which keeps a
 * matching result in m_SymbolRank and notifies the adapter; the adapter's observer then toggles
 * the overlay through checkIfEmpty. onPause undoes the registration and the timer, so the two
 * callbacks must stay paired.
 */
package com.gallerex.fragments;

import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.stocktab.RankItem;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.forex.R;
import com.gallerex.views.DividerItemDecoration;
import com.gallerex.views.TitleBarSimple;

import java.util.ArrayList;
import java.util.List;

public class Fragment_AHStock_Rank_Detail extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Set from the fragment arguments in onCreate, before any view or request reads them; the
     * category string also keys the symbol list handed on when a row is tapped.
     */
    protected String m_Title;
    protected String m_SymbolRankCategory;
    protected String m_SymbolRankType;
    protected int m_SymbolRankLevel;
    /**
     * The UP2DOWN default is replaced in onCreate by the direction decoded from the
     * SYMBOL_RANK_DESC_KEY argument.
     */
    private QuoteRankList.RankDirection mSymbolRankDesc = QuoteRankList.RankDirection.UP2DOWN;
    /**
     * Latest accepted rank result; it stays null until the first matching event, and until then
     * the adapter reports zero rows.
     */
    private QuoteRankList m_SymbolRank;
    LinearLayoutManager m_LinearLayoutManager;
    RecyclerView.AdapterDataObserver m_AdapterDataObserver;

    protected ProgressBar m_ProgressBar;
    protected RelativeLayout m_RlEmptyView;
    LinearLayout m_LlEmptyContract;

    private Handler m_Handler;
    /**
     * 1000 * 10 = 10,000 ms, the delay between automatic re-requests.
     */
    private static final int AUTO_REFRESH_INTERNAL = 1000 * 10;

    private TitleBarSimple mTitlebar;
    private RecyclerView m_RecyclerView;
    private SymbolRankAdapter m_RecyclerAdapter;
    private TextView mTvPremium;
    @Override
    public void loginOK() {

    }

    /**
     * Called from the overlay's overridden setVisibility. It acts only when the overlay turns
     * VISIBLE and a result has already arrived: it hides the spinner and shows the empty-content
     * panel. Before the first result the spinner stays up, so zero rows reads as loading rather
     * than empty.
     */
    protected void setEmptyViewStatus(int nVisibility){
        if (nVisibility == View.VISIBLE && m_SymbolRank != null){
            m_ProgressBar.setVisibility(View.GONE);
            m_LlEmptyContract.setVisibility(View.VISIBLE);

        }
    }

    private void initView(View view){
        mTitlebar = (TitleBarSimple) view.findViewById(R.id.tv_title_bar);
        mTitlebar.setRefreshListener(new TitleBarSimple.RefreshListener() {

            @Override
            public void sendRequest() {
                // The title bar's refresh control goes through the same onRefresh as the swipe
                // interface, so it both requests and shows the title spinner.
                Fragment_AHStock_Rank_Detail.this.onRefresh();
            }
        });
        mTitlebar.setTitle(m_Title);
        mTvPremium = (TextView) view.findViewById(R.id.tv_premium);
        m_RecyclerView = (RecyclerView)view.findViewById(R.id.symbol_rank_recycler_view);
        m_RecyclerAdapter = new SymbolRankAdapter();
        m_RecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // Only onChanged is overridden; the notifyDataSetChanged in onEventMainThread fires it and
        // re-evaluates the overlay after each accepted result.
        m_AdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Fragment_AHStock_Rank_Detail.this.checkIfEmpty();
            }
        };
        m_RecyclerAdapter.registerAdapterDataObserver(m_AdapterDataObserver);
        m_LinearLayoutManager  = new LinearLayoutManager(getActivity());
        m_RecyclerView.setAdapter(m_RecyclerAdapter);
        m_RecyclerView.setLayoutManager(m_LinearLayoutManager);

        // Overrides setVisibility so every visibility change made by checkIfEmpty first updates
        // which child (spinner or empty panel) is shown.
        m_RlEmptyView = new RelativeLayout(view.getContext()){
            @Override
            public void setVisibility(int nVisibility){
                setEmptyViewStatus(nVisibility);
                super.setVisibility(nVisibility);
            }
        };
        m_RlEmptyView.setBackgroundColor(Color.parseColor("#F2F2F0"));

        // Fills the overlay with the spinner and the hidden empty panel. The overlay starts
        // visible, so the spinner shows until data arrives.
        customCreateEmptyView(m_RlEmptyView);

        LinearLayout viewPanel = (LinearLayout)view.findViewById(R.id.symbol_rank_empty_panel);
        LinearLayout.LayoutParams llParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewPanel.addView(m_RlEmptyView, llParms);

        m_SwipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        // Swipe gesture is disabled, and its listener only clears the swipe indicator; refreshing
        // is driven from the title bar and the timer.
        m_SwipeContainer.setEnabled(false);
        m_SwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_SwipeContainer.setRefreshing(false);
            }
        });

    }

    private SwipeRefreshLayout m_SwipeContainer;

    /**
     * Builds a one-item request for the SC market quotes. The item has a blank name, and the type
     * and direction come from the arguments. The reply is not returned here; it comes back later
     * as a RankHolder event on the quote event bus.
     */
    private void querySymbolRank() {

        MarketQuotes marketQuotes = MarketQuotes.getInstance(AppSettings.Market.SC.name());
        RankItem rankItem = new RankItem();
        rankItem.category = m_SymbolRankCategory;
        rankItem.name = "";
        rankItem.type = m_SymbolRankType;
        rankItem.downup = mSymbolRankDesc.getValue();
        List<RankItem> items = new ArrayList<>();
        items.add(rankItem);
        DataManager.getInstance().getQuoteManager().requestCategoryRank(marketQuotes, m_SymbolRankType, m_SymbolRankLevel, items);
    }

    /**
     * The title spinner is hidden on every rank event, including ones discarded below. A result is
     * kept only if its type matches HK (case-insensitive), its level is LEVEL1 and its category is
     * SZAH. These are fixed constants, not the argument fields.
     */
    public void onEventMainThread(QuoteDataManager.RankHolder rankHolder) {
        this.mTitlebar.hideRefreshing();
        QuoteRankList quoteRankList = rankHolder.rankList;
        if (quoteRankList != null && quoteRankList.getRankType().equalsIgnoreCase(QuoteRankList.RankMarket.HK.getValue())
                && quoteRankList.getLevel() == QuoteRankList.RankLevel.LEVEL1.getValue()
                && quoteRankList.getCategory() == QuoteRankList.RankCategory.SZAH) {
            this.m_SymbolRank = quoteRankList;
            this.m_RecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removing before posting keeps a second onResume from starting a second self-reposting chain.
     */
    private void startTimer() {
        m_Handler.removeCallbacks(updateTask);
        m_Handler.postDelayed(updateTask, AUTO_REFRESH_INTERNAL);
    }

    private void stopTimer() {
        m_Handler.removeCallbacks(updateTask);
    }

    /**
     * Re-posts itself after each run, so it repeats every 10 s until stopTimer removes it. Its
     * first run comes 10 s after startTimer, because onResume has already requested once.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            querySymbolRank();
            m_Handler.postDelayed(this, AUTO_REFRESH_INTERNAL);
        }
    };

    /**
     * A non-zero item count hides the overlay; zero shows it. The null checks cover calls made
     * before initView has created either object.
     */
    void checkIfEmpty(){
        if (m_RlEmptyView != null && m_RecyclerAdapter != null) {
            m_RlEmptyView.setVisibility(m_RecyclerAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 创建正在加载提示
     * @param rlRoot root RelativeLayout
     */
    protected void customCreateEmptyView(RelativeLayout rlRoot){

        // The indeterminate spinner is 35 dp tall, full width, and centred vertically in the
        // overlay.
        m_ProgressBar = new ProgressBar(rlRoot.getContext());
        m_ProgressBar.setIndeterminate(true);

        m_ProgressBar.setIndeterminateDrawable(BaseApplication.getInstance().getResources().getDrawable(
                R.drawable.sys_progressbar_bg));

        RelativeLayout.LayoutParams prlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPxRounded(35));
        prlp.addRule(RelativeLayout.CENTER_VERTICAL);

        rlRoot.addView(m_ProgressBar, prlp);

        RelativeLayout.LayoutParams llcparms = new RelativeLayout.LayoutParams(

                RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPxRounded(35));

        llcparms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        llcparms.addRule(RelativeLayout.CENTER_VERTICAL);

        // Starts GONE; only setEmptyViewStatus makes it visible, once a result exists.
        m_LlEmptyContract = new LinearLayout(rlRoot.getContext());
        m_LlEmptyContract.setOrientation(LinearLayout.VERTICAL);
        m_LlEmptyContract.setGravity(Gravity.CENTER);
        m_LlEmptyContract.setVisibility(View.GONE);

        rlRoot.addView(m_LlEmptyContract, llcparms);

        ImageView image = new ImageView(rlRoot.getContext());

        // The icon is a 54 dp square, converted to pixels and truncated to int.
        int nImageWidthHeight = (int)CommonUtils.dpToPx(54);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(nImageWidthHeight, nImageWidthHeight);
        image.setImageResource(R.drawable.icon_portfolio_market_empty);
        m_LlEmptyContract.addView(image, llp);

        FDTFontText tip = new FDTFontText(rlRoot.getContext());
        tip.setText(R.string.stock_market_opensoon);
        tip.setTextColor(CommonUtils.getColorRes(R.color.sys_black_4));
        // The size is converted from dp to px and applied with COMPLEX_UNIT_PX, so it is 13.5 dp
        // whatever the user's font scale.
        tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(13.5f));
        llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llp.topMargin = (int)CommonUtils.dpToPx(14.5f);
        m_LlEmptyContract.addView(tip, llp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. A missing string key yields null, and a missing int key
        // yields 0.
        this.m_Title = getArguments().getString("SYMBOL_RANK_TITLE_KEY");
        this.m_SymbolRankCategory = getArguments().getString("SYMBOL_RANK_CATEGORY_KEY");
        this.m_SymbolRankType = getArguments().getString("SYMBOL_RANK_TYPE_KEY");
        this.m_SymbolRankLevel = getArguments().getInt("SYMBOL_RANK_LEVEL_KEY");
        this.mSymbolRankDesc = QuoteRankList.RankDirection.getSymbolRankDesc(getArguments().getInt("SYMBOL_RANK_DESC_KEY"));
        // The Handler binds to the looper of the thread running onCreate, normally the main
        // thread, so updateTask runs there.
        m_Handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.fragment_ahstock_rank_detail, null, false);

        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keep this in step with the unregister(this) call in onPause so the two stay a lifecycle
        // pair.
        DataManager.getInstance().getQuoteManager().getEventBus().register(this);
        // When the rank type equals the HK value and trade mode is not TraderMode, the fragment
        // fetches once without auto-refresh. Every other case fetches now and then every 10 s.
        if (QuoteRankList.RankMarket.HK.getValue().equals(m_SymbolRankType) && (ConnectManager.TradeMode.getTradeMode() != ConnectManager.TradeMode.TraderMode)) {
            onRefresh();
        } else {
            onRefresh();
            startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
        stopTimer();
        // Clears the title spinner, since a reply arriving after unregister would no longer reach
        // onEventMainThread to hide it.
        this.mTitlebar.hideRefreshing();
    }

    @Override
    public void onRefresh() {
        querySymbolRank();
        this.mTitlebar.showRefreshing();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Reads m_SymbolRank's SZAH items on every call rather than holding a copy. Rows use a bare
     * anonymous ViewHolder, so each bind looks up its views by id again.
     */
    class SymbolRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The display name is the language-specific name unless that name's omit flag is set. An
         * empty result falls back to the code, the text before the first dot (e.g. "ABC.XY" gives
         * "ABC"). The subtitle is the short name unless it is omitted, in which case it is the
         * code.
         */
        private void setName(final QuoteRankList.RankItem item, RecyclerView.ViewHolder holder) {
            final String strSymbol = item.symbol;
            String strCode =  strSymbol.split("[.]")[0];

            String strName = "";
            AppSettings.Language l = AppSettings.getLanguage2();
            if (l == AppSettings.Language.CN) {
                if (!item.omitSymCn){
                    strName = item.symCn;
                }
            } else if (l == AppSettings.Language.TW) {
                if (!item.omitSymTw){
                    strName = item.symTw;
                }
            } else {
                if (!item.omitSymEn){
                    strName = item.symEn;
                }
            }
            if (TextUtils.isEmpty(strName)){
                strName = strCode;
            }

            final FDTTextView name = (FDTTextView) holder.itemView.findViewById(R.id.list_symbol_name);

            final FDTTextView code = (FDTTextView) holder.itemView.findViewById(R.id.list_symbol_sub_name);

            name.setFDTText(strName);
            name.recoverTextSize();
            if (!item.omitSymShortname){
                code.setFDTText(item.symShortname);
            }else{
                code.setFDTText(strCode);
            }

            //国家图标刷新的情况
            QuoteRankList.RankMarket.setMarketIcon(CommonUtils.getSymbolCountry(strSymbol), name);
            QuoteRankList.setTagIcon(item.hkConnect, code);

            // Set on every bind, replacing the previous listener, so a recycled row opens the item
            // it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.symbol)) {
                        showStockDetail(item.symbol, item.categoryId);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Must use the same SZAH list as onBindViewHolder, or positions could run past the
            // list's end.
            return m_SymbolRank == null ? 0 : m_SymbolRank.getItems(QuoteRankList.RankCategory.SZAH.getValue()).size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QuoteRankList.RankItem item = m_SymbolRank.getItems(QuoteRankList.RankCategory.SZAH.getValue()).get(position);
            setAHValue(item, holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ahrank, parent, false);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(itemView) {
            };

            return holder;
        }

        void setAHValue(QuoteRankList.RankItem item, RecyclerView.ViewHolder holder) {
            setName(item, holder);

            FDTTextView ahsymbolPremium = (FDTTextView)holder.itemView.findViewById(R.id.list_ahsymbol_premium);
            FDTTextView asymbolChg = (FDTTextView)holder.itemView.findViewById(R.id.list_asymbol_chg);
            FDTTextView asymbolLast = (FDTTextView)holder.itemView.findViewById(R.id.list_asymbol_last);
            FDTTextView hsymbolLast = (FDTTextView)holder.itemView.findViewById(R.id.list_hsymbol_last);
            FDTTextView hsymbolChg = (FDTTextView)holder.itemView.findViewById(R.id.list_hsymbol_chg);

            // Each of the three figures is coloured by its own sign: UP when positive, DOWN when
            // negative, EVEN when zero.
            int color = 0;
            if(item.symRatio > 0){
                color = AppDefine.ColorDef.UP.getColor();
            }else if(item.symRatio < 0) {
                color = AppDefine.ColorDef.DOWN.getColor();
            }else if( item.symRatio == 0){
                color = AppDefine.ColorDef.EVEN.getColor();
            }
            hsymbolLast.setTextColor(color);
            hsymbolChg.setTextColor(color);
            // Price and change are shown through String.valueOf with no number formatting.
            hsymbolLast.setFDTText(String.valueOf(item.symPrice));
            hsymbolChg.setFDTText(String.valueOf(item.symRatio));

            color = 0;
            if(item.symAratio > 0){
                color = AppDefine.ColorDef.UP.getColor();
            }else if( item.symAratio < 0){
                color = AppDefine.ColorDef.DOWN.getColor();
            }else if(item.symAratio == 0){
                color = AppDefine.ColorDef.EVEN.getColor();
            }
            asymbolChg.setTextColor(color);
            asymbolLast.setTextColor(color);
            asymbolChg.setFDTText(String.valueOf(item.symAratio));
            asymbolLast.setFDTText(String.valueOf(item.symAprice));


            color = 0;
            if(item.symPremium > 0){
                color =AppDefine.ColorDef.UP.getColor();
            }else if (item.symPremium < 0){
                color =AppDefine.ColorDef.DOWN.getColor();
            }else if (item.symPremium ==0){
                color =AppDefine.ColorDef.EVEN.getColor();
            }

            ahsymbolPremium.setTextColor(color);
            // The premium is coloured by its unscaled sign, then multiplied by 100 before
            // CommonUtils.formatIntegerRoundDown, so 0.256 is passed in as 25.6.
            ahsymbolPremium.setFDTText(String.valueOf(CommonUtils.formatIntegerRoundDown(item.symPremium*100)) );



            //hk 停牌
            if(item.symStale == 1){
                hsymbolLast.setTextColor(Color.parseColor("#999999"));
            }

            //aStale 停牌
            if(item.symAstale == 1){
                asymbolLast.setTextColor(Color.parseColor("#999999"));
            }

            //hk 停牌
            if(item.symStatus == 1){
                hsymbolChg.setFDTText("--");
            }

            //aStale 停牌
            if(item.symAstatus == 1){
                asymbolChg.setFDTText("--");
            }
        }

        /**
         * Gathers every symbol stored under m_SymbolRankCategory in getItemsByCategory and passes
         * that list, with the tapped symbol, to view 80005. It then logs a ViewDetail event. The
         * list is keyed by the argument category, while the adapter's rows come from SZAH.
         */
        protected void showStockDetail(String symbol, String categoryId) {
            ArrayList<String> m_SymbolList = new ArrayList<String>();
            ArrayList<QuoteRankList.RankItem> rankItems = (ArrayList<QuoteRankList.RankItem>) (ArrayList) m_SymbolRank.getItemsByCategory().get(m_SymbolRankCategory);
            for (QuoteRankList.RankItem item : rankItems) {
                m_SymbolList.add(item.symbol);
            }
            Bundle argument = new Bundle();
            argument.putString("symbolid", symbol);
            argument.putStringArrayList("Symbol Code Array", m_SymbolList);
            BaseApplication.getInstance().getNetworkManager().showView(80005, argument, false);
            Statistics.logEvent("ViewDetail", "Market", symbol);
        }
    }
}
