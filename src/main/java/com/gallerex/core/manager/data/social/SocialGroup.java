/*
 * Holds one social group's profile, its images and its member, invited and requested user lists,
 * and provides two factory methods that build placeholder groups marked only by a reserved id.
 * compareTo orders groups by name without regard to case, so sorting a list of groups makes it
 * alphabetical. The class is Serializable, and the SocialUser type held in its lists is
 * Serializable too.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;
import java.util.ArrayList;

public class SocialGroup implements Serializable, Comparable<SocialGroup>
{
    public String   groupid;                // string // 社交id 
    public String   name;                   // string // 社区名称
    public String   description;            // string // 社区描述
    public String   imageId;                // string // 社区图片id
    public String   servingUrl;             // string // 社区图片的URL
    public int      imageWidth;             // int    // 图片宽
    public int      imageHeight;            // int    // 图片长
    public String   create_userid;          // string
    public String   lastupdatetime;         // string // 更新时间
    public String   notification;           // string // 是否通知
    public ArrayList<String>     images;                 // string[]
    public int      numMembers;             // int    // 成员数量
    public ArrayList<String>     member_userids;         // string[]
    public ArrayList<SocialUser> member_users;
    public ArrayList<String>     invited_userids;        // string[] // 邀请用户
    public ArrayList<SocialUser> invited_users;
    public int      numInvited;             // int    // 邀请人数
    public ArrayList<String>     requested_userids;      // string[] // 申请用户
    public ArrayList<SocialUser> requested_users;
    public int      numRequested;           // int    // 申请人数
    public int      numImages;              // int    // 图片数量
    public String type;
    public String publishtime;

    /**
     * Returns a group whose only set field is groupid "-1". Every other field stays null or zero,
     * including name, which compareTo reads.
     */
    public static SocialGroup groupAll()
    {
        SocialGroup group = new SocialGroup();
        group.groupid = "-1";
        return group;
    }
    /**
     * Works like groupAll but uses groupid "-2", so code can tell the two placeholders apart by
     * comparing groupid alone.
     */
    public static SocialGroup groupNew()
    {
        SocialGroup group = new SocialGroup();
        group.groupid = "-2";
        return group;
    }

    @Override
    public int compareTo(SocialGroup another) {
        if(another == null) throw new RuntimeException("compare with null.");
        return name.compareToIgnoreCase(another.name);
    }
}
