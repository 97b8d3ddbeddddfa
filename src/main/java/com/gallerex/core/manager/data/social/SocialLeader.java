/*
 * Holds one leaderboard entry for a trader as display strings. The constructor starts most of them
 * as empty strings and followers at zero. isUp reads the sign of the profit percentage, and
 * checkNoneValue turns the literal "None" into display defaults. Call checkNoneValue once the
 * fields have been filled in.
 */
package com.gallerex.core.manager.data.social;

public class SocialLeader
{
    public String username;
    public String school_name;
    public String school_key;
    public String isfollowing;
    public String sex;
    public String country ;
    public String since ;
    public String userid;
    public String servingurl;
    public String winratio;
    public String numtrades;
    public String pl_per;
    public int    followers;
    public String pl;
    public String identify;

    public String ranking;
    public String seq;

    public boolean isLoading;

    public SocialLeader()
    {
        isLoading       = false;
        username        = "";
        isfollowing     = "";       
        country     = "";
        since       = "";
        userid      = "";
        servingurl  = "";
        winratio    = "";
        numtrades   = "";
        pl_per      = "";
        followers = 0;
        pl          = "";        
        ranking     = "";
        seq         = "";
    }

    /**
     * Returns false only when pl_per begins with "-". So "-3.2" counts as down, while "0", "" and
     * "None" all count as up.
     */
    public boolean isUp()
    {
        if( pl_per.startsWith( "-" ) )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Replaces "None" with "0" for winratio and numtrades, and with "-" for ranking and seq. Only
     * ranking and seq are checked for null first, so winratio and numtrades must be non-null when
     * this runs.
     */
    public void checkNoneValue()
    {       
        if( winratio.equals( "None" ) ) { winratio = "0";   }
        if( numtrades.equals( "None" ) ) { numtrades = "0";  }

        if( ranking != null )
        {
            if( ranking.equals( "None" ) )
            {
                ranking = "-";
            }
        } 

        if( seq != null )
        {
            if( seq.equals( "None" ) )
            {
                seq = "-";
            }
        }        
    }
}
