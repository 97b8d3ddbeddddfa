/*
 * Keeps broker lists per trade mode. notifyMode downloads the list for an enabled mode from the
 * social server's getBrokerList and stores the raw reply in the "brokers" preference group under a
 * mode-specific key. getBrokers and findBroker later parse the list of whichever mode is current.
 * The static maps decide which modes are fetched and at what level; both start off, so nothing is
 * downloaded until a caller enables a mode.
 */
package com.gallerex.core.manager.data.social.manager;

import android.os.Looper;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.google.gson.Gson;
import com.gallerex.app.BaseActivity;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.web.manager.data.BrokerItem;
import com.gallerex.web.manager.data.BrokerItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrokerManager
{
	/** Trade mode enabled */
	public static Map<ConnectManager.TradeMode, Boolean> modeEnabled = new ConcurrentHashMap<ConnectManager.TradeMode, Boolean>();

	/** The levels configured for the various modes */
	public static Map<ConnectManager.TradeMode, Integer> modeLevel = new ConcurrentHashMap<ConnectManager.TradeMode, Integer>();

	/**
	 * Only LiveMode and TraderMode get entries, both disabled at level 2; notifyMode reads these
	 * maps for the mode it is given.
	 */
	static
	{
		// initialize mod
		modeEnabled.put(ConnectManager.TradeMode.LiveMode, false);// default off
		modeEnabled.put(ConnectManager.TradeMode.TraderMode, false);// default off
		modeLevel.put(ConnectManager.TradeMode.LiveMode, 2);
		modeLevel.put(ConnectManager.TradeMode.TraderMode, 2);
	}

	public interface BrokerCallback
	{
		void onSuccess();

		void onFail();
	}

	/** Finds the cached broker of the current trade mode with the given id */
	public static BrokerItem findBroker(String brokerId)
	{
		List<BrokerItem> brokers = getBrokers();
		// Returns null when no list is cached for the current mode, the id is null or empty, or no
		// item's broker id equals it; the scan stops at the first match.
		if (brokers != null && !CommonUtils.StringChecks.isNullOrEmpty(brokerId))
		{
			for (BrokerItem item : brokers)
			{
				if (brokerId.equals(item.getBrokerid()))
				{
					return item;
				}
			}
		}
		return null;
	}

	private static String getCacheKey(ConnectManager.TradeMode mode)
	{
		String cacheKey = "brokers";
		// LiveMode uses the bare key "brokers"; any other mode appends its getMode() string, so
		// each mode's list is cached separately.
		if (mode != ConnectManager.TradeMode.LiveMode)
		{
			cacheKey += mode.getMode();
		}
		return cacheKey;
	}

	public static List<BrokerItem> getBrokers()
	{
		List<BrokerItem> result = null;

		String cacheKey = getCacheKey(ConnectManager.TradeMode.getTradeMode());

		String json = PrefCache.getInstance().getPref(cacheKey, "brokers", "");

		// An empty string is the default for a missing entry, so a mode never fetched yields null.
		if (json.length() > 0)
		{
			BrokerItems brokers = new Gson().fromJson(json, BrokerItems.class);

			result = brokers == null ? null : brokers.getData().getBrokers();
		}
		return result;
	}

	/** Loads the broker list of an enabled mode at its level and caches it under the mode's key. */
	public static void notifyMode(ConnectManager.TradeMode mode, final BrokerCallback callback)
	{
		// Nothing is sent for a disabled mode, and the callback is then never called.
		if (modeEnabled.get(mode))
		{
			// called from the packet thread too: the reply is handled on the main thread
			final String cacheKey = getCacheKey(mode);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mode", mode.getMode());
			params.put("level", String.valueOf(modeLevel.get(mode)));
			new RequestManager().sendGet(BaseActivity.getSocialUrl() + "getBrokerList", params, new JsonResponseHandler(Looper.getMainLooper())
			{
				@Override
				public void onStart()
				{
				}

				@Override
				public void onSuccess(String response)
				{
					// The reply is cached unparsed; it is parsed each time getBrokers runs while
					// this mode is current.
					PrefCache.getInstance().putPref(cacheKey, response, "brokers");
					if (callback != null)
					{
						callback.onSuccess();
					}
				}

				@Override
				public void onError(String pSubErrorId, String pErrorId, String pErrorMsg)
				{
					if (callback != null)
					{
						callback.onFail();
					}
				}
			});
		}
	}
 
	public static void notifyAllModes(BrokerCallback callback)
	{
		// Each enabled mode fires the callback once, so with both enabled it may be called twice,
		// and with both disabled not at all.
		notifyMode(ConnectManager.TradeMode.LiveMode, callback);
		notifyMode(ConnectManager.TradeMode.TraderMode, callback);
	}

	public static BrokerItem getVendorBroker()
	{
		// The vendor type is read from an account preference whose key is scoped to the current
		// trade mode, and it is used as the broker id to look up.
		String vendorTypeKey = ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_type");
		String vendorType = PrefCache.getInstance().getAccountPref(vendorTypeKey);
		return findBroker(vendorType);
	}
}
