package com.gallerex.thridparty;

/**
 * SMS verification for numbers outside China (+86 goes to Luosimao) through an international SMS
 * service. That outside service is not reachable in this build, so a send reports a failure.
 */
public class InternationalSmsVerify extends SmsVerify {
    @Override
    protected void deliver(String fullNumber, String code, SendListener callback) {
        callback.onFail(-1, "SMS service not available");
    }
}
