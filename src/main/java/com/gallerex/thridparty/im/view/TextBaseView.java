/*
 * Adds a shared textView to BaseRowView and passes the init choice through; textView stays null
 * unless a subclass assigns it.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.widget.TextView;

import com.gallerex.thridparty.im.Data.MessageItem;

public abstract class TextBaseView<T extends MessageItem> extends BaseRowView<T> {

    protected TextView textView;

    public TextBaseView(Context context) {
        super(context);
    }

    public TextBaseView(Context context, boolean init) {
        super(context, init);
    }
}
