/* Local stand-in for the app's servers (stubs/, see README): the simulation account of one user on one market (cash, orders, positions, P&L, settings) and its fills on the price walk. */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import pkt.java.BasePacket;
import pkts.AccountSettingPacket;
import pkts.AccountSettingUpdatePacket;
import pkts.AccountStateUpdatePacket;
import pkts.ClosedPositionUpdatePacket;
import pkts.InstrumentPoolUpdatePacket;
import pkts.OrderUpdatePacket;
import pkts.PositionRiskControlUpdatePacket;
import pkts.ProfitUpdatePacket;

/**
 * One simulation account (ServerState.Account) with its orders and positions. Market orders fill at
 * the walk's last price; limit orders work until the walk reaches their price, stop orders until it
 * reaches their trigger; stop-loss / take-profit / trailing stops close a position when the walk
 * crosses them. Positions are netted per symbol (signed quantity, average price); the account's cash
 * is the start cash plus the realised P&L. Every change is pushed to the user's connections of the
 * market as OrderUpdate / ProfitUpdate (and ClosedPosition, InstrumentPool on SC).
 */
public class TradingBook implements MarketBook.Listener {

    /** Coin fees per feature {feature, days, coins}: 0 position stop loss, 1 trailing stop, 2 daily stop loss, 3 trading mode, 5 account reset. */
    static final int[][] FEES = {{0, 30, 10}, {1, 30, 10}, {2, 30, 10}, {3, 30, 20}, {5, 0, 1}};

    // OrderUpdate actions (type) and statuses (ostatus) as the app reads them
    static final int ACT_UPDATE = 0, ACT_ENTER = 1, ACT_AMEND = 2, ACT_CANCEL = 3, ACT_STOPLOSS = 4, ACT_GET = 5;
    static final int ST_NEW = 0, ST_FILL = 2, ST_CANCEL = 4, ST_REJECT = 8;
    static final int BUY = 1, SELL = 2;
    static final int MARKET = 1, LIMIT = 2, COMPETE = 3, COMPETE_LIMIT = 4;
    static final int STRATEGY_STOP = 2;
    static final int REASON_CLOSE = 1, REASON_STOP_LOSS = 3, REASON_TRAILING = 5;

    private static final Map<ServerState.Account, TradingBook> BOOKS = new WeakHashMap<ServerState.Account, TradingBook>();
    /** The SC trader accounts of each user, and its SG account (sgId), by id. */
    private static final Map<ServerState.User, Map<String, ServerState.Account>> TRADERS = new WeakHashMap<ServerState.User, Map<String, ServerState.Account>>();
    /** Coin ids the web account reset has issued per user, not yet spent on an AccountReset. */
    private static final Map<ServerState.User, Set<String>> RESET_COINS = new WeakHashMap<ServerState.User, Set<String>>();

    static class Order {
        String id;
        String sym;
        String time;
        int side;
        int otype;
        int strategy;
        int reason;
        int status;
        double price;
        double trigger;
        double qty;
        double cumqty;
        double avgprice;
    }

    static class Position {
        final String sym;
        double qty;
        double avg;
        double stopLoss;
        double stopWin;
        double trailing;
        int dayTrade;
        /** Best price since the position was opened (for the trailing stop). */
        double peak;

        Position(String sym) {
            this.sym = sym;
        }
    }

    /** A feature bought with coins: [start, end) as yyyyMMdd. */
    static class Subscription {
        int feature;
        String start;
        String end;
        int autoRenew;
    }

    final ServerState state;
    final ServerState.User user;
    final ServerState.Account account;
    final MarketBook book;
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final Map<String, Position> positions = new LinkedHashMap<String, Position>();
    final List<ClosedPositionUpdatePacket.Pos> closed = new ArrayList<ClosedPositionUpdatePacket.Pos>();
    final Map<Integer, Subscription> subscriptions = new LinkedHashMap<Integer, Subscription>();
    /** Trading assistant settings (AccountSetting); null = never set. */
    Double stoploss, stopWin, trailingStop, dailySl;
    Integer tradingType, noAvgDown;
    String defq2;
    /** The day (yyyyMMdd) whose settlement statement the user confirmed. */
    int settlementConfirmed;
    private int mNextId = 1;

