/*
 * Carries one IM user between IMUser objects, database cursors and insert values, and names the
 * table columns. The group flag is packed into a type code, and the mute and block flags into a
 * state bit field that isMuted and isBlocked unpack.
 */
package com.gallerex.thridparty.im.database.model;

import android.database.Cursor;

import com.gallerex.thridparty.im.Data.IMUser;

public class CachedUser
{

    private String userId;

    private String servingUrl;

    private String username;

    private String markName;

    private long topTime;

    private int type;

    private int state;

    private String draft;

    private int memberCount;

    private String identify;

    /**
     * The order must match the cursor constructor, which reads by index: position 0 (_id) is
     * skipped and positions 1 to 10 fill the fields.
     */
    public static final String[] PROJECTION =
            {
                    "_id",
                    "c_userid",
                    "c_nickname",
                    "c_head",
                    "c_mark_name",
                    "c_top_time",
                    "c_type",
                    "c_state",
                    "c_draft",
                    "c_int_data1",
                    "c_str_data1"
            };

    //Columns
    public static final String USER_ID = "c_userid";
    public static final String USERNAME = "c_nickname";
    public static final String SERVING_URL = "c_head";
    public static final String MARK_NAME = "c_mark_name";
    public static final String TOP_TIME = "c_top_time";
    public static final String TYPE = "c_type";
    public static final String STATE = "c_state";
    public static final String DRAFT = "c_draft";
    public static final String MEMBER_COUNT = "c_int_data1";
    public static final String IDENTIFY = "c_str_data1";

    public CachedUser()
    {
    }

    /**
     * Mark name and top time are not set here, so they stay null and 0.
     */
    public CachedUser(IMUser user)
    {
        userId = user.userid;
        username = user.username;
        servingUrl = user.servingUrl;
        draft = user.draft;
        memberCount = user.groupMemberNum;
        identify = user.identify;
        // 256 marks a group chat
        type = user.isGroup ? 256 : 0;
        // bit 1: muted, bit 0: blocked
        state = (user.isMute() ? 2 : 0) | (user.isBlocked() ? 1 : 0);
    }

    /**
     * Reads by fixed index, so the cursor must come from a query that uses PROJECTION.
     */
    public CachedUser(Cursor cursor)
    {
        userId = cursor.getString(1);
        username = cursor.getString(2);
        servingUrl = cursor.getString(3);
        markName = cursor.getString(4);
        topTime = cursor.getLong(5);
        type = cursor.getInt(6);
        state = cursor.getInt(7);
        draft = cursor.getString(8);
        memberCount = cursor.getInt(9);
        identify = cursor.getString(10);
    }

    public boolean isBlocked()
    {
        // Example: state 3 is both blocked and muted, and state 2 is muted only.
        return (state & 1) != 0;
    }

    public boolean isMuted()
    {
        return (state & 2) != 0;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getServingUrl()
    {
        return servingUrl;
    }

    public String getUsername()
    {
        return username;
    }

    public int getType()
    {
        return type;
    }

    public int getState()
    {
        return state;
    }

    public String getDraft()
    {
        return draft;
    }

    public int getMemberCount()
    {
        return memberCount;
    }

    public String getIdentify()
    {
        return identify;
    }
}
