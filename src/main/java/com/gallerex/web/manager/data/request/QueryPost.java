package com.gallerex.web.manager.data.request;

/**
 * Request body for post lists and searches.
 */
public class QueryPost {
    public String post_id;
    public String groupid;
    public String target_userid;
    public String query;
    public String offset;
    public String hits;
}
