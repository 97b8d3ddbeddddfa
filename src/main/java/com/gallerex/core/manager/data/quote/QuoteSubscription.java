/*
 * Bundles the quote types to subscribe to, passed as varargs, with an optional market-quotes
 * level.
 */
package com.gallerex.core.manager.data.quote;

import com.gallerex.common.AppDefine;

public class QuoteSubscription {
	AppDefine.SubscribeQuoteType[] subscribeTypes;
	MarketQuotes level;
	
	public QuoteSubscription(AppDefine.SubscribeQuoteType... types) {
		subscribeTypes = types;
	}
	
	/**
	 * Returns this so the level can be set in the same expression as the constructor.
	 */
	public QuoteSubscription setLevel(MarketQuotes level) {
		this.level = level;
		return this;
	}
	
	public AppDefine.SubscribeQuoteType[] getSubscribeTypes() {
		return subscribeTypes;
	}
	
	public MarketQuotes getLevel() {
		return level;
	}
}
