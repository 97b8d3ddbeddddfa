/*
 * Groups images under one parent directory, with a name, path, cover image and selection flag.
 * Folders with the same path, ignoring case, count as equal, so list lookups can find the folder
 * already made for a directory.
 */
package com.gallerex.common.tools.photo;

import java.util.List;

public class ImageFolder {
    public String name;
    public String path;
    public ImageFile cover;
    public List<ImageFile> photos;
    public boolean selected = false;

    public String photoCountText() {
        return photos == null ? "0" : "" + photos.size();
    }

    /**
     * Reads the first entry of photos, not the cover field, and gives null when the list is
     * missing or empty.
     */
    public String coverPath() {
        if (photos == null || photos.size() == 0)
            return null;
        else
            return photos.get(0).path;
    }

    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder folder = (ImageFolder) o;

            return path.equalsIgnoreCase(folder.path);
        }
        catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(o);
        }
    }
}
