package com.gallerex.views.richtext.listener;

import java.util.List;

public interface ImageClickListener {

    /**
     * imageUrls holds every image of the text in order; clickPosition is the tapped one's index.
     */
    void imageClicked(List<String> imageUrls, int clickPosition);
}
