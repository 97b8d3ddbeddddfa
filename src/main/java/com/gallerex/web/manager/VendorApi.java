package com.gallerex.web.manager;

import com.gallerex.web.manager.data.BrokerReport;

/**
 * Each call yields the raw response body as a String for the caller to parse.
 */
public interface VendorApi {
    @h.a.o(a = "/jsocial/brokerReport")
    h.b_2<String> submitBrokerReport(@h.a.a_2 BrokerReport report);

    @h.a.e_2
    @h.a.o(a = "/jsocial/getVendorAccount")
    h.b_2<String> getVendorAccount(@h.a.c_2(a = "market") String market,
                                   @h.a.c_2(a = "autoLogin") String autoLogin,
                                   @h.a.c_2(a = "appType") String appType);
}
