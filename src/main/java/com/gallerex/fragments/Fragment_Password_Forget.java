/*
 * Shows a password reset form that takes a user id and calls resetPassword on the social user
 * manager. A SUCCESS ResetPasswordEvent turns the screen into a closing state: it hides the input
 * and relabels the button, and after that the same button closes instead of sending. Closing
 * rewrites the argument bundle to sign-in mode and shows view 70001. Events arrive only between
 * onResume and onPause, while the fragment is registered with the manager's event bus.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Fragment_Password_Forget extends BaseFragment
{
    private TextView m_tvTitle;
    private EditText m_edtUser;
    private Button m_btnAction;
    private ImageView m_imgTitle;
    private ImageView m_imgClear;
    private ImageView m_imgClose;
    /**
     * Taken from getArguments in onCreate and modified when closing.
     */
    private Bundle m_Bundle = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Bundle = getArguments();
    }
    
    @Override
    public void loginOK()
    {
        
    }
    /**
     * Back acts as a tap on the close icon, and returning true marks it handled.
     */
    @Override
    public boolean onBackPress()
    {
        m_imgClose.performClick();
        return true;
    }
    
    @Override
    public View getTitleBar()
    {
        return null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.password_forget_main, container, false);
        
        m_imgTitle = (ImageView) view.findViewById(R.id.password_forget_img_title);
        m_imgClear = (ImageView) view.findViewById(R.id.password_forget_img_user_id_clear);
        m_imgClose = (ImageView) view.findViewById(R.id.password_forget_img_close);
        m_tvTitle = (TextView) view.findViewById(R.id.password_forget_tv_title);
        m_edtUser = (EditText) view.findViewById(R.id.password_forget_edt_user_id);
        m_btnAction = (Button) view.findViewById(R.id.password_forget_btn_action);
        
        m_tvTitle.setText(Html.fromHtml(BaseApplication.getInstance().getString(R.string.password_forget_msg_send)));
        // The clear icon shows only while the field holds text.
        m_edtUser.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s)
            {
                if (m_edtUser.getText().toString().equals(""))
                {
                    m_imgClear.setVisibility(View.INVISIBLE);
                }
                else
                {
                    m_imgClear.setVisibility(View.VISIBLE);
                }
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
                
            }});

        m_imgClear.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                m_edtUser.setText("");
                
            }});
        
        m_imgClose.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // The bundle switches to SIGNIN mode and drops both verify keys before view 70001
                // gets it, so the sign-in page receives no verify values.
                m_Bundle.putString("LoginPageMode", Fragment_Login_New.LoginPageMode.SIGNIN.toString());
                m_Bundle.remove("VerifyTag");
                m_Bundle.remove("VerifyMail");
                BaseApplication.getInstance().getNetworkManager().showView(70001, m_Bundle, false);
            }});
        
        m_btnAction.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // The label decides the mode. While it reads send_up, a tap sends; once onEvent
                // sets btn_close, any tap closes.
                if (m_btnAction.getText().toString().equals(BaseApplication.getInstance().getString(R.string.send_up)))
                {
                    BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
                    String strUser = m_edtUser.getText().toString();
                    // Empty input only shows a message; otherwise a transition shows while the
                    // request runs.
                    if (strUser.length() > 0)
                    {
                        BaseApplication.getInstance().getNetworkManager().showTransition(false);
                        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().resetPassword(strUser);
                    }
                    else
                    {
                        BaseApplication.getInstance().getCurrentActivity().showMessage(null, BaseApplication.getInstance().getString(R.string.password_forget_msg_empty));
                    }
                }
                else
                {
                    m_imgClose.performClick();
                }
                
            }});
        
        return view;
    }
    /**
     * navigateBack runs first for every status. SUCCESS then hides the input and clear icon and
     * swaps the title and button text; any other status leaves the form as is and shows a short
     * no-user toast.
     */
    public void onEvent(SocialUserManager.ResetPasswordEvent event)
    {
        BaseApplication.getInstance().getNetworkManager().navigateBack();
        if (event.status == SocialManager.ResultState.SUCCESS)
        {
            m_imgTitle.setImageResource(R.drawable.forgot_password_email);
            m_imgClear.setVisibility(View.INVISIBLE);
            m_edtUser.setVisibility(View.INVISIBLE);
            m_tvTitle.setText(Html.fromHtml(BaseApplication.getInstance().getString(R.string.password_forget_msg_close)));
            m_btnAction.setText(R.string.btn_close);
        }
        else
        {
            Toast.makeText(BaseApplication.getInstance(), R.string.password_forget_msg_no_user, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with unregister in onPause so only a resumed fragment gets results.
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
    }
}
