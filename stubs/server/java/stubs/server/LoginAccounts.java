/* Local stand-in for the app's servers (stubs/, see README): the login gateway's account requests (registration, phone usage, passwords). */
package stubs.server;

import pkt.java.BasePacket;
import pkts.ChangeUserPasswordPacket;
import pkts.ChangeUserPasswordUpdatePacket;
import pkts.GetPhoneUsagePacket;
import pkts.PhoneUsageUpdatePacket;
import pkts.UnionCreatPacket;
import pkts.UnionCreateLoginPacket;
import pkts.UnionTokenUpdatePacket;

/**
 * The login gateway's account requests (registration, phone usage, passwords).
 */
public class LoginAccounts implements Session.Handler {

    /** A phone's accepted SMS code allows a password reset for this long. */
    static final long VERIFIED_PHONE_MS = 10 * 60 * 1000L;

    @Override
    public boolean handle(Session session, BasePacket p) throws Exception {
        if (p instanceof UnionCreatPacket) {
            onCreate(session, (UnionCreatPacket) p);
        } else if (p instanceof UnionCreateLoginPacket) {
            onCreateLogin(session, (UnionCreateLoginPacket) p);
        } else if (p instanceof GetPhoneUsagePacket) {
            GetPhoneUsagePacket g = (GetPhoneUsagePacket) p;
            ServerState.User user = session.state().findUser(g.m_phone, 2);
            session.send(new PhoneUsageUpdatePacket(g.m_txid, g.m_phone, user == null ? 0 : 1,
                    user == null ? null : user.id));
        } else if (p instanceof ChangeUserPasswordPacket) {
            onChangePassword(session, (ChangeUserPasswordPacket) p);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Registration: a new user with the phone, e-mail and password given (an id made here when
     * gen_id is 1), logged in on this connection. LGW503: phone or id taken; LGW502: e-mail taken.
     */
    private void onCreate(Session session, UnionCreatPacket c) {
        ServerState state = session.state();
        String phone = c.m_phone == null ? "" : c.m_phone.replace("+", "");
        String email = c.m_email == null ? "" : c.m_email.trim();
        boolean genId = c.m_omit_gen_id || c.m_gen_id == 1;
        String error = null;
        if (!phone.isEmpty() && state.findUser(phone, 2) != null) {
            error = "LGW503";
        } else if (!genId && (c.m_omit_user || c.m_user == null || c.m_user.isEmpty() || state.user(c.m_user) != null)) {
            error = "LGW503";
        } else if (!email.isEmpty() && state.findUser(email, 1) != null) {
            error = "LGW502";
        } else if (c.m_pwd == null || c.m_pwd.isEmpty()) {
            error = "LGW501";
        }
        if (error != null) {
            session.send(refusal(c.m_seq, error, "LGW503".equals(error) ? "Already registered"
                    : "LGW502".equals(error) ? "E-mail already registered" : "No password given"));
            return;
        }
        String id = genId ? newId(state) : c.m_user;
        ServerState.User user = state.addUser(id, c.m_pwd, id, email, phone.isEmpty() ? "" : "+" + phone);
        Main.log(session.role(), "registered " + user.id + " phone " + user.phone);
        session.setUser(user);
        session.send(tokenUpdate(c.m_seq, state, user, 1));
    }

    /**
     * WeChat/QQ login: the user known by the union id (else the open id), or a new user for it
     * (new_user 1).
     */
    private void onCreateLogin(Session session, UnionCreateLoginPacket c) {
        ServerState state = session.state();
        String key = c.m_omit_union_id || c.m_union_id == null || c.m_union_id.isEmpty() ? c.m_open_id : c.m_union_id;
        if (key == null || key.isEmpty()) {
            session.send(refusal(c.m_seq, "LGW501", "No third-party id given"));
            return;
        }
        ServerState.User user = null;
        for (ServerState.User u : state.users()) {
            if (u.thirdPartyIds.contains(key)) {
                user = u;
            }
        }
        int newUser = 0;
        if (user == null) {
            String id = newId(state);
            user = state.addUser(id, "", id, "", "");
            user.thirdPartyIds.add(key);
            newUser = 1;
        }
        session.setUser(user);
        session.send(tokenUpdate(c.m_seq, state, user, newUser));
    }

    /**
     * is_verified 1 (forgotten password): the user's phone must have passed an SMS check lately;
     * else the old password must match and the connection be the user's own.
     */
    private void onChangePassword(Session session, ChangeUserPasswordPacket c) {
        ServerState state = session.state();
        ServerState.User user = state.user(c.m_user);
        ChangeUserPasswordUpdatePacket r = new ChangeUserPasswordUpdatePacket();
        r.m_msg = "";
        String error = null;
        if (user == null) {
            error = "Unknown user";
        } else if (c.m_pwd == null || c.m_pwd.isEmpty()) {
            error = "No new password given";
        } else if (c.m_is_verified == 1) {
            Long checked = state.verifiedPhones.remove(user.phone.replace("+", ""));
            if (checked == null || System.currentTimeMillis() - checked > VERIFIED_PHONE_MS) {
                error = "Phone not verified";
            }
        } else if (session.user() != user || !user.password.equals(c.m_orgpwd)) {
            error = "Incorrect password";
        }
        if (error == null) {
            user.password = c.m_pwd;
            Packets.omitExcept(r);
        } else {
            r.m_err = "LGW401";
            r.m_msg = error;
            Packets.omitExcept(r, "err");
        }
        session.send(r);
    }

    private static String newId(ServerState state) {
        int n = 100000 + state.users().size();
        while (state.user("fdt" + n) != null) {
            n++;
        }
        return "fdt" + n;
    }

    private static UnionTokenUpdatePacket refusal(int seq, String err, String msg) {
        UnionTokenUpdatePacket r = new UnionTokenUpdatePacket();
        r.m_seq = seq;
        r.m_err = err;
        r.m_msg = msg;
        r.m_new_user = 1;
        Packets.omitExcept(r, "err", "msg");
        return r;
    }

    private static UnionTokenUpdatePacket tokenUpdate(int seq, ServerState state, ServerState.User user, int newUser) {
        UnionTokenUpdatePacket r = new UnionTokenUpdatePacket();
        r.m_seq = seq;
        r.m_new_user = newUser;
        r.m_user = user.id;
        for (ServerState.Token t : state.issueTokens(user).values()) {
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
}
