/*
 * Holder for one country row; getSortKey falls back to the name, which feeds the index letter.
 */
package com.gallerex.web.manager.country.model;

/**
 * A country / region with its phone codes.
 */
public class CountryInfo {
    public String name;
    public String code;
    public String dialCode;
    public String phoneCode;
    public char indexLetter;
    public String sortKey;

    public String getName() {
        return name;
    }

    public String getSortKey() {
        return sortKey != null ? sortKey : name;
    }
}
