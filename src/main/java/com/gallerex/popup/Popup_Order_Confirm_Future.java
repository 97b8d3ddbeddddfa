/*
 * Adds nothing to Popup_Order_Live_Quick; its constructor passes the context on.
 */
package com.gallerex.popup;

import android.content.Context;

public class Popup_Order_Confirm_Future extends Popup_Order_Live_Quick {

	/**
	 * 构造函数
	 */
	public Popup_Order_Confirm_Future(Context context) {
		super(context);
	}
	
}
