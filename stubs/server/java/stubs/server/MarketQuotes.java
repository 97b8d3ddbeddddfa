/* Local stand-in for the app's servers (stubs/, see README): the market servers' quote, symbol search, rank, chart and price-alert requests. */
package stubs.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import pkt.java.BasePacket;
import pkts.ChartUpdate2Packet;
import pkts.ExchangeListUpdatePacket;
import pkts.GetExchangeListPacket;
import pkts.GetChart2Packet;
import pkts.GetGlobalSettingPacket;
import pkts.GetLastTradeDatePacket;
import pkts.GetLastTradeDateQuotePacket;
import pkts.GetPriceAlertPacket;
import pkts.GetTickTablePacket;
import pkts.GetTransactionPacket;
import pkts.GlobalSettingUpdatePacket;
import pkts.LastTradeDateQuoteUpdatePacket;
import pkts.LastTradeDateUpdatePacket;
import pkts.PriceAlertUpdatePacket;
import pkts.SearchSymbolPacket;
import pkts.SearchSymbolUpdatePacket;
import pkts.SetPriceAlertPacket;
import pkts.SubscribeChart2Packet;
import pkts.TickTableUpdatePacket;
import pkts.TransactionUpdatePacket;
import pkts.WmGetQuoteAndRankPacket;
import pkts.WmQuoteAndRankUpdatePacket;

/**
 * The market servers' quote, symbol search, rank, chart and price-alert requests. Charts and trade
 * ticks come from the trades the price walk makes (recorded per book from the first connection on);
 * price alerts are kept per book and fire when the walk reaches their price.
 */
public class MarketQuotes implements Session.Handler, MarketBook.Listener {

    /** Price alert request types (SetPriceAlert / GetPriceAlert type). */
    static final int ALERT_NEW = 1, ALERT_MODIFY = 2, ALERT_DELETE = 3, ALERT_PENDING = 4, ALERT_FIRED = 5;

    /** Search categories (SearchSymbol category). */
    static final int SEARCH_ALL = 1, SEARCH_VOLATILE = 2, SEARCH_POPULAR = 3, SEARCH_NIGHT = 4, SEARCH_HOT = 5;

    /** Hong Kong dollars per yuan, for the A/H premium. */
    static final double HKD_PER_CNY = 1.09;

    /** One trade of the walk. */
    static class Trade {
        final long id;
        final long time;
        final double price;
        final long qty;
        /** 1 up-tick (buyer), -1 down-tick (seller), 0 unchanged. */
        final int side;

        Trade(long id, long time, double price, long qty, int side) {
            this.id = id;
            this.time = time;
            this.price = price;
            this.qty = qty;
            this.side = side;
        }
    }

    /** A price alert of a user. */
    static class Alert {
        final String msgid;
        final String user;
        final String sym;
        double price;
        /** The price when set: the alert fires when the walk reaches price from this side. */
        double reference;
        String datetime;
        String content = "";

        Alert(String msgid, String user, String sym) {
            this.msgid = msgid;
            this.user = user;
            this.sym = sym;
        }
    }

    /** What the book's walk leaves behind: trades per symbol, alerts pending and fired. */
    static class Tape implements MarketBook.Listener {
        final ServerState state;
        final Map<String, List<Trade>> trades = new HashMap<String, List<Trade>>();
        final Map<String, Long> volumes = new HashMap<String, Long>();
        final List<Alert> pending = new ArrayList<Alert>();
        final List<Alert> fired = new ArrayList<Alert>();
        long nextTrade = 1;
        int nextAlert = 1;

        Tape(ServerState state, MarketBook book) {
            this.state = state;
            for (String sym : book.symbols()) {
                MarketBook.Instrument ins = book.get(sym);
                synchronized (ins) {
                    volumes.put(sym, ins.volume);
                }
                trades.put(sym, new ArrayList<Trade>());
            }
        }

