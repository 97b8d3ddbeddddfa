/*
 * Draws a circular gauge: a ring whose coloured arc grows counterclockwise from the top as a value
 * maps from [min, max] onto 0 to 330 degrees, a ball riding the arc's end that shows the number,
 * and an optional round photo in the centre. setValue turns the integer into a target angle. With
 * animation, a Handler runnable steps the displayed angle and number toward that target every 100
 * ms and invalidates, and onDraw paints only from the displayed fields. onDraw also rescales the
 * ball mask and crops the photo into a circle, caching the photo's generation id so the same
 * bitmap is not cropped twice.
 */
package com.gallerex.control.ProgressBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.util.BitmapUtils;

public class CircleProgress extends View {

	/**
	 * One paint is shared by every drawing step, and each step switches shader and colour, so a
	 * step that leaves a shader set would paint the next shape with that gradient.
	 */
	private Paint m_paint = new Paint();
	
	/**
	 * The background colours are translucent copies of the main colours, and
	 * setStartColor/setEndColor rebuild them with fixed alphas.
	 */
	private int m_colorBgStart =Color.parseColor("#5CFFE623");//底圖漸層起始色
	private int m_colorBgEnd = Color.parseColor("#42FF3200");//底圖漸層結束色
	private int m_colorMainStart = Color.parseColor("#FFE623");//表演色漸層起始色
	private int m_colorMainEnd = Color.parseColor("#FF3200");//表演色漸層結束色
	private int m_colorShadow = Color.parseColor("#80121212");//內陰暗起始色
	
	private float m_fValue = 0;//目標角度
	private float m_fTempValue = 0;//目前顯示角度
	/**
	 * A full-range value sweeps 330 degrees, leaving a 30 degree gap just clockwise of the top.
	 */
	private float m_fMaxValue = 330f;//最大角度
	private Bitmap m_bmpCircleReverse = null;
	private Bitmap m_bmpPhoto = null;
	/**
	 * Generation id of the photo after cropping, used to tell whether m_bmpPhoto is a new bitmap.
	 */
	private int m_bmpID;
	
	private int m_nMax = 500;
	private int m_nMin = 0;
	private int m_nValue = 0;//目標值
	private int m_nTempValue = 0;//目前顯示值
	
	/**
	 * Angle added per animation tick; its sign gives the direction, and the runnable uses it to
	 * clamp.
	 */
	private float m_fAngleDis = 10;
	
	public CircleProgress(Context context) {
		super(context);
		initialize();		
	}
	
	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	// factor:係數,取得漸層色用
	private int getColorFromGradient(int nColorStart, int nColorEnd, float fRatio, float btnSize, float radius) {
		// Pulls the ratio back by the ball size as a fraction of the full-range arc length,
		// clamped at 0. With radius 100 and 330 degrees the arc is about 576 px, so a 30 px ball
		// turns ratio 0.5 into about 0.448.
		fRatio = fRatio - (btnSize / (2 * (float) Math.PI * radius * m_fMaxValue / 360));
		float factor = fRatio < 0 ? 0 : fRatio;

		// Each colour is split into ARGB channels through 8 hex digits, and each channel is start
		// + factor * (end - start), truncated. At factor 0.5 a red of 0xFF to 0x00 gives 255 +
		// (int)(-127.5) = 128.
		String strColorStart = String.format("%08X", nColorStart);
		String strColorEnd = String.format("%08X", nColorEnd);

		int aStart = Integer.valueOf(strColorStart.substring(0, 2), 16);
		int rStart = Integer.valueOf(strColorStart.substring(2, 4), 16);
		int gStart = Integer.valueOf(strColorStart.substring(4, 6), 16);
		int bStart = Integer.valueOf(strColorStart.substring(6, 8), 16);

		int aEnd = Integer.valueOf(strColorEnd.substring(0, 2), 16);
		int rEnd = Integer.valueOf(strColorEnd.substring(2, 4), 16);
		int gEnd = Integer.valueOf(strColorEnd.substring(4, 6), 16);
		int bEnd = Integer.valueOf(strColorEnd.substring(6, 8), 16);

		return Color.argb((aStart + (int) (factor * (aEnd - aStart))),
				(rStart + (int) (factor * (rEnd - rStart))),
				(gStart + (int) (factor * (gEnd - gStart))),
				(bStart + (int) (factor * (bEnd - bStart))));
	}
	
