/*
 * Pages through user search results for a query, using searchPager to track the page size and how
 * many results have been loaded so far. A refresh clears any pending "searchUserNew" request and
 * restarts the pager. A follow-up page is requested only when the pager is at a page boundary and
 * a request id can be obtained; otherwise, the call either posts an empty result or returns
 * silently. Each outcome is posted as a UserSearchResultEvent carrying the query and the refresh
 * flag, so subscribers can tell a new list from an appended page.
 */
package com.gallerex.core.manager.data.social.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryUser;

import org.json.JSONObject;

import java.util.ArrayList;

public class SocialUserSearchManager extends WebManager {
    /**
     * Created with a page size of 20, which searchUsers sends as the hits count.
     */
    private PagingCounter searchPager;
    private PagingCounter userPager;
    private PagingCounter groupPager;

    private com.f.net.RequestManager provider;
    public SocialUserSearchManager(com.f.net.RequestManager requestManager) {
        provider = requestManager;

        userPager = new PagingCounter(20);
        groupPager = new PagingCounter(20);
        searchPager = new PagingCounter(20);
    }

    public void searchUsers(final String query, final boolean refresh, String role) {
        // A refresh never checks the page boundary or a request id; it always resets and fetches
        // from the start.
        if (refresh) {
            clearRequest("searchUserNew");
            searchPager.reset();
        } else {
            // No further page to load: report an empty result
            if (!searchPager.isPageBoundary()) {
                // This empty result always reports refresh as false.
                getEventBus().post(new UserSearchResultEvent(SocialManager.ResultState.SUCCESS, new ArrayList<SocialUser>(), query, false));
                return;
            }
            // A negative id ends the call without any event.
            int requestId = obtainRequestId("searchUserNew", false);
            if (requestId < 0) {
                return;
            }
        }

        QueryUser data = new QueryUser();
        data.query = query;
        // hits is the page size and offset is the pager's count, which onSuccess advances by the
        // number of users received.
        data.hits = String.valueOf(searchPager.getPageSize());
        data.offset = String.valueOf(searchPager.getCount());

        createRetrofit().create(ProfileApi.class).searchUser(data.query, data.hits, data.offset, role).enqueue(new MetaJsonCallback(this, "searchUserNew") {
            @Override
            public void onSuccess(String s) {
                JSONObject userJson = json.optJSONObject("data");
                ArrayList<SocialUser> users = new Gson().fromJson(userJson.opt("users").toString(), new TypeToken<ArrayList<SocialUser>>(){}.getType());

                // The count advances only on success; the error path only resets the mark, so the
                // next request asks for the same offset again.
                searchPager.advance(users.size());
                searchPager.resetMark();

                SocialUserSearchManager.this.getEventBus().post(new UserSearchResultEvent(SocialManager.ResultState.SUCCESS, users, query, refresh));
            }

            @Override
            public void onError(Throwable e) {
                searchPager.resetMark();
                SocialUserSearchManager.this.getEventBus().post(new UserSearchResultEvent(SocialManager.ResultState.ERROR, null, query, refresh));
            }
        });
    }

    public static class UserSearchEvent {
    }

    /**
     * users is null for ERROR events and is an empty list when no further page was available.
     */
    public static class UserSearchResultEvent {
        public ArrayList<SocialUser> users;
        public SocialManager.ResultState state;
        public String query;
        public boolean refresh;

        public UserSearchResultEvent(SocialManager.ResultState state, ArrayList<SocialUser> users, String query, boolean refresh) {
            this.query = query;
            this.state = state;
            this.users = users;
            this.refresh = refresh;
        }
    }
}