        @Override
        public void onQuotes(MarketBook book, List<MarketBook.Instrument> changed) {
            long now = System.currentTimeMillis();
            List<Alert> reached = new ArrayList<Alert>();
            synchronized (this) {
                for (MarketBook.Instrument ins : changed) {
                    double last;
                    long volume;
                    synchronized (ins) {
                        last = ins.last;
                        volume = ins.volume;
                    }
                    List<Trade> list = trades.get(ins.sym);
                    double before = list.isEmpty() ? ins.prevClose : list.get(list.size() - 1).price;
                    list.add(new Trade(nextTrade++, now, last, volume - volumes.get(ins.sym),
                            (int) Math.signum(last - before)));
                    volumes.put(ins.sym, volume);
                    for (Alert a : new ArrayList<Alert>(pending)) {
                        if (a.sym.equals(ins.sym) && (a.reference <= a.price ? last >= a.price : last <= a.price)) {
                            pending.remove(a);
                            a.datetime = Session.now();
                            a.content = ins.sym + " " + ins.fmt(last);
                            fired.add(a);
                            reached.add(a);
                        }
                    }
                }
            }
            for (Alert a : reached) {
                MarketBook.Instrument ins = book.get(a.sym);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("msgid", a.msgid);
                data.put("msgType", 1);
                data.put("KeyValue", a.sym + "," + ins.fmt(a.price));
                data.put("prodname", ins.enName + ";" + ins.cnName + ";" + ins.cnName);
                data.put("alert", ins.enName + " " + a.content.substring(a.sym.length() + 1));
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
                f.setTimeZone(Session.ZONE);
                data.put("datetime", f.format(new Date()));
                data.put("deeplink", "forexmaster://fdt/pricealert?symbolid=" + a.sym);
                state.notice(a.user, "price", data);
            }
        }
    }

    private static final Map<MarketBook, Tape> TAPES = new WeakHashMap<MarketBook, Tape>();

    static Tape tape(ServerState state, MarketBook book) {
        synchronized (TAPES) {
            Tape t = TAPES.get(book);
            if (t == null) {
                t = new Tape(state, book);
                TAPES.put(book, t);
                book.addListener(t);
            }
            return t;
        }
    }

    private Session mSession;
    /** Intraday charts this connection subscribed: symbol -> period. */
    private final Map<String, String> mCharts = new LinkedHashMap<String, String>();

    @Override
    public boolean handle(Session session, BasePacket p) throws Exception {
        MarketBook book = session.book();
        Tape tape = tape(session.state(), book);
        if (p instanceof GetTickTablePacket) {
            session.send(tickTables(book));
        } else if (p instanceof GetGlobalSettingPacket) {
            session.send(globalSetting(session, ((GetGlobalSettingPacket) p).m_market));
        } else if (p instanceof GetLastTradeDatePacket) {
            LastTradeDateUpdatePacket r = new LastTradeDateUpdatePacket();
            r.m_seq = ((GetLastTradeDatePacket) p).m_seq;
            r.m_market = book.market();
            r.m_trddate = String.valueOf(lastTradeDate());
            Packets.omitExcept(r, "seq", "market", "trddate");
            session.send(r);
        } else if (p instanceof GetLastTradeDateQuotePacket) {
            LastTradeDateQuoteUpdatePacket r = new LastTradeDateQuoteUpdatePacket();
            r.m_seq = ((GetLastTradeDateQuotePacket) p).m_seq;
            r.m_market = book.market();
            String date = String.valueOf(lastTradeDate());
            for (String sym : book.symbols()) {
                LastTradeDateQuoteUpdatePacket.LTDQuote q = new LastTradeDateQuoteUpdatePacket.LTDQuote();
                q.m_date = date;
                q.m_symbol = sym;
                q.m_lprc = book.get(sym).prevClose;
                r.m_data.add(q);
            }
            Packets.omitExcept(r, "market", "data");
            session.send(r);
        } else if (p instanceof SearchSymbolPacket) {
            session.send(search(book, (SearchSymbolPacket) p));
        } else if (p instanceof GetExchangeListPacket) {
            session.send(exchangeList(book, ((GetExchangeListPacket) p).m_seq));
        } else if (p instanceof WmGetQuoteAndRankPacket) {
            session.send(rank(book, (WmGetQuoteAndRankPacket) p));
        } else if (p instanceof GetChart2Packet) {
            GetChart2Packet g = (GetChart2Packet) p;
            session.send(chart(book, tape, g.m_id, g.m_ctype, g.m_period, g.m_omit_count ? 0 : g.m_count,
                    g.m_omit_ltdate ? 0 : g.m_ltdate, g.m_omit_ltime ? 0 : g.m_ltime, g.m_omit_direction ? 0 : g.m_direction));
        } else if (p instanceof SubscribeChart2Packet) {
            SubscribeChart2Packet s = (SubscribeChart2Packet) p;
            if (s.m_id.startsWith("-")) {
                synchronized (mCharts) {
                    mCharts.remove(s.m_id.substring(1));
                }
                return true;
            }
            if (book.get(s.m_id) != null) {
                synchronized (mCharts) {
                    mCharts.put(s.m_id, s.m_period);
                }
                if (mSession == null) {
                    mSession = session;
                    book.addListener(this);
                }
            }
            session.send(chart(book, tape, s.m_id, s.m_ctype, s.m_period, s.m_omit_count ? 0 : s.m_count,
                    s.m_omit_ltdate ? 0 : s.m_ltdate, s.m_omit_ltime ? 0 : s.m_ltime, 0));
        } else if (p instanceof GetTransactionPacket) {
            session.send(transactions(book, tape, (GetTransactionPacket) p));
        } else if (p instanceof GetPriceAlertPacket) {
            GetPriceAlertPacket g = (GetPriceAlertPacket) p;
            ServerState.User user = user(session, g.m_omit_token ? null : g.m_token);
            String userId = user == null ? g.m_user : user.id;
            synchronized (tape) {
                session.send(alertList(g.m_txid, userId, g.m_type, g.m_type == ALERT_FIRED ? tape.fired : tape.pending));
            }
        } else if (p instanceof SetPriceAlertPacket) {
            session.send(setAlert(session, book, tape, (SetPriceAlertPacket) p));
        } else {
            return false;
        }
        return true;
    }

