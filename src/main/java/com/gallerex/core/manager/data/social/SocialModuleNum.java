/*
 * Reads a module's comment, relay and like counts and its liked flag from a JSON object. Missing
 * keys give "" and 0 instead of throwing. SocialPostComment.update and SocialPostItem.update copy
 * these values into posts.
 */
package com.gallerex.core.manager.data.social;

import org.json.JSONObject;

public class SocialModuleNum
{
    public String moduleId = null;
    public int commentNum = 0;
    public int relayNum = 0;
    public int likeNum = 0;
    public int liked = 0;       // 0 1

    public SocialModuleNum(JSONObject obj)
    {
        moduleId = obj.optString("moduleId");
        commentNum = obj.optInt("commentNum");
        relayNum = obj.optInt("relayNum");
        liked = obj.optInt("liked");
        likeNum = obj.optInt("likeNum");
    }
}
