/*
 * An abstract base for full-screen popups built on PopupDialog, using the current activity from
 * BaseApplication as context. The constructor asks the subclass for its layout id, inflates that
 * layout into a FrameLayout, hands it to initView and routes the dialog's dismiss event to the
 * abstract onDismiss. show and dismiss are final wrappers around the protected final showDialog
 * and dismissDialog.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.dialog.PopupDialog;

abstract public class Popup_Base {

    public interface Popup_Base_Listener {
        public void onDismiss(DialogInterface dialog);
    }

    protected Context m_context;
    private PopupDialog m_dialog;
    /**
     * Stored for subclasses; this class only assigns it in setListener and does not call it.
     */
    protected Popup_Base_Listener m_listener;

    public Popup_Base() {
        m_context = BaseApplication.getInstance().getCurrentActivity();
        m_dialog = new PopupDialog(m_context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout container = new FrameLayout(m_context);
        // getMainViewID and initView run inside this constructor, before the subclass's field
        // initializers and constructor body, so they must not depend on subclass fields.
        initView(LayoutInflater.from(m_context).inflate(getMainViewID(), container));
        m_dialog.initWindow();
        m_dialog.setContent(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
                1);
        m_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal of the dialog, whatever its cause, reaches the subclass's
                // onDismiss.
                Popup_Base.this.onDismiss(dialog);
            }
        });
    }

    public final void dismiss() {
        dismissDialog();
    }

    protected final void dismissDialog() {
        m_dialog.dismiss();
    }

    abstract protected int getMainViewID();

    abstract protected void initView(View view);

    public boolean isShown() {
        return m_dialog.isShowing();
    }

    abstract protected void onDismiss(DialogInterface dialog);

    public void setListener(Popup_Base_Listener listener) {
        m_listener = listener;
    }

    public final void show() {
        showDialog();
    }

    protected final void showDialog() {
        m_dialog.show();
    }
}
