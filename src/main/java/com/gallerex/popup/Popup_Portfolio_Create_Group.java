/*
 * Dialog for entering a new portfolio group name or editing an existing one. A text watcher
 * filters each edit, counts a weighted length against a limit, and drives the error row and the OK
 * button state. OK re-checks length and emptiness and reports the trimmed name through
 * Popup_Create_Group_Callback; Cancel reports false with an empty name. One of the show overloads
 * must be called first, to set the title, the initial text, the error strings and the original
 * name used for the unchanged-name check.
 */
package com.gallerex.popup;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.EditText.FDTEditText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

public class Popup_Portfolio_Create_Group {
	private FDTEditText m_edText;
	private PopupDialog m_popup;
	private Button m_btnOK;
	private LinearLayout m_layout;
	private FDTTextView m_tvNumber1;
	private FDTTextView m_tvNumber2;
	private FDTTextView m_tvNumber3;
	private String lastResult = "";
	private int m_nWordLimit;
	private TextView m_tvExceed;
	private TextView m_tvTitle;
	private Popup_Create_Group_Callback m_callback;
	private Context m_context;
	/**
	 * Matches any character that is not an ASCII letter, an ASCII digit or in the CJK ideograph
	 * range given in the pattern; the watcher removes every such character from the input.
	 */
	private static final String VALId_REG = "[^a-zA-Z0-9\u4e00-\u9fa5]";
	private String m_exceed_words_limit_error = ""; 
	private String m_contentEmptyError = null;
	private String m_changeNameCopy = null;

	/**
	 * Ignores its argument and measures the field itself. If the text carries any CharacterStyle
	 * span, it returns -1 without touching the counter. Otherwise each character whose
	 * default-charset encoding exceeds two bytes counts 2 and every other character counts 1, and
	 * the total is nBytes / lang.getBytes() + nBytes % lang.getBytes(). Example: "ab" plus one
	 * three-byte ideograph gives nBytes 4; with getBytes() 2 that is 2 + 0 = 2, with 3 it is 1 + 1
	 * = 2. The result is shown in m_tvNumber1.
	 */
	private int checkWordingCount(Editable s) {
		int nTotalCount = 0;
		int nBytes = 0;
		CharacterStyle[] spans = m_edText.getText().getSpans(0, m_edText.getText().length(),
				CharacterStyle.class);
		if (spans.length > 0) {
			nTotalCount = -1;
		} else {
			AppSettings.Language lang = AppSettings.getLanguage2();
			String str = m_edText.getText().toString();
			for (int i = 0; i < str.length(); i++) {
				int bytes = Math.abs(Character.valueOf(str.charAt(i)).toString().getBytes().length);
				if (bytes > 2)
					nBytes += 2;
				else
					nBytes++;
			}

			nTotalCount += nBytes / lang.getBytes() + nBytes % lang.getBytes();
			if (nTotalCount < 0)
				nTotalCount = 0;
			m_tvNumber1.setText(nTotalCount + "");
		}
		return nTotalCount;
	}

