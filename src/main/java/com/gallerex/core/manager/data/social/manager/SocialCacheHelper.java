/*
 * Static helpers for three IM server calls, each sent through a Retrofit ImApi built by
 * WebManager. loadResourceConfig fetches the resource configuration and spreads its sections into
 * preferences and managers, posting no event. switchBarcode and generateQrUrl resolve a QR link
 * for a media id and post a SwitchQrResult or QrUrlResult on the default greenrobot EventBus for
 * both success and failure. Subscribers tell answers apart by the username field, which holds the
 * media id that was asked for.
 */
package com.gallerex.core.manager.data.social.manager;

import android.text.TextUtils;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.log.MonitorLogger;
import com.gallerex.common.stocktab.TabConfigManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.thridparty.im.emotion.EmotionManager;
import com.gallerex.web.manager.ImApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialCacheHelper {
    /**
     * Posted by switchBarcode; url holds the data's orgContent on success, and errorMsg holds the
     * exception message on failure.
     */
    public static class SwitchQrResult {
        public String username;
        public boolean success;
        public String errorMsg;
        public String url;
    }
    /**
     * Posted by generateQrUrl; failureTime is the data's failureTime value, 0 when that key is
     * absent, and it stays 0 on failure.
     */
    public static class QrUrlResult {
        public String username;
        public boolean success;
        public String errorMsg;
        public String url;
        public long failureTime;
    }

    /**
     * The callback stores each optional section of "data" and skips the sections that are missing.
     * onError is empty, so a failed request changes nothing.
     */
    public static void loadResourceConfig() {
        WebManager.createRetrofit().create(ImApi.class)
                .getResConfig().enqueue(new MetaJsonCallback("/im/getResConfig") {
            public void handleResponse(String response) {
                if (json != null) {
                    try {
                        // All sections are handled in order inside one try, so an exception in
                        // one, such as a missing data object, skips every later section while the
                        // earlier ones stay saved.
                        JSONObject data = json.optJSONObject("data");

                        JSONObject holiday = data.optJSONObject("holiday");
                        if (holiday != null) {
                            String fcHoliday = holiday.optString("fc");
                            // Only a non-empty fc value replaces the FC holiday setting.
                            if (!TextUtils.isEmpty(fcHoliday)) {
                                DataManager.getInstance().getQuoteManager().setHoliday("FC", fcHoliday);
                            }
                        }

                        JSONObject controls = data.optJSONObject("controls");
                        if (controls != null) {
                            String fcCloseTime = controls.optString("fc_close");
                            // fc_close is stored even when it is absent, since optString then
                            // gives "".
                            PrefCache.getInstance().putPref("FC_CLOSE", fcCloseTime, "BundleFile");
                        }

                        JSONObject autoReply = data.optJSONObject("auto_reply");
                        if (autoReply != null) {
                            String startTime = autoReply.optString("startTime");
                            String endTime = autoReply.optString("endTime");
                            String text = autoReply.optString("text");

                            PrefCache.getInstance().putPref("KEY_AUTO_REPLY_START", startTime, PrefConstants.cacheName);
                            PrefCache.getInstance().putPref("KEY_AUTO_REPLY_END", endTime, PrefConstants.cacheName);
                            PrefCache.getInstance().putPref("KEY_AUTO_REPLY_TEXT", text, PrefConstants.cacheName);
                        }

                        JSONArray array = data.optJSONArray("expression");
                        if (array != null) {
                            // Only the first entry of the expression array is read; an empty array
                            // makes getJSONObject(0) throw, which ends the handling here.
                            JSONObject jObject = array.getJSONObject(0);
                            EmotionManager.EmotionInfo info = new EmotionManager.EmotionInfo();
                            info.groupCode = jObject.optString("category");
                            info.md5 = jObject.optString("md5");
                            info.title = jObject.optString("name");
                            info.downloadUrl = jObject.optString("url");
                            EmotionManager.onServerEmotionInfo(info);
                        }

                        // The check only confirms that sc_tabs is an object; optString then hands
                        // its JSON text to TabConfigManager.
                        if (data.optJSONObject("sc_tabs") != null) {
                            TabConfigManager.save(data.optString("sc_tabs"));
                        }
                        JSONObject logsData = data.optJSONObject("logs");
                        if (logsData != null) {
                            MonitorLogger monitorLogger = MonitorLogger.getInstance(ForexApplication.getInstance2());
                            String logs = logsData.optString("logs");
                            // Logging is switched off only by the exact string "0"; a missing logs
                            // key gives "" and leaves it enabled.
                            monitorLogger.setEnabled(!logs.equals("0"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(String o) {
                handleResponse((String) o);
            }
        });
    }

    public static void switchBarcode(final String mdeiaId) {
        WebManager.createRetrofit().create(ImApi.class).switchQrUrl(mdeiaId).enqueue(new MetaJsonCallback("/im/switchQRUrl") {
            public void handleResponse(String response) {
                if (json != null) {
                    try {
                        JSONObject data = json.optJSONObject("data");
                        String url = data.optString("orgContent");
                        SwitchQrResult result = new SwitchQrResult();
                        // The requested media id is echoed back in username so that subscribers
                        // can match this answer to their request.
                        result.username = mdeiaId;
                        result.url = url;
                        result.success = true;
                        // When json is null nothing at all is posted for this request.
                        de.greenrobot.event.EventBus.getDefault().post(result);
                    } catch (Exception e) {
                        // A parse failure is routed to onError, so subscribers still receive a
                        // failed SwitchQrResult.
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                SwitchQrResult result = new SwitchQrResult();
                result.username = mdeiaId;
                result.success = false;
                result.errorMsg = e.getMessage();
                de.greenrobot.event.EventBus.getDefault().post(result);
            }

            @Override
            public void onSuccess(String o) {
                handleResponse((String) o);
            }
        });
    }

    public static void generateQrUrl(final String mediaId) {
        WebManager.createRetrofit().create(ImApi.class).generateQrUrl(mediaId).enqueue(new MetaJsonCallback("/im/generateQRUrl") {
            public void handleResponse(String response) {
                if (json != null) {
                    try {
                        JSONObject data = json.optJSONObject("data");
                        String url = data.optString("surl");
                        // optLong yields 0 when failureTime is missing or is not a number.
                        long failureTime = data.optLong("failureTime");

                        QrUrlResult result = new QrUrlResult();
                        result.username = mediaId;
                        result.failureTime = failureTime;
                        result.url = url;
                        result.success = true;
                        de.greenrobot.event.EventBus.getDefault().post(result);
                    } catch (Exception e) {
                        // A parse failure, such as a missing data object, is posted as a failed
                        // QrUrlResult through onError.
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                QrUrlResult result = new QrUrlResult();
                result.username = mediaId;
                result.success = false;
                result.errorMsg = e.getMessage();
                de.greenrobot.event.EventBus.getDefault().post(result);
            }

            @Override
            public void onSuccess(String o) {
                handleResponse((String) o);
            }
        });
    }
}
