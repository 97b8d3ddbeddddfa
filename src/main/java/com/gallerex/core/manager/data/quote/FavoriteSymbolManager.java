/*
 * Keeps one market's favorite symbols and the groups built from them: fixed system groups ("all"
 * first, then "us", "a" and "hk" for the SC market) and custom groups named by the tags each
 * symbol carries. Symbols come from a JSON cache file read at construction, from server
 * favorite-list packets, or from local tag and order edits, and most of these paths end in
 * rebuildGroups. rebuildGroups recreates every group, swaps the groups and symbols fields under
 * the instance lock, and restores the selected group from an account preference. Requests (get,
 * add, remove or edit favorites, lookups, searches, the exchange list) go out on the login or
 * quote connection. Replies are handled by the on... methods, which post events on the quote
 * manager's event bus, and saveCache writes the list back to the file that the constructor reads.
 */
package com.gallerex.core.manager.data.quote;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.Pager;
import com.gallerex.common.SparseArrayTypeAdapter;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.cache.PortfolioCache;
import com.gallerex.core.manager.data.cache.SymbolCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.forex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pkts.AddFavoriteSymbolPacket;
import pkts.EditFavoriteSymbolPacket;
import pkts.FavoriteSymbolUpdatePacket;
import pkts.GetExchangeListPacket;
import pkts.GetFavoriteSymbolPacket;
import pkts.LookupSymbolPacket;
import pkts.RemoveFavoriteSymbolPacket;
import pkts.SearchSymbolPacket;
import pkts.SearchSymbolUpdatePacket;
import pkts.SymbolChangedUpdatePacket;
import pkts.SymbolListUpdatePacket;

import share.util.FileUtil;

public class FavoriteSymbolManager {

	// ////////////////////////////////////////////////////////////
	// //////Static defines
	// ////////////////////////////////////////////////////////////
	public static int getMaxSymbols() {
		// addSymbol compares the local favorite count against this cap and refuses to send a
		// request once 200 symbols are held.
		return 200;
	}

	public enum SearchCategory {
		Popular(3), Volatile(2), ALL(1), NightTrade(4), HOT(5);
		SearchCategory(int value) {
			m_value = value;
		}

		public int getValue() {
			return m_value;
		}

		/**
		 * Maps a wire value back to its constant; declaration order differs from the values, so
		 * this goes by value, and any value outside 1..5 (such as 0) returns null.
		 */
		static public SearchCategory getCategory(int value) {
			SearchCategory category = null;
			switch (value) {
			case 1:
				category = ALL;
				break;
			case 2:
				category = Volatile;
				break;
			case 3:
				category = Popular;
				break;
			case 4:
				category = NightTrade;
				break;
			case 5:
				category = HOT;
				break;
			default:
				break;
			}
			return category;
		}

		int m_value;
	}

	public enum LanguageType {
		EN(1), CN(2), TW(3);
		LanguageType(int value) {
			m_value = value;
		}

		public int getValue() {
			return m_value;
		}

		/**
		 * Any language code other than "CN" or "TW" falls back to EN; the result's value is sent
		 * as the language type in search and lookup packets.
		 */
		public static LanguageType getType() {
			String lang = AppSettings.getLanguage2().getCode();
			LanguageType langType = EN;
			if (lang.equals("CN")) {
				langType = LanguageType.CN;
			} else if (lang.equals("TW")) {
				langType = LanguageType.TW;
			}

			return langType;
		}

		int m_value;
	}

	/**
	 * Maps raw system group names to localized labels; filled once when the class is first loaded,
	 * so the application instance and its resources must already exist by then.
	 */
	static private Map<String, String> tagNames;
	static {
		tagNames = new HashMap<String, String>();
		Resources res = ForexApplication.getInstance2().getResources();
		tagNames.put("all", res.getString(R.string.portfolio_tag_all));
		tagNames.put("us", res.getString(R.string.portfolio_tag_us_stock));
		tagNames.put("a", res.getString(R.string.portfolio_tag_cn_stock));
		tagNames.put("hk", res.getString(R.string.portfolio_tag_hk_stock));
	}

	public static class GroupKey {
		public GroupKey(String name, boolean system) {
			this.name = name;
			this.system = system;
			// The key is built from the raw name before localization, so a system group keeps a
			// stable key such as "s_all" while its name becomes the localized text; a custom group
			// "Tech" gets key "c_Tech".
			updateKey();

			if (system) {
				String localizedName = tagNames.get(name);
				if (localizedName != null) {
					this.name = localizedName;
				}
			}
		}

		private void updateKey() {
			key = (system ? "s_" : "c_") + name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Recomputes the key from the new name, so renaming "Tech" to "Growth" changes the key
		 * from "c_Tech" to "c_Growth".
		 */
		public void setName(String name) {
			this.name = name;
			updateKey();
		}

		public String getKey() {
			return key;
		}

		public boolean isSystem() {
			return system;
		}

		private String key;
		private String name;
		private boolean system;
	}

	public static class SymbolGroup {
		public SymbolGroup(GroupKey key) {
			this.key = key;
			symbols = new ArrayList<FavoriteSymbol>();
		}

		public SymbolGroup(String key, boolean b) {
			this(new GroupKey(key, b));
		}

		/**
		 * Returns the prefixed key, not the name; this is the value stored in the default-group
		 * preference and matched by findGroup and rebuildGroups.
		 */
		public String getDisplayName() {
			return key.getKey();
		}

