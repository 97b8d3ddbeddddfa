/*
 * Sizes futures orders, with the default and minimum quantities chosen by instrument section: FI
 * reads the primary code, FC reads the currency, and other sections give 0. The maximum divides
 * the account limit by margin rate, last-or-previous close and ppu. It then adds closable holdings
 * on the opposite side, is capped by the type's max order lot when that is non-zero and by the
 * hedge quantity for cash-ratio F sells, and is rounded down to lots. Order and position values
 * multiply price, quantity and ppu. setDefaultQty writes the field that matches the section and
 * sends it to the server.
 */
package com.gallerex.market;

import java.lang.reflect.Type;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine.SymSection;
import com.gallerex.common.AppDefine.SymType;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.connect.ConnectManager.AccountSettingParams;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.AccountInfo;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.OrderValueCalculator;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.resource.ResourceCache;

public class OrderFutures extends OrderValueCalculator {

	@Override
	public long getDefaultQty(OrderInfo orderInfo) {
		long result = 0;
		QuoteSymbol quote = orderInfo.getInstrument();
		Account account = getAccountReport(orderInfo);
		// A missing section guards both branches, and sections other than FI and FC leave the
		// result at 0.
		if (account == null || quote == null || quote.getSection() == null) {
			result = 0;
		} else {
			// (a LoginCenter refresh() was called here; LoginCenter has none, and OrderStock/OrderForex read
			// accountConfig directly)
			if (orderInfo.getInstrument().getSection() == SymSection.FI) {
				result = Long.parseLong(account.accountConfig.getPrimaryCode());
			} else if (orderInfo.getInstrument().getSection() == SymSection.FC) {
				result = Long.parseLong(account.accountConfig.getCurrency());
			}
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
			long orderPrice = quote.getMaxOrderLot(orderInfo.getOrderType());
			// For example, limit 100000, margin 0.1, price 50 and ppu 10 give 100000 / 0.1 =
			// 1000000, then 1000000 / 50 = 20000, then 20000 / 10 = 2000 contracts.
			result = (long) (account.getLimitValue(quote) / quote.getMarginRate() / quote.getLastOrPrevClose() / orderInfo.getInstrument().getPpu());

			PositionManager positionManager = quote.getUpdater();

			if (positionManager.canClose() && orderInfo.getSide() != positionManager.getDominantSide()) {
				// Holdings that the opposite-side order can close are added to what the limit
				// allows.
				result += positionManager.getTotalAvailable();
			}

			// A non-zero most per order of the order type caps the result.
			if (orderPrice != 0) {
				result = Math.min(orderPrice, result);
			}
			// Only sells of F-type symbols on accounts with a cash ratio set are additionally
			// capped by the margin-cash based hedge quantity.
			if (account.isCashRatioSet() && quote.getSymType() == SymType.F && orderInfo.getSide() == OrderSide.SELL) {
				result = Math.min(result, getHedgeMaxQty(orderInfo));
			}
			// Dividing and then multiplying truncates to whole lots, so 2047 with lot 10 becomes
			// 2040.
			result /= lotSize;
			result *= lotSize;

		}
		return result;
	}

	@Override
	public long getMinimumQty(OrderInfo orderInfo) {
		String defaultValue = "";
		PrefCache cache = PrefCache.getInstance();
		// This is the fallback used when no MIN_QTY preference is stored.
		defaultValue = "{\n \"S\" : \"100\",\n \"F\" : \"1\", \n \"FX\" : \"1000\",\n \"FI\" : \"1\",\n \"FC\" : \"1\"\n}";
		defaultValue = cache.getPref("MIN_QTY", PrefConstants.cacheName, defaultValue);

		Gson gson = new Gson();
		Type accType = new TypeToken<AccountInfo>() {
		}.getType();
		AccountInfo accInfo = gson.fromJson(defaultValue, accType);

		long result = 0;
		// Without an instrument or section the parsed preference is ignored and 0 is returned.
		if (orderInfo.getInstrument() == null || orderInfo.getInstrument().getSection() == null) {
			result = 0;
		} else {
			accInfo.setAccountId(orderInfo.getInstrument().getProvider().getMarketCode());
			if (orderInfo.getInstrument().getSection() == SymSection.FI) {
				result = Long.parseLong(accInfo.getPrimaryCode());
			} else if (orderInfo.getInstrument().getSection() == SymSection.FC) {
				result = Long.parseLong(accInfo.getCurrency());
			}
		}
		return result;
	}

	@Override
	public String getPositionUnit() {

		BaseApplication app = BaseApplication.getInstance();
		// The unit label is looked up by the resource name "future_unit" through ResourceCache.
		int resourceId = ResourceCache.getStringId(app, "future_unit");
		return app.getResources().getString(resourceId);
	}

	@Override
	public double getPositionValue(PositionManager positionManager) {
		// Average price 50, quantity 3, ppu 10 and market value 0 give 50 × 3 × 10 + 0 = 1500.
		return positionManager.getAveragePrice() * positionManager.getTotalQuantity() * positionManager.getQuote().getPpu() + positionManager.getTotalMarketValue();
	}

	protected long getHedgeMaxQty(OrderInfo orderInfo) {
		Account account = getAccountReport(orderInfo);
		// The hedge quantity uses the same divisors as getMaxQty but starts from margin cash, and
		// a negative result is clamped to 0.
		long result = (long) (account.getMarginCash()
				/ orderInfo.getInstrument().getMarginRate()
				/ orderInfo.getInstrument().getLastOrPrevClose() / orderInfo.getInstrument().getPpu());
		return result >= 0 ? result : 0;
	}

	@Override
	public double getOrderValue(OrderRecord order, long qty) {
		// Double.parseDouble throws if the price string is not numeric, and a zero price falls
		// back to the last or previous close.
		double priceValue = Double.parseDouble(order.price);
		if (priceValue == 0) {
			priceValue = order.quote.getLastOrPrevClose();
		}
		// For example, price 50, quantity 2, ppu 10 and margin rate 0.1 give an order value of
		// 100.
		return priceValue * qty * order.quote.getPpu() * order.quote.getMarginRate();
	}

	@Override
	public void setDefaultQty(OrderInfo orderInfo, String qty) {
		Account account = getAccountReport(orderInfo);
		QuoteSymbol quote = orderInfo.getInstrument();

		if (account == null || quote == null || quote.getSection() == null) {
			return;
		}

		AccountSettingParams params = new AccountSettingParams();

		// If the section is neither FI nor FC, the params are still sent but defaultQuantities is
		// not set.
		if (orderInfo.getInstrument().getSection() == SymSection.FI) {
			AccountInfo currencyQuote = account.accountConfig.setPrimaryCode(qty);
			params.defaultQuantities = currencyQuote;
		} else if (orderInfo.getInstrument().getSection() == SymSection.FC) {
			AccountInfo optionQuote = account.accountConfig.setCurrency(qty);
			params.defaultQuantities = optionQuote;
		}
		getConnectManager(orderInfo).sendAccountSetting(account, params);
	}
	
	private long getLiveDefaultQuantity(String account) {
		long value = ConnectManager.TradeMode.getTradeMode().isTraderMode() ? 10L : 1L;
		PrefCache cache = PrefCache.getInstance();
		String qty = cache.getAccountPref(account);
		if (!TextUtils.isEmpty(qty)) {
			try {
				value = Long.parseLong(qty);
			} catch (Exception e) {
			}
		}

		return value;
	}

}
