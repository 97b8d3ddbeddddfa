/*
 * Extends SocialTrader with followers, roi, type and popularity sum, all as strings. It declares
 * its own identify, which hides SocialTrader.identify, so code holding a SocialTrader reference
 * reads the inherited field instead. toString prints every one of these after the inherited
 * fields.
 */
package com.gallerex.core.manager.data.social;

public class SocialWishTrader extends SocialTrader
{
    public String followers;
    public String roi;
    public String type;
    public String identify;
    public String popular_sum;

    @Override
    public String toString()
    {
        String strResult = "SocialTopTrader::user_id=" + user_id;
        strResult += ",username=" + username;
        strResult += ",serving_url=" + serving_url;
        strResult += ",isfollowing=" + isfollowing;
        strResult += ",followers=" + followers;
        strResult += ",roi=" + roi;
        strResult += ",type=" + type;
        strResult += ",popular_sum=" + popular_sum;

        return strResult;
    }
}