		/**
		 * Symbol tags hold group names, so each member's tag is rewritten from the old name to the
		 * new one along with the key.
		 */
		public void rename(String newName) {
			String oldKey = key.getName();
			key.setName(newName);
			for (FavoriteSymbol s : symbols) {
				s.replaceTag(oldKey, newName);
			}
		}

		@Override
		public boolean equals(Object o) {
			// Groups are equal only when both the prefixed key and the symbol count match, so the
			// same group with a different size counts as a different group in contains checks;
			// anything that is not a SymbolGroup falls back to identity.
			return (o == null || !(o instanceof SymbolGroup)) ? super.equals(o) : getDisplayName().equals(
					((SymbolGroup) o).getDisplayName())
					&& (getQuotes().size() == ((SymbolGroup) o).getQuotes().size());
		}

		@Override
		public int hashCode() {
			// Uses only the prefixed key, which stays consistent with equals because equal groups
			// always share that key.
			return getDisplayName().hashCode();
		}

		public void addSymbol(FavoriteSymbol symbol) {
			symbols.add(symbol);
		}

		public void removeSymbol(FavoriteSymbol symbol) {
			symbols.remove(symbol);
		}

		public void clearSymbols() {
			symbols.clear();
		}

		public boolean isDefault() {
			return key.isSystem();
		}

		/**
		 * Returns the name, which is localized for system groups; custom group names are what
		 * symbols carry as tags.
		 */
		public String getKey() {
			return key.getName();
		}

		/**
		 * Returns a copy, so callers can iterate or modify it without touching the group's own
		 * list.
		 */
		public List<FavoriteSymbol> getSymbols() {
			List<FavoriteSymbol> ret = new ArrayList<FavoriteSymbol>();
			if (symbols != null)
				ret.addAll(symbols);
			return ret;
		}

		/**
		 * Builds a fresh list of each member's quote object in group order.
		 */
		public List<QuoteSymbol> getQuotes() {
			List<QuoteSymbol> ret = new ArrayList<QuoteSymbol>();

			if (symbols != null) {
				int num = symbols.size();
				for (int i = 0; i < num; i++)
					ret.add(symbols.get(i).getQuote());
			}
			return ret;
		}

		public int getSymbolCount() {
			return symbols != null ? symbols.size() : 0;
		}

		private GroupKey key;
		private List<FavoriteSymbol> symbols;

	}

	public static class FavoriteSymbolsEvent {

		/**
		 * The symbol list is copied, so later changes to the caller's list do not reach
		 * subscribers; a null list stays null.
		 */
		public FavoriteSymbolsEvent(boolean result, boolean isUpdated, String msg, final List<QuoteSymbol> symbols) {

			this.result = result;
			this.updated = isUpdated;
			this.msg = msg;
			if (symbols != null) {
				this.symbols = new ArrayList<QuoteSymbol>(symbols);
			} else {
				this.symbols = null;
			}
		}

		public boolean result = false;
		public boolean updated = false;

		/**
		 * Not set by the constructor; subscribers read false unless it is assigned after
		 * construction.
		 */
		public boolean scrollTop = false;

		public String msg;
		public List<QuoteSymbol> symbols;

	}

	/**
	 * Inner class, so instances are created through a manager instance, as onSearchSymbolUpdate
	 * does.
	 */
	public class SearchSymbolItem {
		public SearchSymbolItem(SearchSymbolUpdatePacket.Symbols syms) {
			m_strCode = syms.m_sym;
			m_strName = syms.m_type_name;

			// The type name wins when present; otherwise the English name is used, replaced by the
			// Chinese or Taiwanese name when the app language matches and that name is not
			// omitted.
			if (m_strName == null) {
				String language = AppSettings.getLanguage2().getCode();
				m_strName = syms.m_en_name;
				if (language.equals("CN") && !syms.m_omit_cn_name) {
					m_strName = syms.m_cn_name;

				} else if (language.equals("TW") && !syms.m_omit_tw_name) {
					m_strName = syms.m_tw_name;
				}
			}

			if (!syms.m_omit_st_name) {
				m_strShortName = syms.m_st_name;
			}
			if (!syms.m_omit_sub_name) {
				m_strSubName = syms.m_sub_name;
			}
			if (!syms.m_omit_type_desc) {
				m_strTypeDesc = syms.m_type_desc;
			} else {
				m_strTypeDesc = "";
			}
			// Night trading is "1" only when the field is present and equals 1; omitted or any
			// other value gives "0".
			if (syms.m_omit_night_trade) {
				m_strNightTrade = "0";
			} else {
				m_strNightTrade = (1 == syms.m_night_trade) ? "1" : "0";
			}
			// Hong Kong connect support follows the same rule: present and equal to 1.
			m_bHkConnect = !syms.m_omit_hk_connect && 1 == syms.m_hk_connect;
		}

		@Override
		public boolean equals(Object o) {
			// Equality compares only the symbol code.
			return (o == null || !(o instanceof SearchSymbolItem)) ? false
					: m_strCode.equals(((SearchSymbolItem) o).m_strCode);
		}

		@SerializedName("m_strCode")
		public String m_strCode;
		@SerializedName("m_strName")
		public String m_strName;

		@SerializedName("m_strShortName")
		public String m_strShortName;
		@SerializedName("m_strSubName")
		public String m_strSubName;
		@SerializedName("m_strTypeDesc")
		public String m_strTypeDesc;
		@SerializedName("m_strNightTrade")
		public String m_strNightTrade;
		public boolean m_bHkConnect = false; // default not support hk connect
	}

