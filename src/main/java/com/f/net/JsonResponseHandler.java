package com.f.net;

import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A ResponseHandler for JSON replies: before onSuccess runs, the body is parsed into json and its
 * "meta" object into meta (nested objects as Maps, numbers as Double). A body that is not a JSON
 * object leaves both null.
 */
public abstract class JsonResponseHandler extends ResponseHandler {
	private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

	protected Map<String, Object> json;
	protected Map<String, Object> meta;

	public JsonResponseHandler() {
		super();
	}

	public JsonResponseHandler(Looper looper) {
		super(looper);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		json = null;
		meta = null;
		try {
			json = new Gson().fromJson(msg.getData().getString("RESPONSE"), MAP_TYPE);
			Object m = json == null ? null : json.get("meta");
			if (m instanceof Map) {
				meta = (Map<String, Object>) m;
			}
		} catch (RuntimeException e) {
			// not a JSON object (e.g. "timeout"): the base class reports it
		}
		super.handleMessage(msg);
	}
}
