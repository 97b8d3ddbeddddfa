/* Local stand-in for the app's servers (stubs/, see README): the market servers' broker, trader-account and live-futures requests. */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import pkt.java.BasePacket;
import pkts.ChangeUserPasswordPacket;
import pkts.ChangeUserPasswordUpdatePacket;
import pkts.ClosedPositionHistoryUpdatePacket;
import pkts.ClosedPositionUpdatePacket;
import pkts.GetClosedPositionHistoryPacket;
import pkts.GetOrderHistoryPacket;
import pkts.GetTradeAccountsPacket;
import pkts.GetTradeHistoryPacket;
import pkts.OrderHistoryUpdatePacket;
import pkts.SetTradeAccountNickPacket;
import pkts.TradeAccountNickUpdatePacket;
import pkts.TradeAccountsUpdatePacket;
import pkts.TradeHistoryUpdatePacket;
import pkts.UnbindTradeAccountPacket;
import pkts.UnbindTradeAccountUpdatePacket;
import pkts.UserLoginPacket;
import pkts.UserStatusPacket;
import pkts.UserUpdatePacket;
import pkts.ReqFromBankToFutureByFuturePacket;
import pkts.ReqFromFutureToBankByFuturePacket;
import pkts.ReqQryBindBankPacket;
import pkts.ReqQryBindBrokerPacket;
import pkts.ReqQryTradingAccountPacket;
import pkts.ReqQryTransferSerialPacket;
import pkts.ReqQueryBankAccountMoneyByFuturePacket;
import pkts.ReqUnbindBrokerPacket;
import pkts.ReqUserChangePWDPacket;
import pkts.ReqUserLoginPacket;
import pkts.ReqUserLogoutPacket;
import pkts.RspFromBankToFutureByFuturePacket;
import pkts.RspFromFutureToBankByFuturePacket;
import pkts.RspQryBindBankPacket;
import pkts.RspQryBindBrokerPacket;
import pkts.RspQryTradingAccountPacket;
import pkts.RspQryTransferSerialPacket;
import pkts.RspQueryBankAccountMoneyByFuturePacket;
import pkts.RspUnbindBrokerPacket;
import pkts.RspUserChangePWDPacket;
import pkts.RspUserLoginPacket;
import pkts.RspUserLogoutPacket;

/**
 * The market servers' broker requests: the brokers and their clients' accounts (brokers.tsv), the
 * accounts each user has bound (a successful broker login binds), broker logins per connection, and
 * the bank side of a bound futures account (bank balance, transfers with the user's FC funds).
 */
public class MarketBroker implements Session.Handler {

    /** A broker of brokers.tsv: the web broker list shows it in its trade mode. */
    public static class Broker {
        public final String mode;
        public final String id;
        public final String name;
        public final String type;
        public final String intro;
        /** The icon's file name, served by the web server (WebBroker). */
        public final String icon;

        Broker(String mode, String id, String name, String type, String intro, String icon) {
            this.mode = mode;
            this.id = id;
            this.name = name;
            this.type = type;
            this.intro = intro;
            this.icon = icon;
        }
    }

    /** A client account at a broker, with its passwords and its bank. */
    static class ClientAccount {
        final String brokerId;
        final String account;
        String password;
        final String bankName;
        final String bankAccount;
        final String bankPassword;
        double bankBalance;
        final List<RspQryTransferSerialPacket.TransferSerialRecord> transfers =
                new CopyOnWriteArrayList<RspQryTransferSerialPacket.TransferSerialRecord>();

        ClientAccount(String[] f) {
            brokerId = f[1];
            account = f[2];
            password = f[3];
            bankName = f[4];
            bankAccount = f[5];
            bankPassword = f[6];
            bankBalance = Double.parseDouble(f[7]);
        }
    }

    /** A user's bound broker account. */
    public static class Binding {
        public final String brokerId;
        public final String account;
        public final String type;

