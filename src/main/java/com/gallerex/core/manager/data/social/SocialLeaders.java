/*
 * A list of leaderboard entries that also carries the board's type, the time of the last update, a
 * need-update flag and the current user's own entry. clear resets all four of these along with the
 * entries.
 */
package com.gallerex.core.manager.data.social;

import java.util.ArrayList;

public class SocialLeaders extends ArrayList<SocialLeader>
{
    private String m_strType = "";              // "fx", "fc", "sc"
    private boolean m_bNeedUpdate = false;
    private SocialLeader m_leaderMe = null;

    private String m_strLastUpdate = "";

    @Override
    public void clear()
    {
        m_strLastUpdate = "";
        m_strType="";
        m_bNeedUpdate= true;
        m_leaderMe = null;
        super.clear();
    }

    public void setLastUpdate( String strValue )
    {
        m_strLastUpdate = strValue;
    }
    public String getLastUpdate()
    {
        return m_strLastUpdate;
    }    

    public void setLeaderMe( SocialLeader value )
    {
        m_leaderMe = value;
    }
    public SocialLeader getLeaderMe()
    {
        return m_leaderMe;
    } 

    public void setNeedUpdate( boolean bNeedUpdate )
    {
        m_bNeedUpdate = bNeedUpdate;
    }
    public boolean getNeedUpdate()
    {
        return m_bNeedUpdate;
    } 
    
    public String getType()
    {
        return m_strType;
    }
    
    public void setType( String m_strType )
    {
        this.m_strType = m_strType;
    } 
}
