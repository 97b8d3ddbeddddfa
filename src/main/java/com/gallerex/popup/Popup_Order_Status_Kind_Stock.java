/*
 * Order-status popup for stock-kind instruments. It picks the max-quantity title by order side. In
 * trader mode it hides the available-cash row and shows the remaining purchasing power row, the
 * latter only when the order is not a close order.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

public class Popup_Order_Status_Kind_Stock extends Popup_Order_Status {
	@Override
	protected int getMaxQuantityTitleRes(Context context, OrderInfo order) {
		int maxQuantityTitleRes;

		// SELL gets the sell title; BUY and any other side fall through to the buy title.
		switch (order.getSide()) {
		case SELL:
			maxQuantityTitleRes = R.string.order_max_quantity_title_sell;
			break;
		case BUY:
		default:
			maxQuantityTitleRes = R.string.order_max_quantity_title_buy;
			break;
		}

		return maxQuantityTitleRes;
	}

	public Popup_Order_Status_Kind_Stock(BaseFragment fragment, final OrderRecord orderRecord) {
		super(fragment, orderRecord);

		m_txQuoteBid.setFormat(FDTTextView.FORMAT.NONE);
		m_txQuoteAsk.setFormat(FDTTextView.FORMAT.NONE);
		m_fdtTvQuoteLast.setFormat(FDTTextView.FORMAT.NONE);
		m_fdtTvQuoteChg.setFormat(FDTTextView.FORMAT.NONE);
		// Only trader mode changes row visibility; otherwise the layout's own visibility stays.
		if( m_bTraderMode ){
			if( !m_bIsCloseOrder ){
				((LinearLayout)m_popup.getWindow().getDecorView().findViewById(R.id.llayout_remaining_purchasing_power_container)).setVisibility(View.VISIBLE);
			}
			((LinearLayout)m_popup.getWindow().getDecorView().findViewById(R.id.tv_available_cash_container)).setVisibility(View.GONE);
		}
	}

}
