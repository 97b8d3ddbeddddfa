/* Local stand-in for the app's servers (stubs/, see README): users, tokens and accounts kept by the servers. */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared by the local login, market and web servers: users (seeded from users.tsv), one
 * account per user and market, and the tokens the login server issues (one per user and market).
 */
public class ServerState {

    /** Markets served, in the order the client sorts them. */
    public static final String[] MARKETS = {"SC", "FC", "FX"};

    /** A token stays valid this long after it is issued. */
    public static final long TOKEN_LIFETIME_MS = 24L * 3600 * 1000;

    public static class Account {
        public final String id;
        public final String market;
        public final String currency;
        /** The cash the account started with (and returns to on a reset). */
        public final double startCash;
        public double cash;

        Account(String id, String market, String currency, double cash) {
            this.id = id;
            this.market = market;
            this.currency = currency;
            this.startCash = cash;
            this.cash = cash;
        }
    }

    /** Fuel to coins: fuel a user must hold to convert, fuel per coin, fuel kept back, the most fuel a user holds (the app's fuelData). */
    public static final int FUEL_CAN_CHANGE_LIMIT = 60;
    public static final int FUEL_CHANGE_COIN_QUANTITY = 10;
    public static final int FUEL_HOLD = 50;
    public static final int FUEL_MAX_LIMIT = 1000;

    public static class User {
        public final String id;
        public String password;
        public String name;
        public String email;
        public String phone;
        public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
        public final Map<String, List<String>> favorites = new ConcurrentHashMap<String, List<String>>();
        /** Wallet: coins (spent on resets and assistant features) and fuel (converted to coins). */
        public double coins = 1000;
        public double fuel = 200;
        /** Profile fields set through the web server's setUserProfile, under the names the app's SocialUser reads (sex, bio, country, servingUrl ...). */
        public final Map<String, String> profile = new ConcurrentHashMap<String, String>();
        /** Id of the user whose referral code this user gave (web server's setReferralCode), or null. */
        public volatile String referredBy;
        /** The user's WeChat/QQ ids (as the login gateway's UnionCreateLogin names them). */
        public final java.util.Set<String> thirdPartyIds = ConcurrentHashMap.newKeySet();
        /** Ids of the users this user follows. */
        public final java.util.Set<String> following = ConcurrentHashMap.newKeySet();
        /** Identity codes joined as the profile's identifyAll carries them ("08" = moderator; users.tsv column 6). */
        public String identifyAll = "";
        /** Banned by a moderator (the profile's terminated). */
        public volatile boolean terminated;

        User(String id, String password, String name, String email, String phone) {
            this.id = id;
            this.password = password;
            this.name = name;
            this.email = email;
            this.phone = phone;
        }
    }

    public static class Token {
        public final String value;
        public final User user;
        public final String market;
        public final long expiry;

        Token(String value, User user, String market, long expiry) {
            this.value = value;
            this.user = user;
            this.market = market;
            this.expiry = expiry;
        }

        public boolean isValid() {
            return System.currentTimeMillis() < expiry;
        }
    }

    /** Where the servers' notices to a user go (trade fills, price alerts, contests): the IM server. */
    public interface NoticeSink {
        /** kind: "trade", "price" or "contest"; data: the notice's fields as the app reads them. */
        void notice(String userId, String kind, Map<String, Object> data);
    }

    public volatile NoticeSink notices;

    public void notice(String userId, String kind, Map<String, Object> data) {
        NoticeSink sink = notices;
        if (sink != null) {
            sink.notice(userId, kind, data);
        }
    }

    /** Phone numbers (digits only) whose SMS code the web server accepted, with the time: the login gateway's proof for a password reset by phone. */
    public final Map<String, Long> verifiedPhones = new ConcurrentHashMap<String, Long>();

    /** The IM area's state (IM tokens, groups, chat rooms, history), shared by WebIm and ImServer. */
    public final ImData im;

