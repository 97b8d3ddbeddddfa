package com.gallerex.common.ui.menu;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the app's page table (assets/menu.json): the view ID and its values
 * (FragmentName, OrientFragmentName, IsNeedLogin, IsAddTab, IsAddHistory, IsRotatable, IsAnimated).
 */
public class MenuItem {

    private int id;
    private HashMap<String, String> params = new HashMap<String, String>();

    public MenuItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getViewId() {
        return id;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
    }

    /**
     * The value under the key; the flags (keys starting with "Is") read "N" when not given.
     */
    public String getValue(String key) {
        String value = params.get(key);
        if (value == null && key.startsWith("Is")) {
            return "N";
        }
        return value;
    }

    public boolean isRotatable() {
        return "Y".equals(getValue("IsRotatable"));
    }

    public boolean isAnimated() {
        return "Y".equals(getValue("IsAnimated"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuItem && ((MenuItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
