/*
 * Asks the user to confirm a quick order in a full-screen translucent dialog and submits it to the
 * order manager only when confirm is pressed. show() stores the order and fills the message from a
 * string resource with the order type, the quantity and the side; LIMIT and Compete_Limit orders
 * show the caller's label in place of the type name.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.forex.R;

public class Popup_Fast_Trade_Confirm {

	private Context m_context;
	protected PopupDialog m_popup;

	private TextView	m_TvConfirmMsg;

	private OrderInfo m_Order;

	public Popup_Fast_Trade_Confirm(Context context) {
		m_context = context;

		m_popup = new PopupDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);

		FrameLayout layout = new FrameLayout(context);

		LayoutInflater l = LayoutInflater.from(context);
		View view = l.inflate(R.layout.popup_fast_trade_confirm, layout);

		m_TvConfirmMsg = (TextView)view.findViewById(R.id.confirm_msg);
		// Confirm, close and the outer area share one listener: every click dismisses, and only
		// confirm enters the order.
		view.findViewById(R.id.confirm).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.close).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.outer).setOnClickListener(mOnClickListener);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		m_popup.setContentView(layout, params);
	}

	private void confirmOrder() {
		// Submits the order most recently passed to show().
		DataManager.getInstance().getOrderManager().enterOrder(m_Order);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.confirm) {
				confirmOrder();
			}
			m_popup.dismiss();
		}
	};

	public void show(OrderInfo order, String strLimitString) {
		m_Order = order;
		String strOrderType;
		if(order.getOrderType() == OrderInfo.OrderType.LIMIT || order.getOrderType() == OrderInfo.OrderType.Compete_Limit)
			strOrderType = strLimitString;
		else
			strOrderType = order.getOrderType().ToShowString();
		String min = m_context.getResources().getString(R.string.symbol_detail_fast_order_confirm_msg,
				strOrderType, String.valueOf(order.getQuantity()), order.getSide().ToShowString(true));
		m_TvConfirmMsg.setText(min);
		m_popup.show();
	}

}
