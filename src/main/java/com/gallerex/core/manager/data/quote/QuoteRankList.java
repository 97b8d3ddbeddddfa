/*
 * Turns rank update packets into per-category lists of ranked items, kept in a map keyed by
 * category id. It also provides lookups from wire values to rank levels, categories, markets and
 * directions, and helpers that set market and tag icons on text views. update records the packet's
 * rank type and then replaces the list of each category the packet carries. The category,
 * description and level fields end up holding the values of the last category in the packet.
 */
package com.gallerex.core.manager.data.quote;

import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.HashMap;

import pkts.WmQuoteAndRankUpdatePacket;

public class QuoteRankList {
	/**
	 * Wire values are 2 and 3.
	 */
	public enum RankLevel {
		LEVEL0(2),
		LEVEL1(3);
		protected int m_value;
		
		RankLevel(int value) {
			this.m_value = value;
		}
		
		/**
		 * Any other int, for example 1 or 4, gives null.
		 */
		public static RankLevel getSymbolRankLevel(int i){
			for(RankLevel level : RankLevel.values()){
				if(level.getValue()==i){
					return level;
				}
			}
			return null;
		}
		public int getValue() {
			return m_value;
		}
	}
	
	public enum RankCategory {
		SH("SH"),
		MAINUP("MAINUP"),
		MAINDOWN("MAINDOWN"),
		MAINAMT("MAINAMT"),
		INDUSTRY("INDUSTRY"),
		OTHER("OTHER"),
		CHINA("CHINA"),
		STAR("STAR"),
		ETF("ETF"),
		COMMON("COMMON"),
		WESTERN("WESTERN"),
		ASIA("ASIA"),
		BULK("BULK"),
		FOREX("FOREX"),
		CNY("CNY"),
		AMT("AMT"),
		/**
		 * The wire value "UP" differs from the constant name, so lookups must use the value and
		 * not name().
		 */
		SZUP("UP"),
		SZDOWN("DOWN"),
		SZAH("ah"),
		ASHARESRATIOUP("ASHARESRATIOUP"),
		ASHARESRATIODOWN("ASHARESRATIODOWN"),
		ASHARESTURNOVER("ASHARESTURNOVER");
		
		String m_value;
		
		RankCategory(String type) {
			this.m_value = type;
		}
		
		/**
		 * Matches ignoring case, so "ah" and "AH" both give SZAH. Unknown or null input falls back
		 * to OTHER, because equalsIgnoreCase(null) is false.
		 */
		public static RankCategory getSymbolRankCategory(String type) {
			for(RankCategory category : RankCategory.values()) {
				if(category.getValue().equalsIgnoreCase(type)) {
					return category;
				}
			}
			return OTHER;
		}
		
		public String getValue() {
			return m_value;
		}
	}
	
	public enum RankMarket {
		SC("SC"),
		SZ("SZ"),
		SH("SH"),
		HK("HK"),
		US("US"),
		GLOBAL("GLOBAL");
		
		String m_value;
		
		RankMarket(String value) {
			this.m_value = value;
		}
		
		/**
		 * Matches case-sensitively and gives null for unknown input. getMarketIcon, by contrast,
		 * ignores case.
		 */
		public static RankMarket getSymbolRankType(String type) {
			for(RankMarket rankType : RankMarket.values()) {
				if(rankType.getValue().equals(type)) {
					return rankType;
				}
			}
			return null;
		}
		
		/**
		 * Puts the icon from getMarketIcon as the left compound drawable and clears the other
		 * sides.
		 */
		public static void setMarketIcon(String market, FDTTextView exchange) {
			exchange.setCompoundDrawablesWithIntrinsicBounds(getMarketIcon(market), 0, 0, 0);
		}
		public String getValue() {
			return m_value;
		}
	}
	
	public enum RankDirection {
		NON(-1),
		UP2DOWN(0),
		DOWN2UP(1);
		
		protected int m_value;
		
		RankDirection(int value) {
			m_value = value;
		}
		
		/**
		 * Unknown values map to NON (-1), not null.
		 */
		public static RankDirection getSymbolRankDesc(int value) {
			for(RankDirection desc : RankDirection.values()){
				if(desc.getValue()==value){
					return desc;
				}
			}
			return NON;
		}
		
		public int getValue() {
			return m_value;
		}
	}
	
	/**
	 * Inner, non-static class, so each instance is created from a QuoteRankList.
	 */
	public class RankItem {
		
