/*
 * Owns the SQLite open helper for the IM user tables and keeps one at a time for the current
 * account. getInstance names the database file after the user id. It reuses the helper while the
 * id stays the same and closes it before opening one for a different account. On creation it
 * builds the chat and guest user tables with the same column layout, and on a version change it
 * drops and recreates both.
 */
package com.gallerex.thridparty.im.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.database.base.BaseSQLiteHelper;
import com.gallerex.thridparty.im.database.ImContract;
import com.gallerex.thridparty.im.database.model.CachedUser;
import com.gallerex.util.SortableNameValue;

import java.util.ArrayList;
import java.util.List;

public class UserDatabaseHelper extends BaseSQLiteHelper
{
    /**
     * Raising this makes onUpgrade drop both tables, so every cached user is lost instead of
     * migrated.
     */
    private final static int VERSION = 1;
    private static UserDatabaseHelper instance;

    public UserDatabaseHelper(Context context, String name, int version)
    {
        super(context, name, null, version);
    }

    /**
     * Returns null for an empty id. For example, with the helper for "fdt_im_42" open, a call for
     * user 7 closes it and returns a new helper for "fdt_im_7", while a call for 42 returns the
     * same instance. Synchronized so that the compare, close and replace steps are never
     * interleaved.
     */
    public static synchronized SQLiteOpenHelper getInstance(String userId)
    {
        if (TextUtils.isEmpty(userId))
        {
            return null;
        }

        String dbName = "fdt_im_" + userId;

        if (instance != null)
        {
            if (instance.getDatabaseName().equals(dbName))
            {
                return instance;
            }
            else
            {
                // The previous account's helper is closed before it is replaced, so this class
                // keeps at most one account database open.
                instance.close();
            }
        }

        instance = new UserDatabaseHelper(BaseApplication.getInstance(), dbName, VERSION);
        return instance;
    }

    /**
     * The unique user id with ON CONFLICT REPLACE means a plain insert of an existing id deletes
     * the old row and adds a new one with a fresh _id.
     */
    private void createChatUserTable(SQLiteDatabase db)
    {
        List<SortableNameValue> columns = new ArrayList<SortableNameValue>();
        columns.add(new SortableNameValue(ImContract.ImBaseColumns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.add(new SortableNameValue(CachedUser.USER_ID, "TEXT NOT NULL"));
        columns.add(new SortableNameValue(CachedUser.SERVING_URL, "TEXT"));
        columns.add(new SortableNameValue(CachedUser.USERNAME, "TEXT"));
        columns.add(new SortableNameValue(CachedUser.MARK_NAME, "TEXT"));
        columns.add(new SortableNameValue(CachedUser.TOP_TIME, "INTEGER"));
        columns.add(new SortableNameValue(CachedUser.TYPE, "INTEGER"));
        columns.add(new SortableNameValue(CachedUser.STATE, "INTEGER"));
        columns.add(new SortableNameValue(CachedUser.DRAFT, "TEXT"));
        columns.add(new SortableNameValue(CachedUser.IDENTIFY, "TEXT"));
        columns.add(new SortableNameValue("c_str_data2", "TEXT"));
        columns.add(new SortableNameValue(CachedUser.MEMBER_COUNT, "INTEGER"));
        columns.add(new SortableNameValue("c_int_data2", "INTEGER"));
        columns.add(new SortableNameValue("c_other", "TEXT"));
        createTable(db, "im_chat_user", columns, "UNIQUE (" + CachedUser.USER_ID + ") ON CONFLICT REPLACE");
    }

    /**
     * Same columns and uniqueness rule as the chat table, so both tables are read and written by
     * the same CachedUser code and column constants.
     */
    private void createGuestUserTable(SQLiteDatabase db)
    {
        List<SortableNameValue> columns = new ArrayList<SortableNameValue>();
        columns.add(new SortableNameValue(ImContract.ImBaseColumns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.add(new SortableNameValue(CachedUser.USER_ID, "TEXT NOT NULL"));
        columns.add(new SortableNameValue(CachedUser.SERVING_URL, "TEXT"));
        columns.add(new SortableNameValue(CachedUser.USERNAME, "TEXT"));
        columns.add(new SortableNameValue(CachedUser.MARK_NAME, "TEXT"));
        columns.add(new SortableNameValue(CachedUser.TOP_TIME, "INTEGER"));
        columns.add(new SortableNameValue(CachedUser.TYPE, "INTEGER"));
        columns.add(new SortableNameValue(CachedUser.STATE, "INTEGER"));
        columns.add(new SortableNameValue(CachedUser.DRAFT, "TEXT"));
        columns.add(new SortableNameValue(CachedUser.IDENTIFY, "TEXT"));
        columns.add(new SortableNameValue("c_str_data2", "TEXT"));
        columns.add(new SortableNameValue(CachedUser.MEMBER_COUNT, "INTEGER"));
        columns.add(new SortableNameValue("c_int_data2", "INTEGER"));
        columns.add(new SortableNameValue("c_other", "TEXT"));
        createTable(db, "im_guest_user", columns, "UNIQUE (" + CachedUser.USER_ID + ") ON CONFLICT REPLACE");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        createChatUserTable(sqLiteDatabase);
        createGuestUserTable(sqLiteDatabase);
    }

    /**
     * Ignores both version numbers: every upgrade discards and rebuilds the tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        dropTable(sqLiteDatabase, "im_chat_user");
        dropTable(sqLiteDatabase, "im_guest_user");
        onCreate(sqLiteDatabase);
    }

}
