/*
 * Holds one followed master's account summary and that master's positions, sorted by symbol.
 * update replaces the summary and every position from an accepted packet. It then posts a
 * FollowMasterInfoEvent on the order manager's event bus.
 */
package com.gallerex.core.manager.data.account;

import de.greenrobot.event.EventBus;
import com.gallerex.common.SortedCache;
import com.gallerex.core.manager.data.DataManager;

import java.util.Comparator;

import pkts.FollowMasterInfoUpdatePacket;

public class FollowMasterInfo {

	/**
	 * Sorts by symbol code in descending order. Every stored position must have a non-null quote.
	 */
	public static class FollowPositionSymbolComparator implements Comparator {
		public int compareSymbol(FollowPosition lhs, FollowPosition rhs)
		{
			return rhs.getQuote().getSymbolCode().compareTo(lhs.getQuote()
					.getSymbolCode());
		}
		@Override
		public int compare(Object lhs, Object rhs){
			return compareSymbol((FollowPosition)lhs, (FollowPosition)rhs);
	}
		
	};

	protected String masterId;
	protected double availableBalance;
	protected String currency;
	protected double value;
	protected double cash;
	protected double margin;
	protected double profitLoss;
	protected Account owner;
	protected SortedCache<String, FollowPosition> positions;

	public FollowMasterInfo(Account account) {
		owner = account;
		positions = new SortedCache<String, FollowPosition>();
		positions.setComparator(new FollowPositionSymbolComparator());
	}

	private EventBus eventBus() {
		return DataManager.getInstance().getOrderManager().getEventBus();
	}

	public void clear() {
		positions.clear();
	}

	/**
	 * A packet is applied only when m_omit_err is true. When m_omit_master is false, the packet's
	 * m_master must also equal masterId, which must then be non-null.
	 */
	public void update(FollowMasterInfoUpdatePacket pkt) {
		if (!pkt.m_omit_err)
			return;
		if (!pkt.m_omit_master && !masterId.equals(pkt.m_master))
			return;

		currency = pkt.m_masterpl.m_currency;
		value = pkt.m_masterpl.m_value;
		cash = pkt.m_masterpl.m_cash;
		margin = pkt.m_masterpl.m_margin;
		availableBalance = pkt.m_masterpl.m_cavailabe;
		profitLoss = pkt.m_masterpl.m_pl;

		// The cache is cleared before refilling, so a symbol missing from the new packet no longer
		// appears.
		positions.clear();
		for (FollowMasterInfoUpdatePacket.PL pos : pkt.m_pos) {
			positions.put(pos.m_sym, new FollowPosition(pos));
		}

		FollowMasterInfoEvent evt = new FollowMasterInfoEvent(this);
		eventBus().post(evt);
	}

	public static class FollowMasterInfoEvent {
		public FollowMasterInfo owner;

		public FollowMasterInfoEvent(FollowMasterInfo owner) {
			this.owner = owner;
		}
	};
}
