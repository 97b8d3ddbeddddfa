/*
 * Collects an email address or user id and asks the social user manager to send a password reset
 * for it. Once text is entered, the clear icon is shown and the send button enabled. On send, text
 * containing "@" must pass a loose email check before it is sent. The reply comes back later as a
 * ResetPasswordEvent on the manager's event bus, which this fragment listens to only between
 * onResume and onPause. Success opens view 70003 with the mail and the typed text, and failure
 * shows a toast chosen by the event's code. The field is prefilled from the "data" argument, which
 * onCreate reads before onCreateView builds the views.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_Input_Mail extends BaseFragment {

    private EditText m_EtMailOrId;
    private Button m_BtnSend;
    private ImageView ivClear;
    private Bundle mBundle;
    private String userId;
    private String mail;
    private boolean isEmail;

    /**
     * The send listener reads m_EtMailOrId, which is assigned further down; this works because a
     * click can only happen after initView has finished. The text watcher is attached before
     * setText(mail), so a prefilled value also shows the clear icon and enables the send button.
     */
    private void initView(View rootView) {


        ivClear = (ImageView) rootView.findViewById(R.id.iv_clear);
        ivClear.setVisibility(View.GONE);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_EtMailOrId.setText("");
            }
        });

        m_BtnSend = (Button) rootView.findViewById(R.id.btn_send_mail);
        m_BtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mOrId = m_EtMailOrId.getText().toString();
                // Only input containing "@" is validated as an email; anything else is sent as a
                // user id. For example, "bob@" fails the pattern and shows an error, while "12345"
                // is sent as it is.
                if (mOrId.contains("@") &&!isEmail(mOrId)) {
                    PromptToast.showResultMessage(R.string.error_msg_mail, false);
                }else {
                    // The value is trimmed here, so stray spaces typed around an id or address are
                    // not sent.
                    ForexApplication.getInstance2().getSocialManager().getSocialUserManager().resetPassword(mOrId.trim());
                    BaseApplication.getInstance().trackRegister(AppDefine.AnalyticsEventClass.FDTidResetPassword, AppDefine.AnalyticsActionClass.ResetPassword.getName(), "FDTIdDone");
                }

            }
        });

        m_EtMailOrId = (EditText) rootView.findViewById(R.id.et_mail_or_id);
        BaseApplication.getInstance().getCurrentActivity().showKeyboardDelayed(m_EtMailOrId);
        m_EtMailOrId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Empty text disables sending, so the click handler never sees an empty field
                // after the user clears it.
                m_BtnSend.setEnabled(s.length() > 0);
            }
        });
        m_EtMailOrId.setText(mail);
        // Puts the cursor after any prefilled text so typing continues at the end.
        m_EtMailOrId.setSelection(m_EtMailOrId.getText().length());
        initTitleBar(rootView);
    }

    private boolean isEmail(String mail) {

        // The whole trimmed string must be one "@" with at least one non-space, non-"@" character
        // on each side: "a@b" matches, while "a@b@c", "a b@c" and "@b" do not.
        String EMAIL_PATTERN = "^[^@\\s]+@[^@\\s]+$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(mail.trim());
        return matcher.matches();
    }

    public void initTitleBar(View view) {
        TitleBarHelper.setupTitleBar(view, R.string.sign_pwd_reset);
    }

    @Override
    public void loginOK() {
    }

    @Override
    public boolean onBackPress() {
        // Pops exactly one back-stack entry and returns true, so the back press is consumed here.
        BaseApplication.getInstance().getNetworkManager().popBackStackCount(1, true);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments bundle leaves mail null, so no text is prefilled.
        if (getArguments() != null) {
            mBundle = getArguments();
        }
        if (mBundle != null) {
            mail = mBundle.getString("data");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_mail, container, false);
        initView(view);
        return view;
    }

    public void onEvent(SocialUserManager.ResetPasswordEvent event) {
        if (event.status == SocialManager.ResultState.SUCCESS) {
            Bundle bundle = new Bundle();
            bundle.putString("mail", event.mail);
            // The id sent on is the field's current untrimmed text, which may be an email rather
            // than an id.
            bundle.putString("userid", m_EtMailOrId.getText().toString());
            BaseApplication.getInstance().getNetworkManager().showView(70003, bundle, false);
            BaseApplication.getInstance().trackRegister(AppDefine.AnalyticsEventClass.FDTidResetPassword, AppDefine.AnalyticsActionClass.ResetPassword.getName(), "FDTIdSuccess");
        } else {
            // Code 400 gets the message that no account matches the id or email; every other
            // failure code gets the generic send-failure message.
            switch (event.code) {

                case 400:
                    PromptToast.showResultMessage(getActivity(), R.string.sign_pwd_fdt_or_email_no, false);
                    break;
                default:
                    PromptToast.showResultMessage(getActivity(), R.string.send_mail_fail, false);
                    break;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so reset results that arrive while the
        // fragment is paused are not delivered to it.
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
