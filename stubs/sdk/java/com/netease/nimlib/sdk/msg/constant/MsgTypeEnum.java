package com.netease.nimlib.sdk.msg.constant;

/*
 * Stand-in for the NetEase IM (NIM) Android SDK 3.2 (com.netease.nimlib.sdk): only the members the
 * app calls. Messages go through com.netease.nimlib.stub.NimTransport (the seam for a local server).
 */
public enum MsgTypeEnum {
    undef(""), text(""), image("[图片]"), audio("[语音]"), video("[视频]"), location("[位置]"), file("[文件]"),
    avchat("[音视频通话]"), notification("[通知消息]"), tip("[提醒消息]"), custom("[自定义消息]");

    private final String sendMessageTip;

    MsgTypeEnum(String sendMessageTip) {
        this.sendMessageTip = sendMessageTip;
    }

    public final String getSendMessageTip() {
        return sendMessageTip;
    }
}
