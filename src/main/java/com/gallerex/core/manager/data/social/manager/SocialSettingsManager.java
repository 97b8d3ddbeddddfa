package com.gallerex.core.manager.data.social.manager;

/**
 * Only stores the request provider handed in at construction.
 */
public class SocialSettingsManager extends c.a.a.c_2 {
    private com.f.a.l provider;

    public SocialSettingsManager(com.f.a.l requestManager) {
        provider = requestManager;
    }
}
