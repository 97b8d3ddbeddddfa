/*
 * Holds a snapshot of the server time taken from the connect manager, and a period read from
 * cached preferences under "PinProtectionExpire"; keptTime stays an empty string until update() is
 * called.
 */
package com.gallerex.util;

import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.forex.ForexApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TimeKeeper
{
    private static final String TAG   = "css";
    private String              keptTime;
    private int                 period;
    private DateFormat          dateFormat;
    
    public TimeKeeper()
    {
        keptTime = "";
        // Falls back to 15*60*1000, that is 900000, when no value is cached.
        period = PrefCache.getInstance().getCachedInt("PinProtectionExpire", 15*60*1000);
        LogUtils.debug(TAG, "[TimeKeeper] m_nPeriod=" + period);
        dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    }
    
    public void update()
    {
        keptTime = ForexApplication.getInstance2().getConnectManager().getServerTime();
        LogUtils.debug(TAG, "[TimeKeeper][update] m_strKeptTime="
                + keptTime);
    }

}
