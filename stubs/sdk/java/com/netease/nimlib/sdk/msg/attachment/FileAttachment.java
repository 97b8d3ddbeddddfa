/*
 * toJson drops the local path when send is true and returns "{}" on any JSON error. md5 and
 * extension can be set only through fromJson. getThumbPath returns the full file path, not a
 * thumbnail.
 */
package com.netease.nimlib.sdk.msg.attachment;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
import org.json.JSONObject;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;
    protected String extension;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    protected void save(JSONObject json) throws Exception {
    }

    protected void load(JSONObject json) {
    }

    public String toJson(boolean send) {
        try {
            JSONObject json = new JSONObject();
            if (!send && path != null) json.put("path", path);
            json.put("size", size);
            if (md5 != null) json.put("md5", md5);
            if (url != null) json.put("url", url);
            if (displayName != null) json.put("name", displayName);
            if (extension != null) json.put("ext", extension);
            save(json);
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** Stand-in only: fills the fields from toJson's form. */
    public void fromJson(JSONObject json) {
        path = json.optString("path", null);
        size = json.optLong("size");
        md5 = json.optString("md5", null);
        url = json.optString("url", null);
        displayName = json.optString("name", null);
        extension = json.optString("ext", null);
        load(json);
    }
}
