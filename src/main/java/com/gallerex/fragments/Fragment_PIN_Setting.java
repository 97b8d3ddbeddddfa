/*
 * Lets the user set a PIN by entering it twice, and stores it under "PINCodeKey" in the preference
 * cache when both entries match. Opened from login (FROM_LOGIN_TAG true), it uses a popup layout
 * and goes straight to entry. Otherwise it uses a titled page and first requires the stored PIN.
 * m_bIsChecked records that the current PIN was verified, and m_strPinCode holds the first new
 * entry, across PINView callbacks. After saving, a from-login flow may select a tab and open a
 * view named in the arguments; other paths navigate back.
 */
package com.gallerex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.PINView.PINView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

public class Fragment_PIN_Setting extends BaseFragment {

    public static final String FROM_LOGIN_TAG = "FromLoginTag";

    private Bundle m_bundle = null;
    private boolean m_bIsFromLogin = false;
    private PINView m_pin = null;
    private String m_strPinCode = null;
    private boolean m_bIsChecked = false;

    /**
     * Compares against the stored PIN, using an empty string as the default when none is stored.
     */
    private boolean checkPIN(String curPin) {
        return PrefCache.getInstance().getPref("PINCodeKey", PrefConstants.cacheName, "")
                .equals(curPin);
    }

    public void initTitleBar(View parent) {
        ((FDTTextView) parent.findViewById(R.id.textView1))
                .setText(BaseApplication.getInstance().getResources().getString(R.string.pin_setting_title));
        ((Button) parent.findViewById(R.id.button1)).setVisibility(View.INVISIBLE);
        ((Button) parent.findViewById(R.id.button2)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void loginOK() {
    }

    /**
     * Returns the from-login flag to the base back handling.
     */
    @Override
    public boolean onBackPress() {
        return m_bIsFromLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_bundle = getArguments();
        // Without arguments the fragment stays in non-login mode.
        if (m_bundle == null)
            return;
        m_bIsFromLogin = m_bundle.getBoolean(FROM_LOGIN_TAG, false);
    }

    @SuppressLint("UseValueOf")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Recreating the view resets verification, so the current PIN must be entered again.
        m_bIsChecked = false;
        View parent = null;
        if (m_bIsFromLogin) {
            parent = inflater.inflate(R.layout.popup_pin_view, container, false);
        } else {
            // 初始化View
            parent = inflater.inflate(R.layout.pin_setting, container, false);
            // 初始化标题栏
            initTitleBar(parent);
        }
        m_pin = (PINView) parent.findViewById(R.id.pin_setting_pin_view);
        if (m_bIsFromLogin) {
            m_pin.setTitle(BaseApplication.getInstance().getString(R.string.pin_view_title_set));
        } else {
            m_pin.setTitle(BaseApplication.getInstance().getString(R.string.pin_view_title_current));
        }
        m_pin.setListener(new PINView.IPINListener() {

            @Override
            public void onFinish(String pin) {
                // 非登录进入时先校验当前PIN
                if (!m_bIsFromLogin && !m_bIsChecked) {
                    // Reached only in non-login mode before verification. A match unlocks new-PIN
                    // entry, and a mismatch clears the digits and shows an error. In both cases
                    // this entry is not treated as a new PIN.
                    if (checkPIN(pin)) {
                        m_bIsChecked = true;
                        m_pin.setTitle(BaseApplication.getInstance().getString(R.string.pin_view_title_set));
                        m_pin.clearData();
                    } else {
                        m_pin.clearData();
                        m_pin.setErrorMsg(BaseApplication.getInstance().getString(R.string.pin_view_error));
                    }
                    return;

                }

                // The first new entry is held and the user is asked to re-enter it.
                if (m_strPinCode == null) {

                    m_strPinCode = pin;
                    m_pin.clearData();
                    m_pin.setErrorMsg(" ");
                    m_pin.setTitle(BaseApplication.getInstance().getString(R.string.pin_view_title_reenter));
                } else if (m_strPinCode.equals(pin)) {
                    // The second entry matched, so the PIN is saved and the entry state reset
                    // before leaving.
                    PrefCache.getInstance().putPref("PINCodeKey", pin, PrefConstants.cacheName);
                    m_strPinCode = null;
                    m_pin.clearData();
                    m_pin.setErrorMsg("");
                    m_pin.setTitle(BaseApplication.getInstance().getString(R.string.pin_view_title_set));
                    if (m_bIsFromLogin) {
                        // m_bundle is non-null here because from-login mode can only be set from
                        // arguments. A TabIndex that does not parse as an integer is logged and
                        // skipped, and the ViewID step still runs.
                        String str = m_bundle.getString("TabIndex");
                        if (str != null) {
                            try {
                                int nIndex = new Integer(str);
                                BaseApplication.getInstance().getNetworkManager().selectTabByIndex(nIndex);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // getInt returns 0 when ViewID is absent, which falls through to
                        // navigateBack; a positive id opens that view on the UI thread and passes
                        // the same arguments along.
                        final int nViewId = m_bundle.getInt("ViewID");
                        if (nViewId > 0) {
                            Activity activity = getActivity();
                            if (activity != null)
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {

                                        BaseApplication.getInstance().getNetworkManager()
                                                .showView(nViewId, Fragment_PIN_Setting.this.m_bundle, false);
                                    }
                                });
                        } else
                            BaseApplication.getInstance().getNetworkManager().navigateBack();
                    } else {
                        BaseApplication.getInstance().getNetworkManager().navigateBack();
                    }
                } else {
                    // A mismatched re-entry discards the first entry, so the user must start the
                    // new PIN over.
                    m_strPinCode = null;
                    m_pin.clearData();
                    m_pin.setErrorMsg(BaseApplication.getInstance().getString(R.string.pin_view_error_msg));
                    m_pin.setTitle(BaseApplication.getInstance().getString(R.string.pin_view_title));
                }
            }

        });
        return parent;
    }

}
