/*
 * Names the content URIs of the IM chat-user and guest-user tables under the "fdtimdb" authority;
 * both table contracts share the standard _id column.
 */
package com.gallerex.thridparty.im.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class ImContract {

    public interface ChatUserContract extends ImBaseColumns {

        Uri CONTENT_URI = Uri.parse("content://fdtimdb/im_chat_user");
    }

    public interface GuestUserContract extends ImBaseColumns {

        Uri CONTENT_URI = Uri.parse("content://fdtimdb/im_guest_user");
    }

    public interface ImBaseColumns extends BaseColumns {

    }
}