	private void initialize() {
		m_paint.setColor(0xffffffff);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setAntiAlias(true);
		
		m_fValue = m_nTempValue * m_fMaxValue / (m_nMax - m_nMin);
		m_fTempValue = m_fValue;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float fScreenW = (float)getWidth();
		float fScreenH = (float)getHeight();
		// All sizes come from the shorter side. For 320 px: out 32, in 10, wave about 6.67, ball
		// radius about 48.67, inner ball about 41.18.
		float fLength = fScreenW > fScreenH ? fScreenH : fScreenW;
		
		float fBackgroundOut = (fLength / 10f) ;
		float fBackgroundIn = (fLength / 32f) ;
		float fBackgroundWave = (float)(fLength / 48f);
		
		//計算球的大小
		float fBtnSize = fBackgroundOut + fBackgroundIn + fBackgroundWave ;
		float fBtnInSize = 11 *fBtnSize / 13f;
		// (int) binds before * 2, so the mask is sized to twice the truncated inner ball radius.
		// The old bitmap is recycled only when createScaledBitmap returned a different object.
		if ((null != m_bmpCircleReverse) && (m_bmpCircleReverse.getWidth() != (int)fBtnInSize * 2)) {
			Bitmap bmpCircleReverse = m_bmpCircleReverse;
			m_bmpCircleReverse = Bitmap.createScaledBitmap(bmpCircleReverse, (int)fBtnInSize * 2, (int)fBtnInSize * 2, false);
			if (m_bmpCircleReverse != bmpCircleReverse)
				bmpCircleReverse.recycle();
		}

		//花邊繪製範圍
		float fRadius = (fLength - (fBtnSize - fBackgroundOut / 2 - fBackgroundIn) * 2) / 2f;
		float fLeft = (fScreenW - fRadius * 2.0f) / 2.0f;
		float fTop = (fScreenH - fRadius * 2.0f) / 2.0f;
		
		RectF rectF = new RectF(fLeft, fTop, fLeft + fRadius * 2.0f, fTop + fRadius * 2.0f);		
		float fCircleX = rectF.centerX();
		float fCircleY = rectF.centerY();
		
		float fRadiusCircle = (float)(fRadius - fBackgroundIn - fBackgroundOut - fBackgroundWave );
		// The cast truncates before doubling: a radius of 88.67 gives a diameter of 176.
		int nDiameter = (int) fRadiusCircle * 2;
		
		// 只在圖片對角線超過直徑時裁成圓形
		if ((null != m_bmpPhoto) && (m_bmpID != m_bmpPhoto.getGenerationId())
				&& (Math.sqrt(m_bmpPhoto.getWidth() * m_bmpPhoto.getWidth()
						+ m_bmpPhoto.getHeight() * m_bmpPhoto.getHeight()) > nDiameter)) {
			Bitmap bmpPhoto = m_bmpPhoto;
			
			int ow = bmpPhoto.getWidth();
			int oh = bmpPhoto.getHeight();
			
		    Matrix matrix = new Matrix();
		    // The shorter side is scaled to the diameter and the image centred, then drawing a
		    // circle with the bitmap shader cuts it round.
		    float scale = nDiameter * 1.0f / (Math.min(ow, oh));  // 按比例縮放     
		    matrix.postScale(scale, scale);   
		    matrix.postTranslate((nDiameter - (ow * scale)) / 2, (nDiameter - (oh * scale)) / 2);
			
		    BitmapShader shader = new BitmapShader(bmpPhoto, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);		    	
		    shader.setLocalMatrix(matrix);
		    
			Bitmap bmpEdge = Bitmap.createBitmap(nDiameter, nDiameter, Bitmap.Config.ARGB_4444);		    
			Canvas canvasEdge = new Canvas(bmpEdge) ;
					
			Paint paint = new Paint() ;
			paint.setAntiAlias(true);
			paint.setShader(shader);
			canvasEdge.drawCircle(fRadiusCircle, fRadiusCircle, fRadiusCircle, paint);
			
			m_bmpPhoto = bmpEdge;
			bmpPhoto.recycle();
		  	m_bmpID = m_bmpPhoto.getGenerationId();
		}
		
		//繪製底色圖
		LinearGradient lg = new LinearGradient(rectF.centerX(), 
				rectF.top, rectF.centerX(), rectF.bottom, 
				(int) Color.WHITE, Color.parseColor("#E7E2E2"), 
				Shader.TileMode.CLAMP);
		m_paint.setShader(lg);
		canvas.drawCircle(fCircleX, fCircleY, fRadius, m_paint);
		m_paint.setShader(null);
		m_paint.setColor(0xffffffff);
		canvas.drawCircle(fCircleX, fCircleY, fRadius - fBackgroundIn, m_paint);
		
		SweepGradient SWgradientbg = new SweepGradient(fCircleX, fCircleY, m_colorBgStart, m_colorBgEnd);
		Matrix matrix = new Matrix();
		// Rotating by 270 starts the sweep gradient at the top instead of at three o'clock.
		matrix.setRotate(270, fCircleX, fCircleY);
		SWgradientbg.setLocalMatrix(matrix);
		m_paint.setShader(SWgradientbg);
		canvas.drawCircle(fCircleX, fCircleY, fRadius - fBackgroundIn, m_paint);
		
		float fBackgroundleft = rectF.left + fBackgroundIn;
		float fBackgroundTop = rectF.top + fBackgroundIn ;
		float fBackgroundright = rectF.right - fBackgroundIn;
		float fBackgroundbottom = rectF.bottom - fBackgroundIn;
		
		//繪製表演劃過色
		float fTempAngle = m_fTempValue % 360;
		float fDrawAngle = 0;
		
		if( fTempAngle >= 0 && fTempAngle < 90 ) {
			fDrawAngle = 180 + ( 90 - fTempAngle );
		} else if( fTempAngle < 180 ) {
			fDrawAngle =  180 - ( fTempAngle - 90 );
		} else if( fTempAngle < 270 ) {
			fDrawAngle = 90 - ( fTempAngle  - 180 );
		} else {
			fDrawAngle = 360 - ( fTempAngle  - 270 );
		}		
		
		
		rectF = new RectF(fBackgroundleft, fBackgroundTop,
				fBackgroundright, fBackgroundbottom);		
		SweepGradient SWgradientOut = new SweepGradient(fCircleX, fCircleY, m_colorMainStart, m_colorMainEnd);
		matrix.setRotate(270, fCircleX, fCircleY);
		SWgradientOut.setLocalMatrix(matrix);
		m_paint.setShader(SWgradientOut);
		
		// useCenter draws a wedge. The white disc drawn later covers its centre, leaving only the
		// band of width fBackgroundOut.
		canvas.drawArc(rectF, fDrawAngle, fTempAngle, true, m_paint);
		
		// 繪製最尾端圓帽
		RectF capRectF = new RectF((int) (fCircleX - fBackgroundOut / 2), fBackgroundTop,
				(int) (fCircleX + fBackgroundOut / 2), fBackgroundTop + fBackgroundOut);
		m_paint.setShader(null);
		m_paint.setColor(m_colorMainEnd);
		canvas.drawArc(capRectF, 270, 180, true, m_paint);	
		
		//繪製內陰暗
		RadialGradient rGradientIn = new RadialGradient(fCircleX, fCircleY, fRadius - fBackgroundIn,
				new int[] { 0, 0, m_colorShadow },
				new float[] { 0, 1 - (0.2f * fBackgroundOut / (fRadius - fBackgroundIn)), 1 },
				Shader.TileMode.MIRROR);
		Matrix matrixIn = new Matrix();
		matrixIn.setRotate(270, fCircleX, fCircleY);
		rGradientIn.setLocalMatrix(matrixIn);
		
		m_paint.setShader(rGradientIn);		
		canvas.drawCircle(fCircleX, fCircleY, fRadius - fBackgroundIn, m_paint);
		
		m_paint.setShader(null);
		m_paint.setColor(0xffffffff);
		canvas.drawCircle(fCircleX, fCircleY, fRadius - fBackgroundIn - fBackgroundOut, m_paint);
	
		
		if ((null != m_bmpPhoto) ) {

			m_paint.setShader(null);
			m_paint.setColor(Color.WHITE);
			// A cropped photo is exactly nDiameter square and is placed by fRadiusCircle.
			// Otherwise it is centred by its own size.
			if((m_bmpPhoto.getWidth() == nDiameter ) && (m_bmpPhoto.getHeight() == nDiameter ))
				canvas.drawBitmap(m_bmpPhoto, fCircleX - fRadiusCircle, fCircleY - fRadiusCircle, m_paint );
			else
				canvas.drawBitmap(m_bmpPhoto, fCircleX - m_bmpPhoto.getWidth()/ 2, fCircleY - m_bmpPhoto.getHeight() / 2, m_paint);
		}
		
		
		// The ball sits mid-band, with the angle measured counterclockwise from the top: at 90
		// degrees the centre is (cx - r, cy).
		float fAreaRadius = fRadius - fBackgroundIn - fBackgroundOut / 2;
		float fAngelCal = (float) (fTempAngle * Math.PI * 2 / 360.0);
		float fCircleCenterX = fCircleX - (float) (fAreaRadius * Math.sin(fAngelCal));
		float fCircleCenterY = fCircleY - (float) (fAreaRadius * Math.cos(fAngelCal));

		m_paint.setShader(null);
		// The rotated sweep shows the end colour just counterclockwise of the top, where the arc
		// starts, so the ball blends from end toward start as the arc grows.
		m_paint.setColor(getColorFromGradient(
				m_colorMainEnd,
				m_colorMainStart,
				m_fTempValue / m_fMaxValue,
				fBtnSize,
				fRadius - fBackgroundIn));
		canvas.drawCircle(fCircleCenterX, fCircleCenterY, fBtnSize, m_paint);

		if ((null != m_bmpCircleReverse)) {
			m_paint.setShader(null);
			m_paint.setColor(m_colorMainStart);
			canvas.drawBitmap(m_bmpCircleReverse, fCircleCenterX - fBtnInSize, fCircleCenterY - fBtnInSize, m_paint);

		}
		
		// The text is the displayed, animating number, not the target.
		String strValue = String.valueOf( m_nTempValue );
		
		m_paint.setShader(null);
		m_paint.setColor(getColorFromGradient(
				m_colorMainEnd,
				m_colorMainStart,
				m_fTempValue / m_fMaxValue,
				fBtnSize,
				fRadius - fBackgroundIn));
		
		// Text is half the ball radius, with the baseline 0.4 radius below centre, so it sits
		// roughly centred vertically in the ball.
		m_paint.setTextSize(fBtnSize * 5 / 10);
		canvas.drawText(strValue, fCircleCenterX - (m_paint.measureText(strValue))/2, fCircleCenterY + (fBtnSize * 4 / 10), m_paint);
		
		return ;
	}
	
