/*
 * Wraps two contest calls to the social server, sent through the injected RequestManager, and
 * reports each outcome by posting an event on the owner's event bus instead of returning it.
 * fetchInviteList pages through the invite list and posts a ContestInviteListEvent.
 * inviteToContest sends comma-joined group and friend ids and posts a ContestJoinEvent. Callers
 * subscribe to these event types, since results arrive only in the handler callbacks and never as
 * return values.
 */
package com.gallerex.core.manager.data.social.manager;

import android.text.TextUtils;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseActivity;
import com.gallerex.core.EventBusOwner;
import com.gallerex.core.manager.data.social.ContestInviteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handle contest API from request
 *
 */
public class ContestInviteManager extends EventBusOwner {
    /**
     * Result of fetchInviteList; contestUnits holds the parsed list on SUCCESS and is null on
     * ERROR.
     */
    public static class ContestInviteListEvent {
        public SocialManager.ResultState status;
        public List<ContestInviteUnit> contestUnits;

        public ContestInviteListEvent(SocialManager.ResultState status, List<ContestInviteUnit> contestUnits) {
            this.status = status;
            this.contestUnits = contestUnits;
        }
    }

    public static class ContestJoinEvent {
        public SocialManager.ResultState status;
        public String message;

        /**
         * message carries either the server's error_msg text or the error stack trace; the
         * one-argument constructor below leaves it null, which is how success is posted.
         */
        public ContestJoinEvent(SocialManager.ResultState status, String error) {
            this(status);
            message = error;
        }

        public ContestJoinEvent(SocialManager.ResultState status) {
            this.status = status;
        }
    }

    protected RequestManager requestClient;

    public ContestInviteManager(RequestManager client) {
        requestClient = client;
    }

    /**
     * rowStart and maxGetCount are sent as decimal strings for paging, e.g. 20 and 10 become "20"
     * and "10". The keyword parameter is added only when group is non-empty, so null and "" both
     * mean no filter.
     */
    public void fetchInviteList(int rowStart, int maxGetCount, String group) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("rowStart", String.valueOf(rowStart));
        params.put("maxGetCount", String.valueOf(maxGetCount));
        if (!TextUtils.isEmpty(group)) {
            params.put("keyword", group);
        }
        requestClient.sendGet(BaseActivity.getSocialUrl() + "getInviteList", params, new JsonResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errorCode, String errorMsg, String errorStackTrace) {
                ContestInviteManager.this.getEventBus().post(new ContestInviteListEvent(SocialManager.ResultState.ERROR, null));
            }

            @Override
            public void onSuccess(String response) {
                // The "data" node is turned back into JSON text and parsed again, because the
                // TypeToken is what tells Gson to build ContestInviteUnit elements rather than
                // generic maps.
                String data = new Gson().toJson(json.get("data"));
                List<ContestInviteUnit> list =
                        new Gson().<ArrayList<ContestInviteUnit>>fromJson(
                                data, new TypeToken<ArrayList<ContestInviteUnit>>() {
                                }.getType());
                ContestInviteManager.this.getEventBus().post(new ContestInviteListEvent(SocialManager.ResultState.SUCCESS, list));
            }
        });
    }

    public void inviteToContest(String contestId, List<String> groups, List<String> friends) {
        HashMap<String, String> params = SocialManager.getAuthParams();
        params.put("contest_id", contestId);

        StringBuilder builder = new StringBuilder();
        // The size check keeps the trailing-comma cut from running on an empty builder, and a null
        // or empty list leaves group_id out of the request entirely.
        if (null != groups && groups.size() > 0) {
            for (String id : groups) {
                builder.append(id).append(",");
            }
            // Dropping the last character removes the trailing comma, e.g. ids a and b build
            // "a,b," and send "a,b".
            params.put("group_id", builder.substring(0, builder.length() - 1));
        }

        // The builder is reset here so the friend ids are not appended after the group ids.
        builder.setLength(0);
        if (null != friends && friends.size() > 0) {
            for (String id : friends) {
                builder.append(id).append(",");
            }
            params.put("userid", builder.substring(0, builder.length() - 1));
        }

        requestClient.sendGet(BaseActivity.getSocialUrl() + "inviteJoinContest", params, new JsonResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errorCode, String errorMsg, String errorStackTrace) {
                ContestInviteManager.this.getEventBus().post(new ContestJoinEvent(SocialManager.ResultState.ERROR, errorStackTrace));
            }

            @Override
            public void onSuccess(String response) {
                String msg = (String) meta.get("error_msg");
                // A success response can still carry a failure: any non-empty error_msg other than
                // "done", in any letter case, is posted as ERROR with that text, while null, "" or
                // "Done" all count as SUCCESS.
                if (msg != null && !msg.equals("") && !msg.toLowerCase().equals("done")) {
                    ContestInviteManager.this.getEventBus().post(new ContestJoinEvent(SocialManager.ResultState.ERROR, msg));
                } else {
                    ContestInviteManager.this.getEventBus().post(new ContestJoinEvent(SocialManager.ResultState.SUCCESS));
                }
            }
        });
    }

}
