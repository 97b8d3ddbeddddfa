/*
 * Routes an alert message with up to two buttons to the main activity's message dialog, and
 * forwards each button's dismissal to a listener set through setOnClick. Every setContent overload
 * reduces to one of two methods that build the button list and call showMessage. The int overloads
 * turn positive resource ids into strings and any other id into null. Button labels that are null
 * or empty are left out, and nothing is shown when there is no main activity.
 */
package com.gallerex.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.gallerex.app.BaseActivity;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Popup_InfoAlert implements View.OnClickListener {

    private Context context;
    private View.OnClickListener m_leftListener;
    private View.OnClickListener m_rightListener;

    public Popup_InfoAlert(Context context) {
        this.context = context;
    }

    /**
     * Does nothing: the dialog appears as soon as a setContent overload runs. The listeners are
     * read only when a button dismisses the dialog, so setOnClick may come before or after
     * setContent.
     */
    public void show() {
    }

    /**
     * Calls the left listener with a null view just before the dialog closes, so listeners must
     * not rely on the view argument; the right callback below does the same.
     */
    private BaseActivity.DialogButton.DismissCallback mLeftDismissListener =
            new BaseActivity.DialogButton.DismissCallback() {
                @Override
                public void beforeDismiss() {
                    if (m_leftListener != null) {
                        m_leftListener.onClick(null);
                    }
                }
            };
    private BaseActivity.DialogButton.DismissCallback mRightDismissListener =
            new BaseActivity.DialogButton.DismissCallback() {
                @Override
                public void beforeDismiss() {
                    if (m_rightListener != null) {
                        m_rightListener.onClick(null);
                    }
                }
            };

    public void setContent(int titleRes, String message, int leftRes) {
        setContent(titleRes, message, leftRes, 0);
    }

    /**
     * A resource id of 0 or less, or an empty message, becomes null; a null button label drops
     * that button.
     */
    public void setContent(int titleRes, String message, int leftRes, int rightRes) {
        setContent(titleRes > 0 ? context.getString(titleRes) : null,
                TextUtils.isEmpty(message) ? null : message,
                leftRes > 0 ? context.getString(leftRes) : null,
                rightRes > 0 ? context.getString(rightRes) : null);
    }

    public void setContent(int titleRes, int messageRes, int leftRes) {
        setContent(titleRes, messageRes, leftRes, 0);
    }

    public void setContent(int titleRes, int messageRes, int leftRes, int rightRes) {
        setContent(titleRes > 0 ? context.getString(titleRes) : null,
                messageRes > 0 ? context.getString(messageRes) : null,
                leftRes > 0 ? context.getString(leftRes) : null,
                rightRes > 0 ? context.getString(rightRes) : null);
    }

    public void setContent(String title, String message, String left) {
        setContent(title, message, left, null);
    }

    public void setContent(String title, String message, String left, String right) {
        MainActivity ma = ForexApplication.getInstance2().getMainActivity();
        if (ma != null) {
            ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<>();

            // The left button is tagged "0" and the right one "1". Each is added only when its
            // label is non-empty, so one or both may be missing.
            if (!TextUtils.isEmpty(left))
                buttons.add(new BaseActivity.DialogButton(left, "0", mLeftDismissListener));

            if (!TextUtils.isEmpty(right))
                buttons.add(new BaseActivity.DialogButton(right, "1", mRightDismissListener));
            ma.showMessage(title, message, buttons);
        }
    }

    /**
     * Passing "" for the right label omits that button, just as the null passed by the String
     * overloads does.
     */
    public void setContent(String title, CharSequence message, String left) {
        setContent(title, message, left, "");
    }

    /**
     * Same as the String version, but the message stays a CharSequence, so styled text keeps its
     * spans.
     */
    public void setContent(String title, CharSequence message, String left, String right) {
        MainActivity ma = ForexApplication.getInstance2().getMainActivity();
        if (ma != null) {
            ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<>();

            if (!TextUtils.isEmpty(left))
                buttons.add(new BaseActivity.DialogButton(left, "0", mLeftDismissListener));

            if (!TextUtils.isEmpty(right))
                buttons.add(new BaseActivity.DialogButton(right, "1", mRightDismissListener));
            ma.showMessage(title, message, buttons);
        }
    }

    public void setOnClick(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        m_leftListener = leftListener;
        m_rightListener = rightListener;
    }

    /**
     * Lets this object act as a click listener for views with the tv_cancel or tv_confirm id,
     * forwarding to the left and right listeners; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel) {
            if (m_leftListener != null)
                m_leftListener.onClick(v);
        } else if (viewId == R.id.tv_confirm) {
            if (m_rightListener != null)
                m_rightListener.onClick(v);
        }
    }
}
