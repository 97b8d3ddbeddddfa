/*
 * User's school record as public string fields; even the verification flag and the years are kept
 * as text.
 */
package com.gallerex.web.manager.data;

/**
 * The user's school record (user/v3/{userId}/schoolProfile).
 */
public class SchoolProfile {
    public String school_key;
    public String school_name;
    public String concentration_key;
    public String concentration_name;
    public String url1;
    public String url2;
    public String is_verified;
    public String start_year;
    public String end_year;

    public SchoolProfile() {
    }

    /**
     * Copies each field in turn. A null source leaves every field null, like the no-argument
     * constructor. A field added to the class must also be added here, or copies lose it.
     */
    public SchoolProfile(SchoolProfile other) {
        if (other == null) return;
        school_key = other.school_key;
        school_name = other.school_name;
        concentration_key = other.concentration_key;
        concentration_name = other.concentration_name;
        url1 = other.url1;
        url2 = other.url2;
        is_verified = other.is_verified;
        start_year = other.start_year;
        end_year = other.end_year;
    }
}
