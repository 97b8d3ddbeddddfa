/*
 * Builds Retrofit clients that add session, locale, market and device headers to each request, and
 * uses them to load and save the user's school profile, look up and add concentrations, sync a
 * school database, and fetch contest rules or join contests. Each request method builds a fresh
 * client and enqueues the call. Most then parse the String body in onSuccess and post a result
 * event on the inherited event bus, or post an error event from onError. A synchronized counter
 * and the shared requestIds map let callers tag requests per key and later check whether a tag is
 * still current.
 */
package com.gallerex.web.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.EventBusOwner;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialManager.ResultState;
import com.gallerex.forex.ForexApplication;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.data.ConcentrationItems;
import com.gallerex.web.manager.data.ContestRule;
import com.gallerex.web.manager.data.FDTResponse;
import com.gallerex.web.manager.data.JoinResponse;
import com.gallerex.web.manager.data.SchoolProfile;
import com.gallerex.web.manager.data.request.AddConcentrationItem;
import com.gallerex.web.manager.data.request.JoinContes;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebManager extends EventBusOwner {

    public static Retrofit createRetrofit() {
        return createRetrofit(null);
    }

    /**
     * A non-empty explicitMarket is sent as x-market instead of the active quote key's market;
     * each call builds a new OkHttpClient and Retrofit.
     */
    public static Retrofit createRetrofit(final String explicitMarket) {
        // Collapses an "/apis/" segment of the social URL to "/", so a URL ending in /apis/
        // becomes a base ending in /.
        String baseUrl = BaseActivity.getSocialUrl().replace("/apis/", "/");

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            // Adds the session, locale, market and device headers to every request
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                String token = null;
                String country = null;
                String language = null;
                String market = explicitMarket;

                // All lookups share one try, so a failure keeps whatever was already read: if the
                // country lookup throws, the token is kept, language stays null and market stays
                // explicitMarket.
                try {
                    token = BaseApplication.getInstance().getToken();
                    country = DataManager.getInstance().getStore().getCountry();
                    language = AppSettings.getLanguage2().getCode();
                    if (TextUtils.isEmpty(market)) {
                        market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode();
                    }
                } catch (Exception ex) {
                    // missing values fall back to the defaults below
                }

                // Missing values become empty header values, except language, which defaults to
                // "CN".
                token = TextUtils.isEmpty(token) ? "" : token;
                country = TextUtils.isEmpty(country) ? "" : country;
                market = TextUtils.isEmpty(market) ? "" : market;
                language = TextUtils.isEmpty(language) ? "CN" : language;

                Request request = chain.request();
                // header() replaces any value already set under each name, and the original method
                // and body are carried over to the rebuilt request.
                return chain.proceed(request.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Accept", "application/json")
                        .header("User-Agent", SocialManager.userAgent)
                        .header("x-token", token)
                        .header("x-language", language)
                        .header("x-country", country)
                        .header("x-market", market)
                        .header("Fdt-Info", SocialManager.deviceInfo)
                        .header("Fdt-Did", SocialManager.deviceId)
                        .method(request.method(), request.body())
                        .build());
            }
        }).build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonBodyConverterFactory.create())
				.client(client)
                .build();
    }

    /**
     * Result of fetchSchoolProfile: the success constructor sets profile and leaves message null,
     * and the error constructor does the reverse.
     */
    public static class SchoolProfileEvent {
        public ResultState status;
        public String message;
        public SchoolProfile profile;

        public SchoolProfileEvent(SchoolProfile profile) {
            this.status = ResultState.SUCCESS;
            this.profile = profile;
        }

        public SchoolProfileEvent(String message) {
            this.status = ResultState.ERROR;
            this.message = message;
        }
    }

    public void fetchSchoolProfile() {
        ProfileApi api = createRetrofit().create(ProfileApi.class);
        api.getSchoolProfile(SocialManager.getCurrentUserId())
                .enqueue(new ApiCallback("getSchoolProfile") {
            public void handleResponse(String s) {
                // The body is first read as a generic map, and its "data" member is turned back
                // into JSON so that Gson binds only that member to SchoolProfile; the surrounding
                // envelope is ignored.
                HashMap<String, Object> map = new Gson().fromJson(s, HashMap.class);
                String data = new Gson().toJson(map.get("data"));
                SchoolProfile profile = new Gson().fromJson(data, SchoolProfile.class);
                getEventBus().post(new SchoolProfileEvent(profile));
            }

            @Override
            public void onError(Throwable throwable) {
                getEventBus().post(new SchoolProfileEvent(throwable.getMessage()));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }


    /**
     * Sends an edited copy of profile to the server; showResult and refreshAfterUpdate only pass
     * through to the SchoolSaveEvent for subscribers.
     */
    public void saveSchoolProfile(SchoolProfile profile, final boolean showResult, final boolean refreshAfterUpdate) {
        // Fields are rewritten on a new object, so the caller's profile keeps its own values.
        final SchoolProfile updatingProfile = new SchoolProfile(profile);
        // Keys and names that CommonUtils.isNotEmpty rejects are sent as null rather than as empty
        // strings.
        updatingProfile.school_key =
                CommonUtils.isNotEmpty(updatingProfile.school_key) ? updatingProfile.school_key : null;
        updatingProfile.school_name =
                CommonUtils.isNotEmpty(updatingProfile.school_name) ? updatingProfile.school_name : null;
        updatingProfile.concentration_key =
                CommonUtils.isNotEmpty(updatingProfile.concentration_key) ? updatingProfile.concentration_key : null;
        updatingProfile.concentration_name =
                CommonUtils.isNotEmpty(updatingProfile.concentration_name) ? updatingProfile.concentration_name : null;

        // only the last path segment of each URL is sent
        updatingProfile.url1 = CommonUtils.isNotEmpty(updatingProfile.url1) ? updatingProfile.url1.split("/")[updatingProfile.url1.split("/").length - 1] : null;
        // Same as url1: split drops trailing empty strings, so "a/b/c.png" gives "c.png", "a/b/"
        // gives "b", and a value with no slash is kept whole.
        updatingProfile.url2 = CommonUtils.isNotEmpty(updatingProfile.url2) ? updatingProfile.url2.split("/")[updatingProfile.url2.split("/").length - 1] : null;

        ProfileApi api = createRetrofit().create(ProfileApi.class);
        api.updateSchoolProfile(SocialManager.getCurrentUserId(), updatingProfile)
                .enqueue(new ApiCallback("setSchoolProfile") {
            // The success event is posted first, then the current user is refreshed through the
            // social user manager.
            public void handleResponse(String s) {
                getEventBus().post(new SchoolSaveEvent(showResult, refreshAfterUpdate));
                ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshUser(ForexApplication.getInstance2().getCurrentUserId());
            }

            @Override
            public void onError(Throwable throwable) {
                getEventBus().post(new SchoolSaveEvent(throwable.getMessage(), showResult, refreshAfterUpdate));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Outcome of saveSchoolProfile; both constructors carry the caller's showMessage and
     * refreshAfter flags, and only the error one sets message.
     */
    public static class SchoolSaveEvent {
        public ResultState status;
        public String message;
        public boolean showMessage;
        public boolean refreshAfter;

        public SchoolSaveEvent(String message, boolean showMessage, boolean refreshAfter) {
            this.status = ResultState.ERROR;
            this.message = message;
            this.showMessage = showMessage;
            this.refreshAfter = refreshAfter;
        }

        public SchoolSaveEvent(boolean showMessage, boolean refreshAfter) {
            this.status = ResultState.SUCCESS;
            this.showMessage = showMessage;
            this.refreshAfter = refreshAfter;
        }
    }

    /**
     * Outcome of loadConcentrations; the error form keeps only key, so items stays null and
     * refresh false.
     */
    public static class ConcentrationsEvent {
        public ResultState status;
        public ConcentrationItems items;

        public String key;
        public boolean refresh;

        public ConcentrationsEvent(ConcentrationItems items, String key, boolean refresh) {
            this.status = ResultState.SUCCESS;
            this.items = items;
            this.key = key;
            this.refresh = refresh;
        }

        public ConcentrationsEvent(String key) {
            this.status = ResultState.ERROR;
            this.key = key;
        }
    }

    // Returns a fresh id for the key, or the negated pending id when one exists and useNegativeValue is false
    public int obtainRequestId(String key, boolean useNegativeValue) {
        // The lock guards requestCounter and makes the read-then-put on requestIds atomic among
        // callers of this method; the counter advances on every call, even when a pending id is
        // returned.
        synchronized (this) {
            requestCounter++;
            // Wraps before 32767: from 32766 the increment gives 32767, which resets to 1, so ids
            // stay between 1 and 32766.
            if (requestCounter >= Short.MAX_VALUE) requestCounter = 1;

            // Example: a call with true for key k returns 5 and stores it; a later call with false
            // returns -5 and leaves 5 stored, while another call with true stores and returns a
            // new id, say 7, replacing 5.
            if (!useNegativeValue) {
                Integer reuse = requestIds.get(key);
                if (reuse != null)
                    return -reuse;
            }

            requestIds.put(key, requestCounter);
            return requestCounter;
        }
    }

    /**
     * True only when value equals the id currently stored for key; obtainRequestId stores positive
     * ids, so a negated id it returns never matches, and an id replaced by a newer one stops
     * matching.
     */
    public boolean matchesRequest(String key, int value)  {
        Integer actualVal = requestIds.get(key);
        return actualVal != null && actualVal == value;
    }

    public void clearRequest(String key) {
        // ConcurrentHashMap rejects null keys, so a null key is ignored instead of throwing.
        if (key ==null) return;
        requestIds.remove(key);
    }

    /**
     * "" becomes null, null stays null, and any other string, whitespace included, is returned
     * unchanged.
     */
    protected String nullIfEmpty(String str) {
        return str != null && str.length() == 0 ? null : str;
    }

    /**
     * Requests concentrations filtered by key and searchKey, passing null for empty values; the
     * event carries the caller's original key, so an empty key is reported as "" even though null
     * was sent.
     */
    public void loadConcentrations(final String key, String searchKey, final boolean refresh) {
        String normalizedKey = nullIfEmpty(key);
        String normalizedSearchKey = nullIfEmpty(searchKey);

        ConcentrationApi api = createRetrofit().create(ConcentrationApi.class);
        api.getConcentration(normalizedKey, normalizedSearchKey).enqueue(new ApiCallback("getConcentrations") {
            public void handleResponse(String s) {
                // Unlike the school profile, the whole body is bound to ConcentrationItems without
                // unwrapping a data member.
                ConcentrationItems items = new Gson().fromJson(s, ConcentrationItems.class);
                getEventBus().post(new ConcentrationsEvent(items, key, refresh));
            }

            @Override
            public void onError(Throwable throwable) {
                getEventBus().post(new ConcentrationsEvent(throwable.getMessage()));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Downloads school data newer than the stored date and imports it through CountryManager; no
     * event is posted on success or failure.
     */
    public void syncSchoolDb() {
        // schoolUpdated is static and set only when a response is handled, so after one response
        // later calls return here, while a failed request leaves it false for a retry.
        if (schoolUpdated) return;

        // The date saved after the last successful import, or an empty string on first use.
        String lastUpdate = PrefCache.getInstance().getPref("School.db", PrefConstants.cacheName, "");

        SchoolApi api = createRetrofit().create(SchoolApi.class);
        api.getSchool("sqlite", lastUpdate).enqueue(new ApiCallback("getSchoolUpdate") {
            public void handleResponse(String s) {
                final Map<String, Object> map = new Gson().fromJson(s, Map.class);
                // A missing or empty data member skips the import but still marks the sync as done
                // below.
                if (map.containsKey("data") && CommonUtils.isNotEmpty(map.get("data").toString())) {
                    String data = map.get("data").toString();
                    // String concatenation turns a missing date into the text "null" rather than
                    // throwing.
                    String date = map.get("date") + "";
                    if (CountryManager.importSchoolData(data)) {
                        // The date is saved only when the import reports success, so a failed
                        // import is requested again with the old date next time the guard allows.
                        PrefCache.getInstance().putPref("School.db", date, PrefConstants.cacheName);
                    }
                }

                schoolUpdated = true;
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Outcome of addConcentration; the caller chooses status, and the error form sets only
     * message.
     */
    public static class AddConcentrationEvent {
        public ResultState status;
        public String message;
        public String concentrationKey;
        public String concentrationName;

        public AddConcentrationEvent(ResultState status, String concentrationKey, String concentrationName) {
            this.status = status;
            this.concentrationKey = concentrationKey;
            this.concentrationName = concentrationName;
        }

        public AddConcentrationEvent(ResultState status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    public void addConcentration(final String concentrationName) {
        AddConcentrationItem item = new AddConcentrationItem();
        item.name = concentrationName;

        ConcentrationApi api  = createRetrofit().create(ConcentrationApi.class);
        api.addConcentration(item).enqueue(new ApiCallback("addConcentration") {
            public void handleResponse(String s) {
                HashMap<String, Object> map = new Gson().fromJson(s, HashMap.class);

                // The data member is a list of maps and the key is read from its first element,
                // while the name in the event is the argument, not a value from the response.
                List<Map<String, Object>> data = (List<Map<String, Object>>) (map.get("data"));
                String concentrationKey = data.get(0).get("concentration_key").toString();

                getEventBus().post(new AddConcentrationEvent(ResultState.SUCCESS, concentrationKey, concentrationName));
            }

            @Override
            public void onError(Throwable throwable) {
                getEventBus().post(new AddConcentrationEvent(ResultState.ERROR, throwable.getMessage()));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    /**
     * Outcome of fetchContestRule; a response without data is reported as an error with message
     * "err".
     */
    public static class ContestRuleEvent {
        public ResultState status;
        public String message;
        public ContestRule contestRule;

        public ContestRuleEvent(ContestRule rule) {
            status = ResultState.SUCCESS;
            contestRule = rule;
        }

        public ContestRuleEvent(String message) {
            status = ResultState.ERROR;
            this.message = message;
        }

    }

    /**
     * market becomes this request's x-market header unless it is empty, in which case the active
     * quote key's market is used.
     */
    public void fetchContestRule(String contestId, String market) {
        ContestApi api = createRetrofit(market).create(ContestApi.class);
        api.getContestRule(contestId).enqueue(new ApiCallback("getContestRule") {
            public void handleResponse(String s) {
                // TypeToken keeps the generic argument so Gson binds data as ContestRule; a plain
                // class literal would lose it to erasure.
                FDTResponse<ContestRule> result =
                        new Gson().fromJson(s, new TypeToken<FDTResponse<ContestRule>>() {}.getType());

                // An unparsable-to-null body or one lacking data posts an error event instead of a
                // success carrying null.
                if (result == null || result.data == null) {
                    getEventBus().post(new ContestRuleEvent("err"));
                    return;
                }

                getEventBus().post(new ContestRuleEvent(result.data));
            }

            @Override
            public void onError(Throwable throwable) {
                getEventBus().post(new ContestRuleEvent(throwable.getMessage()));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }

    public static class JoinEvent {
        public ResultState status;
        public String message;
        public JoinResponse joinResponse;

        public JoinEvent(JoinResponse joinResponse) {
            status  = ResultState.SUCCESS;
            this.joinResponse = joinResponse;
        }

        public JoinEvent(String message) {
            status = ResultState.ERROR;
            this.message = message;
        }
    }
    /**
     * Sends the join request with the given market header and posts a JoinEvent; parsing and the
     * "err" fallback follow fetchContestRule.
     */
    public void joinContest(JoinContes contes, String market) {
        ContestApi api = createRetrofit(market).create(ContestApi.class);
        api.joinContest(contes).enqueue(new ApiCallback("JoinContes") {
            public void handleResponse(String s) {
                FDTResponse<JoinResponse> result =
                        new Gson().fromJson(s, new TypeToken<FDTResponse<JoinResponse>>() {}.getType());

                if (result == null || result.data == null) {
                    getEventBus().post(new JoinEvent("err"));
                    return;
                }

                getEventBus().post(new JoinEvent(result.data));
            }

            @Override
            public void onError(Throwable throwable) {
                getEventBus().post(new JoinEvent(throwable.getMessage()));
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }
        });
    }


    /**
     * Latest id per request key, written by obtainRequestId under the lock; the concurrent map
     * lets matchesRequest and clearRequest use it without that lock.
     */
    public Map<String, Integer> requestIds = new ConcurrentHashMap<>();
    private int requestCounter = 0;
    /**
     * Static, so the sync guard is shared by every WebManager instance in the process.
     */
    private static boolean schoolUpdated = false;
}
