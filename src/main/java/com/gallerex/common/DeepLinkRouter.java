/*
 * Turns a deep-link string into navigation data. handleDeepLink copies the link's query parameters
 * into the caller's Bundle and tags the Bundle with a market chosen from the URL scheme. It then
 * appends one or more integer view ids to the caller's list for each recognised path segment. Both
 * the Bundle and the list are outputs owned by the caller, which reads them afterwards. The static
 * helpers lowercase a URL scheme, build the invite-friends path, and read a symbol or market back
 * out of a Bundle filled this way, falling back to the active quote market.
 */
package com.gallerex.common;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.gallerex.common.deeplink.DeepLinkHandler;
import com.gallerex.common.log.LogUtils;
import com.gallerex.forex.ForexApplication;
import com.gallerex.thridparty.im.Data.IMUser;

import java.net.URLEncoder;
import java.util.ArrayList;

public class DeepLinkRouter implements DeepLinkHandler {
    @Override
    public String resolveUrl(String url) {
        // Only the scheme is normalised; the rest of the URL passes through unchanged.
        return normalizeScheme(url);
    }

    public static String getInviteFriendsUrl(Uri uri) {
        String url = "/jsocial/inviteFriends";
        if (!TextUtils.isEmpty(url)) {
            String referralcode = uri.getQueryParameter("referralcode");
            if (!TextUtils.isEmpty(referralcode)) {
                // The literal holds no '?', so '?' is the separator chosen, and URLEncoder turns
                // spaces into '+': a code of "a b" gives /jsocial/inviteFriends?referralcode=a+b.
                // Without a referralcode the bare path is returned.
                url += (url.indexOf('?') >= 0 ? "&" : "?")
                        + "referralcode" + "=" + URLEncoder.encode(referralcode);
            }
        }
        return url;
    }

    public static String normalizeScheme(String src) {
        if (!TextUtils.isEmpty(src) && src.contains("")) {
            int schemeEndIndex = src.indexOf("://");
            if (schemeEndIndex > 0) {
                String schemeLowerCase = src.substring(0, schemeEndIndex).toLowerCase();
                return schemeLowerCase + src.substring(schemeEndIndex);
            }
        }
        return src;
    }

    public static boolean hasSymbolId(Bundle parameters) {
        // True when the Bundle is non-null and either of two keys, one of them symbolid, holds a
        // non-empty string.
        return parameters != null && (!TextUtils.isEmpty(parameters.getString(""))
                || !TextUtils.isEmpty(parameters.getString("symbolid")));
    }

    public static AppSettings.Market getMarketFromBundle(Bundle parameters) {
        AppSettings.Market defaultMarket = AppSettings.Market.FX;
        try {
            // The default starts as FX and is replaced by the active quote key's market when that
            // chain can be read. Any exception along the chain is swallowed and leaves FX in
            // place.
            defaultMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
        } catch (Exception ignore) {
        }
        if (parameters == null) {
            return defaultMarket;
        }
        String market = parameters.getString("");
        if (TextUtils.isEmpty(market)) {
            // the pages and deep links that pass a market put it under "mkt"
            market = parameters.getString("mkt");
        }
        if (TextUtils.isEmpty(market)) {
            String symbolId = parameters.getString("symbolid");
            if (!TextUtils.isEmpty(symbolId)) {
                // Falls back to the suffix after the last dot of symbolid, so "ABC.US" passes "US"
                // to getAppMarket. An id with no dot (index -1) or a leading dot (index 0) keeps
                // the default market.
                int index = symbolId.lastIndexOf('.');
                if (index > 0) {
                    return AppSettings.Market.getAppMarket(symbolId.substring(index + 1));
                }
            }
            return defaultMarket;
        } else {
            return AppSettings.Market.getAppMarket(market);
        }
    }

    public static boolean isValidQuery(String mode) {
        if (TextUtils.isEmpty(mode) || !mode.toLowerCase().contains("")) {
        }
        return true;
    }

