package com.gallerex.thridparty;

/**
 * SMS verification for Chinese numbers (+86) through the Luosimao SMS service. That outside
 * service is not reachable in this build, so a send reports a failure.
 */
public class Luosimao extends b_2 {
    @Override
    protected void deliver(String fullNumber, String code, a_2 callback) {
        callback.onFail(-1, "SMS service not available");
    }
}
