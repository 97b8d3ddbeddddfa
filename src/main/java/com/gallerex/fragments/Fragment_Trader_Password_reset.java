/*
 * Lets a trader change their password and reports the result in an alert. Tapping save checks the
 * three fields locally and then hands the old and new passwords to the broker market state of the
 * active quote's market. When that call returns true, a transition is shown and the outcome comes
 * back as a ChangePwdEvent on the connect manager's event bus. This fragment is subscribed to that
 * bus only between onResume and onPause. The event handler hides the transition and shows the
 * result; a success alert returns to the previous screen when confirmed.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.views.PasswordEdit;

public class Fragment_Trader_Password_reset extends BaseFragment implements TextWatcher {

    private Bundle m_bundlleLoginInfo = null;
    /**
     * Filled in onCreate from the display metrics of the current activity.
     */
    private int m_screenHeight = 0;
    private boolean m_bIsCreate = true;

    private PasswordEdit m_edtOldPass;
    private PasswordEdit m_edtNewPass;
    private PasswordEdit m_edtRepeatPass;

    private TextView m_btnSave;
    private String accountId;
    private String brokerId;

    private String m_NewPass;

    /**
     * compareTo returns 0 only for identical strings, so the match is exact and case-sensitive,
     * with no trimming.
     */
    private boolean checkIfPasswordMatch() {
        String strNewPass = m_edtNewPass.getText().toString();
        String strRepeatPass = m_edtRepeatPass.getText().toString();
        return (strNewPass.compareTo(strRepeatPass) == 0);
    }

    private void findAllViewId(View v) {
        m_edtOldPass = (PasswordEdit)v.findViewById(R.id.et_oldpwd);
        m_edtOldPass.setHint(R.string.trader_inputoldpwd);
        m_edtNewPass = (PasswordEdit)v.findViewById(R.id.et_newpwd);
        m_edtNewPass.setHint(R.string.trader_inputnewpwd);
        m_edtRepeatPass = (PasswordEdit)v.findViewById(R.id.et_repeat_pwd);
        m_edtRepeatPass.setHint(R.string.trader_inputrepeat);
        m_btnSave = (TextView)v.findViewById(R.id.btn_confirm);
        m_btnSave.setEnabled(true);
    }

    private void finishResetPassword() {
        BaseApplication.getInstance().getNetworkManager().navigateBack();
    }

    private void initControls() {
        // Password input type masks the typed characters in all three fields.
        m_edtOldPass.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        m_edtNewPass.setInputType(EditorInfo.TYPE_CLASS_TEXT
                | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        m_edtRepeatPass.setInputType(EditorInfo.TYPE_CLASS_TEXT
                | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

        m_btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestResetPassword();
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure: empty fields, then
     * new-password length, then mismatch. So a 5-character new password that differs from the
     * repeat gets the length message, not the mismatch message.
     */
    private void requestResetPassword() {

        String strOldPass = m_edtOldPass.getText().toString();
        String strNewPass = m_edtNewPass.getText().toString();
        String strRepeatPass = m_edtRepeatPass.getText().toString();

        if (strOldPass.isEmpty() || strNewPass.isEmpty() || strRepeatPass.isEmpty()) {
            final String str = BaseApplication.getInstance().getString(
                    R.string.password_reset_error_msg_empty_pass);

            showResultDialog(str, false);
            return;
        }

        // For example, "abc12" has length 5 and is rejected, while "abc123" passes on to the match
        // check.
        if (strNewPass.length() < 6) {
            String str = BaseApplication.getInstance().getString(R.string.trader_sign_up_err_pw_simple);
            showResultDialog(str, false);
            return;
        }

        if (!checkIfPasswordMatch()) {
            String str = BaseApplication.getInstance().getString(
                    R.string.password_reset_error_msg);
            showResultDialog(str, false);
            return;
        }
        m_NewPass = strNewPass;
        // The market of the active quote picks which broker market state handles the request.
        MarketQuotes quote = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        // A false return is reported at once as a failure, and no event is awaited.
        if (!ForexApplication.getInstance2().getDataManager().getOrderManager().getMarketState(quote.getMarket().name())
                .loginWithBoundBroker(strOldPass, strNewPass)) {
            String str = BaseApplication.getInstance().getString(R.string.trader_changepwd_fail);
            showResultDialog(str, false);
        } else {
            // On a true return, the transition stays visible until onEvent hides it when the
            // ChangePwdEvent arrives.
            ForexApplication.getInstance2().getNetworkManager().showTransition(false);
        }
    }

    /**
     * When result is true, the passed message is replaced by the fixed success string, so the
     * event's message only reaches the user on failure.
     */
    private void showResultDialog(String msg, final boolean result) {
        if (result) {
            msg = BaseApplication.getInstance().getResources().getString(R.string.password_reset_success);
        }
        Popup_InfoAlert dlg = new Popup_InfoAlert(getActivity());
        dlg.setContent(R.string.trader_tip, msg, R.string.configuration_coin_confirm_btn);
        // Only a success alert navigates back on confirm; an error alert just closes and leaves
        // the form as it is.
        dlg.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (result) {
                    finishResetPassword();
                }

            }
        }, null);
        dlg.show();
    }

    public void initTitleBar(View v) {
        TextView lblTitle = (TextView)v.findViewById(R.id.tv_title);
        lblTitle.setText(R.string.password_reset_main_title);

        ViewParent viewParent = lblTitle.getParent();
        // The title bar background is set only when the title's parent is a RelativeLayout; other
        // layouts keep their own background.
        if (viewParent != null && viewParent instanceof RelativeLayout) {
            RelativeLayout viewTitleBar = (RelativeLayout)viewParent;
            viewTitleBar.setBackgroundResource(R.color.live_account_backgroud);
        }

        View imgBack = v.findViewById(R.id.iv_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();

            }
        });
        ImageView imgRight = (ImageView)v.findViewById(R.id.iv_right);
        // INVISIBLE rather than GONE keeps the icon's space, so the title stays where the layout
        // places it.
        imgRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_bundlleLoginInfo = getArguments();
        DisplayMetrics dm = new DisplayMetrics();
        // Relies on the application's current activity being non-null when the fragment is
        // created.
        Activity activity = BaseApplication.getInstance().getCurrentActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_screenHeight = dm.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.password_trader_reset, container, false);
        initTitleBar(v);
        findAllViewId(v);
        initControls();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both branches post their work to the activity's UI thread, so this handler can receive the
     * event on any thread, but it needs the fragment to still be attached.
     */
    public void onEvent(final BrokerLoginManager.ChangePwdEvent e) {
        if (e.success) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ForexApplication.getInstance2().getNetworkManager().hideTransition();
                    showResultDialog(e.msg, e.success);
                    // On success the screen also switches to view 10007 and to tab index 3 after
                    // showing the alert.
                    ForexApplication.getInstance2().getNetworkManager()
                            .showView(10007, null, false);
                    ForexApplication.getInstance2().getNetworkManager().selectTabByIndex(3);
                }
            });
        } else {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ForexApplication.getInstance2().getNetworkManager().hideTransition();
                    showResultDialog(e.msg, e.success);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause so no ChangePwdEvent is handled once the fragment
        // starts pausing.
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        View view = getView();

        // Making the root view focusable and requesting focus moves focus to the root view when
        // the fragment starts.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
