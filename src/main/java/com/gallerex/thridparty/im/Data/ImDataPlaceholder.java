/*
 * Declares an empty class with no fields or methods.
 */
package com.gallerex.thridparty.im.Data;

public class ImDataPlaceholder {

}
