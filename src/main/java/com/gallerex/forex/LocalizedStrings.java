/*
 * Looks up Android string resources by names built at runtime, with a fallback when no resource
 * matches.
 */
package com.gallerex.forex;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.resource.ResourceCache;

public class LocalizedStrings {
    public static String getMarketString(String name)
    {
        AppSettings.Market market = AppSettings.Market.getAppMarket();
        // The key is the market name and the given name joined by an underscore, all in lower
        // case. For example, market FX and Title look up fx_title. An id of 0 means no match,
        // which returns an empty string.
        int id = ResourceCache.getStringId(BaseApplication.getInstance(), market.name().toLowerCase() + "_" + name.toLowerCase());
        if( id != 0)
        {
            return ForexApplication.getInstance2().getString(id);
        }
        else
        {
            return "";
        }
    }

    public static String getErrorMessage(String errorCode, String defaultMessage)
    {
        // A null code looks up error_ alone. With no match, defaultMessage is returned.
        int id = ResourceCache.getStringId(BaseApplication.getInstance(), "error_" + (errorCode == null ? "" : errorCode.toLowerCase()));
        if( id != 0)
        {
            return ForexApplication.getInstance2().getString(id);
        }
        else
        {
            return defaultMessage;
        }
    }
}
