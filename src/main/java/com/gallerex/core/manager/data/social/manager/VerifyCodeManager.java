/*
 * Sends a verify code to a phone and checks a code the user entered, both as GET requests to IM
 * endpoints, and posts each outcome as an event on the inherited bus. A reply counts as success
 * only when its meta code is 200, and meta.msg is passed along as the message; transport errors
 * post the handler's own message with success false.
 */
package com.gallerex.core.manager.data.social.manager;

import com.f.net.RequestManager;
import com.f.net.ResponseHandler;
import com.gallerex.app.BaseActivity;
import com.gallerex.common.AppSettings;
import com.gallerex.core.EventBusOwner;
import com.gallerex.util.VerifyCodeHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyCodeManager extends EventBusOwner {

	protected RequestManager httpClient;

	public VerifyCodeManager(RequestManager httpClient) {
		this.httpClient = httpClient;
	}

	public static class VerifyCodeSentEvent {
		public boolean success;
		public String message;

		public VerifyCodeSentEvent(String message, boolean success) {
			this.message = message;
			this.success = success;
		}
	}

	public static class VerifyCodeCheckEvent {
		public boolean success;
		public String message;
		public int code;

		/**
		 * The code is parsed from the string passed in, and is 0 when that string is not JSON
		 * containing meta.code.
		 */
		public VerifyCodeCheckEvent(String response, boolean success,
				String message) {
			this.code = parseCode(response);
			this.success = success;
			this.message = message;
		}
	}

	/**
	 * Returns meta.msg, or an empty string when the reply cannot be parsed or lacks the field.
	 */
	private static String parseMessage(String response) {
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			JSONObject meta = json.getJSONObject("meta");
			message = meta.getString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Returns meta.code, or 0 on any parse failure, so a broken reply never counts as 200.
	 */
	private static int parseCode(String response) {
		int code = 0;
		try {
			JSONObject json = new JSONObject(response);
			JSONObject meta = json.getJSONObject("meta");
			code = meta.getInt("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	public void sendVerifyCode(final String phone, final String type, String phoneCountry,
			String luotest_response_str) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		param.put("phone", phone);
		param.put("app", AppSettings.getAppName());
		param.put("lang", AppSettings.getLanguage2().getCode());
		param.put("phoneCountry", phoneCountry);
		param.put("luotest_response", luotest_response_str);
		// The helper's stored code is cleared before the new request goes out.
		VerifyCodeHelper.clearVerifyCode();
		// Every /apis/ in the base URL is removed, so a base ending in /apis/ is cut to the part
		// before it, and the IM path is appended to that.
		this.httpClient.sendGet(
				BaseActivity.getApiUrl().replace("/apis/", "") + "/im/getVerifyCodeV2", param,
				new ResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onError(String url, String errorcode,
							String message) {
						// notify
						VerifyCodeManager.this.getEventBus().post(
								new VerifyCodeSentEvent(message, false));
					}

					@Override
					public void onSuccess(String response) {
						// Both the message and the code come from the same meta object; success
						// requires a code of exactly 200.
						String message = parseMessage(response);
						int code = parseCode(response);
						VerifyCodeManager.this.getEventBus().post(
								new VerifyCodeSentEvent(message, code == 200));
					}
				});
	}

	public void checkVerifyCode(final String code, String phone,
			String type, String phoneCountry) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		param.put("phone", phone);
		param.put("code", code);
		param.put("phoneCountry", phoneCountry);
		this.httpClient.sendGet(
				BaseActivity.getApiUrl().replace("/apis/", "") + "/im/checkVerifyCode", param,
				new ResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onError(String url, String errorcode,
							String msg) {
						// notify
						VerifyCodeManager.this.getEventBus().post(
								new VerifyCodeCheckEvent(url, false, msg));
					}

					@Override
					public void onSuccess(String response) {
						int code = parseCode(response);

						String message = parseMessage(response);
						// notify
						VerifyCodeManager.this.getEventBus().post(
								new VerifyCodeCheckEvent(response, code == 200,
										message));
					}
				});
	}
}
