/*
 * Shows a trader's profit and loss in three charts: a line chart and a bar chart of daily values
 * for the selected tab's period, and a bar chart of monthly totals over the last twelve months.
 * onResume registers with the order manager's event bus and sends a daily (type 1) query and a
 * monthly (type 2) query. Replies arrive in onEvent, which builds ChartData on the delivering
 * thread and hands it to the charts on the UI thread. Daily replies are cached per tab in dataMap,
 * and m_replyTab tells onEvent which tab a reply belongs to. The arrow buttons scroll both daily
 * charts together, once per tap or repeatedly while held, through a Timer that posts to m_handler.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.PacketResponseTracker;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.TraderPLInfo;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import pkt.java.BasePacket;

/**
 * Serves as its own click and touch listener: onClick handles only the back arrow, and onTouch
 * handles only the two scroll arrows.
 */
public class Fragment_Trader_Performance extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	private LinearLayout mHeaderView;
	
	private TextView mTvTitle;
	private ImageView mIvRight;
	private ImageView mIvBack;

	private TextView mTvMonthRealizeplTitle;
	private FDTTextView mTvMonthRealizepl;

	private ImageView mImgBackward;
	private ImageView mImgForeward;

	/**
	 * Found by the same view id as mTab, so both fields refer to one tab control.
	 */
	private FDTTabControl mPerformanceTabControl;
	
	protected final String m_strDayLineID = "DayLine";
	protected final String m_strDayBarID = "DayBar";
	protected final String m_strMonthBarID = "MonthBar";
	protected final String m_strFloatPanel = "FloatPanel";
	
	private FDTTabControl mTab;

	private AppDefine.QueryPeroid m_QueryPeroid;

	private FDTChart m_dayGrandPl_lineChart;
	private FDTChart m_dayPl_barChart;
	private FDTChart m_monthPl_barChart;
	
	/**
	 * Formats both ends of every history query. Only the date part is sent, so the time of day
	 * left in a Calendar after set(...) does not matter.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Bounds of the latest daily query that was sent; the monthly query uses its own locals and
	 * leaves these alone.
	 */
	String queryDateStart = "";
	String queryDateEnd = "";
	
	//long click event params
	private Timer m_timer = new Timer(true);
	private boolean m_bLongPress = false;
	private final int LONGPRESS = 1234;
	/**
	 * Milliseconds a press must last before scrolling starts to repeat every 100 ms.
	 */
	private long m_lPressTime = 800L;
	/**
	 * Start-index steps per scroll message: a forward message shifts both daily charts by 4 and a
	 * backward message by -4.
	 */
	private int moveForward = 4;
	private int moveBackward = -4;
	/**
	 * Daily replies keyed by tab index 0 to 3; queryDayChartData replays an entry here instead of
	 * querying again. Cleared in onDestroy.
	 */
	private WeakHashMap<Integer, TradeCenter.HistoryPLEvent>dataMap = new WeakHashMap<Integer, TradeCenter.HistoryPLEvent>();
	/**
	 * The tab whose daily query the next type 1 reply answers. The query's callback sets it as
	 * its reply arrives, before the reply reaches onEvent.
	 */
	private int m_replyTab = 0;

	/**
	 * Runs scroll steps on the thread that created the fragment, so the timer threads in onTouch
	 * never touch the charts directly. what 1 moves forward and -1 backward; any other value only
	 * refreshes the arrow images. Both daily charts move by the same step so they keep showing the
	 * same days; the monthly chart never scrolls.
	 */
	private Handler m_handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			LogUtils.debug("tingting","handleMessage msg" + what);
			// Messages can still arrive after onDestroy has nulled the charts; this drops them.
			if (m_dayGrandPl_lineChart == null || m_dayPl_barChart == null) {
				return;
			}
			if (what == 1) {
				m_dayGrandPl_lineChart.getLayer(0).moveStartIndex(moveForward);
				m_dayPl_barChart.getLayer(0).moveStartIndex(moveForward);
			} else if (what == -1) {
				m_dayGrandPl_lineChart.getLayer(0).moveStartIndex(moveBackward);
				m_dayPl_barChart.getLayer(0).moveStartIndex(moveBackward);
			}
			setBtnStatus();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default period matches tab 0, which initTabControl selects.
		m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_trader_performance, null, false);
		initView(v);
		return v;
	}
	
	@Override
	public void onDestroy() {
		// Stops any pending or repeating press timer so it cannot post scroll messages after
		// destruction.
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		if(dataMap != null){
			dataMap.clear();
			dataMap = null;
		}
		// Releases the three charts as a group; if any one of them is null, none is cancelled.
		if(m_dayGrandPl_lineChart != null && m_dayPl_barChart != null && m_monthPl_barChart != null){
			m_dayGrandPl_lineChart.cancel();
			m_dayGrandPl_lineChart = null;
			m_dayPl_barChart.cancel();
			m_dayPl_barChart = null;
			m_monthPl_barChart.cancel();
			m_monthPl_barChart = null;
		}
		super.onDestroy();
	}

	/**
	 * Gives each of the three charts exactly one layer, at index 0, which every later getLayer(0)
	 * call relies on. The layers differ only in chart type and id; all share the color, the axis
	 * settings and a bottom-left origin.
	 */
	private void initCharts() {
		// Each layer gets its own copy of these bounds, so no two layers share one RectF instance.
		RectF rect = new RectF(0, 0, 1, 1);
		Layer layer = null;

		layer = new Layer(Layer.ChartTypeEnum.ScrollLine, new RectF(rect.left, rect.top, rect.right, rect.bottom), m_strDayLineID);
		layer.setColor(BaseApplication.getInstance().getResources().getColor(R.color.portfolio_chart_line_color));
		layer.isShowLayer(true);
		layer.isShowCoordinate(true);
		layer.setIsShow0LineCoordinate(true);
		layer.setIsShowXCoordinate(false);
		layer.setIsShowXAxis(true);
		layer.setIsShowYAxis(true);
		layer.setIsShowYCoordinate(false);
		layer.needCrossFloatPannel(true);
		
		m_dayGrandPl_lineChart.setIsDrawRect(false);
		m_dayGrandPl_lineChart.setXTagCount(3);
		m_dayGrandPl_lineChart.addLayer(layer);
		m_dayGrandPl_lineChart.getLayer(0).setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);

		// The fragment reacts to none of the chart callbacks; all three charts get empty handlers.
		m_dayGrandPl_lineChart.setCallback(new FDTChart.FDTChartCallback() {

			@Override
			public void pointFeedback(HashMap<String, String> data) {

			}

			@Override
			public void onClickEvent(Layer layer) {

			}

			@Override
			public void showLoadingBar(boolean hasMoreData, float progressRatio) {
			}

			@Override
			public void onLongPress(Point pt1, Point pt2, String layerID,
									Layer.ChartTypeEnum chartType) {
			}

			@Override
			public void onLongLongPress(Point pt1, Point pt2, String layerID,
					Layer.ChartTypeEnum chartType) {

			}

			@Override
			public void onTouchDown() {

			}

			@Override
			public void onTouchUp() {

			}

			@Override
			public void didDrawFinished() {
			}
		});

		layer = new Layer(Layer.ChartTypeEnum.ScrollBar, new RectF(rect.left, rect.top, rect.right, rect.bottom), m_strDayBarID);
		layer.setColor(BaseApplication.getInstance().getResources().getColor(R.color.portfolio_chart_line_color));
		layer.isShowLayer(true);
		layer.isShowCoordinate(true);
		layer.setIsShow0LineCoordinate(true);
		layer.setIsShowXCoordinate(false);
		layer.setIsShowXAxis(true);
		layer.setIsShowYAxis(true);
		layer.setIsShowYCoordinate(false);
		layer.needCrossFloatPannel(true);
		
		m_dayPl_barChart.setIsDrawRect(false);
		m_dayPl_barChart.setXTagCount(3);
		m_dayPl_barChart.addLayer(layer);
		m_dayPl_barChart.getLayer(0).setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);

		m_dayPl_barChart.setCallback(new FDTChart.FDTChartCallback() {

			@Override
			public void pointFeedback(HashMap<String, String> data) {

			}

			@Override
			public void onClickEvent(Layer layer) {

			}

			@Override
			public void showLoadingBar(boolean hasMoreData, float progressRatio) {
			}

			@Override
			public void onLongPress(Point pt1, Point pt2, String layerID,
									Layer.ChartTypeEnum chartType) {
			}

			@Override
			public void onLongLongPress(Point pt1, Point pt2, String layerID,
					Layer.ChartTypeEnum chartType) {

			}

			@Override
			public void onTouchDown() {

			}

			@Override
			public void onTouchUp() {

			}

			@Override
			public void didDrawFinished() {
			}
		});

		layer = new Layer(Layer.ChartTypeEnum.ScrollBar, new RectF(rect.left, rect.top, rect.right, rect.bottom), m_strMonthBarID);
		layer.setColor(BaseApplication.getInstance().getResources().getColor(R.color.portfolio_chart_line_color));
		layer.isShowLayer(true);
		layer.isShowCoordinate(true);
		layer.setIsShow0LineCoordinate(true);
		layer.setIsShowXCoordinate(false);
		layer.setIsShowXAxis(true);
		layer.setIsShowYAxis(true);
		layer.setIsShowYCoordinate(false);
		layer.needCrossFloatPannel(true);
		m_monthPl_barChart.setIsDrawRect(false);
		m_monthPl_barChart.setXTagCount(3);
		m_monthPl_barChart.addLayer(layer);
		m_monthPl_barChart.getLayer(0).setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
		// Only the monthly chart also sets the tag count on its layer as well as on the chart.
		m_monthPl_barChart.getLayer(0).setXTagCount(3);

			m_monthPl_barChart.setCallback(new FDTChart.FDTChartCallback() {

			@Override
			public void pointFeedback(HashMap<String, String> data) {

			}

			@Override
			public void onClickEvent(Layer layer) {

			}

			@Override
			public void showLoadingBar(boolean hasMoreData, float progressRatio) {
			}

			@Override
			public void onLongPress(Point pt1, Point pt2, String layerID,
									Layer.ChartTypeEnum chartType) {
			}

			@Override
			public void onLongLongPress(Point pt1, Point pt2, String layerID,
					Layer.ChartTypeEnum chartType) {

			}

			@Override
			public void onTouchDown() {

			}

			@Override
			public void onTouchUp() {

			}

			@Override
			public void didDrawFinished() {
			}
		});
	}

	private void initTabControl() {
		// Tab indices 0 to 3 are the month, three-month, six-month and year titles, in the order
		// that queryDayChartData's switch expects.
		int[] strArray = new int[]{R.string.trader_performance_tabs_month,R.string.trader_performance_tabs_3month,R.string.trader_performance_tabs_6month,R.string.trader_performance_tabs_year};
		mTab.setFocusColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus));
		mTab.setTitleSize((int)CommonUtils.dpToPx(14.0F));
		mTab.setData(CommonUtils.getStrings(strArray));
		mTab.setBackgroundColor(Color.WHITE);
		// Starts on the month tab; onResume then queries whichever tab is current.
		mTab.setSelected(0);

		mTab.setCallback(new FDTTabControl.ITabControl() {
			@Override
			public void onSameTabClick(int nIdx, FDTTabControl.TabItem item,
					boolean isClick) {

			}

			@Override
			public void onTabChange(int nIdx, FDTTabControl.TabItem item,
					boolean isClick) {
				// Calls cancel on both daily charts before the new tab's data is requested.
				m_dayGrandPl_lineChart.cancel();
				m_dayPl_barChart.cancel();
				BrokerLoginManager loginManager = DataManager.getInstance().getOrderManager()
						.getMarketState(AppSettings.Market.FC.name());
				// A new tab is queried only while the FC market's broker login is active.
				// Otherwise a notice with a single OK button is shown and nothing is queried.
				if (loginManager == null || !loginManager.isLoggedIn()) {
					String strTitle = getActivity().getString(R.string.trader_tip);
					String strMsg = getActivity().getString(R.string.trader_logouted_msg);
					ArrayList<BaseActivity.DialogButton> listDialogs = new ArrayList<BaseActivity.DialogButton>();
					listDialogs.add(new BaseActivity.DialogButton(R.string.sys_ok, "0", null));
					ForexApplication.getInstance2().getMainActivity().showMessage(
							strTitle, strMsg, listDialogs);
				} else {
					queryDayChartData(nIdx);
				}
			}});
	}

	private void initView(View v) {

		// mTab must be assigned before initTabControl, at the end of this method, uses it.
		mTab = (FDTTabControl) v.findViewById(R.id.performance_tab_control);
		
		mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		mTvTitle.setText(R.string.trader_accountanalyze);
		// Recolors the title bar only when the title's parent is a RelativeLayout.
		if (mTvTitle.getParent() != null
				&& mTvTitle.getParent() instanceof RelativeLayout) {
			((RelativeLayout) mTvTitle.getParent())
					.setBackgroundResource(R.color.live_account_backgroud);
			mTvTitle.setTextColor(ForexApplication.getInstance2()
					.getResources().getColor(R.color.sys_white));
		}
		mIvRight = (ImageView) v.findViewById(R.id.iv_right);
		mIvRight.setVisibility(View.GONE);
		mIvBack = (ImageView) v.findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(this);
		
		mTvMonthRealizeplTitle = (TextView)v.findViewById(R.id.tv_month_realizepl_title);
		mTvMonthRealizepl = (FDTTextView)v.findViewById(R.id.tv_month_realizepl);
		mPerformanceTabControl = (FDTTabControl)v.findViewById(R.id.performance_tab_control);
		
		mHeaderView = (LinearLayout)v.findViewById(R.id.header_view);
		mImgBackward = (ImageView)v.findViewById(R.id.img_backward);
		// Uses touch listeners rather than click listeners so that onTouch can tell a press from a
		// release and repeat while the arrow is held.
		mImgBackward.setOnTouchListener(this);
		mImgForeward = (ImageView)v.findViewById(R.id.img_foreward);
		mImgForeward.setOnTouchListener(this);
		
		m_dayGrandPl_lineChart = (FDTChart) v.findViewById(R.id.trader_grandtotal_pl_chart);
		m_dayPl_barChart = (FDTChart) v.findViewById(R.id.trader_eachday_pl_chart);
		m_monthPl_barChart = (FDTChart) v.findViewById(R.id.trader_month_pl_chart);

		// The charts are set up before the tab control, whose callback uses them.
		initCharts();
		initTabControl();
	}

	/**
	 * Shows the daily data for tab type (0 month, 1 three months, 2 six months, 3 year).
	 * m_replyTab is set first, so both a cached replay and a fresh reply are filed and drawn under
	 * this tab. A cached reply goes through onEvent at once, on the caller's thread; otherwise the
	 * start date is computed and a type 1 query is sent, and its reply reaches onEvent through the
	 * event bus.
	 */
	private void queryDayChartData(final int type) {
		
		m_replyTab = type;
		if (dataMap.get(type) != null) {
			onEvent(dataMap.get(type));
		} else {
			Calendar calendarEnd = Calendar.getInstance();
			Calendar calendarStart = Calendar.getInstance();
			// The end date is today. It is formatted before cases 1 and 2 shift calendarEnd back,
			// so the shift moves only the start.
			queryDateEnd = df.format(calendarEnd.getTime());
			switch (type) {
			case 0:
				m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;
				// The start is the first of the current month: a call on the 20th queries the 1st
				// through the 20th.
				calendarStart.set(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), 1);
				queryDateStart = df.format(calendarStart.getTime());
				break;
			case 1:
				m_QueryPeroid = AppDefine.QueryPeroid.QRY_3M;
				// Goes back two months, then to day 1, so for current month M the range runs from
				// the 1st of M-2 to today, three calendar months in all. Calendar.add rolls the
				// year, so in January the start falls in November of the previous year.
				calendarEnd.add(Calendar.MONTH, -2);
				calendarStart.set(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), 1);
				queryDateStart = df.format(calendarStart.getTime());
				break;
			case 2:
				m_QueryPeroid = AppDefine.QueryPeroid.QRY_6M;
				// Same as case 1 but five months back, giving six calendar months including the
				// current one.
				calendarEnd.add(Calendar.MONTH, -5);
				calendarStart.set(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), 1);
				queryDateStart = df.format(calendarStart.getTime());
				break;
			case 3:
				m_QueryPeroid = AppDefine.QueryPeroid.QRY_1Y;
				// Month 0 is January, so the year tab spans from the 1st of January to today.
				calendarStart.set(calendarEnd.get(Calendar.YEAR), 0, 1);
				queryDateStart = df.format(calendarStart.getTime());
				break;
			}
			String m_Market = AppSettings.Market.FC.name();
			MarketQuotes marketQuotes = MarketQuotes.getInstance( m_Market);
			LogUtils.debug("tingting","type1queryDateStart" + queryDateStart + "queryDateEnd" + queryDateEnd);
			// type 1: daily profit and loss
			ForexApplication.getInstance2().getDataManager().getOrderManager().queryHistoryPL(marketQuotes, queryDateStart, queryDateEnd, 1, new PacketResponseTracker.ResponseCallback() {

				@Override
				public void onStatusOK(BasePacket basePacket) {
					m_replyTab = type;
				}

				@Override
				public void onTimeout() {
					// A timeout is only logged; nothing is retried.
					LogUtils.debug("tingting","queryDayChartData time is out");
				}
			});
		}
	}

	/**
	 * Requests type 2 data for the current month and the eleven before it: the start is the 1st of
	 * the current month moved back 11 months, and the end is today. onEvent sums the reply per
	 * month and draws it on the monthly chart; it is not cached.
	 */
	private void queryMonthChartData() {
		Calendar calendarEnd = Calendar.getInstance();
		Calendar calendarStart = Calendar.getInstance();
		String dateEnd = df.format(calendarEnd.getTime());
		// Day 1 is set before moving back, so the start is always the first day of a month.
		calendarStart.set(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), 1);
		calendarStart.add(Calendar.MONTH, -11);
		String dateStart = df.format(calendarStart.getTime());
		String m_Market = AppSettings.Market.FC.name();
		MarketQuotes marketQuotes = MarketQuotes.getInstance( m_Market);
		
		LogUtils.debug("tingting","type2queryDateStart" + dateStart + "queryDateEnd" + dateEnd);
		// type 2: data summed up per month
		ForexApplication.getInstance2().getDataManager().getOrderManager().queryHistoryPL(marketQuotes, dateStart, dateEnd, 2, new PacketResponseTracker.ResponseCallback() {

			@Override
			public void onStatusOK(BasePacket basePacket) {
			}

			@Override
			public void onTimeout() {
				LogUtils.debug("tingting","queryMonthChartData time is out");
			}
		});
	}

	/******************buttons callback*******************/

	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) {
			case R.id.iv_back:
				BaseApplication.getInstance().getNetworkManager().navigateBack();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Enables each arrow image according to whether the line chart's layer can move one step that
	 * way. The bar chart is not checked, since the handler always moves both charts by the same
	 * step.
	 */
	private void setBtnStatus(){
		if (m_dayGrandPl_lineChart != null && m_dayPl_barChart != null) {
			if (m_dayGrandPl_lineChart.getLayer(0).canMoveIndex(moveForward)) {
				mImgForeward.setImageResource(R.drawable.analysis_right);
			} else {
				mImgForeward.setImageResource(R.drawable.analysis_right_disabled);
			}
			if (m_dayGrandPl_lineChart.getLayer(0).canMoveIndex(moveBackward)) {
				mImgBackward.setImageResource(R.drawable.analysis_left);
			} else {
				mImgBackward.setImageResource(R.drawable.analysis_left_disabled);
			}
		}
	}

	/******************event callback*******************/

	@Override
	public void loginOK() {

	}
	
	/**
	 * Handles history replies from the event bus that onResume registers for. It builds chart data
	 * on the delivering thread and posts every view change through runOnUiThread. When
	 * getActivity() returns null, the reply is ignored.
	 */
	public void onEvent(final TradeCenter.HistoryPLEvent event){

		final Activity activity = getActivity();
		if (null != activity) {
			
			LogUtils.debug("tingting","TradeCenter.Event_queryTraderPLPerformance" + event.info.type);
			
			if(event.info != null && event.info.type == 1){
				
				// Two candle series with one candle per day: listCandles takes each entry's
				// getLongitude() for the bar chart, and listNetPlCandles takes its getLatitude()
				// for the line chart.
				final ChartData m_chartData = new ChartData(ChartData.ChartPeriod.CP_1M);
				final ArrayList<ChartCandle> listCandles = m_chartData.getCandles();
				
				final ChartData m_netPlChartData = new ChartData(ChartData.ChartPeriod.CP_1M);
				final ArrayList<ChartCandle> listNetPlCandles = m_netPlChartData.getCandles();
				
				final TraderPLInfo plInfo =  event.info;
				
				if (plInfo.data != null) {
					final int size = plInfo.data.size();
					// The realized-P/L header tracks the current month only, so it is set only
					// from a reply to tab 0's query.
					if(m_replyTab == 0){
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// An empty reply shows "0", in the color getPriceColor gives for
								// zero.
								if(size == 0){
									int plColor = CommonUtils.getPriceColor(0.0);
									mTvMonthRealizepl.setTextColor(plColor);
									mTvMonthRealizepl.setFDTText("0");
								}else{
									// Shows the last entry's getLatitude(), rounded and grouped
									// with no decimals, so 12345.6 becomes "12,346".
									int plColor = CommonUtils.getPriceColor(plInfo.data.get(size - 1).getLatitude());
									mTvMonthRealizepl.setTextColor(plColor);
									DecimalFormat m_df = new DecimalFormat(",##0");
									mTvMonthRealizepl.setFDTText(m_df.format(plInfo.data.get(size - 1).getLatitude()));
								}
							}
						});
					}
					for(int i = 0; i < size; i++){
						// A name in the form yyyy-MM-dd becomes the int yyyyMMdd, used as the
						// candle's time key.
						String dateStr = plInfo.data.get(i).getName().replace("-", "");
						try {
							LogUtils.debug("tingting","date:" + dateStr + "pl:" + plInfo.data.get(i).getLongitude());
							// Both candles use the same parse, and a parse failure throws before
							// either add. An unparsable entry is therefore skipped in both series,
							// and the two series stay the same length.
							listCandles.add(new ChartCandle(Integer.parseInt(dateStr), 0, plInfo.data.get(i).getLongitude(), 0L, 0));
							listNetPlCandles.add(new ChartCandle(Integer.parseInt(dateStr), 0, plInfo.data.get(i).getLatitude(), 0L, 0));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				if(m_netPlChartData != null && m_chartData != null){
					
					// Both objects were just created, so this condition always holds and every
					// type 1 reply is cached, under the tab it answers.
					dataMap.put(m_replyTab, event);
				}
				
				// A reply for a tab the user has since left is only cached.
				if (m_replyTab == mTab.getCurrentItem()) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Both daily charts are replaced in full, and the arrows are then
							// updated for the new data.
							m_dayGrandPl_lineChart.getLayer(0).setData(m_netPlChartData, AppDefine.UpdateMode.REFRESH);
							m_dayPl_barChart.getLayer(0).setData(m_chartData, AppDefine.UpdateMode.REFRESH);
							setBtnStatus();
						}
					});
				}
				
			}else if(event.info != null && event.info.type == 2){
				
				ChartData m_lineChartData = new ChartData(ChartData.ChartPeriod.CP_1Y);
				final ArrayList<ChartCandle> res = m_lineChartData.getCandles();
				TraderPLInfo plInfo =  event.info;
				if (plInfo.data != null) {
					// sum up the daily values per month
					int plDataSize = plInfo.data.size();
					// Merges consecutive entries whose names share the same yyyyMM prefix once
					// dashes are removed, summing their getLongitude(). Only adjacent entries
					// merge, so a month interrupted by another month yields two candles. For
					// example, month A with 10 and -4, then month B with 7, gives A01 = 6 and B01
					// = 7.
					String currentYearMonth = plDataSize == 0 ? "" : plInfo.data.get(0).getName().replace("-", "").substring(0, 6);
					double currentPl = plDataSize == 0 ? 0 : plInfo.data.get(0).getLongitude();
					// Starts at 1 because entry 0 has already set the running month and total.
					for(int i = 1; i < plDataSize; i++ ){
						String date = plInfo.data.get(i).getName().replace("-", "");
						String yearMonth = date.substring(0, 6);
						if(yearMonth.equals(currentYearMonth)){
							currentPl = plInfo.data.get(i).getLongitude() + currentPl;
						}else{
							// Each month's candle is keyed by its first day, yyyyMM01.
							res.add(new ChartCandle(Integer.parseInt(currentYearMonth + "01"), 0, currentPl, 0L, 0));
							currentYearMonth = yearMonth;
							currentPl = plInfo.data.get(i).getLongitude();
						}
					}
					// The last running month is never closed inside the loop, so it is added here;
					// an empty reply adds no candle.
					if (plDataSize > 0) {
						res.add(new ChartCandle(Integer.parseInt(currentYearMonth + "01"), 0, currentPl, 0L, 0));
					}
				}
				
				final ChartData m_chartData = m_lineChartData;
				
				// The monthly chart is replaced whichever tab is selected, since its data does not
				// depend on the tab.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						m_monthPl_barChart.getLayer(0).setData(m_chartData, AppDefine.UpdateMode.REFRESH);
						setBtnStatus();
					}
				});
			}
		}
	}
	
	/******************controller event*******************/

	@Override
	public void onPause() {
		// Stops event delivery while paused, so no replies reach onEvent until onResume registers
		// again.
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Registers before sending the queries so that their replies can reach onEvent.
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
		// This may be served from dataMap and drawn at once; the monthly query always sends a
		// request.
		queryDayChartData(mTab.getCurrentItem());
		queryMonthChartData();
		setBtnStatus();
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		LogUtils.debug("tingting", "action" + action);
		int id = v.getId();
		if (action == MotionEvent.ACTION_DOWN) {
			synchronized (this) {
				m_bLongPress = false;
				// Clears any timer left from an earlier press before arming a new one.
				m_timer.cancel();
				m_timer = new Timer(true);
				// Captures this press's timer. If a release, a cancel or a new press replaces
				// m_timer before the delay ends, the task sees a different timer and does nothing.
				final Timer pressTimer = m_timer;

				m_timer.schedule(new TimerTask() {
					@Override
					public void run() {
						synchronized (Fragment_Trader_Performance.this) {
							if (m_timer != pressTimer) {
								return;
							}
							m_bLongPress = true;
							// Swaps the one-shot timer for a fresh one that repeats every 100 ms,
							// the first time after 100 ms.
							m_timer.cancel();
							m_timer = new Timer(true);
							m_timer.schedule(new TimerTask() {
								@Override
								public void run() {
									if (id == R.id.img_backward) {
										m_handler.sendEmptyMessage(-1);
									} else if (id == R.id.img_foreward) {
										m_handler.sendEmptyMessage(1);
									}
								}

							}, 100, 100);
						}
					}

				}, m_lPressTime);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// A short tap scrolls one step here; after a long press, this adds one step beyond
			// those already sent.
			if (id == R.id.img_backward) {
				m_handler.sendEmptyMessage(-1);
			} else if (id == R.id.img_foreward) {
				m_handler.sendEmptyMessage(1);
			}
			synchronized (this) {
				m_bLongPress = false;
				// Cancelling stops the repeat; the new timer stays idle until the next press.
				m_timer.cancel();
				m_timer = new Timer(true);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			// Stops scrolling the same way as a release, but sends no step.
			synchronized (this) {
				m_bLongPress = false;
				m_timer.cancel();
				m_timer = new Timer(true);
			}
		}
		return true;
	}
	
	
	
}