	public static class SearchResultEvent {
		SearchResultEvent(boolean success, String msg, MarketQuotes market, String keyword,
				SearchCategory category, ArrayList<SearchSymbolItem> items, boolean load_more, int cur_page,
				int total_page) {
			mResult = success;
			mMarketQuotes = market;
			mMessage = msg;
			mIsLoadMore = load_more;

			mSearchCategory = category;
			mSearchKeyword = keyword;
			this.cur_page = cur_page;
			this.total_page = total_page;
			// Items are copied into a new list; a null list, as in the error event, stays null.
			if (items != null) {
				mSearchResultItems = new ArrayList<SearchSymbolItem>();
				for (SearchSymbolItem s : items) {
					mSearchResultItems.add(s);
				}
			} else
				mSearchResultItems = null;
		}

		public boolean mResult;
		public boolean mIsLoadMore;
		public String mSearchKeyword;
		public String mMessage;
		public SearchCategory mSearchCategory;
		public ArrayList<SearchSymbolItem> mSearchResultItems;
		public MarketQuotes mMarketQuotes;

		public int cur_page;
		public int total_page;
	}

	// ////////////////////////////////////////////////////////////
	// //////member methods
	// ////////////////////////////////////////////////////////////
	public void reset() {
		clearAll();
	}

	/**
	 * Empties both lists in place under the lock; selectedGroup is left untouched, and
	 * getSelectedGroup keeps returning it while the group list is empty.
	 */
	public void clearAll() {
		synchronized (this) {
			symbols.clear();
			groups.clear();
		}
	}

	public FavoriteSymbolManager(MarketQuotes market) {
		// market must be set before loading the cache, because the cache path and rebuildGroups
		// both read it.
		this.market = market;
		groups = new ArrayList<SymbolGroup>();
		symbols = new ArrayList<FavoriteSymbol>();
		// load Portfolio cache
		loadPortfolioCache(market);
	}

	private void loadPortfolioCache(MarketQuotes market) {
		List<FavoriteSymbol> favoriteSymbols = new ArrayList<FavoriteSymbol>();
		List<String> tags = new ArrayList<String>();

		// The cache lives at <filesDir>/FDT/PortfolioCache/<marketCode>/Portfolio39.txt, the same
		// file saveCache writes.
		File rootDir = BaseApplication.getInstance().getFilesDir();
		File path = new File(rootDir + "/FDT/PortfolioCache/", market.getMarketCode());

		if (path.exists()) {
			File portfolio_file = new File(path, "Portfolio39.txt");
			String str_fav_portfolio = null;
			try {
				if (portfolio_file.exists()) {
					str_fav_portfolio = FileUtil.loadString(portfolio_file.getAbsolutePath(), "UTF-8");
					// The adapter for SparseArray of colors must match the one used by saveCache,
					// or the color maps in the JSON would not read back.
					Gson gson = new GsonBuilder().registerTypeAdapter(
							new TypeToken<SparseArray<AppDefine.ColorDef>>() {
							}.getType(), new SparseArrayTypeAdapter<AppDefine.ColorDef>(AppDefine.ColorDef.class))
							.create();
					PortfolioCache pc = gson.fromJson(str_fav_portfolio, new TypeToken<PortfolioCache>() {
					}.getType());
					List<QuoteSymbol> syms = new ArrayList<QuoteSymbol>();
					// Seeds the market's quote objects with cached names, values and colors so
					// favorites can show figures before server data arrives.
					for (SymbolCache sc : pc.m_symbols) {
						QuoteSymbol s = market.getSymbol(sc.strCode);
						s.name = sc.strName;
						s.displayCode = sc.strShortName;
						s.subName = sc.strSubName;

						// field ids: 31 price, 140 previous close, 14 total volume,
						// 20004 up/down, 20005 up/down ratio
						s.setFieldValue(31, sc.dbPrice);
						s.setFieldValue(140, sc.dbPreClose);
						s.setFieldValue(14, sc.dbTotalVolume);
						s.setFieldValue(20004, sc.dbUpDown);
						s.setFieldValue(20005, sc.dbUpDownRatio);

						s.setColor(31, sc.dbPriceColor);
						s.setColor(20004, sc.dbUpDownColor);
						// Only one up/down color is cached, so it is applied to both the up/down
						// and the up/down ratio fields.
						s.setColor(20005, sc.dbUpDownColor);

						syms.add(s);
					}
					// The FavoriteSymbol list keeps the cached order and tags; its constructor
					// resolves each quote through the quote manager.
					for (SymbolCache sc : pc.m_symbols) {
						favoriteSymbols.add(new FavoriteSymbol(sc.strCode, sc.tags));
					}

					tags.addAll(pc.m_tags);

				}

			} catch (Exception e) {

			}
		}

		// Runs even when no cache was read, so the "all" group always exists and a selected group
		// is set after construction.
		rebuildGroups(tags, favoriteSymbols);
	}

