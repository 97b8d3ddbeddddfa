/*
 * Infers whether the soft keyboard is open from global layout passes of a root view and tells
 * registered listeners when that state changes. The constructor registers this helper with the
 * view's tree observer, and removeGlobalLayout takes it off again. The view is held weakly, so
 * once it has been collected, layout callbacks do nothing. Listeners are called in the order they
 * were added.
 */
package com.gallerex.control;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.gallerex.common.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final List<SoftKeyboardStateListener>   listeners               = new LinkedList<SoftKeyboardStateListener>();
    /**
     * A weak reference, so this helper on its own does not keep the view reachable.
     */
    private final WeakReference<View>               activityRootView;
    private boolean                                 isSoftKeyboardOpened;
    private int                                     lastSoftKeyboardHeightInPx;

    public SoftKeyboardStateHelper( final View activityRootView )
    {
        this( activityRootView, false );
    }

    public SoftKeyboardStateHelper( final View activityRootView, final boolean isSoftKeyboardOpened ) {
        this.activityRootView   = new WeakReference<View>(activityRootView);
        // The starting state decides which transition the first layout pass is able to report.
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        if ( activityRootView.get( ) != null ) {
            activityRootView.get( ).getWindowVisibleDisplayFrame( r );

            // heightDiff is the root height minus the visible frame height; e.g. a 1920 px root
            // with a visible frame of 1100 px gives 820, which counts as open.
            final int heightDiff = activityRootView.get( ).getRootView().getHeight() - ( r.bottom - r.top );
            // Only transitions are reported, and the flag is set before listeners run; a
            // difference of exactly 100 changes nothing in either state.
            if ( !isSoftKeyboardOpened && heightDiff > 100 ) { // if more than 100 pixels, its probably a keyboard...
                isSoftKeyboardOpened = true;
                notifyOnSoftKeyboardOpened( heightDiff );
            } else if ( isSoftKeyboardOpened && heightDiff < 100 ) {
                isSoftKeyboardOpened = false;
                notifyOnSoftKeyboardClosed();
            }
        }
    }

    public void removeGlobalLayout( )
    {
        // Until this is called, the tree observer keeps invoking onGlobalLayout.
        CommonUtils.removeLayoutListener(activityRootView.get(), this);
    }

    /**
     * Changes the state without notifying anyone, so the next layout pass compares against this
     * value.
     */
    public void setIsSoftKeyboardOpened(final boolean isSoftKeyboardOpened) {
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
    }

    public boolean isSoftKeyboardOpened() {
        return isSoftKeyboardOpened;
    }

    /**
     * Default value is zero (0)
     * @return last saved keyboard height in px
     */
    public int getLastSoftKeyboardHeightInPx() {
        return lastSoftKeyboardHeightInPx;
    }

    public void addSoftKeyboardStateListener( final SoftKeyboardStateListener listener ) {
        listeners.add( listener );
    }

    public void removeSoftKeyboardStateListener( final SoftKeyboardStateListener listener ) {
        listeners.remove( listener );
    }

    private void notifyOnSoftKeyboardOpened(final int keyboardHeightInPx) {
        // Only openings update the saved height; a close leaves the last opening's height in
        // place.
        this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;

        for ( final SoftKeyboardStateListener listener : listeners ) {
            // add accepts null, so null entries are skipped here.
            if ( listener != null ) {
                listener.onSoftKeyboardOpened( keyboardHeightInPx );
            }
        }
    }

    private void notifyOnSoftKeyboardClosed() {
        for ( final SoftKeyboardStateListener listener : listeners ) {
            if ( listener != null ) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
    /**
     * The height passed on opening is the root-to-visible-frame difference computed in
     * onGlobalLayout.
     */
    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened( int keyboardHeightInPx );
        void onSoftKeyboardClosed();
    }

}
