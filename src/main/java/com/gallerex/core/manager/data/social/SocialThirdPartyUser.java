/*
 * Links a user to an outside account through its id and an integer type code.
 */
package com.gallerex.core.manager.data.social;

public class SocialThirdPartyUser
{
    public String id;
    public int utype;

    public SocialThirdPartyUser()
    {

    }
}
