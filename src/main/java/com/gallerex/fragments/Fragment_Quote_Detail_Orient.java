/*
 * Runs a landscape quote detail screen. Fragment_Quote_Detail_Orient holds the arguments and the
 * list of symbol codes to cycle through, and shows them in a one-page, non-swipeable pager whose
 * only page is an OrientSub built with the same argument bundle. Stepping to another symbol
 * rewrites "symbolid" in that bundle and installs a fresh adapter, so a new OrientSub is created.
 * OrientSub draws the quote header, a chart with period tabs, a five- or ten-level order book, a
 * trade detail list, and a long-press bubble that opens buy, sell, close or alert actions. Between
 * onResume and onPause it listens on three event buses and a quote subscription, and quote events
 * reach updateQuote on the UI thread, which maps numeric field ids to cells. The static
 * mStrtChartType carries the chart period from one instance's onPause to the next instance's
 * onStart.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallerex.alert.ToastTask;
import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.control.ViewPager.FDTViewPager;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.alert.AlertRequest;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.order.OrderButton;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteRankList;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Bubble;
import com.gallerex.popup.Popup_Bubble_Horizontal_Order;
import com.gallerex.popup.Popup_ChartIndicator_Params_Setting;
import com.gallerex.popup.Popup_Horizontal_Order;
import com.gallerex.views.TradeDetailView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import pkts.QuoteUpdatePacket;

/**
 * Host fragment for the landscape detail page. It owns no quote views itself: it keeps the symbol
 * list and the argument bundle, and the single page of its pager does the drawing.
 * canChangeOrientation returns false and needLandscape returns true, for the base class to act on.
 */
public class Fragment_Quote_Detail_Orient extends BaseFragment
{
  /**
   * Label string resources for the eight chart tabs when the symbol's market kind is Forex;
   * OrientSub.onCreate picks either this array or Chart_Tab_Names. The two arrays differ only in
   * the 1d, 1w and 1m labels. Both keep the order that setChartPeriod and onStart assume for tab
   * indexes 0 through 7.
   */
  private static final int[] Chart_Tab_Names_FX;
  private static final int[] Chart_Tab_Names;
  /**
   * Id of the volume bar layer that customDailyChartSetting adds under the same literal "Bar".
   * pointFeedback treats rows carrying this Layer-ID like rows from the DAILY layer and fills the
   * intraday readout with them.
   */
  private static final String m_strBarID = "Bar";
  private static final String m_strMoveBarID = "MoveBar";
  private FDTViewPager m_ViewPager;
  /**
   * Symbol shown by the host. onCreateView looks it up from the "symbolid" argument, and
   * priviousSymbol and nextSymbol replace it. OrientSub is a static nested class and does not read
   * this field; it resolves its own symbol from the same argument in its onCreate.
   */
  protected QuoteSymbol m_symbol;
  /**
   * Static chart-period value shared by every instance of both classes. The host's onCreateView
   * loads it from the PrefCache key "CTYPE", OrientSub.onPause overwrites it with the chart type
   * it is leaving, and OrientSub.onStart turns it back into a tab selection. An empty string
   * selects tab 0.
   */
  public static String mStrtChartType = "";

  /**
   * Filled from the boolean argument "QuoteDetail Can Change Symbol" and true when that argument
   * is absent. OrientSub wires its left and right arrow images to priviousSymbol and nextSymbol
   * only when this is true; otherwise it makes the arrows invisible.
   */
  protected boolean m_canChangeSymbol= true;

  /**
   * Symbol codes the arrows step through, in the order given by the "Symbol Code Array" argument;
   * onCreate copies them in with addAll. With fewer than two codes both stepping methods return at
   * once, so a list of one symbol never rebuilds the pager.
   */
  private ArrayList<String> m_SymbolCodeArray= new ArrayList<String>();

  private String m_GroupID;
  
  static{
	  Chart_Tab_Names_FX = new int[]{R.string.chart_tabs_name_dc,R.string.chart_tabs_name_1h,R.string.chart_tabs_name_1d_fx,
              R.string.chart_tabs_name_1w_fx,R.string.chart_tabs_name_1m_fx,R.string.chart_tabs_name_3m,R.string.chart_tabs_name_1y,R.string.chart_tabs_name_5y};
	  
	  Chart_Tab_Names = new int[]{R.string.chart_tabs_name_dc,R.string.chart_tabs_name_1h,R.string.chart_tabs_name_1d
      ,R.string.chart_tabs_name_1w,R.string.chart_tabs_name_1m,R.string.chart_tabs_name_3m,R.string.chart_tabs_name_1y,R.string.chart_tabs_name_5y};
  }

  private void check638Guide(){

  }

  /**
   * Steps back one symbol, wrapping from the first code to the last. Example with codes [A, B, C]:
   * showing A gives index 0, and 0 - 1 < 0, so C is loaded; showing C moves to B. The pager then
   * gets a new adapter at the same page position, so a fresh OrientSub is built for the new
   * symbol, and a SymbolLandscape statistic is logged.
   */
  private void priviousSymbol(){
      if ( m_symbol == null || m_SymbolCodeArray.size() <= 1 ){
          return;
      }
      // If the current code is not in the list, indexOf returns -1; -1 - 1 is negative, so the
      // step falls to the last code rather than to an invalid index.
      int aIndex = m_SymbolCodeArray.indexOf(m_symbol.getSymbolCode());
      if ( aIndex - 1 < 0 ) {
          aIndex = m_SymbolCodeArray.size() - 1;
      }
      else{
          aIndex -= 1;
      }
     m_symbol=  DataManager.getInstance().getQuoteManager().getSymbol(m_SymbolCodeArray.get(aIndex));
      // Writing the new code into the host's argument bundle is what moves the page to the new
      // symbol: getItem hands this same bundle to the OrientSub it creates, and OrientSub.onCreate
      // reads "symbolid" from it.
      getArguments().putString("symbolid", m_symbol.getSymbolCode());
      int position = m_ViewPager.getCurrentItem();
      // A new adapter instance makes the pager drop the current OrientSub; the old adapter keeps a
      // count of 1 and would keep its existing page. The current position is saved before
      // setAdapter and restored after it.
      QuoteOrientPagerAdapter sp = new QuoteOrientPagerAdapter(this.getChildFragmentManager());
      m_ViewPager.setAdapter(sp);
      m_ViewPager.setCurrentItem(position);
      sp.notifyDataSetChanged();
      Statistics.logEvent("ViewDetail","SymbolLandscape",m_symbol.getSymbolCode());
  }

  /**
   * Steps forward one symbol, wrapping from the last code to the first, then rebuilds the pager
   * the same way priviousSymbol does. Example with [A, B, C]: showing C gives index 2, and 2 + 1
   * equals the size 3, so A is loaded.
   */
  private void nextSymbol(){
      if ( m_symbol == null || m_SymbolCodeArray.size() <= 1 ){
          return;
      }
      int aIndex = m_SymbolCodeArray.indexOf(m_symbol.getSymbolCode());
      // An unknown current code gives indexOf -1. Since -1 + 1 is 0, which is not the size, the
      // step lands on the first code.
      if ( aIndex + 1 == m_SymbolCodeArray.size() ){
          aIndex = 0;
      }
      else{
          aIndex += 1;
      }
      m_symbol = DataManager.getInstance().getQuoteManager().getSymbol(m_SymbolCodeArray.get(aIndex));
      getArguments().putString("symbolid", m_symbol.getSymbolCode());
      int position = m_ViewPager.getCurrentItem();
      QuoteOrientPagerAdapter sp = new QuoteOrientPagerAdapter(this.getChildFragmentManager());
      m_ViewPager.setAdapter(sp);
      m_ViewPager.setCurrentItem(position);
      sp.notifyDataSetChanged();
      Statistics.logEvent("ViewDetail","SymbolLandscape",m_symbol.getSymbolCode());
  }

  @Override
  public void loginOK()
  {
  }

  @Override
  public boolean canChangeOrientation()
  {
	  return false;
  }

  @Override
  public boolean needLandscape() {
    return true;
  }

