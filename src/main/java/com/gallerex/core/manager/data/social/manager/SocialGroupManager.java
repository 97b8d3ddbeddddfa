/*
 * Loads social group data and reports it as events on the event bus: the BA school list, the group
 * list of a given GroupType, and a single group's profile with a membership flag for the current
 * user. The two list calls go through the injected RequestManager to the social URL and read
 * fields of the handler's json. The profile goes through Retrofit's GroupApi. A failed request
 * posts the same event type with ERROR and no data.
 */
package com.gallerex.core.manager.data.social.manager;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.core.manager.data.social.SocialBASchool;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialSchool;
import com.gallerex.web.manager.GroupApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryGroup;
import com.gallerex.app.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handle group related api from server
 */
public class SocialGroupManager extends WebManager {
    /**
     * Built field by field in onGroupTypeChanged; groups stays null when status is ERROR.
     */
    public static class GroupListResult {
        public SocialManager.ResultState status;
        public List<SocialGroup> groups;
    }

    public static class BaSchoolListEvent {
        public SocialManager.ResultState status;
        public List<SocialBASchool> schools;

        public BaSchoolListEvent(SocialManager.ResultState status, List<SocialBASchool> list) {
            schools = list;
            this.status = status;
        }
    }

    public static class GroupProfileEvent {
        public SocialManager.ResultState status;
        public boolean isMember;
        public SocialGroup group;

        public GroupProfileEvent(SocialManager.ResultState status, SocialGroup group, boolean isMember) {
            this.isMember = isMember;
            this.group = group;
            this.status = status;
        }
    }

    /**
     * Group kinds paired with the numeric type code sent to the server.
     */
    public enum GroupType {
        SCHOOL(0), PRIVATE(1), NOJOIN(2);

        private int m_ID;

        GroupType(int i) {
            m_ID = i;
        }

        /**
         * Maps 1 to PRIVATE and 2 to NOJOIN; 0 and any other number fall back to SCHOOL, e.g.
         * getType(5) is SCHOOL.
         */
        public static GroupType getType(int type) {
            if (type == 1) {
                return PRIVATE;
            } else if (type == 2) {
                return NOJOIN;
            }
            return SCHOOL;
        }

        public int getValue() {
            return m_ID;
        }
    }

    private RequestManager requestClient;

    public SocialGroupManager(RequestManager client) {
        requestClient = client;
    }

    public void loadBaSchools() {
        HashMap params = SocialManager.getAuthParams();
        requestClient.sendGet(BaseActivity.getSocialUrl() + "getBASchoolList", params, new JsonResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(String errorCode, String errorMsg, String errorStackTrace) {
                SocialGroupManager.this.getEventBus().post(new BaSchoolListEvent(SocialManager.ResultState.ERROR, null));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The schools array is re-serialized and parsed into a typed list. Only
                    // OutOfMemoryError is turned into an ERROR event here, so another exception
                    // ends the callback without posting.
                    String data = new Gson().toJson(json.get("schools"));
                    List<SocialBASchool> list =
                            new Gson().<ArrayList<SocialBASchool>>fromJson(data, new TypeToken<ArrayList<SocialBASchool>>() {
                            }.getType());
                    SocialGroupManager.this.getEventBus().post(new BaSchoolListEvent(SocialManager.ResultState.SUCCESS, list));
                } catch (OutOfMemoryError e) {
                    SocialGroupManager.this.getEventBus().post(new BaSchoolListEvent(SocialManager.ResultState.ERROR, null));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the groups of a type (SCHOOL: the schools, as SocialSchool; PRIVATE: the groups) and
     * posts a GroupListResult. With a user id only that user's groups come back.
     */
    public void onGroupTypeChanged(final GroupType type, String group) {
        HashMap params = SocialManager.getAuthParams();
        // The enum's numeric value is sent as text, e.g. PRIVATE becomes "1".
        params.put("type", String.valueOf(type.getValue()));
        // A null group leaves userid out of the request.
        if (group != null) {
            params.put("userid", group);
        }
        requestClient.sendGet(BaseActivity.getSocialUrl() + "getGroupList", params, new JsonResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(String errorCode, String errorMsg, String errorStackTrace) {
                GroupListResult result = new GroupListResult();
                result.status = SocialManager.ResultState.ERROR;
                SocialGroupManager.this.getEventBus().post(result);
            }

            @Override
            public void onSuccess(String response) {
                String data = new Gson().toJson(json.get("groups"));
                GroupListResult result = new GroupListResult();
                result.status = SocialManager.ResultState.SUCCESS;
                // The element class follows the type captured from the call: SCHOOL parses
                // SocialSchool elements, and every other type parses SocialGroup.
                if (type == GroupType.SCHOOL) {
                    result.groups = new Gson().<ArrayList<SocialGroup>>fromJson(data, new TypeToken<ArrayList<SocialSchool>>() {
                    }.getType());
                } else {
                    result.groups = new Gson().<ArrayList<SocialGroup>>fromJson(data, new TypeToken<ArrayList<SocialGroup>>() {
                    }.getType());
                }
                SocialGroupManager.this.getEventBus().post(result);
            }
        });
    }

    public void loadGroupProfile(String groupId) {
        // The QueryGroup only carries the id; its groupid is the sole argument passed to
        // getGroupProfile.
        QueryGroup query = new QueryGroup();
        query.groupid = groupId;

        createRetrofit().create(GroupApi.class).getGroupProfile(query.groupid)
                .enqueue(new MetaJsonCallback("getGroupProfile") {
                    public void handleResponse(String response) {
                        try {
                            // The group node is turned back into JSON text and parsed into a
                            // SocialGroup with Gson.
                            String data = json.opt("group").toString();
                            SocialGroup group = (SocialGroup) new Gson().fromJson(data,
                                    new TypeToken<SocialGroup>() {
                                    }.getType()
                            );

                            String uid = SocialManager.getCurrentUserId();

                            // isMember becomes true when any entry of member_userids, compared as
                            // a string, equals the current user id, and a null list means not a
                            // member; e.g. ["7","12"] with current user "12" gives true.
                            boolean isMember = false;
                            if (group.member_userids != null) {
                                for (int i = 0; i < group.member_userids.size(); i++) {
                                    if (group.member_userids.get(i).toString().equals(uid)) {
                                        isMember = true;
                                        break;
                                    }
                                }
                            }

                            GroupProfileEvent result = new GroupProfileEvent(SocialManager.ResultState.SUCCESS, group, isMember);
                            SocialGroupManager.this.getEventBus().post(result);
                        } catch (Exception ex) {
                            onError(ex);
                        } catch (OutOfMemoryError e) {
                            SocialGroupManager.this.getEventBus().post(new GroupProfileEvent(SocialManager.ResultState.ERROR, null, false));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        SocialGroupManager.this.getEventBus().post(new GroupProfileEvent(SocialManager.ResultState.ERROR, null, false));
                    }

                    @Override
                    public void onSuccess(String o) {
                        handleResponse((String) o);
                    }
                });
    }
}
