/*
 * Adds roi, which defaults to "0", to SocialTrader. toString prints it after the inherited id,
 * name, image URL and following flag.
 */
package com.gallerex.core.manager.data.social;

public class SocialTopTrader extends SocialTrader
{
    public String roi = "0";

    @Override
    public String toString()
    {
        String strResult = "SocialTopTrader::user_id=" + user_id;
        strResult += ",username=" + username;
        strResult += ",serving_url=" + serving_url;
        strResult += ",isfollowing=" + isfollowing;
        strResult += ",roi=" + roi;
        return strResult;
    }
}
