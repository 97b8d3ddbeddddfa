/*
 * Stand-in for the ijkplayer video view library (dou361 jjdxm-ijkplayer: PlayerView, VideoijkBean, listeners,
 * MediaUtils) that the app carries under com.gallerex.control.media; it needs the native ijkplayer libraries and
 * is not on Maven Central. Only the members the app calls; no video is played.
 */
package com.gallerex.control.media;

public class VideoijkBean {

    private String stream;
    private String url;

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
