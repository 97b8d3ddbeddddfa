/* Local stand-in for the app's servers (stubs/, see README): the market servers' simulation trading and account requests. */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pkt.java.BasePacket;
import pkts.AccountResetPacket;
import pkts.AccountResetUpdatePacket;
import pkts.AccountSettingPacket;
import pkts.AccountSettingUpdatePacket;
import pkts.AmendOrderPacket;
import pkts.BatchCancelOrderPacket;
import pkts.CancelOrderPacket;
import pkts.CloseOrderUpdatePacket;
import pkts.EnterOrderPacket;
import pkts.GetMaxOrderQtyAllowPacket;
import pkts.GetOrderPacket;
import pkts.MaxOrderQtyAllowUpdatePacket;
import pkts.OrderStatusPacket;
import pkts.OrderUpdatePacket;
import pkts.PositionRiskControlPacket;
import pkts.ReqQrySettlementInfoPacket;
import pkts.ReqQueryMaxOrderVolumePacket;
import pkts.ReqSettlementInfoConfirmPacket;
import pkts.RspQueryMaxOrderVolumePacket;
import pkts.RspSettlementInfoConfirmPacket;
import pkts.RspSettlementInfoPacket;
import pkts.UseCoinPacket;
import pkts.UseCoinUpdatePacket;

/**
 * The market servers' simulation trading and account requests, answered from the user's
 * TradingBook of the connection's market (or of the trader account the connection logged in with).
 */
public class MarketTrading implements Session.Handler {

