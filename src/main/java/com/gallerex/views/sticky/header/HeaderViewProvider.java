/*
 * Contract for getting the header view for a list position and for discarding cached headers.
 */
package com.gallerex.views.sticky.header;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface HeaderViewProvider
{
	public View getHeaderView(RecyclerView parent, int position);

	public void clear();
}
