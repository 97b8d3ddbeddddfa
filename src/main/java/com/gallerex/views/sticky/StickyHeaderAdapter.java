package com.gallerex.views.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter that also supplies the sticky headers: positions with the same header id share one
 * header.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder>
{
	public int getHeaderId(int position);

	public VH onCreateHeaderViewHolder(ViewGroup parent);

	public void onBindHeaderViewHolder(VH holder, int position);
}
