/*
 * Wraps an inflated EditText, a clear button and an eye toggle into one password field.
 * onFinishInflate looks the three children up by id, so the layout must contain them, and every
 * setter and getText() needs that lookup to have run first. The eye toggle switches between masked
 * and plain text while keeping the selection. A text watcher shows the clear button only while
 * there is text. The public setters pass straight through to the inner EditText.
 */
package com.gallerex.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.forex.R;

public class PasswordEdit extends LinearLayout {
	private View clearButton;
	private EditText editText;
	private ImageView eyeButton;
	/**
	 * Starts false, so the field begins masked. It is flipped after each eye click.
	 */
	private boolean passwordVisible;

	public PasswordEdit(Context context) {
		super(context);
	}

	public PasswordEdit(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public PasswordEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PasswordEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Editable getText() {
		return editText.getText();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		editText = (EditText) findViewById(R.id.et_password);
		clearButton = findViewById(R.id.iv_clear);
		eyeButton = (ImageView) findViewById(R.id.iv_close_open_eye);

		// Hidden until the text watcher sees a non-empty value.
		clearButton.setVisibility(GONE);
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the text fires afterTextChanged, which hides the clear button again.
				editText.setText("");
			}
		});

		eyeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection is read before the transformation method is swapped, so
				// setSelection below can put it back.
				int startoffset = editText.getSelectionStart();
				int endOffset = editText.getSelectionEnd();
				// The icon and the mode are both chosen from the state before the click. When the
				// field is masked (false), it gets the open-eye icon and
				// HideReturnsTransformationMethod, so the text shows in plain form. The flag is
				// flipped only after both calls.
				eyeButton.setImageResource(passwordVisible ? R.drawable.closeeye : R.drawable.openeye);
				editText.setTransformationMethod(passwordVisible ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
				editText.setSelection(startoffset, endOffset);
				passwordVisible = !passwordVisible;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Reads the length of the EditText's current text, so both typing and the clear
				// button keep the button in sync.
				clearButton.setVisibility(editText.getText().length() > 0 ? VISIBLE : GONE);
			}
		});
	}

	public void setFilters(InputFilter[] filter) {
		editText.setFilters(filter);
	}

	public void setHint(int stringRes) {
		editText.setHint(stringRes);
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setInputType(int type) {
		editText.setInputType(type);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
		editText.setOnEditorActionListener(onEditorActionListener);
	}

}
