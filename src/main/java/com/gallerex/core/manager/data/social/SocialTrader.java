/*
 * Base fields shared by trader entries. The id, name and image URL default to empty strings and
 * the following flag to "0", so they can be printed or compared without null checks. It also
 * carries a market and display state. testdata does nothing.
 */
package com.gallerex.core.manager.data.social;

import com.gallerex.common.AppSettings;

public class SocialTrader {
    public String user_id = "";
    public String username = "";
    public String serving_url = "";
    public String isfollowing = "0"; // 0/1
    public String identify;
    public AppSettings.Market m_Market;

    public boolean isLoading;
    public int view_type = 0;

	/*For test*/
    public void testdata(){
    }
}
