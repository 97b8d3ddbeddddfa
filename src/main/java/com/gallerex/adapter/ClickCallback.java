package com.gallerex.adapter;

/**
 * Called around a row click.
 */
public interface ClickCallback {
    void beforeClick();

    void afterClick();
}