	public void onFavoriteSymbolUpdate(FavoriteSymbolUpdatePacket p) {

		// Packets for other markets are ignored; the market codes are compared without regard to
		// case.
		if (this.market.getMarketCode().equalsIgnoreCase(p.m_market)) {

			List<FavoriteSymbol> favoriteSymbols = new ArrayList<FavoriteSymbol>();
			{

				for (FavoriteSymbolUpdatePacket.Symbol item : p.m_symbols) {
					List<String> tags = new ArrayList<String>();
					// A symbol with no tags gets an empty list and ends up only in the system
					// groups.
					if (item.m_tags != null) {
						for (FavoriteSymbolUpdatePacket.SymTag tag : item.m_tags) {
							tags.add(tag.m_tag);
						}
					}

					favoriteSymbols.add(new FavoriteSymbol(item.m_symbol, tags));

				}
			}

			List<String> tags = new ArrayList<String>();
			{

				for (FavoriteSymbolUpdatePacket.Tag item : p.m_tags) {
					tags.add(item.m_tag);
				}
			}

			// Replaces all groups and symbols with the server's view, including the order of
			// symbols.
			rebuildGroups(tags, favoriteSymbols);

			// A lookup is requested only when there are symbols, to fill in their quote details.
			if (favoriteSymbols.size() > 0) {
				requestSymbolLookup(p, MarketQuotes.getInstance(p.m_market));
			}

			// The event carries an empty list with updated set to true, telling subscribers that
			// the favorites changed.
			DataManager.getInstance().getQuoteManager().getEventBus()
					.post(new FavoriteSymbolsEvent(true, true, "", new ArrayList<QuoteSymbol>()));
		}
	}

	public static class FavoriteSymbol {
		private String symbolCode;

		private QuoteSymbol quote;

		/**
		 * The tag list is copied, so later edits to the caller's list do not affect this symbol.
		 */
		public FavoriteSymbol(String symbolCode, List<String> tags) {
			this.symbolCode = symbolCode;
			this.quote = DataManager.getInstance().getQuoteManager().getSymbol(symbolCode);
			this.tags = new ArrayList<String>();
			if (tags != null)
				this.tags.addAll(tags);
		}

		public String getSymbolCode() {
			return symbolCode;
		}

		public QuoteSymbol getQuote() {
			return quote;
		}

		/**
		 * Skips a tag the symbol already has, so tags never repeat through this path.
		 */
		public void addTag(String tag) {
			if (!tags.contains(tag))
				tags.add(tag);
		}

		/**
		 * The new tag is appended at the end when missing, so a renamed tag can change position in
		 * the list.
		 */
		public void replaceTag(String oldTag, String newTag) {

			tags.remove(oldTag);
			if (!tags.contains(newTag)) {
				tags.add(newTag);
			}
		}

		/**
		 * Removes the group's name, which is the tag string symbols carry for custom groups.
		 */
		public void removeGroupTag(SymbolGroup symbolGroup) {
			tags.remove(symbolGroup.getKey());
		}

		public void removeTag(String tag) {
			tags.remove(tag);
		}

		/**
		 * Returns the live list, so changes made through it alter this symbol's tags directly.
		 */
		public List<String> getTags() {
			return tags;
		}

		private List<String> tags;
	}

	/**
	 * The connection is chosen from the market passed in, while the packet's market code comes
	 * from this manager.
	 */
	private void requestSymbolLookup(FavoriteSymbolUpdatePacket p, MarketQuotes market) {
		LookupSymbolPacket out = new LookupSymbolPacket();
		out.m_txid = ConnectCenter.generatePortfolioTxid();
		out.m_market = this.market.getMarketCode();
		out.m_qtype = LanguageType.getType().getValue();
		// Every symbol from the update packet is looked up in one packet.
		for (FavoriteSymbolUpdatePacket.Symbol s : p.m_symbols) {
			LookupSymbolPacket.Symbols ss = new LookupSymbolPacket.Symbols();
			ss.m_sym = s.m_symbol;
			out.m_data.add(ss);
		}
		out.m_extend = 1;
		ConnectManager quoteConn = DataManager.getInstance().getQuoteManager().getConnectionFor(market);
		out.m_seq = ConnectManager.nextPacketSeq();
		// Without a quote connection the packet is dropped silently.
		if (quoteConn != null) {
			quoteConn.writePacket(out);
		}
	}

	/**
	 * Builds new groups aside and swaps them in at once, so readers that take the lock see either
	 * the old set or the new one.
	 */
	private void rebuildGroups(List<String> tags, List<FavoriteSymbol> favoriteSymbols) {
		List<SymbolGroup> newGroups = new ArrayList<SymbolGroup>();
		SymbolGroup allGroup = new SymbolGroup("all", true);
		SymbolGroup usGroup = new SymbolGroup("us", true);
		SymbolGroup aGroup = new SymbolGroup("a", true);
		SymbolGroup hkGroup = new SymbolGroup("hk", true);

		// "all" is always at index 0; for the SC market "us", "a" and "hk" follow at indices 1, 2
		// and 3, a layout that removeSymbols relies on.
		newGroups.add(allGroup);

		if (market.getMarket() == Market.SC) {

			newGroups.add(usGroup);
			newGroups.add(aGroup);
			newGroups.add(hkGroup);
		}

		Map<String, SymbolGroup> tagGroups = new HashMap<String, SymbolGroup>();
		// A custom group is created for every tag in the list, even if no symbol carries it yet;
		// if a tag repeats, the map points to the last group created for it.
		for (String t : tags) {
			SymbolGroup tg = new SymbolGroup(t, false);
			newGroups.add(tg);
			tagGroups.put(t, tg);
		}

		for (FavoriteSymbol s : favoriteSymbols) {
			allGroup.addSymbol(s);
			String code = s.getSymbolCode();
			// Only SC codes are sorted by suffix: "X.US.SC" goes to us, "X.HK.SC" to hk, and any
			// other ".SC" code to a.
			if (code.endsWith(".SC")) {
				if (code.endsWith(".US.SC")) {
					usGroup.addSymbol(s);
				} else if (code.endsWith(".HK.SC")) {
					hkGroup.addSymbol(s);
				} else {
					aGroup.addSymbol(s);
				}
			}
			// add the symbol to the custom groups of its tags
			for (String tagName : s.getTags()) {
				// Tags with no matching custom group are kept on the symbol but put it in no
				// group.
				SymbolGroup tagGroup = tagGroups.get(tagName);
				if (tagGroup != null)
					tagGroup.addSymbol(s);
			}
		}

		synchronized (this) {
			groups = newGroups;
			symbols = favoriteSymbols;
		}

		// The saved value is a prefixed key, as written by selectGroup and renameGroup; without one
		// the group selected so far is looked up by its key in the new list (the old group object
		// keeps the old symbols). When nothing matches, an existing selectedGroup is kept even if
		// it is not in the new list; getSelectedGroup then falls back to index 0.
		String savedDefaultGroup = PrefCache.getInstance().getAccountPref(getDefaultGroupKey());
		if (TextUtils.isEmpty(savedDefaultGroup) && selectedGroup != null) {
			savedDefaultGroup = selectedGroup.getDisplayName();
		}

		if (!TextUtils.isEmpty(savedDefaultGroup)) {
			for (SymbolGroup g : groups) {
				if (g.getDisplayName().equals(savedDefaultGroup)) {
					selectedGroup = g;
					break;
				}
			}
		}

		// The list always begins with the "all" group, so this fallback never finds an empty list.
		if (selectedGroup == null) {
			selectedGroup = groups.get(0);
		}
	}

