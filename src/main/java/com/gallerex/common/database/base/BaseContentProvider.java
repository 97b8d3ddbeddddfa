package com.gallerex.common.database.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * A ContentProvider over one SQLite database: content://<authority>/<table> addresses a table of
 * tableNames. It is also used directly as an object, without being registered.
 */
public abstract class BaseContentProvider extends ContentProvider {
    private final String authority;
    private final List<String> tableNames;

    public BaseContentProvider(Context context, String authority, String[] tableNames) {
        this.authority = authority;
        // A fixed-size list view of the array, used only for lookups.
        this.tableNames = Arrays.asList(tableNames);
    }

    public abstract SQLiteOpenHelper getOpenHelper();

    private String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (!authority.equals(uri.getAuthority()) || segments.isEmpty() || !tableNames.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(0);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here; the database is reached later through getOpenHelper().
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every table reports a directory type, for example vnd.android.cursor.dir/auth.photos.
        return "vnd.android.cursor.dir/" + authority + "." + tableOf(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having clauses are passed.
        return getOpenHelper().getReadableDatabase().query(tableOf(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getOpenHelper().getWritableDatabase().insert(tableOf(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getOpenHelper().getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getOpenHelper().getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
    }
}
