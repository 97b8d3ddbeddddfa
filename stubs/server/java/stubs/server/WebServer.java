/* Local stand-in for the app's servers (stubs/, see README): the HTTP web API. */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The local web server: the config bundle (/bundle/v2/getBundleFile) and the web login the client
 * does after the socket login (/user/v3/login, authorised by the x-token header or auth_token
 * parameter = a token issued by the login server).
 */
public class WebServer {

    /** The paths of one area (one handler file each): returns false when the path is not its own. */
    public interface Handler {
        boolean handle(Request r) throws Exception;
    }

    /** One HTTP request: path, method, query and form parameters, the caller's token; answers it. */
    public class Request {
        public final HttpExchange ex;
        public final String path;
        public final String method;
        public final Map<String, String> params;
        public final byte[] body;

        Request(HttpExchange ex, String path, Map<String, String> params, byte[] body) {
            this.ex = ex;
            this.path = path;
            this.method = ex.getRequestMethod();
            this.params = params;
            this.body = body;
        }

        /** The user of the x-token header or auth_token parameter, or null. */
        public ServerState.User user() {
            ServerState.Token t = token(ex, params);
            return t == null ? null : t.user;
        }

        /** The caller (user()), or null after answering HTTP 401 when the token is missing or expired. */
        public ServerState.User caller() throws IOException {
            ServerState.User u = user();
            if (u == null) {
                reply(401, error(401, "Invalid or expired token"));
            }
            return u;
        }

        public void reply(int status, Object body) throws IOException {
            WebServer.reply(ex, status, body);
        }

        /** {meta: {code: 200}, data: data} */
        public void ok(Object data) throws IOException {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            out.put("meta", meta(200, ""));
            out.put("data", data);
            reply(200, out);
        }

        /** HTTP 200 with {meta: {code, error_msg}} (and statusCode/message). */
        public void fail(int code, String msg) throws IOException {
            reply(200, error(code, msg));
        }

        public void bytes(int status, String type, byte[] out) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
    }

    private final ServerState mState;
    private final Map<String, Integer> mPorts;
    private final List<Handler> mHandlers;
    private HttpServer mServer;

    public WebServer(ServerState state, Map<String, Integer> ports) {
        mState = state;
        mPorts = ports;
        mHandlers = java.util.Arrays.<Handler>asList(new WebStart(state, ports), new WebAccount(state),
                new WebSocial(state), new WebWallet(state), new WebTrading(state), new WebBroker(state),
                new WebIm(state));
    }

    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(Bundle.HOST, port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply(ex, 500, error(500, String.valueOf(e)));
                } finally {
                    ex.close();
                }
            }
        });
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            ((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
            mServer = null;
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        Map<String, String> params = params(ex, raw);
        Main.log("web", ex.getRequestMethod() + " " + path + " " + params.keySet());
        if (path.endsWith("/bundle/v2/getBundleFile")) {
            reply(ex, 200, bundle(ex, params));
        } else if (path.equals("/user/v3/login")) {
            ServerState.Token token = token(ex, params);
            if (token == null) {
                reply(ex, 401, error(401, "Invalid or expired token"));
            } else {
                Map<String, Object> user = new LinkedHashMap<String, Object>();
                user.put("userid", token.user.id);
                user.put("username", token.user.name);
                user.put("lan", params.get("lan"));
                user.put("location", params.get("location"));
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("meta", meta(200, ""));
                body.put("data", user);
                reply(ex, 200, body);
            }
        } else {
            Request r = new Request(ex, path, params, raw.toByteArray());
            for (Handler h : mHandlers) {
                if (h.handle(r)) {
                    return;
                }
            }
            reply(ex, 404, error(404, "No such endpoint: " + path));
        }
    }

    /**
     * The bundle for the client's request: the product file is sent only when the client's
     * productKey differs from the current one; the version is the client's own, so the client keeps
     * its extracted assets.
     */
    private Map<String, Object> bundle(HttpExchange ex, Map<String, String> params) throws IOException {
        Map<String, String> files = Bundle.files(mPorts);
        String productKey = Bundle.key(files);
        Map<String, Object> setting = new LinkedHashMap<String, Object>();
        setting.put("country", "CN");
        setting.put("environment", params.containsKey("bundleEnv") ? params.get("bundleEnv") : "PROD");
        setting.put("version", params.containsKey("version") ? params.get("version") : "");
        setting.put("status", "OK");
        setting.put("service", "Yes");
        setting.put("languageKey", params.containsKey("language") ? params.get("language") : "CN");
        setting.put("productKey", productKey);
        if (!productKey.equals(params.get("productKey"))) {
            setting.put("productFile", Base64.getEncoder().encodeToString(Bundle.zip(files)));
        }
        setting.put("deviceKey", params.containsKey("platform") ? params.get("platform") : "Android");
        setting.put("product", params.get("product"));
        setting.put("platform", params.get("platform"));
        setting.put("appid", params.get("appid"));
        setting.put("userIP", ex.getRemoteAddress().getAddress().getHostAddress());
        List<Map<String, Object>> servers = new ArrayList<Map<String, Object>>();
        for (String market : ServerState.MARKETS) {
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put("market", market);
            s.put("server", Bundle.HOST);
            s.put("port", String.valueOf(mPorts.get(market)));
            servers.add(s);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("SettingFile", setting);
        body.put("appServerInfo", servers);
        return body;
    }

    private ServerState.Token token(HttpExchange ex, Map<String, String> params) {
        String value = ex.getRequestHeaders().getFirst("x-token");
        if (value == null || value.isEmpty()) {
            value = params.get("auth_token");
        }
        return mState.findToken(value);
    }

    static Map<String, Object> meta(int code, String msg) {
        Map<String, Object> meta = new LinkedHashMap<String, Object>();
        meta.put("code", code);
        meta.put("error_msg", msg);
        return meta;
    }

    /**
     * Readable by every envelope the client knows: meta.code, statusCode/message.
     */
    static Map<String, Object> error(int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meta", meta(code, msg));
        body.put("statusCode", code);
        body.put("message", msg);
        return body;
    }

    /**
     * Query parameters plus, for a form body, the form fields; the raw body goes to bo.
     */
    private static Map<String, String> params(HttpExchange ex, ByteArrayOutputStream bo) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(bo.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                params.put(k, v);
            }
        }
    }

    private static void reply(HttpExchange ex, int status, Object body) throws IOException {
        byte[] out = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
