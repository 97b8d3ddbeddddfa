/*
 * A popup panel that shows a symbol's open, high, low and amount figures above a two-page
 * ViewPager of charts, slides and fades in when shown, and hides when the grey area is touched.
 * The constructors inflate the layout and start hidden. setSymboCodeList (through refresh)
 * resolves symbol codes via DataManager, records the market and builds both charts in initPager.
 * show then passes a symbol to updateQuote, which fills the text fields and, when the symbol
 * changes, pushes its previous close into the chart layers and re-queries both charts. Chart
 * layers are created under the name constants below and later looked up by the same names, so
 * refresh must run before show, updateQuote or queryChart.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.control.ViewPager.PagerIndicator;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Popup_Portfolio_Expand extends RelativeLayout
{
    /**
     * Listener told after dismiss has already hidden the view.
     */
    public interface IPopup_Portfolio_Expand
    {
         void onDismiss();
    }
    
    private View                   m_vRoot;
    /**
     * Area below the content; init makes touching it dismiss the popup, and animation also
     * animates it.
     */
    private View                   m_vGreyPanel;
    private FDTTextView            m_tvOpen;
    private FDTTextView            m_tvHigh;
    private FDTTextView            m_tvLow;
    private FDTTextView            m_tvAmount;
    private PagerIndicator         m_indicator;
    private ViewPager              m_pager;
    
    /**
     * Page 0 and page 1 of the pager, both recreated on every initPager call, so references taken
     * earlier go stale after a refresh.
     */
    private FDTChart               m_chartPageOne;
    private FDTChart               m_chartPageTow;
    private ChartAdapter           mAdapter;
    
    /**
     * Symbols that updateQuote accepts; refresh appends to it and setSymboCodeList clears it
     * first. initDailyChart and initTotalChart read element 0, so it must be non-empty when
     * initPager runs, or get(0) throws IndexOutOfBoundsException.
     */
    private ArrayList<QuoteSymbol> m_listSymbol           = new ArrayList<QuoteSymbol>();
    /**
     * Set to null by refresh and compared against in updateQuote to decide whether the charts need
     * new data; refreshChart reads its symbol code.
     */
    private QuoteSymbol            m_symbolCurrent;
    /**
     * Chooses the chart layout in initPager, the amount panel visibility and the period labels.
     */
    private AppSettings.Market     m_AppMarket;
    private View                   m_ViewAmountPanel;
    
    private IPopup_Portfolio_Expand m_callback;
    
    public Popup_Portfolio_Expand(Context context)
    {
        super(context);
        init(context);
    }
    
    public Popup_Portfolio_Expand(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    public Popup_Portfolio_Expand(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Both views start 80dp higher, converted to pixels, and fully transparent, then slide into
     * place and fade in over the same duration. The grey panel is also stretched to three times
     * its height and shrinks back. AnimationSet(true) makes each set's animations share one
     * interpolator.
     */
    private  void animation(int duration)
    {
        
        //root
        AnimationSet rootAnimation = new AnimationSet(true);
        {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 1);
            
            scaleAnimation.setDuration(duration);
            rootAnimation.addAnimation(scaleAnimation);
            
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(duration);
            rootAnimation.addAnimation(alphaAnimation);
            
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(0, 0, 0 - (int) CommonUtils.dpToPx(80f), CommonUtils.dpToPx(0f));
            translateAnimation.setDuration(duration);
            rootAnimation.addAnimation(translateAnimation);
        }
        m_vRoot.startAnimation(rootAnimation);
        
        //grey panel
        AnimationSet greyPanelAnimationSet = new AnimationSet(true);
        {
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 3, 1);
            
            scaleAnimation.setDuration(duration);
            greyPanelAnimationSet.addAnimation(scaleAnimation);
            
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(duration);
            greyPanelAnimationSet.addAnimation(alphaAnimation);
            
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(0, 0, 0 - (int) CommonUtils.dpToPx(80f), CommonUtils.dpToPx(0f));
            translateAnimation.setDuration(duration);
            greyPanelAnimationSet.addAnimation(translateAnimation);
        }
        m_vGreyPanel.startAnimation(greyPanelAnimationSet);
    }
    
    /**
     * FX and FT hide the amount row entirely (GONE, so it takes no space); every other market,
     * including a null one, shows it.
     */
    private void customerAmountPanel()
    {
        if (m_AppMarket == AppSettings.Market.FX || m_AppMarket == AppSettings.Market.FT)
        {
            m_ViewAmountPanel.setVisibility(View.GONE);
        }
        else
        {
            m_ViewAmountPanel.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Maps a chart period to the label for its bar interval, which differs by market: for FX,
     * CP_1D gives the 15-minute label; for FC, SC and FT it gives the 5-minute one. Any other
     * market or period, such as CP_DC, returns the empty string, while a null market throws
     * NullPointerException from the switch.
     */
    private String getChartPeriodSubTitle(ChartData.ChartPeriod chartperiod)
    {
        String chartPeriodSubTitle = "";
        switch (m_AppMarket)
        {
            case FX:
                switch (chartperiod)
                {
                    case CP_1D:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_15min);
                        break;
                    case CP_1W:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_1h);
                        break;
                    case CP_1M:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_4h);
                        break;
                    case CP_3M:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_1d);
                        break;
                    case CP_1Y:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_5d);
                        break;
                    case CP_5Y:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_1m);
                        break;
                    
                    default:
                        break;
                }
                break;
            
            case FC:
            case SC:
            case FT:
                switch (chartperiod)
                {
                    case CP_1D:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_5min);
                        break;
                    case CP_1W:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_15min);
                        break;
                    case CP_1M:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_1h);
                        break;
                    case CP_3M:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_1d);
                        break;
                    case CP_1Y:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_1w);
                        break;
                    case CP_5Y:
                        chartPeriodSubTitle = BaseApplication.getInstance().getString(R.string.chart_period_1m);
                        break;
                    
                    default:
                        break;
                }
                break;
            
            default:
                break;
        }
        
        return chartPeriodSubTitle;
    }
    
    /**
     * Names given to layers when they are created and later passed to getLayer in updateQuote;
     * renaming one side without the other breaks that lookup.
     */
    private final String m_strChartDaily      = "Daily";
    private final String m_strChartDailyAvg   = "DailyAvg";
    private final String m_strChartTotal      = "TotalKBar";
    private final String m_strChartTotalLine  = "TotalLine";
    private final String m_strChartTotalVolume = "TotalVolume";
    private final String m_strChartTotalMA5 = "TotalMA5";
    private final String m_strChartTotalMA10 = "TotalMA10";
    private final String m_strChartTotalMA20 = "TotalMA20";
    
    /**
     * Sets up an intraday chart (CP_DC) with two layers covering the whole area: the daily line
     * with a percent axis built from the first listed symbol, and a yellow average line drawn over
     * it without its own coordinates.
     */
    private void initDailyChart(FDTChart chartView)
    {
        chartView.setChartType(ChartData.ChartPeriod.CP_DC);
        chartView.setSymbolCode(m_listSymbol.get(0).getSymbolCode());
        
        Layer dailyChart = new Layer(Layer.ChartTypeEnum.DAILY, new RectF(0f, 0f, 1f, 1f), m_strChartDaily);
        dailyChart.setColor(BaseApplication.getInstance().getResources().getColor(R.color.portfolio_chart_line_color));
        dailyChart.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
        dailyChart.setIsOnlyShowSquareNum(true);
        dailyChart.setIsShowPercentAxis(m_listSymbol.get(0), true);
        chartView.addLayer(dailyChart);
        
        Layer dailyAvgChart = new Layer(Layer.ChartTypeEnum.AVG, new RectF(0f, 0f, 1f, 1f), m_strChartDailyAvg);
        dailyAvgChart.setColor(Color.parseColor("#FFC400"));
        dailyAvgChart.isShowCoordinate(false);
        dailyAvgChart.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
        dailyAvgChart.setIsOnlyShowSquareNum(true);
        chartView.addLayer(dailyAvgChart);
        
        
        chartView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                
            }
        });
    }

    /**
     * Sets up a chart for the given period with line and K-bar price layers and an optional volume
     * layer below them. With volume, the ratio is 0.25, so the price layers get 1 - 0.25 = 0.75 as
     * the last rectangle value, and the volume layer gets 1 - 0.25 + 0.05 = 0.8 and 0.25 - 0.05 =
     * 0.2. Without volume, the ratio is 0 and the price layers get 1.
     */
    private void initTotalChart(final FDTChart chartView,final ChartData.ChartPeriod chartPeriod, boolean isShowVolumeLayer)
    {
        float volumeLayerHeightRatio = isShowVolumeLayer ? 0.25f : 0f;
        chartView.setIsDrawRect(false);
        chartView.setChartType(chartPeriod);
        chartView.setSymbolCode(m_listSymbol.get(0).getSymbolCode());
        
        // The line layer is built with isShowLayer(false) while the K-bar layer is not;
        // updateQuote addresses both by name, so both must be added.
        Layer lineLayer = new Layer(Layer.ChartTypeEnum.MoveLine, new RectF(0f, 0f, 1f, 1 - volumeLayerHeightRatio), m_strChartTotalLine);
        lineLayer.setColor(BaseApplication.getInstance().getResources().getColor(R.color.portfolio_chart_line_color));
        lineLayer.setIsShowXAxis(false);
        lineLayer.isShowLayer(false);
        lineLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
        lineLayer.setYTagCount(2);
        lineLayer.setIsShowOutRect(true);
        lineLayer.setIsDrawAllData(true);
        lineLayer.setIsNeedUpDownSpace(true);
        lineLayer.setIsShowMaxMinArrow(true);
        lineLayer.setIsOnlyShowSquareNum(true);
        chartView.addLayer(lineLayer);
        
        Layer KBarLayer = new Layer(Layer.ChartTypeEnum.KMaMoveBar, new RectF(0f, 0f, 1f, 1 - volumeLayerHeightRatio), m_strChartTotal);
        KBarLayer.setColor(BaseApplication.getInstance().getResources().getColor(R.color.portfolio_chart_line_color));
        KBarLayer.setIsShowXAxis(false);
        KBarLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
        KBarLayer.setYTagCount(2);
        KBarLayer.setIsDrawAllData(true);
        KBarLayer.setIsShowOutRect(true);
        KBarLayer.setIsNeedUpDownSpace(true);
        KBarLayer.setIsShowMaxMinArrow(true);
        KBarLayer.setIsOnlyShowSquareNum(true);
        chartView.addLayer(KBarLayer);
        
        // Only this branch adds the TotalVolume layer; updateQuote never looks it up, so charts
        // built without it still work there.
        if (isShowVolumeLayer)
        {
            // 成交量基礎層
            Layer volumeBaseLayer = new Layer(Layer.ChartTypeEnum.MoveBar, new RectF(0f, 1 - volumeLayerHeightRatio + 0.05f, 1f, volumeLayerHeightRatio - 0.05f), m_strChartTotalVolume);
            volumeBaseLayer.setIsShowXCoordinate(false);
            volumeBaseLayer.setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
            volumeBaseLayer.setYTagCount(2);
            volumeBaseLayer.setIsDrawAllData(true);
            volumeBaseLayer.setIsShowOutRect(true);
            chartView.addLayer(volumeBaseLayer);
        }
        else
        {
            // With no volume layer below, the price layers show their own x axis instead.
            lineLayer.setIsShowXAxis(true);
            KBarLayer.setIsShowXAxis(true);
        }
        
        
        chartView.setCallback(new FDTChart.FDTChartCallback()
        {
            @Override
            public void pointFeedback(HashMap<String, String> feedbackMap)
            {
                
            }
            
            @Override
            public void onTouchUp()
            {
                
            }
            
            @Override
            public void onTouchDown()
            {
                
            }
            
            @Override
            public void showLoadingBar(boolean show, float x)
            {
                
            }
            
            @Override
            public void onLongPress(Point startPoint, Point endPoint, String moveDirection, Layer.ChartTypeEnum chartType)
            {
                
            }
            
            @Override
            public void onLongLongPress(Point startPoint, Point endPoint, String moveDirection, Layer.ChartTypeEnum chartType)
            {
                
            }
            
            @Override
            public void onClickEvent(Layer layer)
            {
            }

            @Override
            public void didDrawFinished() {
                
            }
        });
    }
    
    /**
     * Builds the two charts for the current market. FX gets a CP_1D chart and a CP_3M chart, both
     * without volume; other markets get an intraday CP_DC chart and a CP_3M chart with volume. A
     * new adapter is installed each time, so a refresh replaces the pages. The indicator has two
     * dots and follows page selection; the pager is then moved to the second page.
     */
    private void initPager()
    {
        
        m_indicator.setActiveColor(Color.GRAY);
        m_indicator.setInterval((int) CommonUtils.dpToPx(10f));
        // Two dots with the first one active; onPageSelected keeps the active dot in step with the
        // pager from here on.
        m_indicator.setData(2, 0);
        
        m_chartPageOne = new FDTChart(getContext());
        m_chartPageOne.setCoordinateTextOuterY(false);
        m_chartPageOne.setCanMove(false);
        
        m_chartPageTow = new FDTChart(getContext());
        m_chartPageTow.setCoordinateTextOuterY(false);
        m_chartPageTow.setCanMove(false);

        if (m_AppMarket == AppSettings.Market.FX)
        {
            initTotalChart(m_chartPageOne, ChartData.ChartPeriod.CP_1D, false);
            initTotalChart(m_chartPageTow, ChartData.ChartPeriod.CP_3M, false);
        }
        else
        {
            initDailyChart(m_chartPageOne);
            initTotalChart(m_chartPageTow, ChartData.ChartPeriod.CP_3M, true);
        }

        mAdapter = new ChartAdapter();
        m_pager.setAdapter(mAdapter);
        m_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                
            }
            
            public void onPageScrollStateChanged(int arg0)
            {
                
            }
            
            public void onPageSelected(int arg0)
            {
                m_indicator.setData(2, arg0);
            }
        });
        m_pager.setCurrentItem(1);

    }
    
    /**
     * Returns the symbol last accepted by updateQuote since the last refresh, or null before the
     * first one.
     */
    public QuoteSymbol getCurrentSymbol()
    {
        return m_symbolCurrent;
    }
    
    /**
     * Replaces the symbol list rather than appending to it, then rebuilds everything through
     * refresh.
     */
    public void setSymboCodeList(ArrayList<String> listSymbolCode, AppSettings.Market appMardet)
    {
        m_listSymbol.clear();
        refresh(listSymbolCode, appMardet);
    }
    
    /**
     * Hides before notifying, so the callback sees isShowing() return false.
     */
    public void dismiss()
    {
        setVisibility(View.GONE);
        if (m_callback != null)
        {
            m_callback.onDismiss();
        }
    }
    
    /**
     * Called by updateQuote right after it sets m_symbolCurrent, which must not be null here. Each
     * chart is cancelled, given the current symbol's code and queried again.
     */
    private void refreshChart()
    {

        m_chartPageOne.cancel();
        m_chartPageOne.setSymbolCode(m_symbolCurrent.getSymbolCode());
        m_chartPageOne.queryData();
        
        m_chartPageTow.cancel();
        m_chartPageTow.setSymbolCode(m_symbolCurrent.getSymbolCode());
        m_chartPageTow.queryData();

    }
    
    /**
     * Re-queries both charts for the symbol codes they already hold. The charts exist only after
     * initPager, so this needs a prior setSymboCodeList or refresh.
     */
    public void queryChart()
    {
        m_chartPageOne.queryData();
        m_chartPageTow.queryData();
    }
    
    public void setCallback(IPopup_Portfolio_Expand callback)
    {
        m_callback = callback;
    }
    
    public boolean isShowing()
    {
        // INVISIBLE and GONE both count as not showing.
        return (getVisibility() == View.VISIBLE);
    }
    
    /**
     * updateQuote runs first so the figures are filled before the view appears. A symbol outside
     * the list leaves the previous figures and charts as they were but still shows the popup and
     * plays the 300 ms animation.
     */
    public void show(QuoteSymbol symbol)
    {
        updateQuote(symbol);
        setVisibility(View.VISIBLE);
        animation(300);
    }
    
    /**
     * Appends the resolved symbols to the existing list, then resets m_symbolCurrent so the next
     * accepted updateQuote always reloads the charts, and builds the charts again. initPager needs
     * the list to be non-empty by then.
     */
    public void refresh(ArrayList<String> listSymbol, AppSettings.Market appMardet)
    {
        for(String code : listSymbol)
        {
            m_listSymbol.add(DataManager.getInstance().getQuoteManager().getSymbol(code));
        }
        m_AppMarket = appMardet;
        
        customerAmountPanel();
        m_symbolCurrent = null;
        initPager();
    }

    /**
     * Inflates the layout as children of this view and caches its widgets. The popup starts GONE
     * until show is called.
     */
    void init(Context context)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.popup_portfolio_expand , this);
        {
            m_vRoot = v.findViewById(R.id.popup_portfolio_expand_root_panel);
            
            m_vGreyPanel = v.findViewById(R.id.popup_portfolio_expand_bottom_empty);
            // Returning true consumes every touch on the grey area, so nothing beneath it receives
            // touches; only ACTION_UP dismisses, so a press that never lifts does nothing.
            m_vGreyPanel.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        dismiss();
                    }
                    return true;
                }
            });
            
            m_tvOpen = (FDTTextView) v.findViewById(R.id.popup_portfolio_expand_open);
            m_tvHigh = (FDTTextView) v.findViewById(R.id.popup_portfolio_expand_high);
            m_tvLow = (FDTTextView) v.findViewById(R.id.popup_portfolio_expand_low);
            m_tvAmount = (FDTTextView) v.findViewById(R.id.popup_portfolio_expand_amount);
            m_ViewAmountPanel = v.findViewById(R.id.popup_portfolio_expand_amount_panel);
            
            m_indicator = (PagerIndicator) v.findViewById(R.id.popup_portfolio_expand_indicator);
            m_pager = (ViewPager) v.findViewById(R.id.popup_portfolio_expand_pager);
        }
        
        setVisibility(View.GONE);
    }
    
    /**
     * Ignores null symbols and symbols not in m_listSymbol. Accepted symbols always update the
     * four text fields and their colours, but chart layers and data are reloaded only when the
     * symbol differs from m_symbolCurrent by equals. A repeated quote for the same symbol
     * therefore only redraws the text.
     */
    public void updateQuote(QuoteSymbol symbol)
    {
        if(symbol != null && m_listSymbol.contains(symbol))
        {
            // quote field ids: 1025 open, 332 high, 333 low, 20011 amount, 140 previous close
            m_tvOpen.setFDTText(symbol.getFieldValue(Integer.valueOf(1025)));
            m_tvHigh.setFDTText(symbol.getFieldValue(Integer.valueOf(332)));
            m_tvLow.setFDTText(symbol.getFieldValue(Integer.valueOf(333)));
            m_tvAmount.setFDTText(symbol.getFieldValue(Integer.valueOf(20011)));
            
            m_tvOpen.setTextColor(symbol.getColorFor(Integer.valueOf(1025)).getColor());
            m_tvHigh.setTextColor(symbol.getColorFor(Integer.valueOf(332)).getColor());
            m_tvLow.setTextColor(symbol.getColorFor(Integer.valueOf(333)).getColor());
            m_tvAmount.setTextColor(symbol.getColorFor(Integer.valueOf(20011)).getColor());
            
            if(m_symbolCurrent == null || !m_symbolCurrent.equals(symbol))
            {
                m_symbolCurrent = symbol;
                
                // Page one has a Daily layer only when it was built as a CP_DC chart (non-FX
                // markets). The FX page one is a total chart, so it is addressed through the
                // TotalKBar and TotalLine names instead. Looking up the wrong name here would
                // fail.
                if(m_chartPageOne.getChartType() == ChartData.ChartPeriod.CP_DC)
                {
                    // Only the intraday chart shows the previous-close line; total charts receive
                    // the value but keep it hidden.
                    m_chartPageOne.getLayer(m_strChartDaily).setYesterClose((float)symbol.getDoubleValue(Integer.valueOf(140)));
                    m_chartPageOne.getLayer(m_strChartDaily).showYesterClose(true);
                }
                else
                {
                    m_chartPageOne.getLayer(m_strChartTotal).setYesterClose((float)symbol.getDoubleValue(Integer.valueOf(140)));
                    m_chartPageOne.getLayer(m_strChartTotal).showYesterClose(false);

                    m_chartPageOne.getLayer(m_strChartTotalLine).setYesterClose((float) symbol.getDoubleValue(Integer.valueOf(140)));
                    m_chartPageOne.getLayer(m_strChartTotalLine).showYesterClose(false);
                }

                // Page two is always a total chart from initTotalChart, so both total layer names
                // exist on it in every market.
                m_chartPageTow.getLayer(m_strChartTotal).setYesterClose((float)symbol.getDoubleValue(Integer.valueOf(140)));
                m_chartPageTow.getLayer(m_strChartTotal).showYesterClose(false);
                
                m_chartPageTow.getLayer(m_strChartTotalLine).setYesterClose((float)symbol.getDoubleValue(Integer.valueOf(140)));
                m_chartPageTow.getLayer(m_strChartTotalLine).showYesterClose(false);

                // Runs after the layers have the new previous close, so the re-queried data is
                // drawn against the right reference value.
                refreshChart();
            }
        }
    }
    
    /**
     * Serves the two fixed pages. Each chart is wrapped in a new full-size layout, and that
     * wrapper is the page object returned and later removed.
     */
    private class ChartAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            // Fixed at two, matching the two charts and the two indicator dots set in initPager.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Works because instantiateItem returns the wrapper view it added to the container.
            return arg0 == arg1;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object objectView)
        {
            container.removeView((View) objectView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Page 0 is m_chartPageOne; any other position, which can only be 1 here, is
            // m_chartPageTow.
            FDTChart chartView = (position == 0) ? m_chartPageOne : m_chartPageTow;
            ViewGroup viewGroup = null;

            // Intraday charts go in a LinearLayout and period charts in a RelativeLayout. Both
            // fill the page, and each chart queries its data as soon as its page is created.
            if (chartView.getChartType() == ChartData.ChartPeriod.CP_DC)
            {
            	LinearLayout pageLayout = new LinearLayout(container.getContext());
                pageLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
 
                LinearLayout.LayoutParams chartViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                pageLayout.addView(chartView, chartViewParams);
                container.addView(pageLayout);
                chartView.queryData();
                viewGroup = pageLayout;
            }
            else
            {
        	    RelativeLayout pageLayout = new RelativeLayout(container.getContext());
                pageLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
 
                RelativeLayout.LayoutParams chartViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                pageLayout.addView(chartView, chartViewParams);

                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).setMargins((int) CommonUtils.dpToPx(15f), (int) CommonUtils.dpToPx(8f), 0, 0);
                
                container.addView(pageLayout);
                chartView.queryData();
                viewGroup = pageLayout;
            }
            return viewGroup;
        }

    }
}
