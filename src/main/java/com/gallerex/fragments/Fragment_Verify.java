/*
 * Runs a phone-verification screen. The user picks a country dial code, which defaults from the
 * stored country through CountryISO.yaml. They enter a phone number and send an SMS code through
 * one of two SmsVerify implementations, then type the code back. Continue compares the typed code
 * with the one held by the SmsVerify instance that the send click created, maps the dial code back
 * to its YAML key, writes the results into the argument Bundle and shows view 99998. The YAML
 * lookup loaded in onActivityCreated is shared with the country popup and the continue step, and
 * m_MapVerifyMail is shared with the mail popup.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.core.lookup.NestedMapLookup;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Country_Codes;
import com.gallerex.popup.Popup_Verify_Mail;
import com.gallerex.thridparty.Luosimao;
import com.gallerex.thridparty.SmsVerify;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the country popup's callback interface, so a pick in Popup_Country_Codes arrives in
 * onSelected.
 */
public class Fragment_Verify extends BaseFragment implements Popup_Country_Codes.Popup_Country_Interface {

	private EditText m_EdCountry, m_EdPhoneNumber, m_EdVerifyCode;
	private TextView m_TvVerifyTitle;
	/**
	 * Loaded from CountryISO.yaml. The code treats each top-level value as a list whose index 1 is
	 * the dial code, such as "+86".
	 */
	private NestedMapLookup m_YamlParser;
	private Button m_BtnContinu, m_BtnSend;
	/**
	 * The fragment's own arguments, reused as the outgoing bundle for views 99998 and 70001, so
	 * values added here travel on with it.
	 */
	private Bundle m_Bundle = null;
	private CountDownTimer m_CountDownTimer;
	/**
	 * Set only by onSelected; it stays null when the user keeps the default country. It is passed
	 * to send and saved to the store after a successful send.
	 */
	private String m_strCountryCode;
	/**
	 * Shared with Popup_Verify_Mail. This class writes the "VerifyCode" key and reads the
	 * "VerifyMail" key.
	 */
	private HashMap<String, String> m_MapVerifyMail;
	private LinearLayout m_MailContainer;
	/**
	 * Replaced on every accepted send click. Continue and the mail container read its code,
	 * country code and phone number.
	 */
	private SmsVerify m_smsVerify;
	/**
	 * Full display height in pixels, taken in onCreate, used by the layout listener to detect the
	 * soft keyboard.
	 */
	private int m_screenHeight = 0;
	private RelativeLayout m_RlRoot;
	private LinearLayout m_TitleContainer;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		m_EdCountry = (EditText) this.getView().findViewById(R.id.verify_ed_country);
		InputStreamReader yamlReader = null;
		try {
			m_YamlParser = new NestedMapLookup();
			yamlReader = new InputStreamReader(BaseApplication.getInstance().getCurrentActivity().getAssets()
					.open("CountryISO.yaml"));
			m_YamlParser.load(yamlReader);
			// The store's country is used as a top-level key. If no entry matches, the country
			// field keeps no text and no tag.
			Object obj = m_YamlParser.get(ForexApplication.getInstance2().getDataManager().getStore().getCountry());
			if (obj != null) {
				@SuppressWarnings("unused")
				String defaultCountryDesc = ((ArrayList<?>) obj).get(0).toString();
				String defaultCountryCode = ((ArrayList<?>) obj).get(1).toString();
				m_EdCountry.setText(defaultCountryCode);
				// The tag, not the text, is what the send click reads to choose the provider, so
				// both are set to the same dial code.
				m_EdCountry.setTag(defaultCountryCode);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// The reader is closed in finally, so it is released whether loading succeeded or
			// threw.
			if (yamlReader != null) {
				try {
					yamlReader.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		m_TvVerifyTitle = (TextView) this.getView().findViewById(R.id.verify_tv_title);

		m_EdPhoneNumber = (EditText) this.getView().findViewById(R.id.verify_ed_phone);
		m_EdPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only for a trimmed number of five or more characters: "1234"
				// greys it out and "12345" enables it.
				if (s.toString().trim().length() >= 5) {
					m_BtnSend.setEnabled(true);
					m_BtnSend.setTextColor(Color.WHITE);
				} else {
					m_BtnSend.setTextColor(Color.parseColor("#8E8E9F"));
					m_BtnSend.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

		});

		m_EdVerifyCode = (EditText) this.getView().findViewById(R.id.verify_ed_code);
		m_EdVerifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Once four or more code characters are typed, Continue replaces Send in the same
				// spot; deleting below four swaps them back.
				if (s.toString().trim().length() >= 4) {
					m_BtnSend.setVisibility(View.INVISIBLE);
					m_BtnContinu.setVisibility(View.VISIBLE);
				} else {
					m_BtnSend.setVisibility(View.VISIBLE);
					m_BtnContinu.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

		});

		//修改邮箱
		m_MailContainer = (LinearLayout) this.getView().findViewById(R.id.verify_ll_email_container);
		m_MailContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The current code is copied into the shared map before the mail popup opens, so
				// the popup sees the code from the latest send.
				m_MapVerifyMail.put("VerifyCode", m_smsVerify.getVerifyCode());
				new Popup_Verify_Mail(view.getContext(), m_MapVerifyMail, m_Bundle).show();
			}
		});

		//输完验证码，点击继续
		m_BtnContinu = (Button) this.getView().findViewById(R.id.verify_btn_continu);
		m_BtnContinu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A code passes only if it has at least four characters and exactly equals the
				// SmsVerify's code; both failures show the same message.
				if (m_EdVerifyCode.getText().toString().length() >= 4) {
					if (m_EdVerifyCode.getText().toString()
							.equals(m_smsVerify.getVerifyCode())) {
						String strCountryYaml = "";
						// Reverse lookup: every top-level key is scanned and the first one whose
						// list holds the sent dial code at index 1 wins. For "+86", that key
						// becomes CountryCode; if none matches, the empty string is stored.
						Object[] countryCodes = m_YamlParser.keysAt("");
						for (Object countryCode : countryCodes) {
							Object obj = m_YamlParser.get(countryCode);
							if (m_smsVerify.getCountryCode().equals(((ArrayList<?>) obj).get(1).toString())) {
								strCountryYaml = countryCode.toString();
								break;
							}
						}
						// The dial code and number are joined with no separator, so "+86" and
						// "12345" give "+8612345".
						m_Bundle.putString("PhoneNumber", m_smsVerify.getCountryCode() + m_smsVerify.getPhoneNumber());
						m_Bundle.putString("CountryCode", strCountryYaml);

						// VerifyMail is forwarded only when the shared map holds that key.
						String strVerifyMail = m_MapVerifyMail.get("VerifyMail");
						if (strVerifyMail != null) {
							m_Bundle.putString("VerifyMail", strVerifyMail);
						}

						BaseApplication.getInstance().getNetworkManager().showView(99998, m_Bundle, false);
						// Clearing the field fires its watcher, and length 0 is below four, so
						// Send becomes visible again and Continue is hidden.
						m_EdVerifyCode.setText("");
					} else {
						BaseApplication.getInstance().getCurrentActivity().showMessage(" ",
								BaseApplication.getInstance().getResources().getString(R.string.verify_error_msg_incorrect_code));
					}
				} else {
					BaseApplication.getInstance().getCurrentActivity().showMessage(" ",
							BaseApplication.getInstance().getResources().getString(R.string.verify_error_msg_incorrect_code));
				}
			}

		});

		//发送验证码
		m_BtnSend = (Button) this.getView().findViewById(R.id.verify_btn_send);
		m_BtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strOK1 = BaseApplication.getInstance().getResources().getText(R.string.verify_new_btn_pin_again)
						.toString();
				String strOK2 = BaseApplication.getInstance().getResources().getText(R.string.verify_new_btn_pin)
						.toString();
				// Clicks act only while the label is one of the two pin strings. During the
				// countdown the label holds the seconds text, so clicks are ignored until onFinish
				// restores verify_new_btn_pin_again.
				if (m_BtnSend.getText().toString().equals(strOK1)
						|| m_BtnSend.getText().toString().equals(strOK2)) {
					String strPhoneNumber = m_EdPhoneNumber.getText().toString()
							.trim();
					String strCountry = m_EdCountry.getText().toString().trim();
					String strError = "";
					// Checks run in order: empty number, then length five or more, then a
					// non-empty country. One to four characters fall to the format error at the
					// end and grey the button.
					if (strPhoneNumber.length() == 0) {
						strError = BaseApplication.getInstance().getResources()
								.getString(R.string.verify_error_msg_phone_number_emptpty);
						BaseApplication.getInstance().getCurrentActivity().showMessage(" ", strError);
					} else if (strPhoneNumber.length() >= 5) {
						m_BtnSend
								.setBackgroundResource(R.drawable.sys_selecor_btn_rectangle);
						m_EdPhoneNumber.setTextColor(Color.BLACK);
						if (strCountry.length() == 0) {
							strError = BaseApplication.getInstance().getResources()
									.getString(R.string.verify_error_msg_country_select);
							BaseApplication.getInstance().getCurrentActivity().showMessage(" ", strError);

						} else {
							m_EdCountry.setTextColor(Color.BLACK);
							// The transition shown here is paired with navigateBack in each of the
							// three send callbacks.
							BaseApplication.getInstance().getNetworkManager().showTransition(false);


							//短信验证
							BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
							String countryCode = m_EdCountry.getTag().toString();
							// The provider is chosen from the tag set by the default lookup or
							// onSelected: "+86" uses Luosimao and any other code uses
							// InternationalSmsVerify.
							if (countryCode.equals("+86")) {
								m_smsVerify = new Luosimao();
							} else {
								m_smsVerify = new com.gallerex.thridparty.InternationalSmsVerify();
							}

							m_smsVerify.send(countryCode, m_strCountryCode, strPhoneNumber, new SmsVerify.SendListener() {
								public void onError() {
									// Each callback moves its work onto the UI thread and does
									// nothing if the fragment is no longer attached to an
									// activity.
									final Activity activity = getActivity();
									if (null != activity) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												BaseApplication.getInstance().getCurrentActivity().showMessage(" ",
														BaseApplication.getInstance().getResources()
																.getString(R.string.verify_error_msg_phone_number_invalid));
												BaseApplication.getInstance().getNetworkManager().navigateBack();
											}
										});
									}
								}

								// A failure is handled the same way as onError: the invalid-number
								// message, then the transition is dismissed.
								public void onFail(int errorCode, String message) {
									final Activity activity = getActivity();
									if (null != activity) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												BaseApplication.getInstance().getCurrentActivity().showMessage(" ",
														BaseApplication.getInstance().getResources()
																.getString(R.string.verify_error_msg_phone_number_invalid));
												BaseApplication.getInstance().getNetworkManager().navigateBack();
											}
										});
									}
								}

								public void onSuccess(String msg, String smsid, String countrycode) {
									final Activity activity = getActivity();
									if (null != activity) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												String strVerifyMail = m_MapVerifyMail.get("VerifyMail");
												// When a mail address was supplied, the same code is
												// also formatted into a title and body and handed to
												// the social manager with that address.
												if (strVerifyMail != null) {
													String strMailTitle = String.format(ForexApplication.getInstance2().getResources().getString(R.string.verify_new_send_mail_title), m_smsVerify.getVerifyCode());
													String strMailContent = String.format(ForexApplication.getInstance2().getResources().getString(R.string.verify_new_send_mail_content), m_smsVerify.getVerifyCode());
													ForexApplication.getInstance2().getSocialManager().a(strVerifyMail, strMailTitle, strMailContent, null);
												}

												// The country is persisted only when the user picked
												// one through the popup.
												if (null != m_strCountryCode) {
													DataManager.getInstance().getStore().setCountry(m_strCountryCode);
												}

												// Switches to the code-entry stage: the country and
												// phone fields are hidden, and the code field and
												// mail option are shown.
												m_EdVerifyCode.setVisibility(View.VISIBLE);
												m_EdCountry.setVisibility(View.INVISIBLE);
												m_EdPhoneNumber.setVisibility(View.INVISIBLE);

												m_BtnSend.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_bg));
												m_BtnSend.setBackgroundResource(R.drawable.selector_school_btn_light_gray);
												m_TvVerifyTitle.setText(R.string.verify_new_verify_pin);

												m_MailContainer.setVisibility(View.VISIBLE);

												// Any earlier timer is cancelled so a resend does
												// not leave two timers writing the button label.
												if (m_CountDownTimer != null) {
													m_CountDownTimer.cancel();
													m_CountDownTimer = null;
												}
												// Counts down 60 seconds in 1-second ticks. The
												// label shows whole seconds by integer division, so
												// 42500 ms remaining displays 42.
												m_CountDownTimer = new CountDownTimer(60 * 1000, 1000) {
													@Override
													public void onTick(long millisUntilFinished) {
														String strContent1 = BaseApplication.getInstance()
																.getResources()
																.getString(R.string.verify_button_send_code_again);

														String strContent2 = BaseApplication.getInstance()
																.getResources()
																.getString(R.string.verify_button_send_code_again_second);
														m_BtnSend.setText(strContent1
																+ " " + millisUntilFinished
																/ 1000 + " " + strContent2);
													}


													@Override
													public void onFinish() {
														// Restoring this label lets the send click's label
														// check accept clicks again.
														m_BtnSend.setText(R.string.verify_new_btn_pin_again);
													}

												};
												m_CountDownTimer.start();


												BaseApplication.getInstance().getNetworkManager().navigateBack();
											}
										});
									}
								}
							});
						}
					} else {
						strError = BaseApplication.getInstance().getResources()
								.getString(R.string.verify_error_msg_phone_number_formate);
						BaseApplication.getInstance().getCurrentActivity().showMessage(" ", strError);
						m_BtnSend.setBackgroundResource(R.color.sys_grey);
					}
				}

			}

		});


		//选择国家
		TextView selectCountry = (TextView) this.getView().findViewById(R.id.verify_tv_country);
		selectCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup gets this fragment as its callback and the shared YAML lookup, and the
				// current country text is preselected.
				Popup_Country_Codes countryCodes = new Popup_Country_Codes(Fragment_Verify.this, m_YamlParser);
				countryCodes.show();
				countryCodes.selectCountry(m_EdCountry.getText().toString());
			}
		});

		//监听键盘弹出，隐藏logo
		m_TitleContainer = (LinearLayout) getView().findViewById(R.id.verify_ll_title_container);
		m_RlRoot = (RelativeLayout) getView().findViewById(R.id.verify_ll_root);
		m_RlRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				m_RlRoot.getLocationOnScreen(location);
				// The root view's on-screen rectangle is used to find its bottom edge.
				Rect areaVisible = new Rect(location[0], location[1], location[0]
						+ m_RlRoot.getWidth(), location[1]
						+ m_RlRoot.getHeight());
				// When the root's bottom sits more than 50dp above the display height, the
				// keyboard is taken to be open and the title is hidden. For example, a height of
				// 1920 and a bottom of 1200 leave a 720-pixel gap.
				if (areaVisible.bottom != m_screenHeight
						&& m_screenHeight - areaVisible.bottom > CommonUtils.dpToPx(50.0F)) {
					m_TitleContainer.setVisibility(View.INVISIBLE);
				} else {
					m_TitleContainer.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public boolean onBackPress() {
		// Back removes the current view and shows view 70001 with the same bundle, so any values
		// already added to it are carried along.
		BaseApplication.getInstance().getNetworkManager().navigateBack();
		BaseApplication.getInstance().getNetworkManager().showView(70001, m_Bundle, false);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The outgoing bundle is the arguments object itself rather than a new Bundle.
		m_Bundle = this.getArguments();
		m_MapVerifyMail = new HashMap<String, String>();

		DisplayMetrics outMetrics = new DisplayMetrics();
		BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Screen height is read once here, before onActivityCreated registers the layout listener
		// that compares against it.
		m_screenHeight = outMetrics.heightPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is attached to the container by the
		// fragment framework.
		View settingsView = inflater.inflate(R.layout.verify_new, container,
				false);
		return settingsView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The timer's ticks write to m_BtnSend, so it is stopped together with the view it
		// updates.
		if (m_CountDownTimer != null) {
			m_CountDownTimer.cancel();
			m_CountDownTimer = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 选中国家回调
	 *
	 * @param arg0
	 * @param key
	 * @param value
	 */
	@Override
	public void onSelected(int arg0, String key, String value, String strCountryCode) {
		// The selected value becomes both the text and the tag, and the tag decides the SMS
		// provider at the next send. strCountryCode is kept for send and for saving to the store.
		String strCountry = value;
		m_EdCountry.setText(strCountry);
		m_EdCountry.setTag(value);
		m_strCountryCode = strCountryCode;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Required by BaseFragment and intentionally left empty here.
	 */
	@Override
	public void loginOK() {

	}
}