    /**
     * Parses src and fills the two outputs owned by the caller. The whole body runs inside one
     * try, so an exception stops processing and is printed, while anything already added stays in
     * the Bundle and the list. Such an exception can come from an opaque URI, whose query names
     * Uri cannot list, or from a null Bundle.
     */
    @Override
    public boolean handleDeepLink(ArrayList<Integer> checkVector, Bundle parameters, String src) {
        int returnCode = 0;
        try {
            LogUtils.debugObjects("ViewManager", "DeepLink is ", src);
            Uri uri = Uri.parse(src);
            // Query parameters are copied before any path segment is read, so segment branches
            // such as group and perform can see values that came from the query. A key already in
            // the Bundle is overwritten. The isNew key is never copied; it only sets returnCode,
            // which changes how contestmain and about resolve.
            for (String param : uri.getQueryParameterNames()) {
                if (param != null && param.equals("isNew")) {
                    String isNew = uri.getQueryParameter(param);
                    if (isNew != null && isNew.trim().equals("")) {
                        returnCode = 1;
                    }
                } else {
                    parameters.putString(param, uri.getQueryParameter(param));
                }
            }
            String scheme = "";
            if (uri != null && uri.getScheme() != null) {
                scheme = uri.getScheme().toLowerCase();
            }
            // stockmasterlttw has to be tested before stockmaster, because the shorter prefix also
            // matches it. A scheme that matches none of the three leaves the market entry
            // untouched.
            if (scheme != null) {
                if (scheme.startsWith("stockmasterlttw")) {
                    parameters.putString("", AppSettings.Market.FT.name());
                } else if (scheme.startsWith("stockmaster")) {
                    parameters.putString("", AppSettings.Market.SC.name());
                } else if (scheme.startsWith("futuresmaster")) {
                    parameters.putString("", AppSettings.Market.FC.name());
                }
            }
            // Segments are handled in path order, and each may add ids, so a path like
            // /timelines/post yields 86034, 99994 and then 83002. Unknown segments add nothing.
            for (String element : uri.getPathSegments()) {
                if (element.equals("discover")) {
                    checkVector.add(99992);
                } else if (element.equals("ranking")) {
                    checkVector.add(85006);
                } else if (element.equals("contests")) {
                    checkVector.add(66663);
                } else if (element.equals("contestmain")) {
                    // When isNew has set returnCode, contestmain resolves to the same id as
                    // contests; otherwise it gets its own id.
                    if (returnCode != 0) {
                        checkVector.add(66663);
                    } else {
                        checkVector.add(85008);
                    }
                } else if (element.equals("about")) {
                    // about adds an id only when isNew did not set returnCode.
                    if (returnCode == 0) {
                        checkVector.add(81003);
                    }
                } else if (element.equals("academy")) {
                    parameters.putString("academy", "academy");
                } else if (element.equals("portfolio")) {
                    checkVector.add(99995);
                } else if (element.equals("portfoliodetail")) {
                    checkVector.add(80005);
                    // portfoliodetail and symbol both open the same view, with symbol switching
                    // turned off through this flag.
                    parameters.putBoolean("QuoteDetail Can Change Symbol", false);
                } else if (element.equals("symbol")) {
                    checkVector.add(80005);
                    parameters.putBoolean("QuoteDetail Can Change Symbol", false);
                } else if (element.equals("timelines")) {
                    checkVector.add(86034);
                    checkVector.add(99994);
                } else if (element.equals("post")) {
                    checkVector.add(83002);
                } else if (element.equals("meaccount")) {
                    checkVector.add(99980);
                    checkVector.add(99600);
                } else if (element.equals("performance")) {
                    checkVector.add(85011);
                } else if (element.equals("assistant")) {
                    checkVector.add(85010);
                } else if (element.equals("")) {
                    checkVector.add(99980);
                    checkVector.add(99600);
                } else if (element.equals("editprofile")) {
                    checkVector.add(99982);
                } else if (element.equals("invitefriends")) {
                    // The path built from the referral code, not the incoming URL, is stored under
                    // url for the web-view id added next.
                    String url = getInviteFriendsUrl(uri);
                    if (TextUtils.isEmpty(url)) {
                        checkVector.add(86013);
                    } else {
                        parameters.putString("url", url);
                        checkVector.add(70027);
                    }
                } else if (element.equals("resetaccount") || element.equals("guide")
                        || element.equals("")) {
                    // recognised segment without a view of its own
                } else if (element.equals("pass")) {
                    checkVector.add(86018);
                } else if (element.equals("wallet")) {
                    checkVector.add(99989);
                } else if (element.equals("search")) {
                    checkVector.add(99975);
                } else if (element.equals("school")) {
                    checkVector.add(81004);
                } else if (element.equals("group")) {
                    // Reads the groupid copied from the query above: /group?groupid=5 gives 82007,
                    // while /group alone gives 81002. groupprofile below resolves the same way.
                    if (TextUtils.isEmpty(parameters.getString("groupid"))) {
                        checkVector.add(81002);
                    } else {
                        checkVector.add(82007);
                    }
                } else if (element.equals("groupprofile")) {

                    if (TextUtils.isEmpty(parameters.getString("groupid"))) {
                        checkVector.add(81002);
                    } else {
                        checkVector.add(82007);
                    }

                } else if (element.equals("profile")) {
                    checkVector.add(83005);
                } else if (element.equals("userprofile")) {
                    checkVector.add(83005);
                } else if (element.equals("schoolranking")) {
                    checkVector.add(85007);

                } else if (element.equals("groupranking")) {
                    checkVector.add(85007);
                } else if (element.equals("editschool")) {
                    checkVector.add(87001);
                } else if (element.equals("socialconnections")) {
                    checkVector.add(86017);
                } else if (element.equals("settings")) {
                    checkVector.add(99983);
                } else if (element.equals("setPhoneNumber")) {
                    checkVector.add(70008);
                } else if (element.equals("setConcentration")) {
                    checkVector.add(87001);
                } else if (element.equals("verifySchool")) {
                    checkVector.add(87001);
                } else if (element.equals("")) {
                    checkVector.add(99980);
                    checkVector.add(86034);

                } else if (element.equals("imchat")) {
                    checkVector.add(86021);
                } else if (element.equals("socialcenter")) {
                    checkVector.add(86026);
                } else if (element.equals("tradealert")) {
                    // The three alert segments reuse the imchat view id and differ only in the
                    // userid they preset.
                    parameters.putString("userid", "im_trade");
                    checkVector.add(86021);
                } else if (element.equals("pricealert")) {
                    parameters.putString("userid", "im_price");
                    checkVector.add(86021);
                } else if (element.equals("contestalert")) {
                    parameters.putString("userid", "im_contest");
                    checkVector.add(86021);
                } else if (element.equals("insidewebview")) {
                    checkVector.add(86011);
                } else if (element.equals("portfolioaccount")) {
                    parameters.putString("account", "1");
                    checkVector.add(99980);
                } else if (element.equals("perform")) {
                    // The market name is read from the Bundle, defaulting to the name of the
                    // current app market, and converted back to a market. The performance-detail
                    // URL for that market is stored under url for the web view.
                    String mode = parameters.getString("", AppSettings.Market.getAppMarket().name());
                    String url = ForexApplication.getInstance2().getPerformanceDetailUrl(AppSettings.Market.getAppMarket(mode));
                    parameters.putString("url", url);
                    checkVector.add(86011);
                } else if (element.equals("accountreset")) {
                    // recognised segment without a view of its own
                } else if (element.equals("contestannounce")) {
                    // The three contest segments only set contest_path and add no view id of their
                    // own.
                    parameters.putString("contest_path", "bulletin");
                } else if (element.equals("allcontest")) {
                    parameters.putString("contest_path", "list");
                } else if (element.equals("contestrule")) {
                    parameters.putString("contest_path", "rules");
                } else if (element.equals("imgroup")) {
                    checkVector.add(87115);
                } else if (element.equals("chatroomlist")) {
                    checkVector.add(86028);
                } else if (element.equals("chatroom")) {
                    // The id query value becomes the IMUser stored under ContactUserTag. Without
                    // an id, this segment adds nothing.
                    String mode = parameters.getString("id");
                    if (!TextUtils.isEmpty(mode)) {
                        IMUser imUser = new IMUser(mode, mode, true);
                        parameters.putSerializable("ContactUserTag", imUser);
                        checkVector.add(86021);
                    }
                } else if (element.equals("update")) {
                    checkVector.add(70025);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
