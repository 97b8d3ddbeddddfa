/*
 * Holds one shared zero-length string array for reuse.
 */
package com.gallerex.forex;

public final class EmptyStrings {
    public static final String[] EMPTY = new String[0];
}
