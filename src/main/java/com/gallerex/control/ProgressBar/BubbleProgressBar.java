/*
 * Draws a horizontal progress bar with a speech-bubble label above the current position,
 * optionally over a striped "middle" segment that covers a set fraction of the track. Setters
 * store the range, value, label text and middle options, and onDraw rebuilds all geometry from the
 * view size on every pass. Drawing order is track, middle texture, progress fill, then (with text
 * enabled) indicator, bubble, middle logo and text, and the max label. Animated value changes step
 * the displayed value toward the target through a Runnable posted on a Handler. The texture and
 * logo bitmaps are built lazily on first draw and recycled on detach.
 */
package com.gallerex.control.ProgressBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;

public class BubbleProgressBar extends View {
  private Paint m_paint = null;

  private int m_nMin = 0;
  private int m_nMax = 100;

  private String m_strPrefix = "";
  private String m_strSuffix = "";

  /**
   * m_fValue is the target value, m_fTempValue the value actually drawn (it lags behind during
   * animation), and m_fDiff the amount added per animation tick.
   */
  private float m_fValue = 0.0f;
  private float m_fDiff = 0.0f;
  private float m_fTempValue = 0.0f;

  private int m_colorBack = 0xffeae9e9;
  private int m_colorFont = 0xffffffff;
  private int m_colorBackFont = 0xffb4bcc2;
  private float m_fCornerRadius = 3.0f;

  private Handler m_handler = new Handler();
  /**
   * True from the moment an animation is posted until the Runnable sees the drawn value reach the
   * target, or until stopAnimation.
   */
  private boolean m_bIsDraw = false;
  private long m_nTime = 0;

  private boolean m_bNeedText = true;

  private boolean m_bMiddleEnabled = false;
  private int m_iMiddleDrawableResId = 0;
  private String m_strMiddleValue = "";
  private float m_fMiddlePortion = 0;
  private Bitmap m_tMiddleDrawble = null;
  private Bitmap m_tTexture = null;

  /**
   * Shared by all instances and loaded once; -1 marks "not loaded yet", so an opaque white colour
   * (0xffffffff, which equals -1) is fetched again on every construction.
   */
  private static int m_ColorGenericBar = -1;
  private static int m_ColorMiddle = -1;
  private static int m_ColorMiddleFont = -1;
  private static int m_ColorMiddleBarFront = -1;
  private static int m_ColorMiddleBarBackLight = -1;
  private static int m_ColorMiddleBarBackDark = -1;

  public BubbleProgressBar(Context context) {
    super(context);

    initialize();
  }

