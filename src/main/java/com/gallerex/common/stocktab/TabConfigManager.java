/*
 * Keeps the stock tab list in a static cache that is backed by a preference entry and by built-in
 * JSON defaults chosen by app language. save parses incoming JSON, and only when isChanged finds a
 * difference does it replace the cache and post a TabListUpdatedEvent on the default EventBus; it
 * stores the raw JSON every time. getTabs fills an empty cache lazily, first from the stored
 * preference and then from the default for the current language. All members are static, so every
 * caller shares the one cachedTabs list.
 */
package com.gallerex.common.stocktab;

import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public final class TabConfigManager {

	/**
	 * Carries no data. It only signals that cachedTabs was replaced by save.
	 */
	public static class TabListUpdatedEvent {
	}

	/**
	 * An empty list here is what getTabs treats as not yet loaded. getTabs and save replace the
	 * list rather than mutating it.
	 */
	private static List<TabConfig> cachedTabs = new ArrayList<TabConfig>();


	/**
	 * TW and CN get their own text. Any other language falls back to the English JSON.
	 */
	public static String defaultJson(){
		AppSettings.Language language = AppSettings.getLanguage2();
		if (language == AppSettings.Language.TW){
			return STOCKTAB_CONFIG_TW;
		}else if(language == AppSettings.Language.CN){
			return STOCKTAB_CONFIG_CN;
		}else{
			return STOCKTAB_CONFIG_US;
		}
	}

	/**
	 * The three defaults share tab keys, index codes and rank categories (the HK tab's last, "ah",
	 * is the A/H premium list that opens 70044); only display names
	 * differ. A language switch therefore still counts as a change in isChanged, because names are
	 * compared.
	 */
	private static final String STOCKTAB_CONFIG_US="{\"tabs\":[{\"tab\":\"portifolio\",\"name\":\"Portifolio\",\"index\":[{\"code\":\"399300.SZ.SC\"},{\"code\":\"HSI.HK.SC\"},{\"code\":\"^GSPC.SC\"}],\"ranks\":null},{\"tab\":\"US\",\"name\":\"US Stocks\",\"index\":[{\"code\":\"^DJI.SC\"},{\"code\":\"^IXIC.SC\"},{\"code\":\"^GSPC.SC\"}],\"ranks\":[{\"name\":\"CCS\",\"type\":\"US\",\"category\":\"CHINA\",\"downup\":0},{\"name\":\"Star stocks\",\"type\":\"US\",\"category\":\"STAR\",\"downup\":0},{\"name\":\"ETF\",\"type\":\"US\",\"category\":\"ETF\",\"downup\":0}]},{\"tab\":\"SC\",\"name\":\"A shares\",\"index\":[{\"code\":\"999999.SH.SC\"},{\"code\":\"399001.SZ.SC\"},{\"code\":\"399006.SZ.SC\"}],\"ranks\":[{\"name\":\"Turnover List\",\"type\":\"SC\",\"category\":\"AMT\",\"downup\":0},{\"name\":\"Rose List\",\"type\":\"SC\",\"category\":\"ASHARESRATIOUP\",\"downup\":0},{\"name\":\"Drop List\",\"type\":\"SC\",\"category\":\"ASHARESRATIODOWN\",\"downup\":1},{\"name\":\"Turnover rate List\",\"type\":\"SC\",\"category\":\"ASHARESTURNOVER\",\"downup\":0}]},{\"tab\":\"HK\",\"name\":\"HK Stocks\",\"index\":[{\"code\":\"HSI.HK.SC\"},{\"code\":\"HSCEI.HK.SC\"},{\"code\":\"HSCCI.HK.SC\"}],\"ranks\":[{\"name\":\"Main Board Turnover List\",\"type\":\"HK\",\"category\":\"MAINAMT\",\"downup\":0},{\"name\":\"Main Board Rose List\",\"type\":\"HK\",\"category\":\"MAINUP\",\"downup\":0},{\"name\":\"Main Board Drop  List\",\"type\":\"HK\",\"category\":\"MAINDOWN\",\"downup\":1},{\"name\":\"ETF\",\"type\":\"HK\",\"category\":\"ETF\",\"downup\":0},{\"name\":\"A/H Premium\",\"type\":\"HK\",\"category\":\"ah\",\"downup\":0}]}]}";
	private static final String STOCKTAB_CONFIG_CN="{\"tabs\":[{\"tab\":\"portifolio\",\"name\":\"自选\",\"index\":[{\"code\":\"399300.SZ.SC\"},{\"code\":\"HSI.HK.SC\"},{\"code\":\"^GSPC.SC\"}],\"ranks\":null},{\"tab\":\"US\",\"name\":\"美股\",\"index\":[{\"code\":\"^DJI.SC\"},{\"code\":\"^IXIC.SC\"},{\"code\":\"^GSPC.SC\"}],\"ranks\":[{\"name\":\"中概股\",\"type\":\"US\",\"category\":\"CHINA\",\"downup\":0},{\"name\":\"明星股\",\"type\":\"US\",\"category\":\"STAR\",\"downup\":0},{\"name\":\"ETF\",\"type\":\"US\",\"category\":\"ETF\",\"downup\":0}]},{\"tab\":\"SC\",\"name\":\"沪深\",\"index\":[{\"code\":\"999999.SH.SC\"},{\"code\":\"399001.SZ.SC\"},{\"code\":\"399006.SZ.SC\"}],\"ranks\":[{\"name\":\"成交额榜\",\"type\":\"SC\",\"category\":\"AMT\",\"downup\":0},{\"name\":\"涨幅榜\",\"type\":\"SC\",\"category\":\"ASHARESRATIOUP\",\"downup\":0},{\"name\":\"跌幅榜\",\"type\":\"SC\",\"category\":\"ASHARESRATIODOWN\",\"downup\":1},{\"name\":\"换手率榜\",\"type\":\"SC\",\"category\":\"ASHARESTURNOVER\",\"downup\":0}]},{\"tab\":\"HK\",\"name\":\"港股\",\"index\":[{\"code\":\"HSI.HK.SC\"},{\"code\":\"HSCEI.HK.SC\"},{\"code\":\"HSCCI.HK.SC\"}],\"ranks\":[{\"name\":\"主板成交额榜\",\"type\":\"HK\",\"category\":\"MAINAMT\",\"downup\":0},{\"name\":\"主板涨幅榜\",\"type\":\"HK\",\"category\":\"MAINUP\",\"downup\":0},{\"name\":\"主板跌幅榜\",\"type\":\"HK\",\"category\":\"MAINDOWN\",\"downup\":1},{\"name\":\"ETF\",\"type\":\"HK\",\"category\":\"ETF\",\"downup\":0},{\"name\":\"AH股溢价\",\"type\":\"HK\",\"category\":\"ah\",\"downup\":0}]}]}";
	private static final String STOCKTAB_CONFIG_TW="{\"tabs\":[{\"tab\":\"portifolio\",\"name\":\"自選\",\"index\":[{\"code\":\"399300.SZ.SC\"},{\"code\":\"HSI.HK.SC\"},{\"code\":\"^GSPC.SC\"}],\"ranks\":null},{\"tab\":\"US\",\"name\":\"美股\",\"index\":[{\"code\":\"^DJI.SC\"},{\"code\":\"^IXIC.SC\"},{\"code\":\"^GSPC.SC\"}],\"ranks\":[{\"name\":\"中概股\",\"type\":\"US\",\"category\":\"CHINA\",\"downup\":0},{\"name\":\"明星股\",\"type\":\"US\",\"category\":\"STAR\",\"downup\":0},{\"name\":\"ETF\",\"type\":\"US\",\"category\":\"ETF\",\"downup\":0}]},{\"tab\":\"SC\",\"name\":\"滬深\",\"index\":[{\"code\":\"999999.SH.SC\"},{\"code\":\"399001.SZ.SC\"},{\"code\":\"399006.SZ.SC\"}],\"ranks\":[{\"name\":\"成交額榜\",\"type\":\"SC\",\"category\":\"AMT\",\"downup\":0},{\"name\":\"漲幅榜\",\"type\":\"SC\",\"category\":\"ASHARESRATIOUP\",\"downup\":0},{\"name\":\"跌幅榜\",\"type\":\"SC\",\"category\":\"ASHARESRATIODOWN\",\"downup\":1},{\"name\":\"换手率榜\",\"type\":\"SC\",\"category\":\"ASHARESTURNOVER\",\"downup\":0}]},{\"tab\":\"HK\",\"name\":\"港股\",\"index\":[{\"code\":\"HSI.HK.SC\"},{\"code\":\"HSCEI.HK.SC\"},{\"code\":\"HSCCI.HK.SC\"}],\"ranks\":[{\"name\":\"主板成交額榜\",\"type\":\"HK\",\"category\":\"MAINAMT\",\"downup\":0},{\"name\":\"主板漲幅榜\",\"type\":\"HK\",\"category\":\"MAINUP\",\"downup\":0},{\"name\":\"主板跌幅榜\",\"type\":\"HK\",\"category\":\"MAINDOWN\",\"downup\":1},{\"name\":\"ETF\",\"type\":\"HK\",\"category\":\"ETF\",\"downup\":0},{\"name\":\"AH股溢價\",\"type\":\"HK\",\"category\":\"ah\",\"downup\":0}]}]}";



	//save json string to sp, and notify
	public static void save(String json) {
		// parseAll never returns null, so isChanged always gets a list, even for bad JSON.
		ArrayList<TabConfig> tabs = TabConfig.parseAll(json);
		// checks whether the tabs changed
		if (isChanged(cachedTabs, tabs)) {
			cachedTabs = tabs;
			EventBus.getDefault().post(new TabListUpdatedEvent());
		}

		// The JSON is stored even when it is unchanged or unparsable. getTabs reads this same key
		// back on its next cold load.
		PrefCache.getInstance().putPref("key_trade_tab_config", json,PrefConstants.cacheName);
	}



	/**
	 * Tabs are compared position by position, so the same tabs in a new order count as a change.
	 * An empty new list never counts as a change. An empty old list counts as changed against any
	 * non-empty new one: a save before the first getTabs call, with four tabs, returns true.
	 */
	private static boolean isChanged(List<TabConfig> oldConfigs,
			List<TabConfig> newConfigs) {
		if (newConfigs == null || newConfigs.size() <= 0) {
			return false;
		}

		if (oldConfigs == null || oldConfigs.size() == 0
				|| oldConfigs.size() != newConfigs.size()) {
			return true;
		}
		int i = 0;
		int size = oldConfigs.size();

		for (i = 0; i < size; i++) {
			if (!(oldConfigs.get(i).equals(newConfigs.get(i)))) {
				return true;
			}
		}

		return false;
	}

	// return cache, else the saved config, else the default
	public static List<TabConfig> getTabs() {
		// Loading happens only while the cache is empty. After that, the cache changes only
		// through save.
		if (cachedTabs.size() == 0) {
			// read from sp
			String json = PrefCache.getInstance().getPref("key_trade_tab_config",
				PrefConstants.cacheName, defaultJson());
			// defaultJson() was passed as the fallback value, so a key that was never saved reads
			// back as the language default. A null result skips parsing.
			if (json != null) {
				cachedTabs = TabConfig.parseAll(json);
			}

			// A stored value that parses to no tabs, such as "{}" or malformed text, falls back to
			// the language default. That default gives four tabs for every language: portifolio,
			// US, SC and HK.
			if (cachedTabs.size() == 0) {
				cachedTabs = TabConfig.parseAll(defaultJson());
			}
		}
		return cachedTabs;
	}
}
