/*
 * Holds process-wide static settings read from the manifest meta-data, user preferences and string
 * resources, plus the enums for markets, statuses, colour schemes, languages, regions and
 * platforms. Meta-data goes through readMetaData, which is read again on each call and falls back
 * to a default when there is no application yet or the key is absent. The language is the one
 * cached value: getLanguage2 loads it once from preferences or the device locale, and setLanguage
 * replaces it, stores it and applies it to the application resources.
 */
package com.gallerex.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.ProductData;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.R;

import java.util.Locale;

/**
 * App-wide settings: the product identity (manifest meta-data), the language and region, and the
 * market definitions shared by the quote and trade classes.
 */
public class AppSettings {

    /** View ID of the main screen (Fragment_Main). */
    public static int appCode = 10007;
    /** Tab index of Fragment_Main that is selected when a flow returns to the main screen. */
    public static int retryCount = 0;

    /**
     * Preference key for the chosen language; the stored value is the enum name (CN, TW or EN),
     * not its country code.
     */
    private static final String KEY_LANGUAGE = "AppLanguage";

    private static AppSettings instance = new AppSettings();
    /**
     * Null until getLanguage2 first runs; setLanguage overwrites it.
     */
    private static Language language = null;

    public AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Reads the Region meta-data on each call; a missing or unknown value counts as China.
     */
    public boolean isChina() {
        return getRegion2().isChina();
    }

    private static Context getContext() {
        return BaseApplication.getInstance();
    }