        Binding(String brokerId, String account, String type) {
            this.brokerId = brokerId;
            this.account = account;
            this.type = type;
        }
    }

    private static final List<Broker> sBrokers = new CopyOnWriteArrayList<Broker>();
    private static final Map<String, ClientAccount> sClients = new ConcurrentHashMap<String, ClientAccount>();
    /** Bound accounts per user id. */
    private static final Map<String, List<Binding>> sBindings = new ConcurrentHashMap<String, List<Binding>>();

    /** The broker account this connection is logged in to, or null. */
    private ClientAccount mLoggedIn;

    /** Loads brokers.tsv of the data folder; every server start begins with no bindings. */
    static synchronized void load(File dir) throws IOException {
        File file = new File(dir, "brokers.tsv");
        sBrokers.clear();
        sClients.clear();
        sBindings.clear();
        sNicks.clear();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("broker\t") && f.length >= 7) {
                sBrokers.add(new Broker(f[1], f[2], f[3], f[4], f[5], f[6]));
            } else if (line.startsWith("client\t") && f.length >= 8) {
                sClients.put(f[1] + "/" + f[2], new ClientAccount(f));
            }
        }
    }

    public static List<Broker> brokers() {
        return sBrokers;
    }

    public static List<Binding> bindings(String userId) {
        List<Binding> list = sBindings.get(userId);
        if (list == null) {
            list = new CopyOnWriteArrayList<Binding>();
            sBindings.put(userId, list);
        }
        return list;
    }

    private static Broker broker(String id) {
        for (Broker b : sBrokers) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    private static Binding binding(String userId, String brokerId, String account) {
        for (Binding b : bindings(userId)) {
            if (b.brokerId.equals(brokerId) && b.account.equals(account)) {
                return b;
            }
        }
        return null;
    }

    @Override
    public boolean handle(Session s, BasePacket p) throws Exception {
        ServerState.User user = s.user();
        if (p instanceof ReqQryBindBrokerPacket) {
            ReqQryBindBrokerPacket q = (ReqQryBindBrokerPacket) p;
            RspQryBindBrokerPacket r = new RspQryBindBrokerPacket();
            r.m_seq = q.m_seq;
            r.m_autoLogin = q.m_autoLogin;
            r.m_trader = q.m_trader;
            if (user != null) {
                for (Binding b : bindings(user.id)) {
                    r.m_data.add(new RspQryBindBrokerPacket.Broker(b.brokerId, b.account, b.type));
                }
            }
            Packets.omitExcept(r, "seq", "data", "autoLogin", "trader");
            s.send(r);
        } else if (p instanceof ReqUserLoginPacket) {
            onLogin(s, (ReqUserLoginPacket) p);
        } else if (p instanceof ReqUnbindBrokerPacket) {
            ReqUnbindBrokerPacket q = (ReqUnbindBrokerPacket) p;
            RspUnbindBrokerPacket r = new RspUnbindBrokerPacket();
            r.m_seq = q.m_seq;
            r.m_brokerId = q.m_brokerId;
            r.m_account = q.m_account;
            r.m_trader = q.m_trader;
            Binding b = user == null ? null : binding(user.id, q.m_brokerId, q.m_account);
            if (b == null) {
                r.m_err = "ctp_-1";
                r.m_msg = "Not bound";
                Packets.omitExcept(r, "seq", "err", "msg", "brokerId", "account", "trader");
            } else {
                bindings(user.id).remove(b);
                if (mLoggedIn != null && mLoggedIn.account.equals(b.account)) {
                    mLoggedIn = null;
                }
                Packets.omitExcept(r, "seq", "brokerId", "account", "trader");
            }
            s.send(r);
        } else if (p instanceof ReqUserChangePWDPacket) {
            ReqUserChangePWDPacket q = (ReqUserChangePWDPacket) p;
            RspUserChangePWDPacket r = new RspUserChangePWDPacket();
            r.m_seq = q.m_seq;
            r.m_brokerId = q.m_brokerId;
            r.m_account = q.m_account;
            r.m_trader = q.m_trader;
            ClientAccount c = sClients.get(q.m_brokerId + "/" + q.m_account);
            if (c == null || !c.password.equals(q.m_oldpwd)) {
                r.m_err = "ctp_-3";
                r.m_msg = "Incorrect broker account or password";
                Packets.omitExcept(r, "seq", "err", "msg", "brokerId", "account", "trader");
            } else {
                c.password = q.m_newpwd;
                Packets.omitExcept(r, "seq", "brokerId", "account", "trader");
            }
            s.send(r);
        } else if (p instanceof ReqUserLogoutPacket) {
            RspUserLogoutPacket r = new RspUserLogoutPacket();
            r.m_seq = ((ReqUserLogoutPacket) p).m_seq;
            r.m_trader = ((ReqUserLogoutPacket) p).m_trader;
            if (mLoggedIn != null) {
                r.m_brokerID = mLoggedIn.brokerId;
                r.m_userID = mLoggedIn.account;
            }
            mLoggedIn = null;
            Packets.omitExcept(r, "seq", "brokerID", "userID", "trader");
            s.send(r);
        } else if (p instanceof ReqQryBindBankPacket) {
            RspQryBindBankPacket r = new RspQryBindBankPacket();
            r.m_seq = ((ReqQryBindBankPacket) p).m_seq;
            if (notLoggedIn(r, mLoggedIn)) {
                Packets.omitExcept(r, "seq", "err", "msg");
            } else {
                r.m_bankName = mLoggedIn.bankName;
                r.m_bankAccount = mLoggedIn.bankAccount;
                Packets.omitExcept(r, "seq", "bankName", "bankAccount");
            }
            s.send(r);
        } else if (p instanceof ReqQryTradingAccountPacket) {
            RspQryTradingAccountPacket r = new RspQryTradingAccountPacket();
            r.m_seq = ((ReqQryTradingAccountPacket) p).m_seq;
            if (notLoggedIn(r, mLoggedIn)) {
                Packets.omitExcept(r, "seq", "err", "msg");
            } else {
                ServerState.Account a = user.accounts.get(s.book().market());
                r.m_preBalance = a.startCash;
                r.m_balance = a.cash;
                r.m_available = a.cash;
                r.m_withdrawQuota = a.cash;
                r.m_deposit = deposits(mLoggedIn, true);
                r.m_withdraw = deposits(mLoggedIn, false);
                r.m_closeProfit = a.cash - a.startCash - r.m_deposit + r.m_withdraw;
                Packets.omitExcept(r, "seq", "preBalance", "balance", "available", "withdrawQuota", "deposit",
                        "withdraw", "closeProfit");
            }
            s.send(r);
        } else if (p instanceof ReqQueryBankAccountMoneyByFuturePacket) {
            RspQueryBankAccountMoneyByFuturePacket r = new RspQueryBankAccountMoneyByFuturePacket();
            r.m_seq = ((ReqQueryBankAccountMoneyByFuturePacket) p).m_seq;
            if (notLoggedIn(r, mLoggedIn)) {
                Packets.omitExcept(r, "seq", "err", "msg");
            } else {
                r.m_bankFetchAmount = mLoggedIn.bankBalance;
                Packets.omitExcept(r, "seq", "bankFetchAmount");
            }
            s.send(r);
        } else if (p instanceof ReqFromBankToFutureByFuturePacket) {
            ReqFromBankToFutureByFuturePacket q = (ReqFromBankToFutureByFuturePacket) p;
            RspFromBankToFutureByFuturePacket r = new RspFromBankToFutureByFuturePacket();
            r.m_seq = q.m_seq;
            transfer(s, r, q.m_password, q.m_bankPassword, q.m_tradeAmount, true);
            s.send(r);
        } else if (p instanceof ReqFromFutureToBankByFuturePacket) {
            ReqFromFutureToBankByFuturePacket q = (ReqFromFutureToBankByFuturePacket) p;
            RspFromFutureToBankByFuturePacket r = new RspFromFutureToBankByFuturePacket();
            r.m_seq = q.m_seq;
            transfer(s, r, q.m_password, q.m_bankPassword, q.m_tradeAmount, false);
            s.send(r);
        } else if (p instanceof ReqQryTransferSerialPacket) {
            RspQryTransferSerialPacket r = new RspQryTransferSerialPacket();
            r.m_seq = ((ReqQryTransferSerialPacket) p).m_seq;
            if (mLoggedIn != null) {
                for (RspQryTransferSerialPacket.TransferSerialRecord t : mLoggedIn.transfers) {
                    r.m_data.add(t);
                }
            }
            Packets.omitExcept(r, "seq", "data");
            s.send(r);
        } else if (!handleTrader(s, p)) {
            return false;
        }
        return true;
    }

    /** Nicknames of trader accounts, by account id. */
    private static final Map<String, String> sNicks = new ConcurrentHashMap<String, String>();

    /**
     * The SC trader (managed) accounts: a trader login with a securities broker's client account binds
     * it to the app user it is made for (behalf); the user's bound SC accounts are its trader accounts,
     * each traded on an SC book of its own (TradingBook.ofTrader), whose records answer the history queries.
     */
    private boolean handleTrader(Session s, BasePacket p) {
        ServerState.User user = s.user();
        if (p instanceof UserLoginPacket) {
            UserLoginPacket q = (UserLoginPacket) p;
            ClientAccount c = sClients.get(TRADER_BROKER + "/" + q.m_user);
            ServerState.User owner = q.m_omit_behalf ? user : s.state().user(q.m_behalf);
            UserStatusPacket st = new UserStatusPacket();
            st.m_seq = q.m_seq;
            UserUpdatePacket u = new UserUpdatePacket();
            u.m_type = 2;
            if (owner == null || c == null || !c.password.equals(q.m_pwd)) {
                st.m_err = u.m_err = "trader_1107";
                st.m_msg = u.m_msg = "Incorrect trader account or password";
                Packets.omitExcept(st, "seq", "err", "msg");
                Packets.omitExcept(u, "err", "msg");
            } else {
                s.setUser(owner);
                s.setTrader(c.account);
                if (binding(owner.id, c.brokerId, c.account) == null) {
                    bindings(owner.id).add(new Binding(c.brokerId, c.account, broker(c.brokerId).type));
                }
                ServerState.Account a = owner.accounts.get(s.book().market());
                u.m_user = c.account;
                u.m_name = owner.name;
                u.m_def = a.id;
                u.m_utype = 0;
                UserUpdatePacket.Account ua = new UserUpdatePacket.Account();
                ua.m_id = a.id;
                ua.m_ct = a.currency;
                u.m_data.add(ua);
                // in trader mode the app's SC default account is the one of market "SG": the trader account
                u.m_defaultAccounts.add(new UserUpdatePacket.DefaultAccount("SG", c.account));
                Packets.omitExcept(st, "seq");
                Packets.omitExcept(u, "user", "name", "def", "utype", "data", "defaultAccounts");
            }
            s.send(st);
            s.send(u);
        } else if (p instanceof ChangeUserPasswordPacket) {
            // the trader password, changed on the trade connection: a trader account of the user, its old password
            ChangeUserPasswordPacket q = (ChangeUserPasswordPacket) p;
            ClientAccount c = sClients.get(TRADER_BROKER + "/" + q.m_user);
            ChangeUserPasswordUpdatePacket r = new ChangeUserPasswordUpdatePacket();
            r.m_msg = "";
            if (user == null || c == null || binding(user.id, TRADER_BROKER, c.account) == null
                    || !c.password.equals(q.m_orgpwd) || q.m_pwd == null || q.m_pwd.isEmpty()) {
                r.m_err = "trader_1107";
                r.m_msg = "Incorrect trader account or password";
                Packets.omitExcept(r, "err", "msg");
            } else {
                c.password = q.m_pwd;
                Packets.omitExcept(r);
            }
            s.send(r);
        } else if (p instanceof GetTradeAccountsPacket) {
            TradeAccountsUpdatePacket r = new TradeAccountsUpdatePacket();
            r.m_txid = ((GetTradeAccountsPacket) p).m_txid;
            if (user != null) {
                for (Binding b : bindings(user.id)) {
                    if (b.brokerId.equals(TRADER_BROKER)) {
                        TradeAccountsUpdatePacket.TradeAccount t = new TradeAccountsUpdatePacket.TradeAccount();
                        t.m_id = b.account;
                        t.m_nick = sNicks.containsKey(b.account) ? sNicks.get(b.account) : b.account;
                        Packets.omitExcept(t, "id", "nick");
                        r.m_data.add(t);
                    }
                }
            }
            Packets.omitExcept(r, "txid", "data");
            s.send(r);
        } else if (p instanceof UnbindTradeAccountPacket) {
            UnbindTradeAccountPacket q = (UnbindTradeAccountPacket) p;
            UnbindTradeAccountUpdatePacket r = new UnbindTradeAccountUpdatePacket();
            r.m_txid = q.m_txid;
            r.m_id = q.m_id;
            Binding b = user == null ? null : binding(user.id, TRADER_BROKER, q.m_id);
            if (b == null) {
                r.m_err = "trader_1108";
                r.m_msg = "No such trader account";
                Packets.omitExcept(r, "txid", "err", "msg", "id");
            } else {
                bindings(user.id).remove(b);
                Packets.omitExcept(r, "txid", "id");
            }
            s.send(r);
        } else if (p instanceof SetTradeAccountNickPacket) {
            SetTradeAccountNickPacket q = (SetTradeAccountNickPacket) p;
            TradeAccountNickUpdatePacket r = new TradeAccountNickUpdatePacket();
            r.m_txid = q.m_txid;
            r.m_id = q.m_id;
            r.m_nick = q.m_nick;
            if (user == null || binding(user.id, TRADER_BROKER, q.m_id) == null) {
                r.m_err = "trader_1108";
                r.m_msg = "No such trader account";
                Packets.omitExcept(r, "txid", "err", "msg", "id", "nick");
            } else {
                sNicks.put(q.m_id, q.m_nick);
                Packets.omitExcept(r, "txid", "id", "nick");
            }
            s.send(r);
        } else if (p instanceof GetOrderHistoryPacket) {
            GetOrderHistoryPacket q = (GetOrderHistoryPacket) p;
            OrderHistoryUpdatePacket r = new OrderHistoryUpdatePacket();
            r.m_txid = q.m_txid;
            r.m_user = q.m_account;
            r.m_account = q.m_account;
            r.m_start_date = q.m_start_date;
            r.m_end_date = q.m_end_date;
            for (TradingBook.Order o : history(s, q.m_account, q.m_start_date, q.m_end_date)) {
                OrderHistoryUpdatePacket.Order h = new OrderHistoryUpdatePacket.Order();
                h.m_id = o.id;
                h.m_ostatus = o.status;
                h.m_sym = o.sym;
                h.m_otype = o.otype;
                h.m_price = o.price;
                h.m_qty = o.qty;
                h.m_side = o.side;
                h.m_time = o.time;
                h.m_cumqty = o.cumqty;
                h.m_avgprice = o.avgprice;
                r.m_data.add(h);
            }
            Packets.omitExcept(r, "txid", "user", "account", "start_date", "end_date", "data");
            s.send(r);
        } else if (p instanceof GetTradeHistoryPacket) {
            GetTradeHistoryPacket q = (GetTradeHistoryPacket) p;
            TradeHistoryUpdatePacket r = new TradeHistoryUpdatePacket();
            r.m_txid = q.m_txid;
            r.m_user = q.m_account;
            r.m_account = q.m_account;
            r.m_start_date = q.m_start_date;
            r.m_end_date = q.m_end_date;
            for (TradingBook.Order o : history(s, q.m_account, q.m_start_date, q.m_end_date)) {
                if (o.cumqty > 0) {
                    TradeHistoryUpdatePacket.Trade t = new TradeHistoryUpdatePacket.Trade();
                    t.m_symbol = o.sym;
                    t.m_price = o.avgprice;
                    t.m_qty = o.cumqty;
                    t.m_trade_id = o.id;
                    t.m_side = o.side;
                    t.m_trade_date = o.time.substring(0, 8);
                    t.m_trade_time = o.time.substring(9);
                    r.m_data.add(t);
                }
            }
            Packets.omitExcept(r, "txid", "user", "account", "start_date", "end_date", "data");
            s.send(r);
        } else if (p instanceof GetClosedPositionHistoryPacket) {
            GetClosedPositionHistoryPacket q = (GetClosedPositionHistoryPacket) p;
            ClosedPositionHistoryUpdatePacket r = new ClosedPositionHistoryUpdatePacket();
            r.m_txid = q.m_txid;
            r.m_user = q.m_account;
            r.m_account = q.m_account;
            r.m_start_date = q.m_start_date;
            r.m_end_date = q.m_end_date;
            r.m_data = new ClosedPositionHistoryUpdatePacket.Data();
            TradingBook book = traderBook(s, q.m_account);
            if (book != null) {
                for (ClosedPositionUpdatePacket.Pos c : book.closed) {
                    if (inRange(c.m_time, q.m_start_date, q.m_end_date)) {
                        ClosedPositionHistoryUpdatePacket.ClosedPosition h = new ClosedPositionHistoryUpdatePacket.ClosedPosition();
                        h.m_id = c.m_id;
                        h.m_time = c.m_time;
                        h.m_sym = c.m_sym;
                        h.m_pl = c.m_pl;
                        h.m_buy = Double.parseDouble(c.m_buy);
                        h.m_sell = Double.parseDouble(c.m_sell);
                        h.m_qty = c.m_qty;
                        h.m_acpl = c.m_acpl;
                        r.m_data.add(h);
                    }
                }
            }
            Packets.omitExcept(r, "txid", "user", "account", "start_date", "end_date", "data");
            s.send(r);
        } else {
            return false;
        }
        return true;
    }

    /** The securities broker whose client accounts are the SC trader accounts. */
    static final String TRADER_BROKER = "8888";

    /** The SC book the trader account trades on (its own), when the account is bound to the connection's user. */
    private static TradingBook traderBook(Session s, String account) {
        ServerState.User user = s.user();
        return user == null || binding(user.id, TRADER_BROKER, account) == null
                ? null : TradingBook.ofTrader(s.state(), user, account);
    }

    /** time yyyyMMdd-HHmmss within [from, to] given as yyyyMMdd (or yyyy-MM-dd). */
    private static boolean inRange(String time, String from, String to) {
        String day = time.substring(0, 8);
        return day.compareTo(from.replace("-", "")) >= 0 && day.compareTo(to.replace("-", "")) <= 0;
    }

    private static List<TradingBook.Order> history(Session s, String account, String from, String to) {
        List<TradingBook.Order> list = new ArrayList<TradingBook.Order>();
        TradingBook book = traderBook(s, account);
        if (book != null) {
            synchronized (book) {
                for (TradingBook.Order o : book.orders.values()) {
                    if (inRange(o.time, from, to)) {
                        list.add(o);
                    }
                }
            }
        }
        return list;
    }

    /** A broker login: the client account's password decides; a success binds it to the user. */
    private void onLogin(Session s, ReqUserLoginPacket q) {
        RspUserLoginPacket r = new RspUserLoginPacket();
        r.m_seq = q.m_seq;
        r.m_brokerID = q.m_brokerID;
        r.m_userID = q.m_userID;
        r.m_isAuto = q.m_isAuto;
        r.m_trader = q.m_trader;
        ClientAccount c = sClients.get(q.m_brokerID + "/" + q.m_userID);
        if (s.user() == null || broker(q.m_brokerID) == null || c == null || !c.password.equals(q.m_password)) {
            r.m_err = "ctp_-3";
            r.m_msg = "Incorrect broker account or password";
            Packets.omitExcept(r, "seq", "err", "msg", "brokerID", "userID", "isAuto", "trader");
        } else {
            mLoggedIn = c;
            if (binding(s.user().id, c.brokerId, c.account) == null) {
                bindings(s.user().id).add(new Binding(c.brokerId, c.account, broker(c.brokerId).type));
            }
            r.m_sessionID = Long.toHexString(System.nanoTime());
            r.m_isFakeLogin = 0;
            Packets.omitExcept(r, "seq", "sessionID", "brokerID", "userID", "isAuto", "isFakeLogin", "trader");
        }
        s.send(r);
        if (r.m_omit_err) {
            // a live futures account confirms the day's statement before it trades
            MarketTrading.pushSettlement(s);
        }
    }

    /** Sets err/msg on the reply when no broker account is logged in on this connection. */
    private static boolean notLoggedIn(Object reply, ClientAccount c) throws Exception {
        if (c != null) {
            return false;
        }
        reply.getClass().getField("m_err").set(reply, "ctp_-1");
        reply.getClass().getField("m_msg").set(reply, "Broker account not logged in");
        return true;
    }

    private static double deposits(ClientAccount c, boolean in) {
        double sum = 0;
        for (RspQryTransferSerialPacket.TransferSerialRecord t : c.transfers) {
            if (in == "bank-to-future".equals(t.m_operateRemark)) {
                sum += t.m_tradeAmount;
            }
        }
        return sum;
    }

    /** Moves money between the bank and the user's FC funds after checking the passwords sent and the balance. */
    private void transfer(Session s, Object reply, String password, String bankPassword, double amount,
                          boolean toFuture) throws Exception {
        ServerState.Account a = s.user() == null ? null : s.user().accounts.get(s.book().market());
        String err = null;
        if (notLoggedIn(reply, mLoggedIn)) {
            Packets.omitExcept(reply, "seq", "err", "msg");
            return;
        } else if (!mLoggedIn.password.equals(password)
                || (bankPassword != null && !mLoggedIn.bankPassword.equals(bankPassword))) {
            err = "Incorrect password";
        } else if (amount <= 0 || amount > (toFuture ? mLoggedIn.bankBalance : a.cash)) {
            err = "Insufficient funds";
        }
        if (err != null) {
            reply.getClass().getField("m_err").set(reply, "ctp_-2");
            reply.getClass().getField("m_msg").set(reply, err);
            Packets.omitExcept(reply, "seq", "err", "msg");
            return;
        }
        mLoggedIn.bankBalance += toFuture ? -amount : amount;
        a.cash += toFuture ? amount : -amount;
        RspQryTransferSerialPacket.TransferSerialRecord t =
                new RspQryTransferSerialPacket.TransferSerialRecord();
        String now = Session.now();
        t.m_operateRemark = toFuture ? "bank-to-future" : "future-to-bank";
        t.m_tradeAmount = amount;
        t.m_tradingDay = now.substring(0, 8);
        t.m_tradeTime = now.substring(9);
        t.m_bankSerial = String.valueOf(mLoggedIn.transfers.size() + 1);
        Packets.omitExcept(t, "operateRemark", "tradeAmount", "tradingDay", "tradeTime", "bankSerial");
        mLoggedIn.transfers.add(t);
        Packets.omitExcept(reply, "seq");
    }
}