    private TradingBook(ServerState state, ServerState.User user, ServerState.Account account) {
        this.state = state;
        this.user = user;
        this.account = account;
        this.book = state.book(account.market);
        book.addListener(this);
    }

    /** The book of the user's account on the market, or null when the user has no account there. */
    public static TradingBook of(ServerState state, ServerState.User user, String market) {
        ServerState.Account account = user == null ? null : user.accounts.get(market);
        return account == null ? null : of(state, user, account);
    }

    /** The book of the user's SC trader account (MarketBroker) or SG account: its own, opened with the start cash of the user's SC account. */
    public static TradingBook ofTrader(ServerState state, ServerState.User user, String accountId) {
        synchronized (TRADERS) {
            Map<String, ServerState.Account> mine = TRADERS.get(user);
            if (mine == null) {
                mine = new HashMap<String, ServerState.Account>();
                TRADERS.put(user, mine);
            }
            ServerState.Account sc = user.accounts.get("SC");
            if (!mine.containsKey(accountId)) {
                mine.put(accountId, new ServerState.Account(accountId, "SC", sc.currency, sc.startCash));
            }
            return of(state, user, mine.get(accountId));
        }
    }

    /** The id of the user's SC account for HK and US stocks (the app's "SG" account): the SC account's number under SG; null without SC. */
    static String sgId(ServerState.User user) {
        ServerState.Account sc = user == null ? null : user.accounts.get("SC");
        return sc == null ? null : "SG" + sc.id.substring("SC".length());
    }

    /** Whether the book keeps a pool (pool(), which names no account: the app gives it the SC account): the SC books but the SG one. */
    boolean pooled() {
        return "SC".equals(account.market) && !account.id.equals(sgId(user));
    }

    private static TradingBook of(ServerState state, ServerState.User user, ServerState.Account account) {
        synchronized (BOOKS) {
            TradingBook b = BOOKS.get(account);
            if (b == null) {
                b = new TradingBook(state, user, account);
                BOOKS.put(account, b);
            }
            return b;
        }
    }

    /** The book of the account with that id: the trader account the connection logged in with, the user's SG account or own (on any market); or null. */
    public static TradingBook ofAccount(Session session, String accountId) {
        ServerState state = session.state();
        ServerState.User user = session.user();
        if (accountId != null && (accountId.equals(session.trader()) || accountId.equals(sgId(user)))) {
            return ofTrader(state, user, accountId);
        }
        if (user != null) {
            for (ServerState.Account a : user.accounts.values()) {
                if (a.id.equals(accountId)) {
                    return of(state, user, a.market);
                }
            }
        }
        return null;
    }

    /** Issues a coin id for an account reset, paid with the reset fee; null when the coins don't reach it. */
    public static String issueResetCoin(ServerState.User user) {
        int fee = fee(5)[2];
        synchronized (user) {
            if (user.coins < fee) {
                return null;
            }
            user.coins -= fee;
        }
        String id = "RC" + System.nanoTime();
        synchronized (RESET_COINS) {
            Set<String> ids = RESET_COINS.get(user);
            if (ids == null) {
                ids = new HashSet<String>();
                RESET_COINS.put(user, ids);
            }
            ids.add(id);
        }
        return id;
    }

    static boolean spendResetCoin(ServerState.User user, String coinId) {
        synchronized (RESET_COINS) {
            Set<String> ids = RESET_COINS.get(user);
            return ids != null && coinId != null && ids.remove(coinId);
        }
    }