	private List<SymbolGroup> groups;// with all tags included
	/**
	 * Null until the first rebuild; set by rebuildGroups, selectGroup and getSelectedGroup.
	 */
	private SymbolGroup selectedGroup = null;

	public void searchSymbols(SearchCategory category, String exchange, String keyword, int pageSize,
			boolean loadMore, Pager pageInfo) {
		// A new search resets the pager, while loading more keeps its position.
		if (!loadMore) {
			pageInfo.reset();
		}
		// Nothing is sent when the pager reports no further pages.
		if (pageInfo.hasMore()) {
			ConnectManager quoteConn = DataManager.getInstance().getQuoteManager().getConnectionFor(market);
			SearchSymbolPacket pkt = new SearchSymbolPacket();
			pkt.m_seq = ConnectManager.nextPacketSeq();
			pkt.m_txid = ConnectCenter.generateRequestId();
			pkt.m_type = LanguageType.getType().getValue();
			pkt.m_keyword = keyword;
			pkt.m_category = category.getValue();
			pkt.m_market = market.getMarketCode();
			// Pages are sent 1-based: position 0 requests page 1.
			pkt.m_page = pageInfo.getPosition() + 1;
			// a page size of 0 falls back to the pager's own size
			pkt.m_symppage = pageSize == 0 ? pageInfo.getLength() : pageSize;
			pkt.set_exchange(exchange);
			// Passes null as the symbol category.
			pkt.set_sym_category(null);
			if (quoteConn != null) {
				quoteConn.writePacket(pkt);
			}
		}
	}

	/**
	 * Uses no exchange filter and the pager's own page size.
	 */
	public void searchSymbols(SearchCategory category, String keyword, boolean loadMore, Pager pageInfo) {
		searchSymbols(category, null, keyword, 0, loadMore, pageInfo);
	}

	/**
	 * Returns null when a custom group with that name already exists; otherwise it returns a new
	 * group that is not added to the list. System groups are not checked.
	 */
	public SymbolGroup getGroupByName(String name) {
		boolean exist = false;
		for (SymbolGroup g : groups) {
			if (!g.isDefault() && g.getKey().equals(name)) {
				exist = true;
				break;
			}
		}
		if (exist) {
			return null;
		}
		return new SymbolGroup(name, false);
	}

	/**
	 * Sends the custom group names from the given list together with the current symbols and their
	 * tags.
	 */
	public void uploadGroups(List<SymbolGroup> groups) {
		if (groups != null)
			sendEditFavoriteSymbols(groups, symbols);
	}

	private MarketQuotes market;
	private List<FavoriteSymbol> symbols;

	/**
	 * Finds the first position of each code; the list size is read before the lock is taken.
	 */
	public void swapSymbols(String symbolA, String symbolB) {
		int swapPosA = -1, swapPosB = -1;
		int size = symbols.size();
		synchronized (this) {
			for (int i = 0; i < size; i++) {
				FavoriteSymbol s = symbols.get(i);
				if (swapPosA == -1 && s.getSymbolCode().equals(symbolA)) {
					swapPosA = i;
				}
				if (swapPosB == -1 && s.getSymbolCode().equals(symbolB)) {
					swapPosB = i;
				}
				if (swapPosA != -1 && swapPosB != -1)
					break;
			}

			if (swapPosA != -1 && swapPosB != -1) {
				// When both codes are found, the symbols are swapped, then every group is rebuilt
				// from the current custom group names so each group shows the new order; passing
				// the same code twice swaps nothing but still rebuilds.
				Collections.swap(symbols, swapPosA, swapPosB);
				List<String> tags = new ArrayList<String>();
				for (SymbolGroup g : groups) {
					if (!g.isDefault())
						tags.add(g.getKey());
				}
				// Called while holding the lock; rebuildGroups' own synchronized block re-enters
				// it without blocking.
				rebuildGroups(tags, symbols);
			}
		}

	}

