/*
 * Wraps a root view and looks up its descendants by id, casting each result to the type the caller
 * expects.
 */
package com.gallerex.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewFinder {

    private final Finder finder;

    public ViewFinder(View view) {
        finder = new FinderImpl(view);
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is assigned; an id that is not found yields null.
     */
    public <V extends View> V findView(int id) {
        return (V)finder.findView(id);
    }

    public ImageView findImageView(int id) {
        return (ImageView)findView(id);
    }

    public TextView findTextView(int id) {
        return (TextView)findView(id);
    }

    private interface Finder {
        View findView(int id);
    }

    private static class FinderImpl implements Finder {
        private final View view;

        FinderImpl(View view) {
            this.view = view;
        }

        @Override
        public View findView(int id) {
            return view.findViewById(id);
        }
    }
}
