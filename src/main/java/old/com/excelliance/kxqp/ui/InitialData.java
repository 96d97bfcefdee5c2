package old.com.excelliance.kxqp.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import old.com.crashlog.AppListManager;
import old.com.pi1d.l6v.addgame.AppInfo;

/**
 * The apps added to each clone space, read from the space's app-list file that AppListManager
 * keeps (so they survive restarts). "type" is the entry's game type; -1 means the main side: any type
 * but the private space's (1).
 */
public class InitialData {
    private static InitialData instance;
    private final Context context;

    private InitialData(Context context) {
        this.context = context;
    }

    public static synchronized InitialData getInstance(Context ctx) {
        if (instance == null) {
            Context app = ctx.getApplicationContext();
            instance = new InitialData(app != null ? app : ctx);
        }
        instance.loadData();
        return instance;
    }

    /** Points the list store at this app's resource root. */
    public void loadData() {
        AppListManager manager = AppListManager.getInstance();
        if (TextUtils.isEmpty(manager.getPackageFolderName())) {
            manager.initContext(context);
        }
    }

    /** Every main-side app of every space. */
    public ArrayList<AppInfo> getAppList() {
        return getAppList(-1);
    }

    /** The apps of that type in every space. */
    public ArrayList<AppInfo> getAppList(int type) {
        ArrayList<AppInfo> list = new ArrayList<>();
        for (int uid : AppListManager.getInstance().getListUids()) {
            list.addAll(getAppList(type, uid));
        }
        return list;
    }

    /** The apps of that type in space uid, in list order. */
    public ArrayList<AppInfo> getAppList(int type, int uid) {
        ArrayList<AppInfo> list = new ArrayList<>();
        AppListManager manager = AppListManager.getInstance();
        long sort = 0;
        for (Map<String, String> e : manager.readEntries(manager.getDefaultAppListPath(uid))) {
            if (type == -1 ? "1".equals(e.get("gtype")) : !String.valueOf(type).equals(e.get("gtype"))) continue;
            // still pending: the engine doesn't have it yet (dstatus 1 once installed)
            if ("0".equals(e.get("dstatus"))) continue;
            list.add(toAppInfo(e, uid, sort++));
        }
        return list;
    }

    /** The app pkg of that type and arm64 flag in space uid, or null. */
    public AppInfo getAppInfo(int type, int uid, String pkg, boolean arm64) {
        for (AppInfo info : getAppList(type, uid)) {
            if (TextUtils.equals(pkg, info.getAppPackageName()) && info.isArm64() == arm64) {
                return info;
            }
        }
        return null;
    }

    /** Moves the entry at index from to index to in the list of space uid. */
    public void recordMove(int from, int to, int uid) {
        AppListManager manager = AppListManager.getInstance();
        String path = manager.getDefaultAppListPath(uid);
        synchronized (manager) {
            List<Map<String, String>> entries = manager.readEntries(path);
            if (from < 0 || to < 0 || from >= entries.size() || to >= entries.size() || from == to) return;
            entries.add(to, entries.remove(from));
            manager.writeEntries(path, entries);
        }
    }

    /** The prefix of the manifest meta-data key of a plugin version: "game_plugin" gives "gamePlugin". */
    public static String getVersionKeyPrefix(String key) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : key.toCharArray()) {
            if (c == '_') {
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    private AppInfo toAppInfo(Map<String, String> e, int uid, long sort) {
        String iconPath = e.get("ppath");
        AppInfo info = new AppInfo(context, e.get("glib"), e.get("gname"),
                iconPath != null ? BitmapFactory.decodeFile(iconPath) : null, iconPath, e.get("savepath"),
                e.containsKey("flag") ? e.get("flag") : "0", e.containsKey("gtype") ? e.get("gtype") : "0",
                e.get("gameid"), sort);
        info.setUid(uid);
        info.setArm64("1".equals(e.get("arm64")));
        try {
            info.setCid(Integer.parseInt(e.get("cid")));
        } catch (Exception ignored) {
        }
        try {
            info.setAppStatus(Integer.parseInt(e.get("dstatus")));
        } catch (Exception ignored) {
        }
        return info;
    }
}
