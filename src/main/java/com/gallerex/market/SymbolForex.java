/*
 * Resolves names for forex symbols, with an empty chart name and the display code as the info
 * name. tranSymbol attaches a CurrencyConverter that links a pair to the quotes of its currencies
 * against USD. The inversion flags mark which of those quotes are quoted USD-first.
 */
package com.gallerex.market;

import com.gallerex.core.manager.data.quote.CurrencyConverter;
import com.gallerex.core.manager.data.quote.QuoteNameResolver;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

public class SymbolForex extends QuoteNameResolver {

	@Override
	public String getChartName(QuoteSymbol quote) {
		return "";
	}

	@Override
	public String getInfoName(QuoteSymbol quote) {
		return quote.getDisplayCode();
	}

	@Override
	public void tranSymbol(QuoteSymbol quote) {
		// Setup happens only once, so existing trade info is left untouched.
		if (quote.peekTradeInfo() == null) {
			String[] codes = quote.getSymbolCode().split("\\.");
			// The converter is created before the code is checked, so malformed codes leave it
			// attached with nothing set.
			CurrencyConverter tradeInfo = quote.ensureTradeInfo();
			if (codes.length == 2) {
				String fxCode = codes[0];
				if (fxCode.length() < 3) {
					return;
				}
				// For a symbol code such as EURJPY before the dot, code1 is EUR and code2 is JPY.
				String code1 = fxCode.substring(0, 3), code2 = fxCode.substring(3);

				tradeInfo.setInvertSecond(false);
				tradeInfo.setInvertFirst(false);

				// For pairs like XXXUSD the quote itself becomes the secondary quote, and for
				// USDXXX it becomes the primary quote with the first quote inverted.
				if (code2.equals("USD")) {
					tradeInfo.setPrimaryQuote(null);
					tradeInfo.setSecondaryQuote(quote);
				} else if (code1.equals("USD")) {
					tradeInfo.setInvertFirst(true);
					tradeInfo.setSecondaryQuote(null);
					tradeInfo.setPrimaryQuote(quote);
				} else {
					String mapValue1, mapValue2;
					String priceSymbol;
					// AUD, EUR, GBP and NZD are looked up as XXXUSD and other codes as USDXXX with
					// an invert flag, so EURJPY uses EURUSD as secondary and USDJPY as primary
					// with invertFirst set.
					if (code2.equals("AUD") || code2.equals("EUR") || code2.equals("GBP") || code2.equals("NZD")) {
						priceSymbol = code2 + "USD";
					} else {
						tradeInfo.setInvertFirst(true);
						priceSymbol = "USD" + code2;
					}

					if (code1.equals("AUD") || code1.equals("EUR") || code1.equals("GBP") || code1.equals("NZD")) {
						mapValue1 = code1 + "USD";
					} else {
						tradeInfo.setInvertSecond(true);
						mapValue1 = "USD" + code1;
					}

					mapValue2 = priceSymbol;

					// Each linked pair is found by name plus "." plus the provider's market code.
					QuoteSymbol q1 = quote.getProvider().getSymbol(mapValue1 + "." + quote.getProvider().getMarketCode());
					tradeInfo.setSecondaryQuote(q1);
					QuoteSymbol q2 = quote.getProvider().getSymbol(mapValue2 + "." + quote.getProvider().getMarketCode());
					tradeInfo.setPrimaryQuote(q2);
				}
			}
		}
	}

}
