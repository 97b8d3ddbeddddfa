/*
 * Holds a social post, including its mention lists and an optional cached image for a post kept
 * locally under cacheId. getCachePost builds such a local post with zeroed counters and its own
 * copies of the mention lists. convertTags then turns those lists into TagItem lists. The
 * JSONObject constructor sets nothing, so a post built that way has only field defaults.
 */
package com.gallerex.core.manager.data.social;

import android.net.Uri;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SocialPost implements Serializable {

	/**
	 * A fixed serialVersionUID lets data serialized before a compatible edit to the class still be
	 * read afterward.
	 */
	private static final long serialVersionUID = 1234567890L;
    public String identify;
    public String identifyName;
    public String liked;
    public String objecttype;
    public String objectid;
    public String commented;
    public String reposterid;
    public String repostername;
    public String reposterimg;
    public String userid;
    public String username;
    public String userimg;
    public String postid;
    public String repostid;
    public String msg;
    public String publishtime;
    public int numRepost;
    public int numComment;
    public int numLike;   
    public String servingUrl;
    
    public String parent_postid;
    
    public String reposted;
    
    /**
     * Set only by getCachePost, and only when it is given a non-null Uri.
     */
    public Uri cacheImg = null;
    
    public String cacheGroupId;
    
    public ArrayList<String> mentionuseridarray;
    // cashtag
    public ArrayList<String> mentioncur;
    public ArrayList<String> mention_symbols;
    public ArrayList<TagItem> tagUsers;
    public ArrayList<TagItem> tagSymbols;

    public SocialPost()
    {
    }

    public SocialPost( JSONObject obj )
    {
    }

    /**
     * Copies each non-null mention list into a new ArrayList, so later changes to the caller's
     * lists do not reach the post; null lists stay null. msg is trimmed, so it must not be null.
     * cacheStatus keeps its default "0".
     */
    public static SocialPost getCachePost(String cacheId, String cacheGroupId, String msg, final List<String> mentionuseridarray,
            final List<String> mentioncur, final List<String> mention_symbols, Uri cacheImg)
    {
        SocialPost post = new SocialPost();
        post.cacheId = cacheId;
        post.cacheGroupId = cacheGroupId;
        if (cacheImg != null)
        {
            post.cacheImg = cacheImg;
        }
        if (mentionuseridarray != null)
        {
            post.mentionuseridarray =  new ArrayList<String>(mentionuseridarray);
        }
        
        if(mentioncur != null)
        {
            post.mentioncur = new ArrayList<String>(mentioncur);
        }
        
        if(mention_symbols != null)
        {
            post.mention_symbols = new ArrayList<String>(mention_symbols);
        }
        post.msg = msg.trim();
        post.numComment = 0;
        post.numLike = 0;
        post.numRepost = 0;

        return post;
    }

    /**
     * Builds tag items from the mentioned users ("id:encodedName") and cashtags.
     */
    public void convertTags()
    {
        // Both tag lists are replaced rather than appended to, so calling convertTags again
        // rebuilds them without duplicates.
        this.tagUsers = new ArrayList<TagItem>();
        if (this.mentionuseridarray!=null)
        {
            for(String strUser: this.mentionuseridarray)
            {
                TagItem item = new TagItem();
                if (strUser.contains(":"))
                {
                    // For "42:J%20Doe" the split gives ["42", "J%20Doe"], so the value becomes
                    // "42" and the text becomes "J Doe" after decoding. Only the first two parts
                    // are used, so in "42:a:b" the part "b" is dropped.
                    String[] tempArray=strUser.split(":");
                    item.m_strValue=tempArray[0];
                    try
                    {
                        item.m_strText=URLDecoder.decode(tempArray[1], "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // Keeps the still-encoded text if the decoder rejects the charset name.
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
        
        // Each cashtag supplies both value and text. The key comes from mention_symbols at the
        // same index, so the two lists are paired by position, and a shorter mention_symbols
        // leaves the later keys null.
        this.tagSymbols = new ArrayList<TagItem>();
        if ( this.mentioncur != null )
        {
            int nLength = this.mentioncur.size();
            for ( int i = 0; i < nLength; i++ )
            {
                String strSymbol = this.mentioncur.get( i );
                TagItem item = new TagItem();
                item.m_strValue = strSymbol;
                item.m_strText = strSymbol;
                if (this.mention_symbols != null && i < this.mention_symbols.size())
                    {
                    item.m_strKey = this.mention_symbols.get( i );    
                    }
                this.tagSymbols.add( item );
            }
        }
    }	

    public String tag = "";
    public int view_type = 0;
    public boolean isLoading = false;
    
    public String cacheId;
    public String cacheStatus = "0";
    
    public long maxSize = 0l;
    public long currentSize = 0l;
}
