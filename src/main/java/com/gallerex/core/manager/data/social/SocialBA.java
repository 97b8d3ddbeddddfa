/*
 * Serializable profile record with a user id, first and last names, faculty, year, Depiction text
 * and profile URL.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class shape, and adding or
 * removing fields changes it.
 */
public class SocialBA implements Serializable {
	public String User_ID;
	public String First_Name;
	public String Last_Name;
	public String Faculty;
	public String Year;
	public String Depiction;
	public String Profile_Url;
}
