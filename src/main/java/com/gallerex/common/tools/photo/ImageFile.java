/*
 * Holds one media-store image row (path, display name, added time, id) and treats two images as
 * equal when their paths match ignoring case. The no-argument constructor marks the entry as a
 * placeholder and leaves every field unset.
 */
package com.gallerex.common.tools.photo;

public class ImageFile {
    public String path;             // _data
    public String displayName;      // _display_name
    public long dateAdded;          // date_added
    public String id;               // _id

    public boolean placeholder = false;

    public ImageFile() {
        placeholder = true;
    }

    public ImageFile(String path, String displayName, long dateAdded, String id) {
        this.path = path;
        this.displayName = displayName;
        this.dateAdded = dateAdded;
        this.id = id;
    }

    /**
     * Falls back to identity comparison when this path is null or the other object is not an
     * ImageFile; otherwise "/A/x.JPG" equals "/a/X.jpg".
     */
    @Override
    public boolean equals(Object o) {
        if (path == null) {
            return super.equals(o);
        }
        try {
            ImageFile file = (ImageFile) o;

            return path.equalsIgnoreCase(file.path);
        }
        catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(o);
        }
    }
}
