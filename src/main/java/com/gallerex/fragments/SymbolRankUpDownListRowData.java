/*
 * Display values for one cell of a rank row; colour fields left at MAX_VALUE tell the adapter to
 * keep the view's colour.
 */
package com.gallerex.fragments;

import android.view.View;

class SymbolRankUpDownListRowData {
    public String m_FDT_TV_text;
    public int m_FDT_TV_text_color = Integer.MAX_VALUE;
    public int m_FDT_TV_Bgcolor = Integer.MAX_VALUE;
    public int m_FDT_IMG_Bgcolor = Integer.MAX_VALUE;
    public int m_FDT_Visibility = View.VISIBLE;
    public String subMarket = null;
    public boolean isHkConnect = false;
}
