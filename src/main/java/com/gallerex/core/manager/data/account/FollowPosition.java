/*
 * Converts a position entry from either follow packet into display values. It resolves the symbol
 * to a QuoteSymbol through the quote manager and splits the signed quantity into a side and a
 * size. Only the constructor that takes the multi-master entry sets master and masterAccount, so
 * getMaster returns null for positions built from the single-master entry.
 */
package com.gallerex.core.manager.data.account;

import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

import pkts.FollowMasterInfoUpdatePacket;
import pkts.FollowMastersPositionUpdatePacket;

public class FollowPosition {

	protected String master;
	protected String masterAccount;
	protected QuoteSymbol quote;
	protected OrderInfo.OrderSide side;
	protected long quantity;
	protected double unrealizedPl;
	protected String price;

	public FollowPosition(FollowMasterInfoUpdatePacket.PL pl) {
		quote = DataManager.getInstance().getQuoteManager().getSymbol(pl.m_sym);
		// A positive quantity is BUY, and zero or negative is SELL. The value is cast to long
		// before abs, so -300 becomes SELL with quantity 300.
		side = pl.m_qty > 0 ? OrderInfo.OrderSide.BUY : OrderInfo.OrderSide.SELL;
		quantity = Math.abs((long)pl.m_qty);
		price = pl.m_price;
		unrealizedPl = pl.m_urpl;
	}

	public FollowPosition(FollowMastersPositionUpdatePacket.MPL pl) {
		master = pl.m_master;
		masterAccount = pl.m_macc;
		quote = DataManager.getInstance().getQuoteManager().getSymbol(pl.m_sym);
		side = pl.m_qty > 0 ? OrderInfo.OrderSide.BUY : OrderInfo.OrderSide.SELL;
		quantity = Math.abs((long)pl.m_qty);
		price = pl.m_price;
		unrealizedPl = pl.m_urpl;
	}

	public String  getMaster() {
		return master;
	}

	public QuoteSymbol getQuote() {
		return quote;
	}

}
