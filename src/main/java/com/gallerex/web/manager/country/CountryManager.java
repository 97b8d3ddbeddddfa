/*
 * Reads countries and schools from a SQLite file in the app's database directory and applies SQL
 * update scripts to that file. Each query helper opens the file read-only and reads rows ordered
 * by sort_key into model objects, deriving each one's index letter. It closes the cursor and the
 * database in finally. A missing file or a failed query gives an empty list instead of an
 * exception, and the single-item lookups take the first row of such a list. No connection is kept
 * between calls. importSchoolData is the only path that opens the file writable, creating it if
 * needed.
 */
package com.gallerex.web.manager.country;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallerex.web.manager.cache.db.DbPaths;
import com.gallerex.web.manager.country.model.CountryInfo;
import com.gallerex.web.manager.country.model.School;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Countries and schools, read from the local School.db (copied from assets/db/school.db and
 * updated from school/v2/). Tables: country(code, name, dial_code, phone_code, sort_key) and
 * school(id, school_key, name, search_name, sort_key, keywords, locale, group_id).
 */
public class CountryManager {
    private static final String DB_NAME = "School.db";

    /**
     * Read-only mode returns null for a missing file before SQLite is asked, so readers get an
     * empty list. Writable mode creates the file. Any open failure also becomes null, which every
     * caller checks.
     */
    private static SQLiteDatabase open(boolean writable) {
        File f = new File(DbPaths.dir, DB_NAME);
        if (!writable && !f.exists()) {
            return null;
        }
        try {
            return SQLiteDatabase.openDatabase(f.getPath(), null,
                    writable ? SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY : SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uppercased first character of the key, or '#' for a null or empty key; e.g. "brazil" gives
     * 'B'.
     */
    private static char indexOf(String key) {
        return key != null && key.length() > 0 ? Character.toUpperCase(key.charAt(0)) : '#';
    }

    private static List<CountryInfo> queryCountries(String where, String[] args) {
        List<CountryInfo> list = new ArrayList<CountryInfo>();
        SQLiteDatabase db = open(false);
        if (db == null) return list;
        Cursor c = null;
        try {
            // The cursor indices 0 to 4 below follow this column array, not the table's own column
            // order.
            c = db.query("country", new String[]{"code", "name", "dial_code", "phone_code", "sort_key"},
                    where, args, null, null, "sort_key");
            while (c.moveToNext()) {
                CountryInfo info = new CountryInfo();
                info.code = c.getString(0);
                info.name = c.getString(1);
                info.dialCode = c.getString(2);
                info.phoneCode = c.getString(3);
                info.sortKey = c.getString(4);
                // getSortKey falls back to the name when the sort_key column is null, so the
                // letter then comes from the name.
                info.indexLetter = indexOf(info.getSortKey());
                list.add(info);
            }
        } catch (Exception e) {
            // no country table: empty list
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return list;
    }

    private static List<School> querySchools(String where, String[] args) {
        List<School> list = new ArrayList<School>();
        SQLiteDatabase db = open(false);
        if (db == null) return list;
        Cursor c = null;
        try {
            // This array differs from the table order; the indices below follow it, e.g.
            // school_key is index 5 and locale is index 6.
            c = db.query("school", new String[]{"id", "name", "search_name", "sort_key", "keywords", "school_key", "locale", "group_id"},
                    where, args, null, null, "sort_key");
            while (c.moveToNext()) {
                School s = new School();
                s.id = c.getString(0);
                s.name = c.getString(1);
                s.searchName = c.getString(2);
                s.sortKey = c.getString(3);
                // Keywords are lowercased, and a null column becomes "", so matching needs no null
                // check.
                s.keywords = c.getString(4) != null ? c.getString(4).toLowerCase() : "";
                s.key = c.getString(5);
                s.region = c.getString(6);
                s.groupId = c.getString(7);
                s.indexLetter = indexOf(s.getSortKey());
                list.add(s);
            }
        } catch (Exception e) {
            // no school table: empty list
        } finally {
            if (c != null) c.close();
            db.close();
        }
        return list;
    }

    public static List<CountryInfo> getCountries() {
        return queryCountries(null, null);
    }

    public static CountryInfo getCountry(String code) {
        if (code == null) return null;
        // NOCASE makes "us" match a stored "US". Only the first row is used if several match.
        List<CountryInfo> list = queryCountries("code = ? COLLATE NOCASE", new String[]{code});
        return list.isEmpty() ? null : list.get(0);
    }

    public static CountryInfo findByCode(String code) {
        return getCountry(code);
    }

    public static CountryInfo findCountryByCode(String code) {
        return getCountry(code);
    }

    public static CountryInfo findCountry(String code) {
        return getCountry(code);
    }

    public static School getSchool(String schoolKey) {
        if (schoolKey == null) return null;
        // Unlike the country code, school_key is compared case-sensitively.
        List<School> list = querySchools("school_key = ?", new String[]{schoolKey});
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<School> getSchools(String locale) {
        // A null locale returns every school instead of none.
        if (locale == null) return querySchools(null, null);
        return querySchools("locale = ? COLLATE NOCASE", new String[]{locale});
    }

    /**
     * Applies a school/v2/ update (type "sqlite": SQL statements separated by ";\n") in one
     * transaction. Returns false when nothing was applied.
     */
    public static boolean importSchoolData(String data) {
        // Null or blank input returns false without opening or creating the file.
        if (data == null || data.trim().length() == 0) return false;
        SQLiteDatabase db = open(true);
        if (db == null) return false;
        try {
            db.beginTransaction();
            // Splits on ";" plus optional whitespace before a newline, e.g. "A;\nB; \nC" gives
            // "A", "B", "C"; blank pieces are skipped.
            for (String stmt : data.split(";\\s*\n")) {
                if (stmt.trim().length() > 0) {
                    db.execSQL(stmt);
                }
            }
            db.setTransactionSuccessful();
            // The true is returned only after finally runs; endTransaction then commits, because
            // the transaction was marked successful.
            return true;
        } catch (Exception e) {
            // Any failing statement skips setTransactionSuccessful, so endTransaction rolls back
            // every statement of this call.
            return false;
        } finally {
            try {
                // Wrapped so that a failure here still lets close run.
                db.endTransaction();
            } catch (Exception ignore) {
            }
            db.close();
        }
    }
}
