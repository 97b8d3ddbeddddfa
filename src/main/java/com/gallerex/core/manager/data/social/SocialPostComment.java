/*
 * Holds one comment on a post, with its author, an optional reply target, its like state and its
 * mention lists. getComments parses a JSON array string into comments with Gson, passes each
 * avatar through CommonUtils.fixUrlScheme, and pairs the id and name lists into TagItem lists.
 * update copies the like count and liked flag from a SocialModuleNum and reports whether either
 * changed. getComments uses no state of the instance it is called on.
 */
package com.gallerex.core.manager.data.social;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.common.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class SocialPostComment
{
    public String commentId;
    public String author;
    public String identify;
    public String replyForAuthor;   // 对某人的评论进行回复，被回复者
    public String nickName;
    public String replyForNickName; // 对某人的评论进行回复，被回复者
    public String avatar;
    public String comment;
    public long commentTime;

    public String timeStr;
    public int    numLike;
    public int    liked; // 0/1

    // cashtag
    public ArrayList<String> symbolNames;
    public ArrayList<String> symbolIds;
    public ArrayList<String> userNames;
    public ArrayList<String> userIds;

    public ArrayList<TagItem> tagUsers;
    public ArrayList<TagItem> tagSymbols;

    /**
     * Gson fills fields by matching names, so the JSON keys must match the field names. Both tag
     * lists are always created, even when empty, so callers can iterate them without null checks.
     */
    public ArrayList<SocialPostComment> getComments(String strResult)
    {
        Gson gson = new Gson();
        ArrayList<SocialPostComment> comments = gson.fromJson(strResult, new TypeToken<ArrayList<SocialPostComment>>() {
        }.getType());
        Iterator<SocialPostComment> ito = comments.iterator();
        while (ito.hasNext())
        {
            SocialPostComment item = ito.next();
            item.avatar = CommonUtils.fixUrlScheme( item.avatar );

            item.tagUsers = new ArrayList<TagItem>();

            // Users are paired by index only when both lists exist and have equal length. For
            // example, ids [7, 9] with names [A] give no user tags at all rather than a partial
            // list. Key and value both hold the id, and text holds the name.
            if ((item.userIds != null) && (item.userNames != null) && (item.userIds.size() == item.userNames.size()))
            {
                int nLength = item.userIds.size();
                for (int i = 0; i < nLength; i++)
                {
                    TagItem tag = new TagItem();
                    tag.m_strKey = item.userIds.get(i);
                    tag.m_strText = item.userNames.get(i);
                    tag.m_strValue = item.userIds.get(i);
                    item.tagUsers.add(tag);
                }
            }

            item.tagSymbols = new ArrayList<TagItem>();

            if ((item.symbolIds != null) && (item.symbolNames != null) && (item.symbolIds.size() == item.symbolNames.size()))
            {
                int nLength = item.symbolIds.size();
                for (int i = 0; i < nLength; i++)
                {
                    TagItem tag = new TagItem();
                    tag.m_strKey = item.symbolIds.get(i);
                    tag.m_strText = item.symbolNames.get(i);
                    tag.m_strValue = item.symbolIds.get(i);
                    item.tagSymbols.add(tag);
                }
            }
        }
        return comments;
    }
    

    /**
     * Compares only numLike and liked; the comment and relay counts in moduleNum are ignored. For
     * example, likeNum 5 against numLike 4 sets numLike to 5 and returns true. moduleNum must be
     * non-null.
     */
    public boolean update( SocialModuleNum moduleNum )
    {
        boolean bIsUpdated = false;
        if( numLike != moduleNum.likeNum )
        {
            numLike = moduleNum.likeNum;
            bIsUpdated = true;
        }

        if( liked != moduleNum.liked )
        {
            liked = moduleNum.liked;
            bIsUpdated = true;
        }

        return bIsUpdated;
    }
}
