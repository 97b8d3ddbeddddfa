/*
 * Abstract analytics tracker: implementations are told of page starts and page ends by page name,
 * custom events with a category, label and parameters, and ad events. Event and parameter names
 * come from the enums, lowercased, so TD_LOGIN is sent as "td_login".
 */
package com.gallerex.thridparty;

import java.util.Locale;
import java.util.Map;

/**
 * An outside analytics / attribution tracker (implementations are looked up by name in
 * com.gallerex.adv and may be absent).
 */
public abstract class ThirdPartyTracker {

    public enum TrackerEvent {
        FIRST_TRADE_MADE, TD_CUSTOM_1, TD_LOGIN, TD_REGISTER, REGISTER, PICK_SCHOOL, CONTEST_JOINED, CONTEST_CLICK;

        public String getName() {
            // Locale.ROOT keeps the lowercasing the same on every device language, for example one
            // using the Turkish dotless i.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum ParamKey {
        TD_USERID;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public abstract void init();

    public abstract void trackPageStart(String pageName);

    public abstract void trackPageEnd(String pageName);

    public abstract void trackEvent(String category, String label, Map<String, Object> params);

    public abstract void trackADEvent(String event, Map<String, Object> params);
}
