package com.gallerex.web.manager;

import com.gallerex.web.manager.data.SchoolProfile;

import java.util.HashMap;

/**
 * Each call yields the raw response body as a String, and callers parse it themselves. WebManager
 * casts the result to String and reads it with Gson.
 */
public interface ProfileApi {
    @h.a.o(a = "/user/v3/getReferralCode")
    h.b_2<String> getReferralCode();

    /**
     * Three methods share the schoolProfile path, and userId fills the {userId} segment.
     */
    @h.a.f_2(a = "user/v3/{userId}/schoolProfile")
    h.b_2<String> getSchoolProfile(@h.a.s(a = "userId") String userId);

    @h.a.p(a = "user/v3/{userId}/schoolProfile")
    h.b_2<String> updateSchoolProfile(@h.a.s(a = "userId") String userId, @h.a.a_2 SchoolProfile schoolProfile);

    /**
     * Unlike updateSchoolProfile, which sends a whole SchoolProfile, this sends only the
     * school_key field.
     */
    @h.a.e_2
    @h.a.o(a = "/user/v3/{userId}/schoolProfile")
    h.b_2<String> setSchoolKey(@h.a.s(a = "userId") String userId,
                               @h.a.c_2(a = "school_key") String schoolKey);

    /**
     * hits and offset go as strings, so callers must format the numbers themselves.
     */
    @h.a.e_2
    @h.a.o(a = "/jsocial/user/searchUser")
    h.b_2<String> searchUser(@h.a.c_2(a = "query") String query,
                             @h.a.c_2(a = "hits") String hits,
                             @h.a.c_2(a = "offset") String offset,
                             @h.a.c_2(a = "type") String type);

    @h.a.o(a = "/jsocial/user/banAccount")
    h.b_2<String> banAccount(@h.a.a_2 HashMap<String, String> userid);

    @h.a.e_2
    @h.a.o(a = "/jsocial/user/getPerformance")
    h.b_2<String> getPerformance(@h.a.c_2(a = "userid") String userId);

    @h.a.e_2
    @h.a.o(a = "/user/v3/getPerformanceChartInfo")
    h.b_2<String> getPerformanceChartInfo(@h.a.c_2(a = "userid") String userId, @h.a.c_2(a = "type") String performanceType);

    @h.a.e_2
    @h.a.o(a = "/jsocial/user/bindingPhone")
    h.b_2<String> bindPhone(@h.a.c_2(a = "phoneCountry") String phoneCountry,
                            @h.a.c_2(a = "phone")        String phone,
                            @h.a.c_2(a = "code")         String code,
                            @h.a.c_2(a = "unbind")       String unbind);

    @h.a.e_2
    @h.a.o(a = "/user/v3/getTopTrader")
    h.b_2<String> getTopTrader(@h.a.c_2(a = "page") String page);

    @h.a.e_2
    @h.a.o(a = "/user/v3/getUserProfile")
    h.b_2<String> getUserProfile(@h.a.c_2(a = "target_userid") String targetUserId, @h.a.c_2(a = "target_v") String dataVersion);

    @h.a.e_2
    @h.a.o(a = "/user/v3/getPopularTrader")
    h.b_2<String> getPopularTrader(@h.a.c_2(a = "page") String page);

    @h.a.e_2
    @h.a.o(a = "/user/v3/login")
    h.b_2<String> login(@h.a.c_2(a = "lan") String lan,
                        @h.a.c_2(a = "location") String location);

    @h.a.e_2
    @h.a.o(a = "/user/v3/checkReferral")
    h.b_2<String> checkReferral(@h.a.c_2(a = "ref_code") String referralCode);

    @h.a.e_2
    @h.a.o(a = "/user/v3/setReferralCode")
    h.b_2<String> setReferralCode(@h.a.c_2(a = "referralCode") String referralCode);

    @h.a.e_2
    @h.a.o(a = "/jsocial/user/bindingEmail")
    h.b_2<String> bindEmail(@h.a.c_2(a = "eMail") String email);

    /**
     * The value passed as eMail is sent under the name "type".
     */
    @h.a.f_2(a = "/jsocial/user/requestVerifyCode")
    h.b_2<String> requestVerifyCode(@h.a.t(a = "type") String eMail);
}
