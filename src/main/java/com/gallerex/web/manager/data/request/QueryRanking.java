package com.gallerex.web.manager.data.request;

/**
 * Request body for a ranking list.
 */
public class QueryRanking {
    public String orderby;
    public String groupid;
    public String school_id;
    public String userid;
    public String contest_id;
}
