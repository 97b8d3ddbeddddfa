/*
 * Draws a candle chart as a stack of Layer objects and turns touches into a crosshair, long
 * presses, drag scrolling, flings and pinch zoom. A caller sets the symbol and period, then calls
 * queryData. After a short debounce, a ChartData is fetched from the quote manager under a key
 * unique to this instance, and m_listener hands each layer a new ChartData built from every
 * matching update on the UI thread. onDraw works out the plot rectangle from each layer's origin
 * corner and lets the layers lay out and draw. It also stores the candle width and content bounds
 * that onMove, onZoom, computeScroll and fling use to turn pixels into candle counts. Touch state
 * is shared between onTouchEvent, timer threads and m_handler, with Integer.MIN_VALUE in the point
 * fields meaning no crosshair.
 */
package com.gallerex.control.ChartView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tictactec.ta.lib.Core;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FDTChart extends View {
	/**
	 * onQueryData is called from queryDataAction just before a fetch, and onReceiveData is called
	 * from m_listener.onRefresh only when the update matches the current symbol and period.
	 */
	public interface IDataCallback {
		public void onQueryData();
		public void onReceiveData();
	}
	/**
	 * Gesture and drawing notifications for the host. The long-press timers only flag and post a
	 * long press while this callback is set, so without it no long press ever happens.
	 */
	public interface FDTChartCallback {
		public void pointFeedback(HashMap<String, String> params);
		public void didDrawFinished();
		public void onLongPress(Point pointRow, Point point, String sDate, Layer.ChartTypeEnum type);
		public void onLongLongPress(Point pointRow, Point point, String sDate, Layer.ChartTypeEnum type);
		public void onClickEvent(Layer layout);
		public void onTouchDown();
		public void onTouchUp();
		public void showLoadingBar(boolean show, float left);
	}
	
	public static final int LongPressDelay = 5000;
	
	private boolean mIsLandScape, mIsShowProgressBar;
	
	/**
	 * Layers are laid out and drawn in list order, while the click hit test walks the list from
	 * the end, so a later layer wins where layers overlap.
	 */
	private List<Layer> m_arrLayerList = null;
	private Paint m_paint = null;
	private int m_nMeasureWidth = -1, m_nMeasureHeight = -1;
	private String m_strSymbolCode = "";
	/**
	 * Compared together with m_strSymbolCode against each incoming update, so that results for a
	 * previous symbol or period are dropped.
	 */
	private ChartData.ChartPeriod m_enChartType = ChartData.ChartPeriod.CP_1D;
	private ChartModeEnum m_enChartMode = ChartModeEnum.Symbol;
	/**
	 * m_point holds view-local touch coordinates and is passed to drawLayer as the crosshair
	 * position. m_pointRow holds raw screen coordinates for the host callbacks. m_pointStart is
	 * the down position. Integer.MIN_VALUE in both fields means none.
	 */
	private Point m_point, m_pointRow, m_pointStart;
	private int m_nSysUpColor = 0;
	private int m_nSysDownColor = 0;
	private int m_nSysBgColor = 0;
	private int m_nSysEvenColor = 0;
	private int m_nXTagCount = 0;
	private boolean m_bIsDrag = false;
	private FDTChartCallback m_callback = null;
	private IDataCallback m_callbackData = null;
	public ChartData m_chartData;
	/**
	 * Holds whichever timer is pending: the one-shot long-press timer, or the repeating
	 * long-long-press timer that replaces it. cancelTime stops it and sets it to null.
	 */
	private Timer m_timer = new Timer(true);
	/**
	 * Written from timer threads and read on the UI thread when drawing cross text and deciding
	 * whether a move drags the crosshair or scrolls.
	 */
	private boolean m_bLongPress = false;
	private boolean m_bLongLongPress = false;
	
	private boolean m_needLongLongPress = false;
	
	/**
	 * Message codes that m_handler uses to bring timer-thread long-press events onto the main
	 * thread.
	 */
	private final int LONGPRESS = 1234;
	private final int LONGLONGPRESS = 2345;
	
	/**
	 * m_lPressTime is the hold before a long press. m_llPressTime is both the first delay and the
	 * period of the repeating long-long check. m_llPressTime2 is how long the finger must stay
	 * still, measured from mllRecordTime.
	 */
	private long m_lPressTime = 600;
	private long m_llPressTime = 800;
	private long m_llPressTime2 = 800;
	
	private int m_nBorderColor = 0xFFCDE5FF;
	private float m_fBorderWidth = 3;
	
	/**
	 * Reset when the long-long check starts and whenever the finger moves more than 3 px during a
	 * long press. So a long-long press needs over 800 ms without such a move.
	 */
	private Date mllRecordTime = new Date();
	
	private boolean m_IsDrawRect = true;
	
	private Bitmap m_bitmapArrowLeft;
	private Bitmap m_bitmapArrowRight;
	
	private View.OnClickListener m_listenerClick = null;
	
	private boolean m_bIsSimpleMode = false;
	private boolean m_bIsCoordinateTextOuterY = true;
	
	/**
	 * 判断是否为点击的最长按下时间
	 */
	private static final int MAX_CLICK_DURATION = 200;
	/**
	 * Set on ACTION_DOWN. An ACTION_UP within MAX_CLICK_DURATION of it, with no drag, counts as a
	 * click.
	 */
	private long mStartClickTime;
	/**
	 * 快速滚动的速度，作用是为了计算X坐标的
	 */
	private int mMaximumFlingVelocity;
	private int mMinimumFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mTouchStartX;
	private ScrollerCompat mScroller;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * 判断是否可以滚动，如果滚动了距离，就可以被认为是需要滚动的
	 */
	private int mTouchSlop;
	/**
	 * 表示每个Candle占的坐标X的宽度
	 */
	private float mStepX;
	/**
	 * Divides the base window size in getGridDataCount: above 1 fewer candles show (zoom in),
	 * below 1 more. onZoom clamps it to 0.25–2.7, and cancel resets it to 1.
	 */
	private float mScaleFactor;
	private int mZoomFocusX;
	public static final float DEFAULT_SCALEFACTOR = 1f;
	
	private RectF mChartRect;
	
	/**
	 * Debounce window in milliseconds for queryData. Calls closer together than this collapse into
	 * one fetch.
	 */
	private static final int QUERY_DELAY = 20;
	
	/**
	 * Data-source callbacks are moved onto the UI thread through the current activity before they
	 * touch layers or invalidate. Each one checks symbol and period first, so late updates for an
	 * old query change nothing.
	 */
	protected ChartData.ChartListener m_listener = new ChartData.ChartListener() {
		@Override
		public void onRefresh(final ChartData chartData, final AppDefine.UpdateMode mode) {
			BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (chartData.getQuoteSession() != null && 
							chartData.getQuoteSession().getSymbolCode().equals(m_strSymbolCode) && 
							chartData.getPeriod() == m_enChartType)
					{
						if (m_callbackData != null) {
							m_callbackData.onReceiveData();
						}
						
						int nSize = m_arrLayerList.size();
						for (int i = 0; i < nSize; i++) {
							Layer layer = m_arrLayerList.get(i);
							// Each layer receives its own ChartData constructed from the update
							// rather than the shared instance.
							layer.setData(new ChartData(chartData), mode);
						}
						// Only REFRESH posts a redraw from here. Other modes just hand the data to
						// the layers.
						if (mode == AppDefine.UpdateMode.REFRESH) {
							ViewCompat.postInvalidateOnAnimation(FDTChart.this);
						}
					}
				}
			});
		}
		
		@Override
		public void reDrawChart(final ChartData chartData, final int pDataIndex, final float pDataIndexOffset) {
			BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (chartData.getQuoteSession() != null && 
							chartData.getQuoteSession().getSymbolCode().equals(m_strSymbolCode) && 
							chartData.getPeriod() == m_enChartType)
					{
						int nSize = m_arrLayerList.size();
						for (int i = 0; i < nSize; i++) {
							Layer layer = m_arrLayerList.get(i);
							layer.coordinateUpdate(pDataIndex, pDataIndexOffset);
						}
						
						ViewCompat.postInvalidateOnAnimation(FDTChart.this);
					}
				}
			});
		}
		//正在加载图标
		@Override
		public void showLoadingBar(boolean show) {
			// Unlike the other callbacks, this one is not moved to the UI thread. It passes the
			// plot's left edge from the last onDraw so the host can place the bar over the chart
			// area.
			mIsShowProgressBar = show;
			if (m_callback != null) {
				m_callback.showLoadingBar(show, mChartContentLeft);
			}
		}
		@Override
		public int getDisplayDataCount() {
			// Lets the data source size its window to the candles currently on screen, which
			// follows orientation and zoom.
			return FDTChart.this.getDisplayDataCount();
		}
	};

	/**
	 * Plot left edge and width saved by onDraw. onZoom uses them to turn the pinch focus into a
	 * 0–1 ratio, and showLoadingBar passes the left edge on.
	 */
	private float mChartContentLeft, mChartContentWidth;
	public boolean mCanMove;
	public boolean mCanScale;
	public boolean mZoomMode;
	/**
	 * Unique per instance. It identifies this chart's listener and subscription inside ChartData
	 * and the quote manager, so several charts on the same data don't replace each other's
	 * listeners.
	 */
	private String m_chartSubKey;
	
	/**
	 * Runs debounced fetches on the main thread. removeCallbacksAndMessages(null) drops every
	 * pending fetch, not only the last one.
	 */
	private Handler queryDataHandler = new Handler(Looper.getMainLooper());
	private long lastQueryTimeStamp = 0;
	
	private static int ChartSubKeyIndex = 0;
	/**
	 * Synchronized so that charts built at the same moment still get distinct keys. The first key
	 * is 1.
	 */
	private static synchronized int getChartSubKeyIndex() {
		ChartSubKeyIndex = ChartSubKeyIndex + 1;
		return ChartSubKeyIndex;
	}
	
	public FDTChart(Context context) {
		super(context);
		this.initialize(context, Layer.ChartTypeEnum.NONE, ChartModeEnum.Symbol, false, 3);
	}

	/**
	 * Attributes are read through a styleable array looked up by name at runtime. If it can't be
	 * found, the chart gets no base layer, Symbol mode, no gradient and three X tags.
	 */
	public FDTChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		int[] nStyleArray = ResourceCache.getStyleArray(getContext(), "FDTChart");
		if (nStyleArray != null) {
			TypedArray temp = context.getTheme().obtainStyledAttributes(attrs, nStyleArray, 0, 0);
			Layer.ChartTypeEnum chartType = Layer.ChartTypeEnum.fromID(
					temp.getInt(ResourceCache.getStyleValue(getContext(), "FDTChart", "ChartType"), 0));
			ChartModeEnum chartMode = ChartModeEnum.FromID(
					temp.getInt(ResourceCache.getStyleValue(getContext(), "FDTChart", "ChartMode"), 0));
			boolean gradient = temp.getBoolean(ResourceCache.getStyleValue(getContext(), "FDTChart", "gradient"), false);
			int nXTagCount = temp.getInt(ResourceCache.getStyleValue(getContext(), "FDTChart", "XTagCount"), 3);
			temp.recycle();
			
			this.initialize(context, chartType, chartMode, gradient, nXTagCount);
		} else {
			this.initialize(context, Layer.ChartTypeEnum.NONE, ChartModeEnum.Symbol, false, 3);
		}
	}

	public FDTChart(Context context, AttributeSet attrs, int nDefaultStyle) {
		super(context, attrs, nDefaultStyle);
		int[] nStyleArray = ResourceCache.getStyleArray(getContext(), "FDTChart");
		if (nStyleArray != null) {
			TypedArray temp = context.getTheme().obtainStyledAttributes(attrs, nStyleArray, 0, 0);
			Layer.ChartTypeEnum chartType = Layer.ChartTypeEnum.fromID(
					temp.getInt(ResourceCache.getStyleValue(getContext(), "FDTChart", "ChartType"), 0));
			ChartModeEnum chartMode = ChartModeEnum.FromID(
					temp.getInt(ResourceCache.getStyleValue(getContext(), "FDTChart", "ChartMode"), 0));
			boolean gradient = temp.getBoolean(ResourceCache.getStyleValue(getContext(), "FDTChart", "gradient"), false);
			int nXTagCount = temp.getInt(ResourceCache.getStyleValue(getContext(), "FDTChart", "XTagCount"), 3);
			temp.recycle();
			
			this.initialize(context, chartType, chartMode, gradient, nXTagCount);
		} else {
			this.initialize(context, Layer.ChartTypeEnum.NONE, ChartModeEnum.Symbol, false, 3);
		}
	}
	
	/**
	 * Holder-class idiom: Core is created on the first call, and class initialization makes every
	 * caller share that one instance.
	 */
	public static final Core getTaLib() {
		return SingletonHolder.taLib;
    }

    private static class SingletonHolder {
        private static final Core taLib = new Core();
    }
	
	/**
	 * Builds all per-instance state; every constructor calls it exactly once. The chart starts
	 * with no data: nothing is fetched until queryData runs.
	 */
	private void initialize(final Context context, Layer.ChartTypeEnum chartType,
			ChartModeEnum bsMode, boolean gradient, int nXTagCount) {
		m_chartSubKey = String.valueOf(getChartSubKeyIndex());
		m_paint = new Paint();
		// The same Integer.MIN_VALUE sentinel that clearCross and ACTION_UP restore.
		m_point = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
		m_pointRow = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
		m_pointStart = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
		m_nSysUpColor = AppDefine.ColorDef.UP.getColor();
		m_nSysDownColor = AppDefine.ColorDef.DOWN.getColor();
		m_nSysBgColor = AppDefine.ColorDef.SYS_BG.getColor();
		m_nSysEvenColor = AppDefine.ColorDef.EVEN.getColor();
		m_arrLayerList = new ArrayList<Layer>();
		m_enChartMode = bsMode;
		m_nXTagCount = nXTagCount;
		
		m_bitmapArrowLeft = BaseApplication.getInstance().getDrawableBitmap(
				ResourceCache.getDrawableId(BaseApplication.getInstance(), "chart_left_arrow_gray"));
		
		m_bitmapArrowRight = BaseApplication.getInstance()
				.getDrawableBitmap(
						ResourceCache.getDrawableId(
								BaseApplication.getInstance(),
								"chart_right_arrow_gray"));
		/**
		 * 如果滚动了这个距离，就可以判定为滚动，而不是Click
		 */
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		//缩放因子的双指缩放检测
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleLinstener(this));
		// Starting zoom, so getGridDataCount returns the unscaled window size, for example 60
		// candles in portrait.
		mScaleFactor = DEFAULT_SCALEFACTOR;
		
		//都是系统用来判断滑动快慢参数的一些值
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = ScrollerCompat.create(getContext());
		
		// A layer is added only when a chart type is given, with the ID "Basic-Layer". A second
		// layer with that ID would make addLayer throw.
		if (chartType != Layer.ChartTypeEnum.NONE) {
			Layer layer = new Layer(chartType, new RectF(0, 0, 1, 1), "Basic-Layer");
			layer.needGradient(gradient);
			addLayer(layer);
		}
		
		// Makes the view long-clickable and returns true, so the framework's own long click does
		// nothing more. Long-press behaviour comes from the timers in onTouchEvent.
		this.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		// Detaching stops pending queries, unsubscribes and removes the listener. Reattaching
		// restores only the listener on the existing data, without a new fetch.
		this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
			
			@Override
			public void onViewDetachedFromWindow(View v) {
				unregisterChart();
				if (m_chartData != null) {
					m_chartData.setListener(m_chartSubKey, (ChartData.ChartListener) null);
				}
			}
			
			@Override
			public void onViewAttachedToWindow(View v) {
				if (m_chartData != null) {
					m_chartData.setListener(m_chartSubKey, m_listener);
				}
			}
		});
	}
	
	private void setChartRect(RectF chartRect) {
		mChartRect = chartRect;
	}
	
	public void setChartMode(ChartModeEnum chartMode) {
		m_enChartMode = chartMode;
	}
	
	public void setNeedLongLongPress(boolean needLongLongPress){
		m_needLongLongPress = needLongLongPress;
	}
	
	public void setSysUpColor(int nColor) {
		m_nSysUpColor = nColor;
	}
	
	public void setSysDownColor(int nColor) {
		m_nSysDownColor = nColor;
	}
	
	public void setSysEvenColor(int nColor) {
		m_nSysEvenColor = nColor;
	}
	
	public void setXTagCount(int nCount) {
		m_nXTagCount = nCount;
	}
	
	public void setBorderColor(int color) {
		m_nBorderColor = color;
	}
	
	public void setIsDrawRect(boolean bIsDrawRect) {
		m_IsDrawRect = bIsDrawRect;
	}
	
	public void setBorderWidth(float borderWidth) {
		m_fBorderWidth = borderWidth;
	}
	
	public void setCanMove(boolean can) {
		mCanMove = can;
	}
	
	public void setCanScale(boolean can) {
		mCanScale = can;
	}
	
	/**
	 * Gates velocity tracking, pinch detection, drag scrolling and flings. With no data or zero
	 * candles these stay off even when mCanMove is set.
	 */
	public boolean canMove() {
		return mCanMove && m_chartData != null && m_chartData.getTotalCount() != 0;
	}
	
	public boolean canScale() {
		return mCanScale;
	}
	
	public void setIsLandScape(boolean isLandScape) {
		mIsLandScape = isLandScape;
	}
	
	/**
	 * 因为横屏和竖屏的时候是不同的点数，所有获取每个窗口需要加载的点数也就不一样了。
	 * @return 每个窗口需要加载的点数
	 */
	public int getGridDataCount() {
		// Example: in portrait at scale 1 this gives 60, at 2.0 it gives 30 and at 0.25 it gives
		// 240. In landscape, a period query count of 200 gives 100, and (int)(100 / 2.7) = 37 at
		// full zoom.
		int windowCount = 60;
		if (isLandScape()) {
			windowCount = m_enChartType.getQueryCount() / 2;
		}
		return (int) (windowCount / mScaleFactor);
	}
	
	/**
	 * @return 每个窗口需要加载的点数
	 */
	public int getDisplayDataCount() {
		return getGridDataCount();
	}

	public boolean isLandScape() {
		return mIsLandScape;
	}
	
	/**
	 * The listener is removed from the old data before the replacement is fetched, so the previous
	 * object stops driving the layers. The fetched object is used directly, without a null check.
	 */
	private void queryDataAction() {
		LogUtils.debug("tingchart", "queryDataAction");
		
		if (m_chartData != null) {
			m_chartData.setListener(m_chartSubKey, (ChartData.ChartListener) null);
		}
		
		if (m_callbackData != null) {
			m_callbackData.onQueryData();
		}
		
		m_chartData = DataManager.getInstance().getQuoteManager().fetchQuoteData(m_chartSubKey, m_strSymbolCode, m_enChartType);
		m_chartData.setListener(m_chartSubKey, m_listener);
		
		// For FX or FC markets the new data is marked as loading straight after the fetch.
		if(m_chartData.getQuoteSession() != null && (m_chartData.getQuoteSession().getProvider().getMarket() == AppSettings.Market.FX || m_chartData.getQuoteSession().getProvider().getMarket() == AppSettings.Market.FC)){
			m_chartData.isLoading = true;
		}
	}
	
	public void queryData() {
		// A null or empty symbol means no fetch is scheduled. If the previous call was under 20 ms
		// ago, its pending fetch is dropped. So setting the symbol and then the period, each
		// followed by queryData, ends in a single queryDataAction.
		if (m_strSymbolCode != null && m_strSymbolCode.length() > 0) {
			long ts = System.currentTimeMillis();
			if (ts - lastQueryTimeStamp < QUERY_DELAY) {
				queryDataHandler.removeCallbacksAndMessages(null);
			}
			lastQueryTimeStamp = ts;
			
			queryDataHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					queryDataAction();
				}
			}, QUERY_DELAY);
		}
	}
	
	public void register() {
		
	}
	
	public void unregister() {
		
	}
	
	/**
	 * Cancels pending fetches and unsubscribes this key, but keeps m_chartData so that reattaching
	 * or cancel can still reach it.
	 */
	private void unregisterChart() {
		queryDataHandler.removeCallbacksAndMessages(null);
		if (m_chartData != null) {
			m_chartData.unsubscribeChart(m_chartSubKey);
		}
	}

	public void setCoordinateTextOuterY(boolean isOuter)
	{
		m_bIsCoordinateTextOuterY = isOuter;
	}
	
	/**
	 * Only unsubscribes and stores the code. Nothing is fetched until queryData is called.
	 */
	public void setSymbolCode(String symbolCode) {		
		unregisterChart();
		m_strSymbolCode = symbolCode;
	}
	
	public String getSymbolCode() {
		return m_strSymbolCode;
	}
	
	public ChartData getChartData() {		
		return m_chartData;
	}
	
	/**
	 * Same as setSymbolCode: the old subscription ends here and queryData must follow.
	 */
	public void setChartType(ChartData.ChartPeriod chartType) {
		unregisterChart();
		m_enChartType = chartType;
	}
	
	public ChartData.ChartPeriod getChartType() {
		return m_enChartType;
	}
	
	public ChartModeEnum getChartMode() {
		return m_enChartMode;
	}
	
	/**
	 * Unlike the removeLayer overloads, this does not request a redraw.
	 */
	public void clearLayers() {
		m_arrLayerList.clear();
	}
	
	/**
	 * Matches by reference, so an equal but different Layer is not removed. Returns false when the
	 * layer is not in the list.
	 */
	public boolean removeLayer(Layer layer) {
		Layer l = null;
		for (Layer p : m_arrLayerList) {
			if (layer == p) {
				l = p;
				break;
			}
		}
		
		if (l == null) {
			return false;
		} else {
			m_arrLayerList.remove(l);
			reload(false);
			return true;
		}
	}
	
	/**
	 * Removes the first layer whose ID equals the given identifier, then redraws. Returns false
	 * when none matches.
	 */
	public boolean removeLayer(String layerIdentifier) {
		Layer targetLayer = null;
		for (Layer layer : m_arrLayerList) {
			if (layer.getID().equals(layerIdentifier)) {
				targetLayer = layer;
				break;
			}
		}
		
		if (targetLayer == null) {
			return false;
		} else {
			m_arrLayerList.remove(targetLayer);
			reload(false);
			return true;
		}
	}
	
	public boolean removeLayer(int index) {
		if(index < 0 || index >= m_arrLayerList.size())return false;
		m_arrLayerList.remove(index);
		reload(false);
		return true;
	}
	
	public int getLayerSize() {
		return m_arrLayerList.size();
	}
	
	public Layer getLayer(int index) {
		// An index at or past the size returns null instead of throwing.
		return index < m_arrLayerList.size() ? m_arrLayerList.get(index) : null;
	}
	
	public Layer getLayer(String identifier) {
		Layer layer = null;
		for (Layer p : m_arrLayerList) {
			if (p.getID().equals(identifier)) {
				layer = p;
				break;
			}
		}
		return layer;
	}
	
	/**
	 * A duplicate ID throws before the list or the layer is touched. The callback reads this
	 * view's fields on every call, so setter changes reach the layers on the next draw.
	 */
	public void addLayer(Layer layer) {
		for (Layer p : m_arrLayerList) {
			if (p.getID().equals(layer.getID())) {
				throw new RuntimeException("ID is already exist!");
			}
		}
		layer.setCallback(new Layer.LayerCallback() {
			
			@Override
			public void NeedRedraw() {
				reload(false);
			}
			
			@Override
			public int getSysUpColor() {
				return m_nSysUpColor;
			}
			
			@Override
			public int getSysDownColor() {
				return m_nSysDownColor;
			}
			
			@Override
			public float getScaleFactor() {
				return mScaleFactor;
			}
			
			@Override
			public int getXTagCount() {
				return m_nXTagCount;
			}
			
			@Override
			public boolean isSimpleMode() {
				return m_bIsSimpleMode;
			}
			
			@Override
			public int getSysEvenColor() {
				return m_nSysEvenColor;
			}
			
			@Override
			public boolean isInMoveMode() {
				return canMove();
			}
			
			@Override
			public int getSysBgColor() {
				// Returns this fixed parsed colour, not m_nSysBgColor.
				return Color.parseColor("#FF4A86EA");
			}
			
			@Override
			public void pointFeedback(HashMap<String, String> params, Point point, boolean isValid) {
				
			}
			
			@Override
			public boolean isCoordinateTextOuterY() {
				return m_bIsCoordinateTextOuterY;
			}

			@Override
			public void pointFeedback(HashMap<String, String> params) {
				if (m_callback != null) {
					m_callback.pointFeedback(params);
				}
			}

			@Override
			public Bitmap getArrowLeft() {
				return m_bitmapArrowLeft;
			}

			@Override
			public Bitmap getArrowRight() {
				return m_bitmapArrowRight;
			}

			@Override
			public void lastPoint(String currentTime, float currentPrice,
					float fLastPrice) {

			}

			@Override
			public ChartData.ChartPeriod getChartType() {
				return m_enChartType;
			}

			@Override
			public int getDisplayCount() {
				return getDisplayDataCount();
			}

			@Override
			public Rect getPanelRect() {
				// The view's bounds in its parent's coordinates, not local ones.
				return new Rect(getLeft(), getTop(), getRight(), getBottom());
			}
		});
		m_arrLayerList.add(layer);
		reload(false);
	}
	
	public void setSimpleMode(boolean bIsSimpleMode){
		m_bIsSimpleMode = bIsSimpleMode;
	}
	
	public void setDataCallback(IDataCallback cb)
	{
		m_callbackData = cb;
	}
	
	public void setCallback(FDTChartCallback cb) {
		m_callback = cb;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// The listener is only stored here, not handed to super. Taps are reported through
		// onClickEvent instead.
		m_listenerClick = listener;
	}
	
	// 触摸事件由本控件自行处理，忽略外部设置的监听
	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		
	}
	
	/**
	 * Resets every touch point to the no-cross sentinel and redraws, which removes the crosshair.
	 */
	public void clearCross() {
		m_pointStart.x = Integer.MIN_VALUE;
		m_pointStart.y = Integer.MIN_VALUE;
		m_point.x = Integer.MIN_VALUE;
		m_point.y = Integer.MIN_VALUE;
		m_pointRow.x = Integer.MIN_VALUE;
		m_pointRow.y = Integer.MIN_VALUE;
		reload(false);
	}
	
	/**
	 * Stops any fling, clears loading state and zoom, and trims history, for example from 500
	 * candles to a query count of 200 by dropping the first 300. It then unsubscribes and empties
	 * every layer. CP_DC data is never trimmed.
	 */
	public void cancel() {

		if (mScroller != null) {
			mScroller.abortAnimation();
		}
		
		m_bLongPress = false;
		if (m_chartData != null)
		{
			m_chartData.requestState = 0;
			if( m_listener != null ) {
				m_listener.showLoadingBar(false);
			}
			mScaleFactor = DEFAULT_SCALEFACTOR;
		}
		
		if (m_chartData != null && m_chartData.getCandles() != null && m_chartData.getCandles().size() > 0) {
			if (m_chartData.getPeriod() != ChartData.ChartPeriod.CP_DC) {
				ArrayList<ChartCandle> arrData = m_chartData.getCandles();
				int retainCount = m_enChartType.getQueryCount();
				int clearCount = 0;
				if (arrData.size() - retainCount > 0)
					clearCount = arrData.size() - retainCount;
				else
					clearCount = 0;
				
				// Clearing the subList view removes those entries from the shared candle list
				// itself.
				List<ChartCandle> clearArrData = arrData.subList(0,
						clearCount);
				clearArrData.clear();

				// Once history has been dropped, noMoreHistory is cleared so that earlier candles
				// can be loaded again.
				if(clearCount > 0){
					m_chartData.noMoreHistory = false;
				}
			}
		}
		
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		
		unregisterChart();
		
		final int size = m_arrLayerList.size();
		for (int i = 0; i < size; i++) {
			Layer layer = m_arrLayerList.get(i);
			layer.setData(null, AppDefine.UpdateMode.REFRESH);
		}
	}
	
	/**
	 * With true, each layer gets new data built from m_chartData, and with no data nothing
	 * happens. With false, only a redraw is posted.
	 */
	public void reload(boolean bDataChange) {
		if (bDataChange) {
			int nSize = m_arrLayerList.size();
			for (int i = 0; i < nSize; i++) {
				if (m_chartData != null) {
					m_arrLayerList.get(i).setData(new ChartData(m_chartData), AppDefine.UpdateMode.REFRESH);
				}
			}
		} else {
			ViewCompat.postInvalidateOnAnimation(FDTChart.this);
		}
	}
	
	/**
	 * EXACTLY takes the given size, AT_MOST caps 300 at the limit, and UNSPECIFIED gives 300.
	 * Example: AT_MOST 250 gives 250, and AT_MOST 1000 gives 300.
	 */
	private int measureSize(int measureSpec) {
		int nMode = MeasureSpec.getMode(measureSpec);
		int nSize = MeasureSpec.getSize(measureSpec);
		int nRet = 300;
		if (nMode == MeasureSpec.EXACTLY) {
			nRet = nSize;
		} else if (nMode == MeasureSpec.AT_MOST) {
			nRet = Math.min(nRet, nSize);
		}
		return nRet;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec);
		int height = measureSize(heightMeasureSpec);
		// A new size is recorded and set. When the size is unchanged, the same size is set again.
		if (m_nMeasureHeight == height && m_nMeasureWidth == width) {
			setMeasuredDimension(width, height);
		} else {
			m_nMeasureHeight = height;
			m_nMeasureWidth = width;
			setMeasuredDimension(width, height);
		}
	}
	
	/**
	 * Stops any pending long-press timer. The next ACTION_DOWN creates a new one.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		m_paint.setColor(m_nBorderColor);
		m_paint.setStrokeWidth(m_fBorderWidth);
		m_paint.setAntiAlias(true);
		m_paint.setStyle(Paint.Style.STROKE);

		// The starting rectangle is inset by 1/40 on each side and uses parent coordinates.
		// Example: a 400×800 view at (0,0) gives 10..390 by 20..780.
		RectF rectDraw = new RectF(getLeft() + this.getWidth() / 40.0f,
				getTop() + this.getHeight() / 40.0f, getLeft()
						+ this.getWidth() * 39 / 40.0f, getTop()
						+ this.getHeight() * 39 / 40.0f);
		RectF offsetRect = new RectF();
		// Both defaults come from the width. Each layer's origin corner then overwrites the edges
		// it owns, so the last layer for a given corner wins.
		float fVerticalAxisExtra = getWidth() * 3 / 40.0f;
		float fHorizontalAxisExtra = getWidth() * 3 / 40.0f;

		if(m_bIsCoordinateTextOuterY) {

				for ( Layer layout : m_arrLayerList ) 
				{
					PointLocation location = layout.getOriginPointLocation(); 
					switch (location) {
						case BOTTOMLEFT: {
							// Example with the 400×800 view: left becomes 30 and bottom 740, and
							// right 370 when a percent axis is shown. That gives a horizontal
							// extra of 30 and a vertical extra of 60.
							rectDraw.left = getLeft() + this.getWidth() * 3 / 40.0f;
							rectDraw.bottom = getTop() + this.getHeight() * 37 / 40.0f;
							if (layout.isShowPercentAxis() != AxisPercentType.NOPERCENT) {
								rectDraw.right = getLeft() + this.getWidth() * 37 / 40.0f;
							}
							fHorizontalAxisExtra = rectDraw.left - getLeft();
							fVerticalAxisExtra = getBottom() - rectDraw.bottom;
							break;
						}
						case BOTTOMRIGHT: {
							rectDraw.right = getLeft() + this.getWidth() * 36 / 40.0f;
							rectDraw.bottom = getTop() + this.getHeight() * 37 / 40.0f;
							fHorizontalAxisExtra = getRight() - rectDraw.right;
							fVerticalAxisExtra = getBottom() - rectDraw.bottom;
							break;
						}
						case TOPLEFT: {
							rectDraw.left = getLeft() + this.getWidth() * 3 / 40.0f;
							rectDraw.top = getTop() + this.getHeight() * 3 / 40.0f;
							fHorizontalAxisExtra = rectDraw.left - getLeft();
							fVerticalAxisExtra = rectDraw.top - getTop();
							break;
						}
						case TOPRIGHT: {
							rectDraw.right = getLeft() + this.getWidth() * 36 / 40.0f;
							rectDraw.top = getTop() + this.getHeight() * 3 / 40.0f;
							fHorizontalAxisExtra = getRight() - rectDraw.right;
							fVerticalAxisExtra = rectDraw.top - getTop();
							break;
						}
						default:
					}
				}
			}

		 else {

				for ( Layer layout : m_arrLayerList)
				{
					PointLocation location = layout.getOriginPointLocation();
					switch (location) {
						case BOTTOMLEFT: {
							rectDraw.bottom = getTop() + this.getHeight() * 37 / 40.0f;
							fHorizontalAxisExtra = getWidth() * 3 / 40.0f;
							fVerticalAxisExtra = getBottom() - rectDraw.bottom;
							break;
						}
						case BOTTOMRIGHT: {
							rectDraw.bottom = getTop() + this.getHeight() * 37 / 40.0f;
							fHorizontalAxisExtra = getWidth() * 4 / 40.0f;
							fVerticalAxisExtra = getBottom() - rectDraw.bottom;
							break;
						}
						case TOPLEFT: {
							rectDraw.top = getTop() + this.getHeight() * 3 / 40.0f;
							fHorizontalAxisExtra = getWidth() * 3 / 40.0f;
							fVerticalAxisExtra = rectDraw.top - getTop();
							break;
						}
						case TOPRIGHT: {
							rectDraw.top = getTop() + this.getHeight() * 3 / 40.0f;
							fHorizontalAxisExtra = getWidth() * 4 / 40.0f;
							fVerticalAxisExtra = rectDraw.top - getTop();
							break;
						}
						default:
					}
				}
			}

		// Turns the parent-coordinate rectangle into local offsets: left and top are local edges,
		// right and bottom are margins from the view's edges.
		offsetRect.left = rectDraw.left - this.getLeft();
		offsetRect.top = rectDraw.top - this.getTop();
		offsetRect.right = getRight() - rectDraw.right;
		offsetRect.bottom = this.getBottom() - rectDraw.bottom;
 
		if (m_IsDrawRect) {
			RectF r = new RectF(offsetRect.left, offsetRect.top, offsetRect.left + rectDraw.width(), offsetRect.top + rectDraw.height());
			canvas.drawRect(r, m_paint);
		}
		// Every layer is given the same rectangle and axis extras before it draws, then draws its
		// content with the current crosshair point.
		int nSize = m_arrLayerList.size();
		
		for (int i = 0; i < nSize; i++){
			Layer layer = m_arrLayerList.get(i);
			layer.initializeRect(rectDraw, offsetRect, fVerticalAxisExtra, fHorizontalAxisExtra);
			layer.drawLayer(canvas, m_paint, m_point);
		}
		//Layer的宽度除以这个总的Candle数量就可以算出来了
		mStepX = rectDraw.width() / getDisplayDataCount();
		//为了计算左边表格所占宽度是多少
		mChartContentLeft = rectDraw.left;
		// The values stored here come from this frame. With a 340 px plot and 60 candles, mStepX
		// is about 5.67 px, and onMove and flings use it until the next draw.
		mChartContentWidth = rectDraw.width();
		
		// Average-price and cross texts appear only while a long press is active. Float panels
		// below are drawn either way.
		if (m_bLongPress) {
			for (int i = 0; i < nSize; i++) {
				Layer layer = m_arrLayerList.get(i);
				layer.drawAvgPriceText(canvas, m_paint);
				layer.drawCrossText(canvas, m_paint);
			}
		}
		
		for (int i = 0; i < nSize; i++) {
			Layer layer = m_arrLayerList.get(i);
			layer.drawFloatPanel(canvas, m_paint);
			layer.drawFloatIndicatorText(m_bLongPress , canvas, m_paint);
		}
		
		if (m_callback != null) {
			m_callback.didDrawFinished();
		}
	}
	
	/**
	 * The (int) cast applies to mStepX before the multiply. With a step of 5.67 and 500 candles
	 * this is 5 × 500 = 2500 px, the width of the full history. It needs m_chartData to be set.
	 */
	private Point computeScrollSurfaceSize() {
		int width = (int) mStepX * m_chartData.getCandles().size();
		int height = this.getHeight();
		return new Point(width, height);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			// 当前滚动到的X坐标
			int currIndex = mScroller.getCurrX();
			// Example: surface 2500 px, 500 candles, dataIndex 100, so the current position is 500
			// px. A scroller X of 540 gives (540 − 500) × 500 / 2500 = 8 candles. Under one
			// candle, the redraw keeps animation frames coming so computeScroll runs again.
			if (currIndex != 0 && m_chartData.getCandles().size() != 0) {
				Point surfaceSize = computeScrollSurfaceSize();
				// 将X坐标的偏移量换算为需要移动的Candle数量
				int offsetCount = ((currIndex - m_chartData.dataIndex * surfaceSize.x / m_chartData.getCandles().size()) * m_chartData.getCandles().size()) / surfaceSize.x;
				if (offsetCount >= 1 || offsetCount <= -1) {
					m_chartData.scrollByCount(m_chartSubKey, offsetCount);
			   } else {
				   ViewCompat.postInvalidateOnAnimation(FDTChart.this);
			   }
			}
		}
	}

	/**
	 * Velocity and pinch tracking run only when the chart can move. While a pinch is active, all
	 * custom handling is skipped.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		int iX = (int) event.getRawX();
		int iY = (int) event.getRawY();
		
		if (this.canMove()) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                mZoomMode = false;
                mZoomFocusX = 0;
            }
            if (this.canScale()) {
                mScaleDetector.onTouchEvent(event);
            }
		}
		
		if (mZoomMode) {
			return super.onTouchEvent(event);
		} 
		 
		// Stops any fling and records the start points. When the chart can move, the parent is
		// told not to intercept. A one-shot timer then marks a long press after m_lPressTime.
		if (action == MotionEvent.ACTION_DOWN) {
				mStartClickTime = Calendar.getInstance().getTimeInMillis();
				mScroller.abortAnimation(); 
				m_pointStart.x = x;
				m_pointStart.y = y;
				m_point.x = x;
				m_point.y = y;
				m_pointRow.x = iX;
				m_pointRow.y = iY;
				if (this.canMove()) {
					getParent().requestDisallowInterceptTouchEvent(true);
					onMove(event);
				}
				m_bLongPress = false;
				// TimerTask runs on the timer's own thread, so results reach the UI only through
				// m_handler messages.
				Timer timer = new Timer(true);
			    timer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (m_callback != null) {
							m_bLongPress = true;
							m_handler.sendEmptyMessage(LONGPRESS);// 长按事件回调				
							// When enabled, a repeating check starts every m_llPressTime ms and
							// fires a long-long press once the finger has stayed still longer than
							// m_llPressTime2. Firing ends the normal long press.
							if (m_needLongLongPress){
								Timer timer = new Timer(true);
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										if(m_callback != null && m_bLongPress){
											if ((new Date().getTime() - mllRecordTime.getTime()) > m_llPressTime2)
											{
												m_bLongLongPress = true;
												m_bLongPress = false;
												m_handler.sendEmptyMessage(LONGLONGPRESS);// 长长按事件回调
											}
										}
								
									}
								}, m_llPressTime, m_llPressTime);
								// Cancelling the one-shot timer from inside its own task still
								// lets this task finish. m_timer then holds the repeating timer so
								// later cancelTime calls stop it.
								cancelTime();
								m_timer = timer;
								mllRecordTime = new Date();
							}
						}
					}
				} ,m_lPressTime);
				
				cancelTime();
				m_timer = timer;
				
				if (m_callback != null) {
					m_callback.onTouchDown();
				}
				reload(false);
			} 
			else if (action == MotionEvent.ACTION_MOVE) {
				// This is a drag only outside a long press and beyond the touch slop. If vertical
				// movement beats horizontal by more than the slop, the parent may take the gesture
				// again.
				if (!m_bLongPress && (Math.abs(x - m_point.x) > mTouchSlop || Math.abs(y - m_point.y) > mTouchSlop)) {
					if (Math.abs(y - m_point.y) - Math.abs(x - m_point.x) > mTouchSlop) {
						if(getParent() != null){
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					}

					m_point.x = x;
				m_point.y = y;
				m_pointRow.x = iX;
				m_pointRow.y = iY;
				m_bIsDrag = true;
				
				// Scrolls by whole candles and cancels the pending long-press timer, so a drag
				// never turns into a long press.
				if (this.canMove()) {
					onMove(event);
				}
				cancelTime();
			}
			else {
				// During a long press, any move over 3 px moves the crosshair and restarts the
				// long-long stillness clock. Smaller moves go to the framework.
				if ((((Math.abs(x - m_point.x) > 3 || Math.abs(y - m_point.y) > 3) && m_bLongPress))) {
					mllRecordTime = new Date();
					
					getParent().requestDisallowInterceptTouchEvent(true);
					m_point.x = x;
					m_point.y = y;
					m_pointRow.x = iX;
					m_pointRow.y = iY;
					
					reload(false);
				} else {
					return super.onTouchEvent(event);
				}
				
			}
		} else {
			// Velocity is measured per 500 ms and capped. It flings when Y velocity is large, or X
			// velocity is large and candles exist.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (this.canMove()) {
					VelocityTracker tracker = mVelocityTracker;
					final int pointerId = event.getPointerId(0);
					tracker.computeCurrentVelocity(500, mMaximumFlingVelocity);
	                final float initialVelocityY = tracker.getYVelocity(pointerId);
	                final float initialVelocityX = tracker.getXVelocity(pointerId);
	                if ((Math.abs(initialVelocityY) > mMinimumFlingVelocity) || (Math.abs(initialVelocityX) > mMinimumFlingVelocity && m_chartData != null && m_chartData.getCandles().size() > 0)) {
						Point surfaceSize = computeScrollSurfaceSize();
						int currIndex = m_chartData.dataIndex * surfaceSize.x / m_chartData.getCandles().size();
						
						// Example: 60 displayed of 500 candles on a 2500 px surface gives max =
						// 300 and mMaxX = 2200. X velocity is negated so that a leftward swipe
						// moves the position forward.
						int max = (int) (getDisplayDataCount() * surfaceSize.x / m_chartData.getCandles().size());
						int mMaxX = surfaceSize.x - max;
						
						mScroller.abortAnimation(); 
						mScroller.fling(currIndex,
								0,
								-(int) initialVelocityX,
								0, 
								0, 
								mMaxX,
								0,
								0);
					}
				}
				
				getParent().requestDisallowInterceptTouchEvent(false);
				
				if (m_callback != null) {
					m_callback.onTouchUp();
					if (action == MotionEvent.ACTION_UP) {
						long mEndClickTime = Calendar.getInstance().getTimeInMillis();
						// A click needs an up within 200 ms with no drag. The layer reported is
						// the first one, searching from the end of the list, whose IsPointInLayer
						// is true.
						if (mEndClickTime - mStartClickTime < MAX_CLICK_DURATION && !m_bIsDrag) {
							final int nSize = m_arrLayerList.size();
							Layer layer = null;
							boolean found = false;
							for ( int i = nSize - 1  ; i >= 0 ; i-- ){
								layer = m_arrLayerList.get(i);
								if (layer.IsPointInLayer()){
									found = true;
									break;
								}
							}
							if (found){
								m_callback.onClickEvent(layer);
							}
						}
					}
				}
			}
			// Every up or cancel ends drag and long-long state and leaves a fresh idle timer in
			// m_timer.
			m_bIsDrag = false;
			m_bLongLongPress = false;
			cancelTime();
			m_timer = new Timer(true);
			// After a long press, the crosshair stays on screen for 5000 ms before it is cleared.
			// Otherwise it is cleared at once.
			if (m_bLongPress) {
				m_bLongPress = false;
				m_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						m_pointStart.x = Integer.MIN_VALUE;
						m_pointStart.y = Integer.MIN_VALUE;
						m_point.x = Integer.MIN_VALUE;
						m_point.y = Integer.MIN_VALUE;
						m_pointRow.x = Integer.MIN_VALUE;
						m_pointRow.y = Integer.MIN_VALUE;
						reload(false);
					}
				}, 5000);
			} else {
				m_pointStart.x = Integer.MIN_VALUE;
				m_pointStart.y = Integer.MIN_VALUE;
				m_point.x = Integer.MIN_VALUE;
				m_point.y = Integer.MIN_VALUE;
				m_pointRow.x = Integer.MIN_VALUE;
				m_pointRow.y = Integer.MIN_VALUE;
				reload(false);
			}			
		}
		return super.onTouchEvent(event);
	}	
	
	/**
	 * 放大和缩小的方法
	 * @param offsetDelta 缩放的倍数
	 * @param currPos 缩放焦点的X坐标
	 */
	protected void onZoom(float offsetDelta, float currPos) {
		// Example: 60 candles at scale 1, with delta 1.5, become 40 at scale 1.5. A focus at the
		// plot's middle gives a ratio of 0.5. Old and new counts go to scrollByDelta so the window
		// can be resized around the focus. 2.0 × 1.5 clamps to 2.7.
		int mTotalCount = getDisplayDataCount();
		mScaleFactor *= offsetDelta;
		// 限制缩放因子的范围
		if (mScaleFactor > 2.7f) {
			mScaleFactor = 2.7f;
		} else if (mScaleFactor < 0.25f) {
			mScaleFactor = 0.25f;
		}

		// 焦点在显示区域中从左到右的占比
		float ratio = (float) ((currPos - mChartContentLeft) / mChartContentWidth);
		m_chartData.scrollByDelta(m_chartSubKey, mTotalCount, getDisplayDataCount(), ratio);
	}
	/**
	 * 判断是否在移动，如果在移动的话，就只要去判断坐标偏移量就行了
	 * @param event
	 */
	protected void onMove(MotionEvent event) {
		float currPos = event.getX();
		final int currAction = event.getAction();
		switch(currAction){
			case MotionEvent.ACTION_DOWN:{
				//画面点击的X点坐标
				mTouchStartX = currPos;
				break;
			}
			// Example: step 5, start 300, now 287 gives a distance of 2.6. That scrolls by 2
			// candles and sets the start to 287 + 0.6 × 5 = 290, carrying the fraction over. A
			// leftward move gives positive counts.
			case MotionEvent.ACTION_MOVE:{
				//移动的距离换算为Candle的个数
				float distance = (mTouchStartX - currPos) / mStepX;
				//移动超过1个candle的间距，才需要重新绘制
				if (distance >= 1 || distance <= -1) {
					//截取整数部分
					int wipeIndex = (int) distance;
					//剩下的小数部分保留到起点坐标中
					mTouchStartX = currPos
							+ ((float) distance - (float) wipeIndex) * mStepX;
					m_chartData.scrollByCount(m_chartSubKey, wipeIndex);
				}
				break;
			}
		}
	}
	
	/**
	 * Also used to end the long-long timer. Leaves m_timer null until the caller assigns a new
	 * one.
	 */
	private void cancelTime() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	/**
	 * Bound to the main looper, so timer-thread events run here on the UI thread. Every layer that
	 * draws a crossline and contains the point reports, so one press can produce several
	 * callbacks.
	 */
	private Handler m_handler = new Handler(Looper.getMainLooper())  {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int nSize = m_arrLayerList.size();
			Layer layer = null;
			switch(msg.what){
				case LONGPRESS:
					for ( int i = 0 ; i < nSize  ; i++ ){
						layer = m_arrLayerList.get(i);
						if (layer.needCrossLing() && layer.IsPointInLayer()) {
							m_callback.onLongPress(m_pointRow, m_point,layer.getYText(),layer.getType());
						}
					} 
					reload(false);
					break;
				case LONGLONGPRESS:
					for ( int i = 0 ; i < nSize  ; i++ ){
						layer = m_arrLayerList.get(i);
						if (layer.needCrossLing() && layer.IsPointInLayer()) {
							m_callback.onLongLongPress(m_pointRow, m_point,layer.getYText(),layer.getType());
						}
					} 
					reload(false);
					break;
			}
		}
	};
	
	/**
	 * The corner where a layer's axes meet. onDraw uses it to decide which edges of the plot
	 * rectangle move inward.
	 */
	public static enum PointLocation {
		TOPRIGHT,
		TOPLEFT,
		BOTTOMRIGHT,
		BOTTOMLEFT,
	};
	
	/**
	 * Only NOPERCENT is tested here. Any other value narrows the right edge for BOTTOMLEFT layers
	 * when Y text sits outside.
	 */
	public static enum AxisPercentType {
		NOPERCENT,
		BOTTOMPERCENT,
		MIDDLEPERCENT
	}
	
	public static enum ChartModeEnum {
		Symbol(0);
		int m_nId = 0;
		private ChartModeEnum(int id) {
			m_nId = id;
		}
		/**
		 * Returns the constant with a matching ID. Unknown IDs fall back to Symbol, the only
		 * constant.
		 */
		public static ChartModeEnum FromID(int id) {
			for ( ChartModeEnum e : ChartModeEnum.values() ) {
				if( e.m_nId == id ) {
					return e;
				}
			}
			return Symbol;
		}
	}
	
}
