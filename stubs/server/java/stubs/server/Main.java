/* Local stand-in for the app's servers (stubs/, see README): starts the login, market and web listeners on 127.0.0.1. */
package stubs.server;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Local stand-ins for the outside servers, all on 127.0.0.1: the login gateway, one market server
 * per market (FX, FC, SC) and the web server. Ports come from system properties (0 = any free
 * port): stubs.port.login (17000), stubs.port.fx (17001), stubs.port.fc (17002), stubs.port.sc
 * (17003), stubs.port.web (17080), stubs.port.im (17090, the IM server); stubs.dir (stubs/server: users.tsv, symbols.tsv,
 * public_key.der), stubs.seed (price walk seed, 1), stubs.tick.ms (quote tick, 1000), stubs.log
 * (true: log every packet).
 *
 * Run: java stubs.server.Main            starts the servers until killed
 *      java stubs.server.Main --write-bundle DIR [VERSION]   writes the bundle assets for the ports
 * In-process: Main.start() / Main.port("LOGIN") / Main.state() / Main.stop().
 */
public class Main {

    public static final String[] ROLES = {"LOGIN", "FX", "FC", "SC", "WEB"};
    static final int[] DEFAULT_PORTS = {17000, 17001, 17002, 17003, 17080};

    private static ServerState sState;
    private static WebServer sWeb;
    private static ImServer sIm;
    private static final List<TcpServer> sTcp = new ArrayList<TcpServer>();
    private static ScheduledExecutorService sScheduler;
    private static final Map<String, Integer> sPorts = new LinkedHashMap<String, Integer>();

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("--write-bundle")) {
            Bundle.write(new File(args[1]), configuredPorts(), args.length > 2 ? args[2] : "5.0");
            return;
        }
        start();
        System.out.println("stub servers listening on " + Bundle.HOST + ": " + sPorts);
        Thread.currentThread().join();
    }

    /** The ports asked for by the system properties. */
    static Map<String, Integer> configuredPorts() {
        Map<String, Integer> ports = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < ROLES.length; i++) {
            ports.put(ROLES[i], Integer.getInteger("stubs.port." + ROLES[i].toLowerCase(), DEFAULT_PORTS[i]));
        }
        return ports;
    }

    public static synchronized void start() throws Exception {
        if (sState != null) {
            return;
        }
        File dir = new File(System.getProperty("stubs.dir", "stubs/server"));
        sState = new ServerState(dir, Long.getLong("stubs.seed", 1L));
        MarketBroker.load(dir);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Files.readAllBytes(new File(dir, "public_key.der").toPath())));
        sScheduler = Executors.newScheduledThreadPool(2);
        Map<String, Integer> wanted = configuredPorts();
        sPorts.clear();
        try {
            for (String role : ROLES) {
                if (role.equals("WEB")) {
                    continue;
                }
                TcpServer server = new TcpServer(role, sState, key, sScheduler);
                sPorts.put(role, server.start(wanted.get(role)));
                sTcp.add(server);
            }
            sIm = new ImServer(sState);
            sPorts.put("IM", sIm.start(Integer.getInteger("stubs.port.im", 17090)));
            // the web server's bundle carries the ports actually bound, its own included
            sPorts.put("WEB", wanted.get("WEB"));
            sWeb = new WebServer(sState, sPorts);
            sPorts.put("WEB", sWeb.start(wanted.get("WEB")));
        } catch (Exception e) {
            stop();
            throw e;
        }
        long tick = Long.getLong("stubs.tick.ms", 1000L);
        sScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    for (MarketBook book : sState.books()) {
                        book.tick();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tick, tick, TimeUnit.MILLISECONDS);
    }

    public static synchronized void stop() {
        for (TcpServer s : sTcp) {
            s.stop();
        }
        sTcp.clear();
        if (sIm != null) {
            sIm.stop();
            sIm = null;
        }
        if (sWeb != null) {
            sWeb.stop();
            sWeb = null;
        }
        if (sScheduler != null) {
            sScheduler.shutdownNow();
            sScheduler = null;
        }
        sState = null;
    }

    /** The bound port of a role (LOGIN, FX, FC, SC, WEB, IM), or null when not started. */
    public static synchronized Integer port(String role) {
        return sState == null ? null : sPorts.get(role);
    }

    public static synchronized ServerState state() {
        return sState;
    }

    static void log(String role, String msg) {
        if (Boolean.parseBoolean(System.getProperty("stubs.log", "true"))) {
            System.out.println("[stub " + role + "] " + msg);
        }
    }
}
