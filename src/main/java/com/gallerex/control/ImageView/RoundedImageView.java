/*
 * ImageView that draws a copy of a bitmap with chosen corners rounded and shows the copy. The
 * corners are given as a bit mask built from the four constants.
 */
package com.gallerex.control.ImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a bitmap with rounded corners.
 */
public class RoundedImageView extends ImageView {

    /**
     * Bit flags to OR together: CORNER_TOP_LEFT | CORNER_BOTTOM_RIGHT gives 9.
     */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows bitmap with the corners named in the corners bit mask (15 for all four) rounded by
     * radius pixels. A null bitmap clears the image.
     */
    public void setImage(Bitmap bitmap, int radius, int corners) {
        if (bitmap == null) {
            setImageBitmap(null);
            return;
        }
        // A fresh ARGB_8888 bitmap of the source size, so pixels outside the rounded path stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP with the shader at the origin paints each source pixel at its own position inside
        // the path.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is in bitmap pixels, not view pixels, so scaling the view also scales the
        // visible rounding; with corners 5, only top-left and bottom-left get the radius.
        float tl = (corners & CORNER_TOP_LEFT) != 0 ? radius : 0;
        float tr = (corners & CORNER_TOP_RIGHT) != 0 ? radius : 0;
        float bl = (corners & CORNER_BOTTOM_LEFT) != 0 ? radius : 0;
        float br = (corners & CORNER_BOTTOM_RIGHT) != 0 ? radius : 0;
        Path path = new Path();
        // Path radii come as x,y pairs clockwise from top-left (top-left, top-right, bottom-right,
        // bottom-left), so br comes before bl.
        path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new float[]{tl, tl, tr, tr, br, br, bl, bl}, Path.Direction.CW);
        canvas.drawPath(path, paint);
        setImageBitmap(output);
    }
}
