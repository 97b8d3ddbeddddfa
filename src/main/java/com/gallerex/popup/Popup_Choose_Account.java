/*
 * An empty class with no fields or methods.
 */
package com.gallerex.popup;

public class Popup_Choose_Account {
}
