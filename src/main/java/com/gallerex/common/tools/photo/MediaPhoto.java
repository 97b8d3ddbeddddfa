/*
 * Wraps one media-store image by id and path, and fetches micro or mini thumbnails from the
 * platform thumbnail API using the id parsed as a long. createCameraItem builds an entry whose id
 * is "-1" and whose path is not a file path.
 */
package com.gallerex.common.tools.photo;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaPhoto {
    private String path;
    private String mediaId;
    private String bucketName;
    private String dateAdded;

    public MediaPhoto(String mediaId, String path, String bucketName, String dateTaken) {
        this.mediaId = mediaId;
        this.path = path;
        this.bucketName = bucketName;
        this.dateAdded = dateTaken;
    }

    public static MediaPhoto createCameraItem() {
        return new MediaPhoto("-1", "photo_camera", "Camera", "");
    }

    public Bitmap getMicroThumbnail(ContentResolver cr) {
        // Long.parseLong throws NumberFormatException when mediaId is null or not numeric.
        return MediaStore.Images.Thumbnails.getThumbnail(cr, Long.parseLong(mediaId), MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }

    public Bitmap getMiniThumbnail(ContentResolver cr) {
        return MediaStore.Images.Thumbnails.getThumbnail(cr, Long.parseLong(mediaId), MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    /**
     * Checks for a null id before parsing, so a null id makes this call do nothing.
     */
    public void cancelThumbnails(ContentResolver cr) {
        if (mediaId != null) {
            MediaStore.Images.Thumbnails.cancelThumbnailRequest(cr, Long.parseLong(mediaId));
        }
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return Uri.fromFile(new File(path));
    }

    public String getDateAdded() {
        return dateAdded;
    }
}
