package com.gallerex.common;

/**
 * Result callback of a send request (used by the verify-mail popup).
 */
public interface SendRequestCallback {
    void onSuccess();

    void onError(String title, String message);

    void onFail();
}
