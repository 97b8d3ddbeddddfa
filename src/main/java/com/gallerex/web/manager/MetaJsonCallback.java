/*
 * String callback for replies whose outcome is a numeric code in the JSON body, either inside a
 * "meta" object or at the top level. When it is built with a WebManager, it takes a request id for
 * its key. A reply is then dropped if the manager no longer matches that key to that id, and the
 * key is cleared once a reply has been handled. preSuccess decides the outcome, records the code
 * and returns null, so ApiCallback does not call onSuccess a second time.
 */
package com.gallerex.web.manager;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Response;

import org.json.JSONObject;

public abstract class MetaJsonCallback extends ApiCallback<String> {

    protected JSONObject json;
    protected JSONObject meta;

    protected int m_Code;

    private int m_TaskID;
    private String m_TaskKey;
    private WebManager m_Manager;

    public MetaJsonCallback(WebManager mgr, String key) {
        super(key);
        m_Manager = mgr;
        m_TaskKey = key;
        m_TaskID = m_Manager.obtainRequestId(m_TaskKey, true);
    }

    public MetaJsonCallback(String key) {
        super(key);
    }

    protected String getCode() {
        return String.valueOf(m_Code);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // With the key-only constructor m_TaskID stays 0, so the check is skipped; a dropped reply
        // also returns before clearRequest.
        if (m_TaskID > 0 && m_Manager != null && !m_Manager.matchesRequest(m_TaskKey, m_TaskID)) {
            return;
        }
        super.onResponse(call, response);
        if (m_Manager != null) {
            m_Manager.clearRequest(m_TaskKey);
        }
    }

    @Override
    protected String preSuccess(String response) {
        Integer code = 0;
        String msg = null;
        try {
            // Non-JSON text reaches onError with the parse exception as its cause.
            json = new JSONObject(response);
            meta = json.optJSONObject("meta");
        } catch (Exception e) {
            onError(new Throwable(e));
            return null;
        }

        // Some apis use "error_code"; some use "code"
        if (meta == null) {
            // optInt gives 0 when "code" is missing, so such a body fails, while {"code":200}
            // succeeds.
            code = json.optInt("code");
            msg = json.optString("error_msg");
        } else {
            // "code" wins over "error_code"; for example, {"meta":{"error_code":200}} succeeds.
            if (meta.has("code")) {
                code = meta.optInt("code");
            } else {
                code = meta.optInt("error_code");
            }

            // Some errors use "error_msg"; some use "msg"
            msg = meta.optString("error_msg");
            // The message falls back from error_msg to msg to errorMsg, because optString gives ""
            // for an absent key.
            if (code != 200) {
                if (TextUtils.isEmpty(msg)) {
                    msg = meta.optString("msg");
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = meta.optString("errorMsg");
                }
            }
        }

        // Stored before dispatch so that onSuccess and onError can read it through getCode.
        m_Code = code;
        if (code == 200) {
            onSuccess(response);
        } else {
            onError(new Throwable(msg));
        }
        return null;
    }

}
