/*
 * Holds shared enums that convert integer, char and string codes into typed constants, with static
 * lookup methods that fall back to a default constant for unknown input. The analytics enums carry
 * the names reported for screens, events and actions. ColorDef resolves colour resources against
 * the user's colour scheme. Enum constants are single shared instances, so AnalyticsClass's
 * setters and the public defaultCount act as process-wide mutable state.
 */
package com.gallerex.common;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.gallerex.app.BaseApplication;
import com.gallerex.forex.R;

import java.util.HashMap;

public class AppDefine {
    /**
     * Public and not final, so any class can change it and every later reader sees the new value.
     */
    public static int defaultCount = 20;

    /**
     * Each constant pairs a key from 1 to 4 with a list of integer codes: ORDER has 18 codes,
     * ORDER_BOOK_LV1 has 4, ORDER_BOOK_LV5 has 20 and ORDER_BOOK_LV10 has 40.
     */
    public enum SubscribeQuoteType {
        ORDER(
                1,
                14, 31,
                746, 140,
                1020, 1025, 1148, 1149,
                20002, 20003, 20004, 20005,
                20011,
                20014, 20015,
                332, 333, 20029),
        ORDER_BOOK_LV1(
                2,
                132, 133, 134, 135),
        /**
         * Lists the odd codes 20101 to 20119 first, then the even codes 20102 to 20120.
         */
        ORDER_BOOK_LV5(
                3,
                20101, 20103, 20105, 20107, 20109, 20111, 20113, 20115, 20117, 20119,
                20102, 20104, 20106, 20108, 20110, 20112, 20114, 20116, 20118, 20120
        ),
        /**
         * Starts with the same 20 codes as ORDER_BOOK_LV5, then adds 20121 to 20140 in the same
         * odd-then-even order.
         */
        ORDER_BOOK_LV10(
                4,
                20101, 20103, 20105, 20107, 20109, 20111, 20113, 20115, 20117, 20119,
                20102, 20104, 20106, 20108, 20110, 20112, 20114, 20116, 20118, 20120,
                20121, 20123, 20125, 20127, 20129, 20131, 20133, 20135, 20137, 20139,
                20122, 20124, 20126, 20128, 20130, 20132, 20134, 20136, 20138, 20140);

        private int m_Key;
        private int[] m_Value;

        /**
         * The varargs array built from the listed codes is stored as it is.
         */
        SubscribeQuoteType(int key, int ...values) {
            m_Key = key;
            m_Value = values;
        }

        public int getKey() {
            return m_Key;
        }

        /**
         * Returns the stored array itself, so any write through it changes the constant for every
         * later caller.
         */
        public int[] getValue() {
            return m_Value;
        }
    }

    public enum AnalyticsCategory {
        Portfolio("Portfolio"),
        Profile("Profile");

        private String m_strName;

        AnalyticsCategory(String name) {
            m_strName = name;
        }

        public String getName() {
            return m_strName;
        }
    }

