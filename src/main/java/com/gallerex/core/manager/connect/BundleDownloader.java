/*
 * Runs as a thread that first loads the locally held bundle through BundleConfigLoader, then
 * prepares a Looper and asks the server for the current bundle by HTTP GET. Status changes are
 * posted as BundleStatusEvent on the private EventBus from getClient. On success the response's
 * settings are applied to the loader, server tables and the market list are updated, and
 * handleBundleInfo picks out-of-service, an update prompt, or OK. On failure the callback sleeps
 * with doubling delays and, while active, posts the fetch message back to this thread's Handler;
 * pause and resumeFetch steer that loop.
 */
package com.gallerex.core.manager.connect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import com.f.net.JsonResponseHandler;
import com.google.gson.Gson;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.log.MonitorLogger;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Loads the local bundle, then fetches the bundle from the server,
 * retrying with an increasing delay on failure.
 */
public class BundleDownloader extends Thread {
	
	/**
	 * Created in run() after Looper.prepare(), so it stays null until run() gets that far; the
	 * retry path in fetchBundle's onError posts through it.
	 */
	protected Handler handler;
	/**
	 * The retry delay is 2^retryCount seconds. resumeFetch() sets this back to 1.
	 */
	protected int retryCount = 1;
	
	/**
	 * Cleared by pause() and set by resumeFetch(); it is checked only after the retry sleep, so
	 * pausing cancels the next refetch but not a request already sent.
	 */
	protected boolean active = true;
	/**
	 * Makes run() one-shot: any later call returns at once.
	 */
	protected boolean started = false;
	
	/**
	 * Picked by region and the quick-trade flag, then replaced by the manifest's BundleUrl entry
	 * when that is present.
	 */
	protected String bundleUrl;
	/**
	 * Channel id cut to its first two dot-separated parts, e.g. "3.12.4" becomes "3.12"; sent as
	 * "version" and given to the loader.
	 */
	protected String appVersion;
	/**
	 * A separate bus instance, not the default one, so listeners must register on getClient().
	 */
	protected EventBus client;
	/**
	 * Last value passed to setStatus; the OOS event in handleBundleInfo is posted without updating
	 * it.
	 */
	protected BundleStatus status;
	
	/**
	 * Holds the current BundleInfo; its keys go out with each fetch and applyJson replaces it
	 * after a successful fetch.
	 */
	protected BundleConfigLoader bundleCache;
	
	/**
	 * run() moves from INIT (set in the constructor) through ING and LOCAL_OK, and the fetch then
	 * ends in OK, FAIL or OOS.
	 */
	public enum BundleStatus {
		INIT, 
		ING, // loading bundle
		LOCAL_OK, // local bundle loaded
		OK,  // bundle ready
		OOS, 
		/**
		 * Set on each HTTP error; resumeFetch() refetches only from this state.
		 */
		FAIL
	}
	
	public static class BundleStatusEvent {
		public BundleStatus status;
		
		/**
		 * Every event, including the OOS one posted directly, also writes the status name to
		 * PrefCache under "BundleDownloadStatus".
		 */
		BundleStatusEvent(BundleStatus result) {
			PrefCache.getInstance().putCache("BundleDownloadStatus", result.name());
			status = result;
		}
	}
	
	public BundleDownloader() {
		if(AppSettings.getRegion2().isChina()){
			bundleUrl = "https://bundle.app-cn.example/bundle/v2/getBundleFile";

			// The quick-trade flag overrides the regional default.
			if(BaseApplication.getInstance().isQuickTrade()) {
				bundleUrl = "https://test2.bundle.app-cn.example/bundle/v2/getBundleFile";
			}
		}
		else {
			bundleUrl = "https://bundle.app-global.example/bundle/v2/getBundleFile";

			if(BaseApplication.getInstance().isQuickTrade()) {
				bundleUrl = "https://test.bundle.app-cn.example/bundle/v2/getBundleFile";
			}
		}
		// the manifest's BundleUrl (the local web server, see README) takes the place of the hosts above
		bundleUrl = AppSettings.readMetaData("BundleUrl", bundleUrl);

		appVersion = DataManager.getInstance().getStore().getChannelId();

		//只取两段
		String[] strList = appVersion.split("[.]");
		// A channel id with fewer than two parts is kept whole, e.g. "7" stays "7".
		if(strList.length >= 2){
			appVersion = strList[0] + "." + strList[1];
		}
		
		client = new EventBus();
		status = BundleStatus.INIT;
		bundleCache = new BundleConfigLoader(appVersion);
	}