    @Override
    public boolean handle(Session session, BasePacket p) throws Exception {
        ServerState.User user = session.user();
        TradingBook book = TradingBook.of(session.state(), user, session.book().market());
        List<BasePacket> out = new ArrayList<BasePacket>();
        if (p instanceof GetOrderPacket) {
            GetOrderPacket r = (GetOrderPacket) p;
            if (!r.m_omit_account && r.m_account != null && (r.m_account.equals(session.trader()) || r.m_account.equals(TradingBook.sgId(user)))) {
                book = TradingBook.ofTrader(session.state(), user, r.m_account);
            }
            if (book != null) {
                session.send(book.allOrders());
                session.send(book.profit(null));
                session.send(book.closedPositions());
                session.send(book.accountState());
                if ("SC".equals(book.account.market)) {
                    session.send(book.settingUpdate());
                }
                if (book.pooled()) {
                    session.send(book.pool());
                }
            }
        } else if (p instanceof EnterOrderPacket) {
            onEnterOrder(session, (EnterOrderPacket) p, user);
        } else if (p instanceof GetMaxOrderQtyAllowPacket) {
            GetMaxOrderQtyAllowPacket r = (GetMaxOrderQtyAllowPacket) p;
            TradingBook b = TradingBook.ofAccount(session, r.m_acc);
            MaxOrderQtyAllowUpdatePacket u = new MaxOrderQtyAllowUpdatePacket();
            u.m_market = r.m_market;
            u.m_acc = r.m_acc;
            u.m_txid = r.m_txid;
            if (b == null || b.book.get(r.m_sym) == null) {
                u.m_err = "T201";
                u.m_msg = b == null ? "Unknown account" : "Unknown symbol";
                Packets.omitExcept(u, "err", "msg");
            } else {
                u.m_qty = b.maxQty(r.m_sym, r.m_side, r.m_omit_price ? 0 : r.m_price);
                u.m_cavailabe = b.available();
                u.m_buy_power = Math.max(0, u.m_cavailabe) / b.marginRate();
                Packets.omitExcept(u, "qty", "cavailabe", "buy_power");
            }
            session.send(u);
        } else if (p instanceof AmendOrderPacket) {
            AmendOrderPacket r = (AmendOrderPacket) p;
            TradingBook b = TradingBook.ofAccount(session, r.m_account);
            if (b == null || !b.amend(r.m_id, r.m_omit_price ? null : r.m_price, r.m_omit_qty ? null : r.m_qty,
                    r.m_omit_strategy_prc1 ? null : r.m_strategy_prc1, r.m_txid, out)) {
                session.send(refused(r.m_account, r.m_id, TradingBook.ACT_AMEND, r.m_txid, "No such working order"));
            }
            push(b, out);
        } else if (p instanceof CancelOrderPacket) {
            CancelOrderPacket r = (CancelOrderPacket) p;
            TradingBook b = TradingBook.ofAccount(session, r.m_account);
            if (b == null || !b.cancel(r.m_id, r.m_txid, out)) {
                session.send(refused(r.m_account, r.m_id, TradingBook.ACT_CANCEL, r.m_txid, "No such working order"));
            }
            push(b, out);
        } else if (p instanceof BatchCancelOrderPacket) {
            BatchCancelOrderPacket r = (BatchCancelOrderPacket) p;
            TradingBook b = TradingBook.ofAccount(session, r.m_account);
            for (BatchCancelOrderPacket.Order o : r.m_orders) {
                if (b == null || !b.cancel(o.m_id, null, out)) {
                    session.send(refused(r.m_account, o.m_id, TradingBook.ACT_CANCEL, null, "No such working order"));
                }
            }
            push(b, out);
        } else if (p instanceof PositionRiskControlPacket) {
            // the risk control popup may send it on another market's connection: the account id decides
            PositionRiskControlPacket r = (PositionRiskControlPacket) p;
            TradingBook b = TradingBook.ofAccount(session, r.m_account);
            if (b != null && b.riskControl(r.m_symbol, r.m_stop_loss, r.m_stop_win, r.m_trailing_stop,
                    r.m_omit_day_trade ? null : r.m_day_trade)) {
                session.send(b.riskUpdate(r.m_symbol));
                out.add(b.profit(r.m_symbol));
                push(b, out);
            } else {
                Main.log(session.role(), "risk control for no position: " + r.m_account + " " + r.m_symbol);
            }
        } else if (p instanceof AccountSettingPacket) {
            AccountSettingPacket r = (AccountSettingPacket) p;
            TradingBook b = TradingBook.ofAccount(session, r.m_account);
            if (b == null) {
                AccountSettingUpdatePacket u = new AccountSettingUpdatePacket();
                u.m_user = user == null ? "" : user.id;
                u.m_account = r.m_account;
                u.m_err = "T301";
                u.m_msg = "Unknown account";
                Packets.omitExcept(u, "err", "msg");
                session.send(u);
            } else {
                b.setting(r);
                session.send(b.settingUpdate());
            }
        } else if (p instanceof UseCoinPacket) {
            onUseCoin(session, (UseCoinPacket) p, user);
        } else if (p instanceof AccountResetPacket) {
            AccountResetPacket r = (AccountResetPacket) p;
            TradingBook b = TradingBook.ofAccount(session, r.m_account);
            AccountResetUpdatePacket u = new AccountResetUpdatePacket();
            u.m_txid = r.m_txid;
            u.m_userid = r.m_user;
            u.m_account = r.m_account;
            u.m_coinid = r.m_coinid;
            if (b == null) {
                u.m_err = "T401";
                u.m_msg = "Unknown account";
                Packets.omitExcept(u, "userid", "account", "coinid", "err", "msg");
            } else if (!TradingBook.spendResetCoin(user, r.m_coinid)) {
                u.m_err = "T402";
                u.m_msg = "The reset has not been paid";
                Packets.omitExcept(u, "userid", "account", "coinid", "err", "msg");
            } else {
                b.reset();
                Packets.omitExcept(u, "userid", "account", "coinid");
            }
            session.send(u);
            if (b != null && u.m_omit_err) {
                out.add(b.allOrders());
                out.add(b.profit(null));
                push(b, out);
            }
        } else if (p instanceof ReqQueryMaxOrderVolumePacket) {
            ReqQueryMaxOrderVolumePacket r = (ReqQueryMaxOrderVolumePacket) p;
            RspQueryMaxOrderVolumePacket u = new RspQueryMaxOrderVolumePacket();
            u.m_seq = r.m_seq;
            u.m_sym = r.m_sym;
            u.m_direction = r.m_direction;
            u.m_offsetFlag = r.m_offsetFlag;
            u.m_maxVolume = book == null || book.book.get(r.m_sym) == null ? 0
                    : (int) book.maxQty(r.m_sym, r.m_direction == 1 ? TradingBook.SELL : TradingBook.BUY, 0);
            session.send(u);
        } else if (p instanceof ReqQrySettlementInfoPacket) {
            ReqQrySettlementInfoPacket r = (ReqQrySettlementInfoPacket) p;
            session.send(settlement(book, r.m_omit_date || r.m_date == null ? String.valueOf(Session.today()) : r.m_date));
        } else if (p instanceof ReqSettlementInfoConfirmPacket) {
            ReqSettlementInfoConfirmPacket r = (ReqSettlementInfoConfirmPacket) p;
            RspSettlementInfoConfirmPacket u = new RspSettlementInfoConfirmPacket();
            if (book != null && r.m_settlementID == Session.today()) {
                String now = Session.now();
                u.m_confirmDate = now.substring(0, 8);
                u.m_confirmTime = now.substring(9, 11) + ":" + now.substring(11, 13) + ":" + now.substring(13);
                u.m_msg = "ctp_0";
                Packets.omitExcept(u, "confirmDate", "confirmTime", "msg");
                book.settlementConfirmed = Session.today();
            } else {
                u.m_err = "ctp_-1";
                u.m_msg = "No such settlement statement";
                Packets.omitExcept(u, "err", "msg");
            }
            session.send(u);
        } else {
            return false;
        }
        return true;
    }

