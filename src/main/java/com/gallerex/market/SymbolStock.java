/*
 * Resolves stock names, with an empty chart name and the display code as the info name.
 */
package com.gallerex.market;

import com.gallerex.core.manager.data.quote.QuoteNameResolver;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

public class SymbolStock extends QuoteNameResolver {

	@Override
	public String getChartName(QuoteSymbol quote) {
		return "";
	}

	@Override
	public String getInfoName(QuoteSymbol quote) {
		return quote.getDisplayCode();
	}

}
