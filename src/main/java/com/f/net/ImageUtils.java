/*
 * Decodes pictures read through the application's content resolver and writes bitmaps as JPEG
 * files. decodeRotatedBitmap builds on decodeSampledBitmap, which opens the Uri twice (once for
 * bounds, once for pixels); decodeRotatedBitmap then opens it a third time to read the EXIF
 * orientation. Both save methods share writeJpeg. Errors are printed and turned into null or false
 * rather than thrown, and close ignores failures on close.
 */
package com.f.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.gallerex.app.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image files of the app: the storage folder, JPEG saving and sampled decoding of picked images.
 */
public class ImageUtils {

    public static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ExampleCo";

    /**
     * Saves the bitmap as dir/name.jpg and returns its file Uri, or null when writing fails.
     */
    public static Uri saveBitmapAsJpeg(Bitmap bitmap, File dir, String name, int quality) {
        // If the folder cannot be created, opening the file in writeJpeg fails and the method
        // returns null.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name + ".jpg");
        return writeJpeg(bitmap, file, quality) ? Uri.fromFile(file) : null;
    }

    public static void saveJpeg(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Quality is fixed at 90, and the success flag of writeJpeg is dropped, so callers cannot
        // tell that a save failed.
        writeJpeg(bitmap, file, 90);
    }

    /**
     * Decodes the image so that its longer side is about maxSize, turned upright by its EXIF
     * orientation.
     */
    public static Bitmap decodeRotatedBitmap(Uri uri, int maxSize) {
        Bitmap bitmap = decodeSampledBitmap(uri, maxSize);
        if (bitmap == null) {
            return null;
        }
        // Stays 0 when the EXIF data can't be read, or when the orientation is normal or any value
        // other than the three rotations, such as a mirrored one; the bitmap is then returned as
        // decoded.
        int degrees = 0;
        InputStream in = null;
        try {
            in = open(uri);
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // At 90 or 270 degrees width and height swap: for example, 1000x750 becomes 750x1000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the longer side at least
     * maxSize. Returns null when the image cannot be read.
     */
    public static Bitmap decodeSampledBitmap(Uri uri, int maxSize) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels; its stream is
            // closed right after, and a new one is opened for the real decode.
            options.inJustDecodeBounds = true;
            in = open(uri);
            BitmapFactory.decodeStream(in, null, options);
            close(in);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // Example: a 4000x3000 image with maxSize 1000 passes 4000/2=2000 and 4000/4=1000,
            // then stops at 4000/8=500, so sample is 4 and the result is about 1000x750. A maxSize
            // of 0 or less keeps sample 1 (full size), and so does a failed bounds pass, which
            // leaves outWidth at -1.
            while (maxSize > 0 && longer / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = open(uri);
            // Returns null, without throwing, when the data can't be decoded.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static InputStream open(Uri uri) throws IOException {
        return BaseApplication.getInstance().getContentResolver().openInputStream(uri);
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when encoding fails; a file that can't be opened throws
            // instead and also gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Accepts null and ignores close errors, so it can run in finally blocks after a failed open.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
