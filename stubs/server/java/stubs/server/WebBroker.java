/* Local stand-in for the app's servers (stubs/, see README): the web server's broker paths (vendor accounts, broker list, icons and reports, the live-account waiting list page). */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The web server's broker paths: the broker list of a trade mode (BrokerManager.notifyMode), the
 * user's bound broker accounts (MarketBroker keeps them) and the broker reports the bind page sends (acknowledged).
 */
public class WebBroker implements WebServer.Handler {

    private final ServerState mState;

    public WebBroker(ServerState state) {
        mState = state;
    }

    /** Where the brokers' icons are served. */
    static final String ICONS = "/broker/icon/";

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
                    item.put("icon", "http://" + Bundle.HOST + ":" + Main.port("WEB") + ICONS + b.icon);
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
        } else if (r.path.equals("/jsocial/waitingList")) {
            waitingList(r);
        } else if (r.path.startsWith(ICONS)) {
            icon(r, r.path.substring(ICONS.length()));
        } else {
            return false;
        }
        return true;
    }

    /**
     * The account tab's live-account page of a market (target_market), a plain page: the caller's
     * bound accounts of that market, or the waiting list and the brokers that open such accounts.
     */
    private static void waitingList(WebServer.Request r) throws IOException {
        String market = String.valueOf(r.params.get("target_market"));
        ServerState.User user = r.user();
        StringBuilder body = new StringBuilder();
        body.append("<h1>Live ").append(html(market)).append(" account</h1>\n");
        List<String> bound = new ArrayList<String>();
        if (user != null) {
            for (MarketBroker.Binding b : MarketBroker.bindings(user.id)) {
                if (b.type.equals(market)) {
                    bound.add(b.brokerId + " " + b.account);
                }
            }
        }
        if (!bound.isEmpty()) {
            body.append("<p>Bound accounts: ").append(html(String.join(", ", bound))).append("</p>\n");
        } else {
            body.append("<p>").append(user == null ? "You are" : html(user.name) + " is")
                    .append(" on the waiting list for a live account.</p>\n<ul>\n");
            for (MarketBroker.Broker b : MarketBroker.brokers()) {
                String item = "<li>" + html(b.name) + "</li>\n";
                if (b.type.equals(market) && body.indexOf(item) < 0) {
                    body.append(item);
                }
            }
            body.append("</ul>\n");
        }
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Live account</title></head><body>\n"
                + body + "</body></html>\n";
        r.bytes(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A broker's icon of brokers.tsv: a plain disc in a colour of its name (a placeholder image). */
    private static void icon(WebServer.Request r, String name) throws IOException {
        for (MarketBroker.Broker b : MarketBroker.brokers()) {
            if (b.icon.equals(name)) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(name.hashCode() & 0xffffff));
                g.fillOval(0, 0, 64, 64);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                r.bytes(200, "image/png", out.toByteArray());
                return;
            }
        }
        r.bytes(404, "text/plain", new byte[0]);
    }
}
