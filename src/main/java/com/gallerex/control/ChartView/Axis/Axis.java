/*
 * Base for a chart axis that holds display settings (axis, coordinate text, line, percent mode,
 * text size, title) and a list of Point labels for subclasses to draw. A coordinate builder fills
 * the list through setPointList. The concrete axis renders it in drawAxis and drawAxisText,
 * reading chart type, panel and chart rectangles, origin and spacing rules from the AxisCallback
 * given to setCallback.
 */
package com.gallerex.control.ChartView.Axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.Layer.Layer;

import java.util.ArrayList;
import java.util.List;

public abstract class Axis
{
	protected boolean 		m_bIsShowAxis = true;		// 是否显示坐标线
	protected boolean 		m_bIsShowCoordinate = true;//是否显示坐标值文本
	protected boolean 		m_bIsShowLine = false;		//是否显示轴线
	protected FDTChart.AxisPercentType 	m_bIsShowPercent = FDTChart.AxisPercentType.NOPERCENT;	// 是否显示百分比
	protected float 		m_fTextSize = CommonUtils.dpToPxRounded(10.0f);// 轴文本尺寸
	protected String 		m_strTitle = "";			// 表格的抬头
	protected boolean 		m_bShowTitle = false;		// 是否显示标题
	protected AxisCallback m_callback;
	
	//y0值的坐标
	public float 		m_fy0Value = 0;
	
	/**
	 * Labels in axis order; setPointList replaces the whole list rather than merging into it.
	 */
	protected List<Point> m_arrPointList = new ArrayList<Point>();	// 坐标值列表
	
	/**
	 * Supplies the layout and chart state an axis needs while drawing, so it must be set before
	 * any draw call that reads m_callback.
	 */
	public interface AxisCallback
	{
		public abstract Layer.ChartTypeEnum getCharTypeEnum ();
		
		public abstract Rect getPanelRect();
		
		public abstract FDTChart.PointLocation getOriginPointLocation();
		
		public abstract float getYesterdayClose();
		
		/**
		 * 是否显示坐标值内刻度
		 */
		public abstract boolean isCoordinateTextOuterY();
		
		public abstract RectF getChartRectF();
		
		/**
		 * 隔X个X间距显示坐标值（除第一个值外）
		 */
		public abstract float getXTextSpace();
		
		/**
		 * Y轴坐标后最小值和最大值上下各空一格显示
		 */
		public abstract boolean isNeedUpDownSpace();
		
		/**
		 * 每隔Y个Y间距显示坐标值（除第一个值外）
		 */
		public abstract float getYTextSpace();
		
		/**
		 * 是否只显示X坐标轴Y坐标值（除第一个值外）之后的刻度
		 */
		public abstract boolean isOnlyShowSquareNum();
	}
	
	public List<Point> getPointList()
	{
		return m_arrPointList;
	}
	
	public float getTextSize()
	{
		return m_fTextSize;
	}
	
	/**
	 * Despite its getter-like name, this sets the title flag that isShowTitle() returns.
	 */
	public void isShowTitle(boolean bIsShow)
	{
		this.m_bShowTitle = bIsShow;
	}
	
	public boolean isShowTitle()
	{
		return this.m_bShowTitle;
	}
	
	public void setCallback(AxisCallback callback)
	{
		m_callback = callback;
	}
	
	public void setIsShowPercent(FDTChart.AxisPercentType bIsShowPercent)
	{
		this.m_bIsShowPercent = bIsShowPercent;
	}
	
	/**
	 * Stores the caller's list object itself, so later changes made by either side show up in
	 * getPointList.
	 */
	public void setPointList(List<Point> list)
	{
		m_arrPointList = list;
	}
	
	public void setShowAxis(boolean bIsShowAxis)
	{
		m_bIsShowAxis = bIsShowAxis;
	}
	
	public void setTextSize(float fTextSize)
	{
		m_fTextSize = fTextSize;
	}

	public void setTitle(String strTitle)
	{
		m_strTitle = strTitle;
	}
	

	/**
	 * Line drawing and label text are separate calls, so the caller controls which is painted
	 * first.
	 */
	public abstract void drawAxis(Canvas canvas, Paint paint);
	public abstract void drawAxis(Canvas canvas, int nKLineWidth, int nSpaceWidth, Paint paint);
	public abstract void drawAxisText(Canvas canvas, Paint paint);
	
}
