package com.gallerex.views.richtext.listener;

public interface UrlClickListener {

    /**
     * Returns true when the click was handled.
     */
    boolean urlClicked(String url);
}
