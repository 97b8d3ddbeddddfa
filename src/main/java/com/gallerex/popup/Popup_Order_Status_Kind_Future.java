/*
 * Order-status popup for futures-kind instruments, built on Popup_Order_Status. When an account
 * report exists, its cash ratio is set and the order is a buy, three paths cap the buy amount by
 * the instrument updater's total quantity: the quantity check, the max-quantity setter and the
 * max-quantity event. On the sell side, the max quantity can instead grow by a closable buy
 * position. Quote updates are routed by field id to the popup's quote views.
 */
package com.gallerex.popup;

import android.content.res.Resources;
import android.widget.TextView;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;

import java.util.ArrayList;

public class Popup_Order_Status_Kind_Future extends Popup_Order_Status {
	@Override
	protected int getViewSubOptionResId() {
		return R.layout.order_sub_option_kind_fc;
	}

	/**
	 * Only the bid, ask, last and change views are switched to FORMAT.NONE; the change-percent and
	 * limit views keep the base class format. The order-unit label is filled from the quote's
	 * market unit position unit.
	 */
	public Popup_Order_Status_Kind_Future(BaseFragment fragment, final OrderRecord orderRecord) {
		super(fragment, orderRecord);

		m_txQuoteBid.setFormat(FDTTextView.FORMAT.NONE);
		m_txQuoteAsk.setFormat(FDTTextView.FORMAT.NONE);
		m_fdtTvQuoteLast.setFormat(FDTTextView.FORMAT.NONE);
		m_fdtTvQuoteChg.setFormat(FDTTextView.FORMAT.NONE);

		((TextView) m_popup.getWindow().getDecorView().findViewById(R.id.order_layout_order_unit)).setText(orderRecord.quote
				.getMarketUnit().getOrder().getPositionUnit());
		
	}

	@Override
	protected boolean customIsValidQuantity(OrderInfo.OrderSide side, long quantity) {
		boolean bValid = true;
		Account report = getAccountReport();

		if (report != null) {
			if (report.isCashRatioSet()) {
				if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
					PositionManager manager = m_Order.getInstrument().getUpdater();
					if (quantity > manager.getTotalQuantity()) {
						Resources res = BaseApplication.getInstance().getResources();
						ArrayList<BaseActivity.DialogButton> btns = new ArrayList<BaseActivity.DialogButton>();
						btns.add(new BaseActivity.DialogButton(res.getString(R.string.sys_ok), "1", null));

						BaseApplication.getInstance()
								.getCurrentActivity()
								.showMessage(
										res.getString(R.string.sys_error),
										res.getString(R.string.order_max_quantity_fail_buy_lot_size_exceeded), btns);
						bValid = false;
					}

				}
			}
		}
		return bValid;
	}

	@Override
	protected void setMaxQuantity(long qty) {
		Account report = getAccountReport();
		if (report != null) {
			if (report.isCashRatioSet()) {
				if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {

					// For a buy with a cash ratio set, qty is capped by the updater's total, then
					// the order's current quantity and the account net position are added, and the
					// result is clamped at zero. Example: qty 10, total 4, order quantity 2 and
					// net position -8 give 4 + 2 - 8 = -2, so 0 is passed on.
					long maxQty = Math.min(qty, m_Order.getInstrument().getUpdater().getTotalQuantity());
					long maxExtraQty = m_Order.getQuantity();

					long maxWithNetPosition = maxQty + maxExtraQty + report.getNetPosition(m_Order.getInstrument());


					qty = maxWithNetPosition < 0 ? 0 : maxWithNetPosition;

				} else {
					// For any non-buy side, the total is added when the position can close and its
					// dominant side is BUY, so qty 10 with a total of 4 becomes 14.
					PositionManager m = m_Order.getInstrument().getUpdater();
					if (m.canClose() && m.getDominantSide() == OrderInfo.OrderSide.BUY) {
						qty += m.getTotalQuantity();
					}
				}

				super.setMaxQuantity(qty);
			} else {
				super.setMaxQuantity(qty);
			}

		} else {
			super.setMaxQuantity(qty);
		}
	}

	@Override
	public void onEventMainThread(Account.MaxOrderQtyEvent evt) {
		Account report = getAccountReport();

		if (report != null) {
			if (report.isCashRatioSet()) {
				if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
					// The event's quantity is overwritten in place before the base handler sees
					// it.
					evt.quantity = Math.min(evt.quantity, m_Order.getInstrument().getUpdater().getTotalQuantity());
				}
			}
		}
		super.onEventMainThread(evt);
	}

	@Override
	protected void updateQuote(final int qok, final String strValue, final AppDefine.ColorDef fcor, final AppDefine.ColorDef bcor) {
		FDTTextView tv = null;
		// qok is the quote field id
		switch (qok) {
		case 132:
			tv = m_txQuoteBid;
			break;
		case 133:
			tv = m_txQuoteAsk;
			break;
		case 31:
			tv = m_fdtTvQuoteLast;
			break;
		case 20004:
			tv = m_fdtTvQuoteChg;
			break;
		case 20005:
			tv = m_fdtTvQuoteChgPct;
			break;
		case 1149:
			tv = m_txtUpLimit;
			break;
		case 1148:
			tv = m_txtDownLimit;
			break;
		}
		// An id not listed in the switch leaves tv null, and the update is dropped. Text colour is
		// applied only for a non-null fcor, and background only when bcor is not NONE.
		if (tv != null) {
			tv.setFDTText(strValue);
			if (fcor != null) {
				tv.setTextColor(fcor.getColor());
			}
			if (bcor != AppDefine.ColorDef.NONE) {
				tv.setBackgroundColor(bcor.getColor());
			}
		}
	}
}
