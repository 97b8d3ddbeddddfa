/* Local stand-in for the app's servers (stubs/, see README): the web server's trading paths (coin status, account reset). */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The web server's trading paths (coin status, account reset).
 */
public class WebTrading implements WebServer.Handler {

    private final ServerState mState;

    public WebTrading(ServerState state) {
        mState = state;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        if (r.path.endsWith("/transaction/v3/getCoinStatus")) {
            ServerState.User user = r.user();
            if (user == null) {
                r.fail(401, "Not logged in");
                return true;
            }
            // CoinManager reads the CoinStatus from the top level of the reply
            String market = r.params.get("market");
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("meta", WebServer.meta(200, ""));
            out.put("userId", user.id);
            out.put("coins", (int) user.coins);
            out.put("market", market);
            List<Map<String, Object>> fees = new ArrayList<Map<String, Object>>();
            for (int[] f : TradingBook.FEES) {
                Map<String, Object> fee = new LinkedHashMap<String, Object>();
                fee.put("feature", f[0]);
                fee.put("days", f[1]);
                fee.put("coins", f[2]);
                fees.add(fee);
            }
            out.put("fees", fees);
            List<Map<String, Object>> subscriptions = new ArrayList<Map<String, Object>>();
            TradingBook book = TradingBook.of(mState, user, market);
            if (book != null) {
                synchronized (book) {
                    for (TradingBook.Subscription s : book.subscriptions.values()) {
                        Map<String, Object> sub = new LinkedHashMap<String, Object>();
                        sub.put("feature", s.feature);
                        sub.put("user_id", user.id);
                        sub.put("market", market);
                        sub.put("date_start", s.start);
                        sub.put("date_end", s.end);
                        sub.put("auto_renew", s.autoRenew);
                        sub.put("renew_coins", TradingBook.fee(s.feature)[2]);
                        subscriptions.add(sub);
                    }
                }
            }
            out.put("subscriptions", subscriptions);
            r.reply(200, out);
            return true;
        }
        if (r.path.endsWith("/transaction/v3/accountReset")) {
            ServerState.User user = r.user();
            if (user == null) {
                r.fail(401, "Not logged in");
                return true;
            }
            String coinId = TradingBook.issueResetCoin(user);
            if (coinId == null) {
                r.fail(402, "Not enough coins");
                return true;
            }
            // read from the top level as AccountReset {coin_id, coin_num}
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("meta", WebServer.meta(200, ""));
            out.put("coin_id", coinId);
            out.put("coin_num", String.valueOf(TradingBook.fee(5)[2]));
            r.reply(200, out);
            return true;
        }
        return false;
    }
}
