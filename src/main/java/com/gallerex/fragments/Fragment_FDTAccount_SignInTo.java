/*
 * Shows a sign-in form for a third-party account, with the service's name picked from the
 * "ThirdPartyType" argument and put into the description text. Each input field shows its clear
 * button while it has text, and the sign-in label turns white once either field has text. The
 * onEvent overloads turn result events into Handler messages (111 for failure, 222 for success),
 * so the navigation in handleMessage runs on the Handler's thread. onResume and onPause make
 * paired calls with this fragment on the data and social managers' event buses.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseApplication;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.core.manager.data.b.a_2;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Fragment_FDTAccount_SignInTo extends BaseFragment {

	private EditText m_edtPsw;
	private EditText m_edtUser;
	private ImageView m_imgBack;
	private ImageView m_imgClearPsw;
	private ImageView m_imgClearUser;
	private TextView m_tvSignin;
	private Bundle m_bundle;

	/**
	 * Handler use for communicate between UI thread and work thread
	 */
	Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 111:// login failed
				BaseApplication.getInstance().getNetworkManager().navigateBack();
				break;
			case 222:// login succeeded
				// m_bundle comes from getArguments in onCreate and is read with no null check here
				// and in onCreateView, so the fragment must be created with an arguments bundle.
				String strTabIndex = m_bundle.getString("TabIndex");
				if (strTabIndex != null) {
					try {
						// A TabIndex of "2" selects tab 2; a non-numeric value such as "x" throws
						// NumberFormatException, which is printed, and navigation below still
						// runs.
						BaseApplication.getInstance().getNetworkManager()
								.selectTabByIndex(Integer.valueOf(strTabIndex));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				// pop the fragment , if needs go to the next page. or just pop
				int nViewID = m_bundle.getInt("ViewID");
				// getInt returns 0 when "ViewID" is absent, so a missing key ends the transition
				// without opening another view.
				if (nViewID > 0) {
					BaseApplication.getInstance().getNetworkManager()
							.showView(nViewID, m_bundle, false);
				} else {
					BaseApplication.getInstance().getNetworkManager()
							.hideTransition();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void loginOK() {
	}

	@Override
	public boolean onBackPress() {
		// Reuses the back button's click handler so the system back key and the on-screen button
		// lead to the same view, and returning true consumes the key.
		m_imgBack.performClick();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     // Stored here, before onCreateView, because the view setup reads ThirdPartyType and the
	     // click handlers read the same bundle.
	     m_bundle = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fdtaccount_signinto, null);

		m_edtUser = (EditText) view.findViewById(R.id.fdtaccount_signinto_edt_userid);
		m_edtPsw = (EditText) view.findViewById(R.id.fdtaccount_signinto_edt_psw);
		m_imgBack = (ImageView) view.findViewById(R.id.fdtaccount_signinto_img_back);
		m_imgClearUser = (ImageView) view.findViewById(R.id.fdtaccount_signinto_img_userid_clear);
		m_imgClearPsw = (ImageView) view.findViewById(R.id.fdtaccount_signinto_img_psw_clear);
		m_tvSignin = (TextView) view.findViewById(R.id.fdtaccount_signinto_btn_signin);

		m_edtUser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")) {
					m_imgClearUser.setVisibility(View.INVISIBLE);
				} else {
					m_imgClearUser.setVisibility(View.VISIBLE);
				}
				// Reads both fields rather than s, so the label is dimmed only when both are
				// empty; with user "a" and password "" it is white.
				if (m_edtUser.getText().toString().equals("") && m_edtPsw.getText().toString().equals("")) {
					m_tvSignin.setTextColor(BaseApplication.getInstance()
							.getResources().getColor(R.color.sys_half_white));
				}
				else {
					m_tvSignin.setTextColor(Color.WHITE);
				}
			}
		});
		m_edtPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")) {
					m_imgClearPsw.setVisibility(View.INVISIBLE);
				} else {
					m_imgClearPsw.setVisibility(View.VISIBLE);
				}
				// Same two-field check as the user field's watcher, so typing in either field
				// keeps the label color consistent.
				if (m_edtUser.getText().toString().equals("") && m_edtPsw.getText().toString().equals("")) {
					m_tvSignin.setTextColor(BaseApplication.getInstance()
							.getResources().getColor(R.color.sys_half_white));
				}
				else {
					m_tvSignin.setTextColor(Color.WHITE);
				}
			}
		});
		
		// SignUP Bottom Text
		TextView tvBottomText = (TextView) view.findViewById(R.id.fdtaccount_signinto_tv_bottom_text);
		tvBottomText.setText(Html.fromHtml((String)BaseApplication.getInstance().getResources()
				.getText(R.string.sign_up_bottom_text1)), TextView.BufferType.SPANNABLE);
		
		tvBottomText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String PRIVACY_POLICY_STR = ForexApplication.getInstance2().getResources().getString(R.string.privacy_policy);
				// A URL cached under "Privacy_Policy_Url" takes precedence; the privacy_policy
				// string resource is the fallback when nothing is cached.
				String strUrl = PrefCache.getInstance().getCache(
						"Privacy_Policy_Url", PRIVACY_POLICY_STR);
				BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(strUrl);
			}
		});

		a_2.m thirdPartType = (a_2.m) m_bundle
				.getSerializable("ThirdPartyType");

		String strThirdPartName = "";
		// Switching on a null enum throws NullPointerException, so the bundle must hold a
		// ThirdPartyType; any constant not listed gets the generic third-party name.
		switch (thirdPartType) {
		case FaceBook:
			strThirdPartName = BaseApplication.getInstance().getString(
					R.string.fdtaccount_signinto_facebook);
			break;
		case Twitter:
			strThirdPartName = BaseApplication.getInstance().getString(
					R.string.fdtaccount_signinto_twitter);
			break;
		case QQ:
			strThirdPartName = BaseApplication.getInstance().getString(
					R.string.fdtaccount_signinto_qq);
			break;
		case WeChat:
			strThirdPartName = BaseApplication.getInstance().getString(
					R.string.fdtaccount_signinto_wechat);
			break;
		default:
			strThirdPartName = BaseApplication.getInstance().getString(
					R.string.fdtaccount_signinto_thirdparty);
			break;
		}
		
		String strHint = (String) BaseApplication.getInstance().getResources()
				.getText(R.string.sign_up_hint_user_id);
		m_edtUser.setHint(Html.fromHtml(strHint));

		// The description string's placeholder receives the service name chosen above.
		String strDes = String.format(
				BaseApplication.getInstance().getString(R.string.fdtaccount_signinto_des),
				strThirdPartName);
		TextView tvDes = (TextView) view.findViewById(R.id.fdtaccount_signinto_tv_des);
		tvDes.setText(strDes);
		m_imgClearUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher's afterTextChanged, which hides this clear
				// button and updates the sign-in label color.
				m_edtUser.setText("");
			}
		});
		m_imgClearPsw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_edtPsw.setText("");
			}
		});
		m_imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves this form for the fixed view id 86014, passing the same bundle along.
				BaseApplication.getInstance()
						.getNetworkManager()
						.showView(86014,
								m_bundle, false);
			}
		});
		m_tvSignin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The transition started here is ended in handleMessage, by navigateBack on
				// failure or by hideTransition or showView on success.
				BaseApplication.getInstance().getNetworkManager().showTransition(false);

				String strID = m_bundle.getString(
						"id", "");
				String strEmail = m_bundle.getString(
						"email", "");
			}
		});
		return view;
	}

	public void onEvent(a_2.c_2 cResult) {
		// A true a() posts message 222; otherwise 111 is posted with field d attached as its
		// object.
		if (cResult.a()) {
			Message msg = Message.obtain();
			msg.what = 222;
			m_Handler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.what = 111;
			msg.obj = cResult.d;
			m_Handler.sendMessage(msg);
		}
	}

	public void onEvent(a_2.d_2 sResult) {
		Message msg = Message.obtain();

		// Only LOGIN_TIMEOUT and LOGIN_FAIL post a failure message, and every other status is
		// ignored.
		switch (sResult.a) {
		case LOGIN_TIMEOUT:
			msg.what = 111;
			msg.obj = sResult.a.toString();
			m_Handler.sendMessage(msg);
			break;
		case LOGIN_FAIL:
			msg.what = 111;
			msg.obj = sResult.a.toString();
			m_Handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the calls in onResume, so the onEvent methods are tied to the fragment's
		// resumed period.
		ForexApplication.getInstance2().getDataManager()
				.g().getEventBus().b(this);
		ForexApplication.getInstance2().getSocialManager()
				.p().getEventBus().b(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ForexApplication.getInstance2().getDataManager()
				.g().getEventBus().a(this);
		ForexApplication.getInstance2().getSocialManager()
				.p().getEventBus().a(this);
	}
	
}
