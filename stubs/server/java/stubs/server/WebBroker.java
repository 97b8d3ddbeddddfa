/* Local stand-in for the app's servers (stubs/, see README): the web server's broker paths (vendor accounts, broker list and reports). */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The web server's broker paths: the broker list of a trade mode (BrokerManager.notifyMode), the
 * user's bound broker accounts (MarketBroker keeps them) and the broker reports the bind page sends (acknowledged).
 */
public class WebBroker implements WebServer.Handler {

    private final ServerState mState;

    public WebBroker(ServerState state) {
        mState = state;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        if (r.path.endsWith("/getBrokerList")) {
            List<Map<String, Object>> brokers = new ArrayList<Map<String, Object>>();
            for (MarketBroker.Broker b : MarketBroker.brokers()) {
                if (b.mode.equals(r.params.get("mode"))) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("brokerid", b.id);
                    item.put("brokername", b.name);
                    item.put("type", b.type);
                    item.put("intro", b.intro);
                    brokers.add(item);
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("brokers", brokers);
            r.ok(data);
        } else if (r.path.equals("/jsocial/getVendorAccount")) {
            ServerState.User user = r.user();
            if (user == null) {
                r.fail(401, "Not logged in");
                return true;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (MarketBroker.Binding b : MarketBroker.bindings(user.id)) {
                if (b.type.equals(r.params.get("market"))) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("brokerId", b.brokerId);
                    item.put("account", b.account);
                    item.put("type", b.type);
                    list.add(item);
                }
            }
            r.ok(list);
        } else if (r.path.equals("/jsocial/brokerReport")) {
            r.ok(null);
        } else {
            return false;
        }
        return true;
    }
}
