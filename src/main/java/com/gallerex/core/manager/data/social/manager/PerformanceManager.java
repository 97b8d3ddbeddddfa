/*
 * Loads a user's trading performance statistics and chart data for one market, or statistics for
 * three markets at once, and posts each result on the event bus. Each load method works the same
 * way: if the request is for the current user and a cached value exists, that value is posted at
 * once, and then a network request is always enqueued. Its success handler posts the fresh result
 * and caches it only when the returned userid matches the current user. The two caches are private
 * to this manager and are emptied by reset(), which SocialManager.clearAllCaches calls.
 */
package com.gallerex.core.manager.data.social.manager;

import com.google.gson.Gson;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.data.social.SocialPerformance;
import com.gallerex.core.manager.data.social.SocialPerformanceAll;
import com.gallerex.core.manager.data.social.SocialPerformanceChartInfo;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryUser;

import java.util.HashMap;

public class PerformanceManager extends WebManager {
    /**
     * Keyed by market.name() in loadPerformance and by the fixed keys "fx", "sc" and "fc" in
     * loadAllPerformance, so both methods read and write the same map; it holds only the current
     * user's data.
     */
    private HashMap<String, SocialPerformance> performanceCache = new HashMap<>();
    /**
     * Keyed by market name, an underscore and the period's string form, so each market and period
     * pair has its own entry.
     */
    private HashMap<String, SocialPerformanceChartInfo> chartCache = new HashMap<>();
    private com.f.net.RequestManager provider;

    public PerformanceManager(com.f.net.RequestManager requestManager) {
        provider = requestManager;
    }

    private void clearCaches() {
        performanceCache.clear();
        chartCache.clear();
    }

    public void reset() {
        clearCaches();
    }

    /**
     * Can post two STATISTICS events for one call: the cached one right away and the fresh one
     * when the request succeeds. userid is dereferenced only when a cached entry exists, but it is
     * always sent as the query parameter.
     */
    public void loadPerformance(final AppSettings.Market market, final String userid) {
        final SocialPerformance performance = performanceCache.get(market.name());
        if(performance != null && userid.equals(SocialManager.getCurrentUserId()))
            getEventBus().post(new PerformanceEvent(PerformanceEventType.STATISTICS, performance, market));

        QueryUser data = new QueryUser();
        data.userid = userid;

        createRetrofit(market.name()).create(ProfileApi.class).getPerformance(data.userid).enqueue(new MetaJsonCallback("getPerformance") {
            @Override
            public void onSuccess(String s) {
                // The payload under "data" in the parsed response is serialized back to a string
                // so that Gson can bind it to the typed class.
                String dataJson = json.opt("data").toString();
                SocialPerformance performance = new Gson().fromJson(dataJson, SocialPerformance.class);
                // checkData runs before the object is cached or posted, so the cache and the
                // subscribers see the same state.
                performance.checkData();

                // Only the current user's own performance is cached
                if(SocialManager.getCurrentUserId().equals(performance.userid))
                    performanceCache.put(market.name(), performance);
                // Posted whether or not the userid matched, so another user's performance still
                // reaches subscribers; it is only kept out of the cache.
                PerformanceManager.this.getEventBus().post(new PerformanceEvent(PerformanceEventType.STATISTICS, performance, market));
            }

            // A failed request posts nothing, so subscribers see only the cached event, if there
            // was one.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Follows the same cache-then-fetch pattern as loadPerformance, but posts CHART events. The
     * period's ToString() value is sent as the request's type, and the response is read from the
     * "performance" key rather than "data".
     */
    public void loadChartInfo(final AppSettings.Market market, final String userid, AppDefine.QueryPeroid tab) {
        final String key = market.name() + "_" + tab;

        final SocialPerformanceChartInfo chartInfo = chartCache.get(key);
        if(chartInfo != null && userid.equals(SocialManager.getCurrentUserId()))
            getEventBus().post(new PerformanceEvent(PerformanceEventType.CHART, chartInfo, market));

        QueryUser data = new QueryUser();
        data.userid = userid;
        data.type = tab.ToString();

        createRetrofit(market.name()).create(ProfileApi.class).getPerformanceChartInfo(data.userid, data.type).enqueue(new MetaJsonCallback("getPerformanceChartInfo") {
            @Override
            public void onSuccess(String s) {
                String dataJson = json.opt("performance").toString();
                SocialPerformanceChartInfo chartInfo = new Gson().fromJson(dataJson, SocialPerformanceChartInfo.class);

                // Unlike the statistics path, no checkData step runs here before the ownership
                // test.
                if(SocialManager.getCurrentUserId().equals(chartInfo.userid))
                    chartCache.put(key, chartInfo);
                PerformanceManager.this.getEventBus().post(new PerformanceEvent(PerformanceEventType.CHART, chartInfo, market));
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * The cached combined event is posted only when all three per-market entries are present; one
     * missing entry skips it, and the fetch happens anyway.
     */
    public void loadAllPerformance(final String userid) {
        final SocialPerformance fxPerformance = performanceCache.get("fx");
        final SocialPerformance fcPerformance = performanceCache.get("fc");
        final SocialPerformance scPerformance = performanceCache.get("sc");
        if(fxPerformance != null && fcPerformance != null && scPerformance != null && userid.equals(SocialManager.getCurrentUserId()))
            getEventBus().post(new PerformanceAllEvent(new SocialPerformanceAll(fxPerformance, scPerformance, fcPerformance)));

        QueryUser data = new QueryUser();
        data.userid = userid;

        // Uses the same getPerformance endpoint as loadPerformance, but passes "all" to
        // createRetrofit and binds the payload to SocialPerformanceAll.
        createRetrofit("all").create(ProfileApi.class).getPerformance(data.userid).enqueue(new MetaJsonCallback("getPerformance") {
            @Override
            public void onSuccess(String s) {
                String dataJson = json.opt("data").toString();
                SocialPerformanceAll performance = new Gson().fromJson(dataJson, SocialPerformanceAll.class);
                performance.checkData();

                // Ownership is checked only on the fx entry; when it matches, all three entries
                // are cached under their fixed keys.
                if(SocialManager.getCurrentUserId().equals(performance.fx.userid)) {
                    performanceCache.put("fx", performance.fx);
                    performanceCache.put("sc", performance.sc);
                    performanceCache.put("fc", performance.fc);
                }
                PerformanceManager.this.getEventBus().post(new PerformanceAllEvent(performance));
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Tells subscribers which payload field of a PerformanceEvent is filled.
     */
    public static enum PerformanceEventType {
        STATISTICS,
        CHART
    }

    /**
     * Each constructor sets exactly one of performance or chartInfo, so the other stays null; type
     * says which one to read, and category carries the market.
     */
    public static class PerformanceEvent {
        public SocialPerformance performance;
        public SocialPerformanceChartInfo chartInfo;
        public PerformanceEventType type;
        public AppSettings.Market category;

        public PerformanceEvent(PerformanceEventType type, SocialPerformance performance, AppSettings.Market category) {
            this.type = type;
            this.performance = performance;
            this.category = category;
        }

        public PerformanceEvent(PerformanceEventType type, SocialPerformanceChartInfo chartInfo, AppSettings.Market category) {
            this.type = type;
            this.chartInfo = chartInfo;
            this.category = category;
        }
    }

    /**
     * Wraps the combined three-market result, from either the cache or the network.
     */
    public static class PerformanceAllEvent {
        public SocialPerformanceAll all;

        public PerformanceAllEvent(SocialPerformanceAll performance) {
            this.all = performance;
        }
    }
}
