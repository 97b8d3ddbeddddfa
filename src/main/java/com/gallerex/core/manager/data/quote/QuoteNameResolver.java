/*
 * Abstract contract that maps a quote symbol to an info name and a chart name; tranSymbol is an
 * optional no-op hook.
 */
package com.gallerex.core.manager.data.quote;

public abstract class QuoteNameResolver {
	public abstract String getInfoName(QuoteSymbol quote);
	public abstract String getChartName(QuoteSymbol quote);
    public void tranSymbol(QuoteSymbol symbol) {}
}
