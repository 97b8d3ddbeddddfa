/*
 * Gson-mapped cache of a portfolio: its SymbolCache entries plus a list of string tags.
 */
package com.gallerex.core.manager.data.cache;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PortfolioCache {
	@SerializedName("m_symbols")
	public ArrayList<SymbolCache> m_symbols;
	@SerializedName("m_tags")
	public List<String> m_tags;
}
