/*
 * Wraps the running BaseApplication's SharedPreferences files behind string, int, bool, JSON list
 * and JSON map accessors. It also keeps an in-memory string cache that lives only as long as the
 * singleton. Account preferences go to a file named "AC_" plus the current language, so each
 * language keeps its own values. The set of deleted team ids is stored there as a JSON array
 * string. It is changed by reading the whole set, adding to it and writing it back.
 */
package com.gallerex.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.gallerex.app.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefCache {
    private static PrefCache instance = null;
    private HashMap<String, String> stringCache = null;
    private HashMap<String, ArrayList<String>> listCache = null;
    private HashMap<String, HashMap<String, String>> mapCache = null;

    private PrefCache() {
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static PrefCache getInstance() {
        if (instance == null) {
            instance = new PrefCache();
        }
        return instance;
    }

    /**
     * Uses the platform default charset and Base64.DEFAULT, which wraps long output with line
     * breaks; decode reverses both steps.
     */
    public static String encode(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    public static String decode(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT));
    }

    private HashMap<String, String> getStringCache() {
        if (stringCache == null) {
            stringCache = new HashMap<String, String>();
        }
        return stringCache;
    }

    private HashMap<String, ArrayList<String>> getListCache() {
        if (listCache == null) {
            listCache = new HashMap<String, ArrayList<String>>();
        }
        return listCache;
    }

    private HashMap<String, HashMap<String, String>> getMapCache() {
        if (mapCache == null) {
            mapCache = new HashMap<String, HashMap<String, String>>();
        }
        return mapCache;
    }

    /**
     * Returns null when there is no BaseApplication instance. Callers then fall back: getPref
     * returns the default, putPref returns false and removePref does nothing.
     */
    private SharedPreferences getPrefs(String cacheName) {
        Context context = BaseApplication.getInstance();
        if (context != null) {
            return context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        }
        return null;
    }

    private SharedPreferences.Editor getPrefsEditor(String cacheName) {
        SharedPreferences preferences = getPrefs(cacheName);
        return preferences != null ? preferences.edit() : null;
    }

    /**
     * Looks the key up in the in-memory string cache only, never in preferences. A missing key
     * gives "", which fails to parse and yields def, as does "abc"; "42" gives 42.
     */
    public int getCachedInt(String key, int def) {
        try {
            return Integer.valueOf(getCache(key, ""));
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Applies the same parsing to a stored preference. A value stored under a non-string type also
     * ends in def, because getString then throws and the exception is caught.
     */
    public int getPrefInt(String key, String cacheName, int def) {
        try {
            return Integer.valueOf(getPref(key, cacheName, ""));
        } catch (Exception e) {
        }
        return def;
    }

    public Map<String,?> getAllPrefs(String cacheName) {
        SharedPreferences share_pre = getPrefs(cacheName);
        return share_pre.getAll();
    }

    public void removePref(String key, String cacheName) {
        SharedPreferences.Editor editor = getPrefsEditor(cacheName);
        if (editor != null) {
            editor.remove(key);
            editor.commit();
        }
    }

    public void saveDeletedTeams(Set<String> delTeams) {
        // An empty set is never written, so the stored array keeps its previous contents.
        if (delTeams == null || delTeams.size() == 0) {
            return;
        }
        JSONArray jsArray = null;
        try {
            jsArray = new JSONArray(delTeams);
            putAccountPref("local_im_delete_team", jsArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean putPref(String key, String value, String cacheName) {
        SharedPreferences.Editor editor = getPrefsEditor(cacheName);
        if (editor != null) {
            editor.putString(key, value);
            // commit writes synchronously, and its success flag is returned to the caller.
            return editor.commit();
        }
        return false;
    }

    public boolean getPrefBool(String key, String cacheName, boolean def) {
        try {
            // A missing key yields String.valueOf(def), which parses back to def. Any stored text
            // other than "true" in any letter case, such as "yes", gives false even when def is
            // true.
            return Boolean.valueOf(getPref(key, cacheName, String.valueOf(def)));
        } catch (Exception e) {
        }
        return def;
    }

    public boolean putStringList(String key, ArrayList<String> list, String cacheName) {
        return putPref(key, new JSONArray(list).toString(), cacheName);
    }

    public boolean putStringMap(String key, HashMap<String, String> map, String cacheName) {
        return putPref(key, new JSONObject(map).toString(), cacheName);
    }

    public String getPref(String key, String cacheName, String def) {
        SharedPreferences preferences = getPrefs(cacheName);
        if (preferences != null) {
            return preferences.getString(key, def);
        }
        return def;
    }

    public void clearAll() {
        getStringCache().clear();
        getListCache().clear();
        getMapCache().clear();
    }

    /**
     * Drops the key from all three memory maps; stored preferences are left untouched.
     */
    public void removeCached(String key) {
        getStringCache().remove(key);
        getListCache().remove(key);
        getMapCache().remove(key);
    }

    public void putCache(String key, String value) {
        getStringCache().put(key, value);
    }

    public String getCache(String key, String defValue) {
        String v = getStringCache().get(key);
        return v == null ? defValue : v;
    }

    public Set<String> getDeletedTeams() {
        Set<String> teamIds = new HashSet<String>();
        JSONArray jsArray = null;
        try {
            // A missing entry reads as "[]"; malformed text leaves jsArray null, so the result is
            // an empty set.
            jsArray = new JSONArray(getAccountPrefOr("local_im_delete_team", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsArray != null && jsArray.length() > 0) {
            int length = jsArray.length();
            for (int i = 0; i < length; ++i) {
                try {
                    // Each element is turned into text, so the number 12 becomes "12", and the
                    // HashSet drops duplicates.
                    teamIds.add(jsArray.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return teamIds;
    }

    public ArrayList<String> getStringList(String key, String cacheName) {
        JSONArray jsArray = null;
        try {
            String cache = getPref(key, cacheName, "");
            // A missing or empty value, like malformed JSON, makes the method return null rather
            // than an empty list.
            if (!TextUtils.isEmpty(cache)) {
                jsArray = new JSONArray(cache);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsArray != null) {
            ArrayList<String> result = new ArrayList<String>();
            for (int i = 0; i < jsArray.length(); ++i) {
                try {
                    result.add(jsArray.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        return null;
    }

    public String getAccountPref(String key) {
        // The default here is null, unlike getAccountPrefOr, which takes a caller default.
        return getPref(key, "AC_" + BaseApplication.getInstance().getLanguage(), null);
    }

    public HashMap<String, String> getStringMap(String key, String cacheName) {
        JSONObject jsonObj = null;
        try {
            String cache = getPref(key, cacheName, "");
            // A missing key gives "", which JSONObject rejects, so the method returns null rather
            // than an empty map.
            jsonObj = new JSONObject(cache);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObj != null) {
            Iterator<String> keys = jsonObj.keys();
            HashMap<String, String> result = new HashMap<String, String>();
            while (keys.hasNext()) {
                String key_ = keys.next();
                try {
                    // Nested arrays or objects come back as their JSON text.
                    String value = jsonObj.get(key_).toString();
                    result.put(key_, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        return null;
    }

    public String getAccountPrefOr(String key, String def) {
        return getPref(key, "AC_" + BaseApplication.getInstance().getLanguage(), def);
    }

    public void removeAccountPref(String key) {
        removePref(key, "AC_" + BaseApplication.getInstance().getLanguage());
    }

    public void addDeletedTeam(String deletedTeam) {
        // Read, add and write back; adding an id already present leaves the set unchanged.
        Set<String> deleteTeams = getDeletedTeams();
        deleteTeams.add(deletedTeam);
        saveDeletedTeams(deleteTeams);
    }

    public void putAccountPref(String key, String value) {
        putPref(key, value, "AC_" + BaseApplication.getInstance().getLanguage());
    }

}