    /** The tick table of each number of decimals in the book, and DEFAULT as the finest. */
    static TickTableUpdatePacket tickTables(MarketBook book) {
        TickTableUpdatePacket r = new TickTableUpdatePacket();
        Set<Integer> decimals = new LinkedHashSet<Integer>();
        int finest = 0;
        for (String sym : book.symbols()) {
            int d = book.get(sym).decimals;
            decimals.add(d);
            finest = Math.max(finest, d);
        }
        decimals.add(-1);
        for (int d : decimals) {
            TickTableUpdatePacket.TickTable t = new TickTableUpdatePacket.TickTable();
            t.m_key = d < 0 ? "DEFAULT" : Session.tickTable(d);
            t.m_range1 = 1e9;
            t.m_delta1 = Math.pow(10, -(d < 0 ? finest : d));
            Packets.omitExcept(t);
            r.m_data.add(t);
        }
        Packets.omitExcept(r, "data");
        return r;
    }

    /** The start cash of the user's account of the market; quantities in the market's lots. */
    static GlobalSettingUpdatePacket globalSetting(Session session, String market) {
        GlobalSettingUpdatePacket r = new GlobalSettingUpdatePacket();
        r.m_market = market;
        ServerState.User user = session.user();
        ServerState.Account account = user == null ? null : user.accounts.get(market);
        r.m_initac = account == null ? 0 : account.startCash;
        r.m_appset = "{}";
        r.m_cdpartial = 0;
        Packets.omitExcept(r);
        return r;
    }

