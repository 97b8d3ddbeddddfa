/* Local stand-in for the app's servers (stubs/, see README): the config bundle that the web server hands out. */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The config bundle the client reads (BundleManager / ServerYAML): Server.yml and MarketMapping.file
 * under the product directory, written from the ports the servers listen on. The web server sends
 * it zipped; Main --write-bundle writes the same files as the app's assets.
 */
public class Bundle {

    public static final String PRODUCT = "ForexMasterChina";
    public static final String HOST = "127.0.0.1";

    /**
     * File name (relative to the bundle directory) to content.
     */
    public static Map<String, String> files(Map<String, Integer> ports) {
        int sc = ports.get("SC");
        StringBuilder yml = new StringBuilder();
        yml.append("# Local servers (stubs/server): every environment points at ").append(HOST).append(".\n");
        yml.append("ENV:\n");
        yml.append("  PROD: &LOCAL\n");
        yml.append("    MARKET_LIST: \"").append(String.join(",", ServerState.MARKETS)).append("\"\n");
        yml.append(address("LOGIN", ports.get("LOGIN")));
        for (String market : ServerState.MARKETS) {
            yml.append(address(market, ports.get(market)));
        }
        // SC: app server (SC_USHK), trade (SC), trader (SC_G_TRADER) and quote (QUOTE) on one server
        yml.append(address("SC_USHK", sc)).append(address("SC_G_TRADER", sc)).append(address("QUOTE", sc));
        String web = "http://" + HOST + ":" + ports.get("WEB") + "/apis/";
        yml.append("    SOCIAL: \"").append(web).append("\"\n");
        yml.append("    SOCIAL_HTTPS: \"").append(web).append("\"\n");
        yml.append("  DEV: *LOCAL\n  TEST: *LOCAL\n  UAT: *LOCAL\n");

        StringBuilder mapping = new StringBuilder();
        for (String market : ServerState.MARKETS) {
            mapping.append(market).append(':').append(market).append(';');
        }
        Map<String, String> files = new LinkedHashMap<String, String>();
        files.put(PRODUCT + "/Server.yml", yml.toString());
        files.put(PRODUCT + "/MarketMapping.file", mapping.toString());
        return files;
    }

    private static String address(String key, int port) {
        return "    " + key + ": {IP: " + HOST + ", PORT: " + port + "}\n";
    }

    /**
     * A key that changes whenever the content does (first 16 hex digits of its SHA-1).
     */
    public static String key(Map<String, String> files) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (Map.Entry<String, String> e : files.entrySet()) {
                md.update(e.getKey().getBytes(StandardCharsets.UTF_8));
                md.update(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZipOutputStream zo = new ZipOutputStream(bo);
        for (Map.Entry<String, String> e : files.entrySet()) {
            zo.putNextEntry(new ZipEntry(e.getKey()));
            zo.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            zo.closeEntry();
        }
        zo.close();
        return bo.toByteArray();
    }

    /**
     * Writes the bundle as the app's asset directory: the files, version.file and key.file.
     */
    public static void write(File dir, Map<String, Integer> ports, String version) throws IOException {
        Map<String, String> files = files(ports);
        for (Map.Entry<String, String> e : files.entrySet()) {
            File f = new File(dir, e.getKey());
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), e.getValue().getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(dir, "version.file").toPath(), version.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "key.file").toPath(),
                ("Language:CN;Product:" + key(files) + ";Device:Android").getBytes(StandardCharsets.UTF_8));
    }
}
