/*
 * Base for chat list rows: initView builds the child views, called by the one-argument
 * constructor, or by the other only when needInit is true; bind fills them per item.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.gallerex.thridparty.im.Data.ImDataPlaceholder;

public abstract class BaseRowView<T extends ImDataPlaceholder> extends RelativeLayout {
	
	abstract protected void initView(Context context);
	abstract public void bind(T data, boolean isScrolling);
	public BaseRowView(Context context) {
		super(context);
		initView(context);
	}
	public BaseRowView(Context context, boolean needInit) {
		super(context);
		if(needInit) {
			initView(context);
		}
	}
}
