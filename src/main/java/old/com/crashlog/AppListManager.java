package old.com.crashlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import old.com.addgame.anim.util.XorBase64Codec;
import old.com.device.identity.util.ApkInfo;
import old.com.device.identity.util.UserInfoUtil;
import old.com.pi1d.l6v.addgame.ApiUrls;
import old.com.pi1d.l6v.addgame.Arm64Utils;
import old.com.pi1d.l6v.addgame.CommonDataUtil;
import old.com.pi1d.l6v.addgame.SpUtil;

/**
 * The app-list and config store: the resource root, the per-space app-list files
 * (game_res/3rd/config/app_list[uid].config), the cache_list.config that MainActivity writes,
 * the white-list pull, an HTTP GET helper, the VIP price query, the user id and the constants of
 * the list broadcast (<pkg> + dlistActionSuffix, extra "type").
 */
public class AppListManager {
    private static final String TAG = "AppListManager";
    /** Action suffix of the list broadcast: action = context package + this. */
    public static final String dlistActionSuffix = ".action.dlist.refresh";
    /** "type": the lists changed, listeners reload (optional extras apkPath, pkg). */
    public static final int statusDownloading = 1;
    /** "type": an app was picked; extra "game" holds its GameDetail. */
    public static final int statusDone = 2;
    /** "type": an app was removed; extras "pkg" and "user". */
    public static final int statusRemoved = 3;
    static final String VIP_PRICE_URL = "https://api.service.example/vipprice";
    private static final String CONFIG_DIR = "game_res/3rd/config/";

    private static final AppListManager instance = new AppListManager();
    private Context context;
    private String packageFolderName = "";
    private boolean lastReadFailed;

    public static AppListManager getInstance() {
        return instance;
    }

    public synchronized void initContext(Context ctx) {
        if (ctx == null) return;
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        packageFolderName = context.getPackageName();
    }

    /** "" until initContext ran. */
    public String getPackageFolderName() {
        return packageFolderName;
    }

    /** The resource root, ending in "/": "<sd>/.<folder>/" when storage is mounted, else the data dir. */
    public String getGameResRoot() {
        return context == null ? "" : getResDirByContext(context, false);
    }

