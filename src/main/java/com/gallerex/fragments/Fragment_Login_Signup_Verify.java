/*
 * Shows a screen where the user types an SMS verification code, which is checked locally against
 * the code held by the SmsVerify object passed in the fragment arguments. onCreate reads that
 * object and keeps the argument bundle, and the click handlers later write into the same bundle
 * before handing it to the next view. A 60-second CountDownTimer locks the resend button through
 * m_bIsCountdown. The timer starts when the view is built and again after each successful resend,
 * and onDestroyView cancels it. The back image and the system back key share one path, which drops
 * the verification entries from the bundle before showing another view.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Verify_Mail;
import com.gallerex.thridparty.SmsVerify;

public class Fragment_Login_Signup_Verify extends BaseFragment {

	private ImageView m_imgBack;
	private TextView m_tvSendAgain;
	private TextView m_tvSendEmail;
	private TextView m_tvVerify;
	private EditText m_edtVerifyCode;
	private SmsVerify m_verify;
	private CountDownTimer m_countDownTimer;
	/**
	 * True while a countdown runs; resend clicks are ignored until onFinish sets it back to false.
	 */
	private boolean m_bIsCountdown = false;
	/**
	 * Argument bundle shared by every handler; entries are added or removed here so the next view
	 * shown with it sees phone data or the page mode.
	 */
	private Bundle m_bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_bundle = getArguments();
		// The arguments must carry a serializable SmsVerify under VERIFY_TAG; with no arguments,
		// m_bundle is null and this line throws.
		m_verify = (SmsVerify) m_bundle.getSerializable(VERIFY_TAG);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.login_main_signup_verify, null);
		
		m_tvSendAgain = (TextView)v.findViewById(R.id.login_main_signup_verify_btn_again);
		m_tvSendEmail = (TextView)v.findViewById(R.id.login_main_signup_verify_btn_email);
		m_tvVerify = (TextView)v.findViewById(R.id.login_main_signup_verify_btn_verify);
		m_imgBack = (ImageView)v.findViewById(R.id.login_main_signup_verify_img_back);
		m_edtVerifyCode = (EditText)v.findViewById(R.id.login_main_signup_verify_edt_verifyCode);
		
		m_edtVerifyCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The Verify label is dimmed while the field is empty and white otherwise; this is
				// only a visual cue, since the click handler does its own length and match checks.
				if (m_edtVerifyCode.getText().toString().equals("")) {
					m_tvVerify.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_half_white));
				} else {
					m_tvVerify.setTextColor(Color.WHITE);
				}				
			}
		});
		
		// The resend button is locked for the first 60 seconds after the screen is built.
		startCountdown();
		
		String sentEmail1 = BaseApplication.getInstance().getResources().getString(R.string.verify_new_btn_mail1);
		String sentEmail2 = BaseApplication.getInstance().getResources().getString(R.string.verify_new_btn_mail2);
		
		SpannableString spannableString = new SpannableString(sentEmail1 + sentEmail2);
		
		// Only the second string is coloured, because the span runs from the end of sentEmail1 to
		// the end; e.g. with parts of 10 and 5 characters, characters 10 to 14 get the colour.
		spannableString.setSpan(new ForegroundColorSpan(com.gallerex.core.manager.a.b_2.a(BaseApplication.getInstance(), "sys_bg")), sentEmail1.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		m_tvSendEmail.setText(spannableString);
		
		m_tvVerify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Input shorter than 4 characters gets the same error as a wrong code without
				// being compared; longer input must equal getVerifyCode() exactly.
				if(m_edtVerifyCode.getText().toString().length() >= 4 ){
					if(m_edtVerifyCode.getText().toString().equals(m_verify.getVerifyCode())){
						// The country code and number are joined with no separator, e.g. "44" and
						// "7700900123" give "447700900123".
						m_bundle.putString("PhoneNumber", m_verify.getCountryCode() + m_verify.getPhoneNumber());
						m_bundle.putString("CountryCode", m_verify.getCountryKey());
						BaseApplication.getInstance().getNetworkManager().showView(99998, m_bundle, false);
						// Clearing the field also sends the label back to its dimmed colour
						// through the TextWatcher.
						m_edtVerifyCode.setText("");
					}else{
						BaseApplication.getInstance().getCurrentActivity().showMessage(" ", BaseApplication.getInstance().getResources().getString(R.string.verify_error_msg_incorrect_code));
					}
				}else{
					BaseApplication.getInstance().getCurrentActivity().showMessage(" ", BaseApplication.getInstance().getResources().getString(R.string.verify_error_msg_incorrect_code));
				}
			}
		});
		
		m_tvSendAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
                if (!m_bIsCountdown) {
                    // Every outcome of send below, whether success, failure or error, ends in
                    // navigateBack.
                    BaseApplication.getInstance().getNetworkManager().showTransition(false);

					m_verify.send(m_verify.getCountryCode(), m_verify.getCountryKey()
                            , m_verify.getPhoneNumber(), new SmsVerify.SendListener() {

						@Override
						public void onSuccess(String strURL, String strDestination, String code) {
							// The result is dropped if the fragment is no longer attached;
							// otherwise runOnUiThread moves the view updates onto the main thread.
							Activity actTemp = getActivity();
							if (actTemp != null) {
								actTemp.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										
										// The code is also sent by email only when the bundle
										// holds a "VerifyMail" entry; the title and body are
										// format strings filled with the verify code.
										String strEmail = m_bundle.getString("VerifyMail", null);
										if(strEmail != null) {
											String strTitle = String.format(ForexApplication.getInstance2().getResources().getString(R.string.verify_new_send_mail_title), m_verify.getVerifyCode());
											String strContent = String.format(ForexApplication.getInstance2().getResources().getString(R.string.verify_new_send_mail_content), m_verify.getVerifyCode());
											ForexApplication.getInstance2().getSocialManager().a(strEmail, strTitle, strContent, null);
										}
										BaseApplication.getInstance().getNetworkManager().navigateBack();
										// This restarts the lock; startCountdown cancels any
										// earlier timer first.
										startCountdown();
									}
								});
							}
						}

						@Override
						public void onFail(int code, String strStatus) {
							Activity actTemp = getActivity();
							if (actTemp != null) {
								actTemp.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// onFail and onError show the same invalid-number message
										// and navigate back the same way.
										BaseApplication.getInstance().getCurrentActivity().showMessage(" ", BaseApplication.getInstance().getResources().getString(R.string.verify_error_msg_phone_number_invalid));
										BaseApplication.getInstance().getNetworkManager().navigateBack();
									}
								});
							}
						}

						@Override
						public void onError() {
							Activity actTemp = getActivity();
							if (actTemp != null) {
								actTemp.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										BaseApplication.getInstance().getCurrentActivity().showMessage(" ", BaseApplication.getInstance().getResources().getString(R.string.verify_error_msg_phone_number_invalid));
										BaseApplication.getInstance().getNetworkManager().navigateBack();
									}
								});
							}
						}
					});
				}
			}
		});
		
		m_tvSendEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The popup is given the same bundle object this fragment uses.
				new Popup_Verify_Mail(v.getContext(), null, m_bundle).show();
			}
		});
		
		m_imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the mode to INDEX and removes the mail and SmsVerify entries, so the view
				// shown next does not receive them.
				m_bundle.putString("LoginPageMode", Fragment_Login_New.LoginPageMode.INDEX.toString());
				m_bundle.remove("VerifyMail");
				m_bundle.remove(Fragment_Login_Signup_Verify.VERIFY_TAG);
				
				BaseApplication.getInstance().getNetworkManager().showView(70001, m_bundle, false);
			}
		});
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		
		// Cancelling stops onTick from writing to m_tvSendAgain after the view is gone; nulling
		// lets startCountdown build a fresh timer.
		if (m_countDownTimer != null) {
			m_countDownTimer.cancel();
			m_countDownTimer = null;
		}
		
		super.onDestroyView();
	}
	
	private void startCountdown(){
        // Only one timer may run; a second one would also write the label, and its onFinish would
        // clear the flag early.
        if (m_countDownTimer != null) {
            m_countDownTimer.cancel();
            m_countDownTimer = null;
        }
        m_bIsCountdown = true;
        // 60 * 1 * 1000 = 60000 ms in total, with a tick every 1000 ms.
        m_countDownTimer = new CountDownTimer(60 * 1 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                String strText = BaseApplication.getInstance().getResources().getString(R.string.verify_button_send_code_again);
                String strLast = BaseApplication.getInstance().getResources().getString(R.string.verify_button_send_code_again_second);

                // Integer division drops the fraction, so 59600 ms left shows as 59.
                m_tvSendAgain.setText(strText + " " + millisUntilFinished / 1000 + " " + strLast);
                m_tvSendAgain.setTextColor(com.gallerex.core.manager.a.b_2.a(BaseApplication.getInstance(), "sys_grey"));
            }

            public void onFinish() {
                m_tvSendAgain.setText(R.string.verify_new_btn_pin_again);
                m_tvSendAgain.setTextColor(com.gallerex.core.manager.a.b_2.a(BaseApplication.getInstance(), "sys_bg"));

                // The flag is cleared only here; cancel() does not call onFinish, so a cancelled
                // timer leaves the flag true.
                m_bIsCountdown = false;
            }
        }.start();
    }

	@Override
	public void loginOK() {
		
	}
	
	@Override
	public boolean onBackPress() {
		// The back key runs the back image's handler and returns true to mark the press as
		// handled.
		m_imgBack.performClick();
		return true;
	}
	
	/**
	 * Bundle key for the SmsVerify object; the back handler removes it again.
	 */
	public final static String VERIFY_TAG = "VerifyTag";
}
