/*
 * Centred date separator row. initView builds one white, padded TextView on a date background, and
 * bind only copies the message's time text into it.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.DateMessage;

public class DateMessageView extends TextBaseView<DateMessage> {

	private static int padding = 0;

	public DateMessageView(Context context) {
		super(context);
	}

	static {
		// Computed once when the class loads and shared by every instance.
		padding = (int) CommonUtils.dpToPx(10.0F);
	}

	@Override
	protected void initView(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.im_msg_date_bg);
		textView.setPadding(padding, 0, padding, 0);
		textView.setGravity(Gravity.CENTER);

		// The size is given in raw pixels derived from 10 dp, so the user's font scale is not
		// applied.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(10.0F));
		addView(textView, layoutParams);
		// An empty listener still makes the row clickable, so taps are consumed here instead of
		// reaching the parent.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void bind(DateMessage message, boolean isMyMessage2) {
		textView.setText(message.getTimeText());
	}

}
