// Stand-in for the app's remote servers (all hosts under .example): the API server (reward activity,
// white list, OBB list/sync, order check, login, VM flags, VIP price, feedback, ip), the trial server,
// the log-upload servers, the password-mail service and the statistics SDK's servers (device
// registration, ad control from the plain ad-slot file stubs/stubserver.adslots). One JDK HTTP server on port 80 and one HTTPS
// server on port 443, both on the loopback address; the JVM's -Djdk.net.hosts.file (stubs/stubserver.hosts)
// points the app's host names here and -Djavax.net.ssl.trustStore trusts this server's certificate
// (target/stubserver.jks, made by the build). Everything it is sent or keeps is written as JSON under
// target/stub-server/ (or -Dstubserver.dir), so tests in any class loader can read it. The order check
// and the trial checks always answer "no", like a licence server.
package old.com.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import old.com.addgame.anim.util.XorBase64Codec;
import old.com.pi1d.l6v.addgame.ContentCipher;

public class StubServer {
    public static final String KEYSTORE_PASSWORD = "stubserver";
    /** Reward activity: videos a day, videos per VIP day. */
    static final int MAX_VIDEOS = 5, VIDEOS_FOR_VIP = 5;
    static final String RULES = "Watch " + VIDEOS_FOR_VIP + " videos to earn 1 day of VIP, at most "
            + MAX_VIDEOS + " videos a day. Claim the earned days with the button; unclaimed days are credited the next day.";
    private static final SecureRandom random = new SecureRandom();