    private void onEnterOrder(Session session, EnterOrderPacket r, ServerState.User user) {
        TradingBook b = TradingBook.ofAccount(session, r.m_account);
        List<BasePacket> out = new ArrayList<BasePacket>();
        String error;
        if (b == null) {
            session.send(refused(r.m_account, "rejected-" + r.m_txid, TradingBook.ACT_ENTER, r.m_txid, "Unknown account"));
            error = "Unknown account";
        } else {
            TradingBook.Order o = b.enter(r.m_sym, r.m_side, r.m_otype, r.m_omit_price ? 0 : r.m_price, r.m_qty,
                    r.m_strategy, r.m_omit_strategy_prc1 ? 0 : r.m_strategy_prc1,
                    r.m_omit_reason ? 0 : r.m_reason, r.m_txid, out);
            Main.log(session.role(), "order " + o.id + " " + o.sym + " side " + o.side + " qty " + o.qty + " type " + o.otype + " status " + o.status);
            push(b, out);
            error = o.status == TradingBook.ST_REJECT ? ((OrderUpdatePacket) out.get(0)).m_data.get(0).m_msg : null;
            if (error != null) {
                Main.log(session.role(), "refused: " + error);
            }
        }
        if (!r.m_omit_reason && r.m_reason == TradingBook.REASON_CLOSE) {
            // a close also answers with its own status (seq echo) and a CloseOrderUpdate
            OrderStatusPacket s = new OrderStatusPacket();
            s.m_seq = r.m_seq;
            s.m_account = r.m_account;
            s.m_user = r.m_user;
            CloseOrderUpdatePacket c = new CloseOrderUpdatePacket();
            c.m_account = r.m_account;
            c.m_symbol = r.m_sym;
            c.m_txid = r.m_txid;
            if (error == null) {
                Packets.omitExcept(s, "user");
                Packets.omitExcept(c);
            } else {
                s.m_err = "T104";
                s.m_msg = error;
                c.m_err = "T104";
                c.m_msg = error;
                Packets.omitExcept(s, "user", "err", "msg");
                Packets.omitExcept(c, "err", "msg");
            }
            session.send(s);
            session.send(c);
        }
    }

    private void onUseCoin(Session session, UseCoinPacket r, ServerState.User user) {
        TradingBook b = TradingBook.of(session.state(), user, r.m_market);
        int[] fee = TradingBook.fee(r.m_feature);
        UseCoinUpdatePacket u = new UseCoinUpdatePacket();
        u.m_txid = r.m_txid;
        u.m_feature = r.m_feature;
        u.m_auto_expand = r.m_auto_expand;
        u.m_user = user == null ? r.m_user : user.id;
        u.m_market = r.m_market;
        int quantity = Math.max(1, r.m_quantity);
        int cost = fee == null ? 0 : fee[2] * quantity;
        boolean paid = false;
        if (b != null && fee != null && fee[1] > 0) {
            synchronized (user) {
                if (user.coins >= cost) {
                    user.coins -= cost;
                    paid = true;
                }
            }
        }
        u.m_coins = user == null ? 0 : (int) user.coins;
        if (!paid) {
            u.m_err = "T501";
            u.m_msg = b == null || fee == null || fee[1] == 0 ? "Unknown feature" : "Not enough coins";
            u.m_used_coins = 0;
            Packets.omitExcept(u, "err", "msg");
        } else {
            TradingBook.Subscription s;
            synchronized (b) {
                s = b.subscriptions.get(r.m_feature);
                String today = String.valueOf(Session.today());
                if (s == null || s.end.compareTo(today) <= 0) {
                    s = new TradingBook.Subscription();
                    s.feature = r.m_feature;
                    s.start = today;
                    s.end = today;
                    b.subscriptions.put(r.m_feature, s);
                }
                s.end = plusDays(s.end, fee[1] * quantity);
                s.autoRenew = r.m_auto_expand;
            }
            u.m_used_coins = cost;
            u.m_date_start = s.start;
            u.m_date_end = s.end;
            Packets.omitExcept(u, "date_start", "date_end");
        }
        session.send(u);
    }

