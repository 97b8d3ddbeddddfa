/*
 * Sends group membership decisions (join, approve a request, decline an invite, disapprove a
 * request) through GroupApi and reports each outcome on the event bus. Every action fills a
 * QueryGroup only to carry its arguments, enqueues the call, and routes onSuccess into onResult.
 * On success the NotificationMessage that prompted the action is deleted from the IM message
 * manager and a GroupActionResult is posted. On error a failed GroupActionResult is posted, then
 * an ImConnectEvent carrying the same notification. clearInBoxCache separately drops the inbox
 * list and its stored preference.
 */
package com.gallerex.core.manager.data.social.manager;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.social.SocialInBox;
import com.gallerex.forex.ForexApplication;
import com.gallerex.thridparty.im.Data.Custom.NotificationMessage;
import com.gallerex.thridparty.im.IMEvents;
import com.gallerex.web.manager.GroupApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryGroup;

import java.util.ArrayList;

public class SocialGroupManager2 extends WebManager {

	private final String getInBoxMethod = "getInBox";
	private final String hitsKey = "hits";
	private final String offsetKey = "offset";
	private final String authTokenKey = "auth_token";
	private final String groupIdKey = "groupid";
	private final String targetUserIdsKey = "target_userids";
	private final String userIdKey = "userid";
	private final String msgsKey = "msgs";

	private final String cacheKey = "sdafklhwqerhisl;dkf";

	protected ArrayList<SocialInBox.InBoxMsg> inBoxMessages = new ArrayList<SocialInBox.InBoxMsg>();
	private com.f.net.RequestManager requestClient;

	/**
	 * Empties the in-memory inbox list and removes the preference stored under cacheKey in the
	 * "NotificationFile" store, so neither copy survives.
	 */
	public void clearInBoxCache() {
		inBoxMessages.clear();
		PrefCache.getInstance().removePref(cacheKey,
				"NotificationFile");
	}

	public SocialGroupManager2(com.f.net.RequestManager requestClient) {
		this.requestClient = requestClient;
	}

	/**
	 * Asks to join groupid; the notification is deleted only after the server accepts, and both
	 * outcomes post notify=true.
	 */
	public void joinGroup(String groupid,
			final NotificationMessage notification) {
		QueryGroup query = new QueryGroup();
		query.groupid = groupid;

		createRetrofit().create(GroupApi.class).joinGroup(query.groupid)
				.enqueue(new MetaJsonCallback("joinGroup") {

					public void onResult(String result) {

						ForexApplication.getInstance2().getImManager()
								.getMessageManager().deleteMessage(notification);

						GroupActionResult r = new GroupActionResult(true,
								true, "");

						getEventBus().post(r);
					}

					@Override
					public void onError(Throwable e) {
						GroupActionResult r = new GroupActionResult(false,
								true, getMessage(e));
						getEventBus().post(r);

						// On failure the notification is kept rather than deleted and travels in
						// an ImConnectEvent with false, posted after the GroupActionResult.
						getEventBus().post(
								new IMEvents.ImConnectEvent(notification, false));

					}

					@Override
					public void onSuccess(String object) {
						// Funnels the success callback into onResult; the result string itself is
						// never read.
						onResult((String) object);
					}

				});
	}

	/**
	 * Approves target_userids, passed to the API as one string, for groupid; the flags match
	 * joinGroup, with notify=true on both outcomes.
	 */
	public void approveJoinGroup(String groupid, String target_userids,
			final NotificationMessage notification) {
		QueryGroup query = new QueryGroup();
		query.groupid = groupid;
		query.target_userids = target_userids;

		createRetrofit()
				.create(GroupApi.class)
				.approveToJoinGroup(query.groupid, query.target_userids)
				.enqueue(new MetaJsonCallback("approveToJoinGroup") {

					public void onResult(String result) {

						ForexApplication.getInstance2().getImManager()
								.getMessageManager().deleteMessage(notification);

						GroupActionResult r = new GroupActionResult(true,
								true, "");

						getEventBus().post(r);
					}

					@Override
					public void onError(Throwable e) {
						GroupActionResult r = new GroupActionResult(false,
								true, getMessage(e));
						getEventBus().post(r);

						getEventBus().post(
								new IMEvents.ImConnectEvent(notification, false));

					}

					@Override
					public void onSuccess(String object) {
						onResult((String) object);
					}

				});
	}

	/**
	 * Declines an invite to groupid; success posts notify=false, but failure posts notify=true.
	 */
	public void declineInviteGroup(String groupid,
			final NotificationMessage notification) {
		QueryGroup query = new QueryGroup();
		query.groupid = groupid;

		createRetrofit().create(GroupApi.class).declineInviteGroup(query.groupid)
				.enqueue(new MetaJsonCallback("declineInviteGroup") {

					public void onResult(String result) {

						ForexApplication.getInstance2().getImManager()
								.getMessageManager().deleteMessage(notification);
						GroupActionResult r = new GroupActionResult(true,
								false, "");

						getEventBus().post(r);
					}

					@Override
					public void onError(Throwable e) {
						GroupActionResult r = new GroupActionResult(false,
								true, getMessage(e));
						getEventBus().post(r);
						getEventBus().post(
								new IMEvents.ImConnectEvent(notification, false));

					}

					@Override
					public void onSuccess(String object) {
						onResult((String) object);
					}

				});
	}

	/**
	 * Rejects userid's request to join groupid; this is the only action that posts notify=false on
	 * both success and failure.
	 */
	public void disapproveJoinGroup(String groupid, String userid,
			final NotificationMessage notification) {
		QueryGroup query = new QueryGroup();
		query.groupid = groupid;
		query.userid = userid;
		createRetrofit().create(GroupApi.class)
				.disapproveJoinGroup(query.groupid, query.userid)
				.enqueue(new MetaJsonCallback("disapproveJoinGroup") {

					public void onResult(String result) {

						ForexApplication.getInstance2().getImManager()
								.getMessageManager().deleteMessage(notification);

						GroupActionResult r = new GroupActionResult(true,
								false, "");

						getEventBus().post(r);
					}

					@Override
					public void onError(Throwable e) {

						GroupActionResult r = new GroupActionResult(false,
								false, getMessage(e));
						getEventBus().post(r);
						getEventBus().post(
								new IMEvents.ImConnectEvent(notification, false));

					}

					@Override
					public void onSuccess(String object) {
						onResult((String) object);
					}

				});
	}

	/**
	 * Outcome of one group action: success tells whether the call worked, notify is set per action
	 * and outcome by the four methods, and message is "" on success or the text from getMessage(e)
	 * on error.
	 */
	public static class GroupActionResult {
		public boolean success;
		public boolean notify;
		public String message;

		public GroupActionResult(boolean success, boolean notify,
				String message) {
			this.success = success;
			this.notify = notify;
			this.message = message;
		}
	}

}
