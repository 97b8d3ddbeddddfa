/*
 * Banner record with an image serving URL, display settings, language, market, ordering, timing
 * strings and an Android link.
 */
package com.gallerex.core.manager.data.social;

public class SocialBanner {
	public String banner_id;
	public String serving_url;
	public String display;
	public String language;
	public String market;
	public String ordering;
	public String last_update_time;
	public String publish_time;
	public String display_until;
	public String android_link;
}
