/*
 * Friend entry whose string fields default to "" or "0" instead of null, so they can be read
 * before they are filled; view_type starts at 0 and isLoading at false.
 */
package com.gallerex.core.manager.data.social;

public class SocialFriend {
	public  String user_id = "";
	public String username = "";
	public int view_type;
	public String isfollowing = "0";
	public String phone = "0";
	public String facebook = "0";
	public String qq = "0";
	public String school_name = "";
	public boolean isLoading;

	public SocialFriend() {
	}
}
