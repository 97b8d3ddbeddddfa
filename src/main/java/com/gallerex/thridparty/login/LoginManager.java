/*
 * Defines the shared shape of a third-party login: getAuthorize, getToken and getUserProfile
 * report back through the matching LoginListener callback given at construction. The string
 * constants are the keys subclasses use in the map passed to gotUserProfile.
 */
package com.gallerex.thridparty.login;

import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

public abstract class LoginManager
{
	public static final String AuthToken		= "auth_token";
	public static final String UserID			= "id";
	public static final String UserName		= "username";
	public static final String UserImg		= "serving_url";
	public static final String Email			= "email";
	public static final String Gender			= "sex";
	public static final String Province		= "province";
	public static final String City			= "city";
	public static final String Country		= "country";
	public static final String BackgroundUrl	= "background_url";
	public static final String OpenID			= "openid";
	public static final String UnionID		= "unionid";
	public static final String WechatPrivilege= "wechat_privilege";
	public static final String QQ_VIP			= "qq_vip";
    protected LoginListener m_listener;
	
	/**
	 * A non-static inner class, so it is created from within a LoginManager instance, as
	 * subclasses do in getAuthorize.
	 */
	public class AuthorizeException extends Exception
	{
		public AuthorizeException(String message)
		{
			super(message);
		}
	}
	
	public interface LoginListener
	{
		public void gotAuthorize(String authInfo);
		public void gotToken(String authInfo);
		public void gotUserProfile(Map<String, String> info);
	}
	
	public static void addMapValue(Map<String, String> map, String strKey, String strInfo)
	{
		// TextUtils.isEmpty is true for null and "", so absent optional fields never become keys.
		if(!TextUtils.isEmpty(strInfo)){map.put(strKey, strInfo);}
	}
	
	/**
	 * A null listener is rejected here, so subclasses call m_listener without checking.
	 */
	public LoginManager(LoginListener listener){if(listener == null){throw new NullPointerException("IFDTLoginManager cann't be null!");}m_listener = listener;}
	public abstract void logout();
	public abstract void getAuthorize() throws AuthorizeException;
	public abstract void getToken(String code);
	public abstract void getUserProfile();
	public abstract void getFriendList();
	public abstract boolean isAllowLogin();
	public void handleLoginData(int requestCode, int resultCode, Intent data) {}
	
}
