/*
 * RecyclerView holder that caches child views by id and records the position it was built for. The
 * item view's tag points back to the holder.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class SparseViewHolder extends RecyclerView.ViewHolder {

    protected Context context;

    private View itemView;

    /**
     * Set once in the constructor; it does not follow later moves.
     */
    private int position;

    private SparseArray<View> views;

    public SparseViewHolder(Context context, int position, View itemView) {
        super(itemView);
        this.views = new SparseArray();
        this.context = context;
        this.position = position;
        this.itemView = itemView;
        this.itemView.setTag(this);
    }

    public int getItemPosition() {
        return this.position;
    }

    // Looks the view up once and caches it by id.
    public <V extends View> V findView(int id) {
        View v = this.views.get(id);
        if (v != null) {
            return (V) v;
        }
        // A missing id caches null, which reads like an absent entry, so the search repeats on
        // each call.
        v = this.itemView.findViewById(id);
        this.views.put(id, v);
        return (V) v;
    }
}
