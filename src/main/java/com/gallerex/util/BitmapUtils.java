/*
 * Reads image bounds, decodes files and resources at a power-of-two sample size chosen from a
 * bounds-only first pass, and blurs a bitmap. blurBitmap scales the bitmap down, then runs three
 * horizontal-then-vertical passes of boxBlur, a sliding-window average per channel that addresses
 * pixels through index.
 */
package com.gallerex.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decoding of image files.
 * Bitmap decoding and blurring.
 */
public class BitmapUtils {

    /**
     * Width and height of the image file ({width, height}), or null when it is not an image.
     */
    public static int[] getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // A failed bounds decode leaves non-positive sizes, which marks a file that is not an
        // image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The image file decoded at a reduced size that still covers width x height; a size of 0 does
     * not limit that side.
     */
    public static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int reqWidth = width > 0 ? width : options.outWidth;
        int reqHeight = height > 0 ? height : options.outHeight;
        // max(1) keeps each requested side positive even when the file could not be read, so the
        // doubling loop in calculateInSampleSize stops; with both sizes 0 the sample size is 1.
        options.inSampleSize = calculateInSampleSize(options, Math.max(1, reqWidth), Math.max(1, reqHeight));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power-of-two sample size that keeps the decoded image at least as large as the
     * requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles while the halved image still covers the request: a 4000 x 3000 image asked
            // for at 1000 x 750 gives 2, then 4, and stops there, so it decodes at 1000 x 750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * A blurred copy of the bitmap, scaled by the factor first (box blur of the given radius,
     * run three times horizontally and vertically).
     */
    public static Bitmap blurBitmap(Bitmap source, float scale, int radius) {
        if (source == null) {
            return null;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is mutable ARGB_8888 so setPixels can write the result back; a radius under 1
        // returns just the scaled copy.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // The horizontal pass writes into temp and the vertical pass back into pixels, so after
        // the loop the result is in pixels; three box passes come close to a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, width, height, radius, true);
            boxBlur(temp, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            // The window starts at positions 0 to radius, clipped to the line, and count tracks
            // how many pixels are in it, so edges average fewer pixels instead of padding.
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                if (i >= 0 && i < length) {
                    int p = in[index(line, i, width, horizontal)];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                // The window for i always holds i itself, so count is at least 1. A row [0, 30,
                // 60] with radius 1 gives 15, 30 and 45.
                out[index(line, i, width, horizontal)] = (int) ((a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count));
                // Slide: drop the pixel leaving at i - radius and add the one entering at i +
                // radius + 1.
                int outIdx = i - radius;
                if (outIdx >= 0) {
                    int p = in[index(line, outIdx, width, horizontal)];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                int inIdx = i + radius + 1;
                if (inIdx < length) {
                    int p = in[index(line, inIdx, width, horizontal)];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // A horizontal line is a row; a vertical one is a column, so line is the x coordinate
        // there.
        return horizontal ? line * width + i : i * width + line;
    }
}
