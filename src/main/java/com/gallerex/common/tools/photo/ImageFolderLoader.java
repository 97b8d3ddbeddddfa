/*
 * Queries every external-storage image from the media store through the support loader framework
 * and keeps the results in one shared instance. loadFolders restarts loader 0, and its cursor
 * callback walks the rows. It keeps non-gif images in the shared images list and, on the first
 * scan only, groups each row into folders by parent directory. When a scan finishes the caller's
 * callback is notified, and the getters then expose the shared lists for lookup by folder name or
 * media id.
 */
package com.gallerex.common.tools.photo;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.gallerex.common.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFolderLoader {
    private static ImageFolderLoader instance;

    /**
     * Set once the first non-empty cursor is handled; later cursors refill images but leave
     * folders as the first scan built them.
     */
    private boolean scanned = false;
    private String pathFilter;
    private List<ImageFolder> folders = new ArrayList<ImageFolder>();
    private List<ImageFile> images = new ArrayList<ImageFile>();

    public interface LoadCallback {
        void loadSuccess();
    }

    private class CursorCallback implements LoaderManager.LoaderCallbacks {
        FragmentActivity activity;
        LoadCallback callback;

        /**
         * Order matters: rows are read by index, and index 2 (date added) is the sort key in
         * onCreateLoader.
         */
        private final String[] columns = {
                MediaStore.Images.Media.DATA,               // _data
                MediaStore.Images.Media.DISPLAY_NAME,       // _display_name
                MediaStore.Images.Media.DATE_ADDED,         // date_added
                MediaStore.Images.Media._ID                 // _id
        };

        public CursorCallback(FragmentActivity activity, LoadCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        public void handleCursor(Loader<Cursor> loader, Cursor cursor) {

            // A null or empty cursor returns early, so images keeps its earlier contents and the
            // callback is not called.
            if (cursor == null || cursor.getCount() <= 0) {
                return;
            }

            List<ImageFile> localImages = new ArrayList<ImageFile>();

            cursor.moveToFirst();
            do {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(columns[0]));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(columns[1]));
                long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(columns[2]));
                String id = cursor.getString(cursor.getColumnIndexOrThrow(columns[3]));

                ImageFile imageFile = new ImageFile(path, displayName, dateAdded, id);
                // Case-sensitive suffix test: "x.gif" is kept out of images but "x.GIF" is kept
                // in; gif rows still go into folders below.
                if (!imageFile.path.endsWith("gif")) {
                    localImages.add(imageFile);
                }

                if (!scanned) {
                    File parent = new File(path).getParentFile();

                    ImageFolder folder = new ImageFolder();
                    folder.name = parent.getName();
                    folder.path = parent.getAbsolutePath();
                    folder.cover = imageFile;

                    // contains and indexOf use ImageFolder.equals, so rows from the same directory
                    // share one folder. Its cover stays the first row seen, which is the newest
                    // under the date-descending order.
                    if (!folders.contains(folder)) {
                        List<ImageFile> photos = new ArrayList<ImageFile>();
                        photos.add(imageFile);
                        folder.photos = photos;
                        folders.add(folder);
                    }
                    else {
                        int index = folders.indexOf(folder);
                        ImageFolder exist = folders.get(index);
                        exist.photos.add(imageFile);
                    }
                }
            }
            while (cursor.moveToNext());

            // Clearing and refilling the same list object means references callers got from
            // getImages earlier see the new contents.
            images.clear();
            images.addAll(localImages);

            scanned = true;

            if(callback != null)
                callback.loadSuccess();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // Loader 0 returns all images newest first. Loader 1 matches any path containing the
            // bundle's "path" value, so "DCIM" matches "/sdcard/DCIM/a.jpg". Any other id gives
            // null.
            if (id == 0) {
                return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, columns[2] + " DESC");
            }
            else if (id == 1) {
                String path = bundle.getString("path");
                String orderedSelection = columns[0] + " like ?";
                String[] selectionArgs = {"%" + path + "%"};
                return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, orderedSelection, selectionArgs, columns[2] + " DESC");
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            handleCursor(loader, (Cursor) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    private ImageFolderLoader() {
    }

    public static ImageFolderLoader getInstance() {
        if (ImageFolderLoader.instance == null)
            ImageFolderLoader.instance = new ImageFolderLoader();

        return ImageFolderLoader.instance;
    }

    /**
     * When images from an earlier scan exist, the callback runs at once with them and then again
     * when the fresh cursor arrives, so callers may be notified twice.
     */
    public void loadFolders(final FragmentActivity activity, final LoadCallback callback) {
        if (images == null || images.size() == 0)
            ;
        else {
            callback.loadSuccess();
        }

        // restartLoader drops any earlier loader 0, so each call queries the media store anew with
        // this call's callback.
        activity.getSupportLoaderManager().restartLoader(0, null, new CursorCallback(activity, callback));
    }

    public void setPathFilter(String filter) {
        pathFilter = filter;
    };

    public String getPathFilter() {
        return pathFilter;
    }

    /**
     * A non-empty name returns the photos of the first folder whose directory name, not full path,
     * matches exactly, or null if none does. A null or empty name returns the whole image list.
     */
    public List<ImageFile> getImagesInFolder(String folderName) {
        if (!CommonUtils.StringChecks.isNullOrEmpty(folderName)) {
            for (ImageFolder folder : folders) {
                if (folder.name.equals(folderName))
                    return folder.photos;
            }
        }
        else
            return getImages();

        return null;
    }

    /**
     * Searches only the images list, so gif images, which handleCursor leaves out of it, are never
     * found here.
     */
    public ImageFile findImageById(String id) {
        if (TextUtils.isEmpty(id))
            return null;

        for (ImageFile imageFile : images) {
            if (imageFile.id.equals(id))
                return imageFile;
        }

        return null;
    }

    public List<ImageFolder> getFolders() {
        return folders;
    }

    public List<ImageFile> getImages() {
        return images;
    }
}
