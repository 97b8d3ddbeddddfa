/*
 * Runs a series of contest-entry checks as a chain of jdeferred promises. Each step either shows a
 * child fragment or dialog and waits, or resolves at once with RULE_IGNORE. Argument flags choose
 * which steps run: phone binding, school editing, identity verification and account reset. The
 * nested fragment subclasses reach back through getParentFragment to resolve the step promise they
 * belong to. The chain is built in onCreate and started by onCreateView. If it completes,
 * SETTING_DONE is cached under the contest id and the screen navigates back. If it is rejected,
 * the screen navigates back without caching.
 */
package com.gallerex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseActivity.DialogButton;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.ui.menu.MenuItem;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.CoinManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_ResetAccount;

import java.util.ArrayList;
import java.util.HashMap;

import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class Fragment_Discover_Check_Contest_Rule extends BaseFragment {

	/**
	 * Argument key for the contest id. When it is non-empty, the id becomes the PrefCache key
	 * under which SETTING_DONE is stored after every step passes.
	 */
	public static final String CONTEST_ID = "contestid";

	/**
	 * Boolean argument keys that select steps. NEED_RESET_ACCOUNT instead carries an account id
	 * string, and NEED_RESET_ACCOUNT_LEAST_MONEY carries the amount string shown in the reset
	 * dialog.
	 */
	public static final String NEED_BIND_PHONE = "NEED_BIND_PHONE";
	public static final String NEED_EDIT_SCHOOL = "NEED_EDIT_SCHOOL";
	public static final String NEED_VERIFY = "NEED_VERIFY";
	public static final String NEED_RESET_ACCOUNT = "NEED_RESET_ACCOUNT";
	public static final String NEED_RESET_ACCOUNT_LEAST_MONEY = "NEED_RESET_ACCOUNT_LEAST_MONEY";

	public static final String SETTING_DONE = "SETTING_DONE";
	public static final String SETTING_FAIL = "SETTING_FAIL";
	/**
	 * Values carried through the promises. RULE_START starts the chain, RULE_IGNORE marks a
	 * skipped step, RULE_SUCCESS a finished one, and RULE_FAIL is the rejection value. Later pipes
	 * never read the previous result.
	 */
	public static final String RULE_IGNORE = "RULE_IGNORE";
	public static final String RULE_SUCCESS = "RULE_SUCCESS";
	public static final String RULE_START = "RULE_START";
	public static final String RULE_FAIL = "RULE_FAIL";

	@SuppressLint("ValidFragment")
	public static class Custom_Verify_Fragment_Me_EditSchool extends Fragment_Me_EditSchool {
		/**
		 * The argument is ignored. The parent is found through getParentFragment, so this fragment
		 * must be added through the parent's child fragment manager.
		 */
		public Custom_Verify_Fragment_Me_EditSchool(Fragment_Discover_Check_Contest_Rule p) {
		}

		@Override
		public FDTFragmentController getFDTFragmentController() {
			// The cast assumes the parent is this class. With no parent, the base controller is
			// used instead.
			Fragment_Discover_Check_Contest_Rule fragment = (Fragment_Discover_Check_Contest_Rule) getParentFragment();
			if (null != fragment) {
				return fragment.getFDTFragmentController();
			}
			return super.getFDTFragmentController();
		}

		@Override
		public MenuItem getMenuItem() {
			return BaseApplication.getInstance().getLocalDataManager().getMenuItem(87001);
		}

		@Override
		protected boolean shouldOverrideSchoolSavedBeforeDismiss() {
			return true;
		}

		@Override
		protected boolean shouldOverrideSchoolUploadBeforeDismiss() {
			// Finishing verification resolves the verify step, which lets the chain move on to the
			// reset step.
			Fragment_Discover_Check_Contest_Rule fragment = (Fragment_Discover_Check_Contest_Rule) getParentFragment();
			if (null != fragment) {
				fragment.m_PromiseVerify.resolve(RULE_SUCCESS);
			}
			return true;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = super.onCreateView(inflater, container, savedInstanceState);

			// Hides the time, school and concentration selectors and their underlines, so only the
			// remaining parts of the base layout stay visible.
			v.findViewById(R.id.me_edit_school_btn_time).setVisibility(View.GONE);
			v.findViewById(R.id.me_edit_school_btn_school).setVisibility(View.GONE);
			v.findViewById(R.id.me_edit_school_btn_concentration).setVisibility(View.GONE);
			v.findViewById(R.id.me_edit_school_concentration_under_line).setVisibility(View.GONE);
			v.findViewById(R.id.me_edit_school_school_under_line).setVisibility(View.GONE);
			v.findViewById(R.id.me_edit_school_time_under_line).setVisibility(View.GONE);

			return v;
		}
	}

	@SuppressLint("ValidFragment")
	public static class Custom_Edit_School_Fragment_Me_EditSchool extends Fragment_Me_EditSchool {

		private TextView m_tvCustomSend;
		private View m_btnSave;

		public Custom_Edit_School_Fragment_Me_EditSchool(Fragment_Discover_Check_Contest_Rule p) {
		}

		@Override
		protected boolean shouldOverrideSchoolSavedBeforeDismiss() {

			Fragment_Discover_Check_Contest_Rule fragment = (Fragment_Discover_Check_Contest_Rule) getParentFragment();
			if (null != fragment) {
				fragment.m_PromiseEditSchool.resolve(RULE_SUCCESS);
			}
			return true;
		}

		@Override
		protected boolean shouldOverrideSchoolUploadBeforeDismiss() {
			return true;
		}

		@Override
		public FDTFragmentController getFDTFragmentController() {
			Fragment_Discover_Check_Contest_Rule fragment = (Fragment_Discover_Check_Contest_Rule) getParentFragment();
			if (null != fragment) {
				return fragment.getFDTFragmentController();
			}
			return super.getFDTFragmentController();
		}

		@Override
		public MenuItem getMenuItem() {
			return BaseApplication.getInstance().getLocalDataManager().getMenuItem(87001);
		}

		@Override
		protected void checkSendStatus() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = super.onCreateView(inflater, container, savedInstanceState);

			TextView tv_school = (TextView) v.findViewById(R.id.me_edit_school_tv_school);
			tv_school.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence text, int start, int before, int count) {

				}

				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable text) {
					// Any text other than the placeholder enables the button, including an empty
					// string. Text equal to the placeholder disables it.
					if (!text.toString().equals(BaseApplication.getInstance().getResources().getString(R.string.edit_school_sdd_school))) {
						m_tvCustomSend.setSelected(true);
						m_tvCustomSend.setEnabled(true);
					} else {
						m_tvCustomSend.setSelected(false);
						m_tvCustomSend.setEnabled(false);
					}

				}
			});

			// Reuses the base send button as the save button. A click calls save() directly.
			m_tvCustomSend = (TextView) v.findViewById(R.id.me_edit_school_btn_send);
			m_tvCustomSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					save();
				}
			});
			m_tvCustomSend.setText(R.string.sys_str_save);

			// Hides the bottom hint and the photo panel, which the verify variant keeps.
			v.findViewById(R.id.me_edit_school_tv_hint_bottom).setVisibility(View.GONE);
			v.findViewById(R.id.me_edit_school_panel_photo).setVisibility(View.GONE);
			return v;
		}
	}

	@SuppressLint("ValidFragment")
	public static class Custom_Fragment_Bind_Phone extends Fragment_Bind_Phone {
		public Custom_Fragment_Bind_Phone(Fragment_Discover_Check_Contest_Rule p) {
		}

		@Override
		public MenuItem getMenuItem() {
			return BaseApplication.getInstance().getLocalDataManager().getMenuItem(70008);
		}

		@Override
		public FDTFragmentController getFDTFragmentController() {
			Fragment_Discover_Check_Contest_Rule fragment = (Fragment_Discover_Check_Contest_Rule) getParentFragment();
			if (null != fragment) {
				return fragment.getFDTFragmentController();
			}
			return super.getFDTFragmentController();
		}

		@Override
		public void onEvent(final SocialUserManager.PhoneBindEvent event) {
			// The transition overlay is hidden for every result. On failure the base handler runs
			// and the step promise stays pending, so the chain waits.
			BaseApplication.getInstance().getNetworkManager().hideTransition();
			if (event.status == SocialManager.ResultState.SUCCESS) {
				Fragment_Discover_Check_Contest_Rule fragment = (Fragment_Discover_Check_Contest_Rule) getParentFragment();
				if (null != fragment) {
					fragment.m_PromiseBindPhone.resolve(RULE_SUCCESS);
				}
			} else {
				super.onEvent(event);
			}
		}
	}

	/**
	 * Root of the chain. The step promises below are created only when the chain reaches their
	 * step, so they are null before that. This is why the reset event handlers check for null.
	 */
	private DeferredObject<String, String, Void> m_Promise;
	private DeferredObject<String, String, Void> m_PromiseBindPhone;
	private DeferredObject<String, String, Void> m_PromiseEditSchool;
	private DeferredObject<String, String, Void> m_PromiseVerify;
	private DeferredObject<String, String, Void> m_PromiseResetAccount;

	/**
	 * A private copy of the inherited menu item, so that putting IsAddHistory later does not
	 * change the shared item.
	 */
	private MenuItem m_CustomMenuItem;

	@Override
	public MenuItem getMenuItem() {

		// Built once from the parent item. If super returns null, the field stays null and the
		// next call tries again.
		if (null == m_CustomMenuItem) {
			MenuItem oParentMenuItem = super.getMenuItem();

			if (null != oParentMenuItem) {
				m_CustomMenuItem = new MenuItem();
				m_CustomMenuItem.setId(oParentMenuItem.getId());

				// Copies the params into a new map so that edits stay local to this fragment.
				HashMap<String, String> params = new HashMap<String, String>(oParentMenuItem.getParams());
				m_CustomMenuItem.setParams(params);
			}
		}

		return m_CustomMenuItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAlone = true;

		// The chain is built here but is idle until onCreateView resolves m_Promise. Each DonePipe
		// returns its step's promise. An already-resolved promise passes straight on to the next
		// pipe, and a pending one holds the chain until a child fragment, dialog or event settles
		// it.
		m_Promise = new DeferredObject<String, String, Void>();
		m_Promise.then(new DonePipe<String, String, String, Void>() {
			@Override
			public Promise<String, String, Void> pipeDone(String result) {

				// A new deferred is created for each step just before it is used, so child
				// fragments and callbacks resolve the current object.
				m_PromiseBindPhone = new DeferredObject<String, String, Void>();
				if (getArguments().getBoolean(NEED_BIND_PHONE, false)) {
					// Replaces the root container's content with the step fragment. That
					// fragment's hook then resolves m_PromiseBindPhone.
					getChildFragmentManager().beginTransaction().replace(R.id.discover_check_contest_rule_root, new Custom_Fragment_Bind_Phone(Fragment_Discover_Check_Contest_Rule.this)).commit();
					return m_PromiseBindPhone;
				} else {
					return m_PromiseBindPhone.resolve(RULE_IGNORE);
				}
			}
		}).then(new DonePipe<String, String, String, Void>() {
			@Override
			public Promise<String, String, Void> pipeDone(String result) {
				m_PromiseEditSchool = new DeferredObject<String, String, Void>();
				if (getArguments().getBoolean(NEED_EDIT_SCHOOL, false)) {
					getChildFragmentManager().beginTransaction().replace(R.id.discover_check_contest_rule_root, new Custom_Edit_School_Fragment_Me_EditSchool(Fragment_Discover_Check_Contest_Rule.this)).commit();
					return m_PromiseEditSchool;
				} else {
					return m_PromiseEditSchool.resolve(RULE_IGNORE);
				}
			}
		}).then(new DonePipe<String, String, String, Void>() {
			@Override
			public Promise<String, String, Void> pipeDone(String result) {
				m_PromiseVerify = new DeferredObject<String, String, Void>();
				if (getArguments().getBoolean(NEED_VERIFY, false)) {

					boolean isNeedBindPhone = getArguments().getBoolean(NEED_BIND_PHONE, false);
					boolean isNeedEditSchool = getArguments().getBoolean(NEED_EDIT_SCHOOL, false);

					// If an earlier step ran, a dialog offers "later", which resolves the step
					// without verifying, or "now", which shows the verify fragment. When
					// verification is the only step, the fragment is shown directly.
					if (isNeedBindPhone || isNeedEditSchool) {
						String title = BaseApplication.getInstance().getString(R.string.discover_contest_verify_identity_title);
						String msg = BaseApplication.getInstance().getString(R.string.discover_contest_verify_identity_msg);
						String cancelTitle = BaseApplication.getInstance().getString(R.string.discover_contest_verify_identity_later);
						String verifyFromNowTitle = BaseApplication.getInstance().getString(R.string.discover_contest_verify_identity_verify_now);
						ArrayList<DialogButton> buttonList = new ArrayList<BaseActivity.DialogButton>();
						buttonList.add(new DialogButton(cancelTitle, "0", new DialogButton.DismissCallback() {
							@Override
							public void beforeDismiss() {
								m_PromiseVerify.resolve(RULE_SUCCESS);
							}
						}));
						buttonList.add(new DialogButton(verifyFromNowTitle, "0", new DialogButton.DismissCallback() {
							@Override
							public void beforeDismiss() {
								getChildFragmentManager().beginTransaction().replace(R.id.discover_check_contest_rule_root, new Custom_Verify_Fragment_Me_EditSchool(Fragment_Discover_Check_Contest_Rule.this)).commit();
							}
						}));
						BaseApplication.getInstance().getCurrentActivity().showMessage(title, msg, buttonList, Gravity.CENTER);
					} else {
						// verify
						getChildFragmentManager().beginTransaction().replace(R.id.discover_check_contest_rule_root, new Custom_Verify_Fragment_Me_EditSchool(Fragment_Discover_Check_Contest_Rule.this)).commit();
					}
					return m_PromiseVerify;
				} else {
					return m_PromiseVerify.resolve(RULE_IGNORE);
				}
			}
		}).then(new DonePipe<String, String, String, Void>() {
			@Override
			public Promise<String, String, Void> pipeDone(String result) {

				// Sets IsAddHistory to N on the private menu-item copy before the reset step.
				getMenuItem().getParams().put("IsAddHistory", "N");

				m_PromiseResetAccount = new DeferredObject<String, String, Void>();

				// The reset step runs only when an account id argument exists. The minimum balance
				// defaults to "0" and is formatted with thousands separators into the message.
				// Cancel rejects the step, which leads to the fail path. Reset starts
				// resetAccount, which settles the step later through events.
				String accountID = getArguments().getString(NEED_RESET_ACCOUNT);
				String minBalance = getArguments().getString(NEED_RESET_ACCOUNT_LEAST_MONEY, "0");
				if (null != accountID) {
					String title = BaseApplication.getInstance().getString(R.string.discover_contest_join_fail_title);
					String msg = String.format(BaseApplication.getInstance().getString(R.string.discover_contest_join_cond_less_money), CommonUtils.addThousandsSeparator(minBalance));
					String cancelTitle = BaseApplication.getInstance().getString(R.string.popup_reset_account_cancel);
					String resetTitle = BaseApplication.getInstance().getString(R.string.discover_contest_join_reset_account);
					ArrayList<DialogButton> buttonList = new ArrayList<BaseActivity.DialogButton>();
					buttonList.add(new DialogButton(cancelTitle, "0", new DialogButton.DismissCallback() {
						@Override
						public void beforeDismiss() {
							m_PromiseResetAccount.reject(RULE_FAIL);
						}
					}));
					buttonList.add(new DialogButton(resetTitle, "0", new DialogButton.DismissCallback() {
						@Override
						public void beforeDismiss() {
							// reset
							String accountID = getArguments().getString(NEED_RESET_ACCOUNT);
							resetAccount(accountID);
						}
					}));
					BaseApplication.getInstance().getCurrentActivity().showMessage(title, msg, buttonList, Gravity.CENTER);
					return m_PromiseResetAccount;
				} else {
					return m_PromiseResetAccount.resolve(RULE_IGNORE);
				}
			}
		}).done(new DoneCallback<String>() {
			@Override
			public void onDone(String result) {
				// An empty or missing contest id skips the cache write but still navigates back.
				String cid = getArguments().getString(CONTEST_ID, "");
				if (!cid.equals("")) {
					PrefCache.getInstance().putCache(cid, SETTING_DONE);
				}

				BaseApplication.getInstance().getNetworkManager().navigateBack();
			}
		}).fail(new FailCallback<String>() {
			@Override
			public void onFail(String result) {
				// A rejection from any step lands here. It only navigates back and writes nothing
				// to the cache.
				BaseApplication.getInstance().getNetworkManager().navigateBack();
			}
		});
	}

	/**
	 * Resets the account only when the connection for that account's market is ready. Otherwise it
	 * shows a message and rejects the reset step when the message is dismissed. When the
	 * connection is ready, it requests the coin status, and the reply arrives as a
	 * CoinStatusEvent.
	 */
	public void resetAccount(String pAccountID) {

		MarketQuotes q = DataManager.getInstance().getQuoteManager().getMarket(pAccountID);
		if (!ForexApplication.getInstance2().getConnectManager().getConnectionFor(q).isReady()) {
			BaseApplication.getInstance().getCurrentActivity().showMessage(getString(R.string.lts_cant_get_new_data_now), getString(R.string.lts_updating_stop_update_data), new ArrayList<DialogButton>() {

				{
					add(new DialogButton(R.string.lts_ok_i_got_it, "1", new DialogButton.DismissCallback() {

						@Override
						public void beforeDismiss() {
							m_PromiseResetAccount.reject(RULE_FAIL);
						}
					}));
				}
			}, Gravity.CENTER);
		} else {

			ForexApplication.getInstance2().getSocialManager().getTransactionManager().fetchCoinStatus(CoinManager.CoinAction.RESETACCOUNT, pAccountID);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.discover_check_contest_rule, container, false);
		// Starts the chain only on the first view creation. When the view is recreated, the
		// already-resolved root is not resolved again.
		if (!m_Promise.isResolved())
			m_Promise.resolve(RULE_START);

		return v;
	}

	/**
	 * Completion of the order-side reset. It is posted to the UI thread, and it returns early if
	 * the fragment is detached. Only success resolves the step and shows a confirmation. Failure
	 * leaves the step pending.
	 */
	public void onEvent(TradeCenter.AccountResetEvent pEvent) {
		final TradeCenter.AccountResetEvent pEventForInner = pEvent;
		Activity oParent = getActivity();

		if (null == oParent) {
			return;
		}
		oParent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pEventForInner.success) {
					m_PromiseResetAccount.resolve(RULE_SUCCESS);
					BaseApplication.getInstance().getCurrentActivity().showMessage(null, BaseApplication.getInstance().getResources().getString(R.string.me_setting_account_reset_success), Gravity.CENTER);
				}
			}
		});

	}

	/**
	 * Coin-side reset result. Success with a reset payload passes the coin id and the account's
	 * market to the order manager, whose completion comes back as TradeCenter.AccountResetEvent.
	 * Any other result shows a toast, hides the transition and rejects the step.
	 */
	public void onEvent(CoinManager.AccountResetEvent event) {
		// reset result
		if (m_PromiseResetAccount == null) {
			return;
		}
		final FragmentActivity oParent = getActivity();
		if (null == oParent) {
			return;
		}
		if (event.status == SocialManager.ResultState.SUCCESS && event.reset != null) {
			ForexApplication.getInstance2().getDataManager().getOrderManager().resetAccount(event.reset.coin_id, DataManager.getInstance().getQuoteManager().getMarket(event.accountId));
		} else {
			Toast.makeText(oParent, R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
			ForexApplication.getInstance2().getNetworkManager().hideTransition();
			m_PromiseResetAccount.reject(RULE_FAIL);
		}
	}

	/**
	 * Coin status reply. For RESETACCOUNT it refreshes the cached wallet coin count and shows the
	 * reset popup, using event.extra as the market key. Other actions are ignored, and a failed
	 * status shows a toast and rejects the step.
	 */
	public void onEvent(CoinManager.CoinStatusEvent event) {
		if (m_PromiseResetAccount == null) {
			return;
		}
		final FragmentActivity oParent = getActivity();
		if (null == oParent) {
			return;
		}
		if (event.status == SocialManager.ResultState.SUCCESS) {
			switch (event.action) {
			case RESETACCOUNT:
				Popup_ResetAccount pop = new Popup_ResetAccount(oParent);
				SocialUser u = ForexApplication.getInstance2().getSocialManager().getSocialUserManager().currentUser;
				if (u != null && u.walletData != null) {
					u.walletData.coin = event.coinStatus.coins;
				}
				pop.setOnDismissListener(new Popup_ResetAccount.ResetAccountPopupDismissListener() {
					@Override
					public void onDismiss(Popup_ResetAccount.ResetAccountActionMode mode) {
						// Dismissing the popup in any mode except RESET_ACCOUNT or NOT_ENOUGH_COIN
						// rejects the step. Those two modes leave it pending, so later reset
						// events can settle it.
						if (Popup_ResetAccount.ResetAccountActionMode.RESET_ACCOUNT != mode && Popup_ResetAccount.ResetAccountActionMode.NOT_ENOUGH_COIN != mode) {
							m_PromiseResetAccount.reject(RULE_FAIL);
						}
					}
				});
				MarketQuotes quote = DataManager.getInstance().getQuoteManager().getMarket(event.extra);
				pop.show(event.coinStatus, quote);
				return;
			default:
				return;
			}
		} else {
			Toast.makeText(oParent, R.string.network_timeout_retry, Toast.LENGTH_SHORT).show();
			m_PromiseResetAccount.reject(RULE_FAIL);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Listeners are registered only between onResume and onPause. Events posted while the
		// fragment is paused are not delivered to it.
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getTransactionManager().getEventBus().register(this);
		ForexApplication.getInstance2().getDataManager().getOrderManager().getEventBus().register(this);
	}

	/**
	 * Holds at most one fragment. The count is 0 or 1, and setFragment swaps the fragment and
	 * notifies the pager.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {
		private Fragment mFragment;

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return mFragment;
		}

		@Override
		public int getCount() {
			return mFragment == null ? 0 : 1;
		}

		public void setFragment(Fragment f) {
			mFragment = f;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void loginOK() {
	}
}
