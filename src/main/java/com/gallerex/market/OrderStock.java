/*
 * Sizes stock orders. In trader mode the default quantity comes per sub-market (None, HK, US):
 * either an amount divided by price when the scale is 0, or a lot count times the lot size.
 * Otherwise it is the secondary-code amount divided by the price converted to base currency.
 * Selling is capped at available holdings, while buying and holding-based sells are capped by the
 * account limit, the max order lot and the instrument pool. getOrderQty combines the default and
 * maximum with lot rounding, and setDefaultQty follows the same branch choice as getDefaultQty so
 * the field it writes is the one read back.
 */
package com.gallerex.market;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings.SubMarket;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.ConnectManager.AccountSettingParams;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.account.AccountInfo;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderRecord;
import com.gallerex.core.manager.data.order.OrderValueCalculator;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.QuotePriceHolder;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.resource.ResourceCache;

public class OrderStock extends OrderValueCalculator {

	@Override
	public long getDefaultQty(OrderInfo orderInfo) {
		long result = 0;
		QuoteSymbol quote = orderInfo.getInstrument();
		Account account = getAccountReport(orderInfo);
		if (account == null)
			result = 0;
		else {
			int lotSize = quote.getLotSize();
			double price = quote.getLastOrPrevClose();
			// A zero price leaves the default at 0 rather than dividing by it.
			if (price != 0) {
				if (DataManager.getInstance().getStore().isTraderMode()) {
					SubMarket subMarket = orderInfo.getInstrument().getSubMarket();
					if (subMarket == SubMarket.None) {
						// A scale of 0 means the code field is an amount, so 10000 / 25.0 gives
						// 400 shares; otherwise the qty field counts lots, so 3 × 100 gives 300.
						if (account.accountConfig.getAStockScale() == 0) {
							result = (long) (CommonUtils.parseLongSafe(account.accountConfig.getAStockCode()) / price);
						} else {
							result = CommonUtils.parseLongSafe(account.accountConfig.getAStockQty()) * lotSize;
						}
					} else if (subMarket == SubMarket.HK) {
						if (account.accountConfig.getHkStockScale() == 0) {
							result = (long) (CommonUtils.parseLongSafe(account.accountConfig.getHkStockCode()) / price);
						} else {
							result = CommonUtils.parseLongSafe(account.accountConfig.getHkStockQty()) * lotSize;
						}
					} else if (subMarket == SubMarket.US) {
						if (account.accountConfig.getUsStockScale() == 0) {
							result = (long) (CommonUtils.parseLongSafe(account.accountConfig.getUsStockCode()) / price);
						} else {
							result = CommonUtils.parseLongSafe(account.accountConfig.getUsStockQty()) * lotSize;
						}
					} else {
						// Other sub-markets, like non-trader mode, divide the secondary code
						// amount by the price converted into base currency.
						result = (long) (CommonUtils.parseLongSafe(account.accountConfig.getSecondaryCode()) / DataManager.getInstance().getOrderManager().convertToBaseCurrency(price, quote));
					}
				} else {
					result = (long) (CommonUtils.parseLongSafe(account.accountConfig.getSecondaryCode()) / DataManager.getInstance().getOrderManager().convertToBaseCurrency(price, quote));
				}
			}
		}
		return result;
	}

	@Override
	public long getMaxQty(OrderInfo orderInfo) {
		long result = 0;

		Account account = getAccountReport(orderInfo);
		QuoteSymbol quote = orderInfo.getInstrument();

		if (account == null)
		{
			result = 0;
		}
		else {
			boolean tradeForT0 = isTraderT0Order(orderInfo);

			switch (orderInfo.getSide()) {
				// A sell is capped at the available holdings only when isTraderT0Order is false.
				case SELL:
					if (!tradeForT0) {
						result = quote.getUpdater().getTotalAvailable();
						break;
					}
					// a T+0 sell is limited the same way as a buy
				default:
					long orderPrice = quote.getMaxOrderLot(orderInfo.getOrderType());
					// For example, limit 20000, margin rate 1 and a converted price of 40 give
					// 500.
					result = (long) (account.getLimitValue(quote) / quote.getMarginRate() / DataManager.getInstance().getOrderManager().convertToBaseCurrency(quote.getLastOrPrevClose(), quote));

					// A negative limit is clamped to 0 before any max-order-lot cap is applied.
					result = Math.max(result, 0);
					if (orderPrice != 0) {
						result = Math.min(orderPrice, result);
					}
					break;
			}

			// For these orders the pool entry for the symbol caps the quantity by side, and a
			// missing entry forces 0.
			if (tradeForT0) {
				// get the qty from the current instrument pool side
				QuotePriceHolder priceHolder = account.getInstrumentPool(orderInfo.getInstrument().getSymbolCode());
				if (priceHolder != null) {
					result = Math.min(result, priceHolder.getPriceBySide(orderInfo.getSide()));
				} else {
					result = 0;
				}
			}
		}
		return result;
	}

	@Override
	public long getMinimumQty(OrderInfo orderInfo) {
		String defaultValue = "";
		PrefCache cache = PrefCache.getInstance();
		defaultValue = "{\n \"S\" : \"100\",\n \"F\" : \"1\", \n \"FX\" : \"1000\",\n \"FI\" : \"1\",\n \"FC\" : \"1\"\n}";
		defaultValue = cache.getPref("MIN_QTY", PrefConstants.cacheName, defaultValue);

		Gson gson = new Gson();
		java.lang.reflect.Type accType = new TypeToken<AccountInfo>() {
		}.getType();
		AccountInfo accInfo = gson.fromJson(defaultValue, accType);

		accInfo.setAccountId(orderInfo.getInstrument().getProvider().getMarketCode());
		// Stocks parse the secondary code of the preference after the market code is set as the
		// account id.
		return Long.parseLong(accInfo.getSecondaryCode());
	}

