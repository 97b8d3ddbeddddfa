/*
 * Extends the EventBus class and keeps the request manager it is constructed with.
 */
package com.gallerex.core.manager.data.social.manager;

public class SocialSettingsManager extends de.greenrobot.event.EventBus {
    private com.f.net.RequestManager provider;

    public SocialSettingsManager(com.f.net.RequestManager requestManager) {
        provider = requestManager;
    }
}
