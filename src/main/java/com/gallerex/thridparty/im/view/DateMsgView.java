/*
 * Renders a centered date or system notice in the chat list. A small light-gray time label sits on
 * top, and a white content label with a bubble background is centered below it. initView creates
 * both labels and positions them with RelativeLayout rules. bind later fills them from a
 * SystemMessage, so initView must have run before bind.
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
import com.gallerex.thridparty.im.Data.SystemMessage;

public class DateMsgView extends TextBaseView<SystemMessage> {
    /**
     * Shared inner padding in pixels, set once to 10dp by the static block below. It also sets the
     * content label's margins.
     */
    protected static int padding = 0;
    protected static int spacing = 0;

    private TextView timeView;

    static {
        DateMsgView.padding = (int) CommonUtils.dpToPx(10);
    }

    public DateMsgView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        textView = new TextView(context);
        timeView = new TextView(context);

        textView.setId(R.id.im_msg_content);
        // The time label needs this id because the content label's BELOW rule refers to it.
        timeView.setId(R.id.im_msg_time);

        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(10));
        timeView.setTextColor(Color.LTGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(10));
        textView.setBackgroundResource(R.drawable.im_msg_date_bg);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeView.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With padding at 10dp this gives 20dp on each side and 10dp above, which separates the
        // time from the bubble.
        lp.setMargins(padding * 2, padding, padding * 2, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, R.id.im_msg_time);
        textView.setLayoutParams(lp);
        addView(timeView);
        addView(textView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void bind(SystemMessage msg, boolean isSeparatorVisible) {
        // The separator flag is not used; only the content text and the time text change.
        textView.setText(msg.getContent3());
        timeView.setText(msg.getTimeText());
    }
}
