package com.gallerex.web.manager.data.request;

/**
 * Body of a group create / update.
 */
public class QueryCreateGroup {
    public String groupid;
    public String type;
    public String name;
    public String description;
    public String serving_url;
}
