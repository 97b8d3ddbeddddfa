package com.gallerex.thridparty;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * SMS verification of a phone number: makes a verify code, has it sent by an SMS service and keeps
 * the number and the code so the screens can compare what the user types. It travels in Bundles.
 */
public abstract class SmsVerify implements Serializable {

    /** Outcome of a send. */
    public interface SendListener {
        void onSuccess(String message, String smsId, String countryCode);

        void onFail(int errorCode, String message);

        void onError();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    protected String countryCode;
    protected String countryKey;
    protected String phoneNumber;
    protected String verifyCode;

    /**
     * @param countryCode dial code such as "+86"
     * @param countryKey  the country's key (ISO code)
     * @param phoneNumber the number without the dial code
     */
    public void send(String countryCode, String countryKey, String phoneNumber, SendListener callback) {
        this.countryCode = countryCode;
        this.countryKey = countryKey;
        this.phoneNumber = phoneNumber;
        this.verifyCode = String.valueOf(1000 + RANDOM.nextInt(9000));
        deliver(countryCode + phoneNumber, verifyCode, callback);
    }

    /** Sends the code to the full number through the SMS service. */
    protected abstract void deliver(String fullNumber, String code, SendListener callback);

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryKey() {
        return countryKey;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
