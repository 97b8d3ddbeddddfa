/* Stand-in for the device's media provider (MediaStore, authority "media"), which Robolectric does not have. */
package com.gallerex.forex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The device's media provider as the photo pickers read it: the pictures (jpg, png) in external storage,
 * as the media scanner lists them (_id, _data, bucket_display_name = the folder, date_added), newest
 * first, and each picture's file for its thumbnail. A test registers it with
 * Robolectric.setupContentProvider(DeviceMediaStore.class, "media") and places a picture in the storage.
 */
public class DeviceMediaStore extends ContentProvider {

    /**
     * ImageDecoder as a device has it for the thumbnails (ContentResolver.loadThumbnail) of this provider's
     * files: Robolectric's own shadow decodes streams but leaves nCreate(FileDescriptor, long, ...) of
     * Android 14+ without a body, so the decoder of a file descriptor was null. This one reads the file
     * descriptor as a stream, as ImageDecoder does with one it can't seek. Registered in robolectric.properties.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
    public static class Decoder extends ShadowImageDecoder {

        @Implementation(minSdk = 34)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
        }
    }

    /** The pictures in external storage by path; the id is the place in that order, from 1. */
    private static List<File> pictures() {
        List<File> out = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), out);
        Collections.sort(out);
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName().toLowerCase();
            if (files[i].isDirectory()) {
                collect(files[i], out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(files[i]);
            }
        }
    }

    private static long id(Uri uri) {
        try {
            return Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> pictures = pictures();
        long only = id(uri);
        for (int i = pictures.size() - 1; i >= 0; i--) {
            File f = pictures.get(i);
            if (only >= 0 && only != i + 1) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                if (MediaStore.Images.Media._ID.equals(columns[c])) {
                    row[c] = (long) (i + 1);
                } else if (MediaStore.Images.Media.DATA.equals(columns[c])) {
                    row[c] = f.getAbsolutePath();
                } else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(columns[c])) {
                    row[c] = f.getParentFile().getName();
                } else if (MediaStore.Images.Media.DATE_ADDED.equals(columns[c])) {
                    row[c] = f.lastModified() / 1000;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> pictures = pictures();
        long id = id(uri);
        if (id < 1 || id > pictures.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(pictures.get((int) id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
