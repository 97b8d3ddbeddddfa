/*
 * Caches and stores chat-user and guest-user records for the logged-in account. Reads try two
 * in-memory LRU caches first, then the account's chat table and then its guest table, and finally
 * send a remote user-info request; writes update the matching cache and then the table.
 * getDatabase ties everything to the current account: it returns null when no one is logged in,
 * and on an account change it builds a new database object and empties both caches. Every public
 * method calls it first and does nothing when it yields null. Single saves go through the
 * provider, while batch saves run compiled statements inside one transaction.
 */
package com.gallerex.thridparty.im.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.gallerex.common.database.BaseDao;
import com.gallerex.forex.ForexApplication;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.database.helper.ImDatabase;
import com.gallerex.thridparty.im.database.model.CachedUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImProvider extends BaseDao
{
    /**
     * Database for the account whose id it carries; getDatabase replaces it when the logged-in
     * account differs, and reads and writes it only under the class lock.
     */
    private static ImDatabase currentDatabase;
    private static LruCache<String, CachedUser> chatUserCache;
    private static LruCache<String, CachedUser> guestUserCache;
    private static boolean initialized = false;

    /**
     * Both caches are keyed by user id and count entries, since LruCache sizes each entry as one
     * by default: up to 100 chat users and 200 guest users.
     */
    static
    {
        chatUserCache = new LruCache<String, CachedUser>(100);
        guestUserCache = new LruCache<String, CachedUser>(200);
    }

    /**
     * Maps each cached field except the mark name to its column, and stamps the top time; only
     * single saves use it.
     */
    private static ContentValues toContentValues(CachedUser user)
    {
        ContentValues values = new ContentValues();
        values.put(CachedUser.USER_ID, user.getUserId());
        values.put(CachedUser.USERNAME, user.getUsername());
        values.put(CachedUser.SERVING_URL, user.getServingUrl());
        values.put(CachedUser.TYPE, user.getType());
        values.put(CachedUser.STATE, user.getState());
        values.put(CachedUser.DRAFT, user.getDraft());
        values.put(CachedUser.MEMBER_COUNT, user.getMemberCount());
        values.put(CachedUser.IDENTIFY, user.getIdentify());
        // Newer saves get smaller values, so ascending order on this column lists them first: a
        // save at 1000 ms stores -1000, a later save at 2000 ms stores -2000 and sorts ahead.
        values.put(CachedUser.TOP_TIME, -System.currentTimeMillis()); // 倒序
        return values;
    }

    /**
     * Looks up one user by id in the given table and returns null when no row matches. Only the
     * first row is read, since the tables keep user ids unique. A hit goes into the cache for the
     * table it came from. The uri is compared by identity, which works because callers pass the
     * contract constants themselves.
     */
    private static IMUser queryUser(ContentProvider provider, String userId, Uri contentUri)
    {
        IMUser user = null;
        Cursor cursor = provider.query(contentUri, CachedUser.PROJECTION, CachedUser.USER_ID + "=?",
                                           new String[]{userId}, null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                CachedUser cachedUser = new CachedUser(cursor);

                if (cachedUser != null)
                {
                    if (contentUri == ImContract.GuestUserContract.CONTENT_URI)
                    {
                        guestUserCache.put(cachedUser.getUserId(), cachedUser);
                    }
                    else
                    {
                        chatUserCache.put(cachedUser.getUserId(), cachedUser);
                    }
                }

                user = new IMUser(cachedUser);
            }

            cursor.close();
        }

        return user;
    }

    /**
     * Returns null for an empty id and for a user found in neither cache nor either table. The
     * order is chat cache, guest cache, chat table, guest table, so a user stored in both places
     * comes back as the chat entry.
     */
    public static IMUser getUser(String userId)
    {
        IMUser user = null;
        if (!TextUtils.isEmpty(userId))
        {
            CachedUser cachedUser = chatUserCache.get(userId);

            if (cachedUser == null)
            {
                cachedUser = guestUserCache.get(userId);
            }

            if (cachedUser != null)
            {
                user = new IMUser(cachedUser);
            }
            else
            {
                ContentProvider provider = getDatabase();
                if (provider != null)
                {
                    user = queryUser(provider, userId, ImContract.ChatUserContract.CONTENT_URI);
                    if (user == null)
                    {
                        user = queryUser(provider, userId, ImContract.GuestUserContract.CONTENT_URI);
                    }

                    if (user == null)
                    {
                        // On a full miss this asks the social IM manager for the user's info, but
                        // this call still returns null.
                        ForexApplication.getInstance2().getImManager().getSocialImManager().getUserInfo(userId);
                    }
                }
            }
        }

        return user;
    }

    /**
     * Reads every chat-table row into a map keyed by user id, without reading or filling the chat
     * cache. The map is empty when no account is logged in or the table has no rows.
     */
    public static Map<String, IMUser> getChatUsers()
    {
        Map<String, IMUser> users = new HashMap<>();
        ContentProvider provider = getDatabase();
        if (provider != null)
        {
            Cursor cursor = provider.query(ImContract.ChatUserContract.CONTENT_URI, CachedUser.PROJECTION, null, null,
                                           null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        CachedUser cachedUser = new CachedUser(cursor);
                        IMUser user = new IMUser(cachedUser);
                        users.put(cachedUser.getUserId(), user);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        return users;
    }

    /**
     * The account check runs before the null check, so a null user is ignored in both cases. The
     * cache is written before the table, so getUser serves the new values from memory.
     */
    public static void saveChatUser(IMUser user)
    {
        ContentProvider provider = getDatabase();
        if (provider != null)
        {
            if (user == null)
            {
                return;
            }

            CachedUser cachedUser = new CachedUser(user);
            chatUserCache.put(user.userid, cachedUser);

            ContentValues values = toContentValues(cachedUser);
            provider.insert(ImContract.ChatUserContract.CONTENT_URI, values);
        }
    }

    /**
     * Refreshes the chat cache for the whole list, then writes every user in one transaction. Each
     * write is an update followed, if needed, by an insert. Neither statement touches draft, mark
     * name or top time, so an existing row keeps those values and a new row gets them empty.
     */
    public static void saveChatUsers(List<IMUser> users)
    {
        ImDatabase db = getDatabase();
        if (db != null)
        {
            int count = users.size();
            for (int i = 0; i < count; i++)
            {
                CachedUser cachedUser = new CachedUser(users.get(i));
                chatUserCache.put(cachedUser.getUserId(), cachedUser);
            }

            SQLiteDatabase sqLiteDatabase = db.getOpenHelper().getWritableDatabase();
            SQLiteStatement insertStatement = sqLiteDatabase
                    .compileStatement("insert into im_chat_user" +
                                              "(" + CachedUser.USER_ID + "," + CachedUser.USERNAME + "," + CachedUser.SERVING_URL
                                              + "," + CachedUser.MEMBER_COUNT + "," + CachedUser.TYPE +
                                              "," + CachedUser.STATE + "," + CachedUser.IDENTIFY + ") " +
                                              "values (?,?,?,?,?,?,?)");

            SQLiteStatement updateStatement = sqLiteDatabase.compileStatement(
                    "update im_chat_user set " + CachedUser.USERNAME + "=?," +
                            CachedUser.SERVING_URL + "=?," + CachedUser.MEMBER_COUNT + "=?," + CachedUser.TYPE + "=?," +
                            CachedUser.STATE + "=?," + CachedUser.IDENTIFY + "=? where " +
                            CachedUser.USER_ID + "=?");
            sqLiteDatabase.beginTransaction();
            try
            {
                // Both statements are compiled once and rebound for each user; the update binds
                // the user id last, at index 7, because it belongs to the where clause.
                for (int i = 0; i < count; i++)
                {
                    CachedUser cachedUser = new CachedUser(users.get(i));

                    bindString(updateStatement, 1, cachedUser.getUsername());
                    bindString(updateStatement, 2, cachedUser.getServingUrl());
                    updateStatement.bindLong(3, cachedUser.getMemberCount());
                    updateStatement.bindLong(4, cachedUser.getType());
                    updateStatement.bindLong(5, cachedUser.getState());
                    bindString(updateStatement, 6, cachedUser.getIdentify());

                    bindString(updateStatement, 7, cachedUser.getUserId());
                    // Zero changed rows means no row has this id yet, so the same values are
                    // inserted instead.
                    if (updateStatement.executeUpdateDelete() <= 0)
                    {
                        bindString(insertStatement, 1, cachedUser.getUserId());
                        bindString(insertStatement, 2, cachedUser.getUsername());
                        bindString(insertStatement, 3, cachedUser.getServingUrl());
                        insertStatement.bindLong(4, cachedUser.getMemberCount());
                        insertStatement.bindLong(5, cachedUser.getType());
                        insertStatement.bindLong(6, cachedUser.getState());
                        bindString(insertStatement, 7, cachedUser.getIdentify());
                        insertStatement.executeInsert();
                    }
                }
                // Reached only when every user was written; an exception skips it, so
                // endTransaction rolls back the whole batch instead of keeping part of it.
                sqLiteDatabase.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
            }
            finally
            {
                sqLiteDatabase.endTransaction();
            }
            insertStatement.close();
            updateStatement.close();
        }
    }

    /**
     * Returns the database for the logged-in account, or null when there is no current user id.
     * The class lock makes the compare-and-replace atomic, so two threads that see a new account
     * create only one database. On replacement both caches are emptied, so users cached for the
     * previous account are never returned for the new one.
     */
    private static ImDatabase getDatabase()
    {
        ImDatabase db;

        ForexApplication application = ForexApplication.getInstance2();
        String userId = application.getCurrentUserId();
        if (TextUtils.isEmpty(userId))
        {
            return null;
        }

        synchronized (ImProvider.class)
        {
            if (currentDatabase == null || !currentDatabase.getUserId().equals(userId))
            {
                currentDatabase = new ImDatabase(application, userId);
                chatUserCache.evictAll();
                guestUserCache.evictAll();
            }

            db = currentDatabase;
        }

        return db;
    }

    /**
     * Writes only the state column of the chat table, then drops the cached chat entry so the next
     * lookup reads the new state.
     */
    public static void updateUserState(IMUser user)
    {
        ContentProvider provider = getDatabase();
        if (provider != null)
        {
            // The state goes through CachedUser so it uses the same bit layout as other writes:
            // muted but not blocked stores 2.
            CachedUser cachedUser = new CachedUser(user);
            ContentValues values = new ContentValues();
            values.put(CachedUser.STATE, cachedUser.getState());
            provider.update(ImContract.ChatUserContract.CONTENT_URI, values,
                                CachedUser.USER_ID + "=?", new String[]{cachedUser.getUserId()});
            // Only the chat cache entry is dropped; a guest cache entry with the same id stays.
            chatUserCache.remove(cachedUser.getUserId());
        }
    }

    /**
     * Does nothing for a null list. Unlike the chat batch there is no update step. The guest table
     * declares user id UNIQUE ON CONFLICT REPLACE, and this statement names no conflict clause, so
     * SQLite deletes any row with the same id and inserts a new one. Draft, mark name and top time
     * of a replaced guest therefore become null.
     */
    public static void saveGuestUsers(List<IMUser> users)
    {
        ImDatabase db = getDatabase();
        if (db != null && users != null)
        {
            int count = users.size();
            for (int i = 0; i < count; i++)
            {
                CachedUser cachedUser = new CachedUser(users.get(i));
                guestUserCache.put(cachedUser.getUserId(), cachedUser);
            }

            SQLiteDatabase sqLiteDatabase = db.getOpenHelper().getWritableDatabase();
            SQLiteStatement insertStatement = sqLiteDatabase.compileStatement(
                    "insert into im_guest_user" +
                            "(" + CachedUser.USER_ID + "," + CachedUser.USERNAME + "," + CachedUser.SERVING_URL + ","
                            + CachedUser.MEMBER_COUNT + "," + CachedUser.TYPE +
                            "," + CachedUser.STATE + "," + CachedUser.IDENTIFY + ") " +
                            "values (?,?,?,?,?,?,?)");

            sqLiteDatabase.beginTransaction();

            try
            {
                for (int i = 0; i < count; i++)
                {
                    CachedUser cachedUser = new CachedUser(users.get(i));
                    bindString(insertStatement, 1, cachedUser.getUserId());
                    bindString(insertStatement, 2, cachedUser.getUsername());
                    bindString(insertStatement, 3, cachedUser.getServingUrl());
                    insertStatement.bindLong(4, cachedUser.getMemberCount());
                    insertStatement.bindLong(5, cachedUser.getType());
                    insertStatement.bindLong(6, cachedUser.getState());
                    bindString(insertStatement, 7, cachedUser.getIdentify());
                    insertStatement.executeInsert();
                }
                // The same all-or-nothing rule as the chat batch applies: an exception rolls back
                // every insert in the list.
                sqLiteDatabase.setTransactionSuccessful();
            }
            catch (Exception ex)
            {
            }
            finally
            {
                sqLiteDatabase.endTransaction();
            }
            insertStatement.close();
        }
    }

    /**
     * The user must be non-null, because CachedUser reads its fields right away; the cache is
     * written before the provider insert.
     */
    public static void saveGuestUser(IMUser user)
    {
        ContentProvider provider = getDatabase();
        if (provider != null)
        {
            CachedUser cachedUser = new CachedUser(user);
            guestUserCache.put(cachedUser.getUserId(), cachedUser);
            ContentValues values = toContentValues(cachedUser);
            provider.insert(ImContract.GuestUserContract.CONTENT_URI, values);
        }
    }

}