	/**
	 * Acts only in the Global region: adds FT to the available markets for a TW user if absent,
	 * otherwise removes it, then stores the list in PrefCache, hands it to ConnectManager and
	 * saves the country.
	 */
	private void updateMarketList(String country){
		if(AppSettings.getRegion2() == AppSettings.Region2.Global)
		{
			ArrayList<String> l = ForexApplication.getInstance2().getConnectManager().getAvailableMarkets();

			// Compared ignoring case, so "tw" also counts.
			if("TW".equalsIgnoreCase(country)) {
				if(!l.contains(AppSettings.Market.FT.name())){
					boolean s = l.add(AppSettings.Market.FT.name());
					if(s) {
						LogUtils.info("ResourceDownload", "TW user : add FT market");
					}
				}
			}
			else if(l.remove(AppSettings.Market.FT.name())){
				LogUtils.debugObjects("ResourceDownload", "remove FT market due to non TW user(",country,")");
			}

			//更新缓存中的全球账户的可用市场列表
			PrefCache.getInstance().putStringList("KEY_AVAILABLE_MARKET_LIST", l, PrefConstants.cacheName);
			//更新缓存中的 当前使用的可用市场列表
			ForexApplication.getInstance2().getConnectManager().setAvailableMarkets(l);
			//更新缓存中的用户的国家
			ForexApplication.getInstance2().getDataManager().getStore().setCountry(country);
		}

	}

	/**
	 * Shows the bundle keys in a dialog only for the DEV or TEST environment; under AUTO the
	 * environment comes from the bundle, otherwise from the local setting.
	 */
	private void showDebugInfo(boolean isWeb, BundleInfo bundleInfo) {
		AppDefine.ConnectEnv connectEnv = BaseApplication.getInstance().getConnectEnv();
		String envString;
		if (connectEnv == AppDefine.ConnectEnv.AUTO) {
			// get env type from the remote server
			envString = bundleInfo.environment;
		} else {
			// use local setting
			envString = connectEnv.getEnv();
		}

		if (envString.equals("DEV") || envString.equals("TEST")) {
			String languageKey = bundleInfo.languageKey;
			String productKey = bundleInfo.productKey;
			String deviceKey = bundleInfo.deviceKey;

			StringBuilder sb = new StringBuilder("");
			sb.append("languageKey:").append(languageKey).append("\n");
			sb.append("productKey:").append(productKey).append("\n");
			sb.append("deviceKey:").append(deviceKey);
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getInstance().getCurrentActivity());
			builder.setTitle(isWeb ? "Web" : "Chche");
			builder.setMessage(sb.toString());
			builder.setPositiveButton("我知道了", null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

    /**
     * The title is msgText when given, else the app label, version and a localized string; the
     * message is msgTitle or null.
     */
    private void showUpdateDialog(final BundleInfo bundleInfo) {

        String title;
        if (!TextUtils.isEmpty(bundleInfo.msgText)) {
            title = bundleInfo.msgText;
        } else {
            title = BaseApplication.getInstance().getApplicationInfo().loadLabel(BaseApplication.getInstance().getPackageManager())
                    .toString() + " " + bundleInfo.version + " "
                    + BaseApplication.getInstance().getResources()
                    .getString(ResourceCache.getStringId(BaseApplication.getInstance(), "download_new_version"));
        }

		String message=null;
        if (!TextUtils.isEmpty(bundleInfo.msgTitle)) {
            message = bundleInfo.msgTitle;
        }
        BaseActivity.DialogOption yes = new BaseActivity.DialogOption(BaseApplication.getInstance().getResources()
                .getString(ResourceCache.getStringId(BaseApplication.getInstance(), "download_update_now")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // "NeedUpdate" makes the session clear forced; "HasNew" clears it
                        // unforced.
                        boolean isForceUpdate = bundleInfo.status.equals("NeedUpdate");

                        ForexApplication.getInstance2().getConnectManager().clearSession(isForceUpdate);
					}
				});

		// The later button is only offered when the status is not "NeedUpdate", so a forced update
		// never reaches OK through this dialog.
		BaseActivity.DialogOption no = new BaseActivity.DialogOption(BaseApplication.getInstance().getResources()
                .getString(ResourceCache.getStringId(BaseApplication.getInstance(), "download_now_now")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BundleDownloader.this.setStatus(BundleStatus.OK);
					}
				});

		// 3: yes/no dialog
		BaseApplication.getInstance().getCurrentActivity().showMessage(message,title,3, yes,
                !bundleInfo.status.equals("NeedUpdate") ? no : null);
	}
	
