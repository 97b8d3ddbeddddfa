/*
 * Fetches the splash screen for the saved user ID and posts it on EventBus.getDefault() as a
 * SplashScreenEvent. A successful response is posted and then cached under "SplashScreen". On
 * error the cached response is posted instead.
 */
package com.gallerex.core.manager.data.social.manager;

import android.text.TextUtils;

import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.SplashScreen;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.SplashScreenApi;
import com.gallerex.web.manager.WebManager;

import org.json.JSONObject;

public class SplashScreenManager {
	
	static public class SplashScreenEvent {
		public SplashScreen screen;
		
		public SplashScreenEvent( SplashScreen s){
			screen = s;
		}
	}

	/**
	 * An empty string or invalid JSON posts a null screen, but a valid body without data yields a
	 * SplashScreen with no fields set, because s is created before data is read; an event is
	 * posted in every case.
	 */
	private void postSplashScreen(String jsonString){
		SplashScreen s = null;
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject json = new JSONObject(jsonString);
				JSONObject data = json.optJSONObject("data");
				
				s = new SplashScreen();
				s.url = data.optString("url");
				s.androidLink = data.optString("androidLink");
				

			} catch (Exception e) {
			}
		}

		de.greenrobot.event.EventBus.getDefault().post(new SplashScreenEvent(s));
	}
	
	public void loadSplashScreen(){
		String uid = DataManager.getInstance().getStore().getSavedUserId();
		
		WebManager.createRetrofit().create(SplashScreenApi.class)
		.getSplashScreen(uid)
		.enqueue(new MetaJsonCallback("splashscreen") {

			public void onResult(String result) {
				postSplashScreen(result);
				PrefCache.getInstance().putPref("SplashScreen", result, PrefConstants.cacheName);
			}

			@Override
			public void onError(Throwable e) {
				// With nothing cached, the default "" makes postSplashScreen post a null screen.
				String cache = PrefCache.getInstance().getPref("SplashScreen", PrefConstants.cacheName, "");
				postSplashScreen(cache);
			}

			@Override
			public void onSuccess(String object) {
				onResult((String) object);
			}
		});
	}


}
