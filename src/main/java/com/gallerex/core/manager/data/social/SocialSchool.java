/*
 * A SocialGroup subtype that adds school details as strings: key, name, a domain list, region, id,
 * flag image URL, sort key and user count. Name is a separate field from the inherited name, and
 * compareTo sorts by the inherited one.
 */
package com.gallerex.core.manager.data.social;

import java.util.ArrayList;

public class SocialSchool extends SocialGroup
{
    public String School_Key;
    public String Name;
    public ArrayList<String> Domain;
    public String School_Region;
    public String SchoolID;
    public String SchoolFlagUrl;
    public String SortKey;
    public String User_Count;
}
