package com.tencent.tauth;

/*
 * Stand-in for the QQ connect SDK (Tencent open platform, sign-in and share): only the members the
 * app calls. No QQ client is available here: SSO is reported unsupported and every request ends
 * in onError.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
