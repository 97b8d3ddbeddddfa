/*
 * Sizes forex orders by supplying default, maximum and minimum quantities and position and order
 * values for the OrderValueCalculator base, converting through the instrument's trade info when it
 * exists. The default quantity is read from the account's accountConfig primary code, and
 * setDefaultQty writes that same field back and sends it through the connect manager. The maximum
 * starts from the account limit divided by the margin rate, adds closable holdings on the opposite
 * side, and is then rounded down to whole lots. The minimum is parsed from a JSON preference that
 * has a built-in fallback.
 */
package com.gallerex.market;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectManager.AccountSettingParams;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.AccountInfo;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.OrderValueCalculator;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

public class OrderForex extends OrderValueCalculator {

	@Override
	public long getDefaultQty(OrderInfo orderInfo) {
		long result = 0;
		Account account = getAccountReport(orderInfo);
		if (account == null) {
			result = 0;
		} else {
			// Long.parseLong throws NumberFormatException if the stored primary code is empty or
			// not numeric, while a missing account gives 0.
			result = Long.parseLong(account.accountConfig.getPrimaryCode());
		}
		return result;
	}

	@Override
	public long getMaxQty(OrderInfo orderInfo) {
		long result = 0;
		QuoteSymbol quote = orderInfo.getInstrument();
		Account account = getAccountReport(orderInfo);
		if (account == null) {
			result = 0;
		} else {
			int lotSize = quote.getLotSize();
			// With trade info, the account limit first goes through convertSecondaryInverse and
			// only then is divided by the margin rate, e.g. a converted 50000 at margin rate 0.02
			// gives 2500000.
			if (orderInfo.getInstrument().getTradeInfo() != null)
				result = (long) (orderInfo.getInstrument().getTradeInfo().convertSecondaryInverse(account.getLimitValue(orderInfo.getInstrument())) / orderInfo.getInstrument().getMarginRate());
			else
				result = (long) (account.getLimitValue(orderInfo.getInstrument()) / orderInfo.getInstrument().getMarginRate());
			PositionManager positionManager = quote.getUpdater();
			// An order against the dominant side of a closable position can also close existing
			// holdings, so their available quantity is added on top.
			if (positionManager.canClose() && orderInfo.getSide() != positionManager.getDominantSide()) {
				result += positionManager.getTotalAvailable();
			}
			// Integer division truncates to whole lots, so 2500350 with lot 1000 becomes 2500000.
			result = result / lotSize * lotSize;

			// Above one million the result is rounded down again to a multiple of 100000, so
			// 2530000 becomes 2500000.
			if (result > 1000000)// 1mn
				result = result / 100000 * 100000;
		}
		return result;
	}

	@Override
	public long getMinimumQty(OrderInfo orderInfo) {
		String defaultValue = "";
		PrefCache cache = PrefCache.getInstance();
		// This JSON is only the fallback, and a stored MIN_QTY preference replaces it.
		defaultValue = "{\n \"S\" : \"100\",\n \"F\" : \"1\", \n \"FX\" : \"1000\",\n \"FI\" : \"1\",\n \"FC\" : \"1\"\n}";
		defaultValue = cache.getPref("MIN_QTY", PrefConstants.cacheName, defaultValue);

		Gson gson = new Gson();
		Type accType = new TypeToken<AccountInfo>() {
		}.getType();
		AccountInfo accInfo = gson.fromJson(defaultValue, accType);

		// The instrument's market code is set as the account id before the primary code is read
		// and parsed.
		accInfo.setAccountId(orderInfo.getInstrument().getProvider().getMarketCode());
		return Long.parseLong(accInfo.getPrimaryCode());
	}

	@Override
	public String getPositionUnit() {
		return "";
	}

	@Override
	public double getPositionValue(PositionManager positionManager) {
		// The value is the converted total quantity plus the total market value, and the raw
		// quantity is used when there is no trade info.
		return positionManager.getQuote().getTradeInfo() != null ? (positionManager.getQuote().getTradeInfo().convertSecondary(positionManager.getTotalQuantity()) + positionManager.getTotalMarketValue()) :
				(positionManager.getTotalQuantity() + positionManager.getTotalMarketValue());
	}

	@Override
	public double getOrderValue(OrderRecord order, long qty) {
		// Without trade info, 10000 units at margin rate 0.02 give an order value of 200.
		return order.quote.getTradeInfo() != null ? (order.quote.getTradeInfo().convertSecondary(qty) * order.quote.getMarginRate()) : (qty * order.quote.getMarginRate());
	}

	@Override
	public void setDefaultQty(OrderInfo orderInfo, String qty) {
		Account account = getAccountReport(orderInfo);
		if (account != null) {
			AccountSettingParams params = new AccountSettingParams();
			// setPrimaryCode returns the AccountInfo that is sent as defaultQuantities, and
			// nothing is sent when the account is null.
			AccountInfo currencyQuote = account.accountConfig.setPrimaryCode(qty);
			params.defaultQuantities = currencyQuote;
			getConnectManager(orderInfo).sendAccountSetting(account, params);
		}
	}

}
