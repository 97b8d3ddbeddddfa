/*
 * Content provider for the "fdtimdb" authority over the chat and guest user tables, bound to one
 * account id. Each getOpenHelper call fetches the shared helper for that id, which opens it if
 * needed.
 */
package com.gallerex.thridparty.im.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallerex.common.database.base.BaseContentProvider;

public class ImDatabase extends BaseContentProvider
{
    private String userId;
    private final static String[] TABLE_NAMES = new String[]{"im_chat_user", "im_guest_user"};

    public ImDatabase(Context context, String userId)
    {
        super(context, "fdtimdb", TABLE_NAMES);
        this.userId = userId;
    }

    @Override
    public SQLiteOpenHelper getOpenHelper()
    {
        return UserDatabaseHelper.getInstance(userId);
    }

    public String getUserId()
    {
        return userId;
    }


}