	/**
	 * 設定球上的遮罩
	 * @param drawableID
	 */
	public void setBallmask(int drawableID) {
		// The decoded mask keeps its own size until the next onDraw scales it to the ball.
		m_bmpCircleReverse = BitmapFactory.decodeResource(getResources(),
				drawableID);
		invalidate();
	}
	
	public void setBallmask(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		// The mask is copied into a new bitmap, so the caller's bitmap is never the one onDraw
		// later recycles.
		Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvasTemp = new Canvas(newbmp);

		Paint paint = new Paint();

		paint.setAntiAlias(true);
		
		canvasTemp.drawBitmap(bmp, 0, 0, paint);

		m_bmpCircleReverse = newbmp;
		invalidate();
	}

	
	/**
	 * 設定球上的圖片背景，寬與高不符會自動用截圖的做調整
	 * @param drawableID
	 */
	public void setBitmap(int drawableID) {
		try {
			// The photo is decoded near 135 dp. On OutOfMemoryError the previous photo stays and
			// the view still redraws.
			int nSize = BaseApplication.dpToPx(135);
			m_bmpPhoto = BitmapUtils.decodeSampledResource(getResources(), drawableID, nSize, nSize);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		
		invalidate();
	}
	
	/**
	 * 設定球上的圖片背景，寬與高不符會自動用截圖的做調整
	 * @param bmp
	 */
	public void setBitmap(Bitmap bmp) {

		// A null bitmap is ignored without a redraw.
		if ( null != bmp) {

			int nWidth = BaseApplication.dpToPx(135);
			Bitmap bmpOut = Bitmap.createBitmap(nWidth, nWidth, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(bmpOut);

			int w = bmp.getWidth();
			int h = bmp.getHeight();

			Matrix matrix = new Matrix();

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			// Centre crop: shift the longer side by half the excess, then scale the shorter side
			// to nWidth. A 400x300 image shifts by -50 px, then scales by nWidth / 300.
			if (w <= h)
				matrix.postTranslate(0, -(h - w) / 2);

			if (w > h)
				matrix.postTranslate(-(w - h) / 2, 0);

			float scale;
			scale = 1.0f * nWidth / (Math.min(w, h));

			matrix.postScale(scale, scale);
			canvas.drawBitmap(bmp, matrix, paint);

			m_bmpPhoto = bmpOut;
			invalidate();
		}
		
	}
	
	/**
	 * Expects AARRGGBB with an optional '#'. A six-digit RRGGBB string is too short, so
	 * substring(6, 8) throws.
	 */
	public void setEndColor( String strColor ) {
		
		if ( strColor.startsWith("#") )
			strColor = strColor.substring(1);
		
		int a = Integer.valueOf(strColor.substring(0, 2), 16);
		int r = Integer.valueOf(strColor.substring(2, 4), 16);
		int g = Integer.valueOf(strColor.substring(4, 6), 16);
		int b = Integer.valueOf(strColor.substring(6, 8), 16);
		
		m_colorMainEnd = Color.argb( a, r, g, b ) ;
		// 24 + 42 = 66 (0x42), the same alpha as the default background end colour.
		m_colorBgEnd = Color.argb( 24+42, r, g, b ) ;
		
		invalidate();
		return ;
	}
	
	/**
	 * %08X always yields eight digits, so the alpha is always present.
	 */
	public void setEndColor( int nColor ) {
		setEndColor( String.format("%08X", nColor) );
		return ;
	}
	
	
	/**
	 * Neither bound redraws or recomputes the angle; they take effect on the next setValue.
	 */
	public void setMax(int nMax) {
		m_nMax = nMax;
		return;
	}
	
	public void setMin(int nMin) {
		m_nMin = nMin;
		return;
	}
	
	public void setStartColor( String strColor ) {
		if ( strColor.startsWith("#") )
			strColor = strColor.substring(1);
		
		int a = Integer.valueOf(strColor.substring(0, 2), 16);
		int r = Integer.valueOf(strColor.substring(2, 4), 16);
		int g = Integer.valueOf(strColor.substring(4, 6), 16);
		int b = Integer.valueOf(strColor.substring(6, 8), 16);
		
		m_colorMainStart = Color.argb( a, r, g, b ) ;
		// 36 + 56 = 92 (0x5C), the same alpha as the default background start colour.
		m_colorBgStart = Color.argb( 36+56, r, g, b ) ;
		invalidate();
		return ;
	}
	
	public void setStartColor( int nColor ) {
		setStartColor( String.format("%08X", nColor) );
		return ;
	}
	
	/**
	 * Max below min throws. Equal bounds accept only that value and show the full sweep. Otherwise
	 * the angle is (v - min) * 330 / (max - min): 250 in 0..500 gives 165.
	 */
	public void setValue(int nValue, boolean bAnim) {
		if (m_nMax < m_nMin) {
			throw new RuntimeException("CirclrProgress - Max / Min Error");
		} else if ((m_nMax - m_nMin) == 0) {
			if (nValue == m_nMax) {
				m_nTempValue = m_nValue = nValue;
				m_fTempValue = m_fValue = m_fMaxValue;
				invalidate();
				
			} else
				throw new RuntimeException("CirclrProgress - Value must be between Max and Min");
		} else {
			// The display snaps to the previous target first, so a running animation jumps to its
			// old end before the new one starts.
			m_nTempValue = m_nValue;
			m_fTempValue = m_fValue;
			m_nValue = nValue;
			m_fValue = (m_nValue - m_nMin) * m_fMaxValue / (m_nMax - m_nMin);
			
			_startProgressInterval(bAnim);
			
			return;
		}		
		
		return;
	}
	
	private void _startProgressInterval(boolean bAnim) {	
		if (!bAnim) {
			m_nTempValue = m_nValue;
			m_fTempValue = m_fValue;
			invalidate();
			
		} else {
			float fAngleGap = m_fValue - m_fTempValue;
			if (m_fValue - m_fTempValue != 0) {
				// Step = gap / (floor(|gap| / 30) + 4). A 165 degree gap takes 18.33 per tick for
				// 9 ticks, and a 20 degree gap takes 4 ticks of 5. removeCallbacks keeps two
				// runnables from stepping at once.
				m_fAngleDis = fAngleGap / (((int)(Math.abs(fAngleGap) / 30 ) ) + 4);
				m_handler.removeCallbacks( m_runnable );
				m_handler.post( m_runnable );
			} 
		}
		return ;
	}
	
	/**
	 * A Handler built without a looper uses the looper of the thread that constructs the view, and
	 * the runnable runs there.
	 */
	private Handler m_handler = new Handler() ;
	private Runnable m_runnable = new Runnable() {
		
		@Override
		public void run() {
			
			m_fTempValue += m_fAngleDis;
			// Clamps in the step's direction so the angle never passes the target.
			m_fTempValue = m_fAngleDis > 0 ? (m_fTempValue > m_fValue ? m_fValue : m_fTempValue) : (m_fTempValue < m_fValue ? m_fValue:m_fTempValue);  
			
			// The number is derived from the angle, rounded, then clamped like the angle.
			m_nTempValue = m_nMin + Math.round((m_fTempValue * (m_nMax- m_nMin)) / m_fMaxValue );
			m_nTempValue = m_fAngleDis > 0 ? (m_nTempValue > m_nValue ? m_nValue : m_nTempValue) : (m_nTempValue < m_nValue ? m_nValue:m_nTempValue);  
			
			invalidate();
		     
		    // The loop stops once the displayed number equals the target number; otherwise it
		    // reposts after 100 ms.
		    if( m_nTempValue == m_nValue )
		    	m_handler.removeCallbacks( this );
		    else
		    	m_handler.postDelayed( this, 100 );
		}
	};
}