		public String rankType;
		public int description;
		public String categoryId;
		public boolean omitIndustry;
		public String industry;
		public boolean omitIndustryEn;
		public String industryEn;
		public boolean omitIndustryCn;
		public String industryCn;
		public boolean omitIndustryTw;
		public String industryTw;
		public boolean omitIndustryRatio;
		public double industryRatio;
		public String symbol;
		public boolean omitSymEn;
		public String symEn;
		public boolean omitSymCn;
		public String symCn;
		public boolean omitSymTw;
		public String symTw;
		public boolean omitSymRatio;
		public double symRatio;
		public boolean omitSymChange;
		public double symChange;
		public boolean omitSymPrice;
		public double symPrice;
		public boolean omitSymAmount;
		public double symAmount;
		public boolean omitSymShortname;
		public String symShortname;
		public boolean omitSymStale;
		public int symStale;
		public boolean omitSymChangeAlt;
		public double symChangeAlt;
		public boolean omitSymPriceStr;
		public String symPriceStr;
		public boolean omitSymSection;
		public String symSection;
		public boolean omitSymChangeStr;
		public String symChangeStr;
		public boolean hkConnect;
		public boolean omitSymTurnover;
		public double symTurnover;
		public boolean omitSymAratio;
		public double symAratio;
		public int symAstatus;
		public double symAprice;
		public int symAstale;
		public boolean omitSymPremium;
		public double symPremium;
		public int symStatus;

		/**
		 * Used by update to attach the category id, description and rank type of the enclosing
		 * category to each item.
		 */
		RankItem(WmQuoteAndRankUpdatePacket.Item item, String categoryId, int description, String rankType) {
			this(item);
			this.categoryId = categoryId;
			this.description = description;
			this.rankType = rankType;
		}

		/**
		 * Copies each packet field together with its omit flag; the value is copied whether or not
		 * the flag is set.
		 */
		public RankItem(WmQuoteAndRankUpdatePacket.Item item) {
			omitIndustry = item.m_omit_industry;
			industry = item.m_industry;
			omitIndustryEn = item.m_omit_industry_en;
			industryEn = item.m_industry_en;
			omitIndustryCn = item.m_omit_industry_cn;
			industryCn = item.m_industry_cn;
			omitIndustryTw = item.m_omit_industry_tw;
			industryTw = item.m_industry_tw;
			omitIndustryRatio = item.m_omit_industry_ratio;
			industryRatio = item.m_industry_ratio;
			symbol = item.m_sym;
			omitSymEn = item.m_omit_sym_en;
			symEn = item.m_sym_en;
			omitSymCn = item.m_omit_sym_cn;
			symCn = item.m_sym_cn;
			omitSymTw = item.m_omit_sym_tw;
			symTw = item.m_sym_tw;
			omitSymRatio = item.m_omit_sym_ratio;
			symRatio = item.m_sym_ratio;
			omitSymChange = item.m_omit_sym_change;
			symChange = item.m_sym_change;
			omitSymPrice = item.m_omit_sym_price;
			symPrice = item.m_sym_price;
			omitSymAmount = item.m_omit_sym_amount;
			symAmount = item.m_sym_amount;
			omitSymShortname = item.m_omit_sym_shortname;
			symShortname = item.m_sym_shortname;
			omitSymStale = item.m_omit_sym_stale;
			symStale = item.m_sym_stale;
			// Takes the same source fields as symChange, so both pairs hold equal values.
			omitSymChangeAlt = item.m_omit_sym_change;
			symChangeAlt = item.m_sym_change;
			omitSymPriceStr = item.m_omit_sym_price_str;
			symPriceStr = item.m_sym_price_str;
			omitSymSection = item.m_omit_sym_section;
			symSection = item.m_sym_section;
			omitSymChangeStr = item.m_omit_sym_change_str;
			symChangeStr = item.m_sym_change_str;

			// True only when the flag is not omitted and the value is exactly 1. An omitted flag,
			// or a value of 0 or 2, gives false.
			hkConnect = (item.m_omit_sym_hk_con || (1 != item.m_sym_hk_con) ? false : true);

			omitSymTurnover = item.m_omit_sym_turnover;
			symTurnover = item.m_sym_turnover;
			omitSymAratio = item.m_omit_sym_aratio;
			symAratio = item.m_sym_aratio;
			omitSymPremium = item.m_omit_sym_premium;
			symPremium = item.m_sym_premium;

			// These four fields are copied without omit flags.
			symAprice = item.m_sym_aprice;
			symAstale = item.m_sym_astale;
			symAstatus = item.m_sym_astatus;
			symStatus = item.m_sym_status;
		}
	}
	