    /** The weekday before today (yyyyMMdd, server zone). */
    static int lastTradeDate() {
        Calendar c = Calendar.getInstance(Session.ZONE);
        do {
            c.add(Calendar.DAY_OF_MONTH, -1);
        } while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    static double ratio(MarketBook.Instrument ins) {
        synchronized (ins) {
            return (ins.last - ins.prevClose) / ins.prevClose;
        }
    }

    static long volume(MarketBook.Instrument ins) {
        synchronized (ins) {
            return ins.volume;
        }
    }

    /**
     * Symbols whose code or names contain the keyword (any case), of the category: all in table
     * order, popular/hot by volume, volatile by the size of the move, night trade the round-the-clock
     * sessions (FX, FC); only the exchange the request names, if any (symbols.tsv); a page of symppage.
     */
    static SearchSymbolUpdatePacket search(MarketBook book, SearchSymbolPacket p) throws IOException {
        String keyword = p.m_keyword == null ? "" : p.m_keyword.trim().toLowerCase(Locale.ROOT);
        int category = p.m_omit_category ? SEARCH_ALL : p.m_category;
        List<MarketBook.Instrument> found = new ArrayList<MarketBook.Instrument>();
        String exchange = p.m_omit_exchange || p.m_exchange == null || p.m_exchange.isEmpty() ? null : p.m_exchange;
        for (String sym : book.symbols()) {
            MarketBook.Instrument ins = book.get(sym);
            if (exchange != null && !exchange.equals(exchangeOf(sym))) {
                continue;
            }
            boolean night = ins.session.equals("FX") || ins.session.equals("FC");
            if ((sym.toLowerCase(Locale.ROOT).contains(keyword) || ins.enName.toLowerCase(Locale.ROOT).contains(keyword)
                    || ins.cnName.contains(keyword)) && (category != SEARCH_NIGHT || night)) {
                found.add(ins);
            }
        }
        if (category == SEARCH_POPULAR || category == SEARCH_HOT) {
            Collections.sort(found, new Comparator<MarketBook.Instrument>() {
                public int compare(MarketBook.Instrument a, MarketBook.Instrument b) {
                    return Long.compare(volume(b), volume(a));
                }
            });
        } else if (category == SEARCH_VOLATILE) {
            Collections.sort(found, new Comparator<MarketBook.Instrument>() {
                public int compare(MarketBook.Instrument a, MarketBook.Instrument b) {
                    return Double.compare(Math.abs(ratio(b)), Math.abs(ratio(a)));
                }
            });
        }
        int size = p.m_symppage > 0 ? p.m_symppage : 20;
        int page = Math.max(1, p.m_page);
        SearchSymbolUpdatePacket r = new SearchSymbolUpdatePacket();
        r.m_market = book.market();
        r.m_txid = p.m_txid;
        r.m_keyword = p.m_keyword;
        r.m_type = p.m_type;
        r.m_page = page;
        r.m_symppage = size;
        r.m_totalpage = (found.size() + size - 1) / size;
        r.m_category = category;
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            MarketBook.Instrument ins = found.get(i);
            SearchSymbolUpdatePacket.Symbols s = new SearchSymbolUpdatePacket.Symbols();
            s.m_sym = ins.sym;
            s.m_en_name = ins.enName;
            s.m_cn_name = ins.cnName;
            s.m_tw_name = ins.cnName;
            s.m_night_trade = ins.session.equals("FX") || ins.session.equals("FC") ? 1 : 0;
            Packets.omitExcept(s, "cn_name", "tw_name", "night_trade");
            r.m_data.add(s);
        }
        Packets.omitExcept(r, "keyword", "page", "symppage", "totalpage", "data", "category");
        return r;
    }

    /**
     * The exchanges of the book's symbols as symbols.tsv gives them (its exchange columns), in
     * table order; an exchange's categories are its products: the letters a code starts with
     * (au2406.FC: au), named by the symbol's names without the contract number.
     */
    static ExchangeListUpdatePacket exchangeList(MarketBook book, int seq) throws IOException {
        ExchangeListUpdatePacket r = new ExchangeListUpdatePacket();
        r.m_seq = seq;
        Map<String, ExchangeListUpdatePacket.Exchange> exchanges = new LinkedHashMap<String, ExchangeListUpdatePacket.Exchange>();
        Set<String> products = new LinkedHashSet<String>();
        for (String[] f : exchangeRows()) {
            if (!f[0].equals(book.market()) || book.get(f[1]) == null) {
                continue;
            }
            ExchangeListUpdatePacket.Exchange e = exchanges.get(f[8]);
            if (e == null) {
                e = new ExchangeListUpdatePacket.Exchange();
                e.m_exchange = f[8];
                e.m_en_name = f[9];
                e.m_cn_name = f[10];
                e.m_tw_name = f[10];
                Packets.omitExcept(e, "cn_name", "tw_name");
                exchanges.put(f[8], e);
                r.m_exchanges.add(e);
            }
            String product = f[1].replaceAll("^([A-Za-z]+).*", "$1");
            if (products.add(f[8] + "/" + product)) {
                ExchangeListUpdatePacket.Category c = new ExchangeListUpdatePacket.Category();
                c.m_category = product;
                c.m_en_name = f[2].replaceAll("\\s*\\d+$", "");
                c.m_cn_name = f[3].replaceAll("\\d+$", "");
                c.m_tw_name = c.m_cn_name;
                Packets.omitExcept(c, "cn_name", "tw_name");
                e.m_categories.add(c);
            }
        }
        Packets.omitExcept(r);
        return r;
    }

