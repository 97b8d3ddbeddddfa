/*
 * Overrides the edit description to show the item's info name from its category's name provider;
 * any exception is printed and the method returns null.
 */
package com.gallerex.fragments;

import com.gallerex.core.manager.data.portfolio.PortfolioItem;
import com.gallerex.core.manager.data.portfolio.PortfolioRecord;
import com.gallerex.forex.ForexApplication;

public class Fragment_Portfolio_Edit_CN extends Fragment_Portfolio_Edit {
	
	@Override
	protected String getDescription(PortfolioRecord.Handle hdl) {
		
		try {
			PortfolioItem pi = ForexApplication.getInstance2().getDataManager().getPortfolioManager().getItem(hdl.key);
			return pi.getCategory().getNameProvider().getInfoName(pi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
}
