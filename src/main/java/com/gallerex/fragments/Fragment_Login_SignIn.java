/*
 * Shows the sign-in form: a user ID field and a password field, each with a clear icon, plus
 * sign-in, forgot-password and sign-up actions. Text watchers on both fields keep the clear icons
 * and the sign-in button colour in step with what has been typed. Clicks are forwarded to a
 * Fragment_Login_New.LoginEvent listener, which comes from the constructor or, failing that, from
 * the parent Fragment_Login_New when the view is created. Sign-in checks network connectivity
 * before it calls the listener's login with the raw field text.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.forex.R;

public class Fragment_Login_SignIn extends Fragment
{
    /**
     * Widget references are assigned only in onCreateView, so they are null until the view has
     * been created.
     */
    private EditText m_edtUserID;
    private EditText m_edtPassword;
    private ImageView m_imgClearUser;
    private ImageView m_imgClearPassword;
    private TextView m_tvSignin;

    /**
     * Receives forgot-password, login and mode-switch requests; if neither the constructor nor the
     * parent supplies it, it stays null and those clicks do nothing.
     */
    private Fragment_Login_New.LoginEvent m_listener;

    public Fragment_Login_SignIn()
    {

    }

    public Fragment_Login_SignIn(Fragment_Login_New.LoginEvent listener)
    {
        m_listener = listener;
    }

    /**
     * Returns the user ID field only while the fragment has a view; otherwise it returns null, so
     * callers never get an unassigned field.
     */
    public View getTopEditText()
    {
        if (getView()!=null) 
            return m_edtUserID;
        else
            return null;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // A fragment recreated through the no-argument constructor has no listener, so it falls
        // back to the parent's m_loginEvent; a listener passed to the constructor takes
        // precedence.
        if (m_listener == null && getParentFragment() instanceof Fragment_Login_New)
            m_listener = ((Fragment_Login_New) getParentFragment()).m_loginEvent;

        View v = inflater.inflate(R.layout.login_main_signin, null);
        
        m_edtUserID = (EditText) v.findViewById(R.id.login_main_signin_ed_userid);
        m_edtPassword = (EditText) v.findViewById(R.id.login_main_signin_ed_password);
        m_tvSignin = (TextView) v.findViewById(R.id.login_main_signin_btn_signin);

        m_imgClearUser = (ImageView) v.findViewById(R.id.login_main_signin_img_userid_clear);
        m_imgClearPassword = (ImageView) v.findViewById(R.id.login_main_signin_img_password_clear);

        m_edtUserID.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                public void afterTextChanged(Editable s) {
                    // INVISIBLE hides the clear icon but keeps its layout space, so the field does
                    // not shift as the icon appears and disappears.
                    if (s.toString().equals(""))
                        m_imgClearUser.setVisibility(View.INVISIBLE);
                    else
                        m_imgClearUser.setVisibility(View.VISIBLE);
                    // Both fields are checked, not only this one, so the button dims only when
                    // both are empty; for example, one character typed into either field turns it
                    // white.
                    if (m_edtUserID.getText().toString().equals("") && m_edtPassword.getText().toString().equals(""))
                        m_tvSignin.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_half_white));
                    else
                        m_tvSignin.setTextColor(Color.WHITE);
                }
            });
			
        m_edtPassword.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                // Mirrors the user ID watcher; the shared button-colour rule must stay identical
                // in both watchers, or the colour will depend on which field changed last.
                if (s.toString().equals(""))
                    m_imgClearPassword.setVisibility(View.INVISIBLE);
                else
                    m_imgClearPassword.setVisibility(View.VISIBLE);
                if (m_edtUserID.getText().toString().equals("") && m_edtPassword.getText().toString().equals(""))
                    m_tvSignin.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_half_white));
                else
                    m_tvSignin.setTextColor(Color.WHITE);
            }
        });
			
        m_imgClearUser.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting empty text fires the watcher, which then hides this icon and may dim
                    // the sign-in button.
                    m_edtUserID.setText("");
                }
            });
			
        m_imgClearPassword.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_edtPassword.setText("");
                }
            });
			
			
        v.findViewById(R.id.login_main_signin_tv_forgot).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (m_listener != null){
                        m_listener.forgotPassword();
                    }
                }
            });
        m_tvSignin.setOnClickListener(new View.OnClickListener(){
                public void onClick(View arg0){
                    // Without a connection, a toast is shown on the current activity and the
                    // listener is not called.
                    if (!com.gallerex.common.net.NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance()))
                    {
                        String msg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(msg, false);
                        return;
                    }
                    if ( m_listener != null )
                    {
                        // The text is passed untrimmed, and empty values are not blocked here.
                        m_listener.login(m_edtUserID.getText().toString(), m_edtPassword.getText().toString());
                    }
                }
            });
        v.findViewById(R.id.login_main_signin_tv_signup).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (m_listener != null){
                        m_listener.switchContent(Fragment_Login_New.LoginPageMode.SIGNUP);
                    }
                }
            });

        return v;
    }
}
