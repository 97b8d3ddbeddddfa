/*
 * Serializable chat-room status record that is read and written only through plain getters and
 * setters. It covers room id, role, notice, talk and deletion markers held as ints, a live URL,
 * reason, count, title, room type, creator, fdtId and avatar, the last message with its sender and
 * time, and a program's id, content, URL, title and speaker.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class shape. Adding, removing or
 * retyping a field makes older serialized instances unreadable.
 */
public class SocialChatRoomStatus  implements Serializable {
	private String roomId;
	private String role;
	private String notice;
	/**
	 * Held as int rather than boolean, so callers compare numeric codes. It defaults to 0 until
	 * setNotTalk is called.
	 */
	private int notTalk;
	/**
	 * Also an int marker that defaults to 0; nothing here limits it to 0 or 1.
	 */
	private int isDel;
	private String liveUrl;
	private String reason;
	private int number;
	private String title;
	private String roomType;
	private String creater;
	private String fdtId;
	private String avator;
	private String lastMsg;
	private String lastMsgUser;
	/**
	 * Defaults to 0 until it is set.
	 */
	private long lastMsgTime;
	/**
	 * These five program fields are set and read independently; nothing keeps them consistent with
	 * each other.
	 */
	private String programId;
	private String programContent;
	private String programUrl;
	private String programTitle;
	private String programSpeaker;
	
	public String getAvator() {
		return avator;
	}
	public String getCreater() {
		return creater;
	}
	public String getFdtId() {
		return fdtId;
	}
	public int getIsDel() {
		return isDel;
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
	public String getLiveUrl() {
		return liveUrl;
	}
	public int getNotTalk() {
		return notTalk;
	}
	public String getNotice() {
		return notice;
	}
	public int getNumber() {
		return number;
	}
	public String getProgramContent() {
		return programContent;
	}
	public String getProgramId() {
		return programId;
	}
	public String getProgramSpeaker() {
		return programSpeaker;
	}
	public String getProgramTitle() {
		return programTitle;
	}
	public String getProgramUrl() {
		return programUrl;
	}
	public String getReason() {
		return reason;
	}
	public String getRole() {
		return role;
	}
	public String getRoomId() {
		return roomId;
	}
	public String getRoomType() {
		return roomType;
	}
	public String getTitle() {
		return title;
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
	public void setIsDel(int isDel) {
		this.isDel = isDel;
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
	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}
	public void setNotTalk(int notTalk) {
		this.notTalk = notTalk;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setProgramContent(String programContent) {
		this.programContent = programContent;
	}
	public void setProgramId(String programId) {
		this.programId = programId;
	}
	public void setProgramSpeaker(String programSpeaker) {
		this.programSpeaker = programSpeaker;
	}
	public void setProgramTitle(String programTitle) {
		this.programTitle = programTitle;
	}
	public void setProgramUrl(String programUrl) {
		this.programUrl = programUrl;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