    /** The resource root of the host app, or of its 32-bit assistant (<pkg>.b32). */
    public String getResDirByContext(Context ctx, boolean isAssistant) {
        String pkg = ctx.getPackageName() + (isAssistant ? ".b32" : "");
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().toString() + "/." + pkg + "/";
        }
        return "/data/data/" + pkg + "/";
    }

    public String getApkPath(String pkg) {
        return getGameResRoot() + "game_res/3rd/apk/" + pkg + ".jar";
    }

    /** A split (multi) APK is copied into a folder of that name, without ".jar". */
    public String buildJarPath(String pkg, boolean multiApk) {
        String path = getApkPath(pkg);
        return multiApk ? path.substring(0, path.length() - ".jar".length()) : path;
    }

    public String getIconPath(GameDetail detail) {
        return getGameResRoot() + "game_res/3rd/icon/" + detail.packageName + ".png";
    }

    /** The app list of one clone space: app_list.config for space 0, app_list<uid>.config else. */
    public String getDefaultAppListPath(int uid) {
        return getGameResRoot() + CONFIG_DIR + "app_list" + (uid > 0 ? String.valueOf(uid) : "") + ".config";
    }

    public String getUpgradeListPath() {
        return getGameResRoot() + CONFIG_DIR + "upgrade_list.config";
    }

    /** The spaces that have an app-list file, ascending. */
    public List<Integer> getListUids() {
        List<Integer> uids = new ArrayList<>();
        File[] files = new File(getGameResRoot() + CONFIG_DIR).listFiles();
        if (files == null) return uids;
        for (File f : files) {
            String n = f.getName();
            if (!n.startsWith("app_list") || !n.endsWith(".config")) continue;
            String num = n.substring(8, n.length() - 7);
            try {
                int uid = num.isEmpty() ? 0 : Integer.parseInt(num);
                if (!uids.contains(uid)) uids.add(uid);
            } catch (NumberFormatException ignored) {
            }
        }
        java.util.Collections.sort(uids);
        return uids;
    }

    public String readAppListFile(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "readAppListFile: " + e);
            return null;
        }
    }

    public void writeFileAsync(final String path, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeFile(path, content);
            }
        }).start();
    }

    static synchronized boolean writeFile(String path, String content) {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeFile: " + e);
            return false;
        }
    }

    /** The entries of a list file, each as its attribute map, in file order. */
    public synchronized List<Map<String, String>> readEntries(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        lastReadFailed = false;
        String content = readAppListFile(path);
        if (TextUtils.isEmpty(content)) return list;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
                    Map<String, String> entry = new LinkedHashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        entry.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    list.add(entry);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readEntries: " + path + " " + e);
            lastReadFailed = true;
        }
        return list;
    }

    public synchronized boolean writeEntries(String path, List<Map<String, String>> entries) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><applist>");
        for (Map<String, String> entry : entries) {
            sb.append("<app");
            for (Map.Entry<String, String> a : entry.entrySet()) {
                if (a.getValue() == null) continue;
                sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
            }
            sb.append("/>");
        }
        sb.append("</applist>");
        return writeFile(path, sb.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Sets the given attributes on the entry of pkg in the list file at path (no entry: no change). */
    public synchronized void editAppListFileDetail2(String id, String pkg, Map<String, String> values, String path) {
        List<Map<String, String>> entries = readEntries(path);
        boolean changed = false;
        for (Map<String, String> e : entries) {
            if (TextUtils.equals(pkg, e.get("glib"))) {
                e.putAll(values);
                changed = true;
            }
        }
        if (changed && !lastReadFailed) writeEntries(path, entries);
    }

    /** Whether pkg is listed in space uid; type -1 means any gtype, cid 0 any cid. */
    public boolean existsInAppListUid(String pkg, int type, int cid, int uid) {
        for (Map<String, String> e : readEntries(getDefaultAppListPath(uid))) {
            if (!TextUtils.equals(pkg, e.get("glib"))) continue;
            if (type != -1 && !String.valueOf(type).equals(e.get("gtype"))) continue;
            if (cid != 0 && !String.valueOf(cid).equals(e.get("cid"))) continue;
            return true;
        }
        return false;
    }

    /** Removes the entry of pkg (with that arm64 flag) from the list of space uid. */
    public synchronized void removeFromAppListFile2(String pkg, int uid, boolean arm64) {
        String path = getDefaultAppListPath(uid);
        List<Map<String, String>> entries = readEntries(path);
        boolean changed = false;
        for (int i = entries.size() - 1; i >= 0; i--) {
            Map<String, String> e = entries.get(i);
            if (TextUtils.equals(pkg, e.get("glib")) && arm64 == "1".equals(e.get("arm64"))) {
                entries.remove(i);
                changed = true;
            }
        }
        if (changed && !lastReadFailed) writeEntries(path, entries);
    }

    /** Adds the app to the list of space 0 (replacing an entry of the same package). */
    public synchronized void enqueueAppAdd(GameDetail d, boolean arm64) {
        addEntry(0, d, arm64);
    }

    synchronized void addEntry(int uid, GameDetail d, boolean arm64) {
        String path = getDefaultAppListPath(uid);
        List<Map<String, String>> entries = readEntries(path);
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(d.packageName, entries.get(i).get("glib"))) entries.remove(i);
        }
        Map<String, String> e = new LinkedHashMap<>();
        e.put("gameid", d.id);
        e.put("glib", d.packageName);
        e.put("gname", d.appName);
        e.put("gver", d.versionCode);
        e.put("gvname", d.versionName);
        e.put("savepath", d.savePath);
        e.put("ppath", d.iconPath);
        e.put("gtype", String.valueOf(d.gameType));
        e.put("cid", String.valueOf(d.cid));
        e.put("dstatus", String.valueOf(d.status));
        e.put("arm64", arm64 ? "1" : "0");
        entries.add(e);
        writeEntries(path, entries);
    }

    static AppDetail toDetail(Map<String, String> e) {
        AppDetail d = new AppDetail();
        d.id = e.get("gameid");
        d.packageName = e.get("glib");
        d.appName = e.get("gname");
        d.versionCode = e.get("gver");
        d.versionName = e.get("gvname");
        d.savePath = e.get("savepath");
        d.iconPath = e.get("ppath");
        d.gameType = parseInt(e.get("gtype"), 0);
        d.cid = parseInt(e.get("cid"), 0);
        d.status = parseInt(e.get("dstatus"), 0);
        d.arm64 = "1".equals(e.get("arm64"));
        return d;
    }

    static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The apps of space 0 with that arm64 flag. */
    public List<AppDetail> getInstalledAppList(boolean arm64) {
        return listDetails(0, arm64);
    }

    /** With otherSpaces, the apps of every space above 0 with that arm64 flag; else none. */
    public List<AppDetail> getAppsWithFlag(boolean arm64, boolean otherSpaces) {
        List<AppDetail> list = new ArrayList<>();
        if (!otherSpaces) return list;
        for (int uid : getListUids()) {
            if (uid > 0) list.addAll(listDetails(uid, arm64));
        }
        return list;
    }

    private List<AppDetail> listDetails(int uid, boolean arm64) {
        List<AppDetail> list = new ArrayList<>();
        for (Map<String, String> e : readEntries(getDefaultAppListPath(uid))) {
            AppDetail d = toDetail(e);
            if (d.arm64 == arm64) list.add(d);
        }
        return list;
    }

    /** The entry of pkg in space uid, or null. */
    public AppDetail getAppDetail(String pkg, int uid) {
        for (Map<String, String> e : readEntries(getDefaultAppListPath(uid))) {
            if (TextUtils.equals(pkg, e.get("glib"))) return toDetail(e);
        }
        return null;
    }

    /** Marks the space-0 entry of pkg as added (dstatus 1) with that arm64 flag, once the companion listed it. */
    public void markAdded(String pkg, boolean arm64) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("dstatus", "1");
        values.put("arm64", arm64 ? "1" : "0");
        editAppListFileDetail2("", pkg, values, getDefaultAppListPath(0));
    }

    /** Whether a copy of the app's APK is kept under the resource root. */
    public boolean isFlagSet(Context ctx, String pkg) {
        return new File(getApkPath(pkg)).exists();
    }

    /** Installs the device app pkg into space 0 and lists it; null on failure. */
    public AppDetail installPackage(String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) return null;
        String apk = CommonDataUtil.getInstalledApkPath(context, pkg);
        if (apk == null) return null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkg, 0);
            if (!PlatSdk.getInstance().installGameFlagged(context, apk, true)) return null;
            String name = info.applicationInfo.loadLabel(pm).toString();
            AppDetail d = new AppDetail("" + (name + pkg).hashCode(), info.versionName, "0", name, pkg, 5, 1, 0, 1);
            d.versionCode = String.valueOf(info.versionCode);
            d.savePath = apk;
            d.iconPath = getIconPath(d);
            d.status = 1;
            d.arm64 = CommonDataUtil.isArm64(context, pkg);
            addEntry(0, d, d.arm64);
            return d;
        } catch (Exception e) {
            Log.e(TAG, "installPackage: " + pkg + " " + e);
            return null;
        }
    }

    /** Appends <glist .../> entries to game_res/3rd/config/cache_list.config. */
    public synchronized void addCacheAppInfo(String entries) {
        String path = getGameResRoot() + CONFIG_DIR + "cache_list.config";
        String content = readAppListFile(path);
        if (content == null || !content.contains("</listpack>")) {
            content = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"></listpack>";
        }
        int end = content.lastIndexOf("</listpack>");
        writeFile(path, content.substring(0, end) + entries + content.substring(end));
    }

    /** Whether pkg is on the pulled white list (pkg_list_for_b64/white_list); such apps are pre-started. */
    public static boolean isBlockedPackage(String pkg, Context ctx) {
        return Arm64Utils.isInWhiteList(ctx, pkg);
    }

    /** Fetches the white list (unless one is stored and force is false) into pkg_list_for_b64/white_list. */
    public String pullWhiteList(Context ctx, boolean force) {
        String stored = SpUtil.get(ctx, "pkg_list_for_b64", "white_list", "");
        if (!force && !TextUtils.isEmpty(stored)) return stored;
        String url = ApiUrls.apkWhiteListUrl + "?vc=" + ApkInfo.getApkVersionCode(ctx)
                + "&chid=" + ApkInfo.getMainChannel(ctx) + "&subchid=" + ApkInfo.getSubChannel(ctx)
                + "&api=" + Build.VERSION.SDK_INT + "&pkg=" + ctx.getPackageName();
        String result = httpRequest(url, false, 30000, 30000);
        if (TextUtils.isEmpty(result)) return null;
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("code") != 1) return null;
            JSONArray data = json.optJSONArray("data");
            String list = CommonDataUtil.joinJsonArray(data);
            SpUtil.put(ctx, "pkg_list_for_b64", "white_list", list);
            return list;
        } catch (Exception e) {
            Log.e(TAG, "pullWhiteList: " + e);
            return null;
        }
    }

    /** HTTP GET; the body on 200, else null. */
    public static String httpRequest(String url, boolean useCaches, int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(useCaches);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (conn.getResponseCode() != 200) return null;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "httpRequest: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** The VIP price config (JSON of OrderResponse) from the server; stored when save is set. */
    public String queryVipPrice(boolean save, Context ctx) {
        try {
            String url = VIP_PRICE_URL + "?chid=" + ApkInfo.getMainChannel(ctx) + "&subchid=" + ApkInfo.getSubChannel(ctx)
                    + "&vc=" + ApkInfo.getApkVersionCode(ctx)
                    + "&country=" + URLEncoder.encode(Locale.getDefault().getCountry(), "UTF-8")
                    + "&uid=" + URLEncoder.encode(getUserIdOrFetch(), "UTF-8");
            String result = httpRequest(url, false, 15000, 15000);
            if (save && !TextUtils.isEmpty(result)) {
                XorBase64Codec.saveVipPriceData(ctx, result);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "queryVipPrice: " + e);
            return null;
        }
    }

    /**
     * The user id, "" when none is known yet: the stored one, else read through the user-info file (which takes
     * the id that the statistics SDK's registration left) and stored.
     */
    public String getUserId() {
        if (context == null) return "";
        String id = context.getSharedPreferences("dualaid_phone_info", Context.MODE_MULTI_PROCESS).getString("userId", "");
        if (TextUtils.isEmpty(id)) {
            Map<String, String> map = UserInfoUtil.getUserInfoMap(context, true);
            id = map != null && map.get("userId") != null ? map.get("userId") : "";
        }
        return id;
    }

    /** The same id as getUserId. */
    public String getUserIdOrFetch() {
        return getUserId();
    }

    /** A Latin sort key for a label (Han characters transliterated); never empty for a non-empty label. */
    public String toPinyin(String name) {
        if (TextUtils.isEmpty(name)) return "#";
        try {
            String latin = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(name);
            return TextUtils.isEmpty(latin) ? name : latin;
        } catch (Throwable t) {
            return name;
        }
    }
}
