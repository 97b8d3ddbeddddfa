/*
 * Holds one-shot callbacks keyed by transaction id. register stores a callback and replaces any
 * earlier one for the same id. dispatch removes the callback and calls it with the order update.
 * An id with no stored callback is ignored.
 */
package com.gallerex.core.manager.data;

import com.gallerex.core.EventBusOwner;

import java.util.HashMap;

import pkts.OrderUpdatePacket;

public class OrderCallbackRegistry extends EventBusOwner {
	protected HashMap<String, OrderCallback> callbacks = new HashMap<String, OrderCallback>();
	public void register(String txid, OrderCallback callback) {
		callbacks.put(txid, callback);
	}

	public void dispatch(String txId, OrderUpdatePacket.Order order) {
		if(!callbacks.containsKey(txId)) {
			return;
		}

		OrderCallback callback = callbacks.remove(txId);
		if(callback != null) {
			callback.onOrderUpdate(order);
		}
	}

	public static interface OrderCallback {
		public void onOrderUpdate(OrderUpdatePacket.Order order);
	}

}