	public EventBus getClient() {
		return client;
	}
	
	/**
	 * An OOS service ends here; otherwise the environment is applied and stored if it changed, and
	 * the status either opens the update dialog or sets OK.
	 */
	protected void handleBundleInfo(BundleInfo bundle) {
		LogUtils.info("css", "[ResourceDownload] info.service=" + bundle.service);

		if(CommonUtils.StringChecks.isNo(bundle.service)) {
			client.post(new BundleStatusEvent(BundleStatus.OOS));
		} else {
			BaseApplication.getInstance().setConnectEnv(AppDefine.ConnectEnv.getConnectEnv(bundle.environment));
            // remember the environment if it has changed
            String lastEnvironment = PrefCache.getInstance().getPref("PARSE_ENV", AppSettings.getAppName(), AppDefine.APP_Environment.PROD.toString());

            // The stored value defaults to PROD, so a first run with a non-PROD environment writes
            // it.
            if (!bundle.environment.equals(lastEnvironment)) {
                PrefCache.getInstance().putPref("PARSE_ENV", bundle.environment, AppSettings.getAppName());
                BaseActivity.DialogOption ok = new BaseActivity.DialogOption(BaseApplication.getInstance().getResources()
                        .getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_ok")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseApplication.getInstance().getCurrentActivity().finish();
                            }
                        });
            }

