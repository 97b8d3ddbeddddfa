/*
 * Bubble popup that shows the given content in a panel built from the standard up and down arrow
 * drawables and background, with the base class behaviour unchanged.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.View;

import com.gallerex.forex.R;

public class Popup_Bubble_Horizontal_Order extends Popup_Bubble {

    public Popup_Bubble_Horizontal_Order(Context context, View content) {
        super(context, content);
    }

    @Override
    protected Popup_Bubble_Panel createPopupPanel(Context context) {
        return new Popup_Bubble_Panel(context, R.drawable.pupup_bubble_arrow_up, R.drawable.pupup_bubble_arrow_down, R.drawable.popup_bubble_bg);
    }
}
