/*
 * Drives phone-number sign-up: the user picks a country and enters a number, then requests an SMS
 * verification code. The country widget shows a display name, and its tag holds a country key.
 * Both are set at view creation from a previous verification or from the data manager, and later
 * through changeCountry. The PIN button passes the country text plus the number to the data
 * manager. phoneUsageUpdate then shows a dialog whose confirm button runs send(). send() validates
 * the input, picks an SmsVerify implementation by country and hands it to the listener on success.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerex.core.a.a_2;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.Luosimao;
import com.gallerex.thridparty.SmsVerify;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Fragment_Login_Signup extends Fragment {
	/**
	 * Created from the CountryISO.yaml asset in onCreateView and passed to the country popup, so
	 * it is null until the view exists.
	 */
	private a_2 m_YamlParser;
	private Fragment_Login_New.LoginEvent m_listener;

	private EditText m_edtPhone;
	private TextView m_tvPin;
	private TextView m_tvCountry;

	/**
	 * Holds the verifier created by the latest send(); the success callback passes this same
	 * object to the listener.
	 */
	private SmsVerify m_smsVerify;

	/**
	 * Does anything only while the PIN button shows one of its two label strings. Checks run in
	 * this order: empty number, number shorter than 5 characters, empty country. Each failure
	 * shows a message and returns before any network work.
	 */
	private void send() {
		String showtext = BaseApplication.getInstance().getResources()
				.getText(R.string.verify_new_btn_pin_again).toString();
		String pin_text = BaseApplication.getInstance().getResources()
				.getText(R.string.verify_new_btn_pin).toString();
		if (m_tvPin.getText().toString().equals(showtext)
				|| m_tvPin.getText().toString().equals(pin_text)) {
			String full_phone = m_edtPhone.getText().toString().trim();
			String country = m_tvCountry.getText().toString().trim();
			String country_code = m_tvCountry.getTag() != null ? m_tvCountry
					.getTag().toString() : "";

			if (full_phone.length() == 0) {
				c_2
						.k()
						.r()
						.a(" ",
								BaseApplication.getInstance()
										.getResources()
										.getString(
												R.string.verify_error_msg_phone_number_emptpty));
				return;
			} else if (full_phone.length() < 5) {
				BaseApplication.getInstance()
						.getCurrentActivity()
						.showMessage(" ",
								BaseApplication.getInstance()
										.getResources()
										.getString(
												R.string.verify_error_msg_phone_number_formate));
				return;
			}
			m_tvPin.setBackgroundResource(R.drawable.sys_selecor_btn_rectangle);
			m_edtPhone.setTextColor(Color.BLACK);
			if (country.length() == 0) {
				BaseApplication.getInstance()
						.getCurrentActivity()
						.showMessage(" ",
								BaseApplication.getInstance()
										.getResources()
										.getString(
												R.string.verify_error_msg_country_select));
				return;
			} else {
				m_tvCountry.setTextColor(Color.BLACK);
			}
			BaseApplication.getInstance().getNetworkManager().showTransition(false);
			BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
			// The choice uses the visible country text, not its tag: exactly "+86" selects
			// Luosimao, and any other value selects the international verifier.
			if (country.equals("+86")) {
				m_smsVerify = new Luosimao();
			} else {
				m_smsVerify = new com.gallerex.thridparty.InternationalSmsVerify();
			}
			m_smsVerify.send(country, country_code, full_phone, new SmsVerify.SendListener() {

				// Each callback posts its work to the UI thread through the activity; when
				// getActivity() returns null because the fragment is detached, the result is
				// dropped.
				public void onError() {
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								BaseApplication.getInstance()
										.getCurrentActivity()
										.showMessage(" ",
												BaseApplication.getInstance()
														.getResources()
														.getString(
																R.string.verify_error_msg_phone_number_invalid));
								BaseApplication.getInstance().getNetworkManager().navigateBack();
							}
						});
					}
				}

				// Shows the same invalid-number message as onError; responseCode and message are
				// not used.
				public void onFail(int responseCode, final String message) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								BaseApplication.getInstance()
										.getCurrentActivity()
										.showMessage(" ",
												BaseApplication.getInstance()
														.getResources()
														.getString(
																R.string.verify_error_msg_phone_number_invalid));
								BaseApplication.getInstance().getNetworkManager().navigateBack();
							}
						});
					}
				}

				public void onSuccess(String sid, String name, String pwd) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {

								// The tag is passed on only when a country has been set, and the
								// listener then receives the verifier that succeeded.
								if (m_tvCountry.getTag() != null) {
									com.gallerex.core.manager.data.b_2.b().g().a(m_tvCountry.getTag().toString());
								}
								BaseApplication.getInstance().getNetworkManager().navigateBack();
								if (m_listener != null) {
									m_listener.verify(m_smsVerify);
								}
							}
						});
					}
				}

			});

		}
	}

	/**
	 * Only the name (as text) and the code (as tag) are stored; position and sortLetters are
	 * ignored. Without a view the widgets may be unassigned, so the call is skipped.
	 */
	public void changeCountry(int position, String sortLetters, String cname,
			String country_code) {
		if (getView() != null) {
			m_tvCountry.setText(cname);
			m_tvCountry.setTag(country_code);
		}
	}

	public Fragment_Login_Signup() {
	}

	public Fragment_Login_Signup(Fragment_Login_New.LoginEvent listener) {
		m_listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (m_listener == null && getParentFragment() instanceof Fragment_Login_New)
			m_listener = ((Fragment_Login_New) getParentFragment()).m_loginEvent;
		View v = inflater.inflate(R.layout.login_main_signup, null);
		m_tvCountry = (TextView) v
				.findViewById(R.id.login_main_signup_tv_country);
		m_tvPin = (TextView) v.findViewById(R.id.login_main_signup_btn_pin);
		m_edtPhone = (EditText) v.findViewById(R.id.login_main_signup_ed_phone);
		m_edtPhone.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void afterTextChanged(Editable s) {
				// The PIN button text dims while the phone field is empty and turns white
				// otherwise.
				if (m_edtPhone.getText().toString().equals(""))
					m_tvPin.setTextColor(BaseApplication.getInstance().getResources()
							.getColor(R.color.sys_half_white));
				else
					m_tvPin.setTextColor(Color.WHITE);
			}
		});

		String iso2 = "";
		// Arguments must be set before the view is created. A previous verification stored under
		// "VerifyTag" restores its country key and number; otherwise the key comes from the data
		// manager.
		if (getArguments().containsKey("VerifyTag")) {
			SmsVerify reVerify = (SmsVerify) getArguments()
					.getSerializable("VerifyTag");
			iso2 = reVerify.getCountryKey();
			m_edtPhone.setText(reVerify.getPhoneNumber());
		} else
			iso2 = ForexApplication.getInstance2().getDataManager().g().j();
		try {
			m_YamlParser = new a_2();
			m_YamlParser.a(new InputStreamReader(BaseApplication.getInstance().getCurrentActivity().getAssets()
					.open("CountryISO.yaml")));
			// The lookup result is read as a list with the display name at index 1. A null result
			// leaves the country field as laid out; otherwise the key iso2, not the name, becomes
			// the tag.
			Object obj = m_YamlParser.c(iso2);

			if (obj != null) {
				String countryCode = ((ArrayList) obj).get(0).toString();
				String countryName = ((ArrayList) obj).get(1).toString();
				m_tvCountry.setText(countryName);
				m_tvCountry.setTag(iso2);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		m_tvCountry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_listener != null) {
					m_listener.showCountryPopup(m_tvCountry.getText()
							.toString(), m_YamlParser);
				}
			}
		});
		m_tvPin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field makes the click do nothing. One leading zero is removed and the
				// country text is prefixed: with country "+86", "0123456" becomes "+86123456".
				if (!m_edtPhone.getText().toString().equals("")) {
					String full_phone = m_edtPhone.getText().toString().trim();
					String country = m_tvCountry.getText().toString().trim();
					String country_code = m_tvCountry.getTag() != null ? m_tvCountry
							.getTag().toString() : "";

					if (full_phone.startsWith("0")) {
						full_phone = full_phone.substring(1);
					}

					BaseApplication.getInstance().getNetworkManager().showTransition(false);
					com.gallerex.core.manager.data.b_2.b().g()
							.e(country + full_phone);
				}
			}
		});
		v.findViewById(R.id.login_main_signup_tv_signin).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (m_listener != null) {
							m_listener.switchContent(Fragment_Login_New.LoginPageMode.SIGNIN);
						}
					}
				});

		return v;
	}

	/**
	 * Builds a dialog from dialog_post_more. When phoneUsage.a() is true, it shows the cached text
	 * with one confirm button that only dismisses. Otherwise it shows the country and number
	 * formatted into login_main_signup_dialog_msg, with cancel and confirm buttons. send() is
	 * called only from here.
	 */
	public void phoneUsageUpdate(com.gallerex.core.manager.data.b.a_2.l phoneUsage) {
		final Dialog tDialog = new Dialog(BaseApplication.getInstance().getCurrentActivity(),
				R.style.PostMoreDialog);
		tDialog.setContentView(R.layout.dialog_post_more);
		View.OnClickListener dialog_listener;
		String msg;
		if (phoneUsage.a()) {
			dialog_listener = new View.OnClickListener() {
				public void onClick(View v) {
					tDialog.dismiss();
				}
			};
			msg = PrefCache.getInstance().getCache("522",
					"522");
			((TextView) tDialog.findViewById(R.id.dialog_post_more_msg_tv))
					.setText(msg);
			((TextView) tDialog.findViewById(R.id.dialog_post_more_right_btn))
					.setText(R.string.login_main_signup_dialog_confirm);

			// Hiding the left button and the divider leaves a single-button dialog.
			tDialog.findViewById(R.id.dialog_post_more_left_btn).setVisibility(
					View.GONE);
			tDialog.findViewById(R.id.dialog_post_more_divier).setVisibility(
					View.GONE);
			tDialog.findViewById(R.id.dialog_post_more_right_btn)
					.setOnClickListener(dialog_listener);
		} else {
			dialog_listener = new View.OnClickListener() {
				public void onClick(View v) {
					// Both buttons share this listener: the id check restricts send() to the
					// confirm button, and either click dismisses the dialog.
					if (v.getId() == R.id.dialog_post_more_right_btn) {
						send();
					}
					tDialog.dismiss();
				}
			};
			msg = String.format(
					BaseApplication.getInstance().getString(
							R.string.login_main_signup_dialog_msg),
					m_tvCountry.getText().toString(), m_edtPhone.getText()
							.toString());
			((TextView) tDialog.findViewById(R.id.dialog_post_more_msg_tv))
					.setText(msg);
			((TextView) tDialog.findViewById(R.id.dialog_post_more_left_btn))
					.setText(R.string.postdetail_cancel);
			((TextView) tDialog.findViewById(R.id.dialog_post_more_right_btn))
					.setText(R.string.login_main_signup_dialog_confirm);

			tDialog.findViewById(R.id.dialog_post_more_left_btn)
					.setOnClickListener(dialog_listener);
			tDialog.findViewById(R.id.dialog_post_more_right_btn)
					.setOnClickListener(dialog_listener);

		}

		tDialog.show();
	}
}
