/*
 * Shows a login form for one bound broker account and submits the typed password with that account
 * to the FC market's order login. onCreate takes the account from the "vendorInfo" argument JSON.
 * If that fails or no broker matches, it uses the account and broker id saved in preferences for
 * the current trade mode. initView wires the listeners, then updateVendorInfo checks that account
 * against the stored bindings and fills in broker icons and names. A popup switches between
 * bindings and its callback reruns updateVendorInfo. A progress bar is shown on resume while the
 * FC quote connection is not logged in, and loginOK hides it.
 */
package com.gallerex.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager.BrokerBinding;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Choose_Vendor_Account;
import com.gallerex.popup.Popup_Choose_Vendor_Account.OnVendorSelected;
import com.gallerex.popup.Popup_Choose_Vendor_Account.onDissmissListener;
import com.gallerex.util.OrderHelper;
import com.gallerex.web.manager.data.BrokerItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen for a bound vendor (broker) account.
 */
public class Fragment_Vendor_Login extends BaseFragment implements TextWatcher, OnClickListener {

	private FDTImageView ivSmallIcon;
	private TextView tvSmallVendorName;
	private FDTImageView ivBigIcon;
	private TextView tvBigVendorName;
	private ImageView ivClearPassword;
	private EditText etPassword;
	private Button btnLogin;
	private TextView tvVendorAccount;
	private RelativeLayout rlChangeAccount;
	private ImageView ivMore;
	private View vShowLine;
	private TextView tvTradeProtocol;
	private ProgressBar pgbar_login;

	/**
	 * Account being logged into. After onCreate it is never null, because the preference fallback
	 * always builds one; the popup selection and updateVendorInfo may replace it later.
	 */
	private BrokerBinding mVendorInfo;
	/**
	 * Broker entry for mVendorInfo.brokerId; it can be null when BrokerManager finds no match and
	 * is then passed to login as null.
	 */
	private BrokerItem mBrokerItem;

	/**
	 * Created on the first click of the account row and reused afterwards, so its two listeners
	 * are attached only once.
	 */
	private Popup_Choose_Vendor_Account mPopup;

	private void initView (View rootView) {
		ivSmallIcon = (FDTImageView) rootView.findViewById(R.id.iv_vendor_logo);
		tvSmallVendorName = (TextView) rootView.findViewById(R.id.tv_vendor_name_account);
		ivBigIcon = (FDTImageView) rootView.findViewById(R.id.iv_vendor_logo_big);
		tvBigVendorName = (TextView) rootView.findViewById(R.id.tv_vendor_name_big);
		rlChangeAccount = (RelativeLayout) rootView.findViewById(R.id.rl_vendor_manager);
		etPassword = (EditText) rootView.findViewById(R.id.et_gtja_password);
		ivClearPassword = (ImageView) rootView.findViewById(R.id.iv_clear_password);
		btnLogin = (Button) rootView.findViewById(R.id.btn_login);
		tvVendorAccount = (TextView) rootView.findViewById(R.id.tv_account);
		ivMore = (ImageView) rootView.findViewById(R.id.iv_more);
		vShowLine = rootView.findViewById(R.id.line_show_pop);
		tvTradeProtocol = (TextView) rootView.findViewById(R.id.tv_trade_protocol);
		pgbar_login = (ProgressBar) rootView.findViewById(R.id.pgbar_login);

		// Set listener
		tvTradeProtocol.setOnClickListener(this);
		rlChangeAccount.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		ivClearPassword.setOnClickListener(this);
		etPassword.addTextChangedListener(this);

		// The trader label is shown only in trader mode, and only if the layout contains that
		// view.
		if ((ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode)) {
			View view = rootView.findViewById(R.id.tv_vendor_trader);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}

		// Must run after every findViewById above, since it writes into those views.
		updateVendorInfo();
	}

