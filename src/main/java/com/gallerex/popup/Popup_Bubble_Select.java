/*
 * Shows a dialog with a list of selectable rows under an arrow, placed below a cell and kept
 * inside the screen width. initView builds the arrow, a padded background and a white rounded
 * items panel, and caches the sizes and colours that setData and show read, so it has to run
 * before them. setData turns each BubbleSelectItem into a row with one row focused. Tapping a row
 * moves focus, reports any change to the listener and fades the dialog out. show positions the
 * panel and arrow for a rectangle, point or view, opens the dialog and fades it in, and onDismiss
 * forwards the dismissal to the listener.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Popup_Bubble_Select extends Popup_Base
{
	private int m_nPopupWidth;
	private int m_nPopupMargin;
	private int m_nScreenWidth;
	private int m_nArrowWidth;
	private int m_nArrowHeight;
	
	/**
	 * Set when the fade-out starts and cleared when it ends, so taps during a running fade-out do
	 * not start another one.
	 */
	private boolean m_bIsAnimation = false;
	
	private RelativeLayout	m_vPanelBG;
	private ImageView 		m_imgArr;
	private LinearLayout 	m_vPanelItemsBG;
	private LinearLayout 	m_vPanelItems;
	
	/**
	 * Holds the same item objects last passed to setData; updateFocusItem walks this list.
	 */
	private List< BubbleSelectItem > m_list;
	
	private IPopupBubbleSelect m_listener;
	
	/**
	 * Set in initView and read by every item's updateTextView each time a row is restyled.
	 */
	private int			m_colorTextNormal;
	private int			m_colorTextFocus;
	private int			m_colorDivider;
	
	/**
	 * setBackground exists only from Jelly Bean on, so older platforms use the deprecated call.
	 */
	private void setBackground(View view, Drawable drawable)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
    	} 
		else {
			view.setBackgroundDrawable(drawable);
    	}
	}
	
	/**
	 * Opens the dialog first, then fades the background panel in over 300 ms.
	 */
	private void startAnimation() {
		this.showDialog();
		
		AlphaAnimation animAlpha = new AlphaAnimation(0, 1);
      	animAlpha.setDuration(300);
      	m_vPanelBG.startAnimation(animAlpha);

	}
	
	/**
	 * Dismissal waits for the 200 ms fade to finish: the listener sets the flag when the fade
	 * starts and dismisses the dialog when it ends.
	 */
	private void stopAnimation() {
		
		if (false == m_bIsAnimation) {
		
			AlphaAnimation animAlpha = new AlphaAnimation(1, 0);
	      	animAlpha.setDuration(200);
	      	animAlpha.setAnimationListener(new Animation.AnimationListener()
	       	{
	       		public void onAnimationEnd(Animation animation)
	       		{
	       			m_bIsAnimation = false;
	       			dismissDialog();
	       		}
	       		
	
	       		public void onAnimationRepeat(Animation animation)
	       		{
	       			
	       		}
	
	       		public void onAnimationStart(Animation animation)
	       		{
	       			m_bIsAnimation = true;
	       		}
	       	});
	      	m_vPanelBG.startAnimation(animAlpha);
		}
	}
	
	/**
	 * When the item is in m_list, it ends up the only focused one; an object not in the list
	 * leaves every item unfocused.
	 */
	private void updateFocusItem(BubbleSelectItem item) {
  		for (BubbleSelectItem i:m_list) {
  			if (i == item) {
  				i.setFocus(true);
  			} else {
  				i.setFocus(false);
  			}
  		}
  	}
	
	/**
	 * This is a non-static inner class so rows can read the popup's colours, which means instances
	 * are made through createItem.
	 */
	public class BubbleSelectItem
	{
		protected int			m_nTextSize;
		protected int			m_nItemHeight;
		protected float 		m_fRoundRadius;
		protected int			m_nMargin;
		protected int			m_nDividerMargin;
		
		private String		m_strTitle;
		private String 		m_strCode;
		private boolean		m_bOnFocus = false;
		
		private TextView		m_tv;
		
		/**
		 * Builds a rounded rectangle filled with color_fill; a value of 0 gives a fully
		 * transparent fill.
		 */
		private LayerDrawable createFocusDrawable(int color_fill) {
			
			float[] outerRadii = new float[] { m_fRoundRadius, m_fRoundRadius, m_fRoundRadius, m_fRoundRadius,
        			m_fRoundRadius, m_fRoundRadius, m_fRoundRadius, m_fRoundRadius };
        
        	RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        	ShapeDrawable sd1 = new ShapeDrawable(rr);
        	sd1.getPaint().setColor(color_fill);
        
        	return new LayerDrawable(new Drawable[] {sd1});
		} 
		
		/**
		 * The pressed state uses the first drawable and every other state uses the second; the
		 * empty state set matches anything, so it has to be added last.
		 */
		private StateListDrawable createStateListDrawable(Drawable drawableOnfocus, Drawable drawableNotfocus) {
			StateListDrawable sd = new StateListDrawable();
			sd.addState(new int[] { android.R.attr.state_pressed },         
					drawableOnfocus);                 
			sd.addState(new int[] { },                          
					drawableNotfocus);
			
			return sd;
		}
		
		public BubbleSelectItem(String strTitle, String strCode)
		{
			m_strTitle = strTitle;
			m_strCode = strCode;
			
			m_nMargin = (int) CommonUtils.dpToPx(4);
			m_nTextSize = (int) CommonUtils.dpToPx(16);
			m_nDividerMargin = (int) CommonUtils.dpToPx(0);
			m_nItemHeight = (int) CommonUtils.dpToPx(32);
			
			// Corner radius is half the margin, which is 2 dp.
			m_fRoundRadius = (float) m_nMargin / 2f;
		}
		
		public String getCode()
		{
			return m_strCode;
		}
		
		public String getTitle()
		{
			return m_strTitle;
		}
		
		/**
		 * Does nothing until getView creates the text view, so focus set earlier is applied when
		 * the row is built. A focused row always shows the divider-colour fill and focus text. An
		 * unfocused row shows them only while pressed, and otherwise has normal text on a
		 * transparent fill.
		 */
		private void updateTextView() {
	  		if (null != m_tv) {
	  			if (m_bOnFocus) {
	  				m_tv.setTextColor(new ColorStateList(
		        			new int[][] {new int[] { android.R.attr.state_pressed }, new int[] {} }, 
		        			new int[] {m_colorTextFocus, m_colorTextFocus}));
	  				
	  				setBackground(m_tv, createStateListDrawable(createFocusDrawable(m_colorDivider), createFocusDrawable(m_colorDivider)));
	  			} else {
	  			    m_tv.setTextColor(new ColorStateList(
	  			    			new int[][] {new int[] { android.R.attr.state_pressed }, new int[] {} }, 
	  			    			new int[] {m_colorTextFocus, m_colorTextNormal}));
	  			    
    				setBackground(m_tv, createStateListDrawable(createFocusDrawable(m_colorDivider), createFocusDrawable(0)));
	  			}
	  		}
	  	}
		
		public boolean isFocus() 
		{
			return m_bOnFocus;
		}
		
	    public void setFocus(boolean onFocus) {
	    	// The row is restyled only when the focus state actually changes.
	    	if (m_bOnFocus != onFocus) {
				m_bOnFocus = onFocus; 
				updateTextView();
			}  		
	    }
		
		
		/**
		 * Each call builds a new text view, and later restyling goes to the newest one. The row is
		 * 32 dp high with 4 dp margins, above a 1 px divider in the divider colour that shows only
		 * when needDivider is true.
		 */
		public View getView(Context context, boolean needDivider)
		{
			LinearLayout v = new LinearLayout(context);
			v.setOrientation(LinearLayout.VERTICAL);
			
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_nItemHeight);
			
			params.setMargins(m_nMargin, m_nMargin, m_nMargin, m_nMargin);
			m_tv = new TextView(context);
			m_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_nTextSize);
			m_tv.setSingleLine(true);
			m_tv.setText(m_strTitle);
			m_tv.setGravity(Gravity.CENTER);
			m_tv.setIncludeFontPadding(false);
			updateTextView();
			v.addView(m_tv, params);
			
			LinearLayout.LayoutParams paramsDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			paramsDivider.setMargins(m_nDividerMargin, 0, m_nDividerMargin, 0);
			View vDivider = new View(context);
			vDivider.setBackgroundColor(m_colorDivider);
			v.addView(vDivider, paramsDivider);
			
			if (needDivider) {
				vDivider.setVisibility(View.VISIBLE);
			} else {
				vDivider.setVisibility(View.GONE);
			}
			
			return v;
		}
	}

	public interface IPopupBubbleSelect
	{
		void onFocusChange(BubbleSelectItem item);
		void onDismiss();
	}

	@Override
	protected int getMainViewID() 
	{
		return R.layout.popup_market_select;
	}

	@Override
	protected void initView(View vRoot) 
	{
		// The popup has a fixed width of 160 dp, which show uses for centring and clamping.
		m_nPopupWidth = (int) CommonUtils.dpToPx(160);
		
		int nMarginTopBottom = (int) CommonUtils.dpToPx(2);
		int nMarginSide = (int) CommonUtils.dpToPx(3);
		int nMarginBottom = (int) CommonUtils.dpToPx(4);
	
		RelativeLayout.LayoutParams rp;
		
		RelativeLayout vPanelRoot = (RelativeLayout) vRoot.findViewById(R.id.popup_market_select_root);
		
		m_vPanelBG = new RelativeLayout(m_context);
		rp = new RelativeLayout.LayoutParams(m_nPopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		vPanelRoot.addView(m_vPanelBG, rp);
		
		m_imgArr = new ImageView(m_context);
		m_imgArr.setAdjustViewBounds(true);
		m_imgArr.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The arrow image is the background resource, so measuring the view later yields that
		// drawable's size.
		m_imgArr.setBackgroundResource(R.drawable.bg_portoflip_pop_toparrow);
		// This id lets the items panel be placed BELOW the arrow.
		m_imgArr.setId(R.id.popup_bubble_select_img_arrow);
		RelativeLayout.LayoutParams rpAr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		m_vPanelBG.addView(m_imgArr, rpAr);
		
		m_vPanelItemsBG = new LinearLayout(m_context);
		m_vPanelItemsBG.setBackgroundResource(R.drawable.bg_portfolio_pop);
		m_vPanelItemsBG.setPadding(nMarginSide, nMarginTopBottom, nMarginSide, nMarginBottom);
		rp = new RelativeLayout.LayoutParams(m_nPopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.BELOW, R.id.popup_bubble_select_img_arrow);
		// The negative top margin lets the panel rise under the arrow by the top padding, and
		// bringToFront below keeps the arrow drawn on top.
		rp.setMargins(0, -nMarginTopBottom, 0, 0);
		m_vPanelBG.addView(m_vPanelItemsBG, rp);
		
		float r = CommonUtils.dpToPx(4);
		float[] outerRadii = new float[] { r, r, r, r, r, r, r, r };
		RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable sd = new ShapeDrawable(rr);
		sd.getPaint().setColor(0xFFFFFFFF);
		m_vPanelItems = new LinearLayout(m_context);
		m_vPanelItems.setOrientation(LinearLayout.VERTICAL);
		setBackground(m_vPanelItems, new LayerDrawable(new Drawable[] {sd}));
		m_vPanelItemsBG.addView(m_vPanelItems, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		m_imgArr.bringToFront();
		
		// An unconstrained measure before layout gives the arrow's natural size, which show uses
		// for clamping.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		m_imgArr.measure(widthSpec, heightSpec);
		m_nArrowWidth = m_imgArr.getMeasuredWidth();
		m_nArrowHeight = m_imgArr.getMeasuredHeight();
		
		m_nScreenWidth = (int) BaseApplication.getInstance().getDpWidth();
		m_nPopupMargin = (int) CommonUtils.dpToPx(5);
		
		m_colorTextFocus = m_context.getResources().getColor(R.color.color_FF4A86EA);
  		m_colorTextNormal = 0xFF000000;
  		m_colorDivider = m_context.getResources().getColor(R.color.im_line_color);
		
		m_list = new ArrayList<BubbleSelectItem>();
		
		// A tap on the root that no row handles fades the dialog out and dismisses it.
		vRoot.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Popup_Bubble_Select.this.stopAnimation();
			}
		});
	}

	@Override
	protected void onDismiss(DialogInterface dialog) 
	{
		if (null != m_listener) {
			m_listener.onDismiss();
		}
	}
	
	public BubbleSelectItem createItem(String strTitle, String strCode)
	{
		return new BubbleSelectItem(strTitle, strCode);
	}
	
	public void setData(List< BubbleSelectItem > list)
	{
		setData(list, 0);
	}
	
	/**
	 * Rows are rebuilt from scratch. Only the item at nFocus is set to focused; other items keep
	 * any focus they already had, and an nFocus outside the list focuses none. Every row except
	 * the last gets a divider.
	 */
	public void setData(List< BubbleSelectItem > list, int nFocus)
	{
		m_vPanelItems.removeAllViews();
		m_list.clear();
		
		if (null != list) {
			m_list.addAll(list);
			final int nCount = list.size();
			for (int i=0; i<nCount; i++) {
				if (i == nFocus) {
					list.get(i).setFocus(true);
				}
				
				View v = list.get(i).getView(m_context, (i == nCount - 1) ? false : true);
				
				final BubbleSelectItem tBubbleSelectItem = list.get(i);
				v.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// A tap on the already focused row sends no notification but still closes
						// the popup.
						if (false == tBubbleSelectItem.m_bOnFocus) {
							
							updateFocusItem(tBubbleSelectItem);
	
							if (null != m_listener) {
								m_listener.onFocusChange(tBubbleSelectItem);
							}
						
						}
						
						Popup_Bubble_Select.this.stopAnimation();
					}
				});
				
				m_vPanelItems.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	public void setListener(IPopupBubbleSelect l) 
	{
		m_listener = l;
	}
	
	public void show(Point pt) 
	{
		// A point becomes a zero-size rectangle, so the centre and the bottom both equal the
		// point.
		show(new Rect(pt.x, pt.y, pt.x, pt.y));
	}
	
	public void show(Rect rcCell) 
	{
		int nPivotX;
		
		nPivotX = rcCell.centerX();
		
		int nStartX;
		
		// Uses the same platform dimension lookup for the status bar height, falling back to 0
		// when it is missing.
		int identify = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");     
        int statusBarHeight = 0;     
        if (identify > 0)     
        {     
        	statusBarHeight = BaseApplication.getInstance().getResources().getDimensionPixelSize(identify);     
        }
        
        // Keep the popup inside the screen, leaving a margin on both sides
        if (nPivotX <= m_nScreenWidth - (m_nPopupWidth / 2 + m_nPopupMargin)) {
        	if (nPivotX >= m_nPopupWidth / 2 + m_nPopupMargin) {
        		nStartX = nPivotX;
        	} else {
        		nStartX = m_nPopupWidth / 2 + m_nPopupMargin;
        	}
        } else {
        	nStartX = m_nScreenWidth - (m_nPopupWidth / 2 + m_nPopupMargin);
        }
        
        // The arrow pivot is clamped separately to stay inside the screen margins: an arrow width
        // of 30 gives the range 40..1040.
        if (nPivotX > (m_nScreenWidth - m_nPopupMargin - m_nArrowWidth)) {
        	nPivotX = m_nScreenWidth - m_nPopupMargin - m_nArrowWidth;
        } else {
        	if (nPivotX < (m_nArrowWidth + m_nPopupMargin)) {
        		nPivotX = m_nArrowWidth + m_nPopupMargin;
        	}
        }
        

    	RelativeLayout.LayoutParams rpAr = new RelativeLayout.LayoutParams(m_nArrowWidth, m_nArrowHeight);
    	// This margin puts the arrow's left edge at the clamped pivot. Pivot 50, start 170 and
    	// half-width 160 give a margin of 40, and the panel's left is 170 - 160 = 10, so the edge
    	// lands at 50.
    	rpAr.setMargins(nPivotX - nStartX + (m_nPopupWidth / 2), 0, 0, 0);    	
    	m_imgArr.setLayoutParams(rpAr);
    	
    	RelativeLayout.LayoutParams rpBG = new RelativeLayout.LayoutParams(m_nPopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    	// The panel's top is the cell's bottom less the status bar height, so the popup opens
    	// under the cell.
    	rpBG.setMargins(nStartX - m_nPopupWidth / 2, rcCell.bottom - statusBarHeight, 0, 0);    	 
        m_vPanelBG.setLayoutParams(rpBG);   
        
        m_imgArr.invalidate();
        m_vPanelBG.invalidate();
        
        startAnimation();
	}
	
	public void show(View vCell) 
	{
		int[] location = new int[2];
		// Uses the view's screen coordinates, which show(Rect) then adjusts by the status bar
		// height.
		vCell.getLocationOnScreen(location);
		show(new Rect(location[0], location[1], location[0] + vCell.getWidth(), location[1] + vCell.getHeight()));
	}
}