	public void addGroups(List<SymbolGroup> newGroups) {
		synchronized (this) {
			for (SymbolGroup g : newGroups) {
				// contains uses SymbolGroup.equals, so a group with the same key but a different
				// symbol count is still added.
				if (!groups.contains(g)) {
					groups.add(g);
				}
			}
		}
	}

	public boolean removeGroup(SymbolGroup group) {
		boolean removed = false;
		// Matching goes through SymbolGroup.equals, so the group must have the same key and symbol
		// count as a listed one.
		if (groups.contains(group)) {
			List<FavoriteSymbol> inGroup = group.getSymbols();
			for (FavoriteSymbol s : inGroup) {
				s.removeGroupTag(group);
			}
			group.clearSymbols();
			removed = true;
			// the group itself stays in the list; only its symbols and their
			// tags are cleared

		}
		return removed;
	}

	/**
	 * A null group or an empty name is ignored.
	 */
	public void renameGroup(SymbolGroup group, String newName) {
		if (group != null && !TextUtils.isEmpty(newName)) {
			group.rename(newName);
			// The preference is updated only for the selected group, to its new prefixed key, so
			// the next rebuild still finds and selects it.
			if (group == selectedGroup)
				PrefCache.getInstance().putAccountPref(getDefaultGroupKey(), group.getDisplayName());
		}
	}

	/**
	 * The group must not be null, since its key is stored right away in the account preference.
	 */
	public void selectGroup(SymbolGroup group) {
		selectedGroup = group;
		PrefCache.getInstance().putAccountPref(getDefaultGroupKey(), selectedGroup.getDisplayName());
	}

	/**
	 * Returns a copy; adding or removing entries in it does not change the manager's groups.
	 */
	public List<SymbolGroup> getGroups() {
		List<SymbolGroup> ret = new ArrayList<SymbolGroup>();
		ret.addAll(groups);
		return ret;
	}

	public SymbolGroup getSelectedGroup() {
		// Falls back to the first group when the current selection is not in the list under
		// equals; with no groups it returns the current value, which may be null.
		if (!groups.contains(selectedGroup) && groups.size() > 0) {
			selectedGroup = groups.get(0);
		}
		return selectedGroup;
	}

	/**
	 * Matches the prefixed key, for example "s_all" or "c_Tech", and returns the selected group
	 * instead of null when nothing matches.
	 */
	public SymbolGroup findGroup(String name) {
		SymbolGroup ret = null;
		for (SymbolGroup g : groups) {
			if (g.getDisplayName().equals(name)) {
				ret = g;
				break;
			}
		}
		if (ret == null)
			ret = selectedGroup;
		return ret;
	}

	/**
	 * Each market type gets its own preference slot for the selected group; any other market type
	 * leaves the key empty.
	 */
	public String getDefaultGroupKey() {
		String defaultGroupKey = "";
		switch (market.getMarket()) {
		case FC:
			defaultGroupKey = "KEY_DEFAULT_GROUP_FC";
			break;
		case SC:
			defaultGroupKey = "KEY_DEFAULT_GROUP_SC";
			break;
		case FX:
			defaultGroupKey = "KEY_DEFAULT_GROUP_FX";
			break;
		case FT:
			defaultGroupKey = "KEY_DEFAULT_GROUP_FT";
			break;
		default:
			break;
		}
		return defaultGroupKey;
	}

	public void removeSymbols(List<String> symbolsToRemove) {
		if (symbolsToRemove == null)
			return;

		if (symbolsToRemove.size() == 0)
			return;

		// Groups are read from the list by fixed index below, so nothing is done when there are
		// none.
		if (groups.size() == 0)
			return;

		// Custom groups are indexed by name, the same string symbols carry as tags.
		Map<String, SymbolGroup> tagGroups = new HashMap<String, SymbolGroup>();
		for (SymbolGroup g : groups) {
			if (!g.isDefault()) {
				tagGroups.put(g.getKey(), g);
			}
		}

		synchronized (this) {
			for (String code : symbolsToRemove) {
				FavoriteSymbol toRemove = null;
				// Only the first entry with the code is removed; codes that are not present are
				// skipped.
				for (FavoriteSymbol s : symbols) {
					if (s.getSymbolCode().equals(code)) {
						toRemove = s;
						break;
					}
				}

				if (toRemove != null) {
					for (String tagName : toRemove.getTags()) {
						SymbolGroup tSymbolGroup = tagGroups.get(tagName);
						if (tSymbolGroup != null)
							tSymbolGroup.removeSymbol(toRemove);
					}

					try {

						// Assumes the SC layout of system groups from rebuildGroups; an index
						// outside the list throws, which is swallowed, so the symbol is still
						// removed from the main list below.
						groups.get(0).removeSymbol(toRemove);

						if (code.endsWith(".SC")) {
							if (code.endsWith(".US.SC")) {
								groups.get(1).removeSymbol(toRemove);
							} else if (code.endsWith(".HK.SC")) {
								groups.get(3).removeSymbol(toRemove);
							} else {
								groups.get(2).removeSymbol(toRemove);
							}
						}
					} catch (Exception e) {

					}

					// The symbol's tags are left as they are; no request is sent to the server.
					symbols.remove(toRemove);
				}
			}
		}
	}

