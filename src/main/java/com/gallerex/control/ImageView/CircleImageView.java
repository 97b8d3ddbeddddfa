/*
 * Draws its image as a circle with an optional colored ring when the round flag is set, plus an
 * optional small circular badge in the bottom-right corner; otherwise it draws like a plain
 * ImageView. Round mode, ring width and ring color come from XML attributes or from the
 * programmatic constructor. onDraw turns the current drawable into a bitmap and passes it to
 * getCroppedBitmap, which builds a new square bitmap on every draw. Running out of memory falls
 * back to ordinary ImageView drawing.
 */
package com.gallerex.control.ImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;

public class CircleImageView extends ImageView  {

    /**
     * Integer.MIN_VALUE marks an ID never set by the imgFieldID attribute or setFieldID;
     * getFieldID returns it as is.
     */
    private Integer m_nFieldID  = Integer.MIN_VALUE;

    /**
     * When false, onDraw skips all circle drawing, including the badge.
     */
    private boolean m_bIsRound = false;

    /**
     * Ring thickness in pixels; it also shrinks the inner image, and a quarter of it is used for
     * the badge ring.
     */
    private float m_fRoundWidth = 0;

    private int   m_nRoundBackgroudColor = Color.WHITE ;

    /**
     * Badge image; null means no badge is drawn.
     */
    private Bitmap m_nBmpBadge  = null ;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // If no style array is found, no attributes are read and the field defaults above stay in
        // effect.
        int[] styleable = ResourceCache.getStyleArray(BaseApplication.getInstance(), "CircleImageView");
        if (styleable != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, styleable, 0, 0);
            m_nFieldID = a.getInt(ResourceCache.getStyleValue(BaseApplication.getInstance(), "CircleImageView", "imgFieldID"), Integer.MIN_VALUE);
            m_bIsRound = a.getBoolean(ResourceCache.getStyleValue(BaseApplication.getInstance(), "CircleImageView", "round"), false);
            m_fRoundWidth = a.getDimension(ResourceCache.getStyleValue(BaseApplication.getInstance(), "CircleImageView", "roundFrameWidth"), 0);
            m_nRoundBackgroudColor = a.getColor(ResourceCache.getStyleValue(BaseApplication.getInstance(), "CircleImageView", "roundFrameColor"), Color.WHITE);
            a.recycle();
        }
    }

    /**
     * Builds the view without XML attributes, so the field ID stays unset.
     */
    public CircleImageView(Context context, boolean bIsRount, float fRoundWidth, int nRoundColor) {
        super(context);
        m_bIsRound = bIsRount;
        m_fRoundWidth = fRoundWidth;
        m_nRoundBackgroudColor = nRoundColor;
    }

    /**
     * Returns a radius by radius bitmap (radius is the side length, not half of it) holding the
     * image center-cropped to a square and clipped to a circle, or null if memory runs out before
     * the output is allocated. Example: radius 100, fRoundWidth 10 and a 200x150 bitmap give
     * innerSize 90; a 150x150 square is cut from x 25, y 0, scaled to 90x90 and drawn into the
     * rectangle from 10 to 90.
     */
    private Bitmap getCroppedBitmap(Bitmap bmp, int radius, float fRoundWidth, boolean bNeedBoarder) {
        Bitmap sbmp;
        Bitmap output = null;
        try {
            // size of the image inside the frame
            int innerSize = (int) (radius - fRoundWidth);
            if (bmp.getWidth() != innerSize || bmp.getHeight() != innerSize) {
                float smallest = Math.min(bmp.getWidth(), bmp.getHeight());
                sbmp = Bitmap.createBitmap(bmp, (int) ((bmp.getWidth() - smallest) / 2), (int) ((bmp.getHeight() - smallest) / 2), (int) smallest, (int) smallest);
                sbmp = Bitmap.createScaledBitmap(sbmp, innerSize, innerSize, false);
            } else {
                sbmp = bmp;
            }
            output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            RectF rectF = new RectF(fRoundWidth, fRoundWidth, innerSize, innerSize);
            final int sourceSize = sbmp.getWidth();
            final Rect src = new Rect(0, 0, sourceSize, sbmp.getHeight());
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawARGB(0, 0, 0, 0);

            if (fRoundWidth == 0 || !bNeedBoarder) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(m_nRoundBackgroudColor);
            }
            // The filled circle sets the alpha mask; with SRC_IN the bitmap drawn next keeps only
            // the pixels that fall inside it, and its color replaces the fill there.
            canvas.drawCircle(output.getWidth() / 2f, output.getHeight() / 2f, output.getWidth() / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(sbmp, src, rectF, paint);
            if (fRoundWidth != 0) {
                // The stroke is two pixels wider than the width passed in and is centered half its
                // width inside the edge. In the example it becomes 12 wide, centered 6 inside, so
                // it spans radii 38 to 50.
                fRoundWidth += 2;
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                if (bNeedBoarder) {
                    paint.setColor(m_nRoundBackgroudColor);
                } else {
                    paint.setColor(Color.WHITE);
                }
                paint.setStrokeWidth(fRoundWidth);
                canvas.drawCircle(output.getWidth() / 2f, output.getHeight() / 2f, output.getWidth() / 2f - fRoundWidth / 2f, paint);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return output;
    }

    public Integer getFieldID() {
        return m_nFieldID;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
        	if (m_bIsRound) {
        		Drawable drawable = getDrawable();
        		// Nothing is drawn before layout or without a drawable.
        		if (drawable == null || this.getWidth() == 0 || this.getHeight() == 0) {
        			return;
        		}
        		Bitmap b = null;
        		if (drawable != null) {
        			if (drawable instanceof BitmapDrawable) {
        				b = ((BitmapDrawable) drawable).getBitmap();
        			} else {
        				// Non-bitmap drawables are first rendered at the view's size into a new
        				// bitmap.
        				b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        				Canvas drawCanvas = new Canvas(b);
        				drawable.setBounds(0, 0, getWidth(), getHeight());
        				drawable.draw(drawCanvas);
        			}
        		}
        		if (b != null) {
        			// A mutable ARGB_8888 copy leaves the drawable's own bitmap untouched.
        			Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        			int w = getWidth();
        			int h = getHeight();

        			// The shorter side becomes the output size; for example, a 200x120 view gives
        			// a 120x120 circle drawn at x 40, y 0.
        			int radius = Math.min(h, w);
        			bitmap = getCroppedBitmap(bitmap, radius, m_fRoundWidth, true);
        			if (bitmap != null) {
        				canvas.drawBitmap(bitmap, (w - bitmap.getWidth()) / 2, (h - bitmap.getHeight()) / 2, null);
        			} else {
        				super.onDraw(canvas);
        			}
        			if (m_nBmpBadge != null) {
        				// The badge is 3/10 of the circle size, with a white ring a quarter as
        				// thick when a ring width is set; for the 200x120 view it is 36x36 at x
        				// 164, y 84.
        				bitmap = getCroppedBitmap(m_nBmpBadge, radius*3/10, m_fRoundWidth*0.25f, false);
        				if (bitmap != null) {
        					canvas.drawBitmap(bitmap, w - bitmap.getWidth(), h - bitmap.getHeight(), null);
        				} else {
        					super.onDraw(canvas);
        				}
        			}
        		}
        	} else {
        		super.onDraw(canvas);
        	}
        }catch(OutOfMemoryError e){
            // Falls back to ImageView drawing when copying or allocating a bitmap runs out of
            // memory.
            super.onDraw(canvas);
            e.printStackTrace();
        }
    }

    public void setBadge(int nBadge) {
        // Decoded through the application's resources; postInvalidate lets this be called from a
        // non-UI thread.
        m_nBmpBadge = BitmapFactory.decodeResource(ForexApplication.getInstance().getResources(), nBadge);
        postInvalidate();
    }

    public void setBadge(Bitmap bmp) {
        m_nBmpBadge = bmp ;
        postInvalidate();
    }

    public void setFieldID(int fieldID) {
        m_nFieldID = fieldID;
    }

    public void setRoundBackgroundColor(int nColor) {
        m_nRoundBackgroudColor = nColor ;
        // Takes effect on the next draw, for both the fill and the ring.
        postInvalidate();
    }
}
