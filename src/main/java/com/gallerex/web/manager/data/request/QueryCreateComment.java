/*
 * New comment body: target module, mentioned user and symbol ids and names, reply and repost
 * references, and the text.
 */
package com.gallerex.web.manager.data.request;

import java.util.List;

/**
 * Body of a new comment.
 */
public class QueryCreateComment {
    public String moduleKey;
    public String moduleId;
    public List<String> userIds;
    public List<String> userNames;
    public List<String> symbolIds;
    public List<String> symbolNames;
    public String replyCommentId;
    public String replyFor;
    public String relayPostId;
    public String originalPostId;
    public String comment;
}
