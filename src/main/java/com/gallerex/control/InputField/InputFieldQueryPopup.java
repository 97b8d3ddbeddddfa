/*
 * A Dialog placed at an exact position and size taken from FrameLayout.LayoutParams. A touch
 * outside its window closes it, unless setModal has been called. setContentView must run before
 * any touch arrives, because onTouchEvent reads the decor view that setContentView stores. m_key
 * and m_listenerOnDismiss are public fields that callers set.
 */
package com.gallerex.control.InputField;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

class InputFieldQueryPopup extends Dialog {

    public int                    m_key;

    private View                  m_view;

    public onDismissListener      m_listenerOnDismiss;

    private boolean                m_modal = false;

    public InputFieldQueryPopup(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A modal popup hands every touch to the Dialog's own handling.
        if (m_modal) {
            return super.onTouchEvent(event);
        }

        Rect dialogBounds = new Rect();
        m_view.getHitRect(dialogBounds);
        // A touch outside the decor view's hit rectangle closes the popup and is consumed.
        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            dismiss();
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setContentView(View view, FrameLayout.LayoutParams params, int gravity) {
        super.setContentView(view, params);

        m_view = getWindow().getDecorView();

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = gravity;
        // The margins become window offsets relative to gravity. For example, with TOP|LEFT,
        // leftMargin 20 and topMargin 100 place the window 20px right and 100px down. The margins
        // are then zeroed on the view so they are not applied a second time.
        wlp.x = params.leftMargin;
        wlp.y = params.topMargin;
        wlp.width = params.width;
        wlp.height = params.height;
        getWindow().setAttributes(wlp);

        params.setMargins(0, 0, 0, 0);
        view.setLayoutParams(params);
    }

    public void setModal() {
        m_modal = true;
    }

    public interface onDismissListener {
        public void onDismiss();
    }
}
