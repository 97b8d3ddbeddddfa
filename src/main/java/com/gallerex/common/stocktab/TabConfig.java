/*
 * Models one stock tab with its key, display title, ordered index codes and ordered rank items,
 * and builds lists of such tabs from a JSON document of the form {"tabs":[...]}. parseAll walks
 * the tabs array and hands each tab object to parseIndex and parseRanks, which skip entries that
 * are not objects. equals compares every part in order, so TabConfigManager can tell whether a
 * freshly parsed list differs from its cached one.
 */
package com.gallerex.common.stocktab;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfig implements Serializable{
	// Constructor with parameters
	public TabConfig(String tab, String name,List<String> index,List<RankItem> ranks) {
		super();
		this.tab = tab;
		this.name = name;
		this.indexCodes = index;
		this.ranks = ranks;
	}

	/**
	 * Every field starts non-null, so equals can run on a default-built config without hitting the
	 * catch.
	 */
	public TabConfig() {
		super();
		ranks = new ArrayList<RankItem>();
		indexCodes = new ArrayList<String>();
		name = "";
		tab = "";
	}

	private List<RankItem> ranks;
	private List<String> indexCodes;
	private String name;
	private String tab;
	public List<RankItem> getRanks() {
		return ranks;
	}
	public void setIndexCodes(List<String> indexCodes) {
		this.indexCodes = indexCodes;
	}

	public List<String> getIndexCodes() {
		return indexCodes;
	}
	public String getName() {
		return name;
	}
	public String getTab() {
		return tab;
	}

	@Override
	public boolean equals(Object object) {
		// super.equals is Object identity, which is false for null or for any other type.
		if (object == null || !(object instanceof TabConfig))
			return super.equals(object);
		TabConfig another = (TabConfig) object;
		boolean equal = false;
		try {
			// A null tab or name on this side leaves equal false. A null list on either side
			// throws, and the catch also yields false.
			if (this.tab != null) {
				if (this.tab.equals(another.tab)) {
					if (this.name != null) {
						if (this.name.equals(another.name)) {
							// check size and order
							if (this.indexCodes.size() != another.indexCodes
									.size()) {
								return false;
							}
							// check each index
							int iSize = this.indexCodes.size();
							int j = 0;
							for (j = 0; j < iSize; j++) {
								if (!this.indexCodes.get(j).equals(
										another.indexCodes.get(j))) {
									break;
								}
							}

							if (j != iSize) {
								return false;
							}

							if (this.ranks.size() != another.ranks.size()) {
								return false;
							}
							// check each rank info
							int size = this.ranks.size();
							int i = 0;

							for (i = 0; i < size; i++) {
								if (!this.ranks.get(i)
										.equals(another.ranks.get(i))) {
									break;
								}
							}

							// This is true only when the loop reached the end without a mismatch.
							// RankItem.equals decides each pair.
							equal = i == size;
						}
					}
				}
			}

		} catch (Exception e) {

		}
		return equal;
	}

	/**
	 * Empty input, malformed JSON or a missing "tabs" array all give an empty list, never null. A
	 * JSON error is only printed.
	 */
	public static ArrayList<TabConfig> parseAll(String string) {
		ArrayList<TabConfig> tabs = new ArrayList<TabConfig>();
		if (!TextUtils.isEmpty(string)) {
			JSONArray mArray = null;
			try {
				JSONObject message = new JSONObject(string);
				mArray = message.optJSONArray("tabs");
				TabConfig singleConfig = null;
				if(mArray!=null){
					int size = (mArray == null) ? 0 : mArray.length();
					for (int i = 0; i < size; ++i) {
						// Entries that are not objects are skipped, so the result can be shorter
						// than the array.
						JSONObject mObject = mArray.optJSONObject(i);
						if(mObject==null){
							continue;
						}
						String name = mObject.optString("tab");
						String title = mObject.optString("name");
						List<String> index = TabConfig.parseIndex(mObject);
						List<RankItem> items = TabConfig.parseRanks(mObject);
						singleConfig = new TabConfig(name, title, index, items);
						tabs.add(singleConfig);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tabs;
	}

	public static List<RankItem> parseRanks(JSONObject json) {
		List<RankItem> items = new ArrayList<RankItem>();
		// "ranks":null, as in the portifolio tab of the defaults, makes optJSONArray return null,
		// which yields an empty list.
		JSONArray mArray = json.optJSONArray("ranks");
		if (mArray != null) {
			JSONObject mObject = null;
			int size = mArray.length();
			for (int i = 0; i < size; ++i) {
				mObject = mArray.optJSONObject(i);
				if(mObject != null){
					items.add(RankItem.fromJson(mObject));
				}
			}
		}
		return items;
	}

	public static List<String> parseIndex(JSONObject json) {
		List<String> items = new ArrayList<String>();
		JSONArray mArray = json.optJSONArray("index");
		if (mArray != null) {
			JSONObject mObject = null;
			int size = mArray.length();
			for (int i = 0; i < size; ++i) {
				mObject = mArray.optJSONObject(i);
				if(mObject != null){
					// Only each entry's "code" string is kept. For example, {"code":"HSI.HK.SC"}
					// adds HSI.HK.SC.
					items.add(mObject.optString("code"));
				}
			}
		}
		return items;
	}
}
