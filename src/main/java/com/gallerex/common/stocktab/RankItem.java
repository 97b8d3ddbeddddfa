/*
 * Holds one ranking entry of a stock tab, built from a JSON object by fromJson and compared field
 * by field so that TabConfig.equals can spot a changed rank list.
 */
package com.gallerex.common.stocktab;

import java.io.Serializable;

import org.json.JSONObject;

public class RankItem implements Serializable{

	public String name;
	public String type;
	public String category;
	public int downup;

	public static RankItem fromJson(JSONObject json) {
		RankItem item = new RankItem();
		// For a missing key, optString and optInt give defaults rather than null, so an item built
		// here has no null strings.
		item.name = json.optString("name");
		item.type = json.optString("type");
		item.category = json.optString("category");
		item.downup = json.optInt("downup");
		return item;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null
				|| !(object instanceof RankItem))
			return super.equals(object);
		RankItem another = (RankItem) object;
		boolean equal = false;
		// A null field on either side throws inside the try, and the empty catch turns that into
		// false.
		try {
			if (this.category.equals(another.category)
					&& this.name.equals(another.name)
					&& this.type.equals(another.type)
					&& this.downup == another.downup) {
				equal = true;
			}
		} catch (Exception e) {
		}
		return equal;
	}
}
