/*
 * Runs HTTP requests on their own threads and tracks each by a random int id. submit calls
 * handler.onStart, picks an id not in use, and may answer straight from FileCache; otherwise it
 * registers a RequestThread, binds the handler to this manager and id, and starts the thread. The
 * thread runs a GET, a POST or an upload, and turns any failure into a "1200" message to the
 * handler. deliverResult removes the id and may cache the response. The handler checks hasTask
 * before it reports success, so clearTasks drops any result that is still pending.
 */
package com.f.net;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.gallerex.common.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class RequestManager {
	/**
	 * Holds an entry from submit until deliverResult or clearTasks removes it.
	 */
	private HashMap<Integer, RequestThread> threads = new HashMap<Integer, RequestThread>();

	/**
	 * Builds the key from the url and the parameters in key order, so HashMap order does not
	 * matter. Keys and values are joined with their lengths: url "u" with {b:"2", a:"1"} gives
	 * "u::1:a1:11:b1:2", then Base64.
	 */
	private static String encodeKey(String url, HashMap<String, String> params) {
		String value = url + "::" + joinValues(params == null ? new TreeMap<String, String>() : new TreeMap<String, String>(params));
		return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
	}

	/**
	 * An empty map gives "". String.valueOf turns a null value into "null", which is written with
	 * length 4.
	 */
	private static String joinValues(SortedMap<String, String> map) {
		if (map.isEmpty()) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String k = entry.getKey();
			String v = String.valueOf(entry.getValue());
			sb.append(k.length()).append(':').append(k).append(v.length()).append(':').append(v);
		}

		return sb.toString();
	}

	public int sendGet(String url, HashMap<String, String> params, ResponseHandler handler) {
		return submit(url, params, handler, FileCache.MODE_NONE, 2, null);
	}

	/**
	 * The type selects the action in RequestThread.run: 1 POST, 2 GET, 3 upload of image. onStart
	 * runs before the cache lookup, so a cache hit gets onStart and then onSuccess on the calling
	 * thread.
	 */
	public int submit(String url, HashMap<String, String> params, ResponseHandler handler, int cachePolicy, int type, Uri image) {

		handler.onStart();
		int newId;
		// Retries until the id is unused; ids of finished tasks can come up again.
		do {
			newId = RandomIds.randomId();
		} while (threads.containsKey(newId));

		// Only MODE_WRITE reads the cache. On a hit the id is never stored, so hasTask is false
		// for it.
		if (cachePolicy == FileCache.MODE_WRITE) {
			String cacheContent = FileCache.readCache(encodeKey(url, params));
			if (cacheContent != null) {
				handler.onSuccess(cacheContent);
				return newId;
			}
		}

		RequestThread thread = new RequestThread(encodeKey(url, params), url, params,
				handler, cachePolicy, type);
		thread.fileUri = image;
		// Registered before the thread starts, so the handler's hasTask check can find the id when
		// the result arrives.
		this.threads.put(newId, thread);

		// The handler keeps a single id, so if it is reused for a second submit it follows only
		// the latest task.
		handler.setManager(this, newId);
		thread.start();
		return newId;
	}

	public void cancelAll() {
		clearTasks();
	}

	public void deliverResult(int pTaskId, String pResult) {
		// The remove makes delivery one-shot: a repeat call, or a call after clearTasks, returns
		// without caching.
		RequestThread t = this.threads.remove(pTaskId);
		if (t == null)
			return;

		if (t.cachePolicy != FileCache.MODE_NONE) {
			FileCache.writeCache(t.cacheKey, pResult);
		}
	}

	public boolean hasTask(int pId) {
		return threads.containsKey(pId);
	}

	public int sendPost(String url, HashMap<String, String> params, ResponseHandler handler) {
		return submit(url, params, handler, FileCache.MODE_NONE, 1, null);
	}
	
	

	private static class RequestThread extends Thread {
		String cacheKey;
		String url;
		HashMap<String, String> params;
		HashMap<String, Uri> fileUris;
		Uri fileUri;
		ResponseHandler handler;
		int cachePolicy;
		int requestType;

		public RequestThread(String pCacheKey, String pUrl,
				HashMap<String, String> pParms, ResponseHandler pHandler,
				int pCPolicy, int pReqType) {
			cacheKey = pCacheKey;
			url = pUrl;
			params = pParms;
			handler = pHandler;
			cachePolicy = pCPolicy;
			requestType = pReqType;
			// A null map becomes empty so the logging loop and the containsKey lookups below do
			// not fail.
			if (params == null)
				params = new HashMap<String, String>();
		}

		@Override
		public void run() {
			try {
				try {
					HttpRequester2 requester = new HttpRequester2(handler);
					LogUtils.debug("Northwind", "URL: "+url);
				    for(String key : params.keySet()) {
	                    LogUtils.debug("Northwind", "Params: "+ key + " | " + params.get(key));
	                }
                    // A type other than 1 to 4 does nothing and sends the handler no message.
                    if(requestType == 1) {
                        requester.post(url, params);
                    }
					if(requestType == 2) {
					    requester.get(url, params);
					}
					if (requestType == 3) {
					    HttpUploader u = new HttpUploader(handler, handler.getProgressHandler());
					    // The optional keys file_param, file_name and file_type set the uploader's
					    // field name, file name and MIME type.
					    if(params.containsKey("file_param")) u.fileFieldName = params.get("file_param");
					    if(params.containsKey("file_name")) u.fileName = params.get("file_name");
					    if(params.containsKey("file_type")) u.mimeType = params.get("file_type");
					    u.postWithFile(url, params, fileUri);
					}
					if (requestType == 4) {
						HttpUploader u = new HttpUploader(handler, handler.getProgressHandler());
						if(params.containsKey("file_param")) u.fileFieldName = params.get("file_param");
                        if(params.containsKey("file_name")) u.fileName = params.get("file_name");
                        if(params.containsKey("file_type")) u.mimeType = params.get("file_type");
						u.postWithFiles(url, params, fileUris);
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("CODE", "1200");
					b.putString("RESPONSE", String.valueOf(e.getMessage()));
					msg.setData(b);
					handler.sendMessage(msg);
				}
			} catch (OutOfMemoryError e) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("CODE", "1200");
				b.putString("RESPONSE", "Out Of Memory");
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Only forgets the ids. Running threads continue, but the hasTask check drops their results.
	 */
	public void clearTasks() {
		threads.clear();
	}

}
