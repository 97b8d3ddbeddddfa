/*
 * Shares one zero-length int array that any caller can reuse instead of allocating.
 */
package com.gallerex.common;

public class IntArrays {
    public static final int[] EMPTY_INTS = {};
}
