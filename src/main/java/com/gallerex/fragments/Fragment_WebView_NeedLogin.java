/*
 * Behaves exactly as Fragment_WebView, adding nothing of its own.
 */
package com.gallerex.fragments;

public class Fragment_WebView_NeedLogin extends Fragment_WebView {

}
