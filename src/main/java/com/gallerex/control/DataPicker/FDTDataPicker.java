/*
 * Shows a list of strings as a scrolling wheel. A ScrollView holds one equal-height row per entry,
 * seven rows fill the view, and an overlay of two fading edges around an outlined centre row marks
 * the selection. setData pads the list with four empty rows at each end. Rows are built once a
 * height is known and data is set. After a touch is released, a handler polls the scroll offset
 * until it stops, snaps to the nearest row, stores its text and, when enabled, reports it to the
 * listener.
 */
package com.gallerex.control.DataPicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTTextView;

import java.util.ArrayList;

public class FDTDataPicker extends LinearLayout
{
	public FDTDataPicker(Context context)
	{
		this(context, null);
		this.m_context = context;
	}

	public FDTDataPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.m_context = context;
		initBaseControl();
	}

	// 設定背景色
	public void setFDTPickerBackgroundColor(int iBackColor)
	{
		m_linearContainer.setBackgroundColor(iBackColor);
	}
	
	// 設定停止捲動後是否自動回傳選取值
	public void setAutoReturnValue(boolean isAutoReurnValue)
	{
		m_bIsAutoReurnValue = isAutoReurnValue;
	}
	
	
	public void setSelecItem(String findStr)
	{
		// The empty string is skipped because it would match a padding row. indexOf gives the
		// first match in the padded list: with [A,B,C], "B" sits at 5 and becomes item 5 - 4 + 1 =
		// 2.
		if (findStr.compareTo(EMPTY_STR) != 0)
		{
			int iIndex = m_arData.indexOf(findStr);
			if (iIndex != -1) setSelecItem(iIndex - m_iEmptyItemCount + 1);
		}
	}

	public void setSelecItem(final int iItem)
	{
		// m_iEmptyItemCount stays -1 until setData runs, so calls made before any data are
		// ignored.
		if (m_iEmptyItemCount != -1)
		{
			final int scrollToItme;
			// Clamped to 1..number of real entries. With 3 entries the list has 11, so any item
			// above 3 becomes 11 - 8 = 3.
			if (iItem > (m_arData.size() - m_iEmptyItemCount * 2)) scrollToItme = (m_arData.size() - m_iEmptyItemCount * 2);
			else if (iItem < 1) scrollToItme = 1;
			else scrollToItme = iItem;
			// Only the scroll position changes here. The return value and listener are updated in
			// handleStop, which runs after a touch release, not after this scroll.
			m_scrollView.postDelayed(new Runnable()
			{	
				@Override
				public void run() {
					m_scrollView.smoothScrollTo(0,  getYbyItem(scrollToItme));
				}
			},500);
		}
	}
	
	// 取得最後選取的值
	public String getReturnValue()
	{
		return m_strReturnValue;
	}
	
	// listener
	public interface FDTDataPickerListener
	{
		public void onItemClicked(Event_PickResult eResult);
		public void onItemChanged(Event_PickResult eResult);
	}
	
	public void setOnItemSelectedListener(FDTDataPickerListener pickerListener)
	{
		m_listener = pickerListener;
	}

	/**
	 * A copy of the passed list becomes the backing list and gains four empty strings at each end;
	 * the passed list is left as it is. For example, [A,B,C] becomes 11 entries with A at index 4.
	 */
	public void setData(ArrayList<String> aryData)
	{
		if (!m_arData.isEmpty()) m_arData.clear();
		m_arData = new ArrayList<String>(aryData);
		m_iEmptyItemCount = 4;
		for (int i = 0; i < m_iEmptyItemCount; i++)
		{
			m_arData.add(0,EMPTY_STR);
		}
		for (int i = 0; i < m_iEmptyItemCount; i++)
		{
			m_arData.add(EMPTY_STR);
		}

		// The old rows and the overlay, which is the frame's second child after the scroll view,
		// are removed. updatePickerView builds only into an empty container, so it can then
		// rebuild for the new data; without a known height the rebuild waits for onMeasure.
		m_linearContainer.removeAllViews();
		if (m_frameLayout.getChildCount() > 1) m_frameLayout.removeViewAt(1);
		if (m_iScrollViewHeight != 0) updatePickerView();
	}
	
	public void initBaseControl()
	{
		m_frameLayout = new FrameLayout(m_context);
		m_frameLayout.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		m_scrollView = new ScrollView(m_context);
		m_scrollView.setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));		
				
		m_linearContainer = new LinearLayout(m_context);
		m_linearContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		m_linearContainer.setOrientation(LinearLayout.VERTICAL);
		m_scrollView.addView(m_linearContainer);
		m_frameLayout.addView(m_scrollView);
		this.addView(m_frameLayout);

		m_scrollView.setOnTouchListener(new OnTouchListener() 
		{
			private int lastY = 0;
			Handler handler = new Handler() 
			{
	            @Override
	            public void handleMessage(Message msg) 
	            {
	                super.handleMessage(msg);
	                View sv = (View)(msg.obj);
	                if (msg.what == TOUH_EVENT_ID)
	                {
	                    // The scroll counts as stopped once two checks read the same offset. Until
	                    // then the check re-posts itself 50 ms later and records the new offset.
	                    if (lastY == sv.getScrollY()) handleStop(sv);
	                    else {
	                        handler.sendMessageDelayed(handler.obtainMessage(TOUH_EVENT_ID, sv), 50);
	                        lastY = sv.getScrollY();
	                    }
	                }
	            }
	        };
	        
			private void handleStop(Object object)
			{
				ScrollView sv = (ScrollView) object;
				// Scrolling to item i puts padded entry i at the top, so with seven visible rows
				// the outlined centre row holds entry i + m_iEmptyItemCount - 1. With rows of 100
				// px and scrollY 250, item 2 is chosen, the view snaps to y = 200 and the value
				// comes from index 5.
				int iItem = sv.getScrollY() / m_intItemHeight;
				// Offset 0 would centre the last leading padding row, so it moves to item 1. The
				// upper clamp keeps the centre on the last real entry.
				if (iItem == 0) iItem = 1;
				else if (iItem > m_arData.size() - m_iEmptyItemCount * 2) iItem = m_arData.size() - m_iEmptyItemCount * 2;
				m_scrollView.smoothScrollTo(0,  getYbyItem(iItem));
				m_strReturnValue = m_arData.get(iItem + m_iEmptyItemCount - 1);
				// The index sent is into the padded list, like the one passed to onItemClicked.
				if (m_bIsAutoReurnValue && m_listener != null)
						m_listener.onItemChanged(new Event_PickResult(iItem + m_iEmptyItemCount -1, m_strReturnValue));
			}

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
		            handler.sendMessageDelayed(handler.obtainMessage(TOUH_EVENT_ID, v), DEFAULT_ACTION_UP_DELAY_TIME);  
				}
				// Returning false leaves normal scrolling and flinging to the ScrollView; this
				// listener only watches for the finger lifting.
				return false;
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		m_iScrollViewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		m_iScrollViewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(m_iScrollViewWidth, m_iScrollViewHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This runs on every measure but builds rows only once per data set, because
		// updatePickerView needs an empty container.
		updatePickerView();
	}
	
	// 產生覆蓋層:上下漸層與中間的焦點框
	private LinearLayout getAllCoverLayoutLayout(int iItemHeight)
	{
		LinearLayout linearAllControl = new LinearLayout(m_context);
		linearAllControl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearAllControl.setGravity(Gravity.CLIP_VERTICAL);
		linearAllControl.setOrientation(LinearLayout.VERTICAL);
		// Both edges have weight 1 and the focus row a fixed height, so the remaining height
		// splits evenly and the outline sits mid-view.
		LinearLayout linearTopEdge = getEdgetBaseLyout(getEdgeDrawableGradient(Orientation.TOP_BOTTOM,DEFAULT_TOP_TRANS));
		LinearLayout linearFocusBoard = getFocusBaseLayout(iItemHeight);
		LinearLayout linearButtomlinearLayout = getEdgetBaseLyout(getEdgeDrawableGradient(Orientation.TOP_BOTTOM,DEFAULT_BOTTOM_TRANS));
		linearAllControl.addView(linearTopEdge);
		linearAllControl.addView(linearFocusBoard);
		linearAllControl.addView(linearButtomlinearLayout);
		return linearAllControl;
	}
	

	
	// 產生底層控件
	private LinearLayout getCoverLayout(int gravity,int iHeight,Drawable background)
	{
		LinearLayout coverLayout = new LinearLayout(m_context);
		coverLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iHeight));
		coverLayout.setBackgroundColor(Color.GREEN);
		coverLayout.setGravity(gravity);
		coverLayout.setBackgroundDrawable(background);
		return coverLayout;
	}
	
	private GradientDrawable getEdgeDrawableGradient(Orientation eOrientation,int[] colors)
	{
		GradientDrawable background = new GradientDrawable(eOrientation,colors);
		background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		background.setAlpha(DEFAULT_APHAP);
		return  background;
	}
	
	private LinearLayout getEdgetBaseLyout(Drawable background)
	{
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		param.weight = 1;
		LinearLayout linearEdge = new LinearLayout(m_context);
		linearEdge.setLayoutParams(param);
		linearEdge.setBackgroundDrawable(background);
		return linearEdge;
	}
	
	private LinearLayout getFocusBaseLayout(int iItemHeight)
	{
		GradientDrawable background = new GradientDrawable();
		background.setStroke(DEFAULT_FOCUS_BOARD_WIDTH, DEFAULT_FOCUS_BAORD_COLOR);
		// The transparent fill lets only the stroked outline show over the row beneath.
		background.setColor(0x00FFFFFF);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,iItemHeight);
		LinearLayout linearFocusLayout = new LinearLayout(m_context);
		linearFocusLayout.setLayoutParams(params2);
		linearFocusLayout.setBackgroundDrawable(background);
		return linearFocusLayout;
	}
	
	private FDTTextView getItem(String strContent,int iItemHeight,final int index)
	{
		FDTTextView tvShow = new FDTTextView(m_context);
		tvShow.setWidth(m_iScrollViewWidth); 
		tvShow.setHeight(iItemHeight);
		tvShow.setText(strContent);
		tvShow.setGravity(Gravity.CENTER);
		tvShow.setTextSize(TypedValue.COMPLEX_UNIT_PX,CommonUtils.dpToPx(16));
		tvShow.setTextColor(Color.BLACK);
		tvShow.setOnClickListener(new android.view.View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				// index is the row's position in the padded list, so tapping a padding row reports
				// an empty string.
				if (m_listener != null && m_arData.size() > index )
					m_listener.onItemClicked(new Event_PickResult(index, m_arData.get(index)));
			}
		});
		return tvShow;
	}
	
	private int getYbyItem(int iItem)
	{
		// Item 1 gives one row height, the offset at which the first real entry fills the centre
		// row.
		return m_intItemHeight * iItem;
	}
	
	private void scrollToFirstItem()
	{
		// This does not set the return value, which stays empty until a touch selects a row.
		m_scrollView.postDelayed(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	m_scrollView.smoothScrollTo(0, getYbyItem(1));
		    }
		}, DEFAULT_INIT_DELAY_TIME);
	}
	
	private void updatePickerView()
	{
		// Rows are built only while the container is empty, a height is known and data is set.
		if (m_linearContainer.getChildCount() == 0 && m_iScrollViewHeight != 0 && !m_arData.isEmpty())
		{
			// This is integer division: a 703 px view gives rows of 100 px, so the seven rows
			// cover 700 px.
			m_intItemHeight = m_iScrollViewHeight/DEFAULT_VISIABLE_ITEM_COUNT;

			for (int i = 0; i < m_arData.size(); i++) m_linearContainer.addView(getItem(m_arData.get(i), m_intItemHeight, i));

			// Added after the scroll view, the overlay draws on top of the rows.
			m_frameLayout.addView(getAllCoverLayoutLayout(m_intItemHeight));
			scrollToFirstItem();
		}
	}

	/***********************************************************************/
	private FrameLayout m_frameLayout;
	private ScrollView m_scrollView;
	private LinearLayout m_linearContainer;
	private Context m_context = null;
	private FDTDataPickerListener m_listener;

	/***********************************************************************/
	private final float DEFAULT_TEXT_SIZE = 30f;                                     // 設定文字大小
	private final int DEFAULT_VISIABLE_ITEM_COUNT = 7;                             	// 設定可視範圍的數目
	private final int DEFAULT_INIT_ITEM = 1;                                               // 預設定位的位置
	private final int DEFAULT_INIT_DELAY_TIME = 300;                                         // 初始進入延遲調整時間,ms
	private final int DEFAULT_INIT_DELAY_TIME_OUT_SIDE = 500;                                // 初始進入延遲調整時間給點選旁邊的時間,ms
	/**
	 * This is the delay in ms before the first stop check after a release.
	 */
	private final int DEFAULT_ACTION_UP_DELAY_TIME = 5;
	private final int DEFAULT_HANDLER_MSG_DELAY_TIME = 50;
	private final int DEFAULT_FOCUS_BOARD_WIDTH = 5;                                             // 框板的寬度
	private final int DEFAULT_FOCUS_BAORD_COLOR = 0xff007aff;                                         // 框版的顏色
	private final int[] DEFAULT_TOP_TRANS = {Color.WHITE,0x00FFFFFF};
	private final int[] DEFAULT_BOTTOM_TRANS = {0x00FFFFFF,Color.WHITE};
	private final int DEFAULT_BASE_LAYOUT_COUNT = 3;
	private final int DEFAULT_APHAP = 250;
	/**
	 * This is the message code for the stop-polling messages.
	 */
	private final int TOUH_EVENT_ID = -1;

	/***********************************************************************/
	private int m_iScrollViewWidth = 0;
	private int m_iScrollViewHeight = 0;
	private final String EMPTY_STR = "";
	private int m_intItemHeight = 0;
	private float m_iItemText = DEFAULT_TEXT_SIZE;
	private ArrayList<String> m_arData = new ArrayList<String>();
	private int m_iEmptyItemCount = -1;
	/**
	 * Holds the text of the row last snapped to by handleStop, and is empty until then.
	 */
	private String m_strReturnValue = EMPTY_STR;
	private boolean m_bIsAutoReurnValue = false;

	/***********************************************************************/
	public static class Event_PickResult
	{
		public Event_PickResult(int nIndex,String strData)
		{
			m_nIndex = nIndex;
			m_strData = strData;
		}
		public int m_nIndex;		// 點到項目的索引值
		public String m_strData;	// 內容
	}
}