    static String plusDays(String yyyymmdd, int days) {
        java.time.LocalDate d = java.time.LocalDate.parse(yyyymmdd, java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        return d.plusDays(days).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * Sends a live futures account its statement of the day while it is unconfirmed (isReq 2: to be
     * confirmed before trading); for the broker login to call once the live login succeeds.
     */
    public static void pushSettlement(Session session) {
        TradingBook b = TradingBook.of(session.state(), session.user(), session.book().market());
        if (b != null && b.settlementConfirmed != Session.today()) {
            session.send(settlement(b, String.valueOf(Session.today())));
        }
    }

    /** The day's statement of the account (cash, P&L, positions, closed positions); isReq 2 until confirmed today. */
    private static RspSettlementInfoPacket settlement(TradingBook b, String date) {
        RspSettlementInfoPacket u = new RspSettlementInfoPacket();
        if (b == null) {
            u.m_err = "ctp_-1";
            u.m_msg = "No account";
            Packets.omitExcept(u, "err", "msg");
            return u;
        }
        StringBuilder sb = new StringBuilder();
        synchronized (b) {
            sb.append(String.format(Locale.ROOT, "Account %s  Date %s  Currency %s%n", b.account.id, date,
                    b.account.currency));
            sb.append(String.format(Locale.ROOT, "Start %.2f  Cash %.2f  Realised P&L %.2f  Floating P&L %.2f%n",
                    b.account.startCash, b.account.cash, b.account.cash - b.account.startCash, b.unrealized()));
            for (TradingBook.Position p : b.positions.values()) {
                if (p.qty != 0) {
                    sb.append(String.format(Locale.ROOT, "Position %s %s @ %s%n", p.sym, TradingBook.fmtQty(p.qty),
                            b.fmt(p.sym, p.avg)));
                }
            }
            for (pkts.ClosedPositionUpdatePacket.Pos c : b.closed) {
                sb.append(String.format(Locale.ROOT, "Closed %s %s buy %s sell %s P&L %.2f%n", c.m_sym,
                        TradingBook.fmtQty(c.m_qty), c.m_buy, c.m_sell, c.m_pl));
            }
        }
        u.m_settlementID = Session.today();
        u.m_content = sb.toString();
        u.m_isReq = b.settlementConfirmed == Session.today() ? 1 : 2;
        Packets.omitExcept(u, "settlementID", "content", "isReq");
        return u;
    }

    private static OrderUpdatePacket refused(String account, String id, int action, String txid, String msg) {
        OrderUpdatePacket u = new OrderUpdatePacket();
        u.m_account = account;
        u.m_txid = txid;
        OrderUpdatePacket.Order d = new OrderUpdatePacket.Order();
        d.m_id = id;
        d.m_type = action;
        d.m_ostatus = action == TradingBook.ACT_CANCEL ? 24 : TradingBook.ST_REJECT;
        d.m_err = "T601";
        d.m_msg = msg;
        Packets.omitExcept(d, "id", "type", "ostatus", "err", "msg");
        u.m_data.add(d);
        if (txid == null) {
            Packets.omitExcept(u, "account", "data");
        } else {
            Packets.omitExcept(u, "account", "data", "txid");
        }
        return u;
    }

    private static void push(TradingBook b, List<BasePacket> out) {
        if (b != null) {
            b.push(out);
        }
    }
}
