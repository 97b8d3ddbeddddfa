/*
 * Shows a full-screen dialog that asks for an email address and sends a message containing a
 * verification code taken from a shared Bundle. The constructor inflates the layout into a
 * PopupDialog and wires the clear, close and send actions. The caller must put an SmsVerify under
 * "VerifyTag" before send is tapped. The class is also the SendRequestCallback for the send, and
 * only onSuccess acts, by writing the address back into the same Bundle the caller passed in.
 */
package com.gallerex.popup;

import com.gallerex.app.BaseApplication;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.SendRequestCallback;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.Fragment_Login_New;
import com.gallerex.thridparty.SmsVerify;

import java.util.HashMap;

public class Popup_Verify_Mail implements SendRequestCallback {
    /**
     * Bundle key under which the sent address is stored on success; the close action removes it.
     */
    static public final String VERIFY_MAIL_TAG = "VerifyMail";

    private ImageView m_imgTitle;
    private ImageView m_imgClose;
    private ImageView m_imgClear;
    private TextView m_tvTitle;
    private EditText m_edtMail;
    private Button m_btnAction;
    /**
     * Captured when send is tapped, so onSuccess stores the address that was sent, not whatever is
     * typed afterwards.
     */
    private String m_Mail;
    /**
     * Held by reference and changed in place, so the caller sees every put and remove made here.
     */
    private Bundle m_Bundle;

    private PopupDialog m_popup;

    public Popup_Verify_Mail(Context c, HashMap<String, String> cb, Bundle bundle) {
        m_Bundle = bundle;
        FrameLayout parent = new FrameLayout(c);
        // With a non-null root, inflate attaches the layout to parent and returns parent, so view
        // lookups search inside the content the dialog hosts.
        View view = LayoutInflater.from(c).inflate(R.layout.verify_mail, parent);

        m_popup = new PopupDialog(c, android.R.style.Theme_Translucent_NoTitleBar);
        m_popup.initWindow();
        m_popup.setContent(parent, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT),
                1);
        m_imgTitle = (ImageView) view.findViewById(R.id.verify_mail_img_title);

        m_imgClear = (ImageView) view.findViewById(R.id.verify_mail_img_mail_clear);
        m_imgClear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_edtMail.setText("");
                }
        });

        m_imgClose = (ImageView) view.findViewById(R.id.verify_mail_img_close);
        m_imgClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_popup.dismiss();
                    // Closing resets the login page mode to INDEX and drops both the verify code
                    // and any stored address before asking the network manager for view 70001 with
                    // that Bundle.
                    m_Bundle.putString("LoginPageMode",
                            Fragment_Login_New.LoginPageMode.INDEX.toString());
                    m_Bundle.remove("VerifyTag");
                    m_Bundle.remove(VERIFY_MAIL_TAG);
                    BaseApplication.getInstance().getNetworkManager().showView(
                            70001, m_Bundle, false);
                }
        });

        m_tvTitle = (TextView) view.findViewById(R.id.verify_mail_tv_title);
        m_tvTitle.setText(Html.fromHtml(BaseApplication.getInstance().getString(R.string.verify_new_mail_title)));
        m_edtMail = (EditText) view.findViewById(R.id.verify_mail_edt_mail);
        m_edtMail.setHint(Html.fromHtml((String) BaseApplication.getInstance().getResources().getText(
                R.string.sign_up_hint_email_address)));
        // The button text dims to half-white while the field is empty and turns white otherwise;
        // only the colour changes. m_btnAction is assigned further down, which works because the
        // watcher fires only on later edits.
        m_edtMail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (m_edtMail.getText().toString().equals("")) {
                    m_btnAction.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_half_white));
                } else {
                    m_btnAction.setTextColor(Color.WHITE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        m_btnAction = (Button) view.findViewById(R.id.verify_mail_btn_action);
        m_btnAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    m_Mail = m_edtMail.getText().toString();
                    // Throws a NullPointerException on the next line if the Bundle holds no
                    // SmsVerify under "VerifyTag".
                    SmsVerify mail = (SmsVerify)m_Bundle.getSerializable("VerifyTag");
                    String strContent = String.format(ForexApplication.getInstance2().getResources().getString(R.string.verify_new_send_mail_content), mail.getVerifyCode());
                    // Subject and body templates are both formatted with the same verify code.
                    String strTitle = String.format(ForexApplication.getInstance2().getResources().getString(R.string.verify_new_send_mail_title), mail.getVerifyCode());
                    ForexApplication.getInstance2().getSocialManager().a(m_Mail, strTitle, strContent, Popup_Verify_Mail.this);
                    // The dialog closes as soon as the call returns, whatever the send result
                    // turns out to be.
                    m_popup.dismiss();
                }
        });

        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    public void show() {
        m_popup.show();
    }

    public void dismiss() {
        // Guarded so dismissing a popup that is not showing does nothing.
        if (m_popup.isShowing()) {
            m_popup.dismiss();
        }
    }

    public boolean isShowing() {
        return m_popup.isShowing();
    }

    @Override
    public void onSuccess() {
        // Only success records the address; onError and onFail leave the Bundle unchanged.
        m_Bundle.putString(VERIFY_MAIL_TAG, m_Mail);
    }
    @Override
    public void onError(String strTitle, String strMsg) {
    }
    @Override
    public void onFail() {
    }
}
