/*
 * Collects MediaPhoto entries under one bucket name in the order they are added. The first photo
 * supplies the cover thumbnail, and lookups scan the list by media id.
 */
package com.gallerex.common.tools.photo;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PhotoBucket {
    private String name;
    private List<MediaPhoto> photos = new ArrayList<MediaPhoto>();

    public PhotoBucket(String name) {
        this.name = name;
    }

    public Bitmap getCoverThumbnail(ContentResolver cr) {
        // Null when empty; otherwise the first photo's micro thumbnail, which for buckets filled
        // by PhotoBucketManager is the newest photo.
        return photos.size() > 0? photos.get(0).getMicroThumbnail(cr):null;
    }

    public MediaPhoto findPhotoById(String photoId) {
        for (MediaPhoto photo : photos) {
            if(photo.getMediaId().equals(photoId))
                return photo;
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void addPhoto(MediaPhoto photo) {
        photos.add(photo);
    }

    public List<MediaPhoto> getPhotos() {
        return photos;
    }

    public String getPhotoCountLabel() {
        // One photo gives "1 photos"; there is no singular form.
        return "" + photos.size() + " photos";
    }

}
