/*
 * Keeps one account's closed positions in a SortedCache keyed by order id, ordered newest first by
 * raw time text. Each change is reported as a ClosedPositionEvent on the order manager's event
 * bus. onClosedPositions turns each packet entry into an Order, stores it, and records its symbol.
 * refreshOnQuote posts a REFRESH event when a quote arrives for one of those recorded symbols, and
 * clear empties both maps.
 */
package com.gallerex.core.manager.data.account;

import de.greenrobot.event.EventBus;
import com.gallerex.common.AppDefine;
import com.gallerex.common.SortedCache;
import com.gallerex.common.UpdateState;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

import java.util.Comparator;
import java.util.HashMap;

import pkts.ClosedPositionUpdatePacket;

public class ClosedPositionCache {
	public static class ClosedPositionEvent {
		public Account owner;
		public UpdateState<Order> result;

		ClosedPositionEvent(Account owner, UpdateState<Order> result) {
			this.owner = owner;
			this.result = result;
		}
	};

	/**
	 * The raw time strings are compared as text in reverse, so the order is chronological only
	 * when the time text sorts that way as a string.
	 */
	public static class ClosedPositionComparator implements Comparator {
		// Newest first; entries without a time go last
		public int compareTime(Order lhs, Order rhs)
		{
			if (lhs.rawRemark != null && rhs.rawRemark != null)
				return rhs.rawRemark.compareTo(lhs.rawRemark);
			else if (lhs.rawRemark != null)
				return -1;
			else if (rhs.rawRemark != null)
				return 1;
			else
				return 0;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareTime((Order) lhs, (Order) rhs);
		}
	};

	SortedCache<String, Order> orders;
	/**
	 * Used as a set of symbols seen in closed positions. Every value is null, and only the keys
	 * are checked.
	 */
	HashMap<String, Object> symbols;
	Account owner;

	public ClosedPositionCache(Account owner) {
		this.owner = owner;
		orders = new SortedCache<String, Order>();
		symbols = new HashMap<String, Object>();
		orders.setComparator(new ClosedPositionComparator());
	}

	private EventBus eventBus() {
		return DataManager.getInstance().getOrderManager().getEventBus();
	}

	public SortedCache<String, Order> getOrders() {
		return orders;
	}

	/**
	 * The symbols lookup skips the scan for unknown codes. The break limits this to one REFRESH
	 * event per quote, and that event carries no order.
	 */
	public void refreshOnQuote(QuoteSymbol quote) {
		if (symbols.containsKey(quote.getSymbolCode())) {
			for (int i = 0; i < orders.size(); i++) {
				Order order = orders.getAt(i);
				if (order.code.equals(quote.getSymbolCode())) {
					UpdateState<Order> result = new UpdateState<Order>();
					result.updateMode = AppDefine.UpdateMode.REFRESH;
					eventBus().post(new ClosedPositionEvent(owner, result));
					break;
				}
			}
		}
	}

	public void onClosedPositions(ClosedPositionUpdatePacket.ClosedPosition pos) {
		for (ClosedPositionUpdatePacket.Pos order : pos) {
			Order o = new Order();
			// The packet fields map as follows: m_buy goes to channel, m_sell to date, and m_time
			// to the remark, whose raw form drives the sort order. m_acpl becomes the price.
			o.setOrderId(order.m_id)
					.setCode(order.m_sym)
					.setChannel(order.m_buy)
					.setDate(order.m_sell)
					.setRemark(order.m_time)
					.setQuantity(order.m_qty)
					.setPrice(order.m_acpl);

			// Each packet entry posts its own event, carrying the state that put returns, so a
			// packet with three entries posts three events.
			UpdateState<Order> result = orders.put(o.getOrderId(), o);
			symbols.put(order.m_sym, null);
			eventBus().post(new ClosedPositionEvent(owner, result));
		}
	}

	public void clear() {
		orders.clear();
		symbols.clear();
	}
}