    /**
     * Several constants share a name: Fragment_Login_New and Fragment_Login_NNew both report
     * "Login", and Fragment_Me_Profile and Fragment_Me_Profile_Fuel both report "Me_Main". A
     * reported name therefore does not always identify one constant.
     */
    public enum AnalyticsClass {
        Non("Non"),
        Fragment_Login_New("Login"),
        Fragment_SignUP("Register"),
        Fragment_Search_School("School"),
        Fragment_Portfolio("Trade_Main"),
        Fragment_FX_Portfolio("Portfolio_FX"),
        Fragment_FC_Portfolio("Portfolio_FC"),
        Fragment_FT_Portfolio("Portfolio_FT"),
        Fragment_SC_Portfolio("Portfolio_SC"),
        Fragment_Me_Account("Porfolio_Account"),
        Fragment_Me_FX_Account("Account_FX"),
        Fragment_Me_FC_Account("Account_FC"),
        Fragment_Me_FT_Account("Account_FT"),
        Fragment_Me_SC_Account("Account_SC"),
        Fragment_Quote_Detail("Portfolio_Detail"),
        OrientSub("Symbol_Detail_Horizontal"),
        Fragment_Quote_Views("Symbol_Detail_Vote"),
        Fragment_Portfolio_AddContract("Portfolio_AddContract"),
        Future_Fragment_Portfolio_AddContract("Portfolio_AddContract"),
        Fragment_Portfolio_CreateAlert("Symbol_Detail_Alert"),
        Fragment_Timelines_Posts("Timeline_Main"),
        Fragment_Timelines_Groups("Timeline_Group"),
        Fragment_Timelines_Post_New("Timeline_Post"),
        Fragment_Timelines_Post_Detail("Timeline_PostDetail"),
        Fragment_Timelines_User_Profile_New("Profile_Main"),
        Fragment_Discover("Discover_Main"),
        Fragment_Discover_Leaderboard_User("Discover_Ranking"),
        Fragment_Discover_Group("Discover_Group"),
        Fragment_Discover_School("Discover_School"),
        Fragment_Discover_Search("Discover_Search"),
        Fragment_Discover_Contests("Discover_Contest"),
        Fragment_Me_Performance_New("Account_Performance"),
        Fragment_Me_Profile("Me_Main"),
        Fragment_Me_Profile_Fuel("Me_Main"),
        Fragment_ReferralCode("Me_Referal"),
        Fragment_Me_Settings("Settings"),
        Fragment_Me_MyTimeline("Me_MyPost"),
        Fragment_Me_EditProfile("Me_Profile"),
        Fragment_Me_EditSchool("Me_School"),
        Popup_User_Guide_New("UserGuide"),
        Fragment_Me_Orders("Account_Commission"),
        Fragment_Me_Close_Report("Account_Profit"),
        Fragment_Me_Trades("Account_Record"),
        Fragment_Portfolio_AlertList("Account_Alert"),
        Fragment_Me_Trade_Help("Account_TradingAssistant"),
        Fragment_Login_NNew("Login"),
        Fragment_Register("Register"),
        Fragment_Me_Coins("Me_Wallet"),
        Fragment_Select_School("Me_School"),
        Fragment_Me_Social_Connections("Me_Social"),
        Fragment_IM("IM_Main"),
        Fragment_IM_Price("IM_Price"),
        Fragment_IM_Trade("IM_Trade"),
        Fragment_IM_Contest("IM_Contest"),
        Fragment_IM_Message("Normal_Session"),
        Fragment_IM_Social("IM_Social"),
        Fragment_Select_Follow("IM_AddChat");

        private String m_strName;
        /**
         * Null until setExtra is called. Because each constant is a single shared instance, a
         * value set here applies to every later getName on that constant until it is replaced.
         */
        private String m_strExtra;

        AnalyticsClass(String name) {
            m_strName = name;
        }

        public String getName() {
            // For example, Fragment_Portfolio with extra "_FX" returns "Trade_Main_FX", while a
            // null or empty extra returns "Trade_Main".
            return TextUtils.isEmpty(m_strExtra) ? m_strName : m_strName + m_strExtra;
        }

        public void setExtra(String extra) {
            m_strExtra = extra;
        }

        /**
         * Overwrites the constructor's name for all later callers of this constant, and any extra
         * is still appended after it.
         */
        public void setName(String name) {
            m_strName = name;
        }
    }

    /**
     * PhoneLogin, FDTidLogin and ThirdPartyLogin all report "Login_Main".
     */
    public enum AnalyticsEventClass {
        Register("RegisterView"),
        UserRegister("UserRegisterView"),
        School("SchoolView"),
        PhoneLogin("Login_Main"),
        FDTidLogin("Login_Main"),
        ThirdPartyLogin("Login_Main"),
        PhoneResetPassword("PhoneResetPasswordView"),
        FDTidResetPassword("FDTidResetPasswordView"),
        IM("IM");

