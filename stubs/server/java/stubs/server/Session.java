/* Local stand-in for the app's servers (stubs/, see README): one client connection on a TCP listener. */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pkt.cutter.BinPacketCutter;
import pkt.java.BasePacket;
import pkt.java.CutErrorPacket;
import pkt.java.InterfacePacket;
import pkts.AlivePacket;
import pkts.AliveStatusPacket;
import pkts.ConnectChallengePacket;
import pkts.ConnectPacket;
import pkts.ConnectResponsePacket;
import pkts.ConnectStatusPacket;
import pkts.DisconnectUpdatePacket;
import pkts.EncryptPacket;
import pkts.GetQuotePacket;
import pkts.LookupSymbolPacket;
import pkts.MarketStatusUpdatePacket;
import pkts.QuoteUpdatePacket;
import pkts.RefreshUnionTokenPacket;
import pkts.ResumePacket;
import pkts.ResumeStatusPacket;
import pkts.SubscribeQuotePacket;
import pkts.SubscribeStatusPacket;
import pkts.SuspendPacket;
import pkts.SymbolListUpdatePacket;
import pkts.TokenUpdatePacket;
import pkts.UnionLoginPacket;
import pkts.UnionTokenLoginPacket;
import pkts.UnionTokenUpdatePacket;
import pkts.UserLogoutPacket;
import pkts.UserUpdatePacket;

/**
 * One client connection: handshake (Connect -> ConnectChallenge -> RSA ConnectResponse ->
 * ConnectStatus with a fresh AES key), keep-alive, suspend/resume, and the requests of its role:
 * the login gateway (UnionLogin, RefreshUnionToken, UserLogout) or a market
 * server (UnionTokenLogin, LookupSymbol, SubscribeQuote, GetQuote, quote pushes).
 */
public class Session implements Runnable, MarketBook.Listener {

    /**
     * The requests of one area (one handler file each); a new set per connection. handle answers
     * the packet and returns true, or returns false when the packet is not of its area.
     */
    public interface Handler {
        boolean handle(Session session, BasePacket p) throws Exception;
    }

    /** Server time zone: times sent as yyyyMMdd-HHmmss in this zone. */
    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    /** Error code and text of a refused UnionLogin (no such user or wrong password). */
    public static final String ERR_BAD_LOGIN = "LGW401";
    public static final String MSG_BAD_LOGIN = "Incorrect user ID or password";

    /** Quote field ids pushed per subscription type (SubscribeQuote fs). */
    static final Map<Integer, Set<Integer>> FIELDS = new HashMap<Integer, Set<Integer>>();

    static {
        FIELDS.put(1, new LinkedHashSet<Integer>(Arrays.asList(31, 140, 1025, 332, 333, 14, 20011, 20004, 20005, 20029)));
        FIELDS.put(2, new LinkedHashSet<Integer>(Arrays.asList(132, 133, 134, 135)));
        Set<Integer> depth = new LinkedHashSet<Integer>();
        for (int i = 20101; i <= 20120; i++) {
            depth.add(i);
        }
        FIELDS.put(3, depth);
        FIELDS.put(4, depth);
    }

    private final TcpServer mServer;
    private final Socket mSocket;
    private final BinPacketCutter mCutter = new BinPacketCutter();
    private final MarketBook mBook;
    private OutputStream mOut;
    private byte[] mChallenge;
    private SecretKeySpec mAesKey;
    private volatile boolean mReady;
    private volatile boolean mSuspended;
    private volatile ServerState.User mUser;
    private volatile String mTrader;
    /** Quote pushes at most this often per refresh mode (ConnectResponse snapshot): real time, normal, saving. */
    static final long[] PUSH_MS = {0, 3000, 10000};

    private volatile int mSnapshot;
    /** Symbols moved since the last push. */
    private final Set<MarketBook.Instrument> mMoved = new LinkedHashSet<MarketBook.Instrument>();
    private long mLastPush;
    /** Subscribed symbols per subscription type. */
    private final Map<Integer, Set<String>> mSubs = new HashMap<Integer, Set<String>>();
    /** The area handlers of the role: the login gateway's or a market server's. */
    private final List<Handler> mHandlers;

