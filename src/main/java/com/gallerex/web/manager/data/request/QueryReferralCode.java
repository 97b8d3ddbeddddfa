package com.gallerex.web.manager.data.request;

/**
 * Body carrying a referral code.
 */
public class QueryReferralCode {
    public String referralCode;
}