        private String m_strName;

        AnalyticsEventClass(String name) {
            m_strName = name;
        }

        public String getName() {
            return m_strName;
        }
    }

    public enum AnalyticsActionClass {
        Register("Register"),
        School("School"),
        Login("Login"),
        LoginSuccess("LoginSuccess"),
        CreateLoginSuccess("CreateLoginSuccess"),
        ResetPassword("ResetPassword");

        private String m_strName;

        AnalyticsActionClass(String name) {
            m_strName = name;
        }

        public String getName() {
            return m_strName;
        }
    }

    public enum SymbolStale {
        OPEN (0),
        CLOSE (1);

        protected int m_value;

        SymbolStale(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }

        /**
         * Only 1 maps to CLOSE. Any other value, such as 0, 5 or a negative number, yields OPEN.
         */
        public static SymbolStale getStale(int value) {
            SymbolStale stale = OPEN;

            switch (value) {
                case 1: {
                    stale = CLOSE;
                }
                break;
            }

            return stale;
        }
    }

    public enum SymbolStatus {
        GENERAL (0),    //正常合约
        HALT_BUT_CANCEL(8),    //暂停交易,可撤单
        HALT (9),        //暂停交易,不可撤单
        NOT_READY (99);

        protected int m_value;

        SymbolStatus(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }

        /**
         * 8, 9 and 99 map to their constants. Any other value, for example 3, falls back to
         * GENERAL.
         */
        public static SymbolStatus getStatus(int value) {
            SymbolStatus status = GENERAL;

            switch (value) {
                case 8: {
                    status = HALT_BUT_CANCEL;
                }
                break;
                case 9: {
                    status = HALT;
                }
                break;
                case 99: {
                    status = NOT_READY;
                }
                break;
            }

            return status;
        }
    }

    public enum EnableLog {
        Off(0),
        On(1);

        int m_value;

        EnableLog(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }

    public enum Quote_SnapShot {
        REALTIME(0),
        NORMAL(1),
        SAVING(2);
        protected int m_value;

        Quote_SnapShot(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }

    //enum for color
    public enum ColorDef {
        /**
         * Each constant holds a colour resource id, except NONE, which holds 0. UP_LIMIT,
         * DOWN_LIMIT and EVEN share sys_even, and CLOSE and HALT_BG share sys_grey. SerializedName
         * makes Gson read and write each constant by the given name.
         */
        @SerializedName("NONE")NONE(0),
        @SerializedName("UP")UP(R.color.sys_up),
        @SerializedName("UP_LIMIT")UP_LIMIT(R.color.sys_even),
        @SerializedName("EVEN")EVEN(R.color.sys_even),
        @SerializedName("DOWN")DOWN(R.color.sys_down),
        @SerializedName("DOWN_LIMIT")DOWN_LIMIT(R.color.sys_even),
        @SerializedName("CLOSE")CLOSE(R.color.sys_grey),
        @SerializedName("VOLUME")VOLUME(R.color.sys_volume),
        @SerializedName("HALT")HALT(R.color.sys_halt),
        @SerializedName("SYS_BG")SYS_BG(R.color.sys_bg),
        @SerializedName("HALT_BG")HALT_BG(R.color.sys_grey),
        @SerializedName("BUY")BUY(R.color.sys_buy),
        @SerializedName("SELL")SELL(R.color.sys_sell);

        private int m_nColorRes;

        ColorDef(int res) {
            m_nColorRes = res;
        }

