/*
 * Builds a vertical bubble from an up-arrow image, a content panel and a down-arrow image, and
 * places it next to a cell rectangle. Construction decodes both arrow bitmaps shrunk to about 5 dp
 * and caches the status bar and screen sizes. The one-argument addView puts content into the inner
 * panel and records its measured size. setArrowOrientation and setArrowOffsetY should be called
 * before resetLocation, which combines them with the cached sizes to set margin-based FrameLayout
 * parameters, show one arrow and play a grow-in animation from the cell centre.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallerex.app.BaseApplication;

class Popup_Bubble_Panel extends LinearLayout
{
	/**
	 * Screen and status bar sizes are read once during construction and are not refreshed
	 * afterwards.
	 */
	private int			 				m_nScreenWidth;
	private int			 				m_nScreenHeight;
	private int			 				m_nStatusBarHeight;
	/**
	 * Arrow height is 5 dp in pixels; three times this value is the default inset of either arrow
	 * from the bubble's left edge.
	 */
	private int			 				m_nArrowHeight;
	private int			 				m_nArrowWidth;
	
	/**
	 * Size of the last view passed to the one-argument addView, measured without limits; both stay
	 * 0 until then, so resetLocation skips the right-edge shift and leaves out the content height
	 * above the cell.
	 */
	private int			 				m_childWidth;
	private int			 				m_childHeight;
	
	private LinearLayout 				m_panel;
	private ImageView 	 				m_arrowUp;
	private ImageView					m_arrowDown;
	private int          				m_nArrowOffsetY = 0;		
	/**
	 * Down places the bubble above the cell with the arrow under the panel; Up places it below the
	 * cell.
	 */
	private	Popup_Bubble.ArrowOrientation 	m_enArrowOrientation = Popup_Bubble.ArrowOrientation.Down; 
	
	
	private Context						m_context;
	
    public Popup_Bubble_Panel(Context context, int drawable_arrow_up, int drawable_arrow_down, int drawablePanelBg)
    {
        super(context);
        m_context = context;
        initizlize(drawable_arrow_up, drawable_arrow_down, drawablePanelBg);
    }
    
    /**
     * Fade, scale and horizontal slide run together for nDuration ms; the scale grows from the
     * view's top-left corner, and nFromX is relative to the final position.
     */
    private void animation(int nFromX, int nToX, int nFromY, int nToY, int nDuration)
    {
        AnimationSet set = new AnimationSet(true);
        
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(nDuration);  
        set.addAnimation(alpha);
        
        Animation scale = new ScaleAnimation(0, 1, 0, 1);
        scale.setDuration(nDuration);
        set.addAnimation(scale);
        
        Animation translate = new TranslateAnimation(nFromX, nToX, nFromY, nToY);
        translate.setDuration(nDuration);
        set.addAnimation(translate);
        
        this.startAnimation(set);
    }

    private float convertDpToPixel(float dp){
        return getDensity(m_context) * dp;
    }
    
	/**
	 * The up-arrow block must run first because it computes the sample ratio and arrow sizes that
	 * the down-arrow block reuses.
	 */
	private void initizlize(int arrow_up, int arrow_down, int panel_background)
	{
		setOrientation(VERTICAL);
		
		// Sample size used to shrink both arrow bitmaps to the arrow height
		int nZoomRatio;
		{	
			m_arrowUp = new ImageView(m_context);
			m_arrowUp.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			m_arrowUp.setAdjustViewBounds(true);

	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // This decode reads only the image bounds, without pixels, so the ratio can be chosen
	        // before the real decode.
	        options.inJustDecodeBounds = true;
	        
	        BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(),arrow_up, options);
			m_nArrowHeight = (int) convertDpToPixel(5);
			
			// Integer ratio of source height to target height: a 40 px image with a 10 px target
			// gives 4, and any image shorter than twice the target gives 1 and is decoded at full
			// size.
			nZoomRatio = options.outHeight / m_nArrowHeight;
			if (nZoomRatio <= 1) {
				nZoomRatio = 1;
			} 
            // For example, a 60 px wide image with ratio 4 gives width 15.
            m_nArrowWidth = options.outWidth / nZoomRatio;
			
			
			options = new BitmapFactory.Options();
			options.inSampleSize = nZoomRatio;
			Bitmap bmp = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), arrow_up, options);
			
			m_arrowUp.setImageBitmap(bmp);
							

			LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, m_nArrowHeight);
            rp.setMargins(3 * m_nArrowHeight, 0, 0, 0);
			// The two-argument addView is not the overridden one-argument form, so the arrows and
			// the panel are added to this layout itself and not into m_panel.
			addView(m_arrowUp, rp);
		}
		
		{
			m_panel = new LinearLayout(m_context);
			m_panel.setOrientation(VERTICAL);
			m_panel.setPadding(0, 0, 0, 0);
			m_panel.setBackgroundResource(panel_background);
			addView(m_panel, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		{
			m_arrowDown = new ImageView(m_context);
			m_arrowDown.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			m_arrowDown.setAdjustViewBounds(true);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The down arrow is decoded with the up arrow's ratio, not with one taken from its own
			// bounds.
			options.inSampleSize = nZoomRatio;
			Bitmap bmp = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), arrow_down, options);
	        m_arrowDown.setImageBitmap(bmp);
			
			LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, m_nArrowHeight);
            rp.setMargins(3 * m_nArrowHeight, 0, 0, 0);
            addView(m_arrowDown, rp);
            
            m_arrowDown.setVisibility(View.GONE);
		}
		
		m_nStatusBarHeight = getStatusBarHeight();
		
		DisplayMetrics metrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
		m_nScreenWidth = metrics.widthPixels;
		m_nScreenHeight = metrics.heightPixels;
    }
    
    @Override
    public void addView(View view)
    {
    	// Content goes into the inner panel and is then measured without limits, so resetLocation
    	// can use its natural size before any layout pass.
    	m_panel.addView(view);
    	
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		
    	m_childWidth = view.getMeasuredWidth();
    	m_childHeight = view.getMeasuredHeight();
    }
    
    public float getDensity(Context paramContext)
    {
      return BaseApplication.getInstance().getResources().getDisplayMetrics().density;
    }
    
    public int getStatusBarHeight()
    {
        int nStatusBarHeight = 0;
        // Looks up the platform status bar dimension by name and returns 0 when no such resource
        // exists.
        int nResourceId = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android"); 
        if (nResourceId > 0) { 
        	nStatusBarHeight = BaseApplication.getInstance().getResources().getDimensionPixelSize(nResourceId); 
        }
        
        return nStatusBarHeight;
    }
    
    @Override
    public void removeAllViews()
    {
    	// Only the content panel is cleared; both arrows stay.
    	m_panel.removeAllViews();
    }
    
    public void resetLocation(Rect rcCell)
    {
    	int nPivotX, nPivotY;
    	int nOffset = 0;
    	int nTop;
    	
    	nPivotX = rcCell.centerX();
    	nPivotY = rcCell.centerY();
    	int nCenterX = nPivotX;
    	
    	// Near the left edge the bubble sits at x = 0 and the arrow is centred on the cell centre,
    	// e.g. centre 20 and arrow width 15 give offset 13.
    	if (nPivotX < m_nArrowHeight * 3) {
    		nOffset = nPivotX - m_nArrowWidth/2;
            nPivotX = 0;
    	} else {
    		// Otherwise the arrow keeps its default inset, and the bubble moves left so the arrow
    		// centre falls on the cell centre. With arrow height 10, arrow width 15 and centre
    		// 100, the offset is 30 and the bubble's left is 100 - 30 - 7 = 63.
    		nOffset = 3 * m_nArrowHeight;
    		
    		nPivotX -= nOffset;
    		nPivotX -= m_nArrowWidth/2;
    		if (nPivotX < 0) {
    			// The bubble is pinned to 0 and the arrow moves left by the overflow: a centre of
    			// 35 gives -2, so the offset becomes 28.
    			nOffset += nPivotX;
    			nPivotX = 0;
    		}

	        if (nPivotX + m_childWidth > m_nScreenWidth) 
	        {        	
	        	// Moves the bubble left by its overflow past the right edge and moves the arrow
	        	// right by the same amount, keeping the tip on the cell. Left 950, child 200 and
	        	// screen 1080 give a diff of 70, left 880 and offset 100.
	        	int nDiff = nPivotX + m_childWidth - m_nScreenWidth; 
	        	nPivotX -= nDiff;
	        	nOffset = nOffset + nDiff;
	        	
	        }             
    	}
    	
    	if (m_enArrowOrientation == Popup_Bubble.ArrowOrientation.Up) {
	    	// Up arrow: the bubble starts at the cell's bottom edge, less the status bar height.
	    	nTop = rcCell.bottom - m_nStatusBarHeight + m_nArrowOffsetY;

	    	LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
	    			ViewGroup.LayoutParams.WRAP_CONTENT, m_nArrowHeight);

	    	rp.setMargins(nOffset, 0, 0, 0);
	    	
	    	m_arrowUp.setLayoutParams(rp);
	    	
	    	m_arrowUp.setVisibility(View.VISIBLE);	    		
	    	m_arrowDown.setVisibility(View.GONE);
	    	
    	} else {
    		
    		// Down arrow: the bubble ends above the cell's top, leaving room for the child height
    		// plus three arrow heights.
    		nTop = rcCell.top - m_nStatusBarHeight - m_childHeight - m_nArrowHeight*3 + m_nArrowOffsetY;
    		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
	    			ViewGroup.LayoutParams.WRAP_CONTENT, m_nArrowHeight);

	    	rp.setMargins(nOffset, 0, 0, 0);
	    	
	    	m_arrowDown.setLayoutParams(rp);
	    	
	    	m_arrowUp.setVisibility(View.GONE);	    		
	    	m_arrowDown.setVisibility(View.VISIBLE);
    				    	       	    	
    	}
    	 
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Position comes only from FrameLayout margins, so the parent has to honour these margins.
        params.setMargins(nPivotX, nTop, 0, 0);
        setLayoutParams(params);   
        
        postInvalidate();
        
        // The slide starts at the cell centre's distance from the bubble's left edge and ends at
        // the placed position.
        animation(nCenterX - nPivotX, 0, 0, 0, 300);
    }
    
    public void setArrowOffsetY(int nArrowOffsetY) {
    	m_nArrowOffsetY = nArrowOffsetY;
    }
    
    public void setArrowOrientation(Popup_Bubble.ArrowOrientation enArrowOrientation) {
    	m_enArrowOrientation = enArrowOrientation;
    }
}