    /** Starts both servers once per JVM (every Robolectric sandbox loads its own copy of this class). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stubserver.started") != null) return;
        SSLContext ssl = sslContext();
        // the loopback address that the hosts file gives the app's server names
        InetAddress lo = InetAddress.getByName("api.service.example");
        HttpServer http = null;
        HttpsServer https = null;
        // the test JVM before this one may still be exiting and holding the ports: wait for it
        for (int attempt = 0; https == null; attempt++) {
            try {
                http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
                https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
            } catch (java.net.BindException e) {
                if (http != null) http.stop(0);
                http = null;
                if (attempt == 50) throw e;
                Thread.sleep(200);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", StubServer::serve);
        https.createContext("/", StubServer::serve);
        http.start();
        https.start();
        System.setProperty("stubserver.started", "80,443");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 80/443, data in " + dir().getAbsolutePath());
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubserver.keystore",
                System.getProperty("javax.net.ssl.trustStore", "target/stubserver.jks"));
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        // the first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own TLS engine fails
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---- what the server keeps, readable by tests ----

    public static File dir() {
        File d = new File(System.getProperty("stubserver.dir", "target/stub-server"));
        d.mkdirs();
        return d;
    }

    /** Everything kept under name (feedback, crashlog, mail, pkgobb_sync, pkgobb_list, checkorder, trial), oldest first. */
    public static List<JSONObject> kept(String name) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        File f = new File(dir(), name + ".jsonl");
        if (!f.exists()) return out;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) out.add(new JSONObject(line));
        }
        return out;
    }

    /** The state kept per id: kind "reward" (by user id) or "account" (by Gmail). Empty when none. */
    public static JSONObject state(String kind, String id) throws Exception {
        File f = stateFile(kind, id);
        return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    public static void putState(String kind, String id, JSONObject value) throws Exception {
        File f = stateFile(kind, id);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), value.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Gives the server a list: "white_list", "obb_list" (one package a line), "vm_flags_<key>" ("pkg flag" a line). */
    public static synchronized void give(String list, String... lines) throws Exception {
        Files.write(new File(dir(), list + ".txt").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    static List<String> given(String list) throws IOException {
        File f = new File(dir(), list + ".txt");
        List<String> out = new ArrayList<>();
        if (f.exists()) {
            for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!l.trim().isEmpty() && !out.contains(l.trim())) out.add(l.trim());
            }
        }
        return out;
    }

    private static File stateFile(String kind, String id) throws Exception {
        return new File(new File(dir(), kind), "_" + URLEncoder.encode(id == null ? "" : id, "UTF-8") + ".json");
    }

    private static void keep(String name, JSONObject entry) throws Exception {
        entry.put("time", System.currentTimeMillis());
        Files.write(new File(dir(), name + ".jsonl").toPath(), (entry + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---- the endpoints ----

    private static synchronized void serve(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            switch (path) {
                case "/activity": reply = reward(new JSONObject(ContentCipher.decrypt(text(body)))); break;
                case "/apk_white_list.php": reply = ok(new JSONArray(given("white_list"))).toString(); break;
                case "/pkgobb/list": reply = obbList(new JSONObject(ContentCipher.decrypt(text(body)))); break;
                case "/pkgobb/sync": reply = obbSync(new JSONObject(ContentCipher.decrypt(text(body)))); break;
                case "/checkorder": reply = checkOrder(new JSONObject(ContentCipher.decrypt(text(body)))); break;
                case "/login": reply = login(new JSONObject(ContentCipher.decrypt(text(body)))); break;
                // VmCapFlagUtil wraps the ciphered body once more in Base64 (XorBase64Codec with an empty key)
                case "/virtual/attr": reply = vmFlags(new JSONObject(ContentCipher.decrypt(XorBase64Codec.xorDecode(text(body), "", "utf-8")))); break;
                case "/vipprice": reply = vipPrice(); break;
                case "/feed/feedback": reply = feedback(query); break;
                case "/feed/getip": reply = new JSONObject().put("ip", ex.getRemoteAddress().getAddress().getHostAddress()).toString(); break;
                case "/apliaytrial.php": case "/trial/chk": reply = trial(path, query); break;
                case "/newactiveoversea": reply = register(new JSONObject(text(body))); break;
                case "/multiadctrol.php": reply = adControl(); break;
                case "/uploadlog.php": case "/uploadlog_multiaccount.php":
                    reply = crashLog(path, query, ex.getRequestHeaders().getFirst("Content-Type"), body); break;
                case "/password_service/api/v1/sendVerifyCodeEmail": reply = sendVerifyCode(new JSONObject(text(body)), query); break;
                default: status = 404; reply = "not found: " + path;
            }
        } catch (Exception e) {
            status = 400;
            reply = "bad request: " + e;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Reward activity (RewardVipActivity/AdmobAwardUtil): type 1 sync, 2 video watched, 3 claim, 4 daily award; URL-encoded JSON reply. */
    static String reward(JSONObject req) throws Exception {
        String uid = req.optString("uid");
        JSONObject s = state("reward", uid);
        long now = System.currentTimeMillis() / 1000;
        String today = LocalDate.now().toString();
        if (!today.equals(s.optString("day"))) {
            s.put("day", today).put("watched", 0);
        }
        int watched = s.optInt("watched"), pending = s.optInt("pending"), received = s.optInt("received"), used = s.optInt("used");
        long end = s.optLong("vipEnd");
        String type = req.optString("type", "1");
        if (type.equals("2") && watched < MAX_VIDEOS) {
            watched++;
            if (watched % VIDEOS_FOR_VIP == 0) pending++;
        } else if ((type.equals("3") || type.equals("4")) && pending > 0) {
            end = Math.max(end, now) + pending * 86400L;
            received += pending;
            used++;
            pending = 0;
        }
        s.put("watched", watched).put("pending", pending).put("received", received).put("used", used).put("vipEnd", end);
        putState("reward", uid, s);
        JSONObject r = new JSONObject().put("serverTime", String.valueOf(now)).put("showIcon", "1")
                .put("watchedVideoCounts", String.valueOf(watched)).put("MaxVideos", String.valueOf(MAX_VIDEOS))
                .put("rules", RULES).put("vidoesForVIP", String.valueOf(VIDEOS_FOR_VIP))
                .put("pendingDays", String.valueOf(pending)).put("hasReceviedVIPDays", String.valueOf(received))
                .put("usedCounts", String.valueOf(used)).put("vipEndTime", String.valueOf(end))
                .put("vip", end > now ? "1" : "0");
        return URLEncoder.encode(r.toString(), "UTF-8");
    }

    /** OBB list (ObbUtil.getObbList): the OBB packages given or reported by syncs, as a white list; ciphered reply. */
    static String obbList(JSONObject req) throws Exception {
        keep("pkgobb_list", req);
        JSONObject data = new JSONObject().put("rate", 3600).put("list", new JSONArray(given("obb_list")))
                .put("obbCheck", 0).put("obbType", 0);
        return ContentCipher.encrypt(ok(data).toString());
    }

    /** OBB sync (ObbUtil.postObbList): keeps the lists; the packages with OBB join the OBB list. */
    static String obbSync(JSONObject req) throws Exception {
        keep("pkgobb_sync", req);
        List<String> obb = given("obb_list");
        JSONArray reported = req.optJSONArray("obb_pkg_list");
        for (int i = 0; reported != null && i < reported.length(); i++) {
            if (!obb.contains(reported.getString(i))) obb.add(reported.getString(i));
        }
        give("obb_list", obb.toArray(new String[0]));
        return ContentCipher.encrypt(ok(new JSONObject().put("rate", 3600)).toString());
    }

    /** Order check (PurchaseHandler): never verifies an order. */
    static String checkOrder(JSONObject req) throws Exception {
        keep("checkorder", req);
        return new JSONObject().put("code", 0).put("msg", "order not verified").toString();
    }

    /** Login (LoginNetUtil): records the account; type 2 (already signed in) on another device than the last sign-in gets deviceSwitch 1. */
    static String login(JSONObject req) throws Exception {
        String gmail = req.optString("gmail"), aid = req.optString("aid");
        JSONObject acc = state("account", gmail);
        int type = req.optInt("type", 1);
        int deviceSwitch = type == 2 && acc.has("aid") && !acc.optString("aid").equals(aid) ? 1 : 0;
        if (type == 1 || !acc.has("aid")) acc.put("aid", aid);
        acc.put("gmail", gmail).put("country", req.optString("country")).put("purchaseToken", req.optString("purchaseToken"))
                .put("lastLogin", System.currentTimeMillis()).put("logins", acc.optInt("logins") + 1)
                .put("exTime", acc.optLong("exTime")).put("vipType", acc.optInt("vipType")).put("status", acc.optInt("status"));
        putState("account", gmail, acc);
        JSONObject data = new JSONObject().put("exTime", acc.getLong("exTime")).put("vipType", acc.getInt("vipType"))
                .put("status", acc.getInt("status")).put("deviceSwitch", deviceSwitch);
        return ok(data).toString();
    }

    /** VM capability flags (VmCapFlagUtil): the "pkg flag" lines given under vm_flags_<key>. */
    static String vmFlags(JSONObject req) throws Exception {
        JSONArray data = new JSONArray();
        for (String line : given("vm_flags_" + req.optString("key"))) {
            String[] f = line.split("\\s+");
            data.put(new JSONObject().put("pkg", f[0]).put("flag", Long.parseLong(f[1])));
        }
        return ok(data).toString();
    }

    /** VIP price config (AppListManager.queryVipPrice, an OrderResponse): the SKUs this stand-in ships. */
    static String vipPrice() throws Exception {
        String prefix = "com.multi.accounts.parallel.space.dual.clon.assist.app.";
        return new JSONObject().put("monthPrice", prefix + "subs_m_5.99").put("yearPrice", prefix + "subs_y_59.99")
                .put("oldMonthPrice", new JSONArray()).put("oldYearPrice", new JSONArray()).toString();
    }

    /** Feedback (FeedbackActivity.sendFeedback, a GET): keeps every field, with the package list decoded. */
    static String feedback(Map<String, String> query) throws Exception {
        JSONObject entry = new JSONObject(query);
        if (query.containsKey("pkgs")) {
            entry.put("pkgs", new String(java.util.Base64.getMimeDecoder().decode(query.get("pkgs")), StandardCharsets.UTF_8));
        }
        keep("feedback", entry);
        return new JSONObject().put("code", 1).toString();
    }

    /** Device registration (the statistics SDK's basic data): a new user id for each device (aid), the same one again for a known device. */
    static String register(JSONObject req) throws Exception {
        List<JSONObject> known = kept("register");
        for (JSONObject device : known) {
            if (req.has("aid") && req.getString("aid").equals(device.optString("aid"))) {
                return new JSONObject().put("uid", device.getString("uid")).toString();
            }
        }
        String uid = String.valueOf(100001 + known.size());
        keep("register", req.put("uid", uid));
        return new JSONObject().put("uid", uid).toString();
    }

    /**
     * Ad control (the statistics SDK's multiadctrol): each line of the ad-slot file is "slot source setting=value ...";
     * a slot answers as {"con": source, setting: value ...}, and b_total counts the banner (bl_) slots.
     */
    static String adControl() throws Exception {
        JSONObject control = new JSONObject();
        int banners = 0;
        File slots = new File(System.getProperty("stubserver.adslots", "stubs/stubserver.adslots"));
        for (String line : Files.readAllLines(slots.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f.length < 2) continue;
            JSONObject slot = new JSONObject().put("con", Integer.parseInt(f[1]));
            for (int i = 2; i < f.length; i++) {
                String[] setting = f[i].split("=", 2);
                slot.put(setting[0], "bid".equals(setting[0]) ? setting[1] : Integer.parseInt(setting[1]));
            }
            control.put(f[0], slot);
            if (f[0].startsWith("bl_")) banners++;
        }
        return control.put("b_total", banners).toString();
    }

    /** Trial and refund checks (FreeTrialManager): never grant a trial, never report a refund. */
    static String trial(String path, Map<String, String> query) throws Exception {
        keep("trial", new JSONObject(query).put("path", path));
        return new JSONObject().put("free", new JSONObject().put("status", 0).put("time", 0).put("flag", 0)).toString();
    }

    /** Log uploads (CrashLogService, CrashLogReporter): multipart "uploadedfile", gzip'd when gzip=1. */
    static String crashLog(String path, Map<String, String> query, String contentType, byte[] body) throws Exception {
        Matcher b = Pattern.compile("boundary=(.+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new IllegalArgumentException("no multipart boundary");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int start = all.indexOf("\r\n\r\n") + 4;
        int end = all.lastIndexOf("\r\n--" + b.group(1).trim());
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(all.substring(0, start));
        byte[] file = all.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        if ("1".equals(query.get("gzip"))) file = readAll(new GZIPInputStream(new ByteArrayInputStream(file)));
        keep("crashlog", new JSONObject(query).put("path", path).put("file", name.find() ? name.group(1) : "")
                .put("log", new String(file, StandardCharsets.UTF_8)));
        return "ok";
    }

    /** Password mail (ForgetPasswordActivity): makes a code, "sends" it (keeps it in mail), answers its MD5. */
    static String sendVerifyCode(JSONObject req, Map<String, String> query) throws Exception {
        String code = String.format("%06d", random.nextInt(1000000));
        keep("mail", new JSONObject().put("email", req.optString("email")).put("lang", req.optString("lang"))
                .put("code", code).put("clientVersion", query.get("clientVersion")));
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(code.getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", x));
        }
        return new JSONObject().put("code", 1).put("verify_code", md5.toString()).toString();
    }

    // ---- helpers ----

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 1).put("msg", "ok").put("data", data);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("[&?]")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            out.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8).trim();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
