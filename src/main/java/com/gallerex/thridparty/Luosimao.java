package com.gallerex.thridparty;

/**
 * SMS verification for Chinese numbers (+86) through the Luosimao SMS service. That outside
 * service is not reachable in this build, so a send reports a failure.
 */
public class Luosimao extends SmsVerify {
    @Override
    protected void deliver(String fullNumber, String code, SendListener callback) {
        callback.onFail(-1, "SMS service not available");
    }
}
