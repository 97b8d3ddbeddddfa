/*
 * Callback for row clicks, given the clicked row view, its adapter position and its view type.
 */
package com.gallerex.fragments;

import android.view.View;

interface SymbolRankUpDownListItemClickListener {
    void onItemClick(View itemView, int position, int type);
}
