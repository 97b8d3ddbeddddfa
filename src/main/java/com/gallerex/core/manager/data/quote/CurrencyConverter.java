/*
 * Converts a double amount through up to two exchange-rate quotes, each rate read as the last
 * trade price from that quote's provider at call time. The primary and secondary quotes are set
 * separately, each with a flag that makes the conversion divide by the rate instead of
 * multiplying. When a quote is unset, or its rate is zero or negative, the value comes back
 * unchanged.
 */
package com.gallerex.core.manager.data.quote;

public class CurrencyConverter {
	
	/**
	 * Stored by the constructor but not read by any conversion method here.
	 */
	protected QuoteSymbol quote;
	
	protected QuoteSymbol primaryQuote = null;
	protected QuoteSymbol secondaryQuote = null;
	protected boolean invertFirst;
	
	protected boolean invertSecond;
	
	public CurrencyConverter(QuoteSymbol convert) {
		this.quote = convert;
		primaryQuote = null;
		secondaryQuote = null;
	}
	
	/**
	 * With value 100 and rate 7.8, returns 780, or about 12.82 when invertFirst is set.
	 */
	public double convertPrimary(double value) {
		if(primaryQuote != null) {
			double rate = primaryQuote.getProvider().getLastTradePrice(primaryQuote.getSymbolCode());
			if(rate > 0) {
				value = invertFirst 
						? value / rate
						: value * rate;
			}
		}
		return value;
	}
	
	public void setPrimaryQuote(QuoteSymbol symbol) {
		primaryQuote = symbol;
	}
	
	public void setInvertFirst(boolean inverse) {
		invertFirst = inverse;
	}
	
	public double convertSecondary(double value) {
		if(secondaryQuote != null) {
			double rate = secondaryQuote.getProvider().getLastTradePrice(secondaryQuote.getSymbolCode());
			if(rate > 0) {
				value = invertSecond
						? value / rate
						: value * rate;
			}
			
		}

		return value;
	}
	
	public void setSecondaryQuote(QuoteSymbol symbol) {
		secondaryQuote = symbol;
	}
	
	public void setInvertSecond(boolean inverse) {
		invertSecond = inverse;
	}
	
	/**
	 * Undoes convertSecondary. With invertSecond false and rate 4, 40 becomes 10, so 10 converted
	 * and then converted back gives 10 again, as long as the rate has not changed between the
	 * calls.
	 */
	public double convertSecondaryInverse(double value) {
		if(secondaryQuote != null) {
			double rate = secondaryQuote.getProvider().getLastTradePrice(secondaryQuote.getSymbolCode());
			if(rate > 0) {
				value = invertSecond
						? value * rate
						: value / rate;
			}
			
		}

		return value;
	}
}
