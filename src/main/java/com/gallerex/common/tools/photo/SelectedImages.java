/*
 * Keeps a selection of ImageFile entries in static state shared by all callers, and toggles
 * entries in single-select or multi-select mode. Membership uses ImageFile.equals, so entries
 * match by path ignoring case.
 */
package com.gallerex.common.tools.photo;

import java.util.ArrayList;
import java.util.List;

public class SelectedImages {
    public static List<ImageFile> selectedImages = new ArrayList<ImageFile>();
    public static boolean singleSelect = true;

    /**
     * Restores single-select mode as well as emptying the list.
     */
    public static void reset() {
        singleSelect = true;
        selectedImages.clear();
    }

    public static boolean isSelected(ImageFile imageFile) {
        for (ImageFile selected : selectedImages) {
            if (selected.equals(imageFile))
                return true;
        }
        return false;
    }

    // In single-select mode a new pick replaces the previous one
    public static void toggle(ImageFile imageFile) {
        if (isSelected(imageFile)) {
            // remove also uses equals, so it drops the stored entry with the matching path even
            // when it is a different object.
            selectedImages.remove(imageFile);
        }
        else if (singleSelect) {
            selectedImages.clear();
            selectedImages.add(imageFile);
        }
        else {
            selectedImages.add(imageFile);
        }
    }
}
