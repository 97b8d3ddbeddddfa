/*
 * Talks to the IM server for group management, user moderation, user lookups, chat rooms and file
 * uploads, and reports outcomes as result objects posted on the event bus rather than as return
 * values. Requests go out two ways: GET calls through the injected RequestManager to the IM base
 * URL plus an endpoint name, carrying SocialManager's auth parameters, and Retrofit services built
 * by WebManager with MetaJsonCallback handlers. Many successful responses are also written to
 * ImProvider. The chat-room member pager and the per-room last-message times are shared state
 * across calls, the latter persisted in account preferences. setHttpClient must run before any
 * GET-based request.
 */
package com.gallerex.thridparty.im;

import android.net.Uri;
import android.text.TextUtils;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.oss.UploadTask;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.social.SocialChatRoom;
import com.gallerex.core.manager.data.social.SocialChatRoomStatus;
import com.gallerex.core.manager.data.social.manager.PagingCounter;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.database.ImProvider;
import com.gallerex.web.manager.ImGroupApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.SocialApi;
import com.gallerex.web.manager.WebManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getEventBus() comes from ImBaseManager; each result type listeners receive from this manager is
 * one of the nested static classes further down.
 */
public class SocialImManager extends ImBaseManager {
    /**
     * Null until setHttpClient is called; every sendGet-based method dereferences it, so calling
     * one of them earlier throws NullPointerException.
     */
    private RequestManager  httpClient;

    private Map<String, IMUser> userCache      = new HashMap<>();
    private Map<String, IMUser> otherUserCache = new HashMap<>();
    private IMUser              currentUser    = null;

    /**
     * Maps a chat-room id to the last message time recorded for it. LoadLastMsgTimes fills it
     * lazily from the CHATROOM_LAST_MSG_TIMES account preference, and saveLastMsgTime writes the
     * whole map back.
     */
    private Map<String, Long> lastMsgTimes = new HashMap<>();

    public SocialImManager() {
        super();
        userCache = new HashMap<>();
    }

    @Override
    public void onDataChanged(boolean isInitializing) {

    }

    /**
     * Runs the two restore steps, then starts two asynchronous fetches; their UserInfoResult and
     * UserInfoListResult arrive later on the event bus, not by the time this returns.
     */
    public void refreshAll() {
        restoreUsers();
        restoreGroups();
        getUserInfo(BaseApplication.getInstance().getLanguage());
        getUserInfoList(IMUser.UserType.getAccountList());
    }

    /**
     * LoadLastMsgTimes reads preferences only while lastMsgTimes is empty. Clearing it here makes
     * the next chat-room list or saveLastMsgTime reload the stored times from account preferences.
     */
    public void clearAll() {
        userCache.clear();
        otherUserCache.clear();
        lastMsgTimes.clear();
        currentUser = null;
    }

    /**
     * Fetches one group through the myGroups endpoint with a gid parameter and posts a
     * GroupInfoResult. Only the first entry of data.groups is used. An empty array, missing keys
     * or non-JSON content throw JSONException and give a failure with code -1. A meta code other
     * than 200 fails with that code. Every failure carries a placeholder IMUser built from gid
     * alone.
     */
    public void queryGroup(String gid) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("gid", gid);

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "myGroups", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                LogUtils.error("[dorin]", aErrorCode);
                // Transport errors report the error message, parsed as an int by parseIntSafe, as
                // the code.
                getEventBus().post(new GroupInfoResult(false, CommonUtils.parseIntSafe(aErrorMessage),
                                                    new IMUser(gid, true)));
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.error("[dorin]", "获取群信息的返回值" + content);

