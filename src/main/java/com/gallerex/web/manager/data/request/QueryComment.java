package com.gallerex.web.manager.data.request;

/**
 * Request body naming a comment.
 */
public class QueryComment {
    public String comment_id;
}
