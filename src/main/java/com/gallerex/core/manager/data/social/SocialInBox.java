package com.gallerex.core.manager.data.social;

import java.util.ArrayList;

public class SocialInBox {

    /**
     * Inner (non-static) class, so each InBoxMsg can only be created through an enclosing
     * SocialInBox instance.
     */
    public class InBoxMsg {
        public String inbox_id ;    // string      // 消息id 
        public int    action ;      // int
        public String hasread ;     // string
        public String time;         // string
        public String lastupdatetime;         // string
        public String userid ;      // string      // 用户id
        public String user;         // string      // 用户姓名
        public String publishtime;  // string
        public String group_id;     // string
        public String group_name;  // string
        public String newstime;     // string
        public String comment;      // string
        public String msg;          // string
        public String contest_id;   // string
        public String servingurl;   // string
        public String from_userid;  // string
        public String post_id;      // string

        public String htmlmsg;      // String
        public String country;      // String      // 国家
        public String currency;     // String
    }

    /**
     * Stays null until filled, so callers check it before iterating.
     */
    public ArrayList<InBoxMsg> msgList = null;
}
