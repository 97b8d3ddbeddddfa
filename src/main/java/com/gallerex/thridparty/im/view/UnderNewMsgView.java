/*
 * Shows a separator row for a NewMessageSeparator that is built entirely from a layout, so bind
 * has nothing to fill.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.NewMessageSeparator;

public class UnderNewMsgView extends TextBaseView<NewMessageSeparator> {
    private static int spacing = 0;
    private View layoutView;

    static {
        UnderNewMsgView.spacing = (int) CommonUtils.dpToPx(10);
    }

    public UnderNewMsgView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // With attachToRoot true, the layout's children go straight into this view, and the
        // returned value is this view itself.
        layoutView = LayoutInflater.from(context).inflate(R.layout.msg_view_undernewmsg, this, true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void bind(NewMessageSeparator msg, boolean isSeparatorVisible) {
    }
}
