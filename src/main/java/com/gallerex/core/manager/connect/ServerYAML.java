/*
 * Reads a server YAML document for one environment and sets up market connections from it. parser
 * splits that environment's MARKET_LIST, then on the UI thread orders and filters the markets and
 * chooses the enabled and active ones. It then calls connectMarket once per market with addresses
 * built by getInfo. fiterMarket applies the stock-pro and FC_CLOSE rules to both the available and
 * the enabled lists.
 */
package com.gallerex.core.manager.connect;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.lookup.NestedMapLookup;
import com.gallerex.forex.ForexApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerYAML implements ResponseParser {

    /**
     * Loaded from preferences on the first non-stock-pro call and kept for the life of the
     * process, so later changes to the stored flag are not seen.
     */
    private static String FC_CLOSE = null;
    public static void fiterMarket(List<String> marketList){
        if (marketList == null)
        {
            return;
        }
        // Stock pro replaces the list with SC alone, so the FC removal below has nothing to
        // remove.
        if (AppSettings.isStockPro())
        {
            marketList.clear();
            marketList.add("SC");
        }else if (FC_CLOSE == null){
            FC_CLOSE = PrefCache.getInstance().getPref("FC_CLOSE", "BundleFile", "");
        }

        if (("1").equals(FC_CLOSE)) {
            marketList.remove("FC");
        }
    }

    /**
     * Rebuilds the list in the fixed order SC, FC, FX, FT, dropping other codes and duplicates;
     * for example "FX,SC,XX" yields [SC, FX]. The result is an ArrayList, which fiterMarket can
     * clear and add to, unlike the fixed-size list from Arrays.asList.
     */
    private List<String> sortList(List<String> marketList) {
        List<String> _marketList = new ArrayList<String>();

        if (marketList.contains("SC")) {
            _marketList.add("SC");
        }

        if (marketList.contains("FC")) {
            _marketList.add("FC");
        }

        if (marketList.contains("FX")) {
            _marketList.add("FX");
        }

        if (marketList.contains("FT")) {
            _marketList.add("FT");
        }
        return _marketList;
    }

    @Override
    public Map<String, String> parser(String content, String dstValue) {
        final NestedMapLookup nestedMap = new NestedMapLookup();
        nestedMap.load(content);
        String keyS = "ENV," + dstValue + ",";
        String marketListString = nestedMap.valueAt(keyS + "MARKET_LIST").toString();
        final String[] markets = marketListString.split(",", 0);

        // Activity.runOnUiThread runs the task at once on the UI thread and queues it otherwise.
        // Called off the UI thread, the SOCIAL values below are cached and the empty map returned
        // before any connection is made.
        BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                List<String> marketList = Arrays.asList(markets);

                marketList = sortList(marketList);

                fiterMarket(marketList);

                ForexApplication.getInstance2().getConnectManager().setAvailableMarkets(new ArrayList<String>(marketList));
                // 1. user defined
                ArrayList<String> loadedList = PrefCache.getInstance()
                        .getStringList(
                                "KEY_AVAILABLE_MARKET_LIST",
                                PrefConstants.cacheName);

                // A stored user selection wins, and an empty or missing one falls back to every
                // available market.
                if (loadedList != null && !loadedList.isEmpty()) {

                } else {
                    // use default
                    loadedList = new ArrayList<String>(marketList);
                }

                fiterMarket(loadedList);

                ForexApplication.getInstance2().getConnectManager().setEnabledMarkets(loadedList);

                String loginKeyStr = keyS + "LOGIN";
                ServerAddress loginInfo = getInfo(nestedMap, loginKeyStr);

                ForexApplication.getInstance2().getConnectManager().setLoginServer(loginInfo);

                // for deep link for active market
                String activeMarket = null;
                // The stored active market counts only if it is still enabled. A pending deep-link
                // market, also only if enabled, overrides it and is saved as the new active
                // market.
                String activeMarketStored = PrefCache.getInstance().getPref(
                        "KEY_ACTIVE_MARKET_5.0", PrefConstants.cacheName,
                        "");
                if (!activeMarketStored.isEmpty() && loadedList.contains(activeMarketStored)) {
                    activeMarket = activeMarketStored;
                }

                String deepLinkMarket = PrefCache.getInstance().getCache(
                        "KEY_DEEP_LINK_MARKET", "");
                // Cleared right after reading, so a deep link is applied once.
                PrefCache.getInstance().putCache(
                        "KEY_DEEP_LINK_MARKET", "");

                if (!deepLinkMarket.isEmpty() && loadedList.contains(deepLinkMarket)) {
                    activeMarket = deepLinkMarket;
                    PrefCache.getInstance().putPref(
                            "KEY_ACTIVE_MARKET_5.0", activeMarket,
                            PrefConstants.cacheName);
                }

                // once found for SC, reused for the markets that follow
                ServerAddress moreInfoAdd_sc = null;

                String md;
                md = keyS + "QUOTE";
                ServerAddress moreInfoAdd_md = getInfo(nestedMap, md);

                for (int i = 0; i < marketList.size(); i++) {
                    String market = marketList.get(i);
                    // Addresses come from ENV,<dstValue>,<market>. Since sortList puts SC first,
                    // the SC G_TRADER address found on the first pass is handed to every later
                    // market, and it stays null when SC is absent.
                    ServerAddress trade_av = getInfo(nestedMap, keyS + market);
                    if ("SC".equals(market)) {
                        moreInfoAdd_sc = getInfo(nestedMap, keyS + market + "_G_TRADER");
                    }

                    ServerAddress trade_va = getInfo(nestedMap, keyS + market + "_USHK");

                    boolean isActive = false;
                    // With no chosen active market, the first market in order is active. Otherwise
                    // only the market equal to activeMarket is active; for example, activeMarket
                    // FX with [SC, FX] activates FX alone.
                    if (activeMarket == null) {
                        if (i == 0) {
                            isActive = true;
                        } else {
                            isActive = false;
                        }
                    } else {
                        isActive = (activeMarket.equals(market)) ? true : false;
                    }

                    // When a _USHK address exists, it becomes the primary address, and the
                    // market's own address and the QUOTE address are passed as extras. Otherwise
                    // the market address is primary and those extras are null.
                    if (trade_va != null) {
                        ForexApplication
                                .getInstance2()
                                .getConnectManager()
                                .connectMarket(market, trade_va, null, moreInfoAdd_sc, trade_av,
                                        moreInfoAdd_md, isActive);
                    } else {
                        ForexApplication
                                .getInstance2()
                                .getConnectManager()
                                .connectMarket(market, trade_av, null, moreInfoAdd_sc, null,
                                        null, isActive);
                    }
                }

                ForexApplication.getInstance2().getConnectManager().stopConnections();
            }

            ;
        });

        PrefCache.getInstance().putCache("SOCIAL",
                nestedMap.valueAt(keyS + "SOCIAL").toString());

        PrefCache.getInstance().putCache("SOCIAL_HTTPS",
                nestedMap.valueAt(keyS + "SOCIAL_HTTPS").toString());

        Map<String, String> map = new HashMap<String, String>();
        return map;
    }

    /**
     * Returns null when the IP entry is missing. When it is present, PORT must hold an integer
     * string or Integer.valueOf throws; for example, the LOGIN path reads LOGIN,IP and LOGIN,PORT.
     */
    protected ServerAddress getInfo(NestedMapLookup map, String loginKeyStr) {
        ServerAddress loginInfo = null;
        Object ip = map.valueAt(loginKeyStr + ",IP");
        if (ip != null) {
            String ip1 = ip.toString();
            int _port1 = Integer.valueOf(map
                    .valueAt(loginKeyStr + ",PORT").toString());
            loginInfo = new ServerAddress("", ip1, _port1);
        }
        return loginInfo;
    }

    public void parser(String content, BundleInfo bundle) {
    }
}
