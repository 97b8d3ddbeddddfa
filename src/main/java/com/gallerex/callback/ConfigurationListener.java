package com.gallerex.callback;

/**
 * Told when an order configuration popup has saved new settings.
 */
public interface ConfigurationListener {
    void onConfigurationChanged();
}
