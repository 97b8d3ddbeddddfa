/*
 * Holds a user's profile, contact and school details, social counters, linked outside accounts,
 * and Fuel and Wallet data. The class is Serializable. The second constructor sets only userid.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;
import java.util.ArrayList;

public class SocialUser implements Serializable {

    /**
     * The outside accounts linked to this user, each with an id and a type code.
     */
    public ArrayList<SocialThirdPartyUser> third_party_user;
    public String identify;
    public String userid;
    public String identifyAll;
    
    public String username;
    public String firstname;
    public String lastname;
    public String phone;
    public String email;
    public String country;
    public String city;
    public String province;
    public String servingUrl;
    public String qq_vip;
    public String wechat_privilege;
    public String sex;
    public String birthday;
    public String org;
    
    public int numPost;    
    public int numMaster;
    public int numFollower;
    public int numGroup;
    
    public String background_Url;
    public String bio;    
    public boolean isLoading = false;
    public String unionid;      
    public String openid;
    public String referralCode;
    public String is_verified;
    public String end_year;
    public String concentration_name;
    public String school_name;
    public String school_key;
    
    public int terminated;
    public String isfollowing;
    public String isfollower;
    
    public boolean select;
    public String identifyName;
    public String selfPhone;
    
    public Fuel fuelData;
    
    public Wallet walletData;
    
	/* for test */
    public void testdata()
    {
    }

    public SocialUser() {
        
    }
    
    /**
     * Sets only userid. Every other field stays null, zero or false, apart from isLoading, which
     * starts false.
     */
    public SocialUser(String strUserId){
        this.userid = strUserId;
    }    
}