	/**
	 * If the current account is not among the stored bindings, the first binding replaces it.
	 * Example: bindings [A, B] and current C gives A; current B stays B. With no bindings, or a
	 * null mVendorInfo, it returns early and leaves the views as inflated.
	 */
	private void updateVendorInfo() {
		ArrayList<BrokerBinding> bindings = OrderHelper.loadBrokerBindings();

		if (mVendorInfo == null || bindings == null || bindings.size() == 0) {
			// show nothing
			return;
		}

		boolean isFind = false;
		for (int i = 0; i < bindings.size(); i++) {
			if (mVendorInfo.account.equals(bindings.get(i).account)) {
				isFind = true;
				break;
			}
		}

		if (!isFind) {
			mVendorInfo = bindings.get(0);
		}

		// Looked up again so mBrokerItem follows the binding chosen above; if it is null the views
		// keep their previous content.
		mBrokerItem = BrokerManager.findBroker(mVendorInfo.brokerId);
		if (mBrokerItem != null) {
			ivSmallIcon.setImageURI(Uri.parse(mBrokerItem.getIcon()));
			// Small label joins broker name and account, e.g. name "X" and account "123" give
			// "X(123)".
			tvSmallVendorName.setText(mBrokerItem.getBrokername() + "(" + mVendorInfo.account + ")");
			ivBigIcon.setImageURI(Uri.parse(mBrokerItem.getIcon()));
			tvBigVendorName.setText(mBrokerItem.getBrokername());
			tvVendorAccount.setText(mVendorInfo.account);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Login sends the current account, the raw password text and the broker item, then saves
		// the broker id.
		if (id == R.id.btn_login) {
			// login
			DataManager.getInstance().getOrderManager().getMarketState(AppSettings.Market.FC.name()).login(mVendorInfo.account, etPassword.getText().toString(), mBrokerItem);
			// The same trade-mode key is read back in onCreate's fallback to find the broker next
			// time.
			PrefCache.getInstance().putAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_type"), mVendorInfo.brokerId);
		} else if (id == R.id.rl_vendor_manager) {
			// change vendor account
			if (mPopup == null) {
				mPopup = new Popup_Choose_Vendor_Account(getActivity());
				// On dismiss the arrow returns to its plain drawable; show() below switches it to
				// the up variant.
				mPopup.setOnDismissListener(new onDissmissListener() {
					@Override
					public void onDismiss() {
                        ivMore.setImageResource(R.drawable.more_brokerage_choose_arrow);
					}
				});

				mPopup.setOnVendorSelected(new OnVendorSelected() {
					@Override
					public void onVendorSelected(BrokerBinding vendorInfo) {
						// The chosen binding becomes current, then updateVendorInfo checks it
						// against the stored list and refreshes the icons and names.
						mVendorInfo = vendorInfo;
						updateVendorInfo();
					}
				});
			}

			// Anchored at vShowLine, with the current binding passed along.
			mPopup.show(vShowLine, mVendorInfo);
            ivMore.setImageResource(R.drawable.more_brokerage_choose_arrow_up);
		} else if (id == R.id.iv_clear_password) {
			// clear password
			etPassword.setText("");
		}
		else if (id == R.id.tv_trade_protocol)
		{
			//打开券商交易协议
			ForexApplication.getInstance2().getMainActivity().openWebViewUrl("https://academy.example/docs/khzn/20160713/2329.shtml");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Login is possible and the clear icon visible only while the password is non-empty;
		// clearing via setText("") also fires this, disabling the button again. INVISIBLE keeps
		// the icon's layout space.
		btnLogin.setEnabled(s.length() > 0);
		ivClearPassword.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isAlone = true;
		if (getArguments() != null && getArguments().containsKey("vendorInfo")) {
			// A JSONException leaves mVendorInfo null, which sends control into the preference
			// fallback below.
			try {
				mVendorInfo = new BrokerBinding(new JSONObject(getArguments().getString("vendorInfo")));
				mBrokerItem = BrokerManager.findBroker(mVendorInfo.brokerId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Also taken when parsing worked but no broker matched; the binding is rebuilt from the
		// saved account and broker id, with an empty middle argument.
		if (mVendorInfo == null || mBrokerItem == null) {
			// use last saved account info
			String vendorAccount = PrefCache.getInstance().getAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_account"));
			String vendorType = PrefCache.getInstance().getAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_type"));
			mVendorInfo = new BrokerBinding(vendorAccount, "", vendorType);
			mBrokerItem = BrokerManager.findBroker(vendorType);
		}

		if (getActivity() != null) {
			 // The keyboard pans the window instead of resizing it while this screen is up;
			 // onPause switches back to ADJUST_RESIZE.
			 getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's XML layout params are not applied.
		View rootView = inflater.inflate(R.layout.fragment_vendor_login, null, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void loginOK() {
		// pgbar_login is only assigned in initView, so it is null until the view exists.
		if (pgbar_login != null)
		{
			pgbar_login.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		if (etPassword != null) {
			// Removes the watcher added in initView.
			etPassword.removeTextChangedListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The popup is closed whenever the screen pauses.
		if (mPopup != null) {
			mPopup.dismiss();
		}

		if (getActivity() != null) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	@Override
	public int getStatusBarColor() {
		return R.color.choose_vendor_account_back;
	}

	@Override
	public void onResume() {
		// The bar stays visible until loginOK hides it.
		if (!ForexApplication.getInstance2().getConnectManager().getConnectionFor(MarketQuotes.getInstance(AppSettings.Market.FC.name())).isLoggedIn())
		{
			pgbar_login.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}
}
