/*
 * Announcement record with a sequence number, title, text, repeat setting and a button's type,
 * caption and action.
 */
package com.gallerex.core.manager.data.social;

public class SocialAnnouncement {
	public String seqno;
	public String msg_title;
	public String button_type;
	public String button_action;
	public String msg_text;
	public String button_caption;
	public String repeat;
}
