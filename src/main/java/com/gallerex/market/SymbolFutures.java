/*
 * Resolves futures names, with the display code as the info name and a chart name looked up from
 * the symbol resource scope by a key built from the sub name.
 */
package com.gallerex.market;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.data.quote.QuoteNameResolver;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.core.manager.resource.ResourceCache.CacheScope;

public class SymbolFutures extends QuoteNameResolver {

	@Override
	public String getChartName(QuoteSymbol quote) {
		String sub = quote.getSubName();
		String key = sub;
		// On the FT market only the last two characters of the sub name form the key, so sub name
		// XY12 looks up symbol_chartname_12.
		if (quote.getProvider().getMarket() == AppSettings.Market.FT && sub != null && sub.length() >= 2) {
			key = sub.substring(sub.length() - 2, sub.length());
		}
		return ResourceCache.getString(BaseApplication.getInstance(), CacheScope.Symbol, "symbol_chartname_" + key);
	}

	@Override
	public String getInfoName(QuoteSymbol quote) {
		return quote.getDisplayCode();
	}

}
