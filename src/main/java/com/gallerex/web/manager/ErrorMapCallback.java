/*
 * Callback for replies that mark failure with an "error" key rather than a status code; it keeps
 * StatusMapCallback's response flow but replaces the status parsing.
 */
package com.gallerex.web.manager;

import com.google.gson.Gson;

import java.util.HashMap;

public abstract class ErrorMapCallback extends StatusMapCallback {

    public ErrorMapCallback(String key) {
        super(key);
    }

    @Override
    protected String parseStatus(String response) {
        Gson gson = new Gson();
        map = gson.fromJson(response, HashMap.class);
        // A body such as {"error":1,"message":"x"} fails with "x"; any body without that key
        // succeeds.
        boolean success = !map.containsKey("error");
        String msg = (String) map.get("message");
        if (success) {
            onSuccess(response);
        } else {
            onError(new Throwable(msg));
        }
        return null;
    }

    @Override
    protected Object preSuccess(Object response) {
        return parseStatus((String) response);
    }
}