                try {
                    int code = parseResultCode(content);
                    if (code == 200) {
                        JSONObject root = new JSONObject(content);
                        JSONArray users = root.getJSONObject("data").getJSONArray("groups");
                        IMUser user = new IMUser(users.getJSONObject(0), true);
                        // The event goes out before saveChatUser runs for the parsed group.
                        getEventBus().post(new GroupInfoResult(true, code, user));
                        ImProvider.saveChatUser(user);
                    } else {
                        getEventBus().post(new GroupInfoResult(false, code, new IMUser(gid, true)));
                    }
                } catch (JSONException e) {
                    getEventBus().post(new GroupInfoResult(false, -1, new IMUser(gid, true)));
                }
            }
        });
    }

    /**
     * Creates a group from aUserids, sent as the uids parameter, and posts a CreateGroupResult. On
     * success the parsed group is stored in ImProvider before posting. A transport error posts a
     * failure whose group has an empty id and whose message is the error message.
     */
    public void createGroup(String aUserids) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("uids", aUserids);

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "createGroup", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                getEventBus().post(new CreateGroupResult(false, "", aErrorMessage));

                LogUtils.error("[dorin]", aErrorCode);
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.error("[dorin]", content);

                CreateGroupResult result = null;
                try {
                    // This constructor needs both meta.code and data.group. If either is missing
                    // it throws, and a failed CreateGroupResult with meta.code is produced instead.
                    result = new CreateGroupResult(content);
                    if (result.group != null) {
                        ImProvider.saveChatUser(result.group);
                    }

                    getEventBus().post(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If content is not valid JSON at all, parseResultCode yields 0, so the
                    // failure message becomes the string "0".
                    getEventBus().post(new CreateGroupResult(false, "", String.valueOf(parseResultCode(content))));
                }
            }
        });
    }

    /**
     * Only a non-empty title or group_pic is sent, so passing null or an empty string leaves that
     * field out of the request.
     */
    public void updateGroup(String aTitle, String aGroupPic, String aGid) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("gid", aGid);
        if (!CommonUtils.StringChecks.isNullOrEmpty(aTitle))    params.put("title", aTitle);
        if (!CommonUtils.StringChecks.isNullOrEmpty(aGroupPic)) params.put("group_pic", aGroupPic);


        httpClient.sendGet(BaseActivity.getImBaseUrl() + "updateGroup", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                getEventBus().post(new GroupOperationResult(false, CommonUtils.parseIntSafe(aErrorMessage),
                                                         GroupOperation.UpdateGroupInfo, aGid, ""));
            }

            @Override
            public void onSuccess(String content) {
                int code = parseResultCode(content);
                // success depends only on meta.code being 200. The group below is attached
                // whenever data.group parses, whatever the code, and stays null otherwise.
                GroupOperationResult result = new GroupOperationResult(code == 200, code,
                                                                       GroupOperation.UpdateGroupInfo, aGid, "");
                try {
                    JSONObject root = new JSONObject(content);
                    result.group = new IMUser(root.getJSONObject("data").getJSONObject("group"), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                getEventBus().post(result);
            }
        });
    }

    /**
     * Loads the groups returned for the current auth parameters, saves the whole list with
     * saveChatUsers, then posts MyGroupsResult. Failures carry a null list, with code -1 for
     * malformed JSON.
     */
    public void myGroups() {
        HashMap<String, String> params = SocialManager.getAuthParams();

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "myGroups", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                getEventBus().post(new MyGroupsResult(false, CommonUtils.parseIntSafe(aErrorMessage), null));
            }

            @Override
            public void onSuccess(String content) {
                try {
                    int code = parseResultCode(content);
                    if (code == 200) {
                        JSONObject root = new JSONObject(content);
                        JSONArray users = root.getJSONObject("data").getJSONArray("groups");
                        int  len = users.length();
                        List<IMUser> aGroups = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            aGroups.add(new IMUser(users.getJSONObject(i), true));
                        }
                        ImProvider.saveChatUsers(aGroups);
                        getEventBus().post(new MyGroupsResult(true, code, aGroups));
                    } else {
                        getEventBus().post(new MyGroupsResult(false, code, null));
                    }
                } catch (JSONException e) {
                    getEventBus().post(new MyGroupsResult(false, -1, null));
                }
            }
        });
    }

    /**
     * Joins a group by id and key through the ImGroupApi Retrofit service and posts a
     * JoinGroupResult that holds groupId in both outcomes.
     */
    public void joinGroup(final String groupId, final String groupKey) {
        ImGroupApi api = WebManager.createRetrofit().create(ImGroupApi.class);

        MetaJsonCallback callback = new MetaJsonCallback("/im/joinGroup") {
            public void onMetaResponse(String aResponseText) {
                try {
                    // json is the parsed response held by MetaJsonCallback. A missing data object
                    // makes root null, so the next line throws; the catch passes that to onError,
                    // which posts a failed JoinGroupResult with the exception message. Missing
                    // fields inside data fall back to optString's empty string and optInt's 0.
                    JSONObject root = json.optJSONObject("data");
                    String gid    = root.optString("gid");
                    String title  = root.optString("title");
                    int    num    = root.optInt("membercount");
                    String portal = root.optString("group_pic");

                    // The IMUser is built from the response fields alone: title becomes username,
                    // group_pic becomes servingUrl and membercount becomes groupMemberNum.
                    IMUser user = new IMUser(gid, true);
                    user.servingUrl = portal;
                    user.username = title;
                    user.groupMemberNum = num;
                    getEventBus().post(new JoinGroupResult(groupId, user));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
                getEventBus().post(new JoinGroupResult(groupId, error.getMessage()));
            }

            @Override
            public void onSuccess(String aResponse) {
                onMetaResponse(aResponse);
            }
        };

        api.joinImGroup(groupId, groupKey).enqueue(callback);
    }

    /**
     * Sends aOperation as the type parameter and aUserids as uids. The posted GroupOperationResult
     * carries GroupOperation.MakeAsAdmin for every aOperation value, with uid set to aUserids.
     */
    public void changeAdmin(String aGid, String aUserids, String aOperation) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("gid", aGid);
        params.put("type", aOperation);
        params.put("uids", aUserids);

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "changeAdmin", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                getEventBus().post(new GroupOperationResult(false, CommonUtils.parseIntSafe(aErrorMessage),
                                                         GroupOperation.MakeAsAdmin, aGid, aUserids));
            }

            @Override
            public void onSuccess(String content) {
                int code = parseResultCode(content);
                getEventBus().post(new GroupOperationResult(code == 200, code, GroupOperation.MakeAsAdmin, aGid,
                                                         aUserids));
            }
        });
    }

    /**
     * Removes aUserid from group aGid and posts a DeleteFromGroup result. Success means meta.code
     * is 200; a transport error uses the parsed error message as the code.
     */
    public void kickGroupUser(String aGid, String aUserid) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("gid", aGid);
        params.put("userid", aUserid);

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "kickGroupUser", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                getEventBus().post(new GroupOperationResult(false, CommonUtils.parseIntSafe(aErrorMessage),
                                                         GroupOperation.DeleteFromGroup, aGid, aUserid));
            }

            @Override
            public void onSuccess(String content) {
                int code = parseResultCode(content);
                getEventBus().post(new GroupOperationResult(code == 200, code, GroupOperation.DeleteFromGroup, aGid,
                                                         aUserid));
            }
        });
    }

    /**
     * Mutes or unmutes a user or group through manipulateUser, with type 1 for groups and 0
     * otherwise. Any successful HTTP response counts as success here, because meta.code is not
     * read.
     */
    public void muteUser(final IMUser aUser, final boolean aIsMute) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("userid", aUser.userid);
        params.put("type", aUser.isGroup ? "1" : "0");
        params.put("comment", "aaa");
        params.put("operation", aIsMute ? "mute" : "unmute");

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "manipulateUser", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                LogUtils.error("kestrow", "muteUser - error - " + aErrorCode);
                getEventBus().post(new MuteUserResult(false, aUser.userid, aIsMute));
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.error("kestrow", "muteUser - success - " + content);
                // notifyMuteChanged runs before isMute is updated, so an override still sees the
                // previous value on aUser. The new state is stored as the string "1" or "0", then
                // posted, then saved to ImProvider.
                notifyMuteChanged(aUser, aIsMute);
                aUser.isMute = aIsMute ? "1" : "0";
                getEventBus().post(new MuteUserResult(true, aUser.userid, aIsMute));
                ImProvider.saveChatUser(aUser);
            }
        });
    }

    /**
     * Reports a user or group with aComment as the reason through the same manipulateUser
     * endpoint. The result only echoes the inputs, and, as with muting, any HTTP success counts as
     * success.
     */
    public void abuseUser(final IMUser aUser, final String aComment) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("userid", aUser.userid);
        params.put("type", aUser.isGroup ? "1" : "0");
        params.put("comment", aComment);
        params.put("operation", "abuse");

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "manipulateUser", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                LogUtils.error("kestrow", "abuseUser - error - " + aErrorCode);
                getEventBus().post(new AbuseUserResult(false, aUser.userid, aComment));
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.error("kestrow", "abuseUser - success - " + content);
                getEventBus().post(new AbuseUserResult(true, aUser.userid, aComment));
            }
        });
    }

    /**
     * Same request shape as muteUser, with block or unblock as the operation and the same type
     * rule for groups.
     */
    public void blockUser(final IMUser aUser, final boolean aIsBlocked) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("userid", aUser.userid);
        params.put("type", aUser.isGroup ? "1" : "0");
        params.put("comment", "aaa");
        params.put("operation", aIsBlocked ? "block" : "unblock");

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "manipulateUser", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                LogUtils.error("kestrow", "manipulateUser - error - " + aErrorCode);
                getEventBus().post(new BlockUserResult(false, aUser.userid, aIsBlocked));
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.error("kestrow", "manipulateUser - success - " + content);
                // Unlike muteUser, the record is saved before the event is posted, and
                // notifyMuteChanged is not called.
                aUser.isBlocked = aIsBlocked ? "1" : "0";
                ImProvider.saveChatUser(aUser);
                getEventBus().post(new BlockUserResult(true, aUser.userid, aIsBlocked));
            }
        });
    }

    /**
     * Adds members to a group. Unlike createGroup, the ids go in the userids parameter, and the
     * result echoes aGid and aUserids.
     */
    public void addGroupMembers(final String aGid, final String aUserids) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("userids", aUserids);
        params.put("gid", aGid);


        httpClient.sendGet(BaseActivity.getImBaseUrl() + "addUserToGroup", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                getEventBus().post(new GroupOperationResult(false, CommonUtils.parseIntSafe(aErrorMessage),
                                                         GroupOperation.AddGroupMember, aGid, aUserids));
            }

            @Override
            public void onSuccess(String content) {
                int code = parseResultCode(content);
                getEventBus().post(new GroupOperationResult(code == 200, code, GroupOperation.AddGroupMember, aGid,
                                                         aUserids));
            }
        });
    }

    /**
     * Fetches one user's profile and posts UserInfoResult. The language parameter comes from
     * AppSettings.getLanguage2(), and the market is fixed to FX.
     */
    public void getUserInfo(final String aUserid) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("userid", aUserid);
        params.put("market", "FX");

        String aLanguage = AppSettings.getLanguage2().name();
        params.put("language", aLanguage);

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "getUserInfo", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                LogUtils.error("kestrow", "UserInfo - error - " + aErrorCode);
                getEventBus().post(new UserInfoResult(null));
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.error("kestrow", "UserInfo - success - " + content);
                // json is the handler's parsed body, and data must be a Map for parsing to go on.
                // The users value is serialized back to JSON with Gson and read again as
                // List<IMUser>, which turns the generic map into typed objects.
                Object      data  = json.get("data");
                List<IMUser> users = null;
                if (data != null && data instanceof Map) {
                    String listJson = new Gson().toJson(((Map) data).get("users"));
                    users = new Gson().fromJson(listJson, new TypeToken<List<IMUser>>() {}.getType());
                    // A data map with an empty or missing users list produces no UserInfoResult.
                    // Only the first user is produced and saved.
                    if (users != null && users.size() > 0) {
                        getEventBus().post(new UserInfoResult(users.get(0)));
                        ImProvider.saveGuestUser(users.get(0));
                    }
                } else {
                    getEventBus().post(new UserInfoResult(null));
                }
            }
        });
    }

    /**
     * Requests several users in one call by sending their ids as a JSON array string. For example,
     * ids u1 and u2 become userids=["u1","u2"], and an empty collection sends [].
     */
    public void getUserInfoList(final Collection<String> aUserIds) {
        List<IMUser> users = new ArrayList<>();
        JSONArray names = new JSONArray();
        for (String name : aUserIds) {
            names.put(name);
        }

        if (users.size() > 0) {
            getEventBus().post(new UserInfoListResult(users));
        }

        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("userids", names.toString());

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "getUserInfo", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                LogUtils.error("kestrow", "UserInfoList - error - " + aErrorCode);
                getEventBus().post(new UserInfoListResult(null));
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.error("kestrow", "UserInfoList - success - " + content);
                Object data = json.get("data");
                // Every returned user is saved with saveChatUsers. The result holds null when data
                // is not a map or has no users list, or the request fails.
                if (data != null && data instanceof Map) {
                    String aUserList = new Gson().toJson(((Map) data).get("users"));
                    List<IMUser> users = new Gson().fromJson(aUserList, new TypeToken<List<IMUser>>() {
                    }.getType());
                    getEventBus().post(new UserInfoListResult(users));
                    if (users != null) {
                        ImProvider.saveChatUsers(users);
                    }
                } else {
                    getEventBus().post(new UserInfoListResult(null));
                }
            }
        });
    }

    /**
     * Leaves group aGid and posts an ExitGroup result with an empty uid. Success means meta.code
     * is 200.
     */
    public void exitGroup(final String aGid) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("gid", aGid);


        httpClient.sendGet(BaseActivity.getImBaseUrl() + "exitGroup", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                getEventBus().post(new GroupOperationResult(false, CommonUtils.parseIntSafe(aErrorMessage),
                                                         GroupOperation.ExitGroup, aGid, ""));
            }

            @Override
            public void onSuccess(String content) {
                int code = parseResultCode(content);
                getEventBus().post(new GroupOperationResult(code == 200, code, GroupOperation.ExitGroup, aGid, ""));
            }
        });
    }

    /**
     * Sends a friend approval with a message. Only the outcome is logged and no event is posted,
     * so listeners get no result from this call.
     */
    public void approveFriend(String aFriendId, String aMessage) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("friendid", aFriendId);
        params.put("message", aMessage);


        httpClient.sendGet(BaseActivity.getImBaseUrl() + "approveFriend", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                LogUtils.error("kestrow", "approveFriend - error - " + aErrorCode);
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.error("kestrow", "approveFriend - success - " + content);
            }
        });
    }

    /**
     * Loads one page of the following, followers or friends list, using the list type's key as the
     * type parameter. gid is sent only for a non-empty aRoomId, and page only for a non-empty
     * aPage.
     */
    public void getUserList(final FriendListType aFriendListType, String aPage, String aRoomId) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("type", aFriendListType.getKey());

        if (!CommonUtils.StringChecks.isNullOrEmpty(aRoomId)) {
            params.put("gid", aRoomId);
        }
        if (aPage != null && aPage.length() != 0) {
            params.put("page", aPage);
        }

        httpClient.sendGet(BaseActivity.getImBaseUrl() + "getUserList", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                LogUtils.error("kestrow", "UserList - error - " + aErrorCode);
                // Failure posts an empty list rather than null, with nextPage "-1", so listeners
                // can treat "-1" as the end of the list.
                getEventBus().post(new UserListResult(new ArrayList<IMUser>(), "-1", aFriendListType));
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.error("kestrow", "UserList - success - " + content);
                Object      data  = json.get("data");
                List<IMUser> users = null;
                if (data != null && data instanceof Map) {
                    String list = new Gson().toJson(((Map) data).get("users"));
                    users = new Gson().fromJson(list, new TypeToken<List<IMUser>>() {}.getType());
                    // nextPage stays "-1" when the response has no next value; otherwise it is
                    // that value's toString().
                    String nextPage = "-1";
                    Object next     = ((Map) data).get("next");
                    if (next != null) {
                        nextPage = next.toString();
                    }
                    getEventBus().post(new UserListResult(users, nextPage, aFriendListType));
                    // The page is saved as guest users after the event is posted.
                    ImProvider.saveGuestUsers(users);
                } else {
                    getEventBus().post(new UserListResult(new ArrayList<IMUser>(), "-1", aFriendListType));
                }
            }
        });
    }

    /**
     * Loads chat-room members page by page using the shared chatRoomPager and posts
     * ChatRoomMembersResult. aRefresh restarts paging. A non-refresh call is refused with a failed
     * result and null members unless the pager is at a page boundary. aGetMode asks for up to 9999
     * members in one call.
     */
    public void getChatRoomMembers(final String aRoomId, final boolean aRefresh, final String aGroupName,
                                   boolean aGetMode) {
        // One pager exists per manager and is shared by every room, so switching rooms needs
        // aRefresh to reset its count.
        if (chatRoomPager == null) {
            chatRoomPager = new PagingCounter();
        }
        if (aRefresh) {
            chatRoomPager.reset();
        } else if (!chatRoomPager.isPageBoundary()) {
            getEventBus().post(new ChatRoomMembersResult(false, -1, null, aRefresh, aGroupName));
            return;
        }
        SocialApi api = WebManager.createRetrofit().create(SocialApi.class);
        int       page;
        int       pageSize = chatRoomPager.getPageSize();

        // Page numbers are 1-based. With a page size of 20, a count of 40 gives 40 / 20 + 1 = 3,
        // and a count of 45 gives 45 / 20 + 2 = 4.
        if (chatRoomPager.getCount() % chatRoomPager.getPageSize() == 0) {
            page = chatRoomPager.getCount() / chatRoomPager.getPageSize() + 1;
        } else {
            page = chatRoomPager.getCount() / chatRoomPager.getPageSize() + 2;
        }
        // Only the size sent changes here; page was already computed from the pager's own page
        // size.
        if (aGetMode) {
            pageSize = 9999;
        }
        MetaJsonCallback callback = new MetaJsonCallback("getChatRoomMembers") {
            public void onMetaResponse(String aResponseText) {
                List<IMUser> users = new ArrayList<>();
                ArrayList<Object> items = new ArrayList<>();
                JSONObject        root  = json.optJSONObject("data");
                int               count = 0;
                int               total;
                try {
                    // total comes from the top-level count field, not from inside data.
                    total = json.optInt("count");
                    JSONArray array = root.optJSONArray("admin");
                    if (array != null) {
                        // Section header strings go into items only on refresh and only for
                        // non-empty sections, so appended pages contain members alone. users holds
                        // the same members without headers, for saving.
                        if (array.length() > 0 && aRefresh) {
                            items.add("Admin");
                        }
                        for (int i = 0; i < array.length(); i++) {
                            // Admin entries are built with 1 and plain users with 2, the same
                            // values fetchGroupUsers uses for those sections.
                            IMUser _user = new IMUser(array.optJSONObject(i), 1);
                            items.add(_user);
                            users.add(_user);
                        }
                        count += array.length();
                    }
                    array = root.optJSONArray("users");
                    if (array != null) {
                        if (array.length() > 0 && aRefresh) {
                            items.add("Members");
                        }
                        for (int i = 0; i < array.length(); i++) {
                            IMUser _user = new IMUser(array.optJSONObject(i), 2);
                            items.add(_user);
                            users.add(_user);
                        }
                        count += array.length();
                    }
                } catch (Exception e) {
                    getEventBus().post(new ChatRoomMembersResult(false, -1, items, aRefresh, aGroupName));
                    return;
                }

                // Advancing by the number of members received feeds the next page calculation; for
                // example, two full pages of 20 move the count to 40. resetMark also runs on
                // transport errors.
                chatRoomPager.advance(count);
                chatRoomPager.resetMark();
                getEventBus().post(new ChatRoomMembersResult(true, total, items, aRefresh, aGroupName));
                ImProvider.saveGuestUsers(users);
            }

            @Override
            public void onError(Throwable t) {
                chatRoomPager.resetMark();
                getEventBus().post(new ChatRoomMembersResult(false, -1, null, aRefresh, aGroupName));
            }

            @Override
            public void onSuccess(String aResponse) {
                onMetaResponse(aResponse);
            }
        };

        api.getChatRoomMembers(aRoomId, page, pageSize, aGroupName).enqueue(callback);
    }

    /**
     * Enters a chat room and posts ChatRoomStatusResult with the room id as name. A response
     * without data posts nothing. Data without chatRoom posts success with a null status. A
     * chatRoom that Gson cannot map goes through onError as a failure.
     */
    public void enterChatRoom(final String aRoomId) {
        SocialApi api = WebManager.createRetrofit().create(SocialApi.class);
        MetaJsonCallback callback = new MetaJsonCallback("enterChatroom") {
            public void onMetaResponse(String aResponseText) {

                SocialChatRoomStatus aStatus;
                try {
                    JSONObject root = json.optJSONObject("data");

                    if (root != null) {
                        JSONObject jsonObject = root.optJSONObject("chatRoom");
                        if (jsonObject == null) {
                            getEventBus().post(new ChatRoomStatusResult(true, aRoomId, null));
                            return;
                        }

                        Gson gson = new Gson();
                        aStatus = gson.fromJson(jsonObject.toString(), SocialChatRoomStatus.class);
                        getEventBus().post(new ChatRoomStatusResult(true, aRoomId, aStatus));
                    }

                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                getEventBus().post(new ChatRoomStatusResult(false, aRoomId, null));
            }

            @Override
            public void onSuccess(String aResponse) {
                onMetaResponse(aResponse);
            }
        };

        api.enterChatroom(aRoomId).enqueue(callback);
    }

    /**
     * Shared paging state for getChatRoomMembers; it stays null until the first call to that
     * method.
     */
    private PagingCounter chatRoomPager;

    /**
     * Loads the chat-room list, flattens grouped entries into one list, marks rooms that have new
     * messages and posts ChatRoomListResult. A response without data posts nothing. A missing
     * chatRooms array or any parse error posts a failure with null rooms.
     */
    public void getChatRoomList() {
        SocialApi api = WebManager.createRetrofit().create(SocialApi.class);

        MetaJsonCallback callback = new MetaJsonCallback("chatroomList") {
            public void onMetaResponse(String aResponseText) {
                try {
                    JSONObject root = json.optJSONObject("data");

                    if (root == null) {
                        return;
                    }
                    JSONArray array = root.optJSONArray("chatRooms");
                    ArrayList<SocialChatRoom> rooms = new ArrayList<>();
                    JSONObject object;
                    SocialChatRoom room;
                    for (int i = 0; i < array.length(); i++) {
                        object = array.getJSONObject(i);

                        if (object == null) {
                            continue;
                        }

                        // an entry with a name is added as a header room with an empty id, followed by its rooms
                        String name = object.optString("name");
                        if (!TextUtils.isEmpty(name)) {
                            room = new SocialChatRoom();
                            room.setTitle(name);
                            room.setRoomId("");
                            rooms.add(room);
                        }
                        // optString returns the nested rooms array as JSON text, which Gson then
                        // turns into SocialChatRoom objects appended after the header.
                        name = object.optString("rooms");
                        if (name != null) {
                            ArrayList<SocialChatRoom> list = new Gson().fromJson(name,
                                                  new TypeToken<ArrayList<SocialChatRoom>>() {}.getType());
                            rooms.addAll(list);
                        }
                    }

                    // Stored times are loaded first, so the comparison below uses values saved
                    // earlier through saveLastMsgTime.
                    LoadLastMsgTimes();
                    for (SocialChatRoom chatRoom : rooms) {
                        String id = chatRoom.getRoomId();
                        // Header rooms have an empty id and are skipped. A room with no stored
                        // time counts as new. Otherwise it is new only when its last message time
                        // is more than 1000 past the stored time: stored 5000 with 5800 is not
                        // new, while 6200 is.
                        if (!TextUtils.isEmpty(id)) {
                            Long last = lastMsgTimes.get(id);
                            chatRoom.setNewMsg(last == null ? true : chatRoom.getLastMsgTime() > last + 1000);
                        }
                    }
                    getEventBus().post(new ChatRoomListResult(true, rooms));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                getEventBus().post(new ChatRoomListResult(false, null));
            }

            @Override
            public void onSuccess(String aResponse) {
                onMetaResponse(aResponse);
            }
        };
        api.getChatroomList().enqueue(callback);
    }


    /**
     * Posted by getUserInfo; user is null on failure or when data is not a map.
     */
    public static class UserInfoResult {
        public IMUser user;

        UserInfoResult(IMUser aUser) {
            user = aUser;
        }
    }

    /**
     * Posted by myGroups; groups is null whenever success is false.
     */
    public static class MyGroupsResult {
        public boolean       success;
        public int           code;
        public List<IMUser> groups;

        MyGroupsResult(boolean aSuccess, int aCode, List<IMUser> aGroups) {
            success = aSuccess;
            code = aCode;
            groups = aGroups;
        }
    }

    /**
     * Posted by queryGroup; on failure, user is a placeholder holding only the requested gid.
     */
    public static class GroupInfoResult {
        public boolean success;
        public int code;
        public IMUser user;

        GroupInfoResult(boolean aSuccess, int aCode, IMUser aGroup) {
            success = aSuccess;
            code = aCode;
            user = aGroup;
        }
    }

    /**
     * Shared by updateGroup, changeAdmin, kickGroupUser, addGroupMembers and exitGroup. operation
     * names the request, uid echoes the user ids or is empty, and group is filled only by
     * updateGroup.
     */
    public static class GroupOperationResult {
        public boolean success;
        public int code;
        public GroupOperation operation;
        public IMUser         group;
        public String         gid, uid;

        GroupOperationResult(boolean aSuccess, int aCode, GroupOperation aOperation, String aGid, String aUid) {
            success = aSuccess;
            code = aCode;
            operation = aOperation;
            gid = aGid;
            uid = aUid;
        }
    }

    /**
     * Posted by createGroup; message is set only by the failure constructor.
     */
    public static class CreateGroupResult {
        public boolean success;
        public IMUser group;
        public String  message;

        /**
         * success is true only when meta.code is 200, and message stays null on this path.
         */
        CreateGroupResult(String aJson) throws JSONException {
            JSONObject root = new JSONObject(aJson);
            success = root.getJSONObject("meta").getInt("code") == 200;
            root = root.getJSONObject("data").getJSONObject("group");
            group = new IMUser(root, true);
        }

        CreateGroupResult(boolean aSuccess, String aGid, String aMessage) {
            success = aSuccess;
            group = new IMUser(aGid, true);
            message = aMessage;
        }
    }

    /**
     * Posted by uploadFile; message is the string the upload callback passed back, for success or
     * failure.
     */
    public static class UploadResult {
        public boolean success;
        public String  message;

        UploadResult(boolean aSuccess, String aMessage) {
            success = aSuccess;
            message = aMessage;
        }
    }

    /**
     * Posted by abuseUser, echoing the target id and comment next to success.
     */
    public static class AbuseUserResult {
        public boolean success;
        public String  userId;
        public String  comment;

        AbuseUserResult(boolean aSuccess, String aUserId, String aComment) {
            success = aSuccess;
            userId = aUserId;
            comment = aComment;
        }
    }

    /**
     * Posted by blockUser; block is the requested state, not a value read back from the server.
     */
    public static class BlockUserResult {
        public boolean success;
        public String  userId;
        public boolean block;

        BlockUserResult(boolean aSuccess, String aUserId, boolean aBlock) {
            success = aSuccess;
            userId = aUserId;
            block = aBlock;
        }
    }

    /**
     * Posted by muteUser; mute is the requested state, echoed whether or not the call succeeded.
     */
    public static class MuteUserResult {
        public boolean success;
        public String userId;
        public boolean mute;

        MuteUserResult(boolean aSuccess, String aUserId, boolean aMute) {
            success = aSuccess;
            userId = aUserId;
            mute = aMute;
        }
    }

    /**
     * Posted by fetchGroupUserSummary. users holds masters, admins and members in that order,
     * without headers, and count is their total.
     */
    public static class GroupUserListResult {
        public boolean success;
        public int count;
        public ArrayList<IMUser> users;
        public int           code;

        GroupUserListResult(boolean aSuccess, int aCount, ArrayList<IMUser> aUsers, int aCode) {
            success = aSuccess;
            count = aCount;
            users = aUsers;
            code = aCode;
        }
    }

    /**
     * Posted by fetchGroupUsers. items mixes header strings with IMUser entries for display, and
     * count covers the users only, not the headers.
     */
    public static class GroupAdminListResult {
        public boolean success;
        public int count;
        public ArrayList<Object> items;
        public int           code;

        GroupAdminListResult(boolean aSuccess, int aCount, ArrayList<Object> aUsers, int aCode) {
            success = aSuccess;
            count = aCount;
            items = aUsers;
            code = aCode;
        }
    }

    /**
     * Posted by getUserList; nextPage is "-1" when there is no next page or the call failed.
     */
    public static class UserListResult {
        public List<IMUser> users;
        public String nextPage;
        public FriendListType type;

        UserListResult(List<IMUser> aUsers, String aNextPage, FriendListType aType) {
            users = aUsers;
            nextPage = aNextPage;
            type = aType;
        }
    }

    /**
     * Posted by getUserInfoList; users is null on failure.
     */
    public static class UserInfoListResult {
        public List<IMUser> users;

        UserInfoListResult(List<IMUser> aUsers) {
            users = aUsers;
        }
    }

    /**
     * Posted by joinGroup. The constructor used sets success, so user is filled only on success
     * and message only on failure.
     */
    public static class JoinGroupResult {
        public IMUser user;
        public boolean success;
        public String groupId;
        public String message;

        public JoinGroupResult(String groupId, IMUser user) {
            this.groupId = groupId;
            this.user = user;
            this.success = true;
        }

        public JoinGroupResult(String groupId, String message) {
            this.groupId = groupId;
            this.message = message;
            this.success = false;
        }
    }

    /**
     * Posted by getGroupInfo. hasGroup tells which constructor ran, and joined is only set when
     * hasGroup is true.
     */
    public static class GroupInfoFetchResult {
        public IMUser user;
        public boolean hasGroup;
        public String groupId;
        public String errorMessage;
        public String errorDetail;
        public boolean joined;

        public GroupInfoFetchResult(String groupId, IMUser group, boolean joined) {
            this.groupId = groupId;
            this.user = group;
            this.hasGroup = true;
            this.joined = joined;
        }

        public GroupInfoFetchResult(String aGroupId, String aErrorMessage, String aErrorDetail) {
            this.groupId = aGroupId;
            this.errorMessage = aErrorMessage;
            this.errorDetail = aErrorDetail;
            this.hasGroup = false;
        }
    }

    /**
     * Posted by enterChatRoom. name holds the room id, and status is null on failure or when the
     * response has no chatRoom.
     */
    public static class ChatRoomStatusResult implements Serializable {
        public boolean success;
        public String name;
        public SocialChatRoomStatus status;

        public ChatRoomStatusResult(boolean aSuccess, String aName, SocialChatRoomStatus aStatus) {
            success = aSuccess;
            name = aName;
            status = aStatus;
        }
    }

    /**
     * members mixes header strings and IMUser entries, and total is the server's count. isRefresh
     * and name echo the request, so listeners can replace or append the matching list.
     */
    public static class ChatRoomMembersResult {
        public boolean success;
        public List<Object> members;
        public boolean isRefresh;
        public int total;
        public String  name;

        public ChatRoomMembersResult(boolean aSuccess, int aTotal, List<Object> aMembers, boolean aRefresh,
                                     String aName) {
            success = aSuccess;
            members = aMembers;
            isRefresh = aRefresh;
            total = aTotal;
            name = aName;
        }
    }

    /**
     * Posted by getChatRoomList; rooms is null on failure.
     */
    public static class ChatRoomListResult {
        public boolean     success;
        public List<SocialChatRoom> rooms;

        public ChatRoomListResult(boolean aSuccess, List<SocialChatRoom> aRooms) {
            success = aSuccess;
            rooms = aRooms;
        }
    }

    /**
     * Posted by muteChatRoomMember. code holds the requested operation value, not a server code,
     * and tag echoes the caller's tag so listeners can match the reply.
     */
    public static class MuteResult {
        public boolean success;
        public int code;
        public String message;
        public String tag;

        public MuteResult(boolean success, int code, String message, String tag) {
            this.success = success;
            this.code = code;
            this.message = message;
            this.tag = tag;
        }
    }

    /**
     * Labels which request a GroupOperationResult came from.
     */
    public enum GroupOperation {
        ExitGroup(0, "exitgroup"),
        UpdateGroupInfo(1, "updategroupinfo"),
        AddGroupMember(2, "addgroupmember"),
        MakeAsAdmin(3, "makeasadmin"),
        MuteUser(4, "muteuser"),
        DeleteFromGroup(5, "deletefromgroup");
        private int    m_nValue;
        private String m_strKey;

        private GroupOperation(int aValue, String aKey) {
            m_nValue = aValue;
            m_strKey = aKey;
        }
    }

    /**
     * Selects which relationship list getUserList loads; the key is sent as the type parameter.
     */
    public enum FriendListType {
        Following(0, "following"),
        Followers(1, "follow"),
        Friends(2, "friend");
        private String m_strKey;
        private int    m_nValue;

        private FriendListType(int aValue, String aKey) {
            m_nValue = aValue;
            m_strKey = aKey;
        }

        /**
         * Maps 0, 1 and 2 to their constants; any other value, negative ones included, falls back
         * to Friends.
         */
        public static FriendListType getType(int aType) {
            switch (aType) {
            case 0:
                return Following;
            case 1:
                return Followers;
            case 2:
                return Friends;
            default:
                return Friends;
            }
        }

        public String getKey() {
            return m_strKey;
        }

        public int getValue() {
            return m_nValue;
        }
    }

    /**
     * Mutes or unmutes a chat-room member through SocialApi and posts MuteResult. aLength is
     * passed through, and aForever becomes "ever", otherwise "temp".
     */
    public void muteChatRoomMember(final String aRoomId, String aUserId, final int aOperation, String aLength,
                                   boolean aForever, String aTag) {

        // An empty room or user id returns with no request and no event, so a caller waiting on
        // MuteResult gets nothing.
        if (TextUtils.isEmpty(aRoomId) || TextUtils.isEmpty(aUserId)) {
            return;
        }

        SocialApi api = WebManager.createRetrofit().create(SocialApi.class);
        final String tag = aTag;
        final int operation = aOperation;
        MetaJsonCallback callback = new MetaJsonCallback("chatroomMemberMute") {
            public void onMetaResponse(String aResponseText) {
                // The response body is not inspected; reaching this method alone produces success.
                getEventBus().post(new MuteResult(true, operation, "", tag));
            }

            @Override
            public void onError(Throwable t) {
                getEventBus().post(new MuteResult(false, operation, t.getMessage(), tag));
            }

            @Override
            public void onSuccess(String aResponse) {
                onMetaResponse(aResponse);
            }
        };
        api.muteChatroomMember(aRoomId, aUserId, aOperation, aLength, aForever ? "ever" : "temp").enqueue(callback);
    }


    /**
     * Requests every member of a group, in sections, for the display list built by
     * fetchGroupUsers.
     */
    public void getAllGroupUsers(String aGid) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("gid", aGid);
        params.put("type", "all");

        fetchGroupUsers(params);
    }

    /**
     * Same request as getAllGroupUsers, but the reply becomes a flat GroupUserListResult and
     * nothing is saved.
     */
    public void getAllGroupUsersSummary(String aGid) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("gid", aGid);
        params.put("type", "all");

        fetchGroupUserSummary(params);
    }

    /**
     * Asks for the first page only, with type pages; the reply goes through fetchGroupUsers like
     * the full list does.
     */
    public void getGroupUserPage(String aGid) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("gid", aGid);
        params.put("type", "pages");
        params.put("page", "1");

        fetchGroupUsers(params);
    }

    /**
     * Parses the master, admin and users sections into a display list, posts GroupAdminListResult,
     * then saves every parsed user as a guest.
     */
    private void fetchGroupUsers(HashMap<String, String> aParams) {
        httpClient.sendGet(BaseActivity.getImBaseUrl() + "groupUserList", aParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                // On transport failure items is null and code is the error message parsed as an
                // int.
                getEventBus().post(new GroupAdminListResult(false, 0, null, CommonUtils.parseIntSafe(aErrorMessage)));
            }

            @Override
            public void onSuccess(String content) {
                List<IMUser> users = new ArrayList<>();
                ArrayList<Object> items = new ArrayList<>();
                Object data = json.get("data");

                // parseResultCode reads the raw content again, separately from the already parsed
                // json field.
                int adminCount = 0, userCount = 0, code = parseResultCode(content);
                if (data != null) {
                    try {
                        if (data instanceof Map) {
                            // The Admin header is added whenever data is a map, even if masters
                            // and admins are both empty; Members is added only when users is
                            // non-empty.
                            items.add("Admin");
                            // This local json string shadows the handler's json field for the rest
                            // of the block. A missing section serializes to "null", which new
                            // JSONArray rejects, so the catch sets code to -100 and keeps whatever
                            // was parsed before it.
                            String json = new Gson().toJson(((Map) data).get("master"));
                            JSONArray array = new JSONArray(json);
                            for (int i = 0; i < array.length(); i++) {
                                // Masters are built with 0, admins with 1 and members with 2.
                                IMUser user = new IMUser(array.getJSONObject(i), 0);
                                items.add(user);
                                users.add(user);
                            }
                            adminCount += array.length();
                            json = new Gson().toJson(((Map) data).get("admin"));
                            array = new JSONArray(json);
                            for (int i = 0; i < array.length(); i++) {
                                IMUser user = new IMUser(array.getJSONObject(i), 1);
                                items.add(user);
                                users.add(user);
                            }
                            adminCount += array.length();

                            json = new Gson().toJson(((Map) data).get("users"));
                            array = new JSONArray(json);
                            if (array.length() > 0) {
                                items.add("Members");
                            }
                            for (int i = 0; i < array.length(); i++) {
                                IMUser user = new IMUser(array.getJSONObject(i), 2);
                                items.add(user);
                                users.add(user);
                            }
                            userCount += array.length();
                        }
                    } catch (JSONException e) {
                        code = -100;
                    }
                }
                // success is always true here, so callers must check code: meta.code, 0 when meta
                // could not be read, or -100 after a parse failure. With 1 master, 2 admins and 5
                // members, count is 8 and items has 10 entries, including both headers.
                getEventBus().post(new GroupAdminListResult(true, adminCount + userCount, items, code));

                ImProvider.saveGuestUsers(users);
            }
        });
    }

    /**
     * Parses the same three sections as fetchGroupUsers into one flat list without headers and
     * posts GroupUserListResult; nothing is saved to ImProvider.
     */
    private void fetchGroupUserSummary(HashMap<String, String> aParams) {
        httpClient.sendGet(BaseActivity.getImBaseUrl() + "groupUserList", aParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String aErrorCode, String aErrorMessage, String aErrorDetails) {
                getEventBus().post(new GroupUserListResult(false, 0, null, CommonUtils.parseIntSafe(aErrorMessage)));
            }

            @Override
            public void onSuccess(String content) {
                int count = 0, code = parseResultCode(content);
                ArrayList<IMUser> users = new ArrayList<>();
                Object data = json.get("data");

                if (data != null) {
                    try {
                        if (data instanceof Map) {
                            String json = new Gson().toJson(((Map) data).get("master"));
                            JSONArray array = new JSONArray(json);
                            for (int i = 0; i < array.length(); i++) {
                                IMUser user = new IMUser(array.getJSONObject(i), 0);
                                users.add(user);
                            }
                            count += array.length();

                            json = new Gson().toJson(((Map) data).get("admin"));
                            array = new JSONArray(json);
                            for (int i = 0; i < array.length(); i++) {
                                IMUser user = new IMUser(array.getJSONObject(i), 1);
                                users.add(user);
                            }
                            count += array.length();

                            json = new Gson().toJson(((Map) data).get("users"));
                            array = new JSONArray(json);
                            for (int i = 0; i < array.length(); i++) {
                                IMUser user = new IMUser(array.getJSONObject(i), 2);
                                users.add(user);
                            }
                            count += array.length();
                        }
                    } catch (JSONException e) {
                        code = -100;
                    }
                }
                // As in fetchGroupUsers, success is true after any HTTP success, and failures show
                // only in code.
                getEventBus().post(new GroupUserListResult(true, count, users, code));
            }
        });
    }

    /**
     * Reads meta.code from a JSON body. On any failure, such as invalid JSON, no meta object or a
     * non-numeric code, the exception is printed and 0 is returned, so 0 means the code could not
     * be read.
     */
    private static int parseResultCode(String aJson) {
        int code = 0;
        try {
            JSONObject root = new JSONObject(aJson);
            JSONObject metaRoot = root.getJSONObject("meta");
            code = metaRoot.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Hook called by muteUser after a successful request. The base version does nothing, and
     * subclasses can override it.
     */
    protected void notifyMuteChanged(IMUser aUser, boolean aMuteState) {

    }

    /**
     * Records the latest message time for a room and writes the whole map back to account
     * preferences as a JSON array of objects with id and t. Non-positive times and null ids are
     * ignored.
     */
    public void saveLastMsgTime(String aRoomId, long aTime) {
        if (aTime <= 0 || aRoomId == null) {
            return;
        }
        // Loading first keeps the stored entries; saving into a still-empty map would otherwise
        // overwrite the preference with this one room.
        LoadLastMsgTimes();
        lastMsgTimes.put(aRoomId, aTime);

        try {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, Long> entry : lastMsgTimes.entrySet()) {
                JSONObject obj = new JSONObject();
                obj.put("id", entry.getKey());
                obj.put("t", entry.getValue().longValue());
                array.put(obj);
            }
            // Serialization errors are swallowed, which leaves the in-memory value updated and the
            // preference unchanged.
            PrefCache.getInstance().putAccountPref("CHATROOM_LAST_MSG_TIMES", array.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored times only while the map is empty, so after the first load or any save,
     * later calls skip the read until clearAll empties the map. Unparseable stored text is
     * ignored, and the map keeps whatever was loaded before the failure.
     */
    private synchronized void LoadLastMsgTimes() {
        if (lastMsgTimes.size() == 0) {
            String json = PrefCache.getInstance().getAccountPref("CHATROOM_LAST_MSG_TIMES");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    int       len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        lastMsgTimes.put(obj.optString("id"), obj.optLong("t"));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Looks up a group's info by id and posts GroupInfoFetchResult, including whether the caller
     * has joined it.
     */
    public void getGroupInfo(final String groupId) {
        ImGroupApi api = WebManager.createRetrofit().create(ImGroupApi.class);

        MetaJsonCallback callback = new MetaJsonCallback("/im/getGroupInfo") {
            public void onMetaResponse(String aResponseText) {
                try {
                    JSONObject root = json.optJSONObject("data");
                    String gid    = root.optString("gid");

                    String title  = root.optString("title");
                    int    num    = root.optInt("membercount");
                    String portal = root.optString("group_pic");

                    // optBoolean returns false when joined is absent.
                    boolean joined = root.optBoolean("joined");

                    IMUser user = new IMUser(gid, true);
                    user.servingUrl = portal;
                    user.username = title;
                    user.groupMemberNum = num;
                    getEventBus().post(new GroupInfoFetchResult(groupId, user, joined));
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
                // errorMessage receives the callback's getCode() value and errorDetail the
                // throwable's message. A missing data object also ends here, through the catch
                // above.
                getEventBus().post(new GroupInfoFetchResult(groupId, getCode(), error.getMessage()));
            }

            @Override
            public void onSuccess(String aResponse) {
                onMetaResponse(aResponse);
            }
        };

        api.getGroupInfo(groupId).enqueue(callback);
    }

    /**
     * Returns the name to show: the username, or the user id when the username is empty. The
     * system user types Social, Trade, Price, Contest and LiveTrade replace it with a localized
     * label, while Normal users and any other type keep the username or id.
     */
    public String getDisplayName(IMUser aUser) {
        String name = aUser.username;
        if (TextUtils.isEmpty(name)) {
            name = aUser.userid;
        }
        // The labels are read once per manager, and the array order must match the index each type
        // uses below.
        if (systemUserNames == null) {
            systemUserNames = CommonUtils.getStrings(new int[]{R.string.im_system_user_social,
                                                     R.string.im_system_user_trade,
                                                     R.string.im_system_user_price, R.string.im_system_user_contest,
                                                     R.string.im_system_user_live_trade});
        }

        IMUser.UserType type = aUser.getUserType();
        if (type != IMUser.UserType.Normal) {
            if (type == IMUser.UserType.Social) {
                name = systemUserNames[0];
            } else if (type == IMUser.UserType.Trade) {
                name = systemUserNames[1];
            } else if (type == IMUser.UserType.Price) {
                name = systemUserNames[2];
            } else if (type == IMUser.UserType.Contest) {
                name = systemUserNames[3];
            } else if (type == IMUser.UserType.LiveTrade) {
                name = systemUserNames[4];
            }
        }
        return name;
    }

    private void restoreUsers() {
    }

    private void restoreGroups() {
    }

    private String[] systemUserNames;

    /**
     * Delegates the lookup to ImProvider.
     */
    public IMUser findUser(String aId) {
        return ImProvider.getUser(aId);
    }

    /**
     * Uploads aUri under aKey with UploadTask on a new thread and posts UploadResult from its
     * callback; progress updates are ignored.
     */
    public void uploadFile(Uri aUri, String aKey) {
        com.alibaba.sdk.android.oss.callback.SaveCallback callback = new com.alibaba.sdk.android.oss.callback.SaveCallback() {
            @Override
            public void onProgress(String aKey, int aCurrent, int aTotal) {
            }

            @Override
            public void onSuccess(String aResult) {
                getEventBus().post(new UploadResult(true, aResult));
            }

            @Override
            public void onFailure(String aResult, com.alibaba.sdk.android.oss.model.OSSException aError) {
                getEventBus().post(new UploadResult(false, aResult));
            }
        };
        UploadTask task = new UploadTask(aKey, aUri);
        task.setCallback(callback);
        new Thread(task).start();
    }

    /**
     * Bans a user's account (staff action) with the confirmation code typed in the popup. Only
     * the outcome is logged.
     */
    public void forbidUser(String aCode, final String aUserId) {
        HashMap<String, String> body = new HashMap<>();
        body.put("userid", aUserId);
        body.put("code", aCode);
        // The request goes through ProfileApi.banAccount rather than the IM GET client, so it does
        // not depend on setHttpClient, and no event is posted.
        WebManager.createRetrofit().create(ProfileApi.class).banAccount(body).enqueue(new MetaJsonCallback("banAccount") {
            @Override
            public void onError(Throwable t) {
                LogUtils.error("im", "banAccount failed: " + aUserId + " " + t.getMessage());
            }

            @Override
            public void onSuccess(String aResponse) {
                LogUtils.debug("im", "banAccount: " + aUserId);
            }
        });
    }

    /**
     * Must be called before any method that uses sendGet; the same client serves every GET request
     * this manager makes.
     */
    public void setHttpClient(RequestManager aHttpClient) {
        httpClient = aHttpClient;
    }
}