    /**
     * Reads a value of the application's manifest meta-data. Without the key (or without a
     * context yet) the default is returned.
     */
    public static String readMetaData(String key, String def) {
        Context context = getContext();
        // The application instance may not exist yet, and then the default is returned.
        if (context == null) {
            return def;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Values of any type are turned into text, so a numeric meta-data value comes back as
            // its decimal string; a missing key or any exception returns def.
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static String getAppName() {
        return readMetaData("AppName", "ForexMaster");
    }

    public static String getAppId() {
        // Without AppId meta-data, the app name is used, and getProductKey below falls back the
        // same way.
        return readMetaData("AppId", getAppName());
    }

    public static String getChannel() {
        return readMetaData("Channel", "official");
    }

    public static String getProductKey() {
        return readMetaData("ProductKey", getAppName());
    }

    public static boolean isStockPro() {
        // Compares with a fixed app name, case-sensitively, unlike the case-insensitive lookups
        // elsewhere in this class.
        return "StockPro".equals(getAppName());
    }

    public static Region2 getRegion2() {
        return Region2.getRegion(readMetaData("Region", Region2.China.name()));
    }

    /**
     * The chosen language, else the one of the device locale.
     */
    public static Language getLanguage2() {
        if (language == null) {
            // An empty or unknown stored code makes Language.getLanguage return null, so the
            // device locale decides; the result stays cached for the life of the process unless
            // setLanguage changes it.
            String code = PrefCache.getInstance().getPref(KEY_LANGUAGE, getAppName(), "");
            language = Language.getLanguage(code);
            if (language == null) {
                language = Language.fromLocale(Locale.getDefault());
            }
        }
        return language;
    }

    public static void setLanguage(Language lang) {
        // Null is ignored and the current language is kept.
        if (lang == null) {
            return;
        }
        language = lang;
        PrefCache.getInstance().putPref(KEY_LANGUAGE, lang.getCode(), getAppName());
        // Applied at once so that resources loaded from now on use the new locale.
        applyLocale();
    }

    public static Locale getLocale() {
        return getLanguage2().getLocale();
    }

    public static boolean isLocaleApplied() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        // Compares the chosen locale with the one in the application's current resource
        // configuration; with no application yet, the answer is false.
        Locale current = context.getResources().getConfiguration().locale;
        return getLocale().equals(current);
    }

    /**
     * Puts the locale of the chosen language into the application's resources.
     */
    public static void applyLocale() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Locale locale = getLocale();
        // This also changes the JVM default locale, which affects locale-dependent formatting
        // across the whole process, not only resources.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // A copy of the current configuration is changed, so its other fields stay as they are.
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * The string resource naming the chosen language.
     */
    public static int getLanguageStringResId() {
        // EN, and any value other than CN and TW, maps to the English name.
        switch (getLanguage2()) {
            case CN:
                return R.string.language_simplified_chinese;
            case TW:
                return R.string.language_traditional_chinese;
            default:
                return R.string.language_english;
        }
    }

    private static String getNamedString(Context context, String name, String def) {
        // Looks the string up by resource name; an id of 0 (not found, or no context) gives def.
        // Example: FX asks for market_name_fx and, without it, falls back to "FX".
        int id = context == null ? 0 : ResourceCache.getStringId(context, name);
        return id == 0 ? def : context.getString(id);
    }

    public enum Market {
        SC(MarketKind.Stock),
        FX(MarketKind.Forex),
        FC(MarketKind.Futures),
        FT(MarketKind.Futures);

        private final MarketKind kind;
        /**
         * Created by getMarketUnit on first use, then reused for this constant.
         */
        private ProductData unit;

        Market(MarketKind kind) {
            this.kind = kind;
        }

        /**
         * The app's current market: the active quote market, else the meta-data "Market".
         */
        public static Market getAppMarket() {
            com.gallerex.forex.ForexApplication app = com.gallerex.forex.ForexApplication.getInstance2();
            com.gallerex.core.manager.connect.ConnectCenter center = app == null ? null : app.getConnectManager();
            com.gallerex.core.manager.data.quote.MarketQuotes active = center == null ? null : center.getActiveQuoteKey();
            // Example: with no active quote market and Market meta-data " fc ", the code is
            // trimmed and matched case-insensitively to FC; an unknown code falls back to FX.
            Market market = getAppMarket(active != null ? active.getMarketCode()
                    : readMetaData("Market", isStockPro() ? SC.name() : FX.name()));
            return market != null ? market : FX;
        }

        /**
         * The market of a market code ("SC", "FX", ...), null for an unknown code.
         */
        public static Market getAppMarket(String marketCode) {
            if (marketCode == null) {
                return null;
            }
            for (Market market : values()) {
                if (market.name().equalsIgnoreCase(marketCode.trim())) {
                    return market;
                }
            }
            return null;
        }

        public MarketKind getMarketKind() {
            return kind;
        }

        /**
         * Synchronized so that concurrent first calls create a single ProductData per market.
         */
        public synchronized ProductData getMarketUnit() {
            if (unit == null) {
                unit = new ProductData(kind);
            }
            return unit;
        }

        /** Number formats with units (10K, 1M ...) are used for stocks and futures. */
        public boolean isHumanReadableFormatEnabled() {
            return kind != MarketKind.Forex;
        }

        public String[] getIndexSymbols() {
            return new String[0];
        }

        public String getMarketName(Context context) {
            return getNamedString(context, "market_name_" + name().toLowerCase(Locale.US), name());
        }

        public String getCurrencyName(Context context) {
            return getNamedString(context, "currency_name_" + name().toLowerCase(Locale.US), "");
        }

        /**
         * The currency sign of the market, by sub-market for stocks.
         */
        public String getDollar(SubMarket subMarket) {
            switch (this) {
                // Stocks pick the sign by sub-market, and None or null gives ¥; for example, SC
                // with HK gives HK$.
                case SC:
                    if (subMarket == SubMarket.US) {
                        return "$";
                    } else if (subMarket == SubMarket.HK) {
                        return "HK$";
                    } else if (subMarket == SubMarket.SG) {
                        return "S$";
                    }
                    return "¥";
                case FC:
                    return "¥";
                case FT:
                    return "NT$";
                default:
                    return "$";
            }
        }
    }

    public enum SubMarket {
        None(""),
        US("US"),
        HK("HK"),
        SG("SG");

        private final String value;

        SubMarket(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static SubMarket getSubMarket(String code) {
            if (code != null) {
                for (SubMarket sub : values()) {
                    // None is skipped, so an empty or blank code reaches the None fallback;
                    // matching trims the code and ignores case.
                    if (sub != None && sub.value.equalsIgnoreCase(code.trim())) {
                        return sub;
                    }
                }
            }
            return None;
        }
    }

    public enum MarketKind {
        Stock, Futures, Forex
    }

    /**
     * Trading state of a market or trading period; the value is the status code of
     * MarketStatusUpdatePacket.
     */
    public enum MarketStatus {
        PreOpen(0),
        PreMarket(1),
        Open(2),
        Break(3),
        Close(4),
        Suspend(5);

        private final int value;

        MarketStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes, for example 7, are treated as Close.
         */
        public static MarketStatus getMarketStatus(int value) {
            for (MarketStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return Close;
        }
    }

    public enum ColorScheme {
        REDUP_GREENDOWN(0),
        GREENUP_REDDOWN(1);

        public final int m_nValue;

        ColorScheme(int value) {
            m_nValue = value;
        }

        public static ColorScheme getColorSetting(int value) {
            // Only 1 selects GREENUP_REDDOWN; every other value, including unknown ones, gives
            // REDUP_GREENDOWN.
            return value == GREENUP_REDDOWN.m_nValue ? GREENUP_REDDOWN : REDUP_GREENDOWN;
        }
    }

    public enum Language {
        CN("CN", Locale.SIMPLIFIED_CHINESE, 10000),
        TW("TW", Locale.TRADITIONAL_CHINESE, 10000),
        EN("US", Locale.US, 1000);

        private final String countryCode;
        private final Locale locale;
        private final int unit;

        Language(String countryCode, Locale locale, int unit) {
            this.countryCode = countryCode;
            this.locale = locale;
            this.unit = unit;
        }

        /**
         * Returns the enum name, which getLanguage accepts back; the country code is kept
         * separately.
         */
        public String getCode() {
            return name();
        }

        public String getCountryCode() {
            return countryCode;
        }

        /** Step of the volume units: 10 000 in Chinese, 1 000 in English. */
        public int getUnit() {
            return unit;
        }

        public Locale getLocale() {
            return locale;
        }

        public boolean isSimpleChinese() {
            return this == CN;
        }

        public boolean isTraditionChinese() {
            return this == TW;
        }

        /** Bytes counted as one character in input limits: 2 in Chinese, 1 in English. */
        public int getBytes() {
            return this == EN ? 1 : 2;
        }

        static Language getLanguage(String code) {
            for (Language lang : values()) {
                // Case-insensitive match on the name; a null or empty code matches nothing and
                // gives null.
                if (lang.name().equalsIgnoreCase(code)) {
                    return lang;
                }
            }
            return null;
        }

        static Language fromLocale(Locale locale) {
            if ("zh".equals(locale.getLanguage())) {
                String country = locale.getCountry();
                // Chinese locales of Taiwan, Hong Kong and Macau map to traditional Chinese; every
                // other Chinese locale maps to simplified.
                if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                    return TW;
                }
                return CN;
            }
            // Non-Chinese locales follow the region: en_US, for example, gives CN in a China build
            // and EN in a Global build.
            return getRegion2().isChina() ? CN : EN;
        }
    }

    public enum Region2 {
        China,
        Global;

        public boolean isChina() {
            return this == China;
        }

        static Region2 getRegion(String name) {
            for (Region2 region : values()) {
                // Case-insensitive; a null or unknown name gives China.
                if (region.name().equalsIgnoreCase(name)) {
                    return region;
                }
            }
            return China;
        }
    }

    /**
     * Server platform of the build (meta-data "ServerPlatform").
     */
    public enum Platform {
        GENERAL,
        LIVE,
        Incubatee;

        public static Platform getPlatform() {
            // Read on each call; an unknown or missing value gives GENERAL.
            String name = readMetaData("ServerPlatform", GENERAL.name());
            for (Platform platform : values()) {
                if (platform.name().equalsIgnoreCase(name)) {
                    return platform;
                }
            }
            return GENERAL;
        }

        public static boolean isLive() {
            return getPlatform() == LIVE;
        }

        /**
         * Same test as isLive: both are true only on LIVE.
         */
        public static boolean isLiveTrade() {
            return getPlatform() == LIVE;
        }
    }

    public static class ServerMode {
        public static boolean isLive() {
            return Platform.isLive();
        }
    }
}