	/**
	 * The given symbols should be entries of the current list, since the tags are added to those
	 * objects and the rebuild reads the current list; null arguments would throw.
	 */
	public void addTagsToSymbols(List<FavoriteSymbol> fromSymbols, List<String> tags) {
		if (fromSymbols.size() == 0 || tags.size() == 0)
			return;

		// The custom group names are read under the lock before the tags change, so only tags that
		// already name a custom group get a group in the rebuild.
		List<String> tagsFromGroup = new ArrayList<String>();

		synchronized (this) {
			for (SymbolGroup g : groups) {
				if (!g.isDefault()) {
					tagsFromGroup.add(g.getKey());
				}
			}
		}

		for (FavoriteSymbol s : fromSymbols) {
			for (String t : tags) {
				s.addTag(t);
			}
		}

		rebuildGroups(tagsFromGroup, symbols);
	}

	/**
	 * Mirrors addTagsToSymbols: removes each tag from each given symbol and rebuilds from the
	 * current custom group names.
	 */
	public void removeTagsFromSymbols(List<FavoriteSymbol> fromSymbols, List<String> tags) {
		if (fromSymbols.size() == 0 || tags.size() == 0)
			return;

		List<String> tagsFromGroup = new ArrayList<String>();

		synchronized (this) {
			for (SymbolGroup g : groups) {
				if (!g.isDefault()) {
					tagsFromGroup.add(g.getKey());
				}
			}
		}

		for (FavoriteSymbol s : fromSymbols) {
			for (String t : tags) {
				s.removeTag(t);
			}
		}

		rebuildGroups(tagsFromGroup, symbols);
	}

	public void onSymbolListUpdate(SymbolListUpdatePacket p) {
		// Packets for other markets are ignored.
		if (market.getMarketCode().equalsIgnoreCase(p.m_market)) {
			List<QuoteSymbol> updatedSymbols = new ArrayList<QuoteSymbol>();
			MarketQuotes mq = DataManager.getInstance().getQuoteManager().getMarket(p.m_market);
			for (SymbolListUpdatePacket.Symbols item : p.m_data) {

				// Creates the symbol in the market when it is not known yet, then applies the
				// received data to it.
				QuoteSymbol s = mq.getOrCreateSymbol(item);
				// apply the received data to the symbol
				s.onSymbolListUpdate(item);
				if (!updatedSymbols.contains(s)) {
					updatedSymbols.add(s);
				}
			}
			// notify listeners with the quotes of the selected group
			DataManager.getInstance().getQuoteManager().getEventBus()
					.post(new FavoriteSymbolsEvent(true, true, "", selectedGroup.getQuotes()));
		}
	}

	public void onSearchSymbolUpdate(SearchSymbolUpdatePacket p) {

		// Results are treated as a success only when the error field is omitted and the category
		// is not 0; 0 maps to no SearchCategory.
		if (p.m_omit_err && (p.m_category != 0)) {
			ArrayList<SearchSymbolItem> syms = new ArrayList<SearchSymbolItem>();
			for (SearchSymbolUpdatePacket.Symbols sym : p.m_data) {
				syms.add(new SearchSymbolItem(sym));
			}
			String keyword = p.m_keyword;
			SearchCategory category = SearchCategory.getCategory(p.m_category);
			// More pages remain while the current page is below the total: page 2 of 5 gives true,
			// page 5 of 5 gives false.
			DataManager.getInstance().getQuoteManager().getEventBus()
					.post(new SearchResultEvent(true, "", market, keyword, category, syms, p.m_page < p.m_totalpage,
							p.m_page, p.m_totalpage));
		} else {
			// On failure the event carries a localized error message and no keyword, category or
			// items.
			DataManager.getInstance().getQuoteManager().getEventBus()
					.post(new SearchResultEvent(false, LocalizedStrings.getErrorMessage(p.m_err, p.m_msg), market, null,
							null, null, false, p.m_page, p.m_totalpage));
		}
	}

	public void requestExchangeList() {
		ConnectManager quoteConnection = DataManager.getInstance().getQuoteManager().getConnectionFor(market);
		GetExchangeListPacket packet = new GetExchangeListPacket();
		packet.set_seq(ConnectManager.nextPacketSeq());
		// Without a quote connection the request is dropped silently.
		if (quoteConnection != null) {
			quoteConnection.writePacket(packet);
		}
	}

	/**
	 * The packet's contents are not read; any symbol change triggers a full clear and request.
	 */
	public void onSymbolChanged(SymbolChangedUpdatePacket p) {

		reload();
	}

	/**
	 * Synchronized so that rebuildGroups cannot swap the lists while they are written out.
	 */
	public synchronized void saveCache() {
		File rootDir = BaseApplication.getInstance().getFilesDir();
		File path = new File(rootDir + "/FDT/PortfolioCache/", market.getMarketCode());
		if (!path.exists()) {
			path.mkdirs();
		}
		File portfolio_file = new File(path, "Portfolio39.txt");
		try {
			if (!portfolio_file.exists()) {
				portfolio_file.createNewFile();
			}

			List<SymbolGroup> tagGroups = new ArrayList<SymbolGroup>();
			for (SymbolGroup g : groups) {
				if (!g.isDefault())
					tagGroups.add(g);
			}
			PortfolioCache pc = new PortfolioCache();

			ArrayList<SymbolCache> symbolCaches = new ArrayList<SymbolCache>();
			for (FavoriteSymbol s : symbols) {

				QuoteSymbol qs = s.getQuote();

				SymbolCache sd = new SymbolCache();
				sd.strCode = qs.symbolCode;
				sd.strName = qs.name;
				sd.strShortName = qs.displayCode;
				sd.strSubName = qs.subName;
				// Stores the live quote values, so the file reflects the latest known figures, not
				// the ones read at startup.
				sd.dbPrice = qs.getFieldValue(31);
				sd.dbPreClose = qs.getFieldValue(140);
				sd.dbUpDown = qs.getFieldValue(20004);
				sd.dbTotalVolume = qs.getFieldValue(14);
				sd.dbUpDownRatio = qs.getFieldValue(20005);

				sd.dbPriceColor = qs.getColorFor(31);
				// Only the up/down ratio color is stored; loading applies it to both up/down
				// fields.
				sd.dbUpDownColor = qs.getColorFor(20005);

				sd.tags = new ArrayList<String>();
				sd.tags.addAll(s.getTags());

				symbolCaches.add(sd);
			}

			pc.m_symbols = symbolCaches;

			// Custom group names are saved in list order; rebuildGroups recreates the groups in
			// that order on the next load.
			pc.m_tags = new ArrayList<String>();
			for (SymbolGroup g : groups) {
				if (!g.isDefault())
					pc.m_tags.add(g.getKey());
			}

			Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<SparseArray<AppDefine.ColorDef>>() {
			}.getType(), new SparseArrayTypeAdapter<AppDefine.ColorDef>(AppDefine.ColorDef.class)).create();
			String body = gson.toJson(pc);
			FileUtil.saveString(portfolio_file.getAbsolutePath(), body, "UTF-8");
		} catch (Exception e) {

		}
	}

