package com.gallerex.web.manager.data;

import android.net.Uri;

/**
 * Parameters of an "uploadPhoto" web callback.
 */
public class UploadInfo {
    public String uploadKey;

    public UploadInfo(Uri uri) {
        uploadKey = uri.getQueryParameter("uploadKey");
    }
}
