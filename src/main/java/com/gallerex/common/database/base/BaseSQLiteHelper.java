package com.gallerex.common.database.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallerex.util.SortableNameValue;

import java.util.List;

/**
 * SQLiteOpenHelper with helpers to create and drop tables from column lists.
 */
public abstract class BaseSQLiteHelper extends SQLiteOpenHelper {

    public BaseSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates the table if missing; each column is a name and its type, and tableConstraint (may
     * be null) is appended after the columns.
     */
    protected void createTable(SQLiteDatabase db, String table, List<SortableNameValue> columns, String tableConstraint) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) sql.append(", ");
            sql.append(columns.get(i).getName()).append(' ').append(columns.get(i).getValue());
        }
        if (tableConstraint != null && tableConstraint.length() > 0) {
            sql.append(", ").append(tableConstraint);
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    protected void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }
}
