package com.gallerex.common.database;

import android.database.sqlite.SQLiteStatement;

/**
 * Base of the data-access classes: statement binding helpers.
 */
public class BaseDao {

    /** Binds value at index (1-based); null binds SQL NULL. */
    protected static void bindString(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
