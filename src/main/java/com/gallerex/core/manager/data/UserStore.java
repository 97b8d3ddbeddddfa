package com.gallerex.core.manager.data;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;

import java.util.ArrayList;

/**
 * Ids of the users that have signed in on this device, kept in the preferences. Loaded on first
 * use.
 */
public class UserStore {
    private static final String KEY_USERS = "KEY_LOGIN_USERS";

    private ArrayList<String> users;

    public synchronized void ensureLoaded() {
        if (users == null) {
            users = PrefCache.getInstance().getStringList(KEY_USERS, PrefConstants.cacheName);
            if (users == null) {
                users = new ArrayList<String>();
            }
        }
    }

    /**
     * Returns the id when it is stored, else null.
     */
    public synchronized String find(String userId) {
        ensureLoaded();
        return users.contains(userId) ? userId : null;
    }

    public synchronized void add(String userId) {
        ensureLoaded();
        if (!users.contains(userId)) {
            users.add(userId);
            PrefCache.getInstance().putStringList(KEY_USERS, users, PrefConstants.cacheName);
        }
    }
}
