/*
 * Sends a report naming a group and a poster, together with the current user's id, to a web API
 * through Retrofit. Null group or poster ids make the method return without sending anything.
 */
package com.gallerex.common.tools.report;

import com.f.net.RequestManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.web.manager.ImReportApi;
import com.gallerex.web.manager.WebManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportSubmitter {
	public static void submitReport(String groupId, String posterId) {
		if(groupId == null || posterId == null) {
			return;
		}
		String userId = ForexApplication.getInstance2().getCurrentUserId();
		// enqueue runs the request asynchronously, so the method returns at once and no result is
		// passed back to its caller.
		WebManager.createRetrofit().create(ImReportApi.class).reportInfo(userId, groupId, posterId).enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

			}
		});
	}

    public static void setTracker(RequestManager requestManager) {
    }
}
