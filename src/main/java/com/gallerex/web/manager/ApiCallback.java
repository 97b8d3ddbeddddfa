/*
 * Base Retrofit callback that turns each HTTP outcome into a call of its subclass's onSuccess or
 * onError. Transport failures, and any exception thrown while handling a reply, reach onError as
 * the localized retry message. A non-2xx reply has its error body parsed as JSON, and its
 * "message" field is passed on. A 200 body first goes through preSuccess, and only a non-null
 * result is handed to onSuccess, so subclasses can take over dispatch by returning null.
 */
package com.gallerex.web.manager;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.log.LogUtils;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * Label put into each debug log line so that replies from different requests can be told
     * apart.
     */
    private String m_strKey;

    public ApiCallback(String key) {
        m_strKey = key;
    }

    public abstract void onError(Throwable error);

    /**
     * Returns the throwable's own message, or null when no throwable is given.
     */
    public String getMessage(Throwable error) {
        return error != null ? error.getMessage() : null;
    }

    @Override
    public void onFailure(Call<T> call, Throwable error) {
        // The real cause is only logged; onError gets a new exception that carries just the
        // localized retry text, and the catch stops a failure in onError from escaping Retrofit's
        // callback.
        LogUtils.debug("REST-API", "[onFailure] [" + m_strKey + "] error = " + error);
        try {
            onError(new Exception(BaseApplication.getInstance().getString(R.string.network_timeout_retry)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int code = response.code();
        try {
            // Only a reply outside 2xx has an error body. Any other 2xx (206, 201, 204) still ends
            // in onError with the HTTP reason phrase, because only 200 reaches preSuccess.
            if (!response.isSuccessful()) {
                // If the error body is not JSON, the JSONObject constructor throws and the outer
                // catch sends the call to onFailure, so the subclass sees the retry message.
                String errorMsg = response.errorBody().string();
                LogUtils.debug("REST-API", "[onError] [" + m_strKey + "] error = " + errorMsg);
                JSONObject object = new JSONObject(errorMsg);
                if(401 == code) {
                    try {
                        int statusCode = object.optInt("statusCode");
                        if(401 == statusCode) {
                            // A 401 status in the body would flag the pull-receiver service's session as
                            // logged out; that service is not part of this app, so nothing is flagged.
                        }
                    }catch (Exception ignore) {

                    }
                }
                try {
                    // optString yields "" when the key is absent, so a body such as
                    // {"statusCode":500} ends in onError with the retry text.
                    errorMsg = object.optString("message");
                    if (errorMsg == null || errorMsg.isEmpty())
                        errorMsg = BaseApplication.getInstance().getString(R.string.network_timeout_retry);
                } catch (Exception ee) {
                    errorMsg = null;
                }
                onError(new Throwable(errorMsg));
            } else {
                if (code == 200) {
                    T body = response.body();
                    LogUtils.debug("REST-API", "[onSuccess] [" + m_strKey + "] response = " + body);
                    // Subclasses may parse or dispatch here themselves; returning null stops the
                    // onSuccess call below.
                    body = preSuccess(body);
                    if (body != null) {
                        onSuccess(body);
                    }
                } else {
                    String errorMsg = response.message();
                    LogUtils.debug("REST-API", "[onError] [" + m_strKey + "] error = " + errorMsg);
                    if (errorMsg == null)
                        errorMsg = BaseApplication.getInstance().getString(R.string.network_timeout_retry);
                    onError(new Throwable(errorMsg));
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the subclass's onSuccess or onError, is passed on
            // as a failure, so onError then runs with the retry text; anything thrown there is
            // swallowed.
            try {
                onFailure(call, new Throwable("" + e.getMessage()));
            } catch (Exception e2) {
                ;
            }
        }
    }

    public abstract void onSuccess(T response);

    /**
     * Hook run on every 200 body before onSuccess; by default it passes the body on unchanged.
     */
    protected T preSuccess(T response) {
        return response;
    }
}