  public BubbleProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    initialize();
  }

  public BubbleProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initialize();
  }

  /**
   * Recycles both cached bitmaps and nulls them; the getters check for null or recycled, so the
   * next draw after a reattach rebuilds them.
   */
  private void clear() {
    if (null != m_tMiddleDrawble) {
      if (!m_tMiddleDrawble.isRecycled()) {
        m_tMiddleDrawble.recycle();
      }

      m_tMiddleDrawble = null;
    }

    if (null != m_tTexture) {
      if (!m_tTexture.isRecycled()) {
        m_tTexture.recycle();
      }

      m_tTexture = null;
    }
  }

  /**
   * Builds a 2w x 2h tile: a light background with three dark bands whose edges all slope by 2h
   * per w, so the stripes continue across tile edges when repeated by a BitmapShader. Once built,
   * the cached tile is returned for any later width and height until clear() runs.
   */
  private Bitmap getJoinedBitmap(int width, int height) {
    Bitmap bitmap = null;

    if (null != m_tTexture && !m_tTexture.isRecycled()) {
      bitmap = m_tTexture;
    } else {
      bitmap = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawColor(m_ColorMiddleBarBackLight);

      initializePaint();
      m_paint.setColor(m_ColorMiddleBarBackDark);
      Path path = new Path();

      path.moveTo(0, 0);
      path.lineTo(0, height);
      path.lineTo(width / 2, 0);
      path.close();
      canvas.drawPath(path, m_paint);

      path.reset();
      path.moveTo(width, 0);
      path.lineTo(0, height * 2);
      path.lineTo(width / 2, height * 2);
      path.lineTo(width * 3 / 2, 0);
      path.close();
      canvas.drawPath(path, m_paint);

      path.reset();
      path.moveTo(width * 2, 0);
      path.lineTo(width, height * 2);
      path.lineTo(width * 3 / 2, height * 2);
      path.lineTo(width * 2, height);
      path.close();
      canvas.drawPath(path, m_paint);

      m_tTexture = bitmap;
    }

    return bitmap;
  }

  /**
   * Decodes the middle logo resource and scales it uniformly so its height equals fDrawableHeight;
   * the cached result is reused for later calls whatever height they pass.
   */
  private Bitmap getMiddleDrawble(float fDrawableHeight) {
    Bitmap bitmap = null;

    if (null != m_tMiddleDrawble && !m_tMiddleDrawble.isRecycled()) {
      bitmap = m_tMiddleDrawble;
    } else {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      bitmap = BitmapFactory.decodeResource(getResources(), m_iMiddleDrawableResId);
      int picWidth = bitmap.getWidth();
      int picHeight = bitmap.getHeight();

      // Example: a 200 px tall image with a requested height of 27 gives a scale of 0.135, so a
      // 100 px wide image becomes 13.5 px wide.
      float scale = fDrawableHeight / picHeight;
      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      m_tMiddleDrawble = Bitmap.createBitmap(bitmap, 0, 0, picWidth, picHeight, matrix, true);

      bitmap = m_tMiddleDrawble;
    }
    return bitmap;
  }

  private void initialize() {
    staticInitializa();

    initializePaint();

    addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        clear();
      }
    });
  }

  /**
   * Called before each drawing phase so colour, text size, alignment and shader from an earlier
   * phase never carry into the next one.
   */
  private void initializePaint() {
    if (null == m_paint) {
      m_paint = new Paint();
    } else {
      m_paint.reset();
      m_paint.setShader(null);
    }

    m_paint.setAntiAlias(true);
  }

  private void staticInitializa() {
    if (-1 == m_ColorGenericBar) {
      m_ColorGenericBar = ResourceCache.getColor(BaseApplication.getInstance(), "bubbleprogressbar_generic_bar");
    }
    if (-1 == m_ColorMiddle) {
      m_ColorMiddle = ResourceCache.getColor(BaseApplication.getInstance(), "bubbleprogressbar_middle");
    }
    if (-1 == m_ColorMiddleFont) {
      m_ColorMiddleFont = ResourceCache.getColor(BaseApplication.getInstance(), "bubbleprogressbar_middle_font");
    }
    if (-1 == m_ColorMiddleBarFront) {
      m_ColorMiddleBarFront = ResourceCache.getColor(BaseApplication.getInstance(), "bubbleprogressbar_middle_bar_front");
    }
    if (-1 == m_ColorMiddleBarBackLight) {
      m_ColorMiddleBarBackLight = ResourceCache.getColor(BaseApplication.getInstance(), "bubbleprogressbar_middle_bar_back_light");
    }
    if (-1 == m_ColorMiddleBarBackDark) {
      m_ColorMiddleBarBackDark = ResourceCache.getColor(BaseApplication.getInstance(), "bubbleprogressbar_middle_bar_back_dark");
    }
  }

  /**
   * When false, onDraw paints only the track, middle texture and progress fill, skipping the
   * indicator, bubble, middle logo and text, and max label.
   */
  public void needDrawText(boolean bNeed) {
    m_bNeedText = bNeed;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Only the width and height of this rect are used, so every shape below is in the view's own
    // coordinates.
    Rect rectOuter = new Rect(getLeft(), getTop(), getRight(), getBottom());

    // Height is split into elevenths: bubble 5/11 near the top, bar 3/11 with 1/11 below it. For h
    // = 110: the bar spans y 70 to 100, text size is 25h/77 ≈ 35.7, and the bubble starts at 5h/77
    // ≈ 7.1.
    float fRectHeight = rectOuter.height() * 3.0f / 11.0f;
    float fTopBottomPadding = rectOuter.height() * 1.0f / 11.0f;
    float fLeftRightPadding = rectOuter.width() / 30.0f;

    float fTextBackgroundHeight = rectOuter.height() * 5.0f / 11.0f;
    float fIndicatorHeight = rectOuter.height() * 1.0f / 11.0f;
    float fTextHeight = 5.0f * fTextBackgroundHeight / 7.0f;
    float fTextPadding = (fTextBackgroundHeight - fTextHeight) / 2.0f;
    float fIndicatorSepPadding = 2.0f * fTextPadding;

    initializePaint();
    m_paint.setTextSize(fTextHeight);

    RectF rectBar = new RectF(fLeftRightPadding, rectOuter.height() - fTopBottomPadding - fRectHeight, rectOuter.width() - fLeftRightPadding, rectOuter.height()
        - fTopBottomPadding);

    float fX = 0;
    // An empty range places the progress end at the bar's left edge instead of dividing by zero.
    if ((m_nMax - m_nMin) == 0) {
      fX = rectBar.left;
    } else {
      // Example: view width 300 gives padding 10 and a bar from 10 to 290; a value of 50 in 0..100
      // gives fX = 10 + 280 * 0.5 = 150.
      fX = rectBar.left + rectBar.width() * (m_fTempValue - m_nMin) / (m_nMax - m_nMin);
    }

    RectF rectProgress = new RectF(rectBar.left, rectBar.top, fX, rectBar.bottom);

    Path pathIndicator = new Path();
    // Half-width of the indicator base, as for an equilateral triangle whose height is
    // fIndicatorHeight.
    float fd = fIndicatorHeight / (float) Math.sqrt(3);

    // The indicator is built before fX is clamped below, so its tip stays on the true progress
    // position while the bubble may be shifted.
    pathIndicator.moveTo(fX, rectBar.top);
    pathIndicator.lineTo(fX - fd, fTextPadding + fTextBackgroundHeight);
    pathIndicator.lineTo(fX + fd, fTextPadding + fTextBackgroundHeight);

    // The drawn value is cast to int, so mid-animation values like 42.7 show as 42.
    String strText = m_strPrefix + (int) m_fTempValue + m_strSuffix;

    float fTextWidth = m_paint.measureText(strText);
    // Keeps the bubble from sticking out past either bar end by more than the corner radius plus
    // the indicator half-width, moving its centre inward while the indicator stays put.
    if (fX + fTextWidth / 2.0f + fIndicatorSepPadding > rectBar.right + m_fCornerRadius + fd) {
      fX = rectBar.right + m_fCornerRadius + fd - fIndicatorSepPadding - fTextWidth / 2.0f;
    } else if (fX - fTextWidth / 2.0f - fIndicatorSepPadding < rectBar.left - m_fCornerRadius - fd) {
      fX = rectBar.left - m_fCornerRadius - fd + fIndicatorSepPadding + fTextWidth / 2.0f;
    }

    RectF rectTextBkg = new RectF(fX - fTextWidth / 2.0f - fIndicatorSepPadding, fTextPadding, fX + fTextWidth / 2.0f + fIndicatorSepPadding, fTextPadding
        + fTextBackgroundHeight);

    initializePaint();

    m_paint.setColor(m_colorBack);
    canvas.drawRoundRect(rectBar, m_fCornerRadius, m_fCornerRadius, m_paint);

    RectF rectMiddle = new RectF(rectBar.left, rectBar.top, rectBar.left + m_fMiddlePortion * rectBar.width(), rectBar.bottom);
    if (m_bMiddleEnabled) {
      // The tile is 1.8 times as wide as the middle strip is tall; REPEAT tiling fills the strip
      // whatever its length.
      final Bitmap tTexture = getJoinedBitmap((int) (rectMiddle.height() * 1.8), (int) rectMiddle.height());
      initializePaint();
      m_paint.setShader(new BitmapShader(tTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
      canvas.drawRoundRect(rectMiddle, m_fCornerRadius, m_fCornerRadius, m_paint);
    }

    initializePaint();

    // The fill colour depends on whether the middle segment is shown, so it contrasts with the
    // striped texture.
    final int nProgressColor = m_bMiddleEnabled ? m_ColorMiddleBarFront : m_ColorGenericBar;

    m_paint.setColor(nProgressColor);
    canvas.drawRoundRect(rectProgress, m_fCornerRadius, m_fCornerRadius, m_paint);

    if (m_bNeedText) {
      int nTriangleColor = m_bMiddleEnabled ? m_ColorMiddle : m_ColorGenericBar;
      m_paint.setColor(nTriangleColor);

      canvas.drawPath(pathIndicator, m_paint);

      canvas.drawRoundRect(rectTextBkg, m_fCornerRadius, m_fCornerRadius, m_paint);

      m_paint.setColor(m_colorFont);
      m_paint.setTextAlign(Paint.Align.CENTER);
      m_paint.setTextSize(fTextHeight);

      Paint.FontMetrics fontMetrics = m_paint.getFontMetrics();
      float fRealFontHeight = fontMetrics.bottom - fontMetrics.top;
      float fPadding = (fTextHeight - fRealFontHeight) / 2.0f;
      // Baseline comes from the bubble height minus half the gap between requested and actual font
      // height minus the descent.
      float fDrawY = rectTextBkg.height() - fPadding - fontMetrics.bottom;
      canvas.drawText(strText, fX, fDrawY, m_paint);

      initializePaint();

      m_paint.setColor(m_colorBackFont);
      float fBackgroundFontHeight = 0.9f * fRectHeight;
      m_paint.setTextSize(fBackgroundFontHeight);
      // The max label carries the prefix but not the suffix, and is drawn last so it sits on top
      // of the fill.
      String strValue = m_strPrefix + m_nMax;
      float fWidth = m_paint.measureText(strValue);

      // Right-aligns the max label inside the bar with a margin of half the bar height; its
      // baseline sits 0.2 bar heights above the bar bottom.
      float fMaxX = rectBar.right - fWidth - 0.5f * fRectHeight;
      float fMaxY = rectBar.bottom - 0.2f * fRectHeight;

      // Draw middle text and logo
      if (m_bMiddleEnabled && 0 < m_iMiddleDrawableResId) {
        initializePaint();
        m_paint.setColor(m_ColorMiddleFont);
        float fMiddleBackgroundFontHeight = 0.9f * rectMiddle.height();
        m_paint.setTextSize(fMiddleBackgroundFontHeight);
        float fMiddleTextWidth = m_paint.measureText(m_strMiddleValue);
        // The middle text is right-aligned inside the middle strip with a half-height margin, and
        // the logo sits 0.2 heights to its left.
        float fTextX = rectMiddle.right - fMiddleTextWidth - rectMiddle.height() * 0.5f;
        float fTextY = fMaxY;

        Bitmap stockLogo = getMiddleDrawble(0.9f * rectMiddle.height());
        Bitmap tMiddleSimpleLogoBitMap = stockLogo;
        float fLogoX = fTextX - stockLogo.getWidth() - 0.2f * rectMiddle.height();

        // If the middle text would run into the max label, both text and logo move left to clear
        // it.
        if (fTextX > fMaxX - fMiddleTextWidth) {
          fTextX = fMaxX - fMiddleTextWidth - rectMiddle.height() * 0.5f;
          fLogoX = fTextX - tMiddleSimpleLogoBitMap.getWidth() - 0.2f * rectMiddle.height();
        } else if (fLogoX < rectMiddle.left) {
          fLogoX = rectMiddle.left;
          fTextX = fLogoX + tMiddleSimpleLogoBitMap.getWidth() + 0.2f * rectMiddle.height();
        }

        canvas.drawBitmap(tMiddleSimpleLogoBitMap, fLogoX, rectMiddle.top, null);
        canvas.drawText(m_strMiddleValue, fTextX, fTextY, m_paint);
      }

      initializePaint();

      m_paint.setColor(m_colorBackFont);
      m_paint.setTextSize(fBackgroundFontHeight);
      canvas.drawText(strValue, fMaxX, fMaxY, m_paint);

    }

  }

  /**
   * The middle setters store values without calling invalidate, so changes show on the next redraw
   * triggered elsewhere.
   */
  public void setMiddleDrawable(int iMiddleDrawableResId) {
    m_iMiddleDrawableResId = iMiddleDrawableResId;
  }

  public void setMiddleEnabled(boolean bEnabled) {
    m_bMiddleEnabled = bEnabled;
  }

  /**
   * Clamped to 0..1 because the portion multiplies the bar width.
   */
  public void setMiddlePortion(float fPortion) {
    if (fPortion < 0) {
      m_fMiddlePortion = 0;
    } else if (fPortion > 1) {
      m_fMiddlePortion = 1;
    } else {
      m_fMiddlePortion = fPortion;
    }
  }

  public void setMiddleValue(String strMiddleValue) {
    m_strMiddleValue = strMiddleValue;
  }

  public void setPrefix(String strPrefix) {
    m_strPrefix = strPrefix;
    invalidate();
  }

  /**
   * Maximum comes first; negative or inverted ranges are ignored without effect. The value is
   * pulled into the new range if it falls outside.
   */
  public void setRange(int nMax, int nMin) {
    if (nMax >= 0 && nMin >= 0 && nMax >= nMin) {
      m_nMax = nMax;
      m_nMin = nMin;

      if (m_fValue > m_nMax) {
        m_fTempValue = m_fValue = m_nMax;
      } else if (m_fValue < m_nMin) {
        m_fTempValue = m_fValue = m_nMin;
      }

      invalidate();
    }
  }

  public void setSuffix(String strSuffix) {
    m_strSuffix = strSuffix;
    invalidate();
  }

  /**
   * The value is clamped to the range first; the non-animated path sets both target and drawn
   * value at once.
   */
  public void setValue(int iValue, boolean bAnimation) {
    if (iValue < m_nMin) {
      iValue = m_nMin;
    } else if (iValue > m_nMax) {
      iValue = m_nMax;
    }

    if (bAnimation) {
      // While an animation is running, a new animated request is dropped entirely, target
      // included.
      if (!m_bIsDraw) {
        m_bIsDraw = true;

        float fCapacity = iValue - m_fValue;
        // The step count equals the distance as a percentage of the range, plus one, and the steps
        // are spread over about one second. Example: 0..100, going from 20 to 70 gives 51 steps of
        // about 0.98 every 19 ms.
        int nInterval = (int) (fCapacity / ((m_nMax - m_nMin) / 100.0f));
        int nSegment = Math.abs(nInterval) + 1;
        m_nTime = 1000 / nSegment;
        m_fDiff = fCapacity / nSegment;

        m_fTempValue = m_fValue;
        m_fValue = iValue;

        m_handler.post(m_runnable);
      }
    } else {
      m_fTempValue = iValue;
      m_fValue = iValue;
      invalidate();
    }
  }

  /**
   * Halts ticking; the drawn value stays wherever the animation had reached while the target keeps
   * the new value.
   */
  public void stopAnimation() {
    if (m_bIsDraw) {
      m_handler.removeCallbacks(m_runnable);
      m_bIsDraw = false;
    }
  }

  /**
   * Each tick advances the drawn value by one step, redraws and reschedules itself; a tick that
   * finds the drawn value equal to the target ends the animation.
   */
  private Runnable m_runnable = new Runnable() {
    @Override
    public void run() {
      if (m_fValue == m_fTempValue) {
        m_bIsDraw = false;
      } else {
        m_fTempValue = m_fTempValue + m_fDiff;
        // Snapping any overshoot to the target makes the equality test above eventually hold,
        // since repeated float additions may never land exactly on it.
        if ((m_fDiff > 0 && m_fTempValue > m_fValue) || (m_fDiff < 0 && m_fTempValue < m_fValue)) {
          m_fTempValue = m_fValue;
        }
        invalidate();
        m_handler.postDelayed(m_runnable, m_nTime);
      }
    }
  };
}
