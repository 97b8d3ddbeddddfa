/*
 * Manages one chart layer by pairing a Coordinate, which holds the axes, value range and scroll
 * position, with a BasicLayer drawer chosen from ChartTypeEnum and built by reflection. Both
 * helpers get anonymous callbacks that read this object's fields on each call, so a setter here
 * takes effect on the next draw without re-wiring. Data enters through setData: the ChartData is
 * stored, the drawer recalculates, the coordinate receives the data, and the host LayerCallback is
 * asked to redraw. The host is expected to call initializeRect before drawLayer, because the
 * coordinate lays itself out from the stored fractional rect.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.AppSettings.SubMarket;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

public class Layer {
	public static final String BASIC_LAYER = "Basic-Layer";
	// LayerId
	public static final String LAYER_ID = "Layer-ID";

	/**
	 * Host-side hooks: Layer sends redraw requests and point feedback through them, and reads
	 * colours, panel geometry and display settings through them.
	 */
	public interface LayerCallback {
		public void pointFeedback(HashMap<String, String> valueMap,
				Point location, boolean clear);

		/**
		 * The only pointFeedback overload called in this class; the one with a location is not
		 * used here.
		 */
		public void pointFeedback(HashMap<String, String> valueMap);

		public void lastPoint(String layerID, float xScreenOffset,
				float yScreenOffset);

		/**
		 * Requested after a large enough data change, a type switch with redraw, a successful
		 * start-index move, a changed quick-buy open price, or when the drawer reports that
		 * connecting chart data finished.
		 */
		public void NeedRedraw();

		public boolean isSimpleMode();

		public Rect getPanelRect();

		public ChartData.ChartPeriod getChartType();

		public int getSysUpColor();

		public int getSysDownColor();

		public int getSysEvenColor();

		public int getSysBgColor();

		public boolean isInMoveMode();

		public Bitmap getArrowLeft();

		public Bitmap getArrowRight();

		public int getDisplayCount();

		public int getXTagCount();

		public float getScaleFactor();

		public boolean isCoordinateTextOuterY();
	}

	/**
	 * Maps a numeric ID to the drawer class that setType instantiates through its public
	 * no-argument constructor. Lookup goes by ID value, not declaration order, so MACD with ID 3
	 * being listed late does not matter; NONE and LINE both produce a LineLayer.
	 */
	public enum ChartTypeEnum {
		//无类型
		NONE(0, LineLayer.class),
		// 折线图
		LINE(1, LineLayer.class),
		// K线图
		KBAR(2, KBarLayer.class),
		// 面积图
		AREA(4, AreaLayer.class),
		// 平均线图
		MA(5, MALayer.class),
		// 柱状图
		BAR(6, BarLayer.class),
		// 诊股的柱状图
		DAILY(7, DailyLayer.class),
		// 均价图
		AVG(8, AvgLayer.class),
		// 迅速买入图
		QUICK(9, QuickBuyLineLayer.class),
		// 滚动日走势图
		ScrollLine(10, ScrollLineLayer.class),
		// 滚动周、月、年走势图
		ScrollBar(11, ScrollBarLayer.class),
		// 滚动分时走势图
		ScrollPanel(12, ScrollPanelLayer.class),
		//MACD
		MACD(3, MACDLayer.class),
		//RSI
		RSI(13, RSILayer.class),
		//KDJ
		KDJ(14, KDJLayer.class),
		//K柱移动图
		KMoveBar(15, KBarMoveLayer.class),
		//同花顺柱移动图
		MoveBar(16, BarMoveLayer.class),
		//MA移动图
		MAMoveLine(17, MAMoveLayer.class),
		//同花顺线移动图
		MoveLine(18, MoveLineLayer.class),
		//诊股K线中伪日K
		DAILYBAR(19, DailyBarLayer.class),
		//K柱移动图
		KMaMoveBar(20, KBarMaMoveLayer.class),
		//K柱移动图
		KBollMoveBar(21, KBarBollMoveLayer.class);

		Class<? extends BasicLayer> m_class;
		int ID;

		public Class<? extends BasicLayer> getObjectClass() {
			return m_class;
		}

		ChartTypeEnum(int id, Class<? extends BasicLayer> objectClass) {
			this.ID = id;
			this.m_class = objectClass;
		}

		/**
		 * Linear scan over all constants; an unknown ID such as 99 yields NONE, which still draws
		 * as a LineLayer.
		 */
		public static ChartTypeEnum fromID(int id) {
			for (ChartTypeEnum lt : ChartTypeEnum.values()) {
				if (lt.ID == id) {
					return lt;
				}
			}
			return NONE;
		}
	}

	/**
	 * Extra candles that the drawer hands over through setAdditionData; the coordinate reads them
	 * through getAdditionMinMax when it works out its min/max range.
	 */
	private List<ChartCandle> m_AdditonData;

	/**
	 * Stays 0 until setYTagCount is called; the coordinate reads it live through its callback.
	 */
	private int m_YTagCount;

	/**
	 * Steps run in a fixed order: m_rect is clamped first, the drawer is built without a redraw
	 * (no host callback exists yet), and only then is the coordinate created by that drawer. The
	 * coordinate's kind therefore depends on the initial chart type.
	 */
	public Layer(ChartTypeEnum type, RectF rectF, String ID) {
		m_strID = ID;
		checkRectF(rectF);
		setType(type, false);

		m_coordinate = this.m_layerType.createCoordinate();
		m_coordinate.setCallback(new Coordinate.CoordinateCallback() {
			@Override
			public boolean isShowYesterClose() {
				return Layer.this.m_layerType.isShowYesterClose();
			}

			@Override
			public float getYesterClose() {
				return Layer.this.m_layerType.getYesterClose();
			}

			@Override
			public boolean isDrawAllData() {
				return isNeedDrawAllData();
			}

			@Override
			public boolean isNeedUpDownSpace() {
				return m_bIsNeedUpDownSpace;
			}

			@Override
			public boolean isShowMaxMinArrow() {
				return m_bIsShowMaxMinArrow;
			}

			@Override
			public boolean isCOnlyShowSquareNum() {
				return m_bIsOnlyShowSquareNum;
			}

			@Override
			public int getDisplayCount() {
				return m_callback.getDisplayCount();
			}

			@Override
			public List<ChartCandle> getAdditionMinMax() {
				return m_AdditonData;
			}

			@Override
			public ChartTypeEnum getCharTypeEnum() {
				return m_layerType.getLayerTypeEnum();
			}

			@Override
			public int getYTagCount() {
				return Layer.this.m_YTagCount;
			}

			@Override
			public int getXTagCount() {
				// Falls back to 3 X tags when no host callback is set.
				return m_callback == null ? 3 : m_callback.getXTagCount();
			}

			@Override
			public boolean isSimpleMode() {
				return m_callback == null ? false : m_callback.isSimpleMode();
			}

			@Override
			public Rect getPanelRect() {
				return m_callback == null ? new Rect() : m_callback
						.getPanelRect();
			}

			@Override
			public float getScaleFactor() {
				return m_callback.getScaleFactor();
			}

			@Override
			public boolean isCoordinateTextOuterY() {
				return m_callback == null ? true : m_callback
						.isCoordinateTextOuterY();
			}
		});
	}

	/**
	 * Takes the layer rect as fractions of the panel. Each edge is clamped to [0,1]; the sum test
	 * then treats right and bottom as extents measured from left and top. Example: left 0.2, right
	 * 0.9 gives 1.1 > 1, so right becomes 0.8 and the layer ends at the panel edge.
	 */
	private void checkRectF(RectF rectF) {
		float left, top, right, bottom;
		left = checkRectLimit(rectF.left);
		top = checkRectLimit(rectF.top);
		right = checkRectLimit(rectF.right);
		bottom = checkRectLimit(rectF.bottom);
		right = (left + right > 1.0f ? 1.0f - left : right);
		bottom = (top + bottom > 1.0f ? 1.0f - top : bottom);

		m_rect = new RectF(left, top, right, bottom);
	}

	/**
	 * Example: 1.3 becomes 1.0 and -0.2 becomes 0.0; values already in range pass through
	 * unchanged.
	 */
	private float checkRectLimit(float f) {
		if (f > 1.0f) {
			f = 1.0f;
		} else if (f < 0.0f) {
			f = 0.0f;
		}
		return f;
	}

	private Coordinate m_coordinate = null;

	private BasicLayer m_layerType = null;

	private RectF m_rect = null;

	private boolean m_bIsShowLayer = true;

	private boolean m_bIsShowOutRect = false;

	private LayerCallback m_callback = null;

	private ChartData m_chartData = null;

	private ChartCandle m_lastData = null;

	/**
	 * Redraw threshold for updates: 0.03 means a price move must exceed 3% of the coordinate's
	 * visible value range.
	 */
	private final float m_fDrawRate = 0.03f;

	private boolean m_bIsCrossOutter = true;

	private boolean m_bIsShowCoordinate = true;

	private boolean m_bIsShowPercentAxis = false;

	private boolean m_bIsOnlyShowSquareNum = false;

	private boolean m_bIsNeedUpDownSpace = false;

	private boolean m_bIsShowShadow;

	/**
	 * Moving-average count handed to the drawer through getMACount; it defaults to 5.
	 */
	private int m_nMACount = 5;

	private ChartTypeEnum m_chartType;

	private int m_color = 0xFF007AFF;

	private boolean m_bNeedCross = false;

	private boolean m_bNeedFloatPanel = false;

	private boolean m_bNeedFloatIndicatorText = false;

	private boolean m_drawAllData = false;

	private boolean m_bIsShowMaxMinArrow = false;

	/**
	 * Creates the drawer for the given type by reflection. If one of the caught reflection errors
	 * occurs, it is logged and an AreaLayer is used instead, while m_chartType still records the
	 * requested type. The coordinate is not recreated, so it keeps the kind built in the
	 * constructor.
	 */
	private void setType(ChartTypeEnum cti, boolean bReDraww) {
		m_chartType = cti;
		Class<? extends BasicLayer> type = cti.getObjectClass();
		boolean bIsClassOK = true;
		try {
			m_layerType = type.getConstructor().newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
			bIsClassOK = false;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			bIsClassOK = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			bIsClassOK = false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			bIsClassOK = false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			bIsClassOK = false;
		}
		if (!bIsClassOK) {
			m_layerType = new AreaLayer();
		}
		// The drawer gets a new callback on each type change; every method reads this Layer's
		// current fields, so it needs no refresh when those fields change later.
		m_layerType.setLayerTypeCallback(new BasicLayer.LayerTypeCallback() {
			@Override
			public void connectChartDataFinished() {
				if (m_callback != null) {
					m_callback.NeedRedraw();
				}
			}

			@Override
			public void pointFeedback(HashMap<String, String> valueMap) {
				if (m_callback != null) {
					// Mutates the caller's map in place, adding this layer's ID under LAYER_ID.
					valueMap.put(LAYER_ID, m_strID);
					m_callback.pointFeedback(valueMap);
				}
			}

			@Override
			public boolean isShowLayer() {
				return getShowLayer();
			}

			@Override
			public ChartData.ChartPeriod getChartType() {
				// Without data, the drawer sees a daily period.
				return m_chartData != null ? m_chartData.getPeriod()
						: ChartData.ChartPeriod.CP_1D;
			}

			@Override
			public int getDigit() {
				return m_chartData != null ? m_chartData.getQuoteSession()
						.getDecimal() : 0;
			}

			@Override
			public int getSysUpColor() {
				// These fixed fallback colours apply only while no host callback is set.
				return m_callback != null ? m_callback.getSysUpColor() : 0xFFFF0000;
			}

			@Override
			public int getSysDownColor() {
				return m_callback != null ? m_callback.getSysDownColor() : 0xFF00FF00;
			}

			@Override
			public int getSysEvenColor() {
				return m_callback != null ? m_callback.getSysEvenColor() : 0xFF0000FF;
			}

			@Override
			public int getSysBgColor() {
				return m_callback != null ? m_callback.getSysBgColor() : 0xFF0000FF;
			}

			@Override
			public boolean isShowShadow() {
				return m_bIsShowShadow;
			}

			@Override
			public int getColor() {
				return m_color;
			}

			@Override
			public List<ChartCandle> getCandleDataList() {
				return m_chartData != null ? m_chartData.getCandles() : null;
			}

			@Override
			public int getMACount() {
				return m_nMACount;
			}

			@Override
			public Coordinate getCoordinate() {
				return m_coordinate;
			}

			@Override
			public boolean isCrossOutter() {
				return m_bIsCrossOutter;
			}

			@Override
			public boolean needCrossLine() {
				return m_bNeedCross;
			}

			@Override
			public boolean needFloatPanel() {
				return m_bNeedFloatPanel;
			}

			@Override
			public boolean needFloatIndicatorText() {
				return m_bNeedFloatIndicatorText;
			}

			@Override
			public boolean isDrawAllData() {
				return isNeedDrawAllData();
			}

			@Override
			public void setAdditionData(List<ChartCandle> additionList) {
				m_AdditonData = additionList;
			}

			@Override
			public int getDisplayCount() {
				return m_callback.getDisplayCount();
			}

			@Override
			public Bitmap getArrowLeft() {
				return m_callback != null ? m_callback.getArrowLeft() : null;
			}

			@Override
			public Bitmap getArrowRight() {
				return m_callback != null ? m_callback.getArrowRight() : null;
			}
		});
		// A redraw happens only when requested and a host is attached. Stored data is first fed
		// again with REFRESH so the new drawer runs onCalculateData on it.
		if (bReDraww && (m_callback != null)) {
			if (m_chartData != null) {
				setData(m_chartData, AppDefine.UpdateMode.REFRESH);
			}
			m_callback.NeedRedraw();
		}
	}

	public void setOriginPointLocation(FDTChart.PointLocation pointLocation) {
		m_coordinate.setOriginPointLocation(pointLocation);
	}

	public FDTChart.PointLocation getOriginPointLocation() {
		return m_coordinate.getOriginPointLocation();
	}

	public void isShowLayer(boolean bIsShowLayer) {
		m_bIsShowLayer = bIsShowLayer;
	}

	public void isShowCoordinate(boolean bIsShow) {
		m_bIsShowCoordinate = bIsShow;
	}

	public void setIsShowXAxis(boolean bIsShow) {
		m_coordinate.setIsShowXAxis(bIsShow);
	}

	public void setIsShowXCoordinate(boolean bIsShow) {
		m_coordinate.setIsShowXCoordinate(bIsShow);
	}

	public void setIsShowYAxis(boolean bIsShow) {
		m_coordinate.setIsShowYAxis(bIsShow);
	}

	public void setIsShowYCoordinate(boolean bIsShow) {
		m_coordinate.setIsShowYCoordinate(bIsShow);
	}

	public void setIsShow0LineCoordinate(boolean bIsShow) {
		m_coordinate.setIsShow0LineCoordinate(bIsShow);
	}

	public void setXTitle(String strXTitle) {
		m_coordinate.setXTitle(strXTitle);
	}

	public void setYTitle(String sYTitle) {
		m_coordinate.setYTitle(sYTitle);
	}

	public void isShowXTitle(boolean bIsShow) {
		m_coordinate.isShowXTitle(bIsShow);
	}

	public void isShowYTitle(boolean bIsShow) {
		m_coordinate.isShowYTitle(bIsShow);
	}

	public void setXTagCount(int nCount) {
		m_coordinate.setTagXCount(nCount);
	}

	public void setIsShowOutRect(boolean bIsShowOutRect) {
		m_bIsShowOutRect = bIsShowOutRect;
	}

	public void setCrossOutter(boolean bIsCrossOutter) {
		m_bIsCrossOutter = bIsCrossOutter;
	}

	public void setIsNeedUpDownSpace(boolean bIsNeedUpDownSpace) {
		m_bIsNeedUpDownSpace = bIsNeedUpDownSpace;
	}

	public void setIsOnlyShowSquareNum(boolean bIsOnlyShowSquareNum) {
		m_bIsOnlyShowSquareNum = bIsOnlyShowSquareNum;
	}

	/**
	 * MIDDLEPERCENT is chosen only when the flag is on, a symbol is given, its sub-market is
	 * neither US nor HK, and its market is SC or FC. Every other case, including a null symbol or
	 * a false flag, gets BOTTOMPERCENT. The US/HK sub-market test comes first, so it wins over an
	 * SC/FC market.
	 */
	public void setIsShowPercentAxis(QuoteSymbol symbol, boolean b) {
		boolean bIsShowPercentAxis = b;
		if (symbol != null && bIsShowPercentAxis) {
			SubMarket subMarket = symbol.getSubMarket();
			Market market = symbol.getProvider().getMarket();
			if (subMarket == SubMarket.US || subMarket == SubMarket.HK) {
				m_coordinate
						.setIsShowPercent(FDTChart.AxisPercentType.BOTTOMPERCENT);
			} else if (market == Market.SC || market == Market.FC) {
				m_coordinate
						.setIsShowPercent(FDTChart.AxisPercentType.MIDDLEPERCENT);
			} else {
				m_coordinate
						.setIsShowPercent(FDTChart.AxisPercentType.BOTTOMPERCENT);
			}
		} else {
			m_coordinate
					.setIsShowPercent(FDTChart.AxisPercentType.BOTTOMPERCENT);
		}
	}

	public void setIsShowShadow(boolean bIsShowShadow) {
		m_bIsShowShadow = bIsShowShadow;
	}

	public void setColor(int color) {
		m_color = color;
	}

	public void setMACount(int count) {
		m_nMACount = count;
	}

	public void needGradient(boolean bNeedGradient) {
		m_layerType.needGradient(bNeedGradient);
	}

	public void setCallback(LayerCallback callback) {
		m_callback = callback;
	}

	public FDTChart.AxisPercentType isShowPercentAxis() {
		return m_coordinate.getIsShowPercent();
	}

	/**
	 * Asks the host to redraw only when the coordinate reports that the start index actually
	 * moved.
	 */
	public void moveStartIndex(int xOffset) {
		if (m_coordinate.moveStartIndex(xOffset) && m_callback != null) {
			m_callback.NeedRedraw();
		}
	}

	/**
	 * With null data, any stored ChartData is cleared in place rather than dropped, m_lastData is
	 * reset, and a redraw is still requested. With non-null data, only UPDATE mode with a known
	 * previous candle can skip the redraw; REFRESH and a first candle always redraw. The drawer
	 * recalculates in either case.
	 */
	public void setData(ChartData data, AppDefine.UpdateMode type) {
		boolean bNeedReDraw = true;
		if (data == null) {
			if (m_chartData != null) {
				m_chartData.clear();
				m_lastData = null;
			}
		} else {
			m_chartData = data;
			ChartCandle candle = m_chartData.getLastCandle();
			if (candle != null) {
				// on updates, redraw only when the change is large enough relative to the visible range
				if (type == AppDefine.UpdateMode.UPDATE && m_lastData != null) {
					// Example: a range of 100 to 110 gives yDistance 10. A close change of 0.2
					// gives 0.02 <= 0.03, so no redraw; 0.5 gives 0.05, so redraw.
					float yDistance = m_coordinate.getMaxValue()
							- m_coordinate.getMinValue();
					// Candle layers compare high, low, open and close, and any one moving past the
					// threshold redraws. BAR layers skip the test and always redraw; every other
					// type compares only the close.
					if (m_layerType.getLayerTypeEnum() == ChartTypeEnum.KBAR) {
						float fHigh = Math.abs((float) candle.getHigh()
								- (float) m_lastData.getHigh())
								/ yDistance;
						float fLow = Math.abs((float) candle.getLow()
								- (float) m_lastData.getLow())
								/ yDistance;
						float fOpen = Math.abs((float) candle.getOpen()
								- (float) m_lastData.getOpen())
								/ yDistance;
						float fClose = Math.abs((float) candle.getClose()
								- (float) m_lastData.getClose())
								/ yDistance;
						// The negated form counts NaN as a move: a zero range with an unchanged
						// price gives 0/0 and still redraws. A nonzero change over a zero range
						// gives infinity and also redraws.
						bNeedReDraw = !(fHigh <= m_fDrawRate)
								|| !(fLow <= m_fDrawRate)
								|| !(fOpen <= m_fDrawRate)
								|| !(fClose <= m_fDrawRate);
					} else if (m_layerType.getLayerTypeEnum() != ChartTypeEnum.BAR) {
						float fClose = Math.abs((float) candle.getClose()
								- (float) m_lastData.getClose())
								/ yDistance;
						bNeedReDraw = !(fClose <= m_fDrawRate);
					}
				}
				// m_lastData advances only when a redraw happens, so small moves add up against
				// the last drawn candle until together they cross the threshold.
				if (bNeedReDraw) {
					m_lastData = candle.copy();
				}
			}
			m_layerType.onCalculateData();
		}

		m_coordinate.setData(m_chartData);
		if (m_callback != null && bNeedReDraw) {
			m_callback.NeedRedraw();
		}
	}

	public void showQuickLayer(boolean bIsLine) {
		if (m_layerType instanceof QuickBuyLineLayer) {
			((QuickBuyLineLayer) m_layerType).setshowLines(bIsLine);
		}
	}

	/**
	 * Writes the scroll position into the shared ChartData and pushes it to the coordinate without
	 * asking the host to redraw.
	 */
	public void coordinateUpdate(int startIndex, float xOffset) {
		if (this.m_chartData != null) {
			this.m_chartData.dataIndex = startIndex;
			this.m_chartData.dataIndexOffset = xOffset;
			m_coordinate.setData(this.m_chartData);
		}
	}

	/**
	 * Only a changed open price triggers a redraw; a new time alone is stored silently. Other
	 * layer types ignore the call.
	 */
	public void setQuickLayerValue(double openPrice, long time) {
		if (m_layerType instanceof QuickBuyLineLayer) {
			boolean needRedraw = (((QuickBuyLineLayer) m_layerType)
					.getOpenPrice() != openPrice);
			((QuickBuyLineLayer) m_layerType).setOpenPrice(openPrice);
			((QuickBuyLineLayer) m_layerType).setOpenTime(time);
			if (m_callback != null && needRedraw) {
				m_callback.NeedRedraw();
			}
		}
	}

	public void drawFloatIndicatorText(boolean horizontal, Canvas canvas,
			Paint paint) {
		m_layerType.drawFloatIndicatorText(horizontal, canvas, paint);
	}

	public String getID() {
		return m_strID;
	}

	public boolean containPoint(Point point) {
		return m_coordinate.containPoint(point);
	}

	public boolean canMoveIndex(int index) {
		return m_coordinate.canMoveIndex(index);
	}

	private String m_strID;

	public ChartTypeEnum getType() {
		return m_chartType;
	}

	public void setType(ChartTypeEnum type) {
		setType(type, true);
	}

	public boolean IsShowOutRect() {
		return m_bIsShowOutRect;
	}

	public boolean IsPointInLayer() {
		return m_layerType.IsPointInLayer();
	}

	/**
	 * Does nothing while the layer is hidden. Without data, the coordinate lays out with the
	 * PERFORMANCE period.
	 */
	public void initializeRect(RectF originRect, RectF maxRect,
			float xMaxValue, float iMaxValue) {
		if (m_bIsShowLayer) {
			ChartData.ChartPeriod chartPeriod = ChartData.ChartPeriod.PERFORMANCE;
			if (m_chartData != null) {
				chartPeriod = m_chartData.getPeriod();
			}
			m_coordinate.initialize(m_rect, originRect, chartPeriod, maxRect,
					xMaxValue, iMaxValue);
		}
	}

	/**
	 * Draw order matters: the outer rect and grid go first, the series is drawn over them, and the
	 * axis text goes last so the series never covers it.
	 */
	public void drawLayer(Canvas pCanvas, Paint pPaint, Point pLocation) {
		if (m_bIsShowLayer) {
			if (m_bIsShowOutRect) {
				m_coordinate.drawOutRect(pCanvas, pPaint);
			}
			if (m_bIsShowCoordinate) {
				m_coordinate.drawCoordinate(pCanvas, pPaint, m_chartData);
			}

			m_layerType.drawLayer(pCanvas, pPaint, pLocation);

			if (m_bIsShowCoordinate) {
				m_coordinate.drawCoordinateText(pCanvas, pPaint, m_chartData);
			}
		}
	}

	public void needCrossLine(boolean bNeedCross) {
		m_bNeedCross = bNeedCross;
	}

	public boolean needCrossLing() {
		return m_bNeedCross;
	}

	public void needCrossFloatPannel(boolean bNeedCross) {
		m_bNeedFloatPanel = bNeedCross;
	}

	public void drawCrossText(Canvas canvas, Paint paint) {
		m_layerType.drawCrossText(canvas, paint);
	}

	public boolean getShowLayer() {
		return m_bIsShowLayer;
	}

	public boolean getShowCoordinate() {
		return m_bIsShowCoordinate;
	}

	public Coordinate getCoordinate() {
		return m_coordinate;
	}

	public void showYesterClose(boolean bIsShow) {
		m_layerType.showYesterClose(bIsShow);
	}

	public void setYesterClose(float fYesterClose) {
		m_layerType.setYesterClose(fYesterClose);
	}

	public String getXText() {
		return m_layerType.getXText();
	}

	public String getYText() {
		return m_layerType.getYText();
	}

	public void setIsDrawAllData(boolean bDrawAllData) {
		m_drawAllData = bDrawAllData;
	}

	/**
	 * Read by both the coordinate's and the drawer's callback, so one flag controls both.
	 */
	public boolean isNeedDrawAllData() {
		return m_drawAllData;
	}

	public void setNeedFloatIndicatorText(boolean bNeedFloatIndicatorText) {
		m_bNeedFloatIndicatorText = bNeedFloatIndicatorText;
	}

	public boolean isShowMaxMinArrow() {
		return m_bIsShowMaxMinArrow;
	}

	public void setIsShowMaxMinArrow(boolean bIsShowMaxMinArrow) {
		m_bIsShowMaxMinArrow = bIsShowMaxMinArrow;
	}

	public void drawFloatPanel(Canvas canvas, Paint paint) {
		m_layerType.drawFloatPanel(canvas, paint);
	}

	public void drawAvgPriceText(Canvas canvas, Paint paint) {
		m_layerType.drawAvgText(canvas, paint);
	}

	/**
	 * Only clamps and stores the rect; the new rect takes effect at the next initializeRect call,
	 * and no redraw is requested here.
	 */
	public void setLayerRect(RectF rect) {
		checkRectF(rect);
	}

	public void setYTagCount(int count) {
		m_YTagCount = count;
	}
}
