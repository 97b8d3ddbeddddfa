/*
 * Raw-typed callback for replies whose JSON carries a numeric "status" and a "message". On a 200
 * reply, preSuccess parses the body with Gson into a map and stores the status in code. It calls
 * onSuccess with the raw text when the status is 200, or onError with the message otherwise. It
 * returns null so that ApiCallback does not call onSuccess again.
 */
package com.gallerex.web.manager;

import com.google.gson.Gson;
import com.gallerex.common.log.LogUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public abstract class StatusMapCallback extends ApiCallback {

    protected Map map;
    protected int code;

    private int taskId;
    private String taskKey;
    private WebManager manager;

    public StatusMapCallback(String key) {
        super(key);
    }

    protected String parseStatus(String response) {
        Gson gson = new Gson();
        map = gson.fromJson(response, HashMap.class);
        // Gson reads untyped JSON numbers as Double. A missing status leaves tempCode null, and
        // the unboxing below then throws; ApiCallback turns that into onError with the retry text.
        Double tempCode = (Double) map.get("status");
        Integer code = tempCode.intValue();
        String msg = (String) map.get("message");

        this.code = code;
        if (code == 200) {
            onSuccess(response);
        } else {
            onError(new Throwable(msg));
        }
        return null;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (taskId > 0 && manager != null && !manager.matchesRequest(taskKey, taskId)) {
            return;
        }
        super.onResponse(call, response);
        if (manager != null) {
            manager.clearRequest(taskKey);
            LogUtils.info("sam", "ClearApiTaskID" + manager.requestIds.containsKey(taskKey));
        }
    }

    @Override
    protected Object preSuccess(Object response) {
        return parseStatus((String) response);
    }
}