            // A null status goes to OK; with "NeedUpdate" or "HasNew" on a non-Android platform no
            // status is set here.
            if (bundle.status != null && (bundle.status.equals("NeedUpdate") || bundle.status.equals("HasNew"))) {
                String platform = AppSettings.readMetaData("Platform", "Android");
                if (platform.equals("Android")) {
                    showUpdateDialog(bundle);
                }
            }
			else {
				setStatus(BundleStatus.OK);
			}
		}
	}
	
	/**
	 * The field is set before posting, so a listener that reads the status sees the new value.
	 */
	protected void setStatus(BundleStatus newStatus) {
		status = newStatus;
		client.post(new BundleStatusEvent(newStatus));
	}
	
	public void pause() {
		active = false;
	}
	
	/**
	 * Resets the back-off, and fetches again only if the last attempt failed. (Named resumeFetch:
	 * Thread.resume() is final.)
	 */
	public void resumeFetch() {
		active = true;
		// Resets the back-off so the next failure waits 2 s again.
		retryCount = 1;
		
		if(status == BundleStatus.FAIL) {
			fetchBundle();
		}
	}
	
	/**
	 * Builds the query from manifest, settings and the loader's current keys, sends it, and routes
	 * the reply to onError or onSuccess.
	 */
	protected void fetchBundle() {
		final HashMap<String, String> params = new HashMap<String, String>();

		params.put("platform", AppSettings.readMetaData("Platform", "Android"));
		// app version,
		params.put("version", appVersion);
		params.put("appid", AppSettings.getChannel());
		params.put("product",  "ForexMaster");
		params.put("language", AppSettings.getLanguage2().getCode());
		AppDefine.ConnectEnv backupEnv = BaseApplication.getInstance().getBackupConnectEnv();
		// AUTO sends no bundleEnv parameter.
		if (backupEnv != AppDefine.ConnectEnv.AUTO) {
			params.put("bundleEnv", backupEnv.name());
		}
		BundleInfo bundleInfo = bundleCache.getBundleInfo();
		String languageKey = bundleInfo.languageKey;
		String productKey = bundleInfo.productKey;
		String deviceKey = bundleInfo.deviceKey;
		// Each key is sent only when non-null and non-empty.
		if(languageKey != null && !languageKey.equals("")) {
			params.put("languageKey", languageKey);
		}
		if(productKey != null && !productKey.equals("")) {
			params.put("productKey", productKey);
		}
		if(deviceKey != null && !deviceKey.equals("")) {
			params.put("deviceKey", deviceKey);
		}

		DataManager.getInstance().getRequestManager().sendGet(bundleUrl, params, new JsonResponseHandler() {

			@Override
			public void onStart() {
				MonitorLogger.getInstance( ForexApplication.getInstance2()).append("startGetBunlde","startGetBundle : " + params.toString());
			}
			@Override
			public void onError(String httpErrorMessage, String httpErrorCode, String message) {
				MonitorLogger.getInstance( ForexApplication.getInstance2()).append("getBunldeError","result = " + httpErrorMessage +" code = " + httpErrorCode + " msg = " + message);

				// FAIL is posted before the sleep, so listeners learn of the failure at once.
				setStatus(BundleStatus.FAIL);
				
				// retryCount 1 waits 2 s and 8 waits 256 s. After eight failed retries (510 s of
				// waiting in total) nothing is retried until resumeFetch().
				if(retryCount < 9) {
					// exponential back-off, at most 256 seconds
					double delay = Math.pow(2, retryCount) * 1000;

					// The sleep blocks the thread running this callback for the whole delay.
					try {
						Thread.sleep((long)delay);
						if (active) {
							// fetch the bundle again
							handler.sendEmptyMessage(6454111);
						}
					} catch (InterruptedException e) {
						// After an interruption no refetch is posted, but the count still rises
						// below.
						e.printStackTrace();
					}
					
					retryCount++;
				}
			}

			@Override
			public void onSuccess(String result) {
				LogUtils.info("bundle", "getBundle - success : " + result );
				MonitorLogger.getInstance( ForexApplication.getInstance2()).append("getBunldeSuccess",result);

				// SettingFile is turned back into a JSON string with Gson for applyJson.
				Object setting = json.get("SettingFile");
				String bundleData = new Gson().toJson(setting);

                Object rawServerInfo = json.get("appServerInfo");
                // A present table is stored and loaded; an absent one is stored as empty and
                // loaded as null, dropping custom servers.
                if (rawServerInfo != null) {
                    JSONArray appServerInfo = null;
                    try {
                        appServerInfo = new JSONArray(new Gson().toJson(rawServerInfo));
                        PrefCache.getInstance().putPref("KEY_APP_IP_TABLES", appServerInfo.toString(), PrefConstants.cacheName);
                        ForexApplication.getInstance2().getConnectManager().loadCustomServers(appServerInfo);
                    } catch (Exception e) {
                        // A table that fails to parse or load is only logged; the bundle is still
                        // applied.
                        LogUtils.info("bundle", "getBundle - appServerInfo not applied : " + e);
                    }
                } else {
                    PrefCache.getInstance().putPref("KEY_APP_IP_TABLES", "", PrefConstants.cacheName);
                    ForexApplication.getInstance2().getConnectManager().loadCustomServers((JSONArray)(null));
                }

                // Applied first so the steps below read the new BundleInfo; handleBundleInfo comes
                // last, so OK is posted after the market list is updated.
                bundleCache.applyJson(bundleData);
                updateMarketList(bundleCache.getBundleInfo().country);
                showDebugInfo(true, bundleCache.getBundleInfo());
                handleBundleInfo(bundleCache.getBundleInfo());
			}
		});
	}

	@Override
	public void run() {
		if(started) {
			return;
		}
		
		started = true;
		
		// The local bundle is loaded synchronously, so LOCAL_OK comes before any network request.
		setStatus(BundleStatus.ING);
		
		bundleCache.checkUpdate();
		setStatus(BundleStatus.LOCAL_OK);

		// Must precede creating the Handler, which binds to this thread's Looper.
		Looper.prepare();
		MonitorLogger.getInstance( ForexApplication.getInstance2()).append("localBundleSuccess","");

		handler = new Handler() {

	        @Override  
	        public void handleMessage(Message msg) {
	            // Only the fetch message code does anything; others fall through.
	            switch(msg.what) {
	            // fetch bundle request
	            case 6454111:
	            	fetchBundle();
	            	break;
	            
	            default:
	            	break;
	            }
	  
	            super.handleMessage(msg);  
	        }
			
		};

		// Queues the first fetch; it runs once loop() starts.
		handler.sendEmptyMessage(6454111);
		
		// Blocks for the thread's life, keeping the Handler alive for retries.
		Looper.loop();
	}
}
