/*
 * Serializable chat-room summary whose fields are reached only through plain getters and setters.
 * It holds the room id, a count, title, fdtId, creator and avatar, plus the last message's text,
 * sender id, sender name and time, and a new-message flag.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM derives one from the fields, and any field change
 * breaks reading previously serialized instances.
 */
public class SocialChatRoom implements Serializable {
	private String roomId;
	private int number;
	private String title;
	private String fdtId;
	private String avator;
	private String creater;
	private String lastMsg;
	private String lastMsgUser;
	private String lastMsgUserName;
	/**
	 * Held as a long and defaults to 0 until it is set.
	 */
	private long lastMsgTime;
	/**
	 * Starts false; no getter here resets it, so only setNewMsg changes it.
	 */
	private boolean newMsg;
	
	public String getAvator() {
		return avator;
	}
	public String getCreater() {
		return creater;
	}
	public String getFdtId() {
		return fdtId;
	}
	public String getLastMsg() {
		return lastMsg;
	}
	public long getLastMsgTime() {
		return lastMsgTime;
	}
	public String getLastMsgUser() {
		return lastMsgUser;
	}
	public String getLastMsgUserName() {
		return lastMsgUserName;
	}
	public int getNumber() {
		return number;
	}
	public String getRoomId() {
		return roomId;
	}
	public String getTitle() {
		return title;
	}
	public boolean isNewMsg() {
		return newMsg;
	}
	public void setAvator(String avator) {
		this.avator = avator;
	}
	public void setCreater(String creater) {
		this.creater = creater;
	}
	public void setFdtId(String fdtId) {
		this.fdtId = fdtId;
	}
	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}
	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}
	public void setLastMsgUser(String lastMsgUser) {
		this.lastMsgUser = lastMsgUser;
	}
	public void setLastMsgUserName(String lastMsgUserName) {
		this.lastMsgUserName = lastMsgUserName;
	}
	public void setNewMsg(boolean newMsg) {
		this.newMsg = newMsg;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