	public Popup_Portfolio_Create_Group(Context con) {
		m_context = con;
		m_popup = new PopupDialog(con, android.R.style.Theme_Translucent_NoTitleBar);
		m_popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final FrameLayout rootLayout = new FrameLayout(con);
		View v = LayoutInflater.from(con).inflate(R.layout.popup_portfolio_create_group, rootLayout);
		m_layout = (LinearLayout) v.findViewById(R.id.exceed_layout);
		m_tvExceed = (TextView) v.findViewById(R.id.tvExceed);
		m_tvTitle = (TextView) v.findViewById(R.id.textView1);
		m_tvNumber1 = (FDTTextView) v.findViewById(R.id.tvNumber1);
		m_tvNumber2 = (FDTTextView) v.findViewById(R.id.tvNumber2);
		m_tvNumber3 = (FDTTextView) v.findViewById(R.id.tvNumber3);
		// The limit is parsed from the text the layout puts in m_tvNumber3, falling back to 6 when
		// that view is missing.
		if( m_tvNumber3 != null ){
			m_nWordLimit = Integer.valueOf(m_tvNumber3.getText().toString()).intValue();
		} else {
			m_nWordLimit = 6;
		}
		m_edText = (FDTEditText) v.findViewById(R.id.etPort_Group);
		m_edText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
				String result = arg0.toString();
				// When filtering changes the text, setText re-enters this watcher with the
				// filtered string. That string then equals lastResult and takes the else branch,
				// and afterwards the cursor is moved back to the end.
				if(result.length() > 0 && !lastResult.equals(result)) {
					m_layout.setVisibility(View.VISIBLE);
					disableConfirmButton();
					lastResult = result.replaceAll(VALId_REG, "");;
					if (!lastResult.equals(result)) {
						m_edText.setText(lastResult);
						m_edText.requestFocus();
						CharSequence text = m_edText.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				} else {
					m_layout.setVisibility(View.GONE);
					enableConrirmButton();
				}
				
				// This check runs after the filter step and overrides the row visibility and
				// button state set above, so the final state depends on length. Over the limit,
				// the error is shown; otherwise OK is enabled only for non-empty text.
				if (checkWordingCount(arg0) > m_nWordLimit) {
					m_layout.setVisibility(View.VISIBLE);
					m_tvExceed.setText(m_exceed_words_limit_error);
					disableConfirmButton();
				} else {
					m_layout.setVisibility(View.GONE);
					int color = m_context.getResources().getColor(R.color.sys_grey);
					m_tvNumber1.setTextColor(color);
					m_tvNumber2.setTextColor(color);
					m_tvNumber3.setTextColor(color);
					if (arg0.length() > 0) {
						enableConrirmButton();
					} else {
						disableConfirmButton();
					}
				}
			}
		});
		Button mButtonCancel = (Button) v.findViewById(R.id.btn_Port_Cancel);
		mButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_callback != null) {
					m_callback.onEditGroupName(false, "");
				}
				m_popup.dismiss();
			}
		});
		m_btnOK = (Button) v.findViewById(R.id.btn_Port_OK);
		m_btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Re-setting the field to its own plain string drops any styling spans, so the
				// count below measures characters instead of returning -1. It also runs the
				// watcher again.
				m_edText.setText(m_edText.getText().toString());
				if (checkWordingCount(m_edText.getText()) > m_nWordLimit) {
					m_layout.setVisibility(View.VISIBLE);
					m_tvExceed.setText(R.string.portfolio_word_limit);
					m_tvNumber1.setTextColor(m_context.getResources().getColor(R.color.password_reset_repeat_error));
					m_tvNumber2.setTextColor(m_context.getResources().getColor(R.color.password_reset_repeat_error));
					m_tvNumber3.setTextColor(m_context.getResources().getColor(R.color.password_reset_repeat_error));
					m_btnOK.setEnabled(false);
				} else {
					String s = m_edText.getText().toString().trim();
					// A blank or whitespace-only name shows the custom empty message when one was
					// supplied, otherwise the default one, and keeps the dialog open.
					if (s.length() == 0) {
						m_layout.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(m_contentEmptyError)) {
							m_tvExceed.setText(R.string.portfolio_group_name_empty);
						} else {
							m_tvExceed.setText(m_contentEmptyError);
						}
					} else {
						m_layout.setVisibility(View.GONE);
						m_tvNumber1.setTextColor(m_context.getResources().getColor(R.color.sys_grey));
						m_tvNumber2.setTextColor(m_context.getResources().getColor(R.color.sys_grey));
						m_tvNumber3.setTextColor(m_context.getResources().getColor(R.color.sys_grey));
						m_btnOK.setEnabled(true);
						// dismiss popup without notifying the callback if the name is unchanged
						if( m_changeNameCopy != null && m_changeNameCopy.equals(s) ){
							Popup_Portfolio_Create_Group.this.m_popup.dismiss();
						} else {
							if (m_callback != null) {
								m_callback.onEditGroupName(true, s);
							}
							m_popup.dismiss();
						}	
					}
				}
			}
		});
		// Called once here, so OK starts dimmed and disabled until the watcher sees acceptable
		// text.
		disableConfirmButton();
		m_popup.initWindow();
		m_popup.setContent(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), 1);
	}

	private void disableConfirmButton() {
		m_btnOK.setAlpha(0.5f);
		m_btnOK.setEnabled(false);
	}

	private void enableConrirmButton() {
		m_btnOK.setAlpha(1.0f);
		m_btnOK.setEnabled(true);
	}

	public void setCallback(Popup_Create_Group_Callback callback) {
		this.m_callback = callback;
	}

	public void show(String groupName) {
		m_exceed_words_limit_error = m_popup.getContext().getString(R.string.portfolio_word_limit);
		
		// A null or empty name opens in create mode. Any other value opens in edit mode and is
		// copied to m_changeNameCopy, so confirming it unchanged just closes the dialog.
		if (groupName == null || groupName.equals("")) {
			m_tvTitle.setText(R.string.portfolio_create_group);
			m_edText.setText("");
		} else {
			m_tvTitle.setText(R.string.portfolio_edit_group);
			m_edText.setText(groupName);
			m_changeNameCopy = new String(groupName.getBytes());
		}
		m_popup.show();
		// Posted so the keyboard toggle and the cursor move run after the dialog has been shown.
		m_edText.post(new Runnable() {
			@Override
			public void run() {
				moveCursorToLast();
			}
		});
	}
	
	private void moveCursorToLast() {
		// Toggle the soft keyboard and move the cursor to the end of the text.
		InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		m_edText.requestFocus();
		CharSequence text = m_edText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	public void show(String title, String content, int wordLimitErrorRes, int emptyErrorRes) {
		m_exceed_words_limit_error = m_popup.getContext().getString(wordLimitErrorRes);
		m_contentEmptyError = m_popup.getContext().getString(emptyErrorRes);
		m_tvTitle.setText(title);
		m_edText.setText(content);
		// content must not be null, since its bytes are read to make the unchanged-name copy.
		m_changeNameCopy = new String(content.getBytes());
		m_popup.show();
		m_edText.post(new Runnable() {
			@Override
			public void run() {
				moveCursorToLast();
			}
		});
	}

	public interface Popup_Create_Group_Callback {
		public void onEditGroupName(boolean yesno, String groupName);
	}
}
