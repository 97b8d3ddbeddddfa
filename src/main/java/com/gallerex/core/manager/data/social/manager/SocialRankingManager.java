/*
 * Fetches user, group, school and contest leaderboards for a market and period. Each fetchRanking
 * call first posts a CACHE event from the raw JSON stored in the "SocialFile" preference store,
 * with null leaders if nothing is stored. It then sends the request that matches the ranking type.
 * On success, it parses the result, stores the raw response for every type except contests, and
 * posts SUCCESS; on error, it posts ERROR with null leaders. parseRanking turns both stored and
 * fresh JSON into SocialLeaders, and clearGroupAndSchoolCache deletes stored group and school
 * entries by key prefix.
 */
package com.gallerex.core.manager.data.social.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.social.SocialLeader;
import com.gallerex.core.manager.data.social.SocialLeaders;
import com.gallerex.web.manager.ApiCallback;
import com.gallerex.web.manager.RankingApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryRanking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SocialRankingManager extends WebManager {
    /**
     * Follows the ranking-type id in every cache key, so a prefix such as "1§" (group) or "3§"
     * (school) picks out one type's entries.
     */
    protected final String separator = "§";
    protected com.f.net.RequestManager provider;

    public SocialRankingManager(com.f.net.RequestManager requestManager) {
        provider = requestManager;
    }

    /**
     * After finding the root object, it reads the needupdate flag, the "data" leader list, the
     * update time and the type from that object, and copies them into a new SocialLeaders.
     */
    public static SocialLeaders parseRanking(String result, final RankingType type) {
        Map<String, Object> data = null;
        SocialLeaders leaders = new SocialLeaders();

        // Each ranking type wraps its data under a different root key
        if(type == RankingType.GROUP) {
            HashMap<String, Map<String, Object>> rawData = new Gson().fromJson(result, HashMap.class);
            data = rawData.get("GroupRanking");
        }
        else if(type == RankingType.CONTESTS) {
            HashMap<String, Map<String, Object>> rawData = new Gson().fromJson(result, HashMap.class);
            data = rawData.get("ranking");

            // For contests, the first entry of "myranking" becomes the user's own row; an empty
            // list gives a blank SocialLeader, so leaderMe is always set for this type.
            String meResult = new Gson().toJson(data.get("myranking"));
            ArrayList<SocialLeader> list = new Gson().fromJson(meResult, new TypeToken<ArrayList<SocialLeader>>() {
            }.getType());
            if(list.size() > 0) {
                SocialLeader leaderMe = list.get(0);
                leaderMe.checkNoneValue();
                leaders.setLeaderMe(leaderMe);
            } else {
                SocialLeader leaderMe = new SocialLeader();
                leaders.setLeaderMe(leaderMe);
            }
        }
        else if(type == RankingType.SCHOOL) {
            data = new Gson().fromJson(result, HashMap.class);
        }
        else {
            HashMap<String, Map<String, Object>> rawData = new Gson().fromJson(result, HashMap.class);
            data = rawData.get("Ranking");
        }

        // A missing needupdate counts as "true".
        String needupdate = data.get("needupdate")==null ? "true" : (String)data.get("needupdate");

        // Gson first produced untyped maps, so the list is serialized again and then bound to
        // SocialLeader objects.
        String leadersJson = new Gson().toJson(data.get("data"));
        ArrayList<SocialLeader> list = new Gson().fromJson(leadersJson, new TypeToken<ArrayList<SocialLeader>>() {}.getType());

        for (SocialLeader leader : list) {
            leader.checkNoneValue();
        }

        // The update time is reformatted into the "MM/dd HH:mm" form.
        String mLastUpdate = CommonUtils.parseAndFormatTime((String)data.get("updatetime"), "MM/dd HH:mm");

        leaders.addAll(list);
        leaders.setLastUpdate(mLastUpdate);
        leaders.setType((String)data.get("type"));
        // The value is lowercased before the test, so "True" and "TRUE" count as true, and "false"
        // counts as false.
        leaders.setNeedUpdate(needupdate.toLowerCase().endsWith("true"));

        return leaders;
    }

    /**
     * Scans every key in the "SocialFile" store and removes those that start with the group or
     * school id plus the separator; user and contest keys stay.
     */
    public void clearGroupAndSchoolCache() {
        Set<String> keys = PrefCache.getInstance().getAllPrefs("SocialFile").keySet();
        for (String key : keys
             ) {
            if(key.startsWith(RankingType.GROUP.getValue() + separator) || key.startsWith(RankingType.SCHOOL.getValue() + separator)) {
                PrefCache.getInstance().removePref(key, "SocialFile");
            }
        }
    }
    
    /**
     * target is the group, school or contest id, depending on the type; it is still part of the
     * key for USER rankings, and userId is sent only for contests. For example, GROUP in market M
     * for WEEK with target "42" uses the key "1§M142".
     */
    public void fetchRanking(AppSettings.Market market, final RankingType type, RankingPeriod period, String target, String userId) {
        // Cached responses are keyed by type, market, period and target id
        final String cacheKey = type.getValue() + separator + market.name() + period.getValue() + target;
        String cachedScripts = PrefCache.getInstance().getPref(cacheKey, "SocialFile", null);

        // A CACHE event is posted even on a miss, so subscribers always get the CACHE event before
        // the network result.
        if(cachedScripts == null) {
            getEventBus().post(new RankingEvent(null, SocialManager.ResultState.CACHE));
        }
        else {
            SocialLeaders leaders = parseRanking(cachedScripts, type);
            getEventBus().post(new RankingEvent(leaders, SocialManager.ResultState.CACHE));
        }

        QueryRanking data = new QueryRanking();
        data.orderby = period.getParams();
        RankingApi api = createRetrofit(market.name()).create(RankingApi.class);

        String apiName = "";
        retrofit2.Call<String> call = null;
        // The default label falls through to USER, so any type without its own case gets the user
        // ranking.
        switch (type) {
            default:
            case USER:
                call = api.getUserRanking(data.orderby);
                apiName = "getUserRanking";
                break;
            case GROUP:
                data.groupid = target;
                call = api.getGroupRanking(data.orderby, data.groupid);
                apiName = "getGroupRanking";
                break;
            case SCHOOL:
                data.school_id = target;
                call = api.getSchoolRanking(data.orderby, data.school_id);
                apiName = "getSchoolRanking";
                break;
            case CONTESTS:
                data.userid = userId;
                data.contest_id = target;
                call = api.getContestRanking(data.orderby, data.userid, data.contest_id, BaseApplication.getInstance().getCountryCode());
                apiName = "getContestRanking";
                break;
        }

        call.enqueue(new ApiCallback<String>(apiName) {
            @Override
            public void onSuccess(String result) {
                SocialLeaders leaders = parseRanking(result, type);

                // Contest responses are never stored here, so this method finds nothing cached for
                // them.
                if(type != RankingType.CONTESTS)
                    PrefCache.getInstance().putPref(cacheKey, result, "SocialFile");
                SocialRankingManager.this.getEventBus().post(new RankingEvent(leaders, SocialManager.ResultState.SUCCESS));
            }

            @Override
            public void onError(Throwable e) {
                SocialRankingManager.this.getEventBus().post(new RankingEvent(null, SocialManager.ResultState.ERROR));
            }
        });
    }

    /**
     * The ids appear in cache keys; getType maps 0 to 3 to a type, and any other index gives USER.
     */
    public enum RankingType {
        USER(0),
        GROUP(1),
        CONTESTS(2),
        SCHOOL(3);

        int m_ID;
        RankingType(int id) {
            m_ID = id;
        }

        public int getValue() {
            return m_ID;
        }

        public static RankingType getType(int index) {
            switch (index) {
                default:
                case 0:
                    return RankingType.USER;
                case 1:
                    return RankingType.GROUP;
                case 2:
                    return RankingType.CONTESTS;
                case 3:
                    return RankingType.SCHOOL;
            }
        }
    }

    /**
     * The id goes into cache keys, and the params string is sent as orderby; getType gives DAY for
     * any index outside 0 to 5.
     */
    public enum RankingPeriod {
        DAY(0, "d"), WEEK(1, "w"), MOUNTH(2, "m"), ALLTIME(3, "all"), QUARTER(4, "q"), YEAR(5, "y");

        int m_ID;
        String m_params;


        RankingPeriod(int id, String params) {
            m_ID = id;
            m_params = params;
        }

        public int getValue() {
            return m_ID;
        }

        public String getParams() {
            return m_params;
        }

        public static RankingPeriod getType(int index) {
            switch (index) {
                default:
                case 0:
                    return RankingPeriod.DAY;
                case 1:
                    return RankingPeriod.WEEK;
                case 2:
                    return RankingPeriod.MOUNTH;
                case 3:
                    return RankingPeriod.ALLTIME;
                case 4:
                    return RankingPeriod.QUARTER;
                case 5:
                    return RankingPeriod.YEAR;
            }
        }
    }

    /**
     * leaders is null for a cache miss or an error.
     */
    public static class RankingEvent {
        public SocialLeaders leaders;
        public SocialManager.ResultState state;

        public RankingEvent(SocialLeaders leaders, SocialManager.ResultState state) {
            this.leaders = leaders;
            this.state = state;
        }
    }
}
