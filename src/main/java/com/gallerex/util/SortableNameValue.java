package com.gallerex.util;

/**
 * A name and a value kept in insertion order (e.g. a column name and its SQL type).
 */
public class SortableNameValue {
    private final String name;
    private final String value;

    public SortableNameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