    static int[] fee(int feature) {
        for (int[] f : FEES) {
            if (f[0] == feature) {
                return f;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- prices and money

    double last(String sym) {
        MarketBook.Instrument ins = book.get(sym);
        synchronized (ins) {
            return ins.last;
        }
    }

    String fmt(String sym, double v) {
        return book.get(sym).fmt(v);
    }

    /** Money per unit of price per unit of quantity: futures trade in contracts of lotSize. */
    double multiplier(String sym) {
        return "FC".equals(account.market) ? book.get(sym).lotSize : 1;
    }

    /** USDxxx pairs make P&L in the quote currency: turned into USD at the price. */
    double toAccount(String sym, double money, double price) {
        return "FX".equals(account.market) && sym.startsWith("USD") ? money / price : money;
    }

    /** Margin per unit of value: FX 1 %, futures 10 %, stocks in full. */
    double marginRate() {
        return "FX".equals(account.market) ? 0.01 : "FC".equals(account.market) ? 0.1 : 1.0;
    }

    double marginOf(String sym, double qty, double price) {
        return toAccount(sym, Math.abs(qty) * price * multiplier(sym), price) * marginRate();
    }

    double urpl(Position p) {
        double last = last(p.sym);
        return toAccount(p.sym, (last - p.avg) * p.qty * multiplier(p.sym), last);
    }

    synchronized double unrealized() {
        double v = 0;
        for (Position p : positions.values()) {
            v += urpl(p);
        }
        return v;
    }

    synchronized double usedMargin() {
        double m = 0;
        for (Position p : positions.values()) {
            m += marginOf(p.sym, p.qty, p.avg);
        }
        return m;
    }

    /** Margin held by working orders that would open or add to a position. */
    synchronized double frozen() {
        double m = 0;
        for (Order o : orders.values()) {
            if (working(o) && o.reason != REASON_CLOSE) {
                m += marginOf(o.sym, o.qty - o.cumqty, o.price > 0 ? o.price : last(o.sym));
            }
        }
        return m;
    }

    synchronized double available() {
        return account.cash + unrealized() - usedMargin() - frozen();
    }

    /** The largest quantity (whole lots on SC) the account can open at the price. */
    synchronized double maxQty(String sym, int side, double price) {
        MarketBook.Instrument ins = book.get(sym);
        if (price <= 0) {
            price = last(sym);
        }
        double perUnit = marginOf(sym, 1, price);
        double qty = Math.floor(Math.max(0, available()) / perUnit);
        Position p = positions.get(sym);
        if (p != null && (side == SELL ? p.qty > 0 : p.qty < 0)) {
            qty += Math.abs(p.qty);
        } else if ("SC".equals(account.market) && side == SELL) {
            qty = 0;
        }
        if ("SC".equals(account.market)) {
            qty = Math.floor(qty / ins.lotSize) * ins.lotSize;
        }
        return qty;
    }

    static boolean working(Order o) {
        return o.status == ST_NEW || o.status == 1;
    }

    // ---------------------------------------------------------------- orders

    /**
     * Enters an order; returns the refusal text or null. A refused order is still recorded (REJECT).
     */
    synchronized Order enter(String sym, int side, int otype, double price, double qty, int strategy, double trigger,
            int reason, String txid, List<BasePacket> out) {
        Order o = new Order();
        o.id = account.id + "-" + (mNextId++);
        o.sym = sym;
        o.side = side;
        o.otype = otype;
        o.price = otype == LIMIT || otype == COMPETE_LIMIT ? price : 0;
        o.qty = qty;
        o.strategy = strategy;
        o.trigger = strategy == STRATEGY_STOP ? trigger : 0;
        o.reason = reason;
        o.time = Session.now();
        String err = check(o);
        if (err != null) {
            o.status = ST_REJECT;
            orders.put(o.id, o);
            OrderUpdatePacket u = orderUpdate(o, ACT_ENTER, txid);
            u.m_data.get(0).m_err = "T" + err.substring(0, 3);
            u.m_data.get(0).m_msg = err.substring(4);
            u.m_data.get(0).m_omit_err = false;
            u.m_data.get(0).m_omit_msg = false;
            out.add(u);
            return o;
        }
        o.status = ST_NEW;
        orders.put(o.id, o);
        out.add(orderUpdate(o, ACT_ENTER, txid));
        work(o, out);
        return o;
    }

    /** "NNN text" when the order can't be taken. */
    private String check(Order o) {
        MarketBook.Instrument ins = book.get(o.sym);
        if (ins == null) {
            return "101 Unknown symbol";
        }
        if (o.qty <= 0 || ("SC".equals(account.market) && o.qty % ins.lotSize != 0)) {
            return "102 Invalid quantity";
        }
        if ((o.otype == LIMIT || o.otype == COMPETE_LIMIT) && o.price <= 0) {
            return "103 Invalid price";
        }
        Position p = positions.get(o.sym);
        double held = p == null ? 0 : p.qty;
        double reduce = o.side == SELL ? Math.max(0, Math.min(held, o.qty)) : Math.max(0, Math.min(-held, o.qty));
        if (o.reason == REASON_CLOSE && reduce < o.qty) {
            return "104 No position to close";
        }
        if ("SC".equals(account.market) && o.side == SELL && o.qty > held) {
            return "105 Not enough shares to sell";
        }
        double price = o.price > 0 ? o.price : ins.last;
        if (o.qty > reduce && marginOf(o.sym, o.qty - reduce, price) > available()) {
            return "106 Not enough buying power";
        }
        return null;
    }

    /** Fills the order when the walk allows it. */
    private void work(Order o, List<BasePacket> out) {
        if (!working(o)) {
            return;
        }
        double last = last(o.sym);
        if (o.trigger > 0) {
            // a stop order waits for its trigger, then goes on as a market order
            if (o.side == BUY ? last < o.trigger : last > o.trigger) {
                return;
            }
            o.trigger = 0;
        }
        if (o.price > 0 && (o.side == BUY ? last > o.price : last < o.price)) {
            return;
        }
        fill(o, last, ACT_UPDATE, out);
    }

    private void fill(Order o, double price, int action, List<BasePacket> out) {
        double qty = o.qty - o.cumqty;
        o.avgprice = (o.avgprice * o.cumqty + price * qty) / o.qty;
        o.cumqty = o.qty;
        o.status = ST_FILL;
        o.time = Session.now();
        out.add(orderUpdate(o, action, null));
        Position p = positions.get(o.sym);
        if (p == null) {
            p = new Position(o.sym);
            positions.put(o.sym, p);
        }
        double signed = o.side == BUY ? qty : -qty;
        if (p.qty != 0 && Math.signum(p.qty) != Math.signum(signed)) {
            double closing = Math.min(Math.abs(p.qty), qty);
            double pl = toAccount(o.sym, (price - p.avg) * closing * Math.signum(p.qty) * multiplier(o.sym), price);
            account.cash += pl;
            ClosedPositionUpdatePacket.Pos c = new ClosedPositionUpdatePacket.Pos();
            c.m_id = o.id;
            c.m_time = o.time;
            c.m_sym = o.sym;
            c.m_pl = pl;
            c.m_buy = fmt(o.sym, o.side == BUY ? price : p.avg);
            c.m_sell = fmt(o.sym, o.side == BUY ? p.avg : price);
            c.m_qty = closing;
            c.m_acpl = account.cash - account.startCash;
            closed.add(c);
            ClosedPositionUpdatePacket cp = new ClosedPositionUpdatePacket();
            cp.m_account = account.id;
            cp.m_closedpos.add(c);
            Packets.omitExcept(cp);
            out.add(cp);
            p.qty += Math.signum(signed) * closing;
            signed -= Math.signum(signed) * closing;
        }
        if (signed != 0) {
            if (p.qty == 0) {
                p.avg = price;
                p.peak = price;
            } else {
                p.avg = (p.avg * Math.abs(p.qty) + price * Math.abs(signed)) / (Math.abs(p.qty) + Math.abs(signed));
            }
            p.qty += signed;
        }
        if (p.qty == 0) {
            p.stopLoss = 0;
            p.stopWin = 0;
            p.trailing = 0;
        }
        out.add(profit(p.sym));
        if (pooled()) {
            out.add(pool());
        }
        Map<String, Object> notice = new LinkedHashMap<String, Object>();
        String side = o.side == BUY ? "Buy" : "Sell";
        notice.put("alert", String.format(Locale.ROOT, "%s %s %s @ %s filled", side, fmtQty(o.qty), o.sym, fmt(o.sym, o.avgprice)));
        notice.put("deeplink", "portfolio/portfoliodetail?symbolid=" + o.sym);
        notice.put("msgType", 2);
        notice.put("datetime", o.time);
        notice.put("accountId", account.id);
        notice.put("orderSide", o.side);
        // names default;simplified;traditional Chinese, and "symbol,price,order number,SOLD|BOUGHT,status",
        // which the app's fill message (AlertAndTradeMsg) reads
        notice.put("prodname", book.get(o.sym).enName + ";" + book.get(o.sym).cnName + ";" + book.get(o.sym).cnName);
        notice.put("KeyValue", String.format(Locale.ROOT, "%s,%s,%s,%s,%d", o.sym, fmt(o.sym, o.avgprice),
                o.id.substring(o.id.lastIndexOf('-') + 1), o.side == SELL ? "SOLD" : "BOUGHT", o.status));
        state.notice(user.id, "trade", notice);
    }

    static String fmtQty(double q) {
        return q == Math.rint(q) ? String.valueOf((long) q) : String.valueOf(q);
    }

    /** Amends a working order; false when there is no such working order. */
    synchronized boolean amend(String id, Double price, Double qty, Double trigger, String txid, List<BasePacket> out) {
        Order o = orders.get(id);
        if (o == null || !working(o) || (qty != null && qty <= o.cumqty)) {
            return false;
        }
        if (price != null && o.price > 0) {
            o.price = price;
        }
        if (qty != null) {
            o.qty = qty;
        }
        if (trigger != null && o.trigger > 0) {
            o.trigger = trigger;
        }
        o.time = Session.now();
        out.add(orderUpdate(o, ACT_AMEND, txid));
        work(o, out);
        out.add(profit(null));
        return true;
    }

    synchronized boolean cancel(String id, String txid, List<BasePacket> out) {
        Order o = orders.get(id);
        if (o == null || !working(o)) {
            return false;
        }
        o.status = ST_CANCEL;
        o.time = Session.now();
        out.add(orderUpdate(o, ACT_CANCEL, txid));
        return true;
    }

    /** Sets a position's risk control; false when the user holds no such position. */
    synchronized boolean riskControl(String sym, double stopLoss, double stopWin, double trailing, Integer dayTrade) {
        Position p = positions.get(sym);
        if (p == null || p.qty == 0) {
            return false;
        }
        p.stopLoss = stopLoss;
        p.stopWin = stopWin;
        p.trailing = trailing;
        if (dayTrade != null) {
            p.dayTrade = dayTrade;
        }
        return true;
    }

    /** Takes the fields the request carries. */
    synchronized void setting(AccountSettingPacket p) {
        if (!p.m_omit_stoploss) {
            stoploss = p.m_stoploss;
        }
        if (!p.m_omit_stop_win) {
            stopWin = p.m_stop_win;
        }
        if (!p.m_omit_trailing_stop) {
            trailingStop = p.m_trailing_stop;
        }
        if (!p.m_omit_daily_sl) {
            dailySl = p.m_daily_sl;
        }
        if (!p.m_omit_trading_type) {
            tradingType = p.m_trading_type;
        }
        if (!p.m_omit_no_avg_down) {
            noAvgDown = p.m_no_avg_down;
        }
        if (!p.m_omit_defq2) {
            defq2 = p.m_defq2;
        }
    }

    /** Back to the start cash with no orders, positions, closed positions or risk settings. */
    synchronized void reset() {
        orders.clear();
        positions.clear();
        closed.clear();
        account.cash = account.startCash;
    }

    // ---------------------------------------------------------------- the walk

    @Override
    public void onQuotes(MarketBook b, List<MarketBook.Instrument> changed) {
        List<BasePacket> out = new ArrayList<BasePacket>();
        synchronized (this) {
            Set<String> syms = new HashSet<String>();
            for (MarketBook.Instrument ins : changed) {
                syms.add(ins.sym);
            }
            for (Order o : new ArrayList<Order>(orders.values())) {
                if (syms.contains(o.sym)) {
                    work(o, out);
                }
            }
            for (Position p : new ArrayList<Position>(positions.values())) {
                if (p.qty != 0 && syms.contains(p.sym)) {
                    checkRisk(p, out);
                }
            }
        }
        push(out);
    }

    /** Closes the position at the last price when its stop loss, take profit or trailing stop is crossed. */
    private void checkRisk(Position p, List<BasePacket> out) {
        double last = last(p.sym);
        p.peak = p.qty > 0 ? Math.max(p.peak, last) : Math.min(p.peak, last);
        double pl = urpl(p);
        double loss = p.stopLoss > 0 ? p.stopLoss : stoploss != null && stoploss > 0 ? stoploss : 0;
        double trailing = p.trailing > 0 ? p.trailing : trailingStop != null && trailingStop > 0 ? trailingStop : 0;
        int reason;
        if (loss > 0 && pl <= -loss) {
            reason = REASON_STOP_LOSS;
        } else if (p.stopWin > 0 && pl >= p.stopWin) {
            reason = REASON_CLOSE;
        } else if (trailing > 0 && (p.qty > 0 ? last <= p.peak * (1 - trailing) : last >= p.peak * (1 + trailing))) {
            reason = REASON_TRAILING;
        } else {
            return;
        }
        Order o = new Order();
        o.id = account.id + "-" + (mNextId++);
        o.sym = p.sym;
        o.side = p.qty > 0 ? SELL : BUY;
        o.otype = MARKET;
        o.qty = Math.abs(p.qty);
        o.strategy = 1;
        o.reason = reason;
        o.status = ST_NEW;
        o.time = Session.now();
        orders.put(o.id, o);
        fill(o, last, ACT_STOPLOSS, out);
    }

    /** Sends the packets to the user's connections of this market. */
    void push(List<BasePacket> out) {
        if (out.isEmpty()) {
            return;
        }
        for (Session s : state.sessions) {
            // a trader account's to the connections logged in with it (the SG account's to all the user's)
            if (s.user() == user && s.book() == book && (user.accounts.get(account.market) == account || account.id.equals(s.trader()) || account.id.equals(sgId(user)))) {
                Main.log(s.role(), "-> " + out.size() + " account updates of " + account.id);
                for (BasePacket p : out) {
                    s.send(p);
                }
            }
        }
    }

    // ---------------------------------------------------------------- packets

    OrderUpdatePacket orderUpdate(Order o, int action, String txid) {
        OrderUpdatePacket u = new OrderUpdatePacket();
        u.m_account = account.id;
        u.m_txid = txid;
        u.m_data.add(order(o, action));
        if (txid == null) {
            Packets.omitExcept(u, "account", "data");
        } else {
            Packets.omitExcept(u, "account", "data", "txid");
        }
        return u;
    }

    OrderUpdatePacket.Order order(Order o, int action) {
        OrderUpdatePacket.Order d = new OrderUpdatePacket.Order();
        d.m_id = o.id;
        d.m_type = action;
        d.m_ostatus = o.status;
        d.m_side = o.side;
        d.m_price = fmt(o.sym, o.price);
        d.m_qty = o.qty;
        d.m_cumqty = o.cumqty;
        d.m_avgprice = fmt(o.sym, o.avgprice);
        d.m_sym = o.sym;
        d.m_otype = o.otype;
        d.m_time = o.time;
        d.m_strategy = o.strategy;
        d.m_reason = o.reason;
        if (o.trigger > 0) {
            d.m_strategy_prc1 = fmt(o.sym, o.trigger);
            Packets.omitExcept(d, "id", "type", "ostatus", "side", "price", "qty", "cumqty", "avgprice", "sym", "otype",
                    "time", "strategy", "reason", "strategy_prc1");
        } else {
            Packets.omitExcept(d, "id", "type", "ostatus", "side", "price", "qty", "cumqty", "avgprice", "sym", "otype",
                    "time", "strategy", "reason");
        }
        return d;
    }

    /** All orders of the day (action GET). */
    synchronized OrderUpdatePacket allOrders() {
        OrderUpdatePacket u = new OrderUpdatePacket();
        u.m_account = account.id;
        for (Order o : orders.values()) {
            u.m_data.add(order(o, ACT_GET));
        }
        Packets.omitExcept(u, "account", "data");
        return u;
    }

    /** The account's closed positions, all of them (the app clears its list before it asks for the orders). */
    synchronized ClosedPositionUpdatePacket closedPositions() {
        ClosedPositionUpdatePacket u = new ClosedPositionUpdatePacket();
        u.m_account = account.id;
        for (ClosedPositionUpdatePacket.Pos c : closed) {
            u.m_closedpos.add(c);
        }
        Packets.omitExcept(u);
        return u;
    }

    /** The account's P&L and the position of sym (every position when sym is null). */
    synchronized ProfitUpdatePacket profit(String sym) {
        ProfitUpdatePacket u = new ProfitUpdatePacket();
        u.m_account = account.id;
        ProfitUpdatePacket.AccountPL a = u.m_accpl;
        double urpl = unrealized();
        double realised = account.cash - account.startCash;
        a.m_value = account.cash + urpl;
        a.m_cash = account.cash;
        a.m_margin = usedMargin();
        a.m_dpl = realised + urpl;
        a.m_pl = realised;
        a.m_urpl = urpl;
        a.m_currency = account.currency;
        a.m_cavailabe = available();
        a.m_start_value = account.startCash;
        a.m_cashdep = account.startCash;
        a.m_allpl = realised + urpl;
        a.m_uprc = 1;
        a.m_ispc = 0;
        a.m_bod_totalpl = 0;
        Packets.omitExcept(a, "value", "cash", "margin", "dpl", "pl", "urpl", "currency", "cavailabe", "start_value",
                "cashdep", "allpl", "uprc", "ispc", "bod_totalpl");
        for (Position p : positions.values()) {
            if (sym == null ? p.qty != 0 : sym.equals(p.sym)) {
                u.m_pos.add(pl(p));
            }
        }
        Packets.omitExcept(u, "accpl", "pos");
        return u;
    }

    private ProfitUpdatePacket.PL pl(Position p) {
        ProfitUpdatePacket.PL r = new ProfitUpdatePacket.PL();
        r.m_sym = p.sym;
        r.m_urpl = urpl(p);
        r.m_qty = p.qty;
        r.m_price = fmt(p.sym, p.avg);
        // what closing orders already hold is not available again
        double locked = 0;
        for (Order o : orders.values()) {
            if (working(o) && o.sym.equals(p.sym) && o.reason == REASON_CLOSE) {
                locked += o.qty - o.cumqty;
            }
        }
        r.m_avalqty = Math.max(0, Math.abs(p.qty) - locked);
        r.m_today_avalqty = r.m_avalqty;
        r.m_yesterday_avalqty = 0;
        r.m_open_price = p.avg;
        r.m_useMargin = marginOf(p.sym, p.qty, p.avg);
        r.m_risk_control.m_stop_loss = p.stopLoss;
        r.m_risk_control.m_stop_win = p.stopWin;
        r.m_risk_control.m_trailing_stop = p.trailing;
        r.m_risk_control.m_day_trade = p.dayTrade;
        Packets.omitExcept(r.m_risk_control, "stop_loss", "stop_win", "trailing_stop", "day_trade");
        Packets.omitExcept(r, "sym", "urpl", "qty", "price", "avalqty", "today_avalqty", "yesterday_avalqty",
                "open_price", "useMargin", "risk_control");
        return r;
    }

    AccountStateUpdatePacket accountState() {
        AccountStateUpdatePacket s = new AccountStateUpdatePacket();
        s.m_user = user.id;
        s.m_account = account.id;
        s.m_state = 0;
        return s;
    }

    /** SC: what each stock may still be sold (held ones), and bought with the available cash (the app buys none outside the pool). */
    synchronized InstrumentPoolUpdatePacket pool() {
        InstrumentPoolUpdatePacket u = new InstrumentPoolUpdatePacket();
        u.m_is_all = 1;
        for (String sym : book.symbols()) {
            Position p = positions.get(sym);
            InstrumentPoolUpdatePacket.InstrumentPoolRecord r = new InstrumentPoolUpdatePacket.InstrumentPoolRecord();
            r.m_sym = sym;
            r.m_buy_remain = maxQty(sym, BUY, 0);
            r.m_sell_remain = p == null || p.qty == 0 ? 0 : pl(p).m_avalqty;
            u.m_data.add(r);
        }
        return u;
    }

    synchronized PositionRiskControlUpdatePacket riskUpdate(String sym) {
        Position p = positions.get(sym);
        PositionRiskControlUpdatePacket r = new PositionRiskControlUpdatePacket();
        r.m_user = user.id;
        r.m_account = account.id;
        r.m_symbol = sym;
        r.m_stop_loss = p.stopLoss;
        r.m_stop_win = p.stopWin;
        r.m_trailing_stop = p.trailing;
        r.m_day_trade = p.dayTrade;
        return r;
    }

    /** The settings as stored; the fields never set are left out (SC: the trading type with its pool flag always). */
    synchronized AccountSettingUpdatePacket settingUpdate() {
        AccountSettingUpdatePacket u = new AccountSettingUpdatePacket();
        u.m_user = user.id;
        u.m_account = account.id;
        List<String> keep = new ArrayList<String>();
        if (stoploss != null) {
            u.m_stoploss = stoploss;
            keep.add("stoploss");
        }
        if (stopWin != null) {
            u.m_stop_win = stopWin;
            keep.add("stop_win");
        }
        if (trailingStop != null) {
            u.m_trailing_stop = trailingStop;
            keep.add("trailing_stop");
        }
        if (dailySl != null) {
            u.m_daily_sl = dailySl;
            keep.add("daily_sl");
        }
        if (tradingType != null || "SC".equals(account.market)) {
            u.m_trading_type = tradingType == null ? 0 : tradingType;
            u.m_no_avg_down = noAvgDown == null ? 0 : noAvgDown;
            // the SC book keeps what each stock may still be bought and sold today (pool())
            u.m_use_pool = pooled() ? 1 : 0;
            u.m_company_day_trade = 0;
            keep.add("trading_type");
            keep.add("no_avg_down");
            keep.add("use_pool");
            keep.add("company_day_trade");
        }
        if (defq2 != null) {
            u.m_defq2 = defq2;
            keep.add("defq2");
        }
        Packets.omitExcept(u, keep.toArray(new String[keep.size()]));
        return u;
    }
}