        public int getColor() {

            int nColorRes = m_nColorRes;

            AppSettings.ColorScheme currentColorSetting = BaseApplication.getInstance().getColorSetting();
            // Under any other scheme, every constant keeps its own resource. For example, under
            // GREENUP_REDDOWN, UP resolves sys_down and BUY resolves sys_sell.
            if (currentColorSetting == AppSettings.ColorScheme.GREENUP_REDDOWN) {
                // swap up/down and buy/sell colours for this scheme
                if (this == AppDefine.ColorDef.UP) {
                    // Reads the partner constant's field directly, so the result is always the
                    // declared resource and never one that has already been swapped.
                    nColorRes = AppDefine.ColorDef.DOWN.m_nColorRes;
                } else if (this == AppDefine.ColorDef.DOWN) {
                    nColorRes = AppDefine.ColorDef.UP.m_nColorRes;
                } else if (this == AppDefine.ColorDef.BUY) {
                    nColorRes = AppDefine.ColorDef.SELL.m_nColorRes;
                } else if (this == AppDefine.ColorDef.SELL) {
                    nColorRes = AppDefine.ColorDef.BUY.m_nColorRes;
                }
            }

            // If getColorRes throws, the exception is dropped and the resource id is returned as
            // it is, so callers can receive either form of value.
            try {
                nColorRes = CommonUtils.getColorRes(nColorRes);
            } catch (Exception ex) {
            }

            return nColorRes;
        }
    }

    public enum MergeMode {
        INSERT,
        DELETE,
        UPDATE,
        APPEND,
        IGNORE
    }

    public enum UpdateMode {
        REFRESH,
        INSERT,
        DELETE,
        UPDATE,
        REPLACE,
        IGNORE,
        CLEAR
    }

    public enum QueryPeroid {
        QRY_1W('0'),
        QRY_1M('1'),
        QRY_3M('2'),
        QRY_6M('3'),
        QRY_1Y('4'),
        QUR_ALL('5');

        protected char m_value;

        QueryPeroid(char value) {
            m_value = value;
        }

        /**
         * For example, QRY_3M.ToString() returns "2". This method is separate from Enum.toString,
         * which still returns the constant's name.
         */
        public String ToString() {
            return String.valueOf(m_value);
        }

        public char getValue() {
            return m_value;
        }

        /**
         * An unknown char such as '9' yields QRY_1W, the same result as '0'.
         */
        public static QueryPeroid getQueryPeroid(char value) {
            QueryPeroid peroid = QRY_1W;
            switch (value) {
                case '0':
                    peroid = QRY_1W;
                    break;
                case '1':
                    peroid = QRY_1M;
                    break;
                case '2':
                    peroid = QRY_3M;
                    break;
                case '3':
                    peroid = QRY_6M;
                    break;
                case '4':
                    peroid = QRY_1Y;
                    break;
                case '5':
                    peroid = QUR_ALL;
                    break;
            }
            return peroid;
        }
    }

    public enum SymType{
        NA(""),
        FX("FX"),
        F("F"),
        S("S"),
        I("I");

        /**
         * Maps each code string to its constant and is filled once by the static block below.
         */
        private static HashMap<String, SymType> m_map = new HashMap<String, SymType>();

        static {
            // Static initializers run in textual order, so this runs after every constant and
            // m_map exist. Moving the map's declaration below this block would leave it null here.
            SymType allType[] = SymType.values();
            for (SymType item : allType) {
                m_map.put(item.getValue(), item);
            }
        }

        protected String m_strType;

        SymType(String str) {
            m_strType = str;
        }

        public String getValue() {
            return m_strType;
        }

        /**
         * Uses an exact, case-sensitive match. Null, or a string not in the map such as "fx",
         * yields NA.
         */
        public static SymType getSymType(String type) {
            SymType symType = NA;
            if (type != null) {
                symType = m_map.get(type);
                if (symType == null) {
                    symType = NA;
                }
            }
            return symType;
        }
    }

    public enum SymExchange{
        NA(""),
        DCE("DCE"),
        CZC("CZC"),
        SHF("SHF"),
        CF("CF");

        /**
         * Filled the same way as SymType's map, from each constant's exchange string.
         */
        private static HashMap<String, SymExchange> m_map = new HashMap<String, SymExchange>();

        static {
            SymExchange allExchange[] = SymExchange.values();
            for (SymExchange item : allExchange) {
                m_map.put(item.getValue(), item);
            }
        }