	/**
	 * Compares codes exactly, including case.
	 */
	public boolean containsSymbol(String symbol) {
		if (symbols != null) {
			for (FavoriteSymbol s : symbols) {
				if (s.getSymbolCode().equals(symbol))
					return true;
			}
		}
		return false;
	}

	/**
	 * Requests favorites only when this manager's market is the active quote market and a user id
	 * is set.
	 */
	public void refreshIfCurrentMarket() {
		if (this.market.getMarketCode().equals(ForexApplication.getInstance2().getConnectManager()
				.getActiveQuoteKey().getMarketCode())
				&& !TextUtils.isEmpty(ForexApplication.getInstance2().getConnectManager().getUserId())) {
			requestFavorites();
		}
	}

	public void requestFavorites() {
		requestFavoriteSymbols();
	}

	/**
	 * The list is emptied first; groups are rebuilt when the server's favorite update arrives.
	 */
	public void reload() {
		clearAll();
		requestFavorites();
	}

	public void requestFavoriteSymbols() {
		// Favorite lists go over the login connection, not the quote connection.
		ConnectManager pConnMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
		GetFavoriteSymbolPacket pkt = new GetFavoriteSymbolPacket();
		pkt.m_seq = ConnectManager.nextPacketSeq();
		pkt.m_market = market.getMarketCode();
		pConnMgr.writePacket(pkt);
	}

	// sends the given symbols with their tags and the tags of all custom groups
	public void sendEditFavoriteSymbols(List<SymbolGroup> newGroups, List<FavoriteSymbol> newSymbols) {
		ConnectManager pConnMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
		EditFavoriteSymbolPacket pkt = new EditFavoriteSymbolPacket();
		pkt.m_seq = ConnectManager.nextPacketSeq();
		pkt.m_market = market.getMarketCode();
		pkt.m_symbols = new EditFavoriteSymbolPacket.Symbols();
		// Symbols are sent in list order, each with all its tags.
		for (FavoriteSymbol s : newSymbols) {
			EditFavoriteSymbolPacket.Symbol symbol = new EditFavoriteSymbolPacket.Symbol();
			symbol.m_symbol = s.symbolCode;
			symbol.m_tags = new EditFavoriteSymbolPacket.SymTags();
			for (String t : s.tags) {
				symbol.m_tags.add(new EditFavoriteSymbolPacket.SymTag(t));
			}
			pkt.m_symbols.add(symbol);
		}

		pkt.m_tags = new EditFavoriteSymbolPacket.Tags();
		for (SymbolGroup g : newGroups) {
			if (!g.isDefault())
				pkt.m_tags.add(new EditFavoriteSymbolPacket.Tag(g.getKey()));
		}

		pConnMgr.writePacket(pkt);
	}

	/**
	 * Returns true once the request is written, not when the server confirms it; the local list is
	 * not changed here.
	 */
	public boolean addSymbol(String code) {
		if (symbols.size() >= getMaxSymbols()) {
			return false;
		} else {
			ConnectManager pConnMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
			AddFavoriteSymbolPacket pkt = new AddFavoriteSymbolPacket();
			pkt.m_seq = ConnectManager.nextPacketSeq();
			pkt.m_market = market.getMarketCode();
			pkt.m_symbol = code;

			SymbolGroup group = getSelectedGroup();

			// When a custom group is selected, its name is sent as the tag, so the new symbol
			// joins that group.
			if (group != null && !group.isDefault()) {
				pkt.m_tag = group.getKey();
			}

			pConnMgr.writePacket(pkt);

			return true;

		}
	}

	/**
	 * Sends a single code; the parameter hides the symbols field, and the local list is not
	 * changed.
	 */
	public void removeSymbol(String symbols) {

		ConnectManager pConnMgr = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
		RemoveFavoriteSymbolPacket pkt = new RemoveFavoriteSymbolPacket();
		pkt.m_seq = ConnectManager.nextPacketSeq();
		pkt.m_market = market.getMarketCode();
		pkt.m_symbol = symbols;

		pConnMgr.writePacket(pkt);
	}

	/**
	 * Sends the full current state: every symbol with its tags and every custom group name.
	 */
	public void uploadFavorites() {
		sendEditFavoriteSymbols(groups, symbols);
	}

	public boolean hasSymbols() {
		return symbols.size() > 0;
	}
}
