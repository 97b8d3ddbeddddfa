/*
 * Draws a star-rated progress bar as a custom view. onDraw fills a background bitmap over a band
 * of the view's height and overlays a faint white rectangle whose width follows the percent. It
 * then places a star bitmap near the left edge with the tens digit centred in it, and the full
 * percentage text to the star's right. Both bitmaps are decoded on every draw and recycled right
 * after use. setPercent clamps its input and requests a redraw.
 */
package com.gallerex.control.ProgressBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;

public class StarProgressBar extends View {

	private Paint m_paint;
	/**
	 * Percent shown, kept in 0..100 by setPercent. Each constructor starts it at 60.
	 */
	private int m_nPercent;
	
	public StarProgressBar(Context context) {
		super(context);
		m_nPercent = 60;
		initialize();
	}

	public StarProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_nPercent = 60;
		initialize();
	}

	public StarProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_nPercent = 60;
		initialize();
	}
	
	private void initialize() {
		m_paint = new Paint();
		m_paint.setAntiAlias(true);
		m_paint.setColor(Color.WHITE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int nMargin = 10;
		// The bar band runs from 4/19 to 18/19 of the view height, so a 190 px view gets a band
		// from 40 to 180.
		int nMarginTop = getHeight() * 4 / 19;
		int nMarginBottom = getHeight() * 18 / 19;
		
		// Fill width scales the inner width after a 10 px margin on each side; a 200 px view at 60
		// percent gives (200 - 20) * 60 / 100 = 108 px.
		int nWidth = (int) ((getWidth() - 2 * nMargin) * 1.0f * m_nPercent / 100);
		Rect rect = new Rect(nMargin, nMarginTop + 1, nMargin + nWidth, nMarginBottom - 3);
		
		//background
		Bitmap bmp = BitmapFactory.decodeResource(BaseApplication.getInstance().
				getResources(), ResourceCache.getDrawableId(BaseApplication.getInstance(), "share_control_startprogress_bg"));
		Rect rectbg = new Rect(0, nMarginTop, getWidth(), nMarginBottom);
		canvas.drawBitmap(bmp, null, rectbg, m_paint);
		// The bitmap is freed as soon as it has been drawn, so it must not be reused later in this
		// pass.
		bmp.recycle();
		
		//foreground
		m_paint.setAlpha(0x20);
		// Paint alpha was just lowered to 0x20, so this fill is a faint white, and it is restored
		// to 0xff before the star is drawn.
		canvas.drawRect(rect, m_paint);
		
		int nStarHeight = getWidth()* 19/53;
		
		int nStarWidht = getWidth() * 7/53;
		// The star is square and bottom-aligned, so its size is capped at the view height to keep
		// it inside the view.
		if (nStarHeight >= getHeight()) {
			nStarHeight = getHeight();
		}
		
		int nLeft = nStarWidht;
		m_paint.setAlpha(0xff);
		Bitmap rate = BitmapFactory.decodeResource(BaseApplication.getInstance().
				getResources(), ResourceCache.getDrawableId(BaseApplication.getInstance(), "share_control_startprogress_start"));
		Rect rectTop = new Rect(nLeft, getHeight() - nStarHeight, nLeft + nStarHeight, getHeight());
		canvas.drawBitmap(rate, null, rectTop, m_paint);
        rate.recycle();

		// Integer division keeps only the tens digit, so 45 shows as "4" and 100 shows as "10".
		String strText = String.valueOf(m_nPercent / 10);
		
		// Because the star sits on the bottom edge, its vertical centre is the height minus half
		// the star size.
		float fStarCenterY = ((float)getHeight()) * 1  - ((float)nStarHeight) * 1/2;
		float fTextSize = ((float)nStarHeight * 15/38);
		m_paint.setTextSize(fTextSize);
		// text is measured with the star's text size already applied
		float fStarCenterX = ((float)nLeft) * 1 + ((float)nStarHeight) * 1/2 - m_paint.measureText(strText)/2;
		canvas.drawText(strText, fStarCenterX, fStarCenterY + fTextSize/2, m_paint);
					
		// The percentage label starts one margin to the right of the star, and its baseline is
		// shifted half a text size below the fill's vertical centre.
		float fTextCenterX = nLeft + nStarHeight + nMargin;
		float fTextCenterY = rect.top + rect.height() * 1.0f / 2;
		float fTextSize1 = (float)rect.height() * 22 / 51;
		m_paint.setTextSize(fTextSize1);
		m_paint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(m_nPercent) + "%", fTextCenterX, fTextCenterY+ fTextSize1/2, m_paint);
	}
	
	/**
	 * Values below 0 become 0 and values above 100 become 100. postInvalidate lets this be called
	 * off the UI thread.
	 */
	public void setPercent(int percent) {
		if (percent < 0) {
			m_nPercent = 0;
		} else if (percent > 100) {
			m_nPercent = 100;
		} else {
			m_nPercent = percent;
		}
		postInvalidate();
	}
}
