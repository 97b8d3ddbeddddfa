/*
 * Lets the user move money from a bank account into the futures account and check the bank balance
 * first. The money and fund-password fields share one watcher, which enables the transfer button
 * only when the bind-bank label does not show the no-bank text and both fields hold non-blank
 * text. Clicking the button calls submit, which parses the amount and sends the transfer request
 * to the order manager. A popup asks for the futures password and sends a bank-balance query.
 * Results come back as events on the order manager's event bus, which the fragment listens to only
 * between onResume and onPause; each handler updates views through runOnUiThread.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.view.FDTSecretEditView;
import com.gallerex.core.manager.connect.PacketTimeoutQueue;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.DecimalFormat;

import pkt.java.BasePacket;

public class Fragment_transfer2future extends BaseFragment implements View.OnClickListener{
	private TextView tv_transfer_bind_bank;//银行信息
	private EditText et_transfer_account_bank;//银行信息显示
	private TextView tv_transfer_account_bank;//银行账户查询
	private TextView tv_transfer_account_remainmoney;//银行余额
	private ImageView img_transfer_account_arrow;//银行箭头
	private TextView tv_transfer_account_query_remainmoney;//查询银行余额
	private TextView tv_transfer_account_money;//转账金额
	private EditText et_transfer_account_money;//转账金额
	private TextView tv_transfer_account_future_secret;//期货资金密码
	private FDTSecretEditView et_transfer_account_future_secret;//期货资金密码
	private Button btn_transfer2future;//转到期货账户按钮
	private RelativeLayout rlayout_transferhelp;
	
	private void initView(View view){
		// Any touch on the page hides the loading overlay; returning false leaves the touch
		// unconsumed, so it still reaches the views under it.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideProgressBar();
				return false;
			}
		});
		tv_transfer_account_bank = (TextView) view.findViewById(R.id.tv_transfer_account_bank);
		et_transfer_account_bank = (EditText) view.findViewById(R.id.et_transfer_account_bank);
		tv_transfer_bind_bank = (TextView) view.findViewById(R.id.tv_transfer_bind_bank);
		tv_transfer_account_remainmoney = (TextView)view.findViewById(R.id.tv_transfer_account_remainmoney);
		img_transfer_account_arrow = (ImageView) view.findViewById(R.id.img_transfer_account_arrow);
		tv_transfer_account_query_remainmoney = (TextView)view.findViewById(R.id.tv_transfer_account_query_remainmoney);
		tv_transfer_account_money = (TextView) view.findViewById(R.id.tv_transfer_account_money);
		et_transfer_account_money = (EditText) view.findViewById(R.id.et_transfer_account_money);
		tv_transfer_account_future_secret = (TextView)view.findViewById(R.id.tv_transfer_account_future_secret);
		et_transfer_account_future_secret = (FDTSecretEditView)view.findViewById(R.id.et_transfer_account_future_secret);
		btn_transfer2future = (Button)view.findViewById(R.id.btn_transfer2future);
		rlayout_transferhelp = (RelativeLayout) view.findViewById(R.id.rlayout_transferhelp);
		tv_transfer_account_query_remainmoney.setOnClickListener(this);
		btn_transfer2future.setOnClickListener(this);
		// The button starts disabled, and in this class only the text watcher enables it again,
		// after an edit to the money or password field.
		checkBtnEnable(false);
		rlayout_transferhelp.setOnClickListener(this);
		et_transfer_account_future_secret.addTextChangedListener(textWatcher);
		et_transfer_account_money.addTextChangedListener(textWatcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_transfer2future, container, false);
		initView(contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Shared by the money and password fields, so an edit to either re-runs the same check; the
	 * button is enabled only when checkTextNotEmpty returns exactly "ok".
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Example: an amount of "100" with a blank password returns the password-missing
			// message rather than "ok", so the button is disabled.
			String checkresult = checkTextNotEmpty();
            if("ok".equals(checkresult)){
                checkBtnEnable(true);
            }else{
            	checkBtnEnable(false);
            }

		}
	};
	@Override
	public void onDestroy() {
		// Both fields hold a reference to this watcher, so it is removed from each before the
		// fragment is destroyed.
		et_transfer_account_future_secret.removeTextChangedListener(textWatcher);
		et_transfer_account_money.removeTextChangedListener(textWatcher);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		 // One listener serves three views (transfer button, balance query text, help row), told
		 // apart by view id.
		 if(view.getId() == R.id.btn_transfer2future){
			submit();
		}else if (view.getId() == R.id.tv_transfer_account_query_remainmoney) {
			// A new popup is built on each click, inflated into a FrameLayout that fills the
			// dialog.
			final PopupDialog tDialog = new PopupDialog(getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar);
			FrameLayout tLayout = null;
			FrameLayout.LayoutParams tParams = null;
			tLayout = new FrameLayout(Fragment_transfer2future.this.getActivity());
			LayoutInflater.from(getActivity()).inflate(R.layout.popup_transfer_querybankaccount, tLayout);

			tParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			tDialog.setContent(tLayout, tParams, Gravity.CENTER);
			// The buttons come from the layout inflated into the dialog, so they can only be
			// looked up after setContent.
			Button btn_Cancel = (Button)tDialog.findViewById(R.id.btn_Cancel);
			Button btn_OK = (Button)tDialog.findViewById(R.id.btn_OK);
			btn_Cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tDialog.dismiss();
				}
			});
			btn_OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText secretEditText = (EditText)tDialog.findViewById(R.id.etfuture_secret);
					// A blank or whitespace-only password shows a toast and leaves the popup open;
					// otherwise the overlay is shown and the query is sent.
					if(secretEditText.getText().toString().trim().length() == 0){
						PromptToast.showResultMessage(getActivity(), R.string.transfer_account_hit_future_secret, false);
					}else{
						String futuresecret = secretEditText.getText().toString().trim();
						showProgressBar();
						MarketQuotes quotes = MarketQuotes.getInstance(AppSettings.Market.FC.name());
						// The callbacks only hide the overlay; the balance itself is shown by the
						// BankBalanceEvent handler.
						ForexApplication.getInstance2().getDataManager().getOrderManager().queryBankBalance(quotes, futuresecret, new PacketTimeoutQueue.TimeoutCallback() {
                            @Override
                            public void onStatusOK(BasePacket basePacket) {
                                hideProgressBar();
                            }

                            @Override
                            public void onTimeout() {
                                hideProgressBar();
                            }
                        });
						// The popup closes as soon as the query is sent, without waiting for the
						// answer.
						tDialog.dismiss();
					}
				}
			});
			tDialog.show();
			
		}else if (view.getId() == R.id.rlayout_transferhelp) {
			// The help row opens a help page in the current activity's web view.
			BaseApplication.getInstance().getCurrentActivity().openWebViewUrl("https://help.example/transfer-guide.shtml");
		}
	}
	
	private void showProgressBar(){
		BaseApplication.getInstance().getNetworkManager().showTransition(false);
	}
	private void hideProgressBar(){
		BaseApplication.getInstance().getNetworkManager().hideTransition();
	}

	@Override
	public void loginOK() {
		
	}
	/**
	 * Checks run in order (bound bank, amount, password), and the message of the first failing
	 * check is returned; the watcher only compares the result with "ok" and does not show the
	 * message.
	 */
	private String checkTextNotEmpty(){
		if (tv_transfer_bind_bank.getText().toString().equals(getResources().getString(R.string.transfer_account_nobindbank))) {
			return getResources().getString(R.string.transfer_account_bankisnull);
		}
		if(CommonUtils.StringChecks.isNullOrEmpty(et_transfer_account_money.getText().toString().trim())){
			return getResources().getString(R.string.transfer_account_moneyisnull);
		}
		if(CommonUtils.StringChecks.isNullOrEmpty(et_transfer_account_future_secret.getText().toString().trim())){
			return getResources().getString(R.string.transfer_account_futuresecretisnull);
		}
		return "ok";
	}
	private void checkBtnEnable(boolean enable){
		btn_transfer2future.setEnabled(enable);
	}
	/**
	 * 入金
	 */
	private void submit(){
		// The overlay is shown before parsing, so the parse-failure branch below has to hide it
		// again.
		showProgressBar();
		MarketQuotes quotes = MarketQuotes.getInstance(AppSettings.Market.FC.name());
		double money;
		try {
			// Double.parseDouble ignores surrounding spaces, so " 12.5 " gives 12.5; text such as
			// "." throws NumberFormatException, which hides the overlay, shows the amount message
			// and sends nothing.
			money = Double.parseDouble(et_transfer_account_money.getText().toString());
		} catch (NumberFormatException e) {
			hideProgressBar();
			PromptToast.showResultMessage(getActivity(), R.string.transfer_account_moneyisnull, false);
			return;
		}
		// The password is sent as typed, without the trim used by the popup query.
		String futuresecret = et_transfer_account_future_secret.getText().toString();
		// The outcome is shown by the BankToFutureEvent handler; these callbacks only clear the
		// overlay.
		ForexApplication.getInstance2().getDataManager().getOrderManager().requestBankToFutureTransfer(quotes, futuresecret, money, new PacketTimeoutQueue.TimeoutCallback() {
            @Override
            public void onStatusOK(BasePacket basePacket) {
                hideProgressBar();
            }

            @Override
            public void onTimeout() {
                hideProgressBar();
            }
        });
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Events posted while the fragment is paused do not reach its handlers.
		DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		DataManager.getInstance().getOrderManager().getEventBus().register(this);
	}
	/**
	 * Handles the bank-balance result. The overlay is hidden before the detached check, so it is
	 * cleared even when no activity is attached.
	 */
	public void onEvent(TradeCenter.BankBalanceEvent event) {
		hideProgressBar();
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (event.success) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Grouping by three with two decimals, e.g. 1234567.5 becomes "1,234,567.50"
					// and 0.5 becomes "0.50".
					DecimalFormat decimalFormat = new DecimalFormat(",##0.00");
					tv_transfer_account_query_remainmoney.setTextColor(getResources().getColor(R.color.color_FF1E1E1E));
					tv_transfer_account_query_remainmoney.setText(decimalFormat.format(event.amount));
					// The arrow is hidden once a balance is shown; a successful transfer shows it
					// again and resets the text to the query prompt.
					img_transfer_account_arrow.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PromptToast.showResultMessage(getActivity(), event.msg, false);
				}
			});
		}
	}
	/**
	 * Fills the bind-bank label with the bank name followed directly by the account, with no
	 * separator; checkTextNotEmpty compares this label with the no-bank text. The failure branch
	 * changes nothing.
	 */
	public void onEvent(TradeCenter.QueryBankEvent event) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (event.success) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_transfer_bind_bank.setTextColor(getResources().getColor(R.color.color_FF1E1E1E));
					tv_transfer_bind_bank.setText(event.bankName + event.bankAccount);
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						
				}
			});
		}
	}
	/**
	 * Clearing both fields on success fires the watcher, which disables the button again. The
	 * shown balance is reset to the query prompt because it is now out of date, and the futures
	 * account is queried again.
	 */
	public void onEvent(TradeCenter.BankToFutureEvent event) {
		// The overlay is hidden before the detached check, as in the balance handler.
		hideProgressBar();
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (event.success) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PromptToast.showResultMessage(getActivity(), R.string.transfer_account_success, true);
					et_transfer_account_future_secret.setText("");
					et_transfer_account_money.setText("");
					img_transfer_account_arrow.setVisibility(View.VISIBLE);
					tv_transfer_account_query_remainmoney.setText(getResources().getString(R.string.transfer_account_btn_query));
					tv_transfer_account_query_remainmoney.setTextColor(getResources().getColor(R.color.color_FFB2B2B2));
					// the futures account changed too: queried again, as the futures-to-bank page does,
					// so the available amount it shows is updated
					DataManager.getInstance().getOrderManager().queryTradingAccount(MarketQuotes.getInstance(AppSettings.Market.FC.name()), new PacketTimeoutQueue.TimeoutCallback() {
						@Override
						public void onStatusOK(BasePacket basePacket) {
						}

						@Override
						public void onTimeout() {
						}
					});
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PromptToast.showResultMessage(getActivity(), event.msg, false);
				}
			});
		}
	}

}
