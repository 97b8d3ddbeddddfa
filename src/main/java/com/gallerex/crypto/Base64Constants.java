/*
 * Shared Base64 alphabet, where each character's index is its 6-bit value, and the pad character.
 */
package com.gallerex.crypto;

/* package private */
class Base64Constants {

    static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static char PAD = '=';
}
