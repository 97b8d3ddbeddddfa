/*
 * Holder for one school row; keywords is never null by default.
 */
package com.gallerex.web.manager.country.model;

/**
 * A school of the local school database.
 */
public class School {
    public String id;
    public String key;
    public String region;
    public String groupId;
    public String name;
    public String searchName;
    public String sortKey;
    public String keywords = "";
    public char indexLetter;

    public String getName() {
        return name;
    }

    public String getSearchName() {
        // Falls back to the lowercased name, or to "" when both the search name and the name are
        // null.
        return searchName != null ? searchName : (name != null ? name.toLowerCase() : "");
    }

    public String getSortKey() {
        return sortKey != null ? sortKey : name;
    }
}
