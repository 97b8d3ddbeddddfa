/*
 * Two-option photo menu on top of Popup_Base. show stores the callback and opens the dialog.
 * Tapping either option passes that option's displayed label text to the callback and then
 * dismisses. Tapping the surrounding root view dismisses with no callback.
 */
package com.gallerex.popup;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.gallerex.forex.R;

public class Popup_Photo_Selector extends Popup_Base {

	private TextView m_tvUpload;
	private TextView m_tvRemove;
	private OnItemClick m_callback;

	@Override
	protected int getMainViewID() {
		return R.layout.popup_photo_selector;
	}

	@Override
	protected void initView(final View v) {

		m_tvUpload = (TextView) v.findViewById(R.id.popup_photo_selector_btn_upload);
		m_tvRemove = (TextView) v.findViewById(R.id.popup_photo_selector_btn_remove);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissDialog();
			}
		});
		
		m_tvUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(m_callback != null){
					// The callback tells the two options apart only by their label text, so
					// changing the string resources changes what callers receive.
					m_callback.onItemClick(m_tvUpload.getText().toString());
				}
				dismissDialog();
			}
		});
		
		m_tvRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(m_callback != null){
					m_callback.onItemClick(m_tvRemove.getText().toString());
				}
				dismissDialog();
			}
		});

	}

	@Override
	protected void onDismiss(DialogInterface arg0) {
	}

	public void show(OnItemClick callback) {
		m_callback = callback;
		showDialog();
	}

	public interface OnItemClick {
		public void onItemClick(String text);
	}
}
