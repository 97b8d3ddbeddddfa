/*
 * Shows a full-screen translucent dialog that edits a copy of a source EditText's value and hands
 * the result back through a callback when its button is pressed. show() copies the source text
 * into the dialog's own field. Every text change then passes through the optional
 * TextChangedWatcher and is reshaped to keep a fixed prefix or postfix within seven characters.
 * When a CustomKeyboard is set, touches on the field are swallowed and the keyboard's keys edit
 * the text directly; show() attaches that keyboard view and the dismiss handler detaches it. A
 * prefix, postfix or watcher set before show() already shapes the copied initial text, because
 * show() writes it with setText.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.dialog.PopupDialog.DismissListener;
import com.gallerex.control.CustomKeyboard.CustomKeyboard;
import com.gallerex.forex.R;

public class Popup_Edit {

	public interface Popup_Edit_Callback
	{
		public void didClickedButton(EditText propertyEdit, String strValue);
	}

	/**
	 * Maximum characters in the edit field, enforced by the LengthFilter and also used to trim
	 * text before a postfix is appended.
	 */
	protected static final int N_LENGTH_INPUT_LIMIT 	= 7;

	public interface TextChangedWatcher
	{
		public String onTextChanged(EditText propertyEdit, String strValue);
	}

	private LinearLayout m_linear;
	private PopupDialog m_popup;
	private EditText m_edit;
	private Button m_btn;
	/**
	 * The field the popup was opened for; it is passed to the callback and the watcher, and is set
	 * to null on dismiss once setOnDismissListener has been called.
	 */
	private EditText m_srcEdit;
	private Rect m_rect = new Rect();
	private CustomKeyboard m_vInput = null;
	private Popup_Edit_Callback m_callback;
	private TextChangedWatcher m_textWatcher;
	private String m_strPrefix = "";
	private String m_strPostfix = "";

	public Popup_Edit(Context context) {
		m_popup = new PopupDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar, true);

		FrameLayout layout = new FrameLayout(context);

		LayoutInflater l = LayoutInflater.from(context);

		View view = l.inflate(R.layout.popup_edit, layout);

		m_linear = (LinearLayout) view.findViewById(R.id.popoup_edit_bottom_panel);

		m_btn = (Button) view.findViewById(R.id.popup_edit_btn);
		m_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The callback receives the source field and the formatted text, with any prefix
				// or postfix included; the dialog closes whether or not a callback is set.
				if( m_callback != null )
					m_callback.didClickedButton( m_srcEdit, m_edit.getText().toString() );
				m_popup.dismiss();
			}
		});

		m_edit = (EditText) view.findViewById(R.id.popup_edit_ed);
		m_edit.setSingleLine();
		m_edit.setTextColor(0xff000000);
		m_edit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		m_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(N_LENGTH_INPUT_LIMIT)});
		m_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				return;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				return;
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strResult = s.toString();

				// The watcher may replace the text before the prefix or postfix step, and it
				// receives the source field rather than the dialog's own field.
				if( m_textWatcher != null )
					strResult = m_textWatcher.onTextChanged(m_srcEdit, strResult);

				int nCursorPosition = strResult.length();
				if( m_strPrefix.length() > 0 )
				{
					// With prefix "$", typing a stray "$" after "$12" gives "$12$", which becomes
					// "$" + "12" = "$12"; plain "12" becomes "$12"; a lone "$" is left as is
					// because it already starts with the prefix.
					if( strResult.endsWith( m_strPrefix) && strResult.length() > 1 )
						strResult = m_strPrefix + strResult.replace(m_strPrefix, "");
					else if( !strResult.startsWith( m_strPrefix) )
						strResult = m_strPrefix + strResult;
					// With a prefix the cursor always goes to the end of the text.
					nCursorPosition = strResult.length();
				}
				else if( m_strPostfix.length() > 0 )
				{
					// With postfix "%": "12%3" loses its inner "%" and becomes "123%"; "1234567"
					// is cut to 7 - 1 = 6 characters, "123456%", and the cursor is put at 6, just
					// before the postfix.
					if( !strResult.endsWith( m_strPostfix) )
					{
						if( strResult.contains(m_strPostfix) && strResult.length() > 1)
							strResult = strResult.replace(m_strPostfix, "");
						if( strResult.length() + m_strPostfix.length() > N_LENGTH_INPUT_LIMIT )
							strResult = strResult.substring(0, N_LENGTH_INPUT_LIMIT - m_strPostfix.length());
						strResult = strResult + m_strPostfix;
					}
					nCursorPosition = strResult.length() - m_strPostfix.length();
				}

				// setText fires afterTextChanged again, so writing only when the text differs ends
				// the cycle on the second pass, which finds nothing to rewrite.
				if( !strResult.equals(s.toString()) )
					m_edit.setText(strResult);
				// Math.min keeps the cursor within the stored text, which the length filter can
				// leave shorter than the computed position.
				m_edit.setSelection(Math.min(nCursorPosition, m_edit.getText().length()));
			}
		});

		m_popup.initWindow();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		m_popup.setContent(layout, params, 1);
	}

	public void setButtonText(String strTile)
	{
		if( strTile != null )
			m_btn.setText(strTile);
	}

	public void setCallback (Popup_Edit_Callback callback)
	{
		m_callback = callback;
	}

	public void setEditTextBackground (int nDrawableID)
	{
		m_edit.setBackgroundResource( nDrawableID );
	}

	public void setEditTextBackgroundAndPadding (int nDrawableID, int nLeft, int nTop, int nRight, int nBottom)
	{
		m_edit.setBackgroundResource( nDrawableID );
		m_edit.setPadding(nLeft, nTop, nRight, nBottom);
	}

	public void setEditTextColor ( int nColor )
	{
		m_edit.setTextColor( nColor );
	}

	/**
	 * Null disables the field; otherwise touches are consumed so the system keyboard does not
	 * open, and the custom keyboard's keys edit the text instead.
	 */
	public void setInputView(CustomKeyboard vWidget)
	{
		m_vInput = vWidget;

		if( m_vInput == null ) {
			m_edit.setEnabled(false);
		} else {
			m_edit.setEnabled(true);
			m_edit.setOnTouchListener(new View.OnTouchListener() { // avoid keyboard
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			m_vInput.setKeyListener(new CustomKeyboard.KeyboardListener() {
				@Override
				public void DidClicked(String strString) {
					// "back" deletes the character before the cursor, or the selected range; with
					// "123" and the cursor at 2 the result is "13". Any other key string is
					// appended at the end regardless of the cursor, and each setText goes through
					// the formatting watcher.
					if(strString.equals("back")) {
						String strTxt = m_edit.getText().toString();
						int nCurStart = m_edit.getSelectionStart();
						int nCurEnd = m_edit.getSelectionEnd();
						if(strTxt.length() > 0) {
							if(nCurStart == nCurEnd) {
								// At position 0 nothing is removed, but the unchanged text is
								// still written back.
								if(nCurStart != 0)
									strTxt = strTxt.substring(0, nCurStart - 1) + strTxt.substring(nCurStart, strTxt.length());
							} else
								strTxt = strTxt.substring(0, nCurStart) + strTxt.substring(nCurEnd, strTxt.length());
							m_edit.setText(strTxt);
						}
					}
					else {
						String strTemp = m_edit.getText().toString();
						m_edit.setText( strTemp + strString);
					}
				}
			});
		}
	}

	public void setOnDismissListener(DismissListener pListener)
	{
		// Replaces any earlier dismiss listener on the dialog; detaching the keyboard and clearing
		// m_srcEdit happen only after this has been called.
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				m_srcEdit = null;
				m_linear.removeView( m_vInput );

				if( pListener != null ) {
					pListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Null becomes "", which turns the postfix step off; a non-empty prefix takes precedence over
	 * the postfix.
	 */
	public void setPostfixStr (String strValue)
	{
		if( strValue == null )
			m_strPostfix = "";
		else
			m_strPostfix = strValue;
	}

	/**
	 * Null becomes "", which turns the prefix step off.
	 */
	public void setPrefixStr (String strValue)
	{
		if( strValue == null )
			m_strPrefix = "";
		else
			m_strPrefix = strValue;
	}

	/**
	 * Null means full width and wrapped height. Otherwise rect.right and rect.bottom are used as
	 * width and height, not as edges, and left and top become margins; Rect(10, 20, 200, 50) gives
	 * a 200×50 field offset by 10 and 20.
	 */
	public void setRect(Rect rect) {
		m_rect = rect;

		RelativeLayout.LayoutParams params;
		if (m_rect == null)
		{
			params = new RelativeLayout.LayoutParams( new ViewGroup.MarginLayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT) );
		}
		else {
			params = new RelativeLayout.LayoutParams(
					new ViewGroup.MarginLayoutParams(m_rect.right, m_rect.bottom));
			params.setMargins(m_rect.left, m_rect.top, 0, 0);
		}
		m_edit.setLayoutParams(params);
	}

	public void setTextChangedWatcher (TextChangedWatcher watcher)
	{
		m_textWatcher = watcher;
	}

	public void show(EditText srcEdit) {
		m_srcEdit = srcEdit;
		// empty or zero values start with an empty field
		if(m_srcEdit.getText().toString().equals("") || m_srcEdit.getText().toString().equals("0") ||
				Float.valueOf(m_srcEdit.getText().toString()) == 0)
			m_edit.setText("");
		else
			m_edit.setText( m_srcEdit.getText().toString() );

		// The view is removed first because addView fails on a view that still has a parent from
		// an earlier show().
		if( m_vInput != null ) {
			m_linear.removeView( m_vInput );
			m_linear.addView( m_vInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		} else {
			m_edit.requestFocus();
		}
		m_popup.show();
	}

}
