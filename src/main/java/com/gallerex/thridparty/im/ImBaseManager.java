package com.gallerex.thridparty.im;

import com.gallerex.core.EventBusOwner;
import com.gallerex.thridparty.im.Data.IMUser;

/**
 * Base of the IM managers that talk to the social server; results go out on the own event bus.
 */
public abstract class ImBaseManager extends EventBusOwner {

    public abstract void onDataChanged(boolean isInitializing);

    /**
     * One status-bar notification per user; an expanded notification gets its own id from its
     * time, so it does not replace the user's summary notification.
     */
    public static int getNotificationId(IMUser user, boolean expanded, long time) {
        int base = user != null && user.userid != null ? user.userid.hashCode() : 0;
        return expanded ? (int) (base ^ time) : base;
    }
}