    /** Open connections of the login and market servers (to reach a user's sessions). */
    public final List<Session> sessions = new java.util.concurrent.CopyOnWriteArrayList<Session>();

    private final Map<String, User> mUsers = new ConcurrentHashMap<String, User>();
    private final Map<String, Token> mTokens = new ConcurrentHashMap<String, Token>();
    private final Map<String, MarketBook> mBooks = new LinkedHashMap<String, MarketBook>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextAccount = 100001;

    public ServerState(File dataDir, long seed) throws IOException {
        im = new ImData(dataDir);
        for (String market : MARKETS) {
            mBooks.put(market, new MarketBook(market, seed));
        }
        for (String line : Files.readAllLines(new File(dataDir, "symbols.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 8 || !mBooks.containsKey(f[0])) {
                continue;
            }
            mBooks.get(f[0]).addInstrument(f[1], f[2], f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                    Double.parseDouble(f[6]), f[7]);
        }
        for (String line : Files.readAllLines(new File(dataDir, "users.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 2) {
                continue;
            }
            User user = addUser(f[0], f[1], f.length > 2 ? f[2] : f[0], f.length > 3 ? f[3] : "", f.length > 4 ? f[4] : "");
            user.identifyAll = f.length > 5 ? f[5] : "";
            if (f.length > 6) {
                // the markets column keeps only the user's enabled markets
                user.accounts.keySet().retainAll(java.util.Arrays.asList(f[6].split(",")));
            }
        }
    }

    public synchronized User addUser(String id, String password, String name, String email, String phone) {
        User user = new User(id.toLowerCase(Locale.ROOT), password, name, email, phone);
        for (String market : MARKETS) {
            String currency = "FX".equals(market) ? "USD" : "SC".equals(market) ? "HKD" : "CNY";
            double cash = "FX".equals(market) ? 100000 : 1000000;
            user.accounts.put(market, new Account(market + (mNextAccount++), market, currency, cash));
            // the favorites start as the whole symbol table of the market
            user.favorites.put(market, new ArrayList<String>(mBooks.get(market).symbols()));
        }
        mUsers.put(user.id, user);
        return user;
    }

    public User user(String id) {
        return id == null ? null : mUsers.get(id.toLowerCase(Locale.ROOT));
    }

    public java.util.Collection<User> users() {
        return mUsers.values();
    }

    public MarketBook book(String market) {
        return mBooks.get(market);
    }

    public Iterable<MarketBook> books() {
        return mBooks.values();
    }

    /**
     * loginType 1 looks the user up by e-mail, 2 by phone (with or without the leading "+"), anything else by id (lower case).
     */
    public User findUser(String login, int loginType) {
        if (login == null) {
            return null;
        }
        if (loginType == 1 || loginType == 2) {
            for (User u : mUsers.values()) {
                if (loginType == 1 ? login.equalsIgnoreCase(u.email) : login.replace("+", "").equals(u.phone.replace("+", ""))) {
                    return u;
                }
            }
            return null;
        }
        return mUsers.get(login.toLowerCase(Locale.ROOT));
    }

    /**
     * Issues a fresh token for every market of the user. Older tokens stay valid until they expire.
     */
    public Map<String, Token> issueTokens(User user) {
        Map<String, Token> tokens = new LinkedHashMap<String, Token>();
        long expiry = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        for (String market : user.accounts.keySet()) {
            byte[] raw = new byte[16];
            mRandom.nextBytes(raw);
            StringBuilder sb = new StringBuilder();
            for (byte b : raw) {
                sb.append(String.format("%02x", b));
            }
            Token token = new Token(sb.toString(), user, market, expiry);
            mTokens.put(token.value, token);
            tokens.put(market, token);
        }
        return tokens;
    }

    /**
     * The token if known and not expired, else null.
     */
    public Token findToken(String value) {
        Token token = value == null ? null : mTokens.get(value);
        return token != null && token.isValid() ? token : null;
    }

    public byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        mRandom.nextBytes(b);
        return b;
    }
}
