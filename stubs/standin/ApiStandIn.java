// Stand-in for the app's API server: the upgrade checks of api.ledger.example, the log upload of
// upload.ledger.example, the SDK's module-check address (config url_module_check_upgrade), the
// download addresses those answers name, and the pages' own request calls (answered by an echo).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves a folder of real files on 127.0.0.1. Layout of the folder:
 * <pre>
 * apk/&lt;name&gt;-&lt;version&gt;.apk                 the app; version = text after the last '-'
 * apk/min-version, h5/qihooloan/min-version  optional: the lowest version not forced to upgrade
 * h5/&lt;module&gt;/&lt;module&gt;_&lt;14 digits&gt;.zip     an H5 module; version = the 14 digits
 *                                          (qihooloan: the SDK module, billkeeper: the app's own)
 * uploads/                                 uploaded log files, stored as &lt;millis&gt;_&lt;file name&gt;
 * </pre>
 * The newest version in each place wins; versions compare by dot-separated numeric parts.
 * Download addresses are {@code <base>download/<path in folder>}.
 *
 * Paths: POST upgrade/checkApp, POST upgrade/checkH5 (qihooloan), GET upgrade/checkApp,
 * GET upgrade/checkH5 (billkeeper), any method module/checkUpgrade (SDK, qihooloan),
 * GET download/..., POST return/rec (multipart), anything else: a JSON echo.
 *
 * Usage: {@code ApiStandIn <port> <folder>} (port 0 picks a free one) or
 * {@code ApiStandIn zip <sourceFolder> <out.zip>} (see {@link ModuleZip}).
 */
public final class ApiStandIn {
    static final String SDK_MODULE = "qihooloan";
    static final String APP_MODULE = "billkeeper";
    private static final Pattern APK = Pattern.compile("(.+)-([^-]+)\\.apk");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiStandIn(int port, File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static ApiStandIn start(int port, File folder) throws IOException {
        ApiStandIn s = new ApiStandIn(port, folder);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void buildModuleZip(File source, File out) throws Exception {
        ModuleZip.build(source, out);
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 3 && "zip".equals(args[0])) {
            buildModuleZip(new File(args[1]), new File(args[2]));
            System.out.println("built " + args[2]);
        } else if (args.length == 2) {
            ApiStandIn s = start(Integer.parseInt(args[0]), new File(args[1]));
            System.out.println(s.baseUrl());
        } else {
            System.err.println("usage: ApiStandIn <port> <folder> | ApiStandIn zip <sourceFolder> <out.zip>");
            System.exit(2);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> query = parsePairs(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean post = "POST".equals(method);
            if (path.equals("/upgrade/checkApp")) {
                sendJson(ex, post ? checkAppPost(formOf(body)) : checkAppGet(query));
            } else if (path.equals("/upgrade/checkH5")) {
                sendJson(ex, post ? checkH5Post(formOf(body)) : checkH5Get(query));
            } else if (path.equals("/module/checkUpgrade")) {
                sendJson(ex, moduleCheck());
            } else if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
            } else if (path.equals("/return/rec") && post) {
                sendJson(ex, upload(type, body));
            } else {
                sendJson(ex, echo(method, path, ex.getRequestURI().getRawQuery(), query, type, body));
            }
        } catch (Exception e) {
            Map<String, Object> err = result("9999", e.toString());
            err.put("errno", "9999");
            sendJson(ex, err);
        } finally {
            ex.close();
        }
    }

    // ---- upgrade checks ----

    /** POST upgrade/checkApp: same version as the app's means nothing newer (the app compares with equals). */
    private Map<String, Object> checkAppPost(Map<String, String> form) throws IOException {
        Map<String, Object> r = result("0000", "ok");
        r.put("data", apkData(form.get("app_version")));
        return r;
    }

    /** GET upgrade/checkApp: an empty download_url means nothing newer. */
    private Map<String, Object> checkAppGet(Map<String, String> query) throws IOException {
        Map<String, Object> r = errnoResult();
        r.put("data", apkData(query.get("app_version")));
        return r;
    }

    private Map<String, Object> apkData(String clientVersion) throws IOException {
        File newest = null;
        String version = null;
        File[] files = new File(folder, "apk").listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = APK.matcher(f.getName());
            if (f.isFile() && m.matches() && (version == null || compareVersions(m.group(2), version) > 0)) {
                newest = f;
                version = m.group(2);
            }
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        if (newest != null && isNewer(version, clientVersion)) {
            d.put("version", version);
            d.put("download_url", downloadUrl(newest));
            d.put("upgrade_desc", "Version " + version + " (" + newest.length() + " bytes)");
        } else {
            d.put("version", clientVersion == null ? "" : clientVersion);
            d.put("download_url", "");
            d.put("upgrade_desc", "");
        }
        d.put("force_upgrade", force(new File(folder, "apk"), clientVersion));
        return d;
    }

    /** "1" (forced upgrade) when the client's version is below the one in dir/min-version, else "0". */
    private static String force(File dir, String clientVersion) throws IOException {
        File min = new File(dir, "min-version");
        if (!min.isFile() || clientVersion == null || clientVersion.trim().isEmpty()) {
            return "0";
        }
        String minVersion = new String(Files.readAllBytes(min.toPath()), StandardCharsets.UTF_8).trim();
        return compareVersions(clientVersion.trim(), minVersion) < 0 ? "1" : "0";
    }

    /** POST upgrade/checkH5 (module qihooloan): md5 RSA-encoded; nothing newer gives the app's own version and no URL. */
    private Map<String, Object> checkH5Post(Map<String, String> form) throws Exception {
        Map<String, Object> r = result("0000", "ok");
        String client = form.get("h5_version");
        r.put("data", h5Data(SDK_MODULE, client, true, force(new File(folder, "h5" + File.separator + SDK_MODULE), client)));
        return r;
    }

    /** GET upgrade/checkH5 (module billkeeper): force_upgrade "1" with a URL means update; md5 plain hex. */
    private Map<String, Object> checkH5Get(Map<String, String> query) throws Exception {
        Map<String, Object> r = errnoResult();
        r.put("data", h5Data(APP_MODULE, query.get("h5_version"), false, "1"));
        return r;
    }

    private Map<String, Object> h5Data(String module, String clientVersion, boolean rsaMd5, String force)
            throws Exception {
        File zip = newestModuleZip(module);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        if (zip != null && isNewer(moduleVersion(module, zip), clientVersion)) {
            String md5 = md5Hex(Files.readAllBytes(zip.toPath()));
            d.put("version", moduleVersion(module, zip));
            d.put("download_url", downloadUrl(zip));
            d.put("md5", rsaMd5 ? StandInRsa.encode(md5) : md5);
            d.put("upgrade_desc", module + " " + moduleVersion(module, zip) + " (" + zip.length() + " bytes)");
            d.put("force_upgrade", force);
        } else {
            d.put("version", clientVersion == null ? "" : clientVersion);
            d.put("download_url", "");
            d.put("md5", "");
            d.put("upgrade_desc", "");
            d.put("force_upgrade", "0");
        }
        return d;
    }

    /** The SDK's module check: the request names no module or version, so it always offers the newest qihooloan zip. */
    private Map<String, Object> moduleCheck() throws Exception {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        File zip = newestModuleZip(SDK_MODULE);
        if (zip == null) {
            r.put("flag", "0");
            r.put("msg", "no module package");
            return r;
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("updateUrl", downloadUrl(zip));
        d.put("md5", StandInRsa.encode(md5Hex(Files.readAllBytes(zip.toPath()))));
        d.put("pkgVersion", moduleVersion(SDK_MODULE, zip));
        r.put("flag", "1");
        r.put("msg", "ok");
        r.put("data", d);
        return r;
    }

    private File newestModuleZip(String module) {
        File newest = null;
        File[] files = new File(folder, "h5" + File.separator + module).listFiles();
        for (File f : files == null ? new File[0] : files) {
            String v = moduleVersion(module, f);
            if (f.isFile() && v != null && (newest == null || compareVersions(v, moduleVersion(module, newest)) > 0)) {
                newest = f;
            }
        }
        return newest;
    }

    private static String moduleVersion(String module, File f) {
        Matcher m = Pattern.compile(Pattern.quote(module) + "_(\\d{14})\\.zip").matcher(f.getName());
        return m.matches() ? m.group(1) : null;
    }

    private static boolean isNewer(String server, String client) {
        return client == null || client.trim().isEmpty() || compareVersions(server, client.trim()) > 0;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---- downloads and uploads ----

    private String downloadUrl(File f) {
        String rel = folder.toURI().relativize(f.toURI()).getRawPath();
        return baseUrl() + "download/" + rel;
    }

    private void download(HttpExchange ex, String rel) throws IOException {
        File f = new File(folder, rel).getCanonicalFile();
        boolean allowed = f.getPath().startsWith(new File(folder, "apk").getPath() + File.separator)
                || f.getPath().startsWith(new File(folder, "h5").getPath() + File.separator);
        if (!allowed || !f.isFile()) {
            byte[] msg = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, msg.length);
            ex.getResponseBody().write(msg);
            return;
        }
        String name = f.getName();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        InputStream in = new FileInputStream(f);
        try {
            copy(in, ex.getResponseBody());
        } finally {
            in.close();
        }
    }

    /** POST return/rec: stores the multipart part "rec" under uploads/. */
    private Map<String, Object> upload(String type, byte[] body) throws IOException {
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (bm == null || !bm.find()) {
            return result("1001", "not multipart");
        }
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String stored = null;
        int at = indexOf(all, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // past the delimiter and its CRLF
            int next = indexOf(all, delim, start);
            int headEnd = next < 0 ? -1 : indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[next - headEnd - 4];
            System.arraycopy(all, headEnd + 4, content, 0, content.length);
            String name = headerParam(head, "name");
            if ("rec".equals(name)) {
                String fileName = headerParam(head, "filename");
                fileName = fileName == null ? "rec" : new File(fileName).getName();
                File dir = new File(folder, "uploads");
                dir.mkdirs();
                File out = new File(dir, System.currentTimeMillis() + "_" + fileName);
                Files.write(out.toPath(), content);
                stored = out.getName();
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        if (stored == null) {
            return result("1002", "no part rec");
        }
        Map<String, Object> r = result("0000", "ok");
        r.put("stored", stored);
        r.put("fields", fields);
        return r;
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- echo ----

    private Map<String, Object> echo(String method, String path, String rawQuery, Map<String, String> query,
                                     String type, byte[] body) {
        Map<String, Object> r = result("0000", "echo");
        r.put("errno", "0");
        r.put("method", method);
        r.put("path", path);
        r.put("query", query);
        String text = new String(body, StandardCharsets.UTF_8);
        boolean plainForm = json(text) == null && (type == null || !type.startsWith("multipart/"));
        r.put("form", plainForm ? parsePairs(text) : new LinkedHashMap<String, String>());
        // A page's params may be JSON text, sent as the body or appended raw after "?".
        Object json = json(text) != null ? json(text) : json(rawQuery == null ? null : decode(rawQuery));
        if (json != null) {
            r.put("json", json);
        }
        r.put("body", text);
        return r;
    }

    private static Object json(String text) {
        String t = text == null ? "" : text.trim();
        try {
            return t.startsWith("{") || t.startsWith("[") ? JsonParser.parseString(t) : null;
        } catch (RuntimeException notJson) {
            return null;
        }
    }

    // ---- helpers ----

    private static Map<String, Object> result(String code, String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, Object> errnoResult() {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("errno", "0");
        r.put("msg", "ok");
        return r;
    }

    private static Map<String, String> formOf(byte[] body) {
        return parsePairs(new String(body, StandardCharsets.UTF_8));
    }

    static Map<String, String> parsePairs(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void sendJson(HttpExchange ex, Object value) throws IOException {
        byte[] bytes = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
