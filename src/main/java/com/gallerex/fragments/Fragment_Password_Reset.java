/*
 * Lets a signed-in user change their password. Three input rows are checked locally when Save is
 * pressed; if all checks pass, a change request goes to the data manager's store while a
 * transition is shown. The result comes back later as a LoginCenter.LoginResultEvent on the
 * store's event bus, which this fragment hears only between onResume and onPause. onEvent then
 * navigates back, shows a result dialog and, on success, writes the password held in m_NewPass
 * into the store, so later old-password checks use it. A one-time layout listener hides Save when
 * its bottom edge reaches the screen height.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Fragment_Password_Reset extends BaseFragment {
	private EditText m_edtOldPass;
	private FDTTextView m_tvOldPassErrMsg;
	private EditText m_edtNewPass;
	private FDTTextView m_tvNewPassErrMsg;
	private EditText m_edtRepeatPass;
	private FDTTextView m_tvRepeatPassErrMsg;
	private Button m_btnSave;
	private Bundle m_bundlleLoginInfo = null;
	/**
	 * Full display height in pixels, read in onCreate and compared with the Save button's bottom
	 * edge in the layout listener added in onStart.
	 */
	private int m_screenHeight = 0;
	/**
	 * Stays true until the first onStart, so the layout listener is added once per fragment
	 * instance even though onStart runs again after each return to the foreground.
	 */
	private boolean m_bIsCreate = true;
	/**
	 * New password saved when the request is sent, because the result arrives later by event and
	 * only then is it written to the store.
	 */
	private String m_NewPass;
	
	/**
	 * Exact, case-sensitive comparison of the new and repeated entries; compareTo returns 0 only
	 * for equal strings.
	 */
	private boolean checkIfPasswordMatch()
	{
		return m_edtNewPass.getText().toString().compareTo(m_edtRepeatPass.getText().toString()) == 0 ? true : false;
	}
	
	/**
	 * Compares the typed old password with the one the store currently holds, which onEvent
	 * replaces after a successful change.
	 */
	private boolean checkOldPasswordCorrect()
	{
		return m_edtOldPass.getText().toString().compareTo(ForexApplication.getInstance2().getDataManager().getStore().getPassword()) == 0 ? true : false;
	}
	
	/**
	 * Each password row is an included layout with the same child ids, so the edit text and error
	 * label are looked up inside that row's container. A lookup from the root would return the
	 * first row's children for all three.
	 */
	private void findAllViewId(View view) {
		View oldPass = view.findViewById(R.id.pass_reset_layout_old_pass);
		m_edtOldPass = (EditText)oldPass.findViewById(R.id.fdt_edittext);
		m_tvOldPassErrMsg = (FDTTextView)oldPass.findViewById(R.id.fdt_tv_error_msg);
		
		View newPass = view.findViewById(R.id.pass_reset_layout_new_pass);
		m_edtNewPass = (EditText)newPass.findViewById(R.id.fdt_edittext);
		m_tvNewPassErrMsg = (FDTTextView)newPass.findViewById(R.id.fdt_tv_error_msg);
		
		View repeatPass = view.findViewById(R.id.pass_forget_layout_repeat_pass);
		m_edtRepeatPass = (EditText)repeatPass.findViewById(R.id.fdt_edittext);
		m_tvRepeatPassErrMsg = (FDTTextView)repeatPass.findViewById(R.id.fdt_tv_error_msg);
		
		m_btnSave = (Button) view.findViewById(R.id.resetPassword_btn_save);
	}
	
	private void finishResetPassword() {
		BaseApplication.getInstance().getNetworkManager().hideTransition();
	}
	
	/**
	 * Sets the hint, the password input type and a hidden error label for all three rows; only the
	 * new-password field gets a length limit.
	 */
	private void initControls() {
		m_edtOldPass.setHint(BaseApplication.getInstance().getResources().getString(R.string.password_reset_old_pass));
		m_edtOldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		m_tvOldPassErrMsg.setVisibility(View.INVISIBLE);

		m_edtNewPass.setHint(BaseApplication.getInstance().getResources().getString(R.string.password_reset_new_pass));
		m_edtNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		InputFilter[] fArray = new InputFilter[1];
		// Caps typing at 12 characters. Together with the minimum of 8 checked in
		// requestResetPassword, a new password must be 8 to 12 characters long.
		fArray[0] = new InputFilter.LengthFilter(12);
		m_edtNewPass.setFilters(fArray);
		m_tvNewPassErrMsg.setVisibility(View.INVISIBLE);
		
		m_edtRepeatPass.setHint(BaseApplication.getInstance().getResources().getString(R.string.password_reset_repeat_pass));
		m_edtRepeatPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		m_tvRepeatPassErrMsg.setVisibility(View.INVISIBLE);
		// The repeat row's error text is set only here; setRepeatPasswordError and
		// setRepeatPasswordNorml just toggle its visibility.
		m_tvRepeatPassErrMsg.setText(BaseApplication.getInstance().getResources().getString(R.string.password_reset_error_msg));
		
		// Tapping the repeat field after a mismatch clears it and restores the normal hint colour.
		m_edtRepeatPass.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setRepeatPasswordNorml();
			}
		});
		
		m_btnSave.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				requestResetPassword();				
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: any empty field, a new password
	 * shorter than 8, a mismatch with the repeat entry, then a wrong old password. For example, a
	 * correct old password with new "abcd1234" and repeat "abcd1235" passes the length check but
	 * fails the match, so the repeat row is cleared and marked instead of a dialog being shown.
	 */
	private void requestResetPassword() {
		String oldPass = m_edtOldPass.getText().toString();
		String newPass = m_edtNewPass.getText().toString();
		String repeatPass = m_edtRepeatPass.getText().toString();
		if (oldPass.isEmpty() || newPass.isEmpty() || repeatPass.isEmpty()) {
			String str = BaseApplication.getInstance().getString(R.string.password_reset_error_msg_empty_pass);
			showResultDialog(str, false);
		}
		else {
			if (newPass.length() < 8) {
				String str = BaseApplication.getInstance().getString(R.string.sign_up_err_pw_simple);
				showResultDialog(str, false);
			}
			else if (!checkIfPasswordMatch()) {
				setRepeatPasswordError();
			}
			else if (!checkOldPasswordCorrect()) {
				String str = BaseApplication.getInstance().getString(R.string.password_reset_error_msg_pass_error);
				showResultDialog(str, false);
			}
			else {
				// This transition is hidden by finishResetPassword when the success dialog's
				// button is pressed.
				ForexApplication.getInstance2().getNetworkManager().showTransition(false);
				m_NewPass = newPass;
				ForexApplication.getInstance2().getDataManager().getStore().changeOwnPassword(oldPass, newPass, false);
			}
		}
	}

	public void initTitleBar(View view) {
		TitleBarHelper.setupTitleBar(view, R.string.password_reset_main_title);
	}

	@Override
	public void loginOK() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_bundlleLoginInfo = getArguments();

		DisplayMetrics metrics = new DisplayMetrics();
		BaseApplication.getInstance().getCurrentActivity().getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
		m_screenHeight = metrics.heightPixels;	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.password_reset_main, container,
				false);
		initTitleBar(view);
		findAllViewId(view);
		initControls();
		return view;
	}
	
	/**
	 * Clears the repeat entry and copies the old-password field's hint colours back, undoing the
	 * error colour set by setRepeatPasswordError.
	 */
	void setRepeatPasswordNorml() {
		m_edtRepeatPass.setText("");		
		m_edtRepeatPass.setHintTextColor(m_edtOldPass.getHintTextColors());
		m_tvRepeatPassErrMsg.setVisibility(View.INVISIBLE);
	}
	
	private void setRepeatPasswordError() {
		m_edtRepeatPass.setText("");
		m_edtRepeatPass.setHintTextColor(BaseApplication.getInstance().getResources().getColor(R.color.password_reset_repeat_error));
		m_tvRepeatPassErrMsg.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * When result is true, errMsg is ignored and the fixed success text is shown. The single
	 * button dismisses the dialog and, only on success, calls finishResetPassword.
	 */
	private void showResultDialog(String errMsg, final boolean result) {
        String msg;
        if (result) {
            msg = BaseApplication.getInstance().getResources().getString(R.string.password_reset_success);
        } else {
            msg = errMsg;
        }
        
        BaseActivity.DialogOption t = new BaseActivity.DialogOption(
                BaseApplication.getInstance().getResources().getString(R.string.verify_button_positive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (result) {
                        	finishResetPassword();
                        }
                    }
                });
        BaseApplication.getInstance().getCurrentActivity().showMessage(null, msg, Gravity.CENTER, t, null);
    }
	
	/**
	 * Called through the store's event bus and handles only change-password results. The work is
	 * posted to the UI thread because it touches views and dialogs.
	 */
	public void onEvent(final LoginCenter.LoginResultEvent event) {
		if (event.type == LoginCenter.AccountEventType.CHANGE_PASSEORD) {			
        	getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ForexApplication.getInstance2().getNetworkManager().navigateBack();
					showResultDialog(event.message, event.success);
					if (event.success) {
						// Updating the stored password after success makes checkOldPasswordCorrect
						// accept the new password on the next attempt.
						ForexApplication.getInstance2().getDataManager().getStore().setPassword(m_NewPass);
					}
				}
			});			        	                        
		}
	}
	
	@Override
	public void onPause() {
		// Unregistering here pairs with the registration in onResume, so password results are
		// received only while the fragment is in the foreground.
		ForexApplication.getInstance2().getDataManager().getStore().getEventBus()
				.unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ForexApplication.getInstance2().getDataManager().getStore().getEventBus()
				.register(this);

	}
	
	@Override
	public void onStart() {
		super.onStart();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();		
		if (m_bIsCreate) {
			final View contentView = this.getView().findViewById(R.id.resetPassword_container);
			ViewTreeObserver vto = contentView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override				
				public void onGlobalLayout() {
					int locations[] = new int[2];
					m_btnSave.getLocationOnScreen(locations);
					Rect r = new Rect(locations[0], locations[1], locations[0] + m_btnSave.getWidth(), locations[1] + m_btnSave.getHeight());
					// The button is hidden only when its bottom edge equals the screen height
					// exactly. For example, on a 1920-pixel screen a 120-pixel button at y 1800
					// ends at 1920 and is hidden, while one at y 1700 stays visible. The check
					// reruns on every layout pass.
					if (r.bottom != m_screenHeight) {
						m_btnSave.setVisibility(View.VISIBLE);				
					} else {
						m_btnSave.setVisibility(View.INVISIBLE);				
					}
				}
			});	
			m_bIsCreate = false;
		}
	}
}
