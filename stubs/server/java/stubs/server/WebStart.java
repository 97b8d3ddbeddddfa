/* Local stand-in for the app's servers (stubs/, see README): the web server's start and settings paths (splash screen, announcement, version update, feedback). */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The web server's start and settings paths:
 * POST /splashscreen/v3/ (the splash of splash.tsv still on show) and its image;
 * POST /announce/v3/getAnnouncement (the newest announcement of announcements.tsv for the platform);
 * GET /im/channelUpdate, /im/checkUpdate (the newest release of releases.tsv above the caller's
 * version) and GET /im/apk/VERSION.apk, the release file (range requests, as DownloadService asks);
 * POST /jsocial/user/feedback (multipart: content, contact, feedBackType, optional file), kept in
 * feedback(); plain pages: GET /eula (the licence), /assets/fdt/otherHtml/1.0.0/about.html (about
 * us, with the caller's appVersion) and /test/ (the QA test page of Settings).
 */
public class WebStart implements WebServer.Handler {

    /** One feedback as received: the sender (null when not logged in), the parts and the file. */
    public static class Feedback {
        public final String user;
        public final String content;
        public final String contact;
        public final String type;
        public final String fileName;
        public final byte[] file;

        Feedback(String user, String content, String contact, String type, String fileName, byte[] file) {
            this.user = user;
            this.content = content;
            this.contact = contact;
            this.type = type;
            this.fileName = fileName;
            this.file = file;
        }
    }

    /** One multipart part: its name, file name (or null) and bytes. */
    static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    private static final List<Feedback> sFeedback = new CopyOnWriteArrayList<Feedback>();

    private final ServerState mState;
    private final java.util.Map<String, Integer> mPorts;
    private final List<String[]> mSplash;
    private final List<String[]> mAnnouncements;
    private final List<String[]> mReleases;

    public WebStart(ServerState state, java.util.Map<String, Integer> ports) {
        mState = state;
        mPorts = ports;
        File dir = new File(System.getProperty("stubs.dir", "stubs/server"));
        mSplash = rows(new File(dir, "splash.tsv"));
        mAnnouncements = rows(new File(dir, "announcements.tsv"));
        mReleases = rows(new File(dir, "releases.tsv"));
        sFeedback.clear();
    }

    /** The feedback received since the servers started. */
    public static List<Feedback> feedback() {
        return sFeedback;
    }

    @Override
    public boolean handle(WebServer.Request r) throws Exception {
        if (r.path.equals("/splashscreen/v3/")) {
            splash(r);
        } else if (r.path.startsWith("/splashscreen/v3/") && r.path.endsWith(".png")) {
            String id = r.path.substring("/splashscreen/v3/".length(), r.path.length() - 4);
            String[] s = find(mSplash, 0, id);
            if (s == null) {
                r.fail(404, "No such splash: " + id);
            } else {
                r.bytes(200, "image/png", splashImage(s));
            }
        } else if (r.path.equals("/announce/v3/getAnnouncement")) {
            announcement(r);
        } else if (r.path.equals("/im/channelUpdate")) {
            r.ok(update(r.params.get("version")));
        } else if (r.path.equals("/im/checkUpdate")) {
            r.ok(update(r.params.get("qVersion")));
        } else if (r.path.startsWith("/im/apk/") && r.path.endsWith(".apk")) {
            String version = r.path.substring("/im/apk/".length(), r.path.length() - 4);
            String[] release = find(mReleases, 0, version);
            if (release == null) {
                r.fail(404, "No such release: " + version);
            } else {
                download(r, apk(release));
            }
        } else if (r.path.equals("/jsocial/user/feedback")) {
            feedback(r);
        } else if (r.path.equals("/eula")) {
            page(r, "End-user licence agreement", "Use of the app is at your own risk. Quotes may be delayed;"
                    + " trading carries risk. Agreeing in the app accepts these terms.");
        } else if (r.path.equals("/assets/fdt/otherHtml/1.0.0/about.html")) {
            page(r, "About us", "ForexMaster, version "
                    + String.valueOf(r.params.get("appVersion")).replace("&", "&amp;").replace("<", "&lt;") + ".");
        } else if (r.path.equals("/test/")) {
            page(r, "Test page", "The web server on port " + mPorts.get("WEB") + " answers " + r.method + " " + r.path + ".");
        } else {
            return false;
        }
        return true;
    }

    /** A plain HTML page: a title and one paragraph. */
    private static void page(WebServer.Request r, String title, String text) throws IOException {
        r.bytes(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** splash.tsv: id, deep link, last day shown (yyyy-MM-dd): the first one still on show. */
    private void splash(WebServer.Request r) throws IOException {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (String[] s : mSplash) {
            if (!LocalDate.now().isAfter(LocalDate.parse(s[2]))) {
                data.put("url", "http://" + Bundle.HOST + ":" + mPorts.get("WEB") + "/splashscreen/v3/" + s[0] + ".png");
                data.put("androidLink", s[1]);
                break;
            }
        }
        r.ok(data);
    }

    /** A 540x960 image in the splash's colour with its id drawn on it. */
    private static byte[] splashImage(String[] s) throws IOException {
        BufferedImage img = new BufferedImage(540, 960, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(s[0].hashCode() & 0xffffff));
        g.fillRect(0, 0, 540, 960);
        g.setColor(Color.WHITE);
        g.drawString(s[1], 20, 480);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * announcements.tsv: seqno, platform, repeat, title, text, button types, actions, captions: the
     * newest (last) for the caller's platform, under "announcement" beside meta (as the client reads
     * it); an empty one when there is none.
     */
    private void announcement(WebServer.Request r) throws IOException {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        for (String[] s : mAnnouncements) {
            if (s[1].equalsIgnoreCase(r.params.get("platform"))) {
                a.clear();
                a.put("seqno", s[0]);
                a.put("repeat", s[2]);
                a.put("msg_title", s[3]);
                a.put("msg_text", s[4]);
                a.put("button_type", s[5]);
                a.put("button_action", s[6]);
                a.put("button_caption", s[7]);
            }
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meta", WebServer.meta(200, ""));
        body.put("announcement", a);
        r.reply(200, body);
    }

    /**
     * releases.tsv: version, force (1/0), gated launch (1/0), notes. The newest release above the
     * caller's version; forced when any release above it is; the caller's own state when none is.
     */
    private Map<String, Object> update(String current) throws IOException {
        String[] newest = null;
        boolean force = false;
        for (String[] s : mReleases) {
            if (compare(s[0], current) > 0) {
                force |= s[1].equals("1");
                if (newest == null || compare(s[0], newest[0]) > 0) {
                    newest = s;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (newest == null) {
            data.put("version", current);
            data.put("needUpdate", 0);
            data.put("forceUpdate", 0);
            data.put("gatedLaunch", 0);
            return data;
        }
        data.put("version", newest[0]);
        data.put("versionInfo", newest[3]);
        data.put("address", "http://" + Bundle.HOST + ":" + mPorts.get("WEB") + "/im/apk/" + newest[0] + ".apk");
        data.put("size", apk(newest).length);
        data.put("needUpdate", 1);
        data.put("forceUpdate", force ? 1 : 0);
        data.put("gatedLaunch", Integer.parseInt(newest[2]));
        data.put("htmlAddress", "");
        return data;
    }

    /** The release file: a zip with the release's version and notes. */
    private static byte[] apk(String[] release) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZipOutputStream zo = new ZipOutputStream(bo);
        ZipEntry e = new ZipEntry("release.txt");
        e.setTime(0);
        zo.putNextEntry(e);
        zo.write((release[0] + "\n" + release[3] + "\n").getBytes(StandardCharsets.UTF_8));
        zo.closeEntry();
        zo.close();
        return bo.toByteArray();
    }

    /** The bytes from the Range header's start on (206), or all of them (200). */
    private static void download(WebServer.Request r, byte[] file) throws IOException {
        String range = r.ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            r.bytes(200, "application/vnd.android.package-archive", file);
            return;
        }
        int from = Math.min(file.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
        r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        r.bytes(206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(file, from, file.length));
    }

    private void feedback(WebServer.Request r) throws IOException {
        Map<String, Part> parts = multipart(r);
        Part file = parts.get("file");
        ServerState.User user = r.user();
        sFeedback.add(new Feedback(user == null ? null : user.id, text(parts.get("content")),
                text(parts.get("contact")), text(parts.get("feedBackType")),
                file == null ? null : file.fileName, file == null ? null : file.data));
        r.ok(sFeedback.size());
    }

    private static String text(Part p) {
        return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, Part> multipart(WebServer.Request r) {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = attribute(head, "name");
            p.fileName = attribute(head, "filename");
            p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus the CRLF before the boundary
            parts.put(p.name, p);
            at = next;
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Dotted versions compared number by number ("5.10" > "5.9"); a missing version is the oldest. */
    static int compare(String a, String b) {
        if (b == null || b.isEmpty()) {
            return 1;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String[] find(List<String[]> rows, int column, String value) {
        for (String[] s : rows) {
            if (s[column].equals(value)) {
                return s;
            }
        }
        return null;
    }

    /** The tab-separated rows of a seed file ('#' lines are comments); none when it is missing. */
    private static List<String[]> rows(File f) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t", -1));
                }
            }
        } catch (IOException e) {
            Main.log("web", "no " + f);
        }
        return rows;
    }
}
