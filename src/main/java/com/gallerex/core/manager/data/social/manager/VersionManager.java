/*
 * Checks for app updates in two ways: a channel check through the ImApi Retrofit service and a
 * version check through a GET on the IM base URL. Each maps the reply's data object onto an info
 * object and posts it to the inherited bus, and subscribers tell the two apart by class. The
 * channel check posts on failure too, while the version check posts only after a reply with code
 * 200.
 */
package com.gallerex.core.manager.data.social.manager;

import android.text.TextUtils;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.gallerex.app.BaseActivity;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.EventBusOwner;
import com.gallerex.forex.ForexApplication;
import com.gallerex.web.manager.ImApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;

import java.util.HashMap;

import org.json.JSONObject;

public class VersionManager extends EventBusOwner {

	protected RequestManager httpClient;

	public VersionManager(RequestManager httpClient) {
		this.httpClient = httpClient;
	}


	/**
	 * Numeric flags in the reply become true only when they equal 1, and size is 0 and strings are
	 * empty when the fields are absent.
	 */
	public static class UpdateInfo {
		public String version;
		public String address;
		public String htmlAddress;
		public String versionInfo;
		public long size;
		public boolean needUpdate;
		public boolean forceUpdate;
		public boolean gatedLaunch;
	}

	/**
	 * available is set true only when a reply arrived, so the all-default instance posted on
	 * failure reads as no channel update.
	 */
	public static class ChannelUpdateInfo {
		public String version;
		public String address;
		public String htmlAddress;
		public String versionInfo;
		public long size;
		public boolean needUpdate;
		public boolean forceUpdate;
		public boolean gatedLaunch;
		public boolean available;
	}

	/**
	 * Returns the meta object's code, or 0 when meta has no code field.
	 */
	private static int parseResponseCode(JSONObject json) {
		JSONObject meta = json.optJSONObject("meta");
		return meta.optInt("code");
	}

	public void checkChannelUpdate() {
		ImApi api = WebManager.createRetrofit().create(ImApi.class);
		String channel = AppSettings.getChannel();
		String currentVersion = CommonUtils.getAppVersion(ForexApplication
				.getInstance2());
		api.updateChannel(channel, currentVersion).enqueue(
				new MetaJsonCallback("/im/channelUpdate") {
					@Override
					public void onSuccess(String rst) {
						JSONObject data = json.optJSONObject("data");
						ChannelUpdateInfo info = new ChannelUpdateInfo();
						info.available = true;
						info.size = data.optLong("size");
						info.versionInfo = data.optString("versionInfo");
						info.address = data.optString("address");
						info.version = data.optString("version");
						info.forceUpdate = (data.optInt("forceUpdate") == 1);
						info.needUpdate = (data.optInt("needUpdate") == 1);
						info.gatedLaunch = (data.optInt("gatedLaunch") == 1);
						info.htmlAddress = (data.optString("htmlAddress"));
						if (TextUtils.isEmpty(info.versionInfo)) {
							info.versionInfo = "";
						}
						VersionManager.this.getEventBus().post(info);
					}

					@Override
					public void onError(Throwable t) {
						// Failures still post an info object with every field at its default, so a
						// waiting subscriber always gets an answer.
						ChannelUpdateInfo info = new ChannelUpdateInfo();
						VersionManager.this.getEventBus().post(info);
					}
				});
	}

	public void checkUpdate() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.putAll(SocialManager.getAuthParams());
		// Besides the auth params, the request sends the current user id and the app version.
		params.put("fdt_id", ForexApplication.getInstance().getCurrentUserId());
		params.put("qVersion", ForexApplication.getInstance().getAppVersion());
		this.httpClient.sendGet(
				BaseActivity.getImBaseUrl() + "checkUpdate", params,
				new JsonResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onError(String url, String errorcode,
							String msg) {
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							int code = parseResponseCode(json);
							// Any code other than 200 goes to onError, whose body is empty, so no
							// event is posted.
							if (code == 200) {
								JSONObject data = json.optJSONObject("data");
								UpdateInfo info = new UpdateInfo();
								info.size = data.optLong("size");
								info.versionInfo = data.optString("versionInfo");
								info.address = data.optString("address");
								info.version = data.optString("version");
								info.forceUpdate = (data.optInt("forceUpdate") == 1);
								info.needUpdate = (data.optInt("needUpdate") == 1);
								info.gatedLaunch = (data.optInt("gatedLaunch") == 1);
								info.htmlAddress = (data.optString("htmlAddress"));
								if (TextUtils.isEmpty(info.versionInfo)) {
									info.versionInfo = "";
								}
								VersionManager.this.getEventBus().post(info);
							} else {
								onError("", String.valueOf(code), "");
							}
						} catch (Exception e) {
							// A reply that is not valid JSON, or that has no data object, also
							// ends in the empty onError.
							onError("", "", "");
						}
					}
				});
	}
}
