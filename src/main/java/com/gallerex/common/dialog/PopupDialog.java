package com.gallerex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The translucent full-window dialog that hosts the popups. The popup's view is put into a
 * transparent frame that fills the window.
 */
public class PopupDialog extends Dialog {

    /** Called after the dialog is dismissed. */
    public interface DismissListener {
        void onDismiss();
    }

    private static final List<PopupDialog> shownDialogs = new ArrayList<PopupDialog>();

    private FrameLayout m_Frame;
    private boolean m_DismissEnabled = false;
    private boolean m_Cancelable = true;
    private DismissListener m_DismissListener;
    private DialogInterface.OnDismissListener m_OnDismissListener;
    private final Handler m_Handler = new Handler(Looper.getMainLooper());

    public PopupDialog(Context context, int theme) {
        this(context, theme, true);
    }

    public PopupDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        setCancelable(cancelable);
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                synchronized (shownDialogs) {
                    shownDialogs.remove(PopupDialog.this);
                }
                m_Handler.removeCallbacksAndMessages(null);
                if (m_OnDismissListener != null) {
                    m_OnDismissListener.onDismiss(dialog);
                }
                if (m_DismissListener != null) {
                    m_DismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Prepares the window: no title, transparent background, filling the screen. Call it before
     * the content is set.
     */
    public void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Puts the view into the dialog's frame with the given layout and places the window with the
     * given gravity.
     */
    public void setContent(View view, FrameLayout.LayoutParams params, int gravity) {
        m_Frame = new FrameLayout(getContext());
        m_Frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_DismissEnabled) {
                    dismiss();
                }
            }
        });
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        m_Frame.addView(view, params);
        super.setContentView(m_Frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        m_Cancelable = flag;
    }

    /**
     * A tap outside the popup's view (on the transparent frame) dismisses the dialog.
     */
    public void enableDismiss() {
        m_DismissEnabled = true;
        setCanceledOnTouchOutside(true);
    }

    public void setDismissListener(DismissListener listener) {
        m_DismissListener = listener;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        m_OnDismissListener = listener;
    }

    public void setOnDismissListener(DismissListener listener) {
        m_DismissListener = listener;
    }

    /**
     * Runs the task after the delay unless the dialog is dismissed first; a task posted again
     * under the same number replaces the pending one.
     */
    public void postDelayed(int what, Runnable task, long delayMillis) {
        m_Handler.removeMessages(what);
        Message msg = Message.obtain(m_Handler, task);
        msg.what = what;
        m_Handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void show() {
        super.show();
        synchronized (shownDialogs) {
            if (!shownDialogs.contains(this)) {
                shownDialogs.add(this);
            }
        }
    }

    /**
     * Dismisses every popup that is showing and that the user may close (a new screen closes them);
     * one that only its own buttons or timer close (licence, splash) stays.
     */
    public static void dismissAll() {
        List<PopupDialog> dialogs;
        synchronized (shownDialogs) {
            dialogs = new ArrayList<PopupDialog>(shownDialogs);
        }
        for (PopupDialog dialog : dialogs) {
            try {
                if (dialog.isShowing() && dialog.m_Cancelable) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
