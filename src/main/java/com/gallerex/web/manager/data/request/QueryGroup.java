package com.gallerex.web.manager.data.request;

/**
 * Request body naming a group (and users of it).
 */
public class QueryGroup {
    public String groupid;
    public String userid;
    public String target_userids;
}