        protected String m_strExchange;

        SymExchange(String str) {
            m_strExchange = str;
        }

        public String getValue() {
            return m_strExchange;
        }

        /**
         * Same fallback as SymType: null or an unmatched string such as "dce" yields NA.
         */
        public static SymExchange getExchange(String exchange) {
            SymExchange symExchange = NA;
            if (exchange != null) {
                symExchange = m_map.get(exchange);
                if (symExchange == null) {
                    symExchange = NA;
                }
            }
            return symExchange;
        }
    }

    public enum SymSection{
        NA(""),
        FI("FI"),
        FC("FC");

        /**
         * Filled the same way as SymType's map, from each constant's section string.
         */
        private static HashMap<String, SymSection> m_map = new HashMap<String, SymSection>();

        static {
            SymSection allSec[] = SymSection.values();
            for (SymSection item : allSec) {
                m_map.put(item.getValue(), item);
            }
        }

        protected String m_strSection;

        SymSection(String str) {
            m_strSection = str;
        }

        public String getValue() {
            return m_strSection;
        }

        /**
         * Same fallback as SymType: null or an unmatched string yields NA.
         */
        public static SymSection getSection(String section) {
            SymSection symType = NA;
            if (section != null) {
                symType = m_map.get(section);
                if (symType == null) {
                    symType = NA;
                }
            }
            return symType;
        }
    }

    public enum OrderType{

    }

    //0：准备结算状态；1：已结算
    public enum SettlementStatus{
        FINISH(1),
        NORMAL(0);
        protected int m_value;

        SettlementStatus(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }

        /**
         * Only 1 maps to FINISH; 0 and every other value yield NORMAL.
         */
        public static SettlementStatus getStatus(int value) {
            SettlementStatus status = NORMAL;
            switch (value) {
                case 1:
                    status = FINISH;
                    break;
            }

            return status;
        }
    }

    /**
     * Each constant carries a one-char code, an environment string and a display label. Apart from
     * AUTO, the environment string equals the name of the matching APP_Environment constant.
     */
    public enum ConnectEnv{
        AUTO('A', "AUTO", "AUTO"),
        DEV('D', APP_Environment.DEV.toString(), "DEV"),
        TEST('T', APP_Environment.TEST.toString(), "TEST"),
        UAT('C', APP_Environment.UAT.toString(), "UAT"),
        PROD('P', APP_Environment.PROD.toString(), "PROD");

        protected char m_value;
        protected String m_strEnv;
        protected String m_strDisplay;

        ConnectEnv(char value, String Env, String DisplayEnv) {
            m_value = value;
            m_strEnv = Env;
            m_strDisplay = DisplayEnv;
        }

        public String getEnv() {
            return m_strEnv;
        }

        public char getValue() {
            return m_value;
        }

        /**
         * Among the declared constants, only PROD's code 'P' gives true.
         */
        public boolean isProd() {
            return (m_value == 'P' || m_value == 'Q') ? true : false;
        }

        public String getDisplay() {
            return m_strDisplay;
        }

        /**
         * env must not be null, because equals is called on it. Only the exact names "DEV",
         * "TEST", "UAT" and "PROD" match; anything else, including "AUTO" or "dev", yields AUTO.
         */
        public static ConnectEnv getConnectEnv(String env) {
            ConnectEnv value = AUTO;
            if (env.equals(APP_Environment.DEV.toString())) {
                value = DEV;
            } else if (env.equals(APP_Environment.TEST.toString())) {
                value = TEST;
            } else if (env.equals(APP_Environment.UAT.toString())) {
                value = UAT;
            } else if (env.equals(APP_Environment.PROD.toString())) {
                value = PROD;
            }
            return value;
        }
    }

    public enum APP_Environment {
        DEV,
        TEST,
        UAT,
        PROD
    }

    public enum BundleEnv {
        AUTO,
        DEV,
        TEST,
        UAT,
        PROD
    }
}
