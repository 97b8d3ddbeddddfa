package com.gallerex.web.manager.data.request;

/**
 * Request body naming a user (or a user search).
 */
public class QueryUser {
    public String userid;
    public String target_userid;
    public String type;
    public String query;
    public String offset;
    public String hits;
}