    /** The rows of symbols.tsv that name an exchange (code, English and Chinese name). */
    static List<String[]> exchangeRows() throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        java.io.File table = new java.io.File(System.getProperty("stubs.dir", "stubs/server"), "symbols.tsv");
        for (String line : java.nio.file.Files.readAllLines(table.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length >= 11) {
                rows.add(f);
            }
        }
        return rows;
    }

    /** The exchange of a symbol as symbols.tsv gives it, null for none. */
    static String exchangeOf(String sym) throws IOException {
        for (String[] f : exchangeRows()) {
            if (f[1].equals(sym)) {
                return f[8];
            }
        }
        return null;
    }

    /** The sub-market of an SC code: HK, US or A (others). */
    static String subMarket(String sym) {
        return sym.endsWith(".HK.SC") ? "HK" : sym.endsWith(".US.SC") ? "US" : "A";
    }

    /**
     * The rank lists of the requested categories over the symbols of the rank type's sub-market
     * (HK, US, SC = A shares): amount lists (..AMT) by amount, turnover lists by traded lots, the
     * A/H list (ah) the H shares with an A share of the same Chinese name with their premium, any
     * other list by the day's move; desc 1 lowest first.
     */
    static WmQuoteAndRankUpdatePacket rank(MarketBook book, WmGetQuoteAndRankPacket p) {
        WmQuoteAndRankUpdatePacket r = new WmQuoteAndRankUpdatePacket();
        r.m_seq = p.m_seq;
        r.m_type = p.m_type;
        r.m_categories = new WmQuoteAndRankUpdatePacket.Categories();
        String sub = "SC".equalsIgnoreCase(p.m_type) ? "A" : p.m_type == null ? "" : p.m_type.toUpperCase(Locale.ROOT);
        for (WmGetQuoteAndRankPacket.Category c : p.m_categories) {
            final String id = c.m_id == null ? "" : c.m_id.toUpperCase(Locale.ROOT);
            final boolean ah = id.equals("AH");
            List<MarketBook.Instrument> list = new ArrayList<MarketBook.Instrument>();
            final Map<String, MarketBook.Instrument> aShares = new HashMap<String, MarketBook.Instrument>();
            for (String sym : book.symbols()) {
                if (subMarket(sym).equals("A")) {
                    aShares.put(book.get(sym).cnName, book.get(sym));
                }
            }
            for (String sym : book.symbols()) {
                MarketBook.Instrument ins = book.get(sym);
                if (ah ? subMarket(sym).equals("HK") && aShares.containsKey(ins.cnName) : subMarket(sym).equals(sub)) {
                    list.add(ins);
                }
            }
            final int sign = c.m_desc == 1 ? 1 : -1;
            Collections.sort(list, new Comparator<MarketBook.Instrument>() {
                public int compare(MarketBook.Instrument a, MarketBook.Instrument b) {
                    return sign * Double.compare(rankKey(id, a, aShares), rankKey(id, b, aShares));
                }
            });
            WmQuoteAndRankUpdatePacket.Category out = new WmQuoteAndRankUpdatePacket.Category();
            out.m_id = c.m_id;
            out.m_level = c.m_level;
            out.m_desc = c.m_desc;
            for (MarketBook.Instrument ins : list) {
                WmQuoteAndRankUpdatePacket.Item item = new WmQuoteAndRankUpdatePacket.Item();
                synchronized (ins) {
                    item.m_sym = ins.sym;
                    item.m_sym_en = ins.enName;
                    item.m_sym_cn = ins.cnName;
                    item.m_sym_tw = ins.cnName;
                    item.m_sym_price = Double.parseDouble(ins.fmt(ins.last));
                    item.m_sym_price_str = ins.fmt(ins.last);
                    item.m_sym_change = Double.parseDouble(ins.fmt(ins.last - ins.prevClose));
                    item.m_sym_change_str = ins.fmt(ins.last - ins.prevClose);
                    item.m_sym_ratio = round2((ins.last - ins.prevClose) * 100 / ins.prevClose);
                    item.m_sym_amount = ins.amount;
                    item.m_sym_turnover = ins.volume / (double) ins.lotSize;
                }
                if (ah) {
                    MarketBook.Instrument a = aShares.get(ins.cnName);
                    synchronized (a) {
                        item.m_sym_ashares = a.sym;
                        item.m_sym_aprice = Double.parseDouble(a.fmt(a.last));
                        item.m_sym_aratio = round2((a.last - a.prevClose) * 100 / a.prevClose);
                    }
                    item.m_sym_premium = round2(rankKey("AH", ins, aShares) * 100) / 100;
                    Packets.omitExcept(item, "sym", "sym_en", "sym_cn", "sym_tw", "sym_price", "sym_price_str",
                            "sym_change", "sym_change_str", "sym_ratio", "sym_ashares", "sym_aprice", "sym_aratio",
                            "sym_premium", "sym_astale", "sym_status", "sym_astatus", "sym_stale");
                } else {
                    Packets.omitExcept(item, "sym", "sym_en", "sym_cn", "sym_tw", "sym_price", "sym_price_str",
                            "sym_change", "sym_change_str", "sym_ratio", "sym_amount", "sym_turnover", "sym_stale");
                }
                out.m_data.add(item);
            }
            Packets.omitExcept(out, "desc", "data");
            r.m_categories.add(out);
        }
        r.m_timestamp = System.currentTimeMillis();
        Packets.omitExcept(r, "timestamp");
        return r;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * The value a rank list orders by; for AH the A share's premium over its H share (the H price in
     * yuan); aShares: the A shares by Chinese name.
     */
    static double rankKey(String id, MarketBook.Instrument ins, Map<String, MarketBook.Instrument> aShares) {
        double h;
        synchronized (ins) {
            if (id.endsWith("AMT")) {
                return ins.amount;
            } else if (id.endsWith("TURNOVER")) {
                return ins.volume / (double) ins.lotSize;
            } else if (!id.equals("AH")) {
                return (ins.last - ins.prevClose) / ins.prevClose;
            }
            h = ins.last / HKD_PER_CNY;
        }
        MarketBook.Instrument a = aShares.get(ins.cnName);
        synchronized (a) {
            return (a.last - h) / h;
        }
    }

    /** Start of the bucket of a time for a period: DC/1M minutes (intraday), 1H hours, else days. */
    static long bucket(String period, long time) {
        Calendar c = Calendar.getInstance(Session.ZONE);
        c.setTimeInMillis(time);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (period != null && period.equals("1H")) {
            c.set(Calendar.MINUTE, 0);
        } else if (period != null && !period.equals("DC") && !period.equals("1M")) {
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        return c.getTimeInMillis();
    }

    /** Candles of the walk's trades for the period, open to close in the order of time. */
    static List<ChartUpdate2Packet.Chart> candles(MarketBook.Instrument ins, Tape tape, String period) {
        List<ChartUpdate2Packet.Chart> out = new ArrayList<ChartUpdate2Packet.Chart>();
        List<Trade> trades;
        synchronized (tape) {
            trades = new ArrayList<Trade>(tape.trades.get(ins.sym));
        }
        if (trades.isEmpty()) {
            // no trade yet since the server started: the day so far as one trade at its last price
            synchronized (ins) {
                trades.add(new Trade(0, System.currentTimeMillis(), ins.last, ins.volume, 0));
            }
        }
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        SimpleDateFormat time = new SimpleDateFormat("HHmm", Locale.ROOT);
        SimpleDateFormat dtime = new SimpleDateFormat("yyyyMMdd-HHmm", Locale.ROOT);
        date.setTimeZone(Session.ZONE);
        time.setTimeZone(Session.ZONE);
        dtime.setTimeZone(Session.ZONE);
        ChartUpdate2Packet.Chart c = null;
        long current = -1;
        long volume = 0;
        double amount = 0;
        for (Trade t : trades) {
            long b = bucket(period, t.time);
            if (c == null || b != current) {
                c = new ChartUpdate2Packet.Chart();
                current = b;
                Date d = new Date(b);
                c.m_tdate = Integer.parseInt(date.format(d));
                c.m_trddate = c.m_tdate;
                c.m_time = Integer.parseInt(time.format(d));
                c.m_dtime = dtime.format(d);
                c.m_open = t.price;
                c.m_high = t.price;
                c.m_low = t.price;
                volume = 0;
                amount = 0;
                Packets.omitExcept(c, "tdate", "trddate", "open", "high", "low", "volstr", "avgpx");
                out.add(c);
            }
            c.m_close = t.price;
            c.m_high = Math.max(c.m_high, t.price);
            c.m_low = Math.min(c.m_low, t.price);
            volume += t.qty;
            amount += t.qty * t.price;
            c.m_volstr = String.valueOf(volume);
            c.m_avgpx = volume == 0 ? t.price : amount / volume;
        }
        return out;
    }

    /**
     * A chart reply: candles after ltdate/ltime (those at that bucket included, it may have grown);
     * direction 1 asks for the candles before it (none: the walk's history starts with the server);
     * the last count of them.
     */
    static ChartUpdate2Packet chart(MarketBook book, Tape tape, String sym, int ctype, String period, int count,
                                    int ltdate, int ltime, int direction) {
        ChartUpdate2Packet r = new ChartUpdate2Packet();
        r.m_id = sym;
        r.m_ctype = ctype;
        r.m_freq = period == null ? "DC" : period;
        r.m_period = r.m_freq;
        MarketBook.Instrument ins = book.get(sym);
        if (ins != null) {
            List<ChartUpdate2Packet.Chart> all = candles(ins, tape, r.m_period);
            long since = (long) ltdate * 10000 + ltime;
            List<ChartUpdate2Packet.Chart> picked = new ArrayList<ChartUpdate2Packet.Chart>();
            for (ChartUpdate2Packet.Chart c : all) {
                long at = (long) c.m_tdate * 10000 + c.m_time;
                if (ltdate == 0 || (direction == 1 ? at < since : at >= since)) {
                    picked.add(c);
                }
            }
            if (count > 0 && picked.size() > count) {
                picked = picked.subList(picked.size() - count, picked.size());
            }
            for (ChartUpdate2Packet.Chart c : picked) {
                r.m_data.add(c);
            }
            synchronized (ins) {
                r.m_base = ins.prevClose;
            }
        }
        r.m_direction = direction;
        // the walk trades round the clock (every trading period is open): one session all day
        r.m_session = "00:00:00-23:59:00";
        Packets.omitExcept(r, "period", "base", "session", direction == 0 ? "" : "direction");
        return r;
    }

    /** Pushes the newest candle of each subscribed chart whose symbol traded. */
    @Override
    public void onQuotes(MarketBook book, List<MarketBook.Instrument> changed) {
        if (!mSession.state().sessions.contains(mSession)) {
            book.removeListener(this);
            return;
        }
        Tape tape = tape(mSession.state(), book);
        for (MarketBook.Instrument ins : changed) {
            String period;
            synchronized (mCharts) {
                period = mCharts.get(ins.sym);
            }
            if (period != null) {
                List<ChartUpdate2Packet.Chart> all = candles(ins, tape, period);
                ChartUpdate2Packet.Chart last = all.get(all.size() - 1);
                mSession.send(chart(book, tape, ins.sym, 1, period, 1, last.m_tdate, last.m_time, 0));
            }
        }
    }

    /** The newest count trades, newest first; with a transactionId those older than it. */
    static TransactionUpdatePacket transactions(MarketBook book, Tape tape, GetTransactionPacket p) {
        TransactionUpdatePacket r = new TransactionUpdatePacket();
        r.m_seq = p.m_seq;
        r.m_symbol = p.m_symbol;
        r.m_transactionId = p.m_omit_transactionId ? null : p.m_transactionId;
        int count = p.m_omit_count || p.m_count <= 0 ? 30 : p.m_count;
        long before = Long.MAX_VALUE;
        if (r.m_transactionId != null && !r.m_transactionId.isEmpty()) {
            before = Long.parseLong(r.m_transactionId);
        }
        MarketBook.Instrument ins = book.get(p.m_symbol);
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
        f.setTimeZone(Session.ZONE);
        if (ins != null) {
            synchronized (tape) {
                List<Trade> trades = tape.trades.get(ins.sym);
                for (int i = trades.size() - 1; i >= 0 && r.m_data.size() < count; i--) {
                    Trade t = trades.get(i);
                    if (t.id < before) {
                        TransactionUpdatePacket.Item item = new TransactionUpdatePacket.Item(String.valueOf(t.id), t.price,
                                t.qty, f.format(new Date(t.time)), t.side);
                        Packets.omitExcept(item, "price", "quantity", "buySellFlag");
                        r.m_data.add(item);
                    }
                }
            }
        }
        Packets.omitExcept(r, "data", r.m_transactionId == null ? "" : "transactionId");
        return r;
    }

    /** The connection's user, else the user of the market token the request carries (sent before the token login). */
    static ServerState.User user(Session session, String token) {
        ServerState.Token t = session.state().findToken(token);
        return session.user() != null ? session.user()
                : t != null && t.market.equals(session.book().market()) ? t.user : null;
    }

    static PriceAlertUpdatePacket alertList(String txid, String userId, int type, List<Alert> alerts) {
        PriceAlertUpdatePacket r = new PriceAlertUpdatePacket();
        r.m_txid = txid;
        r.m_user = userId;
        r.m_type = type;
        for (Alert a : alerts) {
            if (a.user.equals(userId)) {
                PriceAlertUpdatePacket.PriceAlert e = new PriceAlertUpdatePacket.PriceAlert();
                e.m_msgid = a.msgid;
                e.m_datetime = a.datetime;
                e.m_user = a.user;
                e.m_symbol = a.sym;
                e.m_price = String.valueOf(a.price);
                e.m_content = a.content;
                e.m_upper = "";
                e.m_downper = "";
                Packets.omitExcept(e);
                r.m_data.add(e);
            }
        }
        Packets.omitExcept(r, "data");
        return r;
    }

    /**
     * New (a known symbol, a price above 0), modify (price of an own pending alert) and delete (own
     * pending alert); answered with the user's pending alerts, or an error.
     */
    static PriceAlertUpdatePacket setAlert(Session session, MarketBook book, Tape tape, SetPriceAlertPacket p) {
        ServerState.User user = user(session, p.m_omit_token ? null : p.m_token);
        String err = null;
        String msg = null;
        synchronized (tape) {
            Alert found = null;
            if (user != null && !p.m_omit_msgid) {
                for (Alert a : tape.pending) {
                    if (a.msgid.equals(p.m_msgid) && a.user.equals(user.id)) {
                        found = a;
                    }
                }
            }
            MarketBook.Instrument ins = book.get(p.m_sym);
            if (user == null) {
                err = "O008";
                msg = "Not logged in";
            } else if (p.m_type == ALERT_NEW || p.m_type == ALERT_MODIFY) {
                if (ins == null) {
                    err = "A001";
                    msg = "Unknown symbol";
                } else if (p.m_omit_price || p.m_price <= 0) {
                    err = "A002";
                    msg = "Invalid alert price";
                } else if (p.m_type == ALERT_MODIFY && found == null) {
                    err = "A003";
                    msg = "No such alert";
                } else {
                    Alert a = found;
                    if (a == null) {
                        a = new Alert(book.market() + "-" + (tape.nextAlert++), user.id, ins.sym);
                        tape.pending.add(a);
                    }
                    a.price = p.m_price;
                    synchronized (ins) {
                        a.reference = ins.last;
                    }
                    a.datetime = Session.now();
                }
            } else if (p.m_type == ALERT_DELETE) {
                if (found == null) {
                    err = "A003";
                    msg = "No such alert";
                } else {
                    tape.pending.remove(found);
                }
            } else {
                err = "A004";
                msg = "Unknown alert request";
            }
            PriceAlertUpdatePacket r = alertList(p.m_txid, user == null ? p.m_user : user.id, p.m_type, tape.pending);
            if (err != null) {
                r.m_err = err;
                r.m_msg = msg;
                Packets.omitExcept(r, "err", "msg");
            }
            return r;
        }
    }
}
