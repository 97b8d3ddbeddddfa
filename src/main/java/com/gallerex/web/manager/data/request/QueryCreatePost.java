/*
 * New post or repost body: mentioned users and symbols, image list, title, message, an int type
 * that is 0 by default, and repost references.
 */
package com.gallerex.web.manager.data.request;

import java.util.ArrayList;

/**
 * Body of a new post (or repost).
 */
public class QueryCreatePost {
    public ArrayList<String> userIds;
    public ArrayList<String> userNames;
    public ArrayList<String> symbolIds;
    public ArrayList<String> symbolNames;
    public ArrayList<String> images;
    public String title;
    public String msg;
    public int type;
    public String relayPostId;
    public String originalPostId;
}
