/*
 * Collects the positions that different masters hold in one symbol for the owner account, sorted
 * by master id in ascending order. update accepts a packet only if it is for the saved user and
 * the owner's account, unless the matching omit flag is set. It then keeps the entries for the
 * current symbol and posts a FollowMastersPositionEvent.
 */
package com.gallerex.core.manager.data.account;

import de.greenrobot.event.EventBus;
import com.gallerex.common.SortedCache;
import com.gallerex.core.manager.data.DataManager;

import java.util.Comparator;

import pkts.FollowMastersPositionUpdatePacket;

public class FollowMastersPosition {

	public static class FollowMasterComparator implements Comparator {
		public int compareMaster(FollowPosition lhs, FollowPosition rhs)
		{
			return lhs.getMaster().compareTo(rhs.getMaster());
		}
		@Override
		public int compare(Object lhs, Object rhs){
			return compareMaster((FollowPosition)lhs, (FollowPosition)rhs);
	}
		
	};

	protected Account owner;
	protected SortedCache<String, FollowPosition> positions;
	/**
	 * While this is null, update stores nothing, though it still posts its event.
	 */
	protected String symbol = null;

	public FollowMastersPosition(Account account) {
		owner = account;
		positions = new SortedCache<String, FollowPosition>();
		positions.setComparator(new FollowMasterComparator());
	}

	private EventBus eventBus() {
		return DataManager.getInstance().getOrderManager().getEventBus();
	}

	public void clear() {
		symbol = null;
		positions.clear();
	}

	/**
	 * Each identity check is skipped when its omit flag is true. With both flags set, any packet
	 * is accepted.
	 */
	public void update(FollowMastersPositionUpdatePacket pkt) {
		if (!pkt.m_omit_user
				&& !DataManager.getInstance().getStore().getSavedUserId().equals(pkt.m_user))
			return;
		if (!pkt.m_omit_acc
				&& !owner.getAccountId().equals(pkt.m_acc))
			return;

		// Only positions of the currently selected symbol are kept
		for (FollowMastersPositionUpdatePacket.MPL pos : pkt.m_mpos) {
			if (symbol == null || !symbol.equals(pos.m_sym))
				continue;
			// Positions are keyed by master and are not cleared here. Entries from earlier packets
			// for other masters stay until clear() runs.
			positions.put(pos.m_master, new FollowPosition(pos));
		}

		FollowMastersPositionEvent evt = new FollowMastersPositionEvent(this);
		eventBus().post(evt);
	}

	public static class FollowMastersPositionEvent {
		public FollowMastersPosition owner;

		public FollowMastersPositionEvent(FollowMastersPosition owner) {
			this.owner = owner;
		}
	};
}