	/**
	 * Each entry is replaced by the next packet that carries that category id. Categories missing
	 * from a later packet keep their earlier lists.
	 */
	protected HashMap<String, ArrayList<RankItem>> m_itemsByCategory = new HashMap<String,ArrayList<RankItem>>(); 
	protected RankCategory m_category;
	protected String m_categoryId;
	protected String m_rankType;
	protected int m_level;
	protected int m_description;
	
	private String m_lastRankType;
	
	public void update(WmQuoteAndRankUpdatePacket packet) {
		m_rankType = packet.m_type;
		m_lastRankType = m_rankType;

		// The rank type is updated even for an empty packet, but the map and the category fields
		// keep their earlier values.
		if(packet.m_categories==null || packet.m_categories.size()==0) {
			return;
		}
		
		for(WmQuoteAndRankUpdatePacket.Category cat : packet.m_categories) {
			String catId = cat.m_id;
			ArrayList<RankItem> currCategoryList = new ArrayList<RankItem>();
			// These fields are overwritten on each pass, so after the loop they describe the last
			// category.
			this.m_categoryId = cat.m_id;
			this.m_category = RankCategory.getSymbolRankCategory(cat.m_id);
			m_description = cat.m_desc;
			m_level = cat.m_level;
			// When data is omitted, an empty list is still stored, which clears any earlier items
			// for that category.
			if(cat.m_omit_data==false) {
				for(WmQuoteAndRankUpdatePacket.Item item : cat.m_data) {
					if(item.m_omit_sym==false)
						currCategoryList.add(new RankItem(item, catId, m_description, m_rankType));
				}
			}
			
			// put replaces any list under the same id; if an id appears twice in one packet, the
			// later one wins.
			m_itemsByCategory.put(catId, currCategoryList);
		}
	}
	
	/**
	 * Returns null for a category id that has never been received.
	 */
	public ArrayList<RankItem> getItems(String catId) {
		return m_itemsByCategory.get(catId);
	}
	
	/**
	 * Reads the id of the last category stored; m_categoryId starts null, so an update with at
	 * least one category must come first. For example, "MAINAMT" gives true.
	 */
	public boolean isAmount() {
		return m_categoryId.endsWith("AMT");
	}

	public boolean isTurnover() {
		return m_categoryId.endsWith("TURNOVER"); 
	}

	public RankCategory getCategory() {
		return m_category;
	}
	
	/**
	 * Returns the live map, so changes made by callers affect this list.
	 */
	public HashMap<String, ArrayList<RankItem>> getItemsByCategory() {
		return m_itemsByCategory;
	}
	
	public String getRankType() {
		return m_rankType;
	}
	
	public int getLevel() {
		return m_level;
	}
	
	public int getDescription() {
		return m_description;
	}
	
	/**
	 * A tagged view gets the tag icon. Otherwise the placeholder is used only when the app market
	 * is SC; in other markets the id stays 0, which leaves no left drawable.
	 */
	public static void setTagIcon(boolean isTagged, TextView tTagName) {
		int resId = 0;
		if (isTagged) {
			resId = R.drawable.ic_tag_tong;
		} else if (AppSettings.Market.getAppMarket() == AppSettings.Market.SC) {
			resId = R.drawable.stock_market_placeholder;
		}
		tTagName.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}
	
	/**
	 * Compares ignoring case; SC, GLOBAL, null and unknown values all keep the placeholder.
	 */
	public static int getMarketIcon(String value) {
		int resId = R.drawable.stock_market_placeholder;
		if(RankMarket.HK.getValue().equalsIgnoreCase(value)){
			resId = R.drawable.stock_market_stock_hk;
		} else if(RankMarket.US.getValue().equalsIgnoreCase(value)){
			resId = R.drawable.stock_market_stock_us;
		} else if(RankMarket.SZ.getValue().equalsIgnoreCase(value)){
			resId = R.drawable.stock_market_stock_sz;
		} else if(RankMarket.SH.getValue().equalsIgnoreCase(value)){
			resId = R.drawable.stock_market_stock_sh;
		}
		return resId;
	}
}
