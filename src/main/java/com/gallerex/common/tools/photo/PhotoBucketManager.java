/*
 * Builds one shared map of photo buckets from a direct media-store query, grouping images by
 * bucket display name. loadBuckets clears and refills the map on the calling thread, and
 * findPhotoById and getBucket read the result.
 */
package com.gallerex.common.tools.photo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class PhotoBucketManager {
    private static PhotoBucketManager instance= null;

    private HashMap<String, PhotoBucket> buckets = new HashMap<String, PhotoBucket>();

    public static PhotoBucketManager getInstance() {
        if(instance == null) instance = new PhotoBucketManager();
        return instance;
    }

    public PhotoBucket getBucket(String name) {
        return buckets.get(name);
    }

    public void loadBuckets(Context ctx) {
        // Clearing first makes a reload replace the earlier buckets rather than add to them.
        buckets.clear();

        final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        final String orderBy = MediaStore.Images.Media.DATE_ADDED +" DESC";

        Cursor imagecursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, orderBy);
        // An empty result makes moveToFirst false, so the loop is skipped and the map stays empty.
        if (imagecursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop, instead of for each row.
            final int dataColumn = imagecursor.getColumnIndexOrThrow(columns[1]);
            final int idColumn = imagecursor.getColumnIndexOrThrow(columns[0]);
            final int nameColumn = imagecursor.getColumnIndexOrThrow(columns[2]);
            final int dateColumn = imagecursor.getColumnIndexOrThrow(columns[3]);
            do {
                String path = imagecursor.getString(dataColumn);
                String id   = imagecursor.getString(idColumn);
                String name = imagecursor.getString(nameColumn);
                String date = imagecursor.getString(dateColumn);
                // File.length gives 0 for missing files, so rows with no path, a missing file or a
                // zero-byte file are all skipped.
                if (path == null || new File(path).length() <= 0) continue;
                // Buckets are keyed by display name, so two directories with the same name share
                // one bucket.
                PhotoBucket bucket = buckets.get(name);
                if(bucket == null) {
                    bucket = new PhotoBucket(name);
                    buckets.put(name, bucket);
                }
                // Rows arrive newest first, so each bucket's list is ordered newest first as well.
                bucket.addPhoto(new MediaPhoto(id, path, name, date));
            } while (imagecursor.moveToNext());
        }
        imagecursor.close();
    }

    public MediaPhoto findPhotoById(String id) {
        if(TextUtils.isEmpty(id)) return null;
        // Buckets are searched in HashMap iteration order, which is unspecified; the first match
        // found is returned.
        for(String bucketName: buckets.keySet()) {
            MediaPhoto photo = buckets.get(bucketName).findPhotoById(id);
            if(photo != null)
                return photo;
        }
        return null;
    }

    public HashMap<String, PhotoBucket> getBuckets() {
        return buckets;
    }
}
