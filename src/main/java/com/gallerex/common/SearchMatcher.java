package com.gallerex.common;

import java.text.Collator;
import java.util.Locale;

/**
 * Matching and ordering of names in the search lists (schools, countries, users). Names are
 * ordered by their sort key (the pinyin/latin spelling that comes with the data) when they have
 * one.
 */
public class SearchMatcher {

    private static SearchMatcher instance;

    private final Collator collator;

    private SearchMatcher() {
        collator = Collator.getInstance(Locale.CHINA);
        collator.setStrength(Collator.SECONDARY);
    }

    public static synchronized SearchMatcher getInstance() {
        if (instance == null) {
            instance = new SearchMatcher();
        }
        return instance;
    }

    /**
     * Whether the text contains the query, ignoring case, or the initials of its words start with
     * the query ("hku" matches "Hong Kong University").
     */
    public static boolean matches(String query, String text) {
        if (query == null || text == null) {
            return false;
        }
        String q = query.trim().toLowerCase(Locale.US);
        if (q.length() == 0) {
            return true;
        }
        String t = text.toLowerCase(Locale.US);
        if (t.contains(q)) {
            return true;
        }
        StringBuilder initials = new StringBuilder();
        for (String word : t.split("[\\s\\-_.,()]+")) {
            if (word.length() > 0) {
                initials.append(word.charAt(0));
            }
        }
        return initials.toString().startsWith(q);
    }

    /**
     * Compares the second name with the first (by sort key, else by name): callers negate the
     * result to get the names in ascending order.
     */
    public static int compare(String name1, String sortKey1, String name2, String sortKey2) {
        String key1 = isEmpty(sortKey1) ? name1 : sortKey1;
        String key2 = isEmpty(sortKey2) ? name2 : sortKey2;
        if (key1 == null) {
            key1 = "";
        }
        if (key2 == null) {
            key2 = "";
        }
        return getInstance().collator.compare(key2, key1);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