    Session(TcpServer server, Socket socket) {
        mServer = server;
        mSocket = socket;
        mBook = server.mState.book(server.mRole);
        mHandlers = mBook == null
                ? Arrays.<Handler>asList(new LoginAccounts(), new LoginFavorites())
                : Arrays.<Handler>asList(new MarketQuotes(), new MarketTrading(), new MarketBroker());
        server.mState.sessions.add(this);
    }

    public ServerState state() {
        return mServer.mState;
    }

    /** The market's book, or null on the login gateway. */
    public MarketBook book() {
        return mBook;
    }

    /** LOGIN or the market code. */
    public String role() {
        return mServer.mRole;
    }

    public ScheduledExecutorService scheduler() {
        return mServer.mScheduler;
    }

    /** The logged-in user of this connection, or null. */
    public ServerState.User user() {
        return mUser;
    }

    public void setUser(ServerState.User user) {
        mUser = user;
    }

    @Override
    public void run() {
        try {
            mOut = mSocket.getOutputStream();
            InputStream in = mSocket.getInputStream();
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                mCutter.putData(buf, n);
                for (BasePacket p : mCutter.cut()) {
                    handle(p, false);
                }
            }
        } catch (Exception e) {
            if (!mSocket.isClosed()) {
                Main.log(mServer.mRole, "connection ended: " + e);
            }
        } finally {
            close();
        }
    }

    void close() {
        mServer.mState.sessions.remove(this);
        if (mBook != null) {
            mBook.removeListener(this);
        }
        mServer.remove(this);
        try {
            mSocket.close();
        } catch (IOException e) {
        }
    }

    public void send(BasePacket p) {
        try {
            byte[] frame = new InterfacePacket(1, 0, p).toBinary();
            if (frame == null) {
                Main.log(mServer.mRole, "cannot encode " + p.getClass().getSimpleName());
                return;
            }
            synchronized (this) {
                mOut.write(frame);
                mOut.flush();
            }
        } catch (Exception e) {
            Main.log(mServer.mRole, "send failed: " + e);
            close();
        }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss");
        f.setTimeZone(ZONE);
        return f.format(new Date());
    }

    static int today() {
        return Integer.parseInt(now().substring(0, 8));
    }

    /**
     * encrypted: the packet came out of an RSA EncryptPacket (proof that the client holds the key).
     */
    void handle(BasePacket p, boolean encrypted) throws Exception {
        if (p == null) {
            return;
        }
        if (p instanceof CutErrorPacket) {
            Main.log(mServer.mRole, "bad frame: " + ((CutErrorPacket) p).getMsg());
            return;
        }
        Main.log(mServer.mRole, "<- " + p.getClass().getSimpleName());
        if (p instanceof EncryptPacket) {
            EncryptPacket e = (EncryptPacket) p;
            if (e.m_t == pkt.enums.CipherType.AES.getCode()) {
                handle(mAesKey == null ? null : BasePacket.decryptAES(mAesKey, Packets.AES_IV, e, true), false);
            } else {
                handle(decryptRsa(e), true);
            }
        } else if (p instanceof ConnectPacket) {
            mReady = false;
            mChallenge = mServer.mState.randomBytes(16);
            send(new ConnectChallengePacket(((ConnectPacket) p).m_seq, mChallenge));
        } else if (p instanceof ConnectResponsePacket) {
            onConnectResponse((ConnectResponsePacket) p, encrypted);
        } else if (p instanceof AlivePacket) {
            send(new AliveStatusPacket(((AlivePacket) p).m_seq, now()));
        } else if (!mReady) {
            Main.log(mServer.mRole, "ignored before the handshake: " + p.getClass().getSimpleName());
        } else if (p instanceof SuspendPacket) {
            onSuspend((SuspendPacket) p);
        } else if (p instanceof ResumePacket) {
            mSuspended = false;
            send(new ResumeStatusPacket(((ResumePacket) p).m_seq, now()));
        } else if (mBook == null) {
            handleLogin(p);
        } else {
            handleMarket(p);
        }
    }

    private void onConnectResponse(ConnectResponsePacket p, boolean encrypted) {
        if (!encrypted || mChallenge == null || !Arrays.equals(mChallenge, p.m_r)) {
            DisconnectUpdatePacket d = new DisconnectUpdatePacket();
            d.m_err = "C001";
            d.m_msg = "Handshake failed";
            send(d);
            close();
            return;
        }
        byte[] key = mServer.mState.randomBytes(16);
        mAesKey = new SecretKeySpec(key, "AES");
        ConnectStatusPacket.ExchangeTimeZones zones = new ConnectStatusPacket.ExchangeTimeZones(
                new ConnectStatusPacket.ExchangeTimeZone("HK", "Asia/Hong_Kong"),
                new ConnectStatusPacket.ExchangeTimeZone("US", "America/New_York"),
                new ConnectStatusPacket.ExchangeTimeZone("CN", "Asia/Shanghai"));
        int tdiff = ZONE.getOffset(System.currentTimeMillis()) / 3600000;
        send(new ConnectStatusPacket(p.m_seq, key, now(), tdiff, ZONE.getID(), zones));
        mSnapshot = p.m_omit_snapshot ? 0 : Math.max(0, Math.min(PUSH_MS.length - 1, p.m_snapshot));
        mReady = true;
        if (mBook != null) {
            mBook.addListener(this);
            // every trading period of the market is open
            Set<String> sessions = new LinkedHashSet<String>();
            for (String sym : mBook.symbols()) {
                sessions.add(mBook.get(sym).session);
            }
            for (String ses : sessions) {
                MarketStatusUpdatePacket m = new MarketStatusUpdatePacket();
                m.m_market = mBook.market();
                m.m_status = 2;
                m.m_tdat = String.valueOf(today());
                m.m_sesname = ses;
                Packets.omitExcept(m, "sesname");
                send(m);
            }
        }
    }

    /**
     * Stops the quote pushes; the connection is closed unless resumed within the timeout.
     */
    private void onSuspend(SuspendPacket p) {
        mSuspended = true;
        int timeout = p.m_omit_timeout || p.m_timeout <= 0 ? 60 : p.m_timeout;
        mServer.mScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                if (mSuspended) {
                    Main.log(mServer.mRole, "suspend timed out, closing");
                    close();
                }
            }
        }, timeout, TimeUnit.SECONDS);
    }

    // ---------------------------------------------------------------- login gateway

    private void handleLogin(BasePacket p) throws Exception {
        if (p instanceof UnionLoginPacket) {
            UnionLoginPacket u = (UnionLoginPacket) p;
            ServerState.User user = mServer.mState.findUser(u.m_user, u.m_omit_login_type ? 0 : u.m_login_type);
            if (user == null || !user.password.equals(u.m_pwd)) {
                UnionTokenUpdatePacket r = new UnionTokenUpdatePacket();
                r.m_seq = u.m_seq;
                r.m_err = ERR_BAD_LOGIN;
                r.m_msg = MSG_BAD_LOGIN;
                r.m_new_user = 0;
                Packets.omitExcept(r, "err", "msg");
                send(r);
                return;
            }
            mUser = user;
            send(tokenUpdate(u.m_seq, user));
        } else if (p instanceof RefreshUnionTokenPacket) {
            int seq = ((RefreshUnionTokenPacket) p).m_seq;
            if (mUser == null) {
                TokenUpdatePacket t = new TokenUpdatePacket();
                t.m_seq = seq;
                t.m_err = "O008";
                t.m_msg = "Not logged in";
                Packets.omitExcept(t, "seq", "err", "msg");
                send(t);
            } else {
                send(tokenUpdate(seq, mUser));
            }
        } else if (p instanceof UserLogoutPacket) {
            sendLogout();
        } else {
            delegate(p);
        }
    }

    private UnionTokenUpdatePacket tokenUpdate(int seq, ServerState.User user) {
        UnionTokenUpdatePacket r = new UnionTokenUpdatePacket();
        r.m_seq = seq;
        r.m_new_user = 0;
        r.m_user = user.id;
        for (ServerState.Token t : mServer.mState.issueTokens(user).values()) {
            UnionTokenUpdatePacket.UnionToken ut = new UnionTokenUpdatePacket.UnionToken();
            ut.m_market = t.market;
            ut.m_token = t.value;
            ut.m_level = "SIM";
            Packets.omitExcept(ut, "level");
            r.m_tokens.add(ut);
        }
        Packets.omitExcept(r, "user");
        return r;
    }

    /**
     * The logout names the user only for a trader login (the app then drops that trader's accounts);
     * the app reads no user on other logouts.
     */
    private void sendLogout() {
        mUser = null;
        UserUpdatePacket u = new UserUpdatePacket();
        u.m_type = 3;
        u.m_user = mTrader;
        Packets.omitExcept(u, mTrader == null ? new String[0] : new String[] {"user"});
        mTrader = null;
        send(u);
    }

    /** The SC trader account this connection logged in with (MarketBroker), or null. */
    public String trader() {
        return mTrader;
    }

    public void setTrader(String trader) {
        mTrader = trader;
    }

    // ---------------------------------------------------------------- market server

    private void handleMarket(BasePacket p) throws Exception {
        if (p instanceof UnionTokenLoginPacket) {
            ServerState.Token token = mServer.mState.findToken(((UnionTokenLoginPacket) p).m_token);
            UserUpdatePacket u = new UserUpdatePacket();
            u.m_type = 2;
            if (token == null || !token.market.equals(mBook.market())) {
                u.m_err = "LGW504";
                u.m_msg = "Login expired, please log in again";
                Packets.omitExcept(u, "err", "msg");
            } else {
                mUser = token.user;
                ServerState.Account account = mUser.accounts.get(mBook.market());
                u.m_user = mUser.id;
                u.m_name = mUser.name;
                u.m_email = mUser.email;
                u.m_def = account.id;
                u.m_utype = 0;
                UserUpdatePacket.Account a = new UserUpdatePacket.Account();
                a.m_id = account.id;
                a.m_ct = account.currency;
                u.m_data.add(a);
                // SC: the account under the market code (A shares) and the SG one (HK and US stocks)
                String sg = "SC".equals(mBook.market()) ? TradingBook.sgId(mUser) : null;
                if (sg != null) {
                    u.m_defaultAccounts.add(new UserUpdatePacket.DefaultAccount("SC", account.id));
                    u.m_defaultAccounts.add(new UserUpdatePacket.DefaultAccount("SG", sg));
                }
                Packets.omitExcept(u, "user", "name", "email", "def", "utype", "data", sg == null ? "" : "defaultAccounts");
            }
            send(u);
        } else if (p instanceof UserLogoutPacket) {
            sendLogout();
        } else if (p instanceof LookupSymbolPacket) {
            LookupSymbolPacket l = (LookupSymbolPacket) p;
            SymbolListUpdatePacket r = new SymbolListUpdatePacket();
            r.m_market = mBook.market();
            r.m_type = 3;
            r.m_txid = l.m_txid;
            r.m_qtype = l.m_qtype;
            for (LookupSymbolPacket.Symbols s : l.m_data) {
                MarketBook.Instrument ins = mBook.get(s.m_sym);
                if (ins != null) {
                    r.m_data.add(symbol(ins));
                }
            }
            Packets.omitExcept(r, "data", "qtype");
            send(r);
        } else if (p instanceof SubscribeQuotePacket) {
            onSubscribe((SubscribeQuotePacket) p);
        } else if (p instanceof GetQuotePacket) {
            for (String sym : ((GetQuotePacket) p).m_id.split(";")) {
                MarketBook.Instrument ins = mBook.get(sym);
                if (ins != null) {
                    send(quote(ins, null));
                }
            }
        } else {
            delegate(p);
        }
    }

    private void delegate(BasePacket p) throws Exception {
        for (Handler h : mHandlers) {
            if (h.handle(this, p)) {
                return;
            }
        }
        Main.log(mServer.mRole, "unhandled " + p.getClass().getSimpleName());
    }

    static SymbolListUpdatePacket.Symbols symbol(MarketBook.Instrument ins) {
        SymbolListUpdatePacket.Symbols s = new SymbolListUpdatePacket.Symbols();
        s.m_sym = ins.sym;
        s.m_en_name = ins.enName;
        s.m_cn_name = ins.cnName;
        s.m_tw_name = ins.cnName;
        // futures trade in whole contracts (lot 1) of the table's size, their money per point (ppu)
        boolean futures = ins.sym.endsWith(".FC");
        s.m_lotsz = futures ? 1 : ins.lotSize;
        s.m_ppu = ins.lotSize;
        s.m_decimal = ins.decimals;
        s.m_trdable = "1";
        s.m_sesname = ins.session;
        s.m_ticktable = tickTable(ins.decimals);
        // and their section, the China futures market's (FC), whose default quantity the ticket reads
        s.m_section = "FC";
        Packets.omitExcept(s, "cn_name", "tw_name", "lotsz", "decimal", "trdable", "ticktable", futures ? "ppu" : "", futures ? "section" : "");
        return s;
    }

    /** The tick table key of symbols with the given decimals (MarketQuotes sends the tables). */
    static String tickTable(int decimals) {
        return "T" + decimals;
    }

    /**
     * id: "*;A;B;" replaces the set of this type by A, B; "-X;" removes X; plain entries add.
     */
    private void onSubscribe(SubscribeQuotePacket p) {
        int type = p.m_omit_fs ? 1 : p.m_fs;
        Set<String> added = new LinkedHashSet<String>();
        synchronized (mSubs) {
            Set<String> set = mSubs.get(type);
            if (set == null) {
                set = new LinkedHashSet<String>();
                mSubs.put(type, set);
            }
            for (String item : (p.m_omit_id || p.m_id == null ? "" : p.m_id).split(";")) {
                if (item.equals("*")) {
                    set.clear();
                } else if (item.startsWith("-")) {
                    set.remove(item.substring(1));
                } else if (!item.isEmpty() && mBook.get(item) != null && set.add(item)) {
                    added.add(item);
                }
            }
        }
        SubscribeStatusPacket s = new SubscribeStatusPacket();
        s.m_seq = p.m_seq;
        Packets.omitExcept(s);
        send(s);
        for (String sym : added) {
            send(quote(mBook.get(sym), FIELDS.get(type)));
        }
    }

    /**
     * A QuoteUpdate of the symbol with the given fields (all fields when null).
     */
    static QuoteUpdatePacket quote(MarketBook.Instrument ins, Set<Integer> fields) {
        QuoteUpdatePacket q = new QuoteUpdatePacket();
        q.m_id = ins.sym;
        q.m_tdate = today();
        for (Map.Entry<Integer, String> e : ins.fields().entrySet()) {
            if (fields == null || fields.contains(e.getKey())) {
                q.m_d.put(e.getKey(), e.getValue());
            }
        }
        q.m_stale = 0;
        q.m_status = 0;
        Packets.omitExcept(q, "id", "tdate", "d", "stale", "status");
        return q;
    }

    @Override
    public void onQuotes(MarketBook book, List<MarketBook.Instrument> changed) {
        if (!mReady || mSuspended) {
            return;
        }
        List<MarketBook.Instrument> due;
        synchronized (mMoved) {
            mMoved.addAll(changed);
            long now = System.currentTimeMillis();
            if (now - mLastPush < PUSH_MS[mSnapshot]) {
                return;
            }
            mLastPush = now;
            due = new java.util.ArrayList<MarketBook.Instrument>(mMoved);
            mMoved.clear();
        }
        for (MarketBook.Instrument ins : due) {
            Set<Integer> fields = new LinkedHashSet<Integer>();
            synchronized (mSubs) {
                for (Map.Entry<Integer, Set<String>> e : mSubs.entrySet()) {
                    if (e.getValue().contains(ins.sym) && FIELDS.containsKey(e.getKey())) {
                        fields.addAll(FIELDS.get(e.getKey()));
                    }
                }
            }
            if (!fields.isEmpty()) {
                send(quote(ins, fields));
            }
        }
    }

    // ---------------------------------------------------------------- crypto

    /**
     * The client encrypts with its private key (RSA/ECB/PKCS1Padding, block by block: pkt.cipher.Alg);
     * decrypted here block by block with the public key.
     */
    private BasePacket decryptRsa(EncryptPacket e) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, mServer.mPublicKey);
        int block = (((java.security.interfaces.RSAKey) mServer.mPublicKey).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (int i = 0; i < e.m_p.length; i += block) {
            bo.write(c.doFinal(e.m_p, i, Math.min(block, e.m_p.length - i)));
        }
        return BasePacket.fromMsgPack(bo.toByteArray());
    }
}
