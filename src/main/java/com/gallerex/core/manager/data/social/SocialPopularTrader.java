/*
 * Extends SocialTrader with a follower count and a popularity sum. toString prints the inherited
 * id, name, image URL and following flag, then these two fields, as one line of key=value pairs.
 */
package com.gallerex.core.manager.data.social;

public class SocialPopularTrader extends SocialTrader
{    
    public int followers = 0;
    public String popular_sum = null;

    @Override
    public String toString()
    {
        String strResult = "SocialTopTrader::user_id=" + user_id;
        strResult += ",username=" + username;
        strResult += ",serving_url=" + serving_url;
        strResult += ",isfollowing=" + isfollowing;
        strResult += ",followers=" + followers;
        strResult += ",popular_sum=" + popular_sum;
        return strResult;
    }
}
