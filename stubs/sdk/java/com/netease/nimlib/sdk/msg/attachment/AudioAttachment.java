package com.netease.nimlib.sdk.msg.attachment;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import org.json.JSONObject;

public class AudioAttachment extends FileAttachment {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void save(JSONObject json) throws Exception {
        json.put("dur", duration);
    }

    @Override
    protected void load(JSONObject json) {
        duration = json.optLong("dur");
    }
}
