/*
 * Models a post that is either parsed from a JSON object or built from text and lists passed in by
 * the caller, with an optional nested original post. The JSON constructor reads the scalar fields,
 * turns four arrays into lists, pairs them into TagItem lists and then recurses into "originPost".
 * getPost and getLongPost build posts from the caller's lists. convertTags derives tags from
 * entries of the form "id:encodedName". update merges counters from a SocialModuleNum.
 */
package com.gallerex.core.manager.data.social;

import com.gallerex.common.CommonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialPostItem implements Serializable {
    public String postId;
    public String title;
    public String msg;
    public long publishTime;
    public int enable;
    public String author;
    public String nickName;
    public String avatar;
    public String identify;

    public int numRepost;
    public int numComment;
    public int numLike;
    public String postImage;
    public int liked;
    public List<String> postImages;
    public String relayPostId;
    public ArrayList<String> userIds;
    public ArrayList<String> userNames;
    public ArrayList<String> symbolIds;
    public ArrayList<String> symbolNames;
    /**
     * Read from the "postType" key, not "type". getLongPost sets it to 1, and getPost leaves it at
     * 0.
     */
    public int type;

    public ArrayList<TagItem> tagUsers;
    public ArrayList<TagItem> tagSymbols;
    
    public ArrayList<String> images;
    /**
     * Non-null only when the JSON holds an "originPost" object. Each level is parsed with the same
     * constructor, so a nested chain becomes a chain of items.
     */
    public SocialPostItem originPost;

    public SocialPostItem()
    {

    }

    /**
     * Every opt call returns a default instead of throwing, so missing keys give "" for strings
     * and 0 for numbers. The four id and name lists are never null here because optStringArray
     * returns an empty list.
     */
    public SocialPostItem( JSONObject obj )
    {
        postId = obj.optString( "postId" );
        title = obj.optString( "title" );
        msg = obj.optString( "msg" );
        publishTime = obj.optLong( "publishTime" );
        enable = obj.optInt( "enable" );
        author = obj.optString( "author" );
        nickName = obj.optString( "nickName" );
        avatar = obj.optString( "avatar" );;
        avatar = CommonUtils.fixUrlScheme( avatar );
        identify = obj.optString( "identify" );
        numRepost = obj.optInt( "numRepost" );
        numComment = obj.optInt( "numComment" );
        numLike = obj.optInt( "numLike" );
        postImage = obj.optString( "postImage" );
        liked = obj.optInt( "liked" );
        

        relayPostId = obj.optString( "relayPostId" );

        userIds = optStringArray( obj, "userIds" );
        userNames = optStringArray( obj, "userNames" );
        symbolIds = optStringArray( obj, "symbolIds" );
        symbolNames = optStringArray( obj, "symbolNames" );

        type = obj.optInt( "postType" );

        this.tagUsers = new ArrayList<TagItem>();
        // The null checks always pass after optStringArray, so only the sizes decide. For example,
        // 2 ids and 1 name leave tagUsers empty. Key and value both hold the id.
        if ((this.userIds != null) && (this.userNames != null) && (this.userIds.size() == this.userNames.size()))
        {
            int nLength = this.userIds.size();
            for (int i = 0; i < nLength; i++)
            {
                TagItem item = new TagItem();
                item.m_strKey = this.userIds.get(i);
                item.m_strText = this.userNames.get(i);
                item.m_strValue = this.userIds.get(i);
                this.tagUsers.add( item );
            }
        }

        this.tagSymbols = new ArrayList<TagItem>();
        if ( (this.symbolIds != null ) && (this.symbolNames != null) && (this.symbolIds.size() == this.symbolNames.size()) )
        {
            int nLength = this.symbolIds.size();
            for ( int i = 0; i < nLength; i++ )
            {
                TagItem item = new TagItem();
                item.m_strKey = this.symbolIds.get( i );
                item.m_strText = this.symbolNames.get( i );
                item.m_strValue = this.symbolIds.get( i );
                this.tagSymbols.add( item );
            }
        }

        // optJSONObject returns null for a missing key or a value that is not an object, which
        // skips the recursion.
        JSONObject originPostJson = obj.optJSONObject( "originPost" );
        if( originPostJson != null )
        {
            originPost = new SocialPostItem( originPostJson );
        }
        
    }

    /**
     * Returns an empty list, not null, for a missing key, a value that is not an array, or an
     * empty array. optString turns each element into its string form, so [12, "ab"] becomes ["12",
     * "ab"].
     */
    private ArrayList<String> optStringArray( JSONObject obj, String key )
    {
        ArrayList<String> array = new ArrayList<String>();
        
        JSONArray arr = obj.optJSONArray( key );
        if( arr != null && arr.length() > 0 )
        {
            int length = arr.length();
            for( int i = 0; i < length ; i++ )
            {
                array.add( arr.optString( i ) );
            }
        }
        return array;
    }

    /**
     * Delegates to getPost and then sets the title and type 1. msg and the lists are handled
     * exactly as in getPost.
     */
    public static SocialPostItem getLongPost( String title, String msg, final List<String> userIds, final List<String> userNames,
            final List<String> symbolIds, final List<String> symbolNames )
    {
        SocialPostItem post = SocialPostItem.getPost( msg, userIds, userNames, symbolIds, symbolNames );
        post.title = title;
        post.type = 1;

        return post;
    }

    /**
     * Copies each non-null list into a new ArrayList. Null lists stay null here, unlike in the
     * JSON constructor, where they become empty. msg is stored as given, without trimming. The tag
     * lists are not built, so call convertTags to derive them.
     */
    public static SocialPostItem getPost( String msg, final List<String> userIds, final List<String> userNames,
            final List<String> symbolIds, final List<String> symbolNames )
    {
        SocialPostItem post = new SocialPostItem();
        if ( userIds != null )
        {
            post.userIds = new ArrayList<String>( userIds );
        }

        if ( userNames != null )
        {
            post.userNames = new ArrayList<String>( userNames );
        }

        if( symbolIds != null )
        {
            post.symbolIds = new ArrayList<String>( symbolIds );
        }

        if( symbolNames != null )
        {
            post.symbolNames = new ArrayList<String>( symbolNames );
        }

        post.msg = msg;
        post.numComment = 0;
        post.numLike = 0;
        post.numRepost = 0;

        return post;
    }    

    /**
     * Builds tag items from the user ids ("id:encodedName") and symbol ids.
     */
    public void convertTags()
    {
        // Replaces both tag lists. For users, "42:J%20Doe" gives value "42" and text "J Doe", and
        // a bare "42" sets both value and text to "42". The key is left unset here, whereas the
        // JSON constructor stores the id in it.
        this.tagUsers = new ArrayList<TagItem>();
        if (this.userIds!=null)
        {
            for(String strUser: this.userIds)
            {
                TagItem item = new TagItem();
                if (strUser.contains(":"))
                {
                    // Only the first two parts of the split are used.
                    String[] tempArray=strUser.split(":");
                    item.m_strValue=tempArray[0];
                    try
                    {
                        item.m_strText=URLDecoder.decode(tempArray[1], "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        item.m_strText=tempArray[1];
                        e.printStackTrace();
                    }
                }
                else
                {
                    item.m_strValue=strUser;
                    item.m_strText=strUser;
                }
                this.tagUsers.add(item);
            }
        }
        
        // The key is the symbol id. Value and text take the name at the same index only while
        // symbolNames is long enough, so 3 ids with 2 names leave the last tag with only a key.
        this.tagSymbols = new ArrayList<TagItem>();
        if ( this.symbolIds != null )
        {
            int nLength = this.symbolIds.size();
            for ( int i = 0; i < nLength; i++ )
            {
                String strSymbol = this.symbolIds.get( i );
                TagItem item = new TagItem();
                item.m_strKey = strSymbol;
                if (this.symbolNames != null && i < this.symbolNames.size())
                {
                    item.m_strValue = this.symbolNames.get( i );
                    item.m_strText = this.symbolNames.get( i );
                }
                this.tagSymbols.add( item );
            }
        }
    }

    public void convertContentWithImg()
    {
        if (msg != null)
        {
        }
    }

    /**
     * Copies the relay, comment and like counts and the liked flag from moduleNum, each only when
     * it differs, and returns true if any changed. For example, relayNum 3 against numRepost 2
     * sets numRepost to 3 and returns true.
     */
    public boolean update( SocialModuleNum moduleNum )
    {
        boolean bIsUpdated = false;
        if( numRepost != moduleNum.relayNum )
        {
            numRepost = moduleNum.relayNum;
            bIsUpdated = true;
        }

        if( numComment != moduleNum.commentNum )
        {
            numComment = moduleNum.commentNum;
            bIsUpdated = true;
        }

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
