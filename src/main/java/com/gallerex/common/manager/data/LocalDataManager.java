package com.gallerex.common.manager.data;

import android.util.SparseArray;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.StreamUtils;
import com.gallerex.common.ui.menu.MenuItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The app's page table: for every view ID the fragment that shows it and how it is shown. Read
 * once from assets/menu.tsv (a header line naming the columns, then one tab-separated line per
 * view; lines starting with '#' are comments).
 */
public class LocalDataManager {

    private static final String MENU_FILE = "menu.tsv";
    private static final String KEY_VIEW_ID = "ViewID";

    private SparseArray<MenuItem> m_MenuItems;

    public LocalDataManager() {
    }

    /**
     * The page of the view ID, or null when the app has no such page.
     */
    public MenuItem getMenuItem(int viewId) {
        return getMenuItems().get(viewId);
    }

    /**
     * The page to return to from the login view, or null when the view ID names no page.
     */
    public MenuItem getCallBackData(int viewId) {
        return getMenuItem(viewId);
    }

    private synchronized SparseArray<MenuItem> getMenuItems() {
        if (m_MenuItems == null) {
            m_MenuItems = loadMenuItems();
        }
        return m_MenuItems;
    }

    private SparseArray<MenuItem> loadMenuItems() {
        SparseArray<MenuItem> items = new SparseArray<MenuItem>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    BaseApplication.getInstance().getAssets().open(MENU_FILE), "UTF-8"));
            String[] columns = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                if (columns == null) {
                    columns = cells;
                    continue;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                for (int i = 0; i < columns.length && i < cells.length; i++) {
                    if (cells[i].length() > 0) {
                        params.put(columns[i], cells[i]);
                    }
                }
                MenuItem item = new MenuItem();
                item.setId(Integer.parseInt(params.get(KEY_VIEW_ID)));
                item.setParams(params);
                items.put(item.getId(), item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(reader);
        }
        return items;
    }
}
