/*
 * Turns Messages whose Bundle carries CODE and RESPONSE strings into onError or onSuccess calls on
 * this handler's looper. RequestManager.submit calls onStart and setManager before the request
 * thread starts. A 2xx code with a normal body counts as success only while the manager still
 * holds the task id. deliverResult runs first, so the response is cached before onSuccess sees it.
 */
package com.f.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;

public abstract class ResponseHandler extends Handler {
	protected int taskId;
	protected RequestManager manager;
	protected ProgressListener m_progressHandler;
	

	public ProgressListener getProgressHandler() {
		return m_progressHandler;
	}

	public ResponseHandler() {
		super();
	}

	public ResponseHandler(Looper looper) {
		super(looper);
	}

	public abstract void onError(String pSubErrorId, String pErrorId, String pErrorMsg);

	public abstract void onStart();
	
	public abstract void onSuccess(String pResponse);

	@Override
	public void handleMessage(Message msg) {
		try {
			Bundle mBundle = msg.getData();
			String mResponse = mBundle.getString("RESPONSE");
			// A missing or non-numeric CODE throws here and goes to the catch below.
			int mCode = Integer.parseInt(mBundle.getString("CODE"));

			if (mCode >= 200 && mCode < 300) {
				// These three bodies mark failures even with a 2xx code. A null RESPONSE throws
				// here and goes to the catch.
				if (mResponse.equals("timeout")) {
					onError(mResponse, "901", BaseApplication.getInstance().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_query_timeout")));
				} else if (mResponse.equals("connectionError")) {
					onError(mResponse, "901", BaseApplication.getInstance().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_connection_error")));
				} else if (mResponse.equals("fail")) {
					onError(mResponse, "900", BaseApplication.getInstance().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "connect_fail")));
				} else {// successfully
					// After clearTasks the id is gone, so success is silently dropped.
					if (this.manager.hasTask(this.taskId)) {
						this.manager.deliverResult(this.taskId, mResponse);
						this.onSuccess(mResponse);
					}
				}
			} else {
				// Also reached by the "1200" messages RequestThread sends on an exception or out of memory.
				onError("", "901", BaseApplication.getInstance().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "connect_fail")));
			}
		} catch (Exception e) {
			// As with success, a parsing failure is reported only while the task is still pending.
			if (this.manager.hasTask(this.taskId)) {
				onError("", "900", BaseApplication.getInstance().getString(ResourceCache.getStringId(BaseApplication.getInstance(), "connect_fail")));
			}

		}
	}

	public void setManager(RequestManager pManager, int pTaskId) {
		manager = pManager;
		taskId = pTaskId;
	}

	public interface ProgressListener {
		public void onTotal(long pTotal);

		public void onProgress(long pProgress);
	}
}