	@Override
	public long getOrderQty(OrderInfo orderInfo) {
		long result = getDefaultQty(orderInfo);
		// These orders take the smaller of the default and the maximum, so default 450, max 1000
		// and lot 100 give 400 when partial lots are not allowed.
		if (isTraderT0Order(orderInfo)) {
			long maxQty = getMaxQty(orderInfo);
			if (maxQty > result) {
				maxQty = result;
			}
			// round down to whole lots unless odd lots are used
			if (!orderInfo.isAllowPartial()) {
				int lotSize = orderInfo.getInstrument().getLotSize();
				if (lotSize != 0) {
					maxQty = maxQty / lotSize * lotSize;
				}
			}
			result = maxQty;
		} else if (orderInfo.getSide() == OrderSide.BUY) {
			// A buy only rounds the default down to lots, and a lot size of 0 skips the rounding.
			int lotSize = orderInfo.getInstrument().getLotSize();
			if (lotSize != 0) {
				result = result / lotSize * lotSize;
			}
		} else if (orderInfo.getSide() == OrderSide.SELL) {
			// If the holdings do not exceed the default they are used unrounded, so default 500
			// with 250 held gives 250; otherwise the default is rounded down to lots.
			long maxQty = getMaxQty(orderInfo);
			if (maxQty <= result) {
				result = maxQty;
			} else {
				int lotSize = orderInfo.getInstrument().getLotSize();
				if (lotSize != 0) {
					result = result / lotSize * lotSize;
				}
			}
		}
		return result;
	}

	@Override
	public double getPositionMargin(PositionManager positionManager) {
		double price = positionManager.getAveragePrice();
		// The margin is the average price in base currency, times quantity and ppu, plus the total
		// market value.
		return DataManager.getInstance().getOrderManager().convertToBaseCurrency(price, positionManager.getQuote()) * positionManager.getTotalQuantity() * positionManager.getQuote().getPpu() + positionManager.getTotalMarketValue();
	}

	@Override
	public String getPositionUnit() {

		BaseApplication app = BaseApplication.getInstance();
		int resourceId = ResourceCache.getStringId(app, "stock_unit");
		return app.getResources().getString(resourceId);
	}

	@Override
	public double getPositionValue(PositionManager positionManager) {
		double price = positionManager.getQuote().getLastOrPrevClose();

		double value = DataManager.getInstance().getOrderManager().convertToBaseCurrency(price, positionManager.getQuote());
		// When the primary side is not BUY the value is negated, so price 10, quantity 200 and ppu
		// 1 give -2000.
		OrderSide side = positionManager.getPrimarySide().getSide();
		double baseValue = value * positionManager.getTotalQuantity() * positionManager.getQuote().getPpu();
		if (side != OrderSide.BUY) {
			baseValue = -baseValue;
		}
		return baseValue;
	}

	@Override
	public double getOrderValue(OrderRecord order, long qty) {
		// A zero order price falls back to the last or previous close before it is converted to
		// base currency.
		double priceValue = Double.parseDouble(order.price);
		if (priceValue == 0) {
			priceValue = order.quote.getLastOrPrevClose();
		}
		return DataManager.getInstance().getOrderManager().convertToBaseCurrency(priceValue, order.quote) * qty * order.quote.getPpu();
	}

	@Override
	public void setDefaultQty(OrderInfo orderInfo, String qty) {
		Account account = getAccountReport(orderInfo);
		AccountSettingParams params = new AccountSettingParams();
		if (account != null) {
			AccountInfo stockQuote;
			// The branches match getDefaultQty, so the scale decides whether the code or the qty
			// field is written.
			if (DataManager.getInstance().getStore().isTraderMode()) {
				SubMarket subMarket = orderInfo.getInstrument().getSubMarket();
				if (subMarket == SubMarket.None) {
					if (account.accountConfig.getAStockScale() == 0) {
						stockQuote = account.accountConfig.setAStockCode(qty);
					} else {
						stockQuote = account.accountConfig.setAStockQty(qty);
					}

					params.defaultQuantities = stockQuote;
				} else if (subMarket == SubMarket.HK) {
					if (account.accountConfig.getHkStockScale() == 0) {
						stockQuote = account.accountConfig.setHkStockCode(qty);
					} else {
						stockQuote = account.accountConfig.setHkStockQty(qty);
					}

					params.defaultQuantities = stockQuote;
				} else if (subMarket == SubMarket.US) {
					if (account.accountConfig.getUsStockScale() == 0) {
						stockQuote = account.accountConfig.setUsStockCode(qty);
					} else {
						stockQuote = account.accountConfig.setUsStockQty(qty);
					}

					params.defaultQuantities = stockQuote;
				} else {
					stockQuote = account.accountConfig.setSecondaryCode(qty);
					params.defaultQuantities = stockQuote;
				}
			} else {
				stockQuote = account.accountConfig.setSecondaryCode(qty);
				params.defaultQuantities = stockQuote;
			}

			// The setting is sent only when an account exists, even though the params object is
			// built first.
			getConnectManager(orderInfo).sendAccountSetting(account, params);
		}
	}

	/**
	 * An instrument that reports hasHolding takes the holding-limited path in getMaxQty and
	 * getOrderQty.
	 */
	private boolean isTraderT0Order(OrderInfo orderInfo) {
		return orderInfo.getInstrument().hasHolding();
	}
}