  /**
   * Reads only the symbol-stepping options; the symbol itself is resolved later, in onCreateView.
   * With no arguments the defaults stay: stepping is allowed and the code list is empty, so the
   * arrows are wired but do nothing.
   */
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    Bundle args = getArguments();
    if(args!= null){
        m_canChangeSymbol = args.getBoolean("QuoteDetail Can Change Symbol", true);
        ArrayList<String>symbolCodeArray = args.getStringArrayList("Symbol Code Array");
        if ( symbolCodeArray != null ){
            m_SymbolCodeArray.addAll(symbolCodeArray);
        }
    }
  }

  /**
   * Resolves the symbol from the "symbolid" argument, loads the remembered chart period into
   * mStrtChartType before any OrientSub starts, and installs the one-page adapter. getArguments()
   * must be non-null here, because the symbol lookup dereferences it.
   */
  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
  {
      checkOrientDirection();
      super.onCreate(savedInstanceState);

      m_symbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(getArguments().getString("symbolid"));

      View rootView = inflater.inflate( R.layout.quote_detail_orient_main, container, false );
      // Loaded before the adapter is set, so the OrientSub page, whose onStart reads
      // mStrtChartType, sees the stored period. When the key is absent the default "" is used,
      // which means tab 0.
      mStrtChartType = PrefCache.getInstance().getCache("CTYPE", "");
      m_ViewPager = (FDTViewPager) rootView.findViewById( R.id.quote_orient_main_pager);
      // Swiping is off. The adapter has one page, and symbol changes go through the arrow handlers
      // instead.
      m_ViewPager.setScrollable( false );
     QuoteOrientPagerAdapter pa = new QuoteOrientPagerAdapter(this.getChildFragmentManager());
      m_ViewPager.setAdapter( pa );
      pa.notifyDataSetChanged();

      check638Guide();
      return rootView;
  }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    ///////////////////////////////////////////////////////////////////////////

  public class QuoteOrientPagerAdapter extends FragmentStatePagerAdapter
  {

    /**
     * Non-static inner class, so getItem can pass the enclosing fragment's argument bundle to the
     * page. Every construction shown uses getChildFragmentManager(), so the page fragment belongs
     * to the host fragment.
     */
    public QuoteOrientPagerAdapter( FragmentManager fm ) {
      super( fm );
    }

    /**
     * Only position 0 exists, because getCount returns 1, and it gets a new OrientSub. Any other
     * position would return null without setting arguments.
     */
    @Override
    public Fragment getItem( int position ) {
          BaseFragment item = null;
          switch(position){
            case 0:{
                item = new OrientSub();
                break;
            }
          }
        if(item != null){
      	    // The page receives the host's own Bundle object. Later writes to "symbolid" by the
      	    // stepping methods are therefore seen by the next OrientSub created here.
      	    item.setArguments(Fragment_Quote_Detail_Orient.this.getArguments());
        }
      return item;
    }

    @Override
    public int getCount() {
      return 1;
    }

    /**
     * Replaces the usual restore. Instead of reattaching saved pages, it removes, in one
     * transaction, every fragment stored under a key starting with "f", the keys
     * FragmentStatePagerAdapter uses for saved pages. super.restoreState is not called, so getItem
     * builds the page afresh with the current arguments. Null state does nothing, and any
     * exception is printed and swallowed.
     */
    @Override
    public void restoreState(Parcelable p, ClassLoader b){
    	try{
	        FragmentTransaction trans=getChildFragmentManager().beginTransaction();
	        if(p!= null){
	            Bundle bu = (Bundle)p;
	            for(String key : bu.keySet()) {
	                // Keys that do not start with "f" are skipped. A key whose fragment cannot be
	                // found is only logged as a warning.
	                if(key.startsWith("f")) {
	                    Fragment frg = getChildFragmentManager().getFragment(bu, key);
	                    if (frg != null) {
	                        trans.remove(frg);
	                    }
	                    else {
	                        Log.w("QuotePagerAdapter","Bad fragment at key " + key);
	                    }
	                }
	            }
	            // commitAllowingStateLoss lets the removal go through even after the fragment
	            // manager has saved its state. executePendingTransactions applies it now, before
	            // the pager asks getItem for a page.
	            trans.commitAllowingStateLoss();
	            getChildFragmentManager().executePendingTransactions();
	        }
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
  }

    /**
     * The single page of the host pager and the screen the user sees. onCreate resolves the symbol
     * and tab labels, onCreateView builds every view and listener, onStart selects the remembered
     * chart tab, onResume subscribes to quotes and event buses, and onPause undoes that and stores
     * the chart period. Chart layers, indicator flags and hooks such as addTopLayer are inherited
     * and overridden here.
     */
    public static class OrientSub extends Fragment_Quote_Base
    {
        /**
         * Interval of the clock refresh in mSetTimeHandler: 60000 ms, so the local or US time
         * label is redrawn once a minute.
         */
        public static final int DELAY_MILLIS = 60000;
        private LinearLayout m_LlChartData_DC;
        private LinearLayout m_LlChartData_KBAR;

        private Popup_Bubble m_popupBubble;

        protected View m_vClossPanel;
        protected View m_vSellPanel;

        protected TextView m_tvBuy;
        private TextView m_tvChartPeriod;

        private TextView m_tvExempNone;
        private TextView m_tvExempBefore;
        private TextView m_tvExemptAfter;

        protected FDTTextView m_fdtTvLast;
        protected FDTTextView m_fdtTvChg;
        protected FDTTextView m_fdtTvChgPct;
        protected FDTTextView m_fdtTvBid;
        protected FDTTextView m_fdtTvAsk;
        private FDTTextView m_fdttv_time;
        private FDTTextView m_TvOpen;
        private FDTTextView m_TvHigh;
        private FDTTextView m_TvLow;
        private FDTTextView m_TvClose;
        private FDTTextView m_fdttv_updowm_data;
        private FDTTextView m_fdttv_updowm_volume_data;
        private FDTTextView m_fdttv_dc_price_data;
        private FDTTextView m_fdttv_dc_updown_data;
        private FDTTextView m_fdttv_dc_volume_data;
        private FDTTextView m_fdttv_dc_avgprice_data;
        private FDTTextView m_fdttv_time_dc;
        private FDTTextView m_TvTitle;
        private FDTTextView m_SubTitle;
        private FDTTextView m_TvVolumeTitle;
        private RelativeLayout m_rlayout_progressbar;
        private LinearLayout m_llayout_volume;
        private RelativeLayout m_refresh_container;
        private RelativeLayout m_time_container;
        private LinearLayout m_control_container;
        private LinearLayout m_symbolinfo_container;
        private FDTTextView m_txt_time_title;
        private LinearLayout m_llayout_close;
        private LinearLayout m_llayout_dc_volume;
        private LinearLayout m_llayout_dc_avgprice;
        private LinearLayout m_last_container;
        private FDTTabControl m_tabControl;
        private ImageView m_ivNightTrade;
        private LinearLayout m_llayout_info1;
        private FDTTextView m_txt_volume;
        private FDTTextView m_txt_time;
        private FDTTextView m_txt_time_us;
        private RelativeLayout m_rlayout_ask_bid;
        private LinearLayout m_llayout_time_local;
        private LinearLayout m_llayout_time_us;
        private TextView m_TvLevelView;
        private TextView m_TvTradeDetailView;
        private View m_TradeDetailContainer;
        private View m_LevelContainer;
        private TradeDetailView m_TradeDetailView;

        private TextView m_indicator_setting;
        private View m_llayout_quotefive;
        private View m_llayout_indicator;

        private View m_line_ma_boll;
        private TextView m_txt_ma_indicator;
        private TextView m_txt_boll_indicator;

        private TextView m_txt_volume_indicator;
        private TextView m_txt_macd_indicator;
        private TextView m_txt_kdj_indicator;
        private TextView m_txt_rsi_indicator;

        /**
         * Single-bit values 1, 2, 4 and 8. Besides naming chart layers, showSymbolInfo reuses them
         * as masks on its type argument.
         */
        private final int VOLUME_LAYER = 0x0001;
        private final int MACD_LAYER = 0x0002;
        private final int KDJ_LAYER = 0x0004;
        private final int RSI_LAYER = 0x0008;


        private boolean isUpdateTime = true;
        private ScrollView m_AskScroolView;
        private View m_Bid6_10Container;
        private View m_Ask6_10Container;
        private ScrollView m_BidScrollView;
        private FDTTextView mTxtBid1Price;
        private FDTTextView mTxtBid1Volume;
        private FDTTextView mTxtBid2Price;
        private FDTTextView mTxtBid2Volume;
        private FDTTextView mTxtBid3Price;
        private FDTTextView mTxtBid3Volume;
        private FDTTextView mTxtBid4Price;
        private FDTTextView mTxtBid4Volume;
        private FDTTextView mTxtBid5Price;
        private FDTTextView mTxtBid5Volume;
        private FDTTextView mTxtAsk10Price;
        private FDTTextView mTxtAsk10Volume;
        private FDTTextView mTxtAsk9Price;
        private FDTTextView mTxtAsk9Volume;
        private FDTTextView mTxtAsk8Price;
        private FDTTextView mTxtAsk8Volume;
        private FDTTextView mTxtAsk7Price;
        private FDTTextView mTxtAsk7Volume;
        private FDTTextView mTxtAsk6Price;
        private FDTTextView mTxtAsk6Volume;
        private FDTTextView mTxtAsk5Price;
        private FDTTextView mTxtAsk5Volume;
        private FDTTextView mTxtAsk4Price;
        private FDTTextView mTxtAsk4Volume;
        private FDTTextView mTxtAsk3Price;
        private FDTTextView mTxtAsk3Volume;
        private FDTTextView mTxtAsk2Price;
        private FDTTextView mTxtAsk2Volume;
        private FDTTextView mTxtAsk1Price;
        private FDTTextView mTxtAsk1Volume;
        private FDTTextView mTxtBid10Price;
        private FDTTextView mTxtBid10Volume;
        private FDTTextView mTxtBid9Price;
        private FDTTextView mTxtBid9Volume;
        private FDTTextView mTxtBid8Price;
        private FDTTextView mTxtBid8Volume;
        private FDTTextView mTxtBid7Price;
        private FDTTextView mTxtBid7Volume;
        private FDTTextView mTxtBid6Price;
        private FDTTextView mTxtBid6Volume;

        private FDTTextView m_fdtTvPosUnit;
        private ImageView m_img_close;
        private View m_LevelTradeDetailContainer;
        private ImageView m_iv_refresh;
        private ProgressBar m_refreshIngProgress;

        /**
         * Reads one order-book price field of the symbol as text for building an order. The value
         * passes through Double.parseDouble, so a missing or unparsable value leaves 0; that
         * becomes "0.0" before trimTrailingZeros, and makeOrder later stops on it. The field
         * numbers are the same ones updateQuote maps to the order-book price cells.
         */
        public String getOrderBookOrderPrice(int field){
            double result = 0;
            try{
                 result = Double.parseDouble(getSymbol().getFieldValue(field));
            }catch(Exception e){
                e.printStackTrace();
            }
            return CommonUtils.trimTrailingZeros(result + "");
        }

        protected View findViewById(View rootView,int id){
            return rootView.findViewById(id);
        }


        /**
         * Time of the last accepted order-book tap, in epoch milliseconds. It starts at 0, so the
         * first tap after creation always passes the one-second check.
         */
        private long lastOrderTimeStamp = 0;

        /**
         * One listener shared by all twenty order-book rows. It picks the side and price field
         * from the tapped row's id and, if taps are far enough apart, hands them to makeOrder. Bid
         * rows give BUY with odd field ids and ask rows give SELL with even ones. These are the
         * ids updateQuote uses to fill each row's price cell, so the order price matches the price
         * shown in the tapped row.
         */
        private View.OnClickListener createListener(){
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The statistic is logged before the login and tradability checks, so rejected
                    // taps are counted as well.
                    Statistics.logEvent("Trade","SymbolLandscape_Position",m_symbol.getSymbolCode());
                    // When the user is not logged in, isLogin also asks the network manager, on
                    // the UI thread, to show a view.
                    if (!isLogin())return;
                    // Taps on a symbol that is not tradable, or is halted, are ignored without any
                    // message.
                    if ( getSymbol().isTradable() == false || getSymbol().isHalted() == true ){
                        return;
                    }
                    OrderInfo.OrderSide side = OrderInfo.OrderSide.BUY;
                    // Starting values only. Every matched row below overwrites both, and any other
                    // view id returns.
                    int field = 20101;

                    if (v.getId() == R.id.quote_detial_order_book_bid1_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20101;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_bid2_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20103;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_bid3_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20105;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_bid4_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20107;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_bid5_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20109;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask1_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20102;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask2_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20104;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask3_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20106;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask4_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20108;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask5_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20110;
                    }else if (v.getId() == R.id.quote_detial_order_book_bid6_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20121;
                    }else if (v.getId() == R.id.quote_detial_order_book_bid7_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20123;
                    }else if (v.getId() == R.id.quote_detial_order_book_bid8_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20125;
                    }else if (v.getId() == R.id.quote_detial_order_book_bid9_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20127;
                    }else if (v.getId() == R.id.quote_detial_order_book_bid10_container){
                        side = OrderInfo.OrderSide.BUY;
                        field = 20129;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask6_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20122;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask7_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20124;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask8_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20126;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask9_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20128;
                    }
                    else if (v.getId() == R.id.quote_detial_order_book_ask10_container){
                        side = OrderInfo.OrderSide.SELL;
                        field = 20130;
                    }else{
                        return;
                    }
                    // Ignore repeated taps within one second
                    long currentTimeStamp = System.currentTimeMillis();
                    // Example: taps at t=5000 and t=5800 ms differ by 800, which is not above
                    // 1000, so the second tap is dropped; a tap at t=6100 differs by 1100 and is
                    // accepted. The timestamp moves only on accepted taps, and it moves before
                    // makeOrder runs. A tap that makeOrder rejects for a zero price still starts a
                    // new one-second window.
                    if ( currentTimeStamp - lastOrderTimeStamp > 1000 ){
                        lastOrderTimeStamp = currentTimeStamp;
                        makeOrder(side , field);
                    }

                }
            };
        }

        /**
         * Wires the shared order-book listener to all twenty row containers, then caches the price
         * and volume cells that updateQuote writes into. This must run before the first quote
         * update: for a cell that is still null, updateQuote returns without drawing.
         */
        private void initQuoteView(View rootView){
            View.OnClickListener listener = createListener();
            findViewById(rootView,R.id.quote_detial_order_book_bid1_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_bid2_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_bid3_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_bid4_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_bid5_container).setOnClickListener(listener);

            findViewById(rootView,R.id.quote_detial_order_book_ask1_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_ask2_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_ask3_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_ask4_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_ask5_container).setOnClickListener(listener);

            findViewById(rootView,R.id.quote_detial_order_book_bid6_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_bid7_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_bid8_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_bid9_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_bid10_container).setOnClickListener(listener);

            findViewById(rootView,R.id.quote_detial_order_book_ask6_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_ask7_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_ask8_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_ask9_container).setOnClickListener(listener);
            findViewById(rootView,R.id.quote_detial_order_book_ask10_container).setOnClickListener(listener);


            mTxtAsk5Price = (FDTTextView) rootView.findViewById(R.id.txt_ask5_price);
            mTxtAsk5Volume = (FDTTextView)  rootView.findViewById(R.id.txt_ask5_volume);
            mTxtAsk4Price = (FDTTextView)  rootView.findViewById(R.id.txt_ask4_price);
            mTxtAsk4Volume = (FDTTextView)  rootView.findViewById(R.id.txt_ask4_volume);
            mTxtAsk3Price = (FDTTextView)  rootView.findViewById(R.id.txt_ask3_price);
            mTxtAsk3Volume = (FDTTextView)  rootView.findViewById(R.id.txt_ask3_volume);
            mTxtAsk2Price = (FDTTextView)  rootView.findViewById(R.id.txt_ask2_price);
            mTxtAsk2Volume = (FDTTextView)  rootView.findViewById(R.id.txt_ask2_volume);
            mTxtAsk1Price = (FDTTextView)  rootView.findViewById(R.id.txt_ask1_price);
            mTxtAsk1Volume = (FDTTextView)  rootView.findViewById(R.id.txt_ask1_volume);
            mTxtBid1Price = (FDTTextView)  rootView.findViewById(R.id.txt_bid1_price);
            mTxtBid1Volume = (FDTTextView) rootView.findViewById(R.id.txt_bid1_volume);
            mTxtBid2Price = (FDTTextView) rootView.findViewById(R.id.txt_bid2_price);
            mTxtBid2Volume = (FDTTextView)  rootView.findViewById(R.id.txt_bid2_volume);
            mTxtBid3Price = (FDTTextView)  rootView.findViewById(R.id.txt_bid3_price);
            mTxtBid3Volume = (FDTTextView)  rootView.findViewById(R.id.txt_bid3_volume);
            mTxtBid4Price = (FDTTextView)  rootView.findViewById(R.id.txt_bid4_price);
            mTxtBid4Volume = (FDTTextView)  rootView.findViewById(R.id.txt_bid4_volume);
            mTxtBid5Price = (FDTTextView)  rootView.findViewById(R.id.txt_bid5_price);
            mTxtBid5Volume = (FDTTextView)  rootView.findViewById(R.id.txt_bid5_volume);

            mTxtAsk10Price =(FDTTextView)  rootView.findViewById(R.id.txt_ask10_price);
            mTxtAsk10Volume =(FDTTextView)  rootView.findViewById(R.id.txt_ask10_volume);
            mTxtAsk9Price =(FDTTextView)  rootView.findViewById(R.id.txt_ask9_price);
            mTxtAsk9Volume =(FDTTextView)  rootView.findViewById(R.id.txt_ask9_volume);
            mTxtAsk8Price =(FDTTextView)  rootView.findViewById(R.id.txt_ask8_price);
            mTxtAsk8Volume =(FDTTextView)  rootView.findViewById(R.id.txt_ask8_volume);
            mTxtAsk7Price =(FDTTextView)  rootView.findViewById(R.id.txt_ask7_price);
            mTxtAsk7Volume =(FDTTextView)  rootView.findViewById(R.id.txt_ask7_volume);
            mTxtAsk6Price =(FDTTextView)  rootView.findViewById(R.id.txt_ask6_price);
            mTxtAsk6Volume =(FDTTextView)  rootView.findViewById(R.id.txt_ask6_volume);

            mTxtBid6Price =(FDTTextView)  rootView.findViewById(R.id.txt_bid6_price);
            mTxtBid6Volume =(FDTTextView)  rootView.findViewById(R.id.txt_bid6_volume);
            mTxtBid7Price =(FDTTextView)  rootView.findViewById(R.id.txt_bid7_price);
            mTxtBid7Volume =(FDTTextView)  rootView.findViewById(R.id.txt_bid7_volume);
            mTxtBid8Price =(FDTTextView)  rootView.findViewById(R.id.txt_bid8_price);
            mTxtBid8Volume =(FDTTextView)  rootView.findViewById(R.id.txt_bid8_volume);
            mTxtBid9Price =(FDTTextView)  rootView.findViewById(R.id.txt_bid9_price);
            mTxtBid9Volume =(FDTTextView)  rootView.findViewById(R.id.txt_bid9_volume);
            mTxtBid10Price =(FDTTextView)  rootView.findViewById(R.id.txt_bid10_price);
            mTxtBid10Volume =(FDTTextView)  rootView.findViewById(R.id.txt_bid10_volume);
        }


        /**
         * Formatters reused by getTime, which resets their time zone on every call. The US pattern
         * includes the date; the local pattern has only hours and minutes.
         */
        SimpleDateFormat us_sdf = new SimpleDateFormat("MM/dd HH:mm");
        SimpleDateFormat local_sdf = new SimpleDateFormat("HH:mm");
        /**
         * Clock for the header. Message 0 writes the current time into the local or US label and
         * re-posts itself DELAY_MILLIS later, forming a chain that runs until onDestroy removes
         * it. The no-argument Handler binds to the looper of the thread that constructs the
         * fragment.
         */
        Handler mSetTimeHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch (msg.what){
                    case 0:{
                        // True for every sub-market except US. The value picks both the time zone
                        // in getTime and the label that receives the text, which matches
                        // showSymbolInfo: of the types passed to it, only the US type 56 has bit
                        // 0x10 set and shows the US time row.
                        boolean selectedIndex = m_symbol.getSubMarket()==AppSettings.SubMarket.US ? false : true;
                        String time = getTime(selectedIndex);
                        if(selectedIndex == true){
                            m_txt_time.setText(time);
                        }else{
                            m_txt_time_us.setText(time);
                        }
                        // Re-posting from inside the handler keeps one message in flight.
                        // onCreateView calls removeMessages(0) before its first send, so a
                        // recreated view does not start a second chain.
                        mSetTimeHandler.sendEmptyMessageDelayed(0,DELAY_MILLIS);
                        break;
                    }
                }
            }
        };
        /**
         * Formats the current instant. With isLocal true it uses a fixed GMT+08:00 offset and the
         * pattern HH:mm; otherwise it uses the zone id ConnectCenter reports for "US" and the
         * pattern MM/dd HH:mm. If TimeZone does not recognise that id, the standard library falls
         * back to GMT.
         */
        public String getTime(boolean isLocal){
            String time = "";
            Calendar cal= Calendar.getInstance();
            if(isLocal){
                local_sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                time = local_sdf.format(cal.getTime());
            }else{
                String tz = ConnectCenter.getInstance().getTimeZoneId("US");
                TimeZone usTimeZone = TimeZone.getTimeZone(tz);
                us_sdf.setTimeZone(usTimeZone);
                time = us_sdf.format(cal.getTime());
            }
            return time;
        }

        /**
         * Tab labels resolved once, in onCreate. setChartPeriod compares label text against this
         * array to decide which period a tab index means.
         */
        private String m_TabsName[];


        /**
         * When a popup using this listener closes, refQuote redraws all cached fields and then
         * re-requests or re-subscribes the quote.
         */
        PopupDialog.DismissListener m_PopupDismissListener = new PopupDialog.DismissListener() {
            @Override
            public void onDismiss() {
                refQuote();
            }
        };


        /**
         * Builds the long-press bubble once per view, with Buy, Sell, Close and Alert actions.
         * Their enabled state is first set from isTradable, and setButtonStatus adjusts it each
         * time the bubble opens. Dismissing the bubble clears the chart crosshair and hides both
         * readout panels.
         */
        private void initPopupBubble(LayoutInflater inflater) {
            View bubbleView = inflater.inflate(R.layout.quote_detail_orient_bubble,
                    null);
            bubbleView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            m_popupBubble = new Popup_Bubble_Horizontal_Order( getActivity(), bubbleView );
            m_popupBubble.setCancelable(true);
            m_popupBubble.setArrowOffsetY(-5);
            m_popupBubble.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    m_FDTChart.clearCross();
                    m_LlChartData_DC.setVisibility(View.GONE);
                    m_LlChartData_KBAR.setVisibility(View.GONE);
                }
            });

            int tvEnabledBgColor = BaseApplication.getInstance().getResources()
                    .getColor(R.color.sys_grey);
            m_vClossPanel = bubbleView.findViewById(R.id.quote_detail_orient_bubble_panel_closs);
            m_vSellPanel = bubbleView.findViewById(R.id.quote_detail_orient_bubble_panel_sell);

            m_tvBuy = (TextView)bubbleView.findViewById(R.id.quote_detail_orient_bubble_tv_buy);
            m_tvBuy.setTextColor(CommonUtils.createColorStateList(
                    Color.WHITE, tvEnabledBgColor, tvEnabledBgColor, tvEnabledBgColor));
            // Enabled state reflects tradability at the moment the view is built. The Close
            // button's state is set again in setButtonStatus.
            CommonUtils.setEnabledRecursive(m_tvBuy, m_symbol.isTradable());

            m_tvBuy.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View arg0 )
                {
                    showBuyOrderPopup();
                    Statistics.logEvent("Trade","SymbolLandscape",m_symbol.getSymbolCode());
                }
            });
            TextView sellButton = (TextView)bubbleView.findViewById(R.id.quote_detail_orient_bubble_tv_sell);
            sellButton.setTextColor(CommonUtils.createColorStateList(
                    Color.WHITE, tvEnabledBgColor, tvEnabledBgColor, tvEnabledBgColor));
            CommonUtils.setEnabledRecursive(sellButton, m_symbol.isTradable());

            sellButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View arg0 )
                {
                    showSellOrderPopup();
                    Statistics.logEvent("Trade","SymbolLandscape",m_symbol.getSymbolCode());
                }
            });

            TextView cloTextView = (TextView)bubbleView.findViewById(R.id.quote_detail_orient_bubble_tv_closs);
            cloTextView.setTextColor(CommonUtils.createColorStateList(
                    Color.WHITE, tvEnabledBgColor, tvEnabledBgColor, tvEnabledBgColor));
            CommonUtils.setEnabledRecursive(cloTextView, m_symbol.isTradable());

            cloTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View arg0 )
                {
                    showCloseOrderPopup();
                    Statistics.logEvent("Trade","SymbolLandscape",m_symbol.getSymbolCode());
                }
            });

            View alertView = bubbleView.findViewById(R.id.quote_detail_orient_bubble_tv_alert);

            alertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View arg0 )
                {
                    // The bubble is dismissed first, whatever the login result.
                    m_popupBubble.dismiss();
                    // Login is tested here by the login state's character value. The order-book
                    // path uses isLogin instead, which compares against
                    // LoginCenter.LoginState.LOGIN_OK.
                    boolean isUserLoggedIn = ForexApplication.getInstance2().getDataManager().getStore().getLoginState().getValue() == '0';
                    if(!isUserLoggedIn){
                        String Login_Fail_hint = BaseApplication.getInstance().getString(R.string.popup_horiziontal_login);
                        new ToastTask().execute(Login_Fail_hint);
                    }
                    else{
                        // Uses m_strOrderPrice, the price last set either by a long-long-press on
                        // the chart or by an order-book tap.
                        new AlertRequest(m_symbol.getSymbolCode(), 1).setPrice(m_strOrderPrice).send();
                    }
                }
            });
        }

        /**
         * Collects, depth first and in child order, every descendant that is an FDTTextView but
         * not a ViewGroup. ViewGroups are only descended into and never added.
         */
        private void getFDTTextView(View rootView,ArrayList<FDTTextView> fdtTexts){
            if ( rootView instanceof ViewGroup){
                ViewGroup root = (ViewGroup ) rootView;
                int childCount = root.getChildCount();
                for ( int i = 0 ; i < childCount ; i ++ ){
                    getFDTTextView(root.getChildAt(i),fdtTexts);
                }
            }
            else if ( rootView instanceof FDTTextView ){
                fdtTexts.add((FDTTextView)rootView);
            }
        }

        /**
         * Symbol code from the "symbolid" argument. updateQuote and onEvent(SymbolLevel) compare
         * incoming symbols against it, and the chart, the orders and the transaction updates are
         * keyed by it.
         */
        private String m_strSymbolCode;
        /**
         * Price text for the next order or alert. onLongLongPress sets it from the chart's cross
         * price and makeOrder sets it from an order-book field. The order type setters turn it
         * into a limit price or a trigger price; while it is null they leave the order at its
         * placeholder price.
         */
        private String m_strOrderPrice;
        private LinearLayout m_llayout_symbol_info;

        /**
         * Resolves the symbol and the tab labels before any view exists, because onCreateView and
         * onStart both depend on them. m_handler is created here for the delayed refresh and
         * scroll runnables posted later.
         */
        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            isAlone = true;
            Bundle args = this.getArguments();
            if ( args != null ){
                m_strSymbolCode = args.getString("symbolid");
            }
            m_symbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(m_strSymbolCode);
            // Forex symbols get Chart_Tab_Names_FX and all others get Chart_Tab_Names; both give
            // eight labels.
            m_TabsName = CommonUtils.getStrings(
                    m_symbol.getMarketKind() == AppSettings.MarketKind.Forex ?
                            Chart_Tab_Names_FX : Chart_Tab_Names);
            m_handler = new Handler();
            getIndicatorSetting();
        }

        @Override
        public boolean needLandscape() {
          return true;
        }

        /**
         * Builds the whole landscape page in this order: bubble and order popup, tab control,
         * header fields, readouts, level and trade-detail switch, stepping arrows, sub-market
         * layout, chart configuration and callbacks, and finally the order book. It loads no data;
         * onStart selects a tab and onResume subscribes.
         */
        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
        {
            super.onCreate(savedInstanceState);

            View rootView = inflater.inflate( R.layout.quote_detail_orient, container, false );
            initPopupBubble ( inflater );
            // The order popup must exist before the first quote update, because updateQuote passes
            // field 31 to m_popupOrder.setCurrentPrice.
            m_popupOrder = createOrderPopup(BaseApplication.getInstance().getCurrentActivity(),m_symbol.getName());

            m_LlChartData_DC = (LinearLayout) rootView.findViewById(R.id.chart_data_dc);
            m_LlChartData_KBAR = (LinearLayout) rootView.findViewById(R.id.chart_data_kbar);

            m_tabControl = (FDTTabControl) rootView.findViewById(R.id.quote_detail_tab_control);
            m_tabControl.setFocusColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus));
            m_tabControl.setTitleSize((int) CommonUtils.dpToPx(14));
            m_tabControl.setBackgroundColor(Color.WHITE);
            m_tabControl.setData(m_TabsName);
            // Tab 0 is only highlighted here. onStart later selects the remembered tab and loads
            // it with setChartPeriod.
            m_tabControl.setSelected(0);
            m_tabControl.setCallback(new FDTTabControl.ITabControl(){
                @Override
                public void onTabChange(int oldIndex,FDTTabControl.TabItem newItem, boolean fromClick){
                  // setChartPeriod receives the callback's first argument; it switches the chart
                  // type, reloads data and updates the right-hand panel.
                  setChartPeriod(oldIndex);
                  if(fromClick){
                      String period = "";
                      boolean isFx = m_symbol.isFx();
                      // Read after setChartPeriod has run, so the statistic names the period just
                      // applied. Labels for CP_1D, CP_1W and CP_1M depend on isFx and the others
                      // are fixed; a chart type with no label logs no event.
                      ChartData.ChartPeriod chartType = m_FDTChart.getChartType();
                      if(chartType == ChartData.ChartPeriod.CP_1H){
                          period="1min";
                      }else if(chartType == ChartData.ChartPeriod.CP_1D){
                          if(isFx){
                              period="15min";
                          }else{
                              period="5min";
                          }
                      }else if(chartType == ChartData.ChartPeriod.CP_1W){
                          if(isFx){
                              period="60min";
                          }else{
                              period="15min";
                          }
                      }else if(chartType == ChartData.ChartPeriod.CP_1M){
                          if(isFx){
                              period="4hour";
                          }else{
                              period="60min";
                          }
                      }else if(chartType == ChartData.ChartPeriod.CP_3M){
                          period="day";
                      }else if(chartType == ChartData.ChartPeriod.CP_1Y){
                          period="week";
                      }else if(chartType == ChartData.ChartPeriod.CP_5Y){
                          period="month";
                      }else if(chartType == ChartData.ChartPeriod.CP_DC){
                          period="分时";
                      }
                      if(!TextUtils.isEmpty(period)){
                          Statistics.logEvent("Switch_Kline","SymbolDetail_Landscape",m_symbol.getSymbolCode(),period);
                      }
                  }
                }

                @Override
                public void onSameTabClick(int index,FDTTabControl.TabItem item, boolean fromClick){
                }
            });
            m_fdtTvLast = (FDTTextView) rootView.findViewById(R.id.quote_detail_last );
            m_fdtTvLast.setDiffColorVisibility( false );

            m_fdtTvChg = (FDTTextView ) rootView.findViewById( R.id.quote_detail_chg);
            m_fdtTvChg.setDiffColorVisibility(false);

            m_fdtTvChgPct = (FDTTextView) rootView.findViewById(R.id.quote_detail_chg_pct);
            m_fdtTvChgPct.setDiffColorVisibility(false);

            m_fdtTvBid = (FDTTextView ) rootView.findViewById( R.id.quote_detail_bid );
            m_fdtTvBid.setDiffColorVisibility( false );

            m_fdtTvAsk = (FDTTextView) rootView.findViewById(R.id.quote_detail_ask);
            m_fdtTvAsk.setDiffColorVisibility( false );

            m_fdttv_time = (FDTTextView) rootView.findViewById(R.id.fdttv_time);
            m_TvOpen = (FDTTextView) rootView.findViewById(R.id.fdttv_open_data);
            m_TvHigh = (FDTTextView) rootView.findViewById(R.id.fdttv_high_data);
            m_TvLow = (FDTTextView) rootView.findViewById(R.id.fdttv_low_data);
            m_TvClose = (FDTTextView) rootView.findViewById(R.id.fdttv_close_data);
            m_fdttv_updowm_data = (FDTTextView) rootView.findViewById(R.id.fdttv_updowm_data);
            m_fdttv_updowm_volume_data = (FDTTextView) rootView.findViewById(R.id.fdttv_updowm_volume_data);

            m_TvVolumeTitle = (FDTTextView) rootView.findViewById(R.id.fdttv_updown_volume);

            m_rlayout_progressbar = (RelativeLayout) rootView.findViewById(R.id.rlayout_progressbar);

            m_llayout_dc_volume = (LinearLayout) rootView.findViewById(R.id.llayout_dc_volume);
            m_llayout_dc_avgprice = (LinearLayout) rootView.findViewById(R.id.llayout_dc_avgprice);
            m_fdttv_time_dc = (FDTTextView) rootView.findViewById(R.id.fdttv_time_dc);
            m_fdttv_dc_price_data = (FDTTextView) rootView.findViewById(R.id.fdttv_dc_price_data);
            m_fdttv_dc_updown_data = (FDTTextView) rootView.findViewById(R.id.fdttv_dc_updown_data);
            m_fdttv_dc_volume_data = (FDTTextView) rootView.findViewById(R.id.fdttv_dc_volume_data);
            m_fdttv_dc_avgprice_data = (FDTTextView) rootView.findViewById(R.id.fdttv_dc_avgprice_data);

            m_TvTitle = (FDTTextView) rootView.findViewById(R.id.fdttv_title);
            // Trimmed, then cut to twelve characters plus "..." for the header; a
            // fifteen-character name shows its first twelve characters followed by "...". Null or
            // empty names pass through unchanged. onEvent(SymbolEvent) later writes the full,
            // uncut name.
            String symbolName = m_symbol.getName();
            if(!TextUtils.isEmpty(symbolName)){
                symbolName = symbolName.trim();
                if(symbolName.length() > 12){
                    symbolName = symbolName.substring(0,12) + "...";
                }
            }
            m_TvTitle.setFDTText(symbolName);

            m_ivNightTrade = (ImageView) rootView.findViewById(R.id.symbol_name_night);
            m_ivNightTrade.setVisibility(m_symbol.isNightTrade()?View.VISIBLE:View.GONE);

            m_llayout_volume  =(LinearLayout) rootView.findViewById(R.id.llayout_volume);

            m_llayout_close  =(LinearLayout) rootView.findViewById(R.id.llayout_operate);
            m_refresh_container = (RelativeLayout) rootView.findViewById(R.id.refresh_container);
            m_time_container = (RelativeLayout) rootView.findViewById(R.id.time_container);
            m_control_container  =(LinearLayout) rootView.findViewById(R.id.control_container);
            m_last_container  =(LinearLayout) rootView.findViewById(R.id.last_container);
            m_symbolinfo_container  =(LinearLayout) rootView.findViewById(R.id.llayout_symbol_info);

            m_TradeDetailContainer=  rootView.findViewById(R.id.trade_detail_container);
            m_LevelContainer = rootView.findViewById(R.id.level_container);
            m_LevelTradeDetailContainer = rootView.findViewById(R.id.level_and_trade_detail_container);
            ListView listView = (ListView) rootView.findViewById(R.id.trade_detail_listview);
            m_TradeDetailView = new TradeDetailView(m_symbol,listView);
            m_TvLevelView = (TextView) rootView.findViewById(R.id.tv_level);
            m_TvTradeDetailView = (TextView) rootView.findViewById(R.id.tv_trade_detail);

            // The two tabs are exclusive. The tapped one turns selected_blue, the other returns to
            // the title colour, and only the tapped tab's container stays visible.
            m_TvLevelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_TvLevelView.setTextColor(CommonUtils.getColorRes(R.color.selected_blue));
                    m_TvTradeDetailView.setTextColor(CommonUtils.getColorRes(R.color.sys_title_textcolor));
                    m_LevelContainer.setVisibility(View.VISIBLE);
                    m_TradeDetailContainer.setVisibility(View.GONE);
                }
            });

            m_TvTradeDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_TvLevelView.setTextColor(CommonUtils.getColorRes(R.color.sys_title_textcolor));
                    m_TvTradeDetailView.setTextColor(CommonUtils.getColorRes(R.color.selected_blue));
                    m_LevelContainer.setVisibility(View.GONE);
                    m_TradeDetailContainer.setVisibility(View.VISIBLE);
                    // Transactions are requested only when the list is empty at the moment the tab
                    // is shown. Further changes are passed in by onEvent(TransactionBatch) and by
                    // updateQuote.
                    if(m_TradeDetailView.getTransactionCount() == 0){
                        DataManager.getInstance().getQuoteManager().requestTransactions(m_symbol,null);
                    }
                }
            });

            m_iv_refresh = (ImageView) m_refresh_container.findViewById(R.id.iv_refresh);
            m_refreshIngProgress = (ProgressBar)rootView.findViewById(R.id.refreshIngPregross);

            m_txt_time_title  =(FDTTextView) rootView.findViewById(R.id.txt_time_title);
            m_txt_volume = (FDTTextView) rootView.findViewById(R.id.txt_volume);
            m_llayout_symbol_info = (LinearLayout) rootView.findViewById(R.id.llayout_symbol_info);
            m_llayout_info1 = (LinearLayout) rootView.findViewById(R.id.llayout_info1);
            m_txt_time = (FDTTextView) rootView.findViewById(R.id.txt_time);
            m_txt_time_us = (FDTTextView) rootView.findViewById(R.id.txt_time_us);
            m_rlayout_ask_bid  = (RelativeLayout) rootView.findViewById(R.id.rlayout_ask_bid);
            m_img_close = (ImageView) rootView.findViewById(R.id.img_close);

            m_tvExempNone = (TextView) rootView.findViewById(R.id.txt_exemp_none_indicator);
            m_tvExempBefore= (TextView) rootView.findViewById(R.id.txt_exemp_before_indicator);
            m_tvExemptAfter = (TextView)rootView.findViewById(R.id.txt_exemp_after_indicator);


            // The stepping arrows are wired only when the parent is the host fragment. With any
            // other parent they are left untouched.
            final Fragment parentFg = this.getParentFragment();
            if ( parentFg instanceof Fragment_Quote_Detail_Orient ){
                final Fragment_Quote_Detail_Orient parentFragment = (Fragment_Quote_Detail_Orient)parentFg;
                if(parentFragment.m_canChangeSymbol){
                    rootView.findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parentFragment.priviousSymbol();
                        }
                    });

                    rootView.findViewById(R.id.right_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            parentFragment.nextSymbol();
                        }
                    });
                }
                else{
                    // INVISIBLE rather than GONE keeps the arrows' space, so the header layout
                    // does not shift.
                    rootView.findViewById(R.id.left_img).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.right_img).setVisibility(View.INVISIBLE);
                }
            }
            m_llayout_time_local = (LinearLayout) rootView.findViewById(R.id.llayout_time_local);
            m_llayout_time_us = (LinearLayout) rootView.findViewById(R.id.llayout_time_us);
            m_Bid6_10Container = rootView.findViewById(R.id.quote_level_bid6_10_container);
            m_Ask6_10Container = rootView.findViewById(R.id.quote_level_ask6_10_container);

            m_BidScrollView = (ScrollView) rootView.findViewById(R.id.scrollview_bid);
            m_AskScroolView = (ScrollView) rootView.findViewById(R.id.scrollview_ask);

            // In live trading the order-book scroll views keep their scrollbars visible instead of
            // fading them.
            if(DataManager.getInstance().getStore().isLiveTrade()){
                m_BidScrollView.setScrollbarFadingEnabled(false);
                m_AskScroolView.setScrollbarFadingEnabled(false);
            }

            if(m_symbol!=null){
                // An identity type of exactly 10 labels the tab as ten levels. Every other value,
                // including 0, uses the five-level label.
                boolean levelTen = m_symbol.getIdentityType() == 10;
                if(levelTen){
                    m_TvLevelView.setText(R.string.symbol_detail_orient_level_10);
                }else{
                    m_TvLevelView.setText(R.string.symbol_detail_orient_level_5);
                }


                AppSettings.SubMarket subMarket = m_symbol.getSubMarket();
                AppSettings.Market market = m_symbol.getProvider().getMarket();
                // Sub-market is tested before market, so an HK or US symbol takes its branch
                // whatever its market. A symbol matching no branch keeps the rows as inflated and
                // gets no refresh-control setup.
                if(subMarket == AppSettings.SubMarket.US){
                    // 56 = 0x38 sets bits 8, 0x10 and 0x20: the ask/bid row and the US time row
                    // show and the intraday volume hides. Bits 2 and 4 are clear, so the refresh
                    // control is set up; bit 1 is clear, so the volume row hides.
                    showSymbolInfo(56);
                }else if(subMarket == AppSettings.SubMarket.HK){
                    if(ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode){
                        // 5 = 4 + 1: the volume row shows, and bit 4 skips the refresh-control
                        // setup, leaving the header widths as inflated.
                        showSymbolInfo(5);
                    }else{
                        // 1: the volume row shows, the ask/bid row hides, and the refresh control
                        // is set up according to whether the symbol streams.
                        showSymbolInfo(1);
                    }
                }else if(market == AppSettings.Market.SC){
                    // SC symbols also get the level/trade-detail switch, opened on the level tab.
                    showSymbolInfo(5);
                    m_TvLevelView.setTextColor(CommonUtils.getColorRes(R.color.selected_blue));
                    m_TvTradeDetailView.setTextColor(CommonUtils.getColorRes(R.color.sys_title_textcolor));

                    m_LevelTradeDetailContainer.setVisibility(View.VISIBLE);
                }else if(market == AppSettings.Market.FX){
                    // 104 = 0x68 sets bits 0x40, 0x20 and 8: the ask/bid row shows while intraday
                    // volume and average price hide. The volume row hides, and the refresh control
                    // is set up.
                    showSymbolInfo(104);
                }else if(market == AppSettings.Market.FC){
                    // 3 = 2 + 1: the volume row shows, and bit 2 skips the refresh setup.
                    showSymbolInfo(3);
                }
            }

            m_img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the chart's pending work before leaving; navigateBack then leaves
                    // this screen through the network manager.
                    m_FDTChart.cancel();
                    OrientSub.this.getArguments();
                    BaseApplication.getInstance().getNetworkManager().navigateBack();
                }
            });
            // Clears any queued tick before sending an immediate one, so each created view runs a
            // single clock chain.
            mSetTimeHandler.removeMessages(0);
            mSetTimeHandler.sendEmptyMessage(0);

            m_tvChartPeriod = (TextView)rootView.findViewById(R.id.quote_detail_orient_tv_chart_period);
            m_tvChartPeriod.setVisibility(View.INVISIBLE);

            m_FDTChart = (FDTChart) rootView.findViewById(R.id.chart);
            m_FDTChart.setOnClickListener(null);
            m_FDTChart.setSymbolCode(m_strSymbolCode);
            m_FDTChart.setCanMove(true);
            m_FDTChart.setIsLandScape(true);
            m_FDTChart.setCanScale(true);
            // The long-long-press that opens the order bubble is off in live trading unless the
            // market is SC.
            if(DataManager.getInstance().getStore().isLiveTrade() && m_symbol.getProvider().getMarket() != AppSettings.Market.SC){
                m_FDTChart.setNeedLongLongPress(false);
            } else {
                m_FDTChart.setNeedLongLongPress(true);
            }
            m_FDTChart.setIsDrawRect(false);

            m_llayout_quotefive = rootView.findViewById(R.id.llayout_chartright_quotefive);
            m_llayout_indicator = rootView.findViewById(R.id.llayout_chartright_indicator);

            m_line_ma_boll = rootView.findViewById(R.id.line_ma_boll_split);
            m_txt_ma_indicator = (TextView)rootView.findViewById(R.id.txt_ma_indicator);
            m_txt_boll_indicator = (TextView)rootView.findViewById(R.id.txt_boll_indicator);

            m_txt_volume_indicator = (TextView)rootView.findViewById(R.id.txt_volume_indicator);
            m_txt_macd_indicator = (TextView)rootView.findViewById(R.id.txt_macd_indicator);
            m_txt_kdj_indicator = (TextView)rootView.findViewById(R.id.txt_kdj_indicator);
            m_txt_rsi_indicator = (TextView)rootView.findViewById(R.id.txt_rsi_indicator);

            m_indicator_setting = (TextView)rootView.findViewById(R.id.txt_indicator_param_setting);

            m_txt_ma_indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The main-chart overlay choice is cached under chart_indicator_index_main as
                    // "1" for MA or "2" for BOLL. These are the same values
                    // setIndicatorMaBollTextSelected uses as bit masks.
                    PrefCache.getInstance().putCache("chart_indicator_index_main","1");
                    showKbarIndicatorLayer(1);
                    setIndicatorMaBollTextSelected(1);
                }
            });

            m_txt_boll_indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefCache.getInstance().putCache("chart_indicator_index_main","2");
                    showKbarIndicatorLayer(2);
                    setIndicatorMaBollTextSelected(2);
                }
            });

            m_txt_volume_indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lower-panel choice is cached under chart_indicator_index_extra as "1",
                    // "2", "4" or "8". These match the masks in setIndicatorTextSelected for
                    // volume, MACD, KDJ and RSI.
                    PrefCache.getInstance().putCache("chart_indicator_index_extra","1");
                    showIndicatorLayer(1);
                    setIndicatorTextSelected(1);
                }
            });
            m_txt_macd_indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefCache.getInstance().putCache("chart_indicator_index_extra","2");
                    showIndicatorLayer(2);
                    setIndicatorTextSelected(2);
                }
            });

            m_txt_kdj_indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefCache.getInstance().putCache("chart_indicator_index_extra","4");
                    showIndicatorLayer(4);
                    setIndicatorTextSelected(4);
                }
            });
            m_txt_rsi_indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefCache.getInstance().putCache("chart_indicator_index_extra","8");
                    showIndicatorLayer(8);
                    setIndicatorTextSelected(8);
                }
            });

            m_indicator_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Popup_ChartIndicator_Params_Setting settingDialog = new Popup_ChartIndicator_Params_Setting(OrientSub.this);
                    settingDialog.setOnDismissListener(new PopupDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // After the parameter dialog closes, the layers are rebuilt from the
                            // settings only when getIndicatorSetting returns false. The chart is
                            // reloaded in both cases.
                            boolean modify = getIndicatorSetting();
                            if(!modify){
                                resetAllLayerBySetting();
                            }
                            m_FDTChart.reload(true);
                        }
                    });
                    settingDialog.show();
                }
            });
            // Symbols without ex-right support hide all three adjustment tabs.
            if ( !m_symbol.supportsExright() ){
                m_tvExempNone.setVisibility(View.GONE);
                m_tvExempBefore.setVisibility(View.GONE);
                m_tvExemptAfter.setVisibility(View.GONE);
            }

            m_tvExempNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tab stores the mode's ordinal as text under preference_exright, applies
                    // the mode to the chart data at once, and highlights itself. The highlight
                    // bits are 1 for none, 4 for before and 2 for after, the same bits
                    // updateChartExemp uses when restoring.
                    saveExright(String.valueOf(ChartData.ExrightMode.CE_NONE.ordinal()));
                    m_FDTChart.getChartData().setExrightMode(ChartData.ExrightMode.CE_NONE);
                    setExempIndicatorTextSelected(1);
                }
            });
            m_tvExempBefore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveExright(String.valueOf(ChartData.ExrightMode.CE_BEFORE.ordinal()));
                    m_FDTChart.getChartData().setExrightMode(ChartData.ExrightMode.CE_BEFORE);
                    setExempIndicatorTextSelected(4);
                }
            });
            m_tvExemptAfter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveExright(String.valueOf(ChartData.ExrightMode.CE_AFTER.ordinal()));
                    m_FDTChart.getChartData().setExrightMode(ChartData.ExrightMode.CE_AFTER);
                    setExempIndicatorTextSelected(2);
                }
            });

            // Adds the chart layers before the callback is set. resetAllLayerBySetting calls the
            // same method after removing the indicator layers.
            customChartSetting();

            m_FDTChart.setCallback(new FDTChart.FDTChartCallback()
            {

                @Override
                public void onClickEvent(Layer layer) {
                    syncChartClickEvent(layer);
                }

                @Override
                public void didDrawFinished() {
                }

                @Override
                public void onLongPress(Point point,Point crossPt,String strPrice,Layer.ChartTypeEnum layerType){
                    // A long press shows the intraday readout on tab 0 and the K-bar readout on
                    // any other tab. pointFeedback fills them, and onTouchUp or the bubble's
                    // dismissal hides them.
                    if ( m_symbol != null ) {
                        if ( m_tabControl.getCurrentItem() == 0 ) {
                            m_LlChartData_DC.setVisibility(View.VISIBLE);
                        } else {
                            m_LlChartData_KBAR.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onTouchDown() {

                }

                @Override
                public void onTouchUp() {
                    m_LlChartData_DC.setVisibility(View.GONE);
                    m_LlChartData_KBAR.setVisibility(View.GONE);
                }

                @Override
                public void onLongLongPress(Point touchPt,Point crossPt,String crossPrice,Layer.ChartTypeEnum layerType) {
                    // A cross price that is not a number cancels the bubble. Otherwise the price
                    // is stored after a round trip through double, so "12.50" becomes "12.5".
                    try {
                        double price = Double.parseDouble(crossPrice);
                        m_strOrderPrice =  String.valueOf(price);
                    }
                    catch (Exception ex) {
                        return;
                    }
                    // Button states are refreshed from the updater's current visibility each time,
                    // so the bubble reflects positions at the moment it opens.
                    setButtonStatus(m_symbol.getUpdater().getVisibility());
                    m_popupBubble.show(touchPt);

                }

                @Override
                public void pointFeedback(HashMap<String, String> row)
                {
                    // Rows are routed by Layer-ID. KBarMa, KBarBoll and MoveBar rows feed the
                    // K-bar readout in the else branch, DAILY and "Bar" rows feed the intraday
                    // readout, and rows from any other layer are ignored.
                    if (!row.get("Layer-ID").equals("KBarMa")
                            && !row.get("Layer-ID").equals("KBarBoll")
                            && !row.get("Layer-ID").equals("MoveBar") ) {
                        if ( row.get("Layer-ID").equals("DAILY") || row.get("Layer-ID").equals(m_strBarID)){
                            float lastPrice = (float) CommonUtils.parseDoubleSafe(row.get("Close"));
                            float dcAvgPrice = (float) CommonUtils.parseDoubleSafe(row.get("Avg"));
                            if ( !CommonUtils.StringChecks.isNullOrEmpty(row.get("Time"))){
                                String timeText = row.get("Time").replace(" ","\n");
                                m_fdttv_time_dc.setText(timeText);
                            }
                            m_fdttv_dc_price_data.setFDTText(row.get("Close"));
                            m_fdttv_dc_volume_data.setFormat(FDTTextView.FORMAT.NONE);
                            m_fdttv_dc_volume_data.setFDTText(row.get("Volumn"));
                            m_fdttv_dc_avgprice_data.setFDTText(row.get("Avg"));

                            float yesterdayClosePrice = (float) m_symbol.getYesterdayClose();
                            if ( yesterdayClosePrice != 0 ){
                                // Change against yesterday's close, in percent with two decimals:
                                // a close of 101.5 over 100 gives 1.5 and shows "1.50%". A zero
                                // yesterday close shows "0.00%" instead of dividing by zero.
                                m_fdttv_dc_updown_data.setFDTText(String.format("%.2f",(lastPrice - yesterdayClosePrice)*100/yesterdayClosePrice)+"%");
                            }
                            else{
                                m_fdttv_dc_updown_data.setFDTText("0.00%");
                            }
                            setDiffColor(m_fdttv_dc_price_data,yesterdayClosePrice,lastPrice);
                            setDiffColor(m_fdttv_dc_updown_data,yesterdayClosePrice,lastPrice);

                            // The average price is coloured against yesterday's close, like the
                            // price, not against the current price.
                            setDiffColor(m_fdttv_dc_avgprice_data,yesterdayClosePrice,dcAvgPrice);
                            if (m_symbol!=null&&m_symbol.getProvider().getMarket() == AppSettings.Market.FX){
                                m_fdttv_dc_price_data.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                                m_fdttv_dc_avgprice_data.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                                m_fdttv_dc_updown_data.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                            }
                        }
                    }
                    else{
                        // K-bar values are parsed with parseDoubleSafe only for colouring; the raw
                        // row strings are what is displayed. Each bar is compared with the row's
                        // own BeforeClose rather than with the symbol's yesterday close.
                        float yesterdayclose = (float) CommonUtils.parseDoubleSafe(row.get("BeforeClose"));
                        float high =(float) CommonUtils.parseDoubleSafe(row.get("High"));
                        float low =(float) CommonUtils.parseDoubleSafe(row.get("Low"));
                        float open =(float) CommonUtils.parseDoubleSafe(row.get("Open"));
                        float close = (float) CommonUtils.parseDoubleSafe(row.get("Close"));
                        m_TvOpen.setFDTText(row.get("Open"));
                        m_TvHigh.setFDTText(row.get("High"));
                        m_TvLow.setFDTText(row.get("Low"));
                        m_TvClose.setFDTText(row.get("Close"));
                        if ( !CommonUtils.StringChecks.isNullOrEmpty(row.get("Time"))){
                            String timeText = row.get("Time").replace(" ","\n");
                            m_fdttv_time.setText(timeText);
                        }

                        if ( yesterdayclose != 0 ){
                            m_fdttv_updowm_data.setFDTText(String.format("%.2f",(close - yesterdayclose)*100/yesterdayclose)+"%");
                        } else {
                            m_fdttv_updowm_data.setFDTText("0.00%");
                        }
                        Resources res = BaseApplication.getInstance().getResources();
                        m_fdttv_updowm_volume_data.setFormat(FDTTextView.FORMAT.NONE);
                        m_fdttv_updowm_volume_data.setDigit(0);
                        // FX and US symbols show the price change in place of volume. The
                        // difference close minus BeforeClose, such as 1.1050 - 1.1000 = 0.0050, is
                        // formatted to the symbol's decimal count and combined by formatValue with
                        // the symbol's yesterday-close text. The title switches to the
                        // price-difference label.
                        if(m_symbol != null && (m_symbol.getProvider().getMarket() == AppSettings.Market.FX || m_symbol.getSubMarket() == AppSettings.SubMarket.US)){
                            int digit = m_symbol.getDecimal();
                            String lastStr = CommonUtils.formatFixed(m_symbol.getYesterdayClose(),digit);
                            String diffStr = CommonUtils.formatFixed(close - yesterdayclose,digit);
                            String str = m_symbol.formatValue(lastStr,diffStr);
                            m_fdttv_updowm_volume_data.setFDTText(str);
                            m_TvVolumeTitle.setText(res.getText(R.string.singelpricediff));
                            setDiffColor(m_fdttv_updowm_volume_data,yesterdayclose,close);
                        } else {
                            m_fdttv_updowm_volume_data.setFDTText(row.get("Volumn"));
                            m_TvVolumeTitle.setText(res.getText(R.string.singelvolume));
                        }

                        setDiffColor(m_fdttv_updowm_data,yesterdayclose,close);
                        setDiffColor(m_TvOpen,yesterdayclose,open);
                        setDiffColor(m_TvHigh,yesterdayclose,high);
                        setDiffColor(m_TvLow,yesterdayclose,low);
                        setDiffColor(m_TvClose,yesterdayclose,close);
                        if (m_symbol!=null&&m_symbol.getProvider().getMarket() == AppSettings.Market.FX){
                            m_TvOpen.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                            m_TvHigh.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                            m_TvLow.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                            m_TvClose.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                        }
                    }
                }

                @Override
                public void showLoadingBar( final boolean show, final float pChartLeft )
                {
                    // The callback can arrive after the fragment has left its activity; in that
                    // case nothing is drawn.
                    Activity act = getActivity();
                    if ( act == null ) {
                        return;
                    }

                    act.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)m_rlayout_progressbar.getLayoutParams();
                            float top;
                            // The spinner sits at 40% of the chart height, raised by
                            // BaseApplication.dpToPx(18), with its left edge at pChartLeft. If
                            // that conversion gives 36 px, a 500 px chart puts it 200 - 36 = 164
                            // px from the top.
                            top = (m_FDTChart.getHeight() * .4f) - BaseApplication.dpToPx(18);
                            llp.setMargins((int) pChartLeft, (int) top, 0, 0);
                            m_rlayout_progressbar.setLayoutParams(llp);

                            m_rlayout_progressbar.setVisibility( show ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            });

            m_SubTitle = (FDTTextView) rootView.findViewById(R.id.fdttv_sub_title);
            // FX hides the subtitle; other markets switch the header price fields to FORMAT.NONE.
            if(m_symbol.getProvider().getMarket() == AppSettings.Market.FX){
                m_SubTitle.setVisibility(View.GONE);
            }else{
                m_fdtTvLast.setFormat(FDTTextView.FORMAT.NONE);
                m_fdtTvChg.setFormat(FDTTextView.FORMAT.NONE);
                m_fdtTvAsk.setFormat(FDTTextView.FORMAT.NONE);
                m_fdtTvBid.setFormat(FDTTextView.FORMAT.NONE);
                m_SubTitle.setVisibility(View.VISIBLE);
            }
            // setSubTitle sets the subtitle's text, then sets its visibility again from whether
            // that text is empty.
            setSubTitle();
            initQuoteView(rootView);
            return rootView;
        }

        @Override
        public void onDestroy() {
            // Removes the pending clock tick, so the handler chain stops with the fragment.
            mSetTimeHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }

        @Override
        public boolean onBackPress() {
          return false;
        }

        /**
         * Login test against LoginCenter.LoginState.LOGIN_OK. On failure it posts a request to the
         * network manager, on the UI thread, to show a view, and returns false.
         */
        public boolean isLogin(){
            boolean isLogin = ForexApplication.getInstance2().getDataManager().getStore().getLoginState() == LoginCenter.LoginState.LOGIN_OK ;
            if(!isLogin){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseApplication.getInstance().getNetworkManager().showView(70001,null,false);
                    }
                });
            }
            return isLogin;
        }

        /**
         * Opens the buy or sell popup for an order-book tap. The field's price must parse and be
         * non-zero, otherwise nothing happens. A sell on a stock is refused with a toast when the
         * symbol has no holding and its updater reports no quantity; other market kinds are not
         * checked.
         */
        public void makeOrder(OrderInfo.OrderSide side,int field){
            try{
                double price = Double.parseDouble(getOrderBookOrderPrice(field));
                if ( price == 0.0 ){
                    return;
                }
            }catch(Exception e){
                return;
            }
            // Stored for the order type setters, which compare it with the reference price.
            m_strOrderPrice = getOrderBookOrderPrice(field);
            if ( side == OrderInfo.OrderSide.SELL ){
                QuoteSymbol symbol = getSymbol();
                if ( !symbol.hasHolding() && symbol.getMarketKind() == AppSettings.MarketKind.Stock && !symbol.getUpdater().hasQuantity() ){
                    new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.order_book_pos_error_msg));
                    return;
                }
            }
            if(side == OrderInfo.OrderSide.BUY){
                showBuyOrderPopup();
            }else if(side == OrderInfo.OrderSide.SELL){
                showSellOrderPopup();
            }
        }

        protected Popup_Horizontal_Order createOrderPopup(Context pContext,String title){
            return new Popup_Horizontal_Order(pContext,title);
        }

        /**
         * Renders one quote field into the cell mapped by fieldID; ids with no case return without
         * effect. Each order-book level uses separate ids for price and volume: 20101 bid-1 price,
         * 20111 bid-1 volume, 20102 ask-1 price, 20112 ask-1 volume. The text is written first,
         * then the colour and background unless suppressed.
         */
        protected void updateQuote(int fieldID, String displayData, AppDefine.ColorDef dataColor, AppDefine.ColorDef bdColor) {

            FDTTextView tv = null;
            switch(fieldID){
                case 31:
                    tv = m_fdtTvLast;
                    // Field 31 also becomes the order popup's current price, so that popup must
                    // already exist.
                    m_popupOrder.setCurrentPrice(displayData);
                    break;

                case 132:
                    tv = m_fdtTvBid;
                    break;

                case 133:
                    tv = m_fdtTvAsk;
                    break;

                case 20004:
                    tv = m_fdtTvChg;
                    break;

                case 20005:
                    tv = m_fdtTvChgPct;
                    break;

                case 14:
                    tv = m_txt_volume;
                    break;

                case 20101:
                    tv = mTxtBid1Price;
                    break;
                case 20103:
                    tv = mTxtBid2Price;
                    break;
                case 20105:
                    tv = mTxtBid3Price;
                    break;
                case 20107:
                    tv = mTxtBid4Price;
                    break;
                case 20109:
                    tv = mTxtBid5Price;
                    break;
                case 20121:
                    tv = mTxtBid6Price;
                    break;
                case 20123:
                    tv = mTxtBid7Price;
                    break;
                case 20125:
                    tv = mTxtBid8Price;
                    break;
                case 20127:
                    tv = mTxtBid9Price;
                    break;
                case 20129:
                    tv = mTxtBid10Price;
                    break;

                case 20111:
                    tv = mTxtBid1Volume;
                    break;
                case 20113:
                    tv = mTxtBid2Volume;
                    break;
                case 20115:
                    tv = mTxtBid3Volume;
                    break;
                case 20117:
                    tv = mTxtBid4Volume;
                    break;
                case 20119:
                    tv = mTxtBid5Volume;
                    break;

                case 20131:
                    tv = mTxtBid6Volume;
                    break;
                case 20133:
                    tv = mTxtBid7Volume;
                    break;
                case 20135:
                    tv = mTxtBid8Volume;
                    break;
                case 20137:
                    tv = mTxtBid9Volume;
                    break;
                case 20139:
                    tv = mTxtBid10Volume;
                    break;

                case 20102:
                    tv = mTxtAsk1Price;
                    break;
                case 20104:
                    tv = mTxtAsk2Price;
                    break;
                case 20106:
                    tv = mTxtAsk3Price;
                    break;
                case 20108:
                    tv = mTxtAsk4Price;
                    break;
                case 20110:
                    tv = mTxtAsk5Price;
                    break;

                case 20122:
                    tv = mTxtAsk6Price;
                    break;
                case 20124:
                    tv = mTxtAsk7Price;
                    break;
                case 20126:
                    tv = mTxtAsk8Price;
                    break;
                case 20128:
                    tv = mTxtAsk9Price;
                    break;
                case 20130:
                    tv = mTxtAsk10Price;
                    break;

                case 20112:
                    tv = mTxtAsk1Volume;
                    break;
                case 20114:
                    tv = mTxtAsk2Volume;
                    break;
                case 20116:
                    tv = mTxtAsk3Volume;
                    break;
                case 20118:
                    tv = mTxtAsk4Volume;
                    break;
                case 20120:
                    tv = mTxtAsk5Volume;
                    break;

                case 20132:
                    tv = mTxtAsk6Volume;
                    break;
                case 20134:
                    tv = mTxtAsk7Volume;
                    break;
                case 20136:
                    tv = mTxtAsk8Volume;
                    break;
                case 20138:
                    tv = mTxtAsk9Volume;
                    break;
                case 20140:
                    tv = mTxtAsk10Volume;
                    break;
            }
            if ( tv == null ) {
                return;
            }
            // Field 20004 gets an opening parenthesis and 20005 a closing one. For example,
            // "+0.25" shows as "(+0.25" and "1.20%" as "1.20%)".
            if ( fieldID == 20004 ) {
                tv.setFDTText("(" + displayData);
            } else {
                if ( fieldID == 20005 ) {
                    tv.setFDTText( displayData + ")");
                } else {
                    tv.setFDTText( displayData );
                }
            }
            // Field 14, the m_txt_volume cell, returns before colouring and keeps its layout
            // colours.
            if ( fieldID == 14 || fieldID == 20025 || fieldID == 746 ) {
                return;
            }
            // A null text colour, or a NONE background, leaves the previous colour in place.
            if ( dataColor != null ) {
                tv.setTextColor( dataColor.getColor() );
            }

            if ( bdColor != AppDefine.ColorDef.NONE ) {
                tv.setBackgroundColor(bdColor.getColor());
            }
        }

        /**
         * Sets the width percentage of a view whose parent is a PercentRelativeLayout; the cast
         * fails for any other parent. requestLayout applies the new width.
         */
        private void setLayoutParamWidthPercent(ViewGroup v, float p){
            PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams)v.getLayoutParams();
            lp.getPercentLayoutInfo().widthPercent = p;
            v.requestLayout();
        }

        /**
         * Order-book subscription whose depth follows getQuoteLevel. refQuote uses it to subscribe
         * and unRefQuote to unsubscribe.
         */
        protected QuoteSubscription getSubscribeQuoteObject() {
            QuoteSubscription quoteSubscription = new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER,getQuoteLevel());
            quoteSubscription.setLevel(m_symbol.getProvider());
            return quoteSubscription;
        }

        /**
         * Maps the identity type to a depth: 10 or more gives LV10, 5 to 9 gives LV5, and anything
         * lower gives LV1. For example, 7 gives LV5 and 0 gives LV1.
         */
        private AppDefine.SubscribeQuoteType getQuoteLevel(){
            AppDefine.SubscribeQuoteType subscribeQuoteType = AppDefine.SubscribeQuoteType.ORDER_BOOK_LV1;
            int level = m_symbol.getIdentityType();
            if(level >= 10){
                subscribeQuoteType = AppDefine.SubscribeQuoteType.ORDER_BOOK_LV10;
            }else if(level >= 5){
                subscribeQuoteType = AppDefine.SubscribeQuoteType.ORDER_BOOK_LV5;
            }
            return subscribeQuoteType;
        }

        /**
         * Redraws every field the symbol already holds, then asks for fresh data. A symbol with
         * identity type 0 gets a one-time requestQuote; any other gets a streaming subscription at
         * its order-book depth. Called from onResume, the refresh button, m_PopupDismissListener
         * and the reconnect event.
         */
        private void refQuote(){
            updateQuote(m_symbol,null,m_symbol.getFieldKeys());
            if(!(m_symbol.getIdentityType() != 0)) {
                m_symbol.requestQuote();
            } else {
                ArrayList<String> symList= new ArrayList<String>();
                symList.add(m_symbol.getSymbolCode());
                ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(symList, null, getSubscribeQuoteObject());
            }
        }
        
        /**
         * Unsubscribes by passing the code as the second list. It builds the same subscription
         * object as refQuote, so the depth matches the one subscribed.
         */
        private void unRefQuote( String pSymbolCode)
        {
        	ArrayList<String> symList= new ArrayList<String>();
            symList.add(pSymbolCode);
            ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes(null, symList, getSubscribeQuoteObject());
        }

        /**
         * Removes the indicator layers by id, including MoveBar, and lets customChartSetting add
         * them again from the current settings.
         */
        private void resetAllLayerBySetting(){
            m_FDTChart.removeLayer("KBarMa");
            m_FDTChart.removeLayer("KBarBoll");
            m_FDTChart.removeLayer("KDJ");
            m_FDTChart.removeLayer("MACD");
            m_FDTChart.removeLayer("RSI");
            m_FDTChart.removeLayer("MoveBar");
            customChartSetting();
        }

        /**
         * Layer for the top chart area, built on a copy of the rect so the caller's RectF is not
         * shared. The X axis is hidden when rect.bottom is not greater than UpLayerHeight.
         */
        @Override
        protected void addTopLayer(Layer.ChartTypeEnum type,String strID,RectF rect){
            Layer layer = new Layer(type,new RectF(rect.left,rect.top,rect.right,rect.bottom),strID);
            layer.setColor( BaseApplication.getInstance().getResources().getColor(R.color.portfolio_chart_line_color));
            layer.needCrossLine( true );
            layer.setCrossOutter(true);
            layer.setIsShowOutRect(true);
            layer.setNeedFloatIndicatorText( true );
            layer.setIsNeedUpDownSpace(true);
            layer.setIsShowMaxMinArrow(true);

            layer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
            if(rect.bottom <= UpLayerHeight){
                layer.setIsShowXAxis(false);
            }
            m_FDTChart.addLayer(layer);
        }

        /**
         * Layer for the lower panel, placed at the DownLayerTop/DownLayerHeight rect across the
         * full width. Only MoveBar layers go without the floating indicator text.
         */
        @Override
        protected void addButtomLayer(Layer.ChartTypeEnum type,String strID){
            Layer layer = new Layer(type,new RectF(0,DownLayerTop,1,DownLayerHeight),strID);
            layer.needCrossLine( true );
            layer.setCrossOutter(true);
            layer.isShowLayer(true);
            layer.setNeedFloatIndicatorText( type != Layer.ChartTypeEnum.MoveBar );
            layer.setIsShowOutRect( true );
            layer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
            m_FDTChart.addLayer(layer);
        }

        /**
         * Entry point for quote events. It ignores other symbols, then, on the UI thread, pushes
         * every listed field through the per-field updateQuote. The trade detail list is fed only
         * while its container is visible; pkt is null when called from refQuote or a
         * SymbolReference event.
         */
        private void updateQuote(final QuoteSymbol tSymbol,final QuoteUpdatePacket pkt,final Set<Integer> tFieldID){
            if ( tSymbol.getSymbolCode().compareTo(m_strSymbolCode) == 0 ){
                runOnUiThread(new Runnable(){
                    public void run() {
                        for( Integer fieldID : tFieldID )
                        {
                            updateQuote( fieldID, tSymbol.getFieldValue(fieldID), tSymbol.getColorFor(fieldID), tSymbol.getBgColorFor(fieldID) );
                        }
                        if(m_TradeDetailContainer.getVisibility() == View.VISIBLE){
                            m_TradeDetailView.onQuoteUpdate(m_symbol,pkt,tFieldID);
                        }
                    }
                });
            }
        }

        /**
         * Quote field updates from the quote event bus registered in onResume.
         */
        public void onEvent( QuoteDataManager.QuoteUpdateData e ) {
            updateQuote(e.symbol, e.packet, e.fields);
        }

        /**
         * Reference updates redraw only field 31, the last price.
         */
        public void onEvent( QuoteDataManager.SymbolReference e ) {
            updateQuote( e.symbol, null, new HashSet<Integer>(Collections.singletonList(31)) );
        }

        /**
         * Transaction batches go straight to the trade detail list on the UI thread, tagged with
         * this page's symbol code. They are not filtered by symbol here.
         */
        public void onEvent(final QuoteDataManager.TransactionBatch e){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_TradeDetailView.onTransactionUpdate(m_strSymbolCode,e.items,!e.isTransactionIdEmpty());
                }
            });
        }

        /**
         * Sets the bubble's Close enabling and panel visibility from an order-button state; Close
         * is enabled only for VISIBLE on a tradable symbol. The Close panel first follows whether
         * the updater has quantity. For stocks the state then overrides that. For futures on a
         * cash-ratio account, Buy is hidden unless the symbol holds a short position.
         */
        protected void setButtonStatus( OrderButton.OrderButtonState state ) {
            View panelTv = m_vClossPanel.findViewById(R.id.quote_detail_orient_bubble_tv_closs);

            if(state == null||state == OrderButton.OrderButtonState.INVISIBLE){
                CommonUtils.setEnabledRecursive(panelTv, false);
            }
            else if(state == OrderButton.OrderButtonState.DISABLE){
                CommonUtils.setEnabledRecursive(panelTv, false);
            }
            else if(state==OrderButton.OrderButtonState.VISIBLE){
                CommonUtils.setEnabledRecursive(panelTv, m_symbol.isTradable());
            }

            if(m_symbol.getUpdater().hasQuantity()) {
                m_vClossPanel.setVisibility(View.VISIBLE);
            } else {
                m_vClossPanel.setVisibility(View.GONE);
            }

            if(m_symbol.getMarketKind() == AppSettings.MarketKind.Stock){
                if(state == null||state == OrderButton.OrderButtonState.INVISIBLE){
                    m_vSellPanel.setVisibility(View.GONE);
                    m_vClossPanel.setVisibility(View.GONE);
                }
                else if(state == OrderButton.OrderButtonState.DISABLE){
                    m_vSellPanel.setVisibility(View.GONE);
                    m_vClossPanel.setVisibility(View.GONE);
                }
                else if(state==OrderButton.OrderButtonState.VISIBLE){
                    m_vSellPanel.setVisibility(View.VISIBLE);
                    m_vClossPanel.setVisibility(View.VISIBLE);
                }
                // Stocks with sub-market None keep Sell visible whenever the provider's account
                // has pooling enabled, even for an INVISIBLE or DISABLE state.
                if(m_symbol.getSubMarket() == AppSettings.SubMarket.None){
                    Account account = DataManager.getInstance().getOrderManager().getAccountOf(m_symbol.getProvider());
                    if(account!= null && account.isPoolEnabled()){
                        m_vSellPanel.setVisibility( View.VISIBLE );
                    }
                }
            }else if(m_symbol.getMarketKind() == AppSettings.MarketKind.Futures){
                Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().getAccountOf(m_symbol.getProvider());
                if(account!= null && account.isCashRatioSet()){
                    if(m_symbol.getUpdater().hasQuantity()&&m_symbol.getUpdater().getDominantSide() == OrderInfo.OrderSide.SELL){
                        m_tvBuy.setVisibility(View.VISIBLE);
                    }else{
                        m_tvBuy.setVisibility(View.GONE);
                    }
                }else{
                    m_tvBuy.setVisibility(View.VISIBLE);
                }
            }
        }
        /**
         * Horizontal order popup created in onCreateView. It also receives the live last price
         * from updateQuote and is dismissed in onPause.
         */
        protected Popup_Horizontal_Order m_popupOrder;

        protected void showOrderPopup( Popup_Horizontal_Order.HorizontalOrder order) {
            m_popupOrder.show( order );
        }

        /**
         * Stores the ex-right mode as text; updateChartExemp reads it back with getPrefInt from
         * the same cache name.
         */
        private void saveExright(String pValue){
            PrefCache.getInstance().putPref("preference_exright", pValue,PrefConstants.cacheName);
        }

        /**
         * Opens a new buy order at the bubble or order-book price. The bubble closes first;
         * without a login, or without an account for the symbol's provider and sub-market, a toast
         * appears instead. The order starts at price "0.0", and setOrderTypeBuyBsside replaces
         * that with a limit or trigger price when m_strOrderPrice is set.
         */
        private void showBuyOrderPopup() {
            m_popupBubble.dismiss();
            boolean isUserLoggedIn = ForexApplication.getInstance2().getDataManager().getStore().getLoginState().getValue() == '0';
            if(!isUserLoggedIn){
                String Login_Fail_hint = BaseApplication.getInstance().getString(R.string.popup_horiziontal_login);
                new ToastTask().execute(Login_Fail_hint);
            }
            else{
                Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().resolveAccount(m_symbol.getProvider(),m_symbol.getSubMarket());
                if(account == null){
                    String Login_Fail_hint = BaseApplication.getInstance().getString(R.string.popup_horiziontal_login);
                    new ToastTask().execute(Login_Fail_hint);
                }
                else{
                    OrderInfo newOrder = new OrderInfo();
                    newOrder.setSymbol(m_strSymbolCode);
                    newOrder.setSide( OrderInfo.OrderSide.BUY );
                    newOrder.setAccountNo(account.getAccountId());
                    newOrder.setOperation( OrderInfo.OrderOperation.NEW );
                    newOrder.setPrice( "0.0" );
                    setOrderTypeBuyBsside(newOrder);
                    showOrderPopup(m_popupOrder.createHorizontalOrder( Popup_Horizontal_Order.HorizontalOrderMode.Buy,
                            newOrder));

                }
            }
        }

        /**
         * Mirror of showBuyOrderPopup for sells; only the side, the order type rule and the popup
         * mode differ.
         */
        private void showSellOrderPopup() {
            m_popupBubble.dismiss();
            boolean isUserLoggedIn = ForexApplication.getInstance2().getDataManager().getStore().getLoginState().getValue() == '0';
            if(!isUserLoggedIn){
                String Login_Fail_hint = BaseApplication.getInstance().getString(R.string.popup_horiziontal_login);
                new ToastTask().execute(Login_Fail_hint);
            }
            else{
                Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().resolveAccount(m_symbol.getProvider(),m_symbol.getSubMarket());
                if(account == null){
                    String Login_Fail_hint = BaseApplication.getInstance().getString(R.string.popup_horiziontal_login);
                    new ToastTask().execute(Login_Fail_hint);
                }
                else{
                    OrderInfo newOrder = new OrderInfo();
                    newOrder.setSymbol(m_strSymbolCode);
                    newOrder.setSide( OrderInfo.OrderSide.SELL );
                    newOrder.setAccountNo(account.getAccountId());
                    newOrder.setOperation( OrderInfo.OrderOperation.NEW );
                    newOrder.setPrice( "0.0" );
                    setOrderTypeSellBsside(newOrder);
                    showOrderPopup( m_popupOrder.createHorizontalOrder( Popup_Horizontal_Order.HorizontalOrderMode.Sell,
                            newOrder) );

                }
          }
        }

        /**
         * Opens a closing order for the updater's whole quantity, after the same login and account
         * checks as the buy and sell popups.
         */
        private void showCloseOrderPopup()
        {
            m_popupBubble.dismiss();
            boolean isUserLoggedIn = ForexApplication.getInstance2().getDataManager().getStore().getLoginState().getValue() == '0';
            if(!isUserLoggedIn){
                String Login_Fail_hint = BaseApplication.getInstance().getString(R.string.popup_horiziontal_login);
                new ToastTask().execute(Login_Fail_hint);
            }
            else{
                Account account = ForexApplication.getInstance2().getDataManager().getOrderManager().resolveAccount(m_symbol.getProvider(),m_symbol.getSubMarket());
                if(account == null){
                    String Login_Fail_hint = BaseApplication.getInstance().getString(R.string.popup_horiziontal_login);
                    new ToastTask().execute(Login_Fail_hint);
                }
                else {
                    OrderInfo newOrder = new OrderInfo();
                    newOrder.setSymbol(m_strSymbolCode);
                    // Close orders carry the full total quantity; the side and order type follow
                    // from the dominant side below.
                    newOrder.setQuantity(m_symbol.getUpdater().getTotalQuantity());
                    newOrder.setAccountNo(account.getAccountId());
                    newOrder.setOperation(OrderInfo.OrderOperation.NEW);
                    newOrder.setPrice("0.0");
                    Popup_Horizontal_Order.HorizontalOrderMode mode;
                    // Closing a long position sells, closing a short position buys
                    if (m_symbol.getUpdater().getDominantSide() == OrderInfo.OrderSide.BUY) {
                        mode = Popup_Horizontal_Order.HorizontalOrderMode.CloseSell;
                        newOrder.setSide(OrderInfo.OrderSide.SELL);
                        setOrderTypeSellBsside(newOrder);
                    } else {
                        mode = Popup_Horizontal_Order.HorizontalOrderMode.CloseBuy;
                        newOrder.setSide(OrderInfo.OrderSide.BUY);
                        setOrderTypeBuyBsside(newOrder);
                    }
                    m_popupBubble.dismiss();
                    showOrderPopup(m_popupOrder.createHorizontalOrder(mode, newOrder));
                }
            }
        }

        /**
         * Chooses the subtitle text by market kind. Stocks show the display code and get a market
         * icon; futures in section FI show the chart name from the market unit; everything else
         * shows the display code. The subtitle hides when the resulting text is empty, and
         * setStockIconTag then sets its side icons.
         */
        private void setSubTitle(){
            m_SubTitle.setText(m_symbol.getName());
            if ( m_SubTitle != null ) {
                if ( m_symbol.getMarketKind() == AppSettings.MarketKind.Stock ) {
                    m_SubTitle.setText( m_symbol.getDisplayCode() );
                    QuoteRankList.RankMarket.setMarketIcon( CommonUtils.getSymbolCountry(m_symbol.getSymbolCode()),
                            m_SubTitle );
                }
                else if ( m_symbol.getMarketKind() == AppSettings.MarketKind.Futures ){
                    if ( m_symbol.getSection() == AppDefine.SymSection.FI ) {
                        m_SubTitle.setText( m_symbol.getMarketUnit().getSymbol().getChartName(m_symbol) );
                    }
                    else {
                        m_SubTitle.setText( m_symbol.getDisplayCode() );
                    }
                }
                else {
                    m_SubTitle.setText( m_symbol.getDisplayCode() );
                }
            }
            if ( TextUtils.isEmpty(m_SubTitle.getText()) ) {
                m_SubTitle.setVisibility(View.GONE);
            } else {
                m_SubTitle.setVisibility(View.VISIBLE);
            }
            setStockIconTag(m_symbol);
        }

        /**
         * The left icon comes from the symbol's country and the right tag appears only for
         * HK-connect symbols. A resource id of 0 means no drawable on that side.
         */
        private void setStockIconTag(QuoteSymbol symbol){
            int leftIcon = QuoteRankList.getMarketIcon(CommonUtils.getSymbolCountry(m_symbol.getSymbolCode()));
            int rightIcon = m_symbol.isHkConnect() ? R.drawable.ic_tag_tong : 0;

            m_SubTitle.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
        }

        /**
         * Split layout for non-US stocks and all futures: a price layer on top without an X axis,
         * and a DAILYBAR volume layer below under id "Bar", which pointFeedback recognises. Other
         * symbols use one price area running from UpLayerTop to the bottom.
         */
        @Override
        protected void customDailyChartSetting(){
            if((m_symbol.getMarketKind() == AppSettings.MarketKind.Stock && m_symbol.getSubMarket() != AppSettings.SubMarket.US)
                    || m_symbol.getMarketKind() == AppSettings.MarketKind.Futures){
                basicChartDailySetting(new RectF(0,UpLayerTop,1,UpLayerHeight));
                Layer layer = m_FDTChart.getLayer( "DAILY" );
                if ( layer != null )
                    layer.setIsShowXAxis( false );
                Layer barLayer = new Layer(Layer.ChartTypeEnum.DAILYBAR,
                        new RectF(0, DownLayerTop, 1, DownLayerHeight), "Bar");
                barLayer.needCrossLine(true);
                barLayer.setCrossOutter(true);
                barLayer.setIsShowOutRect(true);
                barLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
                m_FDTChart.addLayer(barLayer);
            }
            else {
                basicChartDailySetting(new RectF(0,UpLayerTop,1,1-UpLayerTop));
            }
        }

        /**
         * Adds the price layer with id "DAILY". Forex gets a shaded MoveLine layer with three Y
         * labels. Others get a DAILY layer and, outside the US, a DAILYAVG average line in the
         * same rect. Symbols outside HK, US and FX use two Y labels on both layers.
         */
        protected void basicChartDailySetting( RectF chartSize){
              if ( m_symbol.getMarketKind() == AppSettings.MarketKind.Forex ) {
                  Layer daily = new Layer(Layer.ChartTypeEnum.MoveLine, new RectF(
                          chartSize.left, chartSize.top, chartSize.right, chartSize.bottom),
                          "DAILY");
                  daily.setColor(BaseApplication.getInstance().getResources().getColor(R.color.portfolio_chart_line_color));
                  daily.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
                  // show more value in Y axis
                  daily.setYTagCount(3);
                  daily.setIsShowOutRect(true);
                  daily.needCrossLine(true);
                  daily.setCrossOutter(true);
                  daily.setIsShowPercentAxis(m_symbol, true);
                  daily.setIsShowShadow(true);
                  m_FDTChart.addLayer(daily);
              } else {
                  Layer daily = new Layer(Layer.ChartTypeEnum.DAILY,new RectF(
                          chartSize.left, chartSize.top, chartSize.right, chartSize.bottom),
                          "DAILY");
                  daily.needCrossLine(true);
                  daily.setCrossOutter(true);
                  daily.setIsShowOutRect(true);
                  daily.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
                  daily.setIsShowPercentAxis(m_symbol,true);
                  AppSettings.SubMarket subMarket = m_symbol.getSubMarket();
                  AppSettings.Market market = m_symbol.getProvider().getMarket();
                  if(subMarket != AppSettings.SubMarket.HK && subMarket != AppSettings.SubMarket.US && market != AppSettings.Market.FX){
                      daily.setYTagCount(2);
                  }

                  daily.setIsNeedUpDownSpace(true);
                  m_FDTChart.addLayer(daily);
                  if(subMarket != AppSettings.SubMarket.US){
                      Layer avgLayer = new Layer(Layer.ChartTypeEnum.AVG, new RectF(
                              chartSize.left, chartSize.top, chartSize.right, chartSize.bottom),
                              "DAILYAVG");
                      avgLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
                      avgLayer.setColor(Color.parseColor("#FFC400"));

                      avgLayer.isShowCoordinate( false );
                      avgLayer.setIsNeedUpDownSpace(true);
                      if(subMarket != AppSettings.SubMarket.HK && subMarket != AppSettings.SubMarket.US && market != AppSettings.Market.FX){
                          avgLayer.setYTagCount(2);
                      }
                      m_FDTChart.addLayer(avgLayer);
                  }
              }
          }

        private Handler m_handler;

        // Bit flags: 1 volume, 2/4 hide refresh control, 8 ask/bid, 0x10 US time, 0x20 hide DC volume, 0x40 hide DC average price
        private void showSymbolInfo(int type){
            m_llayout_volume.setVisibility((type&VOLUME_LAYER) == VOLUME_LAYER?View.VISIBLE:View.GONE);
            m_rlayout_ask_bid.setVisibility((type&RSI_LAYER)==RSI_LAYER?View.VISIBLE:View.GONE);

            // The refresh control is set up only when neither bit 2 nor bit 4 is set. Symbols with
            // identity type 0 get one-time quotes, so their refresh button shows; streaming
            // symbols keep its space but hide it.
            if((type&MACD_LAYER)!=MACD_LAYER && (type&KDJ_LAYER)!=KDJ_LAYER){
                boolean isRealtime = (m_symbol.getIdentityType() != 0);
                m_refresh_container.setVisibility(!isRealtime?View.VISIBLE:View.INVISIBLE);
                m_iv_refresh.setVisibility(!isRealtime?View.VISIBLE:View.INVISIBLE);
                if(!isRealtime){
                    // Both width sets add up to 1: 0.34 + 0.24 + 0.19 + 0.11 + 0.06 + 0.06 here.
                    // The streaming set moves the refresh column's 0.06 into the time column,
                    // giving 0.17 for time and 0 for refresh.
                    setTitlePercent(0.34f,0.24f,0.19f,0.11f,0.06f,0.06f);
                }else{
                    setTitlePercent(0.34f, 0.24f, 0.19f,0.17f,0.0f,0.06f);
                }
                m_iv_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping refresh swaps the icon for a spinner, re-requests the quote and
                        // refreshes the symbol. After 2000 ms the spinner hides, and the icon
                        // comes back only for identity type 0.
                        m_iv_refresh.setVisibility(View.INVISIBLE);
                        m_refreshIngProgress.setVisibility(View.VISIBLE);
                        refQuote();
                        m_symbol.refresh();
                        m_handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!(m_symbol.getIdentityType() != 0)) {
                                    m_iv_refresh.setVisibility(View.VISIBLE);
                                    m_refreshIngProgress.setVisibility(View.INVISIBLE);
                                } else {
                                    m_iv_refresh.setVisibility(View.INVISIBLE);
                                    m_refreshIngProgress.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 2000);
                    }
                });
            }

            // Bit 0x10 chooses between the local and US time rows; exactly one of them is visible.
            m_llayout_time_local.setVisibility((type&0x0010) == 0x0010?View.GONE:View.VISIBLE);
            m_llayout_time_us.setVisibility((type&0x0010)== 0x0010?View.VISIBLE:View.GONE);

            m_llayout_dc_volume.setVisibility((type&0x0020)==0x0020?View.GONE:View.VISIBLE);
            m_llayout_dc_avgprice.setVisibility((type&0x0040)==0x0040?View.GONE:View.VISIBLE);
        }

        /**
         * Applies six width fractions to the control, last price, symbol info, time, refresh and
         * close containers, in that argument order.
         */
        private void setTitlePercent(float pWidth0,float pWidth1,float pWidth2,float pWidth3,float pWidth4,float pWidth5){
            setLayoutParamWidthPercent(m_control_container,pWidth0);
            setLayoutParamWidthPercent(m_last_container,pWidth1);
            setLayoutParamWidthPercent(m_symbolinfo_container,pWidth2);
            setLayoutParamWidthPercent(m_time_container,pWidth3);
            setLayoutParamWidthPercent(m_refresh_container,pWidth4);
            setLayoutParamWidthPercent(m_llayout_close,pWidth5);
        }

        /**
         * Colours the MA and BOLL labels by bits 1 and 2 of index. Each label shows only when its
         * m_ma_on or m_boll_on flag is set, and the divider shows when either flag is.
         */
        @Override
        protected void setIndicatorMaBollTextSelected(int index){

            int select_color = (BaseApplication.getInstance().getResources().getColor(R.color.color_FF4A86EA));
            int endabled_color = (BaseApplication.getInstance().getResources().getColor(R.color.color_FF333333));
            m_txt_ma_indicator.setTextColor((index&1)==1?select_color:endabled_color);
            m_txt_boll_indicator.setTextColor((index&2)==2?select_color:endabled_color);
            m_line_ma_boll.setVisibility(m_ma_on||m_boll_on?View.VISIBLE:View.GONE);

            m_txt_ma_indicator.setVisibility(m_ma_on?View.VISIBLE:View.GONE);
            m_txt_boll_indicator.setVisibility(m_boll_on?View.VISIBLE:View.GONE);
        }

        /**
         * Colours the lower-panel labels by bits 1, 2, 4 and 8 of index. Volume is offered only
         * for stocks and futures; MACD, KDJ and RSI follow their own on flags.
         */
        @Override
        protected void setIndicatorTextSelected(int index){
            int select_color = (BaseApplication.getInstance().getResources().getColor(R.color.color_FF4A86EA));
            int endabled_color = (BaseApplication.getInstance().getResources().getColor(R.color.color_FF333333));
            m_txt_volume_indicator.setTextColor((index&1)==1?select_color:endabled_color);
            m_txt_macd_indicator.setTextColor((index&2)==2?select_color:endabled_color);
            m_txt_kdj_indicator.setTextColor((index&4)==4?select_color:endabled_color);
            m_txt_rsi_indicator.setTextColor((index&8)==8?select_color:endabled_color);

            m_txt_volume_indicator.setVisibility(m_symbol.isStockOrFutures()?View.VISIBLE:View.GONE);
            m_txt_macd_indicator.setVisibility(m_macd_on?View.VISIBLE:View.GONE);
            m_txt_kdj_indicator.setVisibility(m_kdj_on?View.VISIBLE:View.GONE);
            m_txt_rsi_indicator.setVisibility(m_rsi_on?View.VISIBLE:View.GONE);
        }

        /**
         * Index 0 hides the three ex-right tabs. Any other value shows them and colours them by
         * bit 1 for none, 2 for after and 4 for before, so the values 1, 2 and 4 that callers pass
         * highlight exactly one tab.
         */
        private void setExempIndicatorTextSelected(int index){
            if ( index == 0 ) {
                m_tvExempNone.setVisibility(View.GONE);
                m_tvExempBefore.setVisibility(View.GONE);
                m_tvExemptAfter.setVisibility(View.GONE);
            }
            else {
                m_tvExempNone.setVisibility(View.VISIBLE);
                m_tvExempBefore.setVisibility(View.VISIBLE);
                m_tvExemptAfter.setVisibility(View.VISIBLE);
                int select_color = (BaseApplication.getInstance().getResources().getColor(R.color.color_FF4A86EA));
                int endabled_color = (BaseApplication.getInstance().getResources().getColor(R.color.color_FF333333));
                m_tvExempNone.setTextColor((index & 1) == 1 ? select_color : endabled_color);
                m_tvExemptAfter.setTextColor((index & 2) == 2 ? select_color : endabled_color);
                m_tvExempBefore.setTextColor((index & 4) == 4 ? select_color : endabled_color);
            }
        }

        /**
         * Sets, on every chart layer, whether the yesterday-close line shows and what its value
         * is. setChartPeriod turns the line on only for tab 0.
         */
        private void showYesterClose( FDTChart chart, boolean show){
            int layerCount = chart.getLayerSize();
            for(int i = 0;i<layerCount;i++){
                Layer layer =  chart.getLayer(i);
                layer.showYesterClose(show);
                layer.setYesterClose( (float)m_symbol.getYesterdayClose() );
            }
        }

        /**
         * Switches the chart to the period of a tab. Indexes past the end of the label array are
         * ignored, and the tab's label is matched against m_TabsName positions 0 to 7. Each branch
         * cancels the running load, toggles the K-bar layers, sets the chart type and the
         * yesterday-close line, and queries data. The right panel and ex-right tabs are then
         * updated.
         */
        private void setChartPeriod(int tabIndex){
            if (tabIndex >= m_TabsName.length) {
                return;
            }
            String currentName = m_TabsName[tabIndex];
            // Tab 0 hides the K-bar layers and shows yesterday's close. Forex uses CP_1D for this
            // tab and other symbols CP_DC. The subtitle is requested for CP_DC, for which
            // setChartPeriodSubTitle has no label, so it stays empty.
            if(m_TabsName.length > 0 && currentName.equals(m_TabsName[0])){
                m_FDTChart.cancel();
                toggleKbarLayer(false);
                if (m_symbol.getMarketKind() == AppSettings.MarketKind.Forex) {
                    m_FDTChart.setChartType(ChartData.ChartPeriod.CP_1D);
                }
                else {
                    m_FDTChart.setChartType(ChartData.ChartPeriod.CP_DC);
                }
                showYesterClose(m_FDTChart,true);
                m_FDTChart.queryData();

                setChartPeriodSubTitle(ChartData.ChartPeriod.CP_DC);
            }
            else if (m_TabsName.length > 1 && currentName.equals(m_TabsName[1])){
                m_FDTChart.cancel();
                toggleKbarLayer(true);
                m_FDTChart.setChartType(ChartData.ChartPeriod.CP_1H);
                showYesterClose(m_FDTChart,false);
                m_FDTChart.queryData();

                setChartPeriodSubTitle(ChartData.ChartPeriod.CP_1H);
            }
            else if (m_TabsName.length > 2 && currentName.equals(m_TabsName[2])){
                m_FDTChart.cancel();
                toggleKbarLayer(true);
                m_FDTChart.setChartType(ChartData.ChartPeriod.CP_1D);
                showYesterClose(m_FDTChart,false);
                m_FDTChart.queryData();

                setChartPeriodSubTitle(ChartData.ChartPeriod.CP_1D);
            }
            else if (m_TabsName.length > 3 && currentName.equals(m_TabsName[3])){
                m_FDTChart.cancel();
                toggleKbarLayer(true);
                m_FDTChart.setChartType(ChartData.ChartPeriod.CP_1W);
                showYesterClose(m_FDTChart,false);
                m_FDTChart.queryData();

                setChartPeriodSubTitle(ChartData.ChartPeriod.CP_1W);
            }
            else if (m_TabsName.length > 4 && currentName.equals(m_TabsName[4])){
                m_FDTChart.cancel();
                toggleKbarLayer(true);
                m_FDTChart.setChartType(ChartData.ChartPeriod.CP_1M);
                showYesterClose(m_FDTChart,false);
                m_FDTChart.queryData();

                setChartPeriodSubTitle(ChartData.ChartPeriod.CP_1M);
            }
            else if (m_TabsName.length > 5 && currentName.equals(m_TabsName[5])){
                m_FDTChart.cancel();
                toggleKbarLayer(true);
                m_FDTChart.setChartType(ChartData.ChartPeriod.CP_3M);
                showYesterClose(m_FDTChart,false);
                m_FDTChart.queryData();

                setChartPeriodSubTitle(ChartData.ChartPeriod.CP_3M);
            }
            else if (m_TabsName.length > 6 && currentName.equals(m_TabsName[6])){
                m_FDTChart.cancel();
                toggleKbarLayer(true);
                m_FDTChart.setChartType(ChartData.ChartPeriod.CP_1Y);
                showYesterClose(m_FDTChart,false);
                m_FDTChart.queryData();

                setChartPeriodSubTitle(ChartData.ChartPeriod.CP_1Y);
            }
            else if (m_TabsName.length > 7 && currentName.equals(m_TabsName[7])){
                m_FDTChart.cancel();
                toggleKbarLayer(true);
                m_FDTChart.setChartType(ChartData.ChartPeriod.CP_5Y);
                showYesterClose(m_FDTChart,false);
                m_FDTChart.queryData();

                setChartPeriodSubTitle(ChartData.ChartPeriod.CP_5Y);
            }

            // Right panel by chart type: CP_DC shows the order book (bit 2) and any other type
            // shows the indicator list (bit 4), so a forex tab 0, running as CP_1D, shows
            // indicators. Identity type 10 or more also reveals levels 6 to 10. Below 5, both
            // panels hide.
            if(m_FDTChart.getChartType() == ChartData.ChartPeriod.CP_DC){
                int level = m_symbol.getIdentityType();
                if ( level >= 10 ) {
                    m_Bid6_10Container.setVisibility(View.VISIBLE);
                    m_Ask6_10Container.setVisibility(View.VISIBLE);
                    // The ask list is scrolled to its bottom 100 ms later rather than at once,
                    // after the newly shown rows have had a layout pass.
                    m_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_AskScroolView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    },100);

                    showLayoutRight(2);
                }
                else if(level >= 5) {
                    m_Bid6_10Container.setVisibility(View.GONE);
                    m_Ask6_10Container.setVisibility(View.GONE);
                    showLayoutRight(2);
                }
                else{
                    showLayoutRight(0);
                }
            }
            else{
                showLayoutRight(4);
            }

            updateChartExemp();
        }

        /**
         * Restores the saved ex-right mode for symbols that support it. The mode is applied to the
         * chart data of the current chart type, if there is any, and the matching tab is
         * highlighted. With nothing saved, the default 1 is parsed.
         */
        private void updateChartExemp(){
            if ( m_symbol.supportsExright() ){
                m_FDTChart.getChartType();
                int savedType = PrefCache.getInstance().getPrefInt("preference_exright", PrefConstants.cacheName,1);
                ChartData.ExrightMode exMode = ChartData.ExrightMode.parse(savedType);
                ChartData chartData = m_symbol.getChart(m_FDTChart.getChartType());
                if ( chartData != null ) {
                    chartData.setExrightMode(exMode);
                }
                int indicatorSelect;
                // None maps to bit 1, after to bit 2, and any other mode to bit 4.
                if ( exMode == ChartData.ExrightMode.CE_NONE ) {
                    indicatorSelect = 1;
                }
                else {
                    indicatorSelect = exMode == ChartData.ExrightMode.CE_AFTER ? 2 : 4;
                }
                setExempIndicatorTextSelected( indicatorSelect );
            }
        }

        /**
         * Bit 2 shows the five-level quote panel and bit 4 the indicator panel; 0 hides both.
         */
        private void showLayoutRight(int type){
            m_llayout_quotefive.setVisibility((type&2)==2?View.VISIBLE:View.GONE);
            m_llayout_indicator.setVisibility((type&4)==4?View.VISIBLE:View.GONE);
        }

        /**
         * Sets the small period caption. FX uses longer bars for 1D, 1W, 1M and 1Y (15 min, 1 h, 4
         * h, 5 d) than FC, SC and FT (5 min, 15 min, 1 h, 1 w). Other markets, and CP_DC, get an
         * empty caption.
         */
        private void setChartPeriodSubTitle(ChartData.ChartPeriod cp){
            String sub = "";
            switch (m_symbol.getProvider().getMarket()) {
                case FX:
                    switch(cp){
                        case CP_1H:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_1min);
                            break;
                        case CP_1D:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_15min);
                            break;
                        case CP_1W:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_1h);
                            break;
                        case CP_1M:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_4h);
                            break;
                        case CP_3M:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_1d);
                            break;
                        case CP_1Y:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_5d);
                            break;
                        case CP_5Y:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_1m);
                            break;
                        default:
                            break;
                    }
                    break;
                case FC:
                case SC:
                case FT:
                    switch(cp){
                        case CP_1H:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_1min);
                            break;
                        case CP_1D:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_5min);
                            break;
                        case CP_1W:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_15min);
                            break;
                        case CP_1M:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_1h);
                            break;
                        case CP_3M:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_1d);
                            break;
                        case CP_1Y:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_1w);
                            break;
                        case CP_5Y:
                            sub = BaseApplication.getInstance().getString(R.string.chart_period_1m);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            m_tvChartPeriod.setText(sub);
        }

        /**
         * Colours by comparing with a base value: UP when above, DOWN when below, EVEN when equal,
         * and always EVEN when the base is 0. For example, base 10 and value 10.5 give UP.
         */
        private void setDiffColor(FDTTextView tv,float oldValue,float newValue){
            AppDefine.ColorDef color = oldValue == 0?AppDefine.ColorDef.EVEN:(newValue > oldValue?AppDefine.ColorDef.UP:(newValue < oldValue?AppDefine.ColorDef.DOWN:AppDefine.ColorDef.EVEN));
            tv.setTextColor(color.getColor());
        }

        @Override
        public void onAttach( Activity activity ) {
          super.onAttach(activity);
        }

        /**
         * Selects the tab for the remembered period and loads it with setChartPeriod. CP_DC and
         * unmatched values give tab 0, and CP_1H through CP_5Y give tabs 1 to 7.
         */
        @Override
        public void onStart() {
            super.onStart();

            //set default graph
            String defaultType = mStrtChartType;
            if(defaultType.equals("")){
                m_tabControl.setSelected(0);
                setChartPeriod(0);
            }else{
                ChartData.ChartPeriod chartPeriod =ChartData.ChartPeriod.getChartType(defaultType, 2);
                switch(chartPeriod){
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
                        m_tabControl.setSelected(3);
                        setChartPeriod(3);
                        break;
                    case CP_1M:
                        m_tabControl.setSelected(4);
                        setChartPeriod(4);
                        break;
                    case CP_3M:
                        m_tabControl.setSelected(5);
                        setChartPeriod(5);
                        break;
                    case CP_1Y:
                        m_tabControl.setSelected(6);
                        setChartPeriod(6);
                        break;
                    case CP_5Y:
                        m_tabControl.setSelected(7);
                        setChartPeriod(7);
                        break;
                    default:
                        m_tabControl.setSelected(0);
                        setChartPeriod(0);
                }
            }
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        // Event handling
        public void onEvent( QuoteSymbol.SymbolEvent e ) {

            // Identity comparison: only the same QuoteSymbol instance updates the title, here with
            // the full name rather than the twelve-character cut.
            if ( e.symbol == m_symbol ) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        m_TvTitle.setFDTText( m_symbol.getName() );
                    }
                });
            }
        }

        /**
         * On a reconnect for the symbol's market, redraws and re-requests the quote and reloads
         * the chart, but only while a view exists.
         */
        public void onEvent( ConnectManager.ConnectOpenEvent e ) {

            if ( m_symbol.getProvider().isSameMarket( e.quoteInfo ) ) {
                if ( getView() != null ) {
                    refQuote();
                    m_FDTChart.queryData();
                }
            }
        }

        /**
         * The symbol's field e.level is read as the new yesterday close and applied to the KBarMa
         * and DAILY layers. The chart reloads once for each of those layers found.
         */
        public void onEvent( final QuoteDataManager.SymbolLevel e ) {
            final QuoteSymbol tSymbol = e.symbol;
            final int tFieldID = e.level;
            if ( tSymbol != null ) {
                String symcode = tSymbol.getSymbolCode();
                if(symcode!=null&&symcode.equals(m_strSymbolCode)){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            float yesterdayclose = (float)tSymbol.getDoubleValue(tFieldID);
                            Layer kbarMaLayer = m_FDTChart.getLayer("KBarMa");
                            if ( kbarMaLayer != null ) {
                                kbarMaLayer.setYesterClose(yesterdayclose);
                                m_FDTChart.reload(true);
                            }
                            Layer dailyLayer = m_FDTChart.getLayer("DAILY");
                            if(dailyLayer != null){
                                dailyLayer.setYesterClose(yesterdayclose);
                                m_FDTChart.reload(true);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Starts live updates: chart registration, screen tracking, registration with the quote,
         * order and connection event buses, then refQuote. Because the buses are registered before
         * refQuote subscribes, this fragment is already listening when the subscription starts.
         */
        @Override
        public void onResume()
        {
            super.onResume();
            m_FDTChart.register();

            BaseApplication.getInstance().trackScreen(this);
            ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register(this);
            ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
            ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
            refQuote();
        }

        /**
         * Reverses onResume and saves state: records the chart type, unregisters the buses and the
         * chart, cancels loading, unsubscribes the quote and closes both popups.
         */
        @Override
        public void onPause()
        {
            super.onPause();
            mStrtChartType = m_FDTChart.getChartType().getValue();
            // A forex chart on tab 0 runs as CP_1D. Storing CP_DC instead makes onStart return to
            // tab 0 rather than tab 2.
            if(m_tabControl.getCurrentItem() == 0 && m_symbol.getMarketKind() == AppSettings.MarketKind.Forex){
                mStrtChartType = ChartData.ChartPeriod.CP_DC.getValue();
            }
            ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister(this);
            ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
            ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);

            m_FDTChart.unregister();
            m_FDTChart.cancel();
            unRefQuote(m_strSymbolCode);

            m_popupBubble.dismiss();
            m_popupOrder.dismiss();
        }

        @Override
        public void loginOK()
        {
        }

        /**
         * For buys outside live trading, a price at or below the reference becomes a limit order,
         * and a higher price a stop-market order triggered at that price. With a reference of
         * 10.00, 9.80 gives LIMIT 9.80 and 10.20 gives MARKET with trigger 10.20. Live trading
         * always uses limit, and a null price leaves the order unchanged.
         */
        private void setOrderTypeBuyBsside(OrderInfo order) {
            if(m_strOrderPrice!=null){
                if(DataManager.getInstance().getStore().isLiveTrade()){
                    setOrderTypeLimit(order);
                }
                else{
                    double mPrice = Double.parseDouble(m_strOrderPrice);
                    if ( mPrice <= getRefPrice() ) {
                        setOrderTypeLimit(order);
                    }
                    else {
                        setOrderTypeMarket(order);
                    }
                }
            }

        }

        /**
         * Sells mirror the buy rule. With a reference of 10.00, 10.20 gives LIMIT 10.20 and 9.80
         * gives MARKET with trigger 9.80. A price equal to the reference goes to market here, but
         * to limit for buys.
         */
        private void setOrderTypeSellBsside(OrderInfo order) {
            if(m_strOrderPrice!=null){
                if(DataManager.getInstance().getStore().isLiveTrade()){
                    setOrderTypeLimit(order);
                }else{
                    double mPrice = Double.parseDouble(m_strOrderPrice);
                    if ( mPrice <= getRefPrice() ) {
                        setOrderTypeMarket(order);
                    }
                    else {
                        setOrderTypeLimit(order);
                    }
                }

            }
        }

        /**
         * SDMA limit order at the stored price, rounded by the symbol for the order's side, so the
         * side must be set before this is called.
         */
        private void setOrderTypeLimit(OrderInfo order) {
            order.setStrategy( OrderInfo.OrderStrategy.SDMA );
            order.setOrderType( OrderInfo.OrderType.LIMIT );
            order.setPrice(m_symbol.roundPriceText(m_strOrderPrice, order.getSide()));
        }

        /**
         * STOP-strategy market order. The rounded price goes into the trigger price, and the
         * order's price stays "0.0".
         */
        private void setOrderTypeMarket(OrderInfo order) {
            order.setStrategy( OrderInfo.OrderStrategy.STOP );
            order.setOrderType( OrderInfo.OrderType.MARKET );
            order.setTriggerPrice( m_symbol.roundPriceText(m_strOrderPrice, order.getSide()) );
        }

        // Last price, falling back to field 140 when no last price is available
        private double getRefPrice() {
            double val = m_symbol.getDoubleValue(31);
            if (val == 0.0) {
                val = m_symbol.getDoubleValue(140);
            }
            return val;
        }

        private QuoteSymbol getSymbol(){
            return this.m_symbol;
        }
    }
    }
