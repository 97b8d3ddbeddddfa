/*
 * Stores the given request manager and otherwise only inherits event-bus ownership from
 * EventBusOwner.
 */
package com.gallerex.core.manager.data.social.manager;

import com.gallerex.core.EventBusOwner;

public class SocialBaseManager extends EventBusOwner {
    private com.f.net.RequestManager provider;
    public SocialBaseManager(com.f.net.RequestManager requestManager) {
        provider = requestManager;
    }
}
