/*
 * Lets the user type an email address and submit it to be bound to their social account. The send
 * button is enabled, and the clear icon shown, only while the field holds text. Pressing send
 * checks the text with isEmail, shows a transition, and passes the trimmed address to the social
 * user manager. The result arrives later as an EmailChangeEvent, which is received only between
 * onResume and onPause. It hides the transition, then goes back on success or shows the server's
 * message, or a generic error when that message is empty.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_Bind_Mail extends BaseFragment {

    private EditText m_EtMail;
    private Button m_BtnSend;
    private ImageView ivClearMail;

    /**
     * The clear and send listeners refer to m_EtMail before it is assigned below; this works
     * because they only run on a click, after initView has returned.
     */
    private void initView(View view) {
        ivClearMail = (ImageView) view.findViewById(R.id.iv_clear);
        ivClearMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_EtMail.setText("");
            }
        });

        View tv_info = view.findViewById(R.id.tv_info);
        tv_info.setVisibility(View.GONE);

        m_BtnSend = (Button) view.findViewById(R.id.btn_send_mail);
        m_BtnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mail = m_EtMail.getText().toString();
                if (!isEmail(mail)) {
                    PromptToast.showResultMessage(R.string.error_msg_mail, false);
                } else {
                    // The transition shown here is hidden only when the EmailChangeEvent handler
                    // runs.
                    BaseApplication.getInstance().getNetworkManager().showTransition(false);
                    ForexApplication.getInstance2().getSocialManager().getSocialUserManager().setEmailAddress(mail.trim());
                }
            }
        });
        m_BtnSend.setText(R.string.bind);

        m_EtMail = (EditText) view.findViewById(R.id.et_mail_or_id);
        m_EtMail.setHint(R.string.bind_mail);
        BaseApplication.getInstance().getCurrentActivity().showKeyboardDelayed(m_EtMail);
        m_EtMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing one character enables the button with white text and shows the clear
                // icon; deleting back to empty disables the button again and hides the icon.
                if (s.length() > 0) {
                    m_BtnSend.setEnabled(true);
                    m_BtnSend.setTextColor(0xffffffff);
                    ivClearMail.setVisibility(View.VISIBLE);
                } else {
                    m_BtnSend.setEnabled(false);
                    m_BtnSend.setTextColor(getActivity().getResources().getColor(R.color.btn_unclick_color));
                    ivClearMail.setVisibility(View.GONE);
                }
            }
        });
        initTitleBar(view);
    }

    private boolean isEmail(String strEmail) {
        String strPattern = "^[^@\\s]+@[^@\\s]+$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail.trim());
        return m.matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_mail, container, false);
        initView(view);
        return view;
    }

    public void initTitleBar(View view){
        TitleBarHelper.setupTitleBar(view, R.string.binding_mail);
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
    }

    @Override
    public void loginOK() {

    }

    public void onEvent(SocialUserManager.EmailChangeEvent event) {
        // Once the fragment is detached, a late result is dropped, because the navigation and the
        // toast below need the activity.
        if (getActivity() != null) {
            BaseApplication.getInstance().getNetworkManager().hideTransition();
            if (event.status == SocialManager.ResultState.SUCCESS) {
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            } else {
                String msg = event.message;
                // A null or empty server message falls back to the generic system error string.
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.sys_error);
                }
                PromptToast.showResultMessage(getActivity(), msg, false);
            }
        }
    }
}
