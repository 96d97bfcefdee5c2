// Stand-in for the cloning engine's in-app bridge (the native/virtual host that runs apps inside
// clone spaces, which can't run here). It keeps which package is installed into which space (prefs
// "vm_standin", so it lasts across restarts), answers per-space package info from the host's
// PackageManager, "runs" a clone by starting the real app's intent through the host, and keeps the
// list of clones it started, with their memory, until they are stopped.
package old.com.pi1d.l6v.addgame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class BroadcastHelper {
    private static final String TAG = "BroadcastHelper";
    /** installApkToSpace: the second argument is a package name installed on the host, not a path. */
    private static final int INSTALL_BY_PACKAGE = 0x80000000;
    private static BroadcastHelper instance;

    private Context context;
    private boolean loaded;
    private boolean connected;
    /** space -> package -> start time of the clones started through this engine */
    private final Map<Integer, LinkedHashMap<String, Long>> running = new HashMap<>();

    public static synchronized BroadcastHelper getInstance() {
        if (instance == null) {
            instance = new BroadcastHelper();
        }
        return instance;
    }

    public void init(Application application, Application base) {
        context = application;
    }

    public void load(Application application) {
        if (context == null) {
            context = application;
        }
        loaded = context != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Binds the platform service through the host; the connection counts once the bind is accepted. */
    public void bindService(ServiceConnection connection) {
        if (!loaded) {
            return;
        }
        Intent intent = new Intent("com.excelliance.kxqp.action.SmtServService");
        intent.setComponent(new ComponentName(context.getPackageName(), "old.com.excelliance.kxqp.SmtServService"));
        connected = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void refreshConnection() {
        connected = connected && loaded;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vm_standin", Context.MODE_PRIVATE);
    }

    /** The spaces in use, in ascending order; space 0 always exists. */
    public List<Integer> getTypeList() {
        TreeSet<Integer> spaces = new TreeSet<>();
        spaces.add(0);
        if (loaded) {
            for (String s : prefs().getStringSet("spaces", new HashSet<String>())) {
                spaces.add(Integer.parseInt(s));
            }
        }
        return new ArrayList<>(spaces);
    }

    /** Allocates the lowest free space above 0 and returns it, or -1 when the engine is not loaded. */
    public int getNextSpace() {
        if (!loaded) {
            return -1;
        }
        List<Integer> spaces = getTypeList();
        int next = 1;
        while (spaces.contains(next)) {
            next++;
        }
        Set<String> stored = new HashSet<>(prefs().getStringSet("spaces", new HashSet<String>()));
        stored.add(String.valueOf(next));
        prefs().edit().putStringSet("spaces", stored).commit();
        return next;
    }

    /** Returns 0 when the status is kept, -1 for a space that does not exist. */
    public int setSpaceStatus(int space, int status) {
        if (!loaded || !getTypeList().contains(space)) {
            return -1;
        }
        prefs().edit().putInt("status_" + space, status).commit();
        return 0;
    }

    public void putConfig(int space, Map<String, String> config) {
        if (!loaded) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            editor.putString("config_" + space + "_" + entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    private Set<String> packagesIn(int space) {
        return new HashSet<>(prefs().getStringSet("pkgs_" + space, new HashSet<String>()));
    }

    private boolean isInstalled(int space, String pkg) {
        return loaded && pkg != null && packagesIn(space).contains(pkg);
    }

    /**
     * Installs a package into a space: by name (flag 0x80000000) it must be installed on the host;
     * by path it is the archive's package, or the host package installed from that path. Returns 1
     * when installed, -1 when the engine is not loaded, the space does not exist or the package is
     * unknown.
     */
    public int installApkToSpace(int space, String apk, int flags) {
        if (!loaded || apk == null || !getTypeList().contains(space)) {
            return -1;
        }
        PackageManager pm = context.getPackageManager();
        String pkg = null;
        if ((flags & INSTALL_BY_PACKAGE) != 0) {
            try {
                pkg = pm.getPackageInfo(apk, 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                pkg = null;
            }
        } else if (new File(apk).exists()) {
            PackageInfo archive = pm.getPackageArchiveInfo(apk, 0);
            if (archive != null) {
                pkg = archive.packageName;
            } else {
                for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
                    if (apk.equals(ai.sourceDir) || apk.equals(ai.publicSourceDir)) {
                        pkg = ai.packageName;
                        break;
                    }
                }
            }
        }
        Log.d(TAG, "installApkToSpace: " + apk + " -> " + pkg + ", space " + space);
        if (pkg == null) {
            return -1;
        }
        Set<String> pkgs = packagesIn(space);
        pkgs.add(pkg);
        // the space keeps the APK it was installed from (by package: the host's, followed)
        String src = (flags & INSTALL_BY_PACKAGE) != 0 ? null : apk;
        prefs().edit().putStringSet("pkgs_" + space, pkgs).putString("src_" + space + "_" + pkg, src).commit();
        return 1;
    }

    public void uninstallApp(int space, String pkg, int option) {
        if (!isInstalled(space, pkg)) {
            return;
        }
        forceStop(space, pkg);
        Set<String> pkgs = packagesIn(space);
        pkgs.remove(pkg);
        prefs().edit().putStringSet("pkgs_" + space, pkgs).remove("flag_" + space + "_" + pkg).commit();
    }

    /** A space that has no apps left is given up (space 0 stays). */
    public void notifyGameRemoved(int space) {
        if (!loaded || space <= 0 || !packagesIn(space).isEmpty()) {
            return;
        }
        Set<String> stored = new HashSet<>(prefs().getStringSet("spaces", new HashSet<String>()));
        stored.remove(String.valueOf(space));
        prefs().edit().putStringSet("spaces", stored).remove("status_" + space).commit();
    }

    /** The host's package info for a package installed in the space (with the APK path it was installed from), else null. */
    public PackageInfo getPackageInfo(int space, String pkg, int flags) {
        if (!isInstalled(space, pkg)) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, flags);
            String src = prefs().getString("src_" + space + "_" + pkg, null);
            if (src != null && info.applicationInfo != null) {
                // the space runs the APK it was installed from until it is installed again
                info.applicationInfo = new ApplicationInfo(info.applicationInfo);
                info.applicationInfo.sourceDir = src;
                info.applicationInfo.publicSourceDir = src;
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Sets (or with clear, clears) flag bits of a package in a space; false when it is not installed there. */
    public boolean setFlag(int space, String pkg, long flag, boolean clear) {
        if (!isInstalled(space, pkg)) {
            return false;
        }
        String key = "flag_" + space + "_" + pkg;
        long old = prefs().getLong(key, 0L);
        prefs().edit().putLong(key, clear ? old & ~flag : old | flag).commit();
        return true;
    }

    /** The flags are read when a clone starts, so a running one keeps its old flags until restarted. */
    public void notifyFlagChanged(int space, String pkg) {
        Log.d(TAG, "notifyFlagChanged: " + space + ", " + pkg + " = " + prefs().getLong("flag_" + space + "_" + pkg, 0L));
    }

    /** The stand-in has no plugin loader: every command is refused with -1. */
    public int sendCommand(int command, int arg) {
        Log.d(TAG, "sendCommand: " + command + ", " + arg + " refused");
        return -1;
    }

    /** No 32/64-bit assistant app runs with this engine, so there is nothing to report. */
    public Bundle getAssistantInfo(int mode) {
        return null;
    }

    /** Delivers the broadcast to each listed package that is installed in some space. */
    public void sendToPackages(Intent intent, List<String> packages) {
        if (!loaded || intent == null || packages == null) {
            return;
        }
        for (String pkg : packages) {
            for (int space : getTypeList()) {
                if (isInstalled(space, pkg)) {
                    Intent copy = new Intent(intent);
                    copy.setPackage(pkg);
                    context.sendBroadcast(copy);
                    break;
                }
            }
        }
    }

    /** The host's activities for the intent that belong to packages installed in the space. */
    public List<ResolveInfo> queryActivities(Context ctx, int space, Intent intent) {
        if (!loaded) {
            return null;
        }
        Set<String> pkgs = packagesIn(space);
        List<ResolveInfo> result = new ArrayList<>();
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (ri.activityInfo != null && pkgs.contains(ri.activityInfo.packageName)) {
                result.add(ri);
            }
        }
        return result;
    }

    public CharSequence loadLabel(int space, ResolveInfo info) {
        return info.loadLabel(context.getPackageManager());
    }

    public Drawable loadIcon(int space, ResolveInfo info) {
        return info.loadIcon(context.getPackageManager());
    }

    private static String packageOf(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
    }

    /**
     * Runs the clone: starts the intent through the host (a launcher intent becomes the real app's
     * launch intent) and lists the clone as running. Returns 0 when started, -100 when the package
     * is not installed in the space (the caller reinstalls), -1 when it has nothing to start.
     */
    public int launchIntent(int space, Intent intent) {
        String pkg = intent == null ? null : packageOf(intent);
        if (!isInstalled(space, pkg)) {
            return -100;
        }
        Intent start = new Intent(intent);
        if (intent.getComponent() == null) {
            start = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (start == null) {
                return -1;
            }
        }
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(start);
        } catch (Exception e) {
            Log.e(TAG, "launchIntent: " + e);
            return -1;
        }
        markRunning(space, pkg);
        return 0;
    }

    /** Pre-start: the clone's process is started in the space without showing it. */
    public void startIntentForUser(int space, String pkg, int flags, Intent intent) {
        if (isInstalled(space, pkg)) {
            markRunning(space, pkg);
        }
    }

    private synchronized void markRunning(int space, String pkg) {
        LinkedHashMap<String, Long> procs = running.get(space);
        if (procs == null) {
            procs = new LinkedHashMap<>();
            running.put(space, procs);
        }
        procs.put(pkg, System.currentTimeMillis());
    }

    public synchronized void forceStop(int space, String pkg) {
        LinkedHashMap<String, Long> procs = running.get(space);
        if (procs != null) {
            procs.remove(pkg);
        }
    }

    public synchronized List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(int space) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        LinkedHashMap<String, Long> procs = running.get(space);
        if (procs != null) {
            for (String pkg : procs.keySet()) {
                list.add(new ActivityManager.RunningAppProcessInfo(pkg, hostPid(pkg), new String[]{pkg}));
            }
        }
        return list;
    }

    /** Per running clone of the space: "pkg" and "pss" (kB, measured on the host process; 0 when none is found). */
    public synchronized SparseArray<HashMap<String, Object>> getRunningAppMemoryInfos(int space) {
        SparseArray<HashMap<String, Object>> infos = new SparseArray<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo proc : getRunningProcesses(space)) {
            int pss = 0;
            if (proc.pid > 0) {
                android.os.Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(new int[]{proc.pid});
                if (mem != null && mem.length > 0 && mem[0] != null) {
                    pss = mem[0].getTotalPss();
                }
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("pkg", proc.processName);
            map.put("pss", pss);
            infos.append(infos.size(), map);
        }
        return infos;
    }

    private int hostPid(String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                if (pkg.equals(p.processName)) {
                    return p.pid;
                }
            }
        }
        return 0;
    }

    /** Every package installed in any space (for the engine-side manager). */
    public List<String> getInstalledPackages() {
        List<String> all = new ArrayList<>();
        if (loaded) {
            for (int space : getTypeList()) {
                for (String pkg : packagesIn(space)) {
                    if (!all.contains(pkg)) {
                        all.add(pkg);
                    }
                }
            }
        }
        return all;
    }
}
