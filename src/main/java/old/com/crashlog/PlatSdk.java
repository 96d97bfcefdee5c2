/*
 * Installs apps into numbered virtual spaces, launches, stops and uninstalls them there, and
 * copies plugin directories under the host's data directory to and from a backup path. All space
 * work goes through the BroadcastHelper singleton. PlatSdk itself is a lazily created singleton,
 * and sdkInit must run before any method that reads the static appContext (plugin, backup, exit
 * and the PlatformSdk entry points). A launch through startAppAsync runs on a worker thread: it
 * installs the app if its "install_<pkg>_<space>" marker is missing, stops background processes
 * when free memory is low, records the launch in pendingRecords and sends a launcher intent. The
 * highest space index is cached in the static maxUid and persisted as "user_max", and sdkAction
 * maps integer action codes onto these methods.
 */
package old.com.crashlog;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import old.com.excelliance.kxqp.ui.DummyActivity;
import old.com.excelliance.kxqp.ui.InitialData;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.pi1d.l6v.addgame.AppReportBuilder;
import old.com.pi1d.l6v.addgame.AppsTracker;
import old.com.pi1d.l6v.addgame.AssistantHelper;
import old.com.pi1d.l6v.addgame.BroadcastHelper;
import old.com.pi1d.l6v.addgame.CommonDataUtil;
import old.com.pi1d.l6v.addgame.SpUtil;
import old.com.pi1d.l6v.addgame.StartTimeStats;
import old.com.pi1d.l6v.addgame.StatisticsBuilder;
import old.com.pi1d.l6v.addgame.StatisticsTracker;
import old.com.pi1d.l6v.addgame.ThreadPoolRecycler;
import old.com.pi1d.l6v.addgame.ToastUtils;
import old.com.pi1d.l6v.addgame.UpdateChecker;
import old.com.pi1d.l6v.addgame.VmCapFlagUtil;
import old.com.addgame.anim.util.NotificationHelper;
import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.app.main.clone.PackageChecker;
import old.com.platform.game.GameHelper;

/**
 * Implements ServiceConnection only so the instance can be handed to BroadcastHelper.bindService;
 * whether the service is bound is always asked of BroadcastHelper.isConnected, never tracked here.
 */
public class PlatSdk implements ServiceConnection, PlatformSdk {
    private final String[] gmsPackages = new String[]{
            "com.google.android.gms",
            "com.google.android.play.games",
            "com.android.vending"
    };
    /**
     * Cached BroadcastHelper singleton, filled on first use by getVmManager.
     */
    private BroadcastHelper vmManager;
    /**
     * Set only by sdkInit and shared by every instance method that takes no Context; before
     * sdkInit these methods either return early or throw on the null context.
     */
    private static Context appContext;
    private static PlatSdk instance;
    private static String logTag = "PlatSdk";
    /**
     * Object obtained by reflection in sdkInit; stays null when that lookup fails, and removeApp
     * then does nothing.
     */
    private StatusCallback vmRemote;
    /**
     * Highest known space index; -1 means not loaded yet, and getMaxUid or updateMaxUid then fill
     * it from the "user_max" preference or from a directory scan.
     */
    public static int maxUid = -1;
    /**
     * Launch records as "<package>_<space>" strings, appended by updateRecord action 0, removed by
     * action 1 and read by hasRecord. Parsing reads only the one character after the last
     * underscore, so entries match only while the space index is 0 to 9.
     */
    private ArrayList<String> pendingRecords = new ArrayList<String>();
    /**
     * Set by setPendingAdd and reset by the next installAppCache call whose flag argument is true,
     * which then uploads one add-result statistic.
     */
    private boolean pendingAdd;

    /**
     * Private so instances come only from getInstance.
     */
    private PlatSdk() {
    }

    /**
     * Returns the cached maxUid, loading it once per process from the "user_max" preference and
     * falling back to a scan of the config directories when the preference is absent. The scan
     * result is not written back here; only updateMaxUid and refreshMaxUid persist it.
     */
    public static int getMaxUid(Context context) {
        // MODE_MULTI_PROCESS on API 11 and later makes the preferences file reread when another
        // process has changed it; older releases get MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // After the first successful load the static value is returned as is, so a later write by
        // another process is only seen through updateMaxUid or refreshMaxUid.
        if (maxUid < 0) {
            maxUid = sharedPreferences.getInt("user_max", -1);
            if (maxUid < 0) {
                maxUid = computeMaxUid(context);
            }
        }
        Log.d(logTag, "current = " + maxUid);
        return maxUid;
    }

    /**
     * Takes the larger of the two scans, one of the main resource directory and one of the
     * assistant's. Each scan also assigns the static maxUid, so callers overwrite it with this
     * return value.
     */
    private static int computeMaxUid(Context context) {
        int maxNuA = getMaxUidByFile(context, false);
        int maxNuB = getMaxUidByFile(context, true);
        return Math.max(maxNuA, maxNuB);
    }

    /**
     * Scans "<resDir>game_res/3rd/config" for files whose path contains "app_list" followed by a
     * digit and returns the largest such digit, or 0 when the directory is missing, unreadable or
     * has no matching name.
     */
    private static int getMaxUidByFile(Context context, boolean isAssistant) {
        String packageName = AppListManager.getInstance().getResDirByContext(context, isAssistant);
        String scanPath = packageName + "game_res" + File.separator + "3rd" + File.separator + "config";
        File scanDir = new File(scanPath);
        int maxUid = 0;

        if (scanDir.exists()) {
            File[] configFiles = scanDir.listFiles();
            if (configFiles != null) {
                for (File file : configFiles) {
                    String absolutePath = file.getAbsolutePath();
                    if (absolutePath != null) {
                        // The search runs over the whole absolute path, so the last "app_list"
                        // anywhere in the path is the one parsed.
                        int startIndex = absolutePath.lastIndexOf("app_list");
                        // At least one character must follow the digit: for ".../app_list3.cfg"
                        // the index check passes and 3 is read, while a name ending exactly in
                        // "app_list3" is skipped.
                        if (startIndex > 0 && startIndex < absolutePath.length() - 9) {
                            // the digit right after "app_list" is the uid
                            String uidStr = absolutePath.substring(startIndex + 8, startIndex + 9);
                            int uid;
                            try {
                                // A non-digit after "app_list" throws NumberFormatException, which
                                // is logged and leaves the current maximum unchanged.
                                uid = Integer.parseInt(uidStr);
                                if (uid > maxUid) {
                                    maxUid = uid;
                                }
                            } catch (Exception e) {
                                Log.e(logTag, "getMaxUidByFile: has exception = " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }

        // Overwrites the shared cache as a side effect; computeMaxUid relies on its own return
        // value rather than on this field.
        PlatSdk.maxUid = maxUid;
        return maxUid;
    }


    /**
     * Raises the persisted maximum to input when input is larger and otherwise changes nothing.
     * For example, with "user_max" at 2, input 3 stores 3, and input 1 leaves 2 in both the
     * preference and the field.
     */
    private void updateMaxUid(Context context, int input) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        if (maxUid < 0) {
            maxUid = sharedPreferences.getInt("user_max", -1);
            if (maxUid < 0) {
                maxUid = computeMaxUid(context);
            }
        }
        if (input > maxUid) {
            // commit writes synchronously, so the new maximum is on disk before the method
            // returns.
            sharedPreferences.edit().putInt("user_max", input).commit();
            maxUid = input;
        }
    }

    /**
     * Deletes children before their directory because File.delete fails on a non-empty directory.
     * Return values are ignored, so a file that cannot be removed is skipped silently and keeps
     * its parent directory alive.
     */
    private void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    deleteRecursively(subFile);
                }
            }
            file.delete();
        }
    }

    /**
     * Copies through channels in 64 KiB chunks of a direct buffer. Any failure while opening or
     * copying is rethrown as IOException wrapping the cause, and the finally block flushes, syncs
     * and closes whatever was opened.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel fic = null;
        FileChannel foc = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);
            fic = fis.getChannel();
            foc = fos.getChannel();
            ByteBuffer buf = ByteBuffer.allocateDirect(64 * 1024);
            while (fic.read(buf) > 0) {
                ((Buffer) buf).flip();
                foc.write(buf);
                ((Buffer) buf).clear();
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            // streams stay null when opening failed
            if (fic != null) {
                fic.close();
            }
            // Flushing and syncing the descriptor before closing pushes the copied bytes to
            // storage, so a crash right after the copy does not leave a truncated file.
            if (fos != null) {
                fos.flush();
                FileDescriptor fd = fos.getFD();
                if (fd != null) {
                    fd.sync();
                }
            }
            if (foc != null) {
                foc.force(true);
                foc.close();
            }
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Parses the archive at path with PackageManager and returns its declared package name, or
     * null when the path is empty or missing, the context is null, or the archive cannot be
     * parsed.
     */
    private String getPackageNameFromApk(Context context, String path) {
        if (path == null || path.length() == 0 || !(new File(path).exists())) {
            return null;
        } else if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String packageName = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Points the parsed ApplicationInfo at the archive path; only packageName is read from
            // it afterwards.
            if (Build.VERSION.SDK_INT >= 8) {
                if (appInfo != null) {
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                }
            }
            if (appInfo != null) {
                packageName = appInfo.packageName;
            }
        }
        return packageName;
    }

    /**
     * Builds ten characters as five random pairs, each one digit and one letter from a to f in
     * random order, e.g. "3ab7c09d1e". installAppCache uses it as the "wifiinfo.ssid" config of a
     * newly created space.
     */
    private String randomHexString() {
        char[] chars = "abcdef".toCharArray();
        char[] numbers = "0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            int charIndex = random.nextInt(chars.length);
            int numberIndex = random.nextInt(numbers.length);
            boolean whichFirst = random.nextInt(2) == 0;
            if (whichFirst) {
                sb.append(numbers[numberIndex]);
                sb.append(chars[charIndex]);
            } else {
                sb.append(chars[charIndex]);
                sb.append(numbers[numberIndex]);
            }
        }
        return sb.toString();
    }

    /**
     * Deletes every direct child whose absolute path does not contain relativePath, whole subtrees
     * included, then tries to delete sourceFile itself. That last delete fails while the kept file
     * is still inside, so the directory survives and holds only the kept entry.
     */
    private void deleteFilesExcept(File sourceFile, String relativePath) {
        if (sourceFile.isFile()) {
            if (!sourceFile.getAbsolutePath().contains(relativePath)) {
                sourceFile.delete();
            }
        } else {
            File[] files = sourceFile.listFiles();
            if (files != null) {
                for (int i = 0, length = files.length; i < length; i++) {
                    if (!files[i].getAbsolutePath().contains(relativePath)) {
                        deleteRecursively(files[i]);
                    }
                }
            }
            sourceFile.delete();
        }
    }

    /**
     * Copies the tree under sourceFile to destPath, keeping each file's path relative to root, but
     * skips entries whose absolute path contains relativePath. The exclusion is checked only at
     * this level, because children are copied through copyPlugin, which has no exclusion.
     */
    private void copyPluginExcluding(File sourceFile, String destPath, String root, String relativePath, String scope) {
        if (sourceFile.isFile()) {
            try {
                if (!sourceFile.getAbsolutePath().contains(relativePath)) {
                    // Cuts the root prefix off the source path and appends the rest to the
                    // destination: root ".../gameplugins/p", file ".../gameplugins/p/lib/a.so" and
                    // destPath "/sdcard/bk/p/" give "/sdcard/bk/p//lib/a.so", which File
                    // normalises to a single separator.
                    String destFilePath = destPath + sourceFile.getAbsolutePath().substring(root.length());
                    File destFile = new File(destFilePath);
                    destFile.getParentFile().mkdirs();
                    destFile = new File(destFilePath);
                    if (destFile.exists() && destFile.isFile()) {
                        destFile.delete();
                    }
                    copyFile(sourceFile, new File(destFilePath));
                }
            } catch (IOException ioe) {
            }
        } else if (scope == null || !destPath.startsWith(Environment.getDataDirectory().getAbsolutePath()) || !sourceFile.getAbsolutePath().equals(root + scope)) {
            File[] files = sourceFile.listFiles();
            if (files != null) {
                for (int i = 0, length = files.length; i < length; i++) {
                    if (!files[i].getAbsolutePath().contains(relativePath)) {
                        copyPlugin(files[i], destPath, root, scope);
                    }
                }
            }
        }
    }

    /**
     * Recursively copies the tree under sourceFile into dest, rebuilding each file's path relative
     * to root and creating parent directories as needed. Any single file that fails to copy is
     * skipped silently.
     */
    private void copyPlugin(File sourceFile, String dest, String root, String scope) {
        if (sourceFile.isFile()) {
            try {
                String destFilePath = dest + sourceFile.getAbsolutePath().substring(root.length());
                File destFile = new File(destFilePath);
                destFile.getParentFile().mkdirs();
                destFile = new File(destFilePath);
                if (destFile.exists() && destFile.isFile()) {
                    destFile.delete();
                }
                copyFile(sourceFile, new File(destFilePath));
            } catch (IOException ioe) {
            }
        } else {
            // When copying into the data directory, the directory root + scope is skipped.
            // Restoring with root ".../backup/pkg/" and scope "lib" skips ".../backup/pkg/lib",
            // because getAbsolutePath has no trailing separator and so equals the concatenation.
            if (scope != null) {
                if (dest.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
                    if (sourceFile.getAbsolutePath().equals(root + scope)) {
                        return;
                    }
                }
            }
            File[] files = sourceFile.listFiles();
            if (files != null) {
                for (int i = 0, length = files.length; i < length; i++) {
                    copyPlugin(files[i], dest, root, scope);
                }
            }
        }
    }


    /**
     * Action 0 moves a record to the end of the list by removing the first matching
     * "<package>_<space>" entry and appending a fresh one; action 1 only removes the first match;
     * any other action is ignored. For example, ["a_0","b_1"] with ("a", 0, 0) becomes
     * ["b_1","a_0"].
     */
    private void updateRecord(String packName, int action, int spaceIndex) {
        switch (action) {
            case 0:
                int index = 0;
                while (index < pendingRecords.size()) {
                    String item = pendingRecords.get(index);
                    int underscoreIndex = -1;
                    // Entries without an underscore keep uid -1 and their whole text, so they
                    // never match a space index of 0 or above.
                    underscoreIndex = item != null ? item.lastIndexOf("_") : underscoreIndex;
                    int uid = -1;
                    if (underscoreIndex > 0 && underscoreIndex < item.length() - 1) {
                        try {
                            // Only one character after the underscore is parsed, so "pkg_12" is
                            // read as space 1.
                            String uidStr = item.substring(underscoreIndex + 1, underscoreIndex + 2);
                            uid = Integer.parseInt(uidStr);
                            item = item.substring(0, underscoreIndex);
                        } catch (Exception e) {
                        }
                    }
                    if (packName.equals(item) && uid == spaceIndex) {
                        pendingRecords.remove(index);
                        break;
                    }
                    index++;
                }
                pendingRecords.add(packName + "_" + spaceIndex);
                break;
            case 1:
                for (int i = 0; i < pendingRecords.size(); i++) {
                    String item = pendingRecords.get(i);
                    int underscoreIndex = -1;
                    underscoreIndex = item != null ? item.lastIndexOf("_") : underscoreIndex;
                    int uid = -1;
                    if (underscoreIndex > 0 && underscoreIndex < item.length() - 1) {
                        try {
                            String uidStr = item.substring(underscoreIndex + 1, underscoreIndex + 2);
                            uid = Integer.parseInt(uidStr);
                            item = item.substring(0, underscoreIndex);
                        } catch (Exception e) {
                        }
                    }
                    if (packName.equals(item) && uid == spaceIndex) {
                        pendingRecords.remove(i);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tells stopBackgroundProcesses whether a running process may be stopped: true when the list
     * is empty, or when a record holds currentPackageName in spaceIndex. At the call site the
     * second argument is the package being launched, so a process with the same name as the
     * launched app never matches.
     */
    private boolean hasRecord(String currentPackageName, String currentProcessName, int spaceIndex) {
        if (currentPackageName == null || currentProcessName == null) {
            return false;
        }
        int recordSize = pendingRecords.size();
        boolean result = false;

        for (int index = 0; index < recordSize; index++) {
            String recordEntry = pendingRecords.get(index);

            int delimiterIndex = -1;
            if (recordEntry != null) {
                delimiterIndex = recordEntry.lastIndexOf("_");
            }

            int recordSpaceIndex = -1;
            if (delimiterIndex > 0 && delimiterIndex < recordEntry.length() - 1) {
                try {
                    String spaceIndexStr = recordEntry.substring(delimiterIndex + 1, delimiterIndex + 2);
                    recordSpaceIndex = Integer.parseInt(spaceIndexStr);
                    recordEntry = recordEntry.substring(0, delimiterIndex);
                } catch (Exception exception) {
                }
            }

            // This test does not depend on the entry, so when both names are equal every iteration
            // fails it and only the empty-list case can still return true.
            if (!currentPackageName.equals(currentProcessName)) {
                if (currentPackageName.equals(recordEntry)) {
                    if (spaceIndex == recordSpaceIndex) {
                        result = true;
                        break;
                    }
                }
            }
        }

        // With no records yet, every running process in every space counts as stoppable.
        if (recordSize == 0) {
            result = true;
        }

        return result;
    }

    /**
     * Always rescans and persists the result, even when it is lower than the stored value, unlike
     * updateMaxUid which only raises it.
     */
    public static void refreshMaxUid(Context context) {
        maxUid = computeMaxUid(context);
        int spMode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences sharedPreferences = context.getSharedPreferences("platform", spMode);
        sharedPreferences.edit().putInt("user_max", maxUid).commit();
    }

    /**
     * The context argument is not used; the helper is the shared BroadcastHelper instance, cached
     * on first call.
     */
    private BroadcastHelper getVmManager(Context context) {
        if (vmManager == null) {
            vmManager = BroadcastHelper.getInstance();
        }
        return vmManager;
    }

    /**
     * True only when both names are non-null and both start with the same fixed package prefix;
     * stopBackgroundProcesses uses it to spare a process that shares that prefix with the app
     * being launched.
     */
    private boolean isFacebookPackagePair(String packA, String packB) {
        boolean isA = false;
        if (packA != null && packB != null) {
            isA = packA.startsWith("com.facebook");
        }
        boolean isB = false;
        if (packA != null && packB != null) {
            isB = packB.startsWith("com.facebook");
        }
        boolean isFB = false;
        if (isA && isB) {
            isFB = true;
        }
        return isFB;
    }

    /**
     * Under memory pressure, force-stops at most one recorded background process in each space
     * from 0 to maxUid, sparing the target package in its own space. Any exception ends the pass
     * silently, so a failure only means fewer processes are stopped.
     */
    private void stopBackgroundProcesses(Context context, String targetPackageName, int index) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            float threshold;
            // The threshold is 15 percent of total memory on API 16 and later, where
            // MemoryInfo.totalMem exists, and a fixed 200 MiB in bytes before that. With 4 GiB
            // total the threshold is about 614 MiB, so 1 GiB available returns without stopping
            // anything.
            if (Build.VERSION.SDK_INT >= 16) {
                threshold = memInfo.totalMem * 0.15F;
            } else {
                threshold = 209715200F;
            }
            int thresholdComparison = (threshold > 314572800F ? 1 : (threshold == 314572800F ? 0 : -1));
            if (memInfo.availMem > threshold) {
                return;
            }
            // getMaxUid is the highest space index, so the loop bound of engineCount + 1 covers it
            // inclusively.
            int engineCount = getMaxUid(context);
            for (int spaceIndex = 0; spaceIndex < engineCount + 1; spaceIndex++) {
                List<ActivityManager.RunningAppProcessInfo> runningProcessList = getVmManager(context).getRunningProcesses(spaceIndex);
                if (runningProcessList == null) {
                    continue;
                }
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcessList) {
                    String processName = null;
                    if (processInfo != null) {
                        processName = processInfo.processName;
                    }
                    int lastColonIndex = -1;
                    if (processName != null) {
                        lastColonIndex = processName.lastIndexOf(":");
                    }
                    // Strips a ":suffix" process name down to its package, so "com.x:remote" is
                    // compared as "com.x".
                    if (lastColonIndex > 0) {
                        processName = processName.substring(0, lastColonIndex);
                    }
                    if (processName == null) {
                        continue;
                    }
                    // The app being launched keeps running in the space it is launched into, but a
                    // copy of it in another space can still be stopped.
                    if (processName.equals(targetPackageName)) {
                        if (index == spaceIndex) {
                            continue;
                        }
                    }
                    if (hasRecord(processName, targetPackageName, spaceIndex)) {
                        if (!isFacebookPackagePair(processName, targetPackageName)) {
                            Log.d(logTag, " stop ppkg = " + processName);
                            getVmManager(context).forceStop(spaceIndex, processName);
                            // Drops the record of the stopped process so a later pass does not
                            // pick it again.
                            updateRecord(processName, 1, spaceIndex);
                            // at most one process is stopped per space
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lazily creates the one shared instance that the SDK entry points, bindService calls and the
     * launch worker thread all use.
     */
    public static PlatSdk getInstance() {
        if (instance == null) {
            instance = new PlatSdk();
        }
        return instance;
    }

    /**
     * Reacts only to connectivity changes: when the active network is available and connected it
     * starts CrashLogService with the "checkPeriod" extra set. Other actions and a missing active
     * network do nothing.
     */
    public static void handleSdkReceiver(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                boolean connected = info.isAvailable() && info.isConnected();
                if (connected) {
                    Intent serviceIntent = new Intent(context.getPackageName() + ".action.smtmasrv");
                    serviceIntent.setClass(context, CrashLogService.class);
                    serviceIntent.putExtra("checkPeriod", true);
                    context.startService(serviceIntent);
                }
            }

        }
    }

    /**
     * The mark argument is not used; initialisation is exactly sdkInit.
     */
    public void initPlatform(Context context, String mark) {
        sdkInit(context);
    }

    /**
     * Force-stops packName in space uid; errors are printed and not rethrown.
     */
    public void stopProcess(Context context, String packName, int uid) {
        if (context == null || packName == null) {
            return;
        }
        try {
            getVmManager(context).forceStop(uid, packName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads an uninstall statistic and writes the "uninstall_<pkg>_<uid>" marker before asking
     * the manager to uninstall, so the marker is set even when the uninstall call then throws.
     */
    public void uninstallApp(Context context, String packName, int option, int uid) {
        Log.d(logTag, "uninstallApp: " + packName + ", " + uid);
        if (packName == null) {
            return;
        }
        StatisticsBuilder.create().newBean().withDescription("删除应用").withPriKey1(36000)
                .withStringKey1(AppReportBuilder.reportByUid(context, uid, packName)).uploadImmediate(context);
        SpUtil.put(context, "pkg_list_for_b64", "uninstall_" + packName + "_" + uid, true);
        try {
            getVmManager(context).uninstallApp(uid, packName, option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * gameLib is an archive path whose parsed package name selects
     * "/data/data/<host>/gameplugins/<pkg>"; that directory is copied to "<dest><pkg>/" with no
     * scope, so everything including lib is exported. Needs sdkInit for appContext.
     */
    public void exportPlugin(String gameLib, String dest) {
        if (!dest.endsWith(File.separator)) {
            dest = dest + File.separator;
        }
        appContext.getPackageManager();
        String packageName = resolvePackageName(gameLib);
        String dataDir = "/data/data/" + appContext.getPackageName();
        File dataSource = new File(dataDir + "/gameplugins/" + packageName);
        if (dataSource.exists()) {
            copyPlugin(dataSource, dest + packageName + "/",
                    dataDir + "/gameplugins/" + packageName,
                    null);
        }
    }

    /**
     * Arms one add-result report for the next installAppCache call made with flag true.
     */
    public void setPendingAdd(boolean pendingAdd) {
        this.pendingAdd = pendingAdd;
    }

    /**
     * Always false.
     */
    public boolean isSupported() {
        return false;
    }

    /**
     * The intent is ignored. The archive path is the one the host installed pkgName from.
     */
    public boolean startAppWithIntent(Context context, String pkgName, Intent intent) {
        // The host PackageManager supplies the installed archive path; when pkgName is not
        // installed on the device, apkPath stays null and startAppAsync rejects it.
        String apkPath = null;
        try {
            apkPath = context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir;
        } catch (Exception e) {
        }
        // Launches into space 0 with mode true, so on API levels above 28 this opens DummyActivity
        // and returns false.
        return launchApp(context, apkPath, pkgName);
    }

    /**
     * Synchronous pre-start in space 0.
     */
    public boolean startAppByName(Context context, String gameLib, String pkgName) {
        return preStartApp(context, gameLib, pkgName, 0);
    }

    /**
     * Launches pkgName directly on the calling thread. Packages on PACKAGE_WHITE_LIST need
     * "com.android.vending" installed in spaceIndex first; gameLib must exist; background
     * processes are trimmed and the launch recorded before the launcher intent is sent. Returns
     * true unless an early check fails or a step throws, so true does not confirm the app started.
     */
    public boolean preStartApp(Context context, String gameLib, String pkgName, int spaceIndex) {
        Log.d(logTag, "preStartApp: " + pkgName + ", " + spaceIndex);
        if (CommonDataUtil.PACKAGE_WHITE_LIST.contains(pkgName)) {
            PackageInfo packageInfo = BroadcastHelper.getInstance().getPackageInfo(spaceIndex, "com.android.vending", 0);
            Log.d(logTag, "preStartApp: packageInfo = " + packageInfo);
            if (packageInfo == null) {
                return false;
            }
        }
        if (gameLib == null || gameLib.length() == 0 || !(new File(gameLib).exists())) {
            return false;
        } else if (context == null) {
            return false;
        }
        boolean result = true;
        try {
            BroadcastHelper vmManager = getVmManager(context);
            Log.d(logTag, "preStartApp: 1");
            boolean returnVal = vmManager.isConnected();
            Log.d(logTag, "preStartApp: 2");
            // Binding is only requested; the code does not wait for the connection and goes
            // straight on.
            if (!returnVal) {
                Log.d(logTag, "start service not ready");
                vmManager.bindService(PlatSdk.getInstance());
            }
            Log.d(logTag, "preStartApp: 3");
            // An empty pkgName is taken from the archive and must already be installed in space 0.
            if (pkgName == null || pkgName.length() == 0) {
                pkgName = getPackageNameFromApk(context, gameLib);
                if (vmManager.getPackageInfo(0, pkgName, 0) == null) {
                    Log.d(logTag, "startAppNew pkg not installed " + pkgName);
                    return false;
                }
            }
            stopBackgroundProcesses(context, pkgName, spaceIndex);
            Log.d(logTag, "preStartApp: 4");
            updateRecord(pkgName, 0, spaceIndex);
            Log.d(logTag, "preStartApp: 5");
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setPackage(pkgName);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is sent with user 0 whatever spaceIndex is; spaceIndex only affects the
            // process cleanup and the record above.
            vmManager.startIntentForUser(0, pkgName, 0, startIntent);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        Log.d(logTag, "preStartApp: end");
        return result;
    }

    /**
     * Normal launch path with preStart false, which is the value reported as auto-start.
     */
    public boolean startAppInSpace(Context context, String gameLib, String pkgName, int spaceIndex, boolean mode) {
        return startAppAsync(context, gameLib, pkgName, spaceIndex, mode, false);
    }

    /**
     * Validates the archive path, then either hands the launch to DummyActivity or starts a worker
     * thread that installs, prepares and launches the app. Returns true as soon as the thread is
     * started, not when the launch succeeds.
     */
    public boolean startAppAsync(final Context context, final String gameLib, final String pkgName, final int spaceIndex, boolean mode, final boolean preStart) {
        if (gameLib == null || gameLib.length() == 0 || !(new File(gameLib).exists())) {
            return false;
        } else if (context == null) {
            return false;
        }
        // On API levels above 28, mode true delegates to DummyActivity with the extras uid,
        // pkgName, apkPath and autoStart, and this method reports false.
        if (mode && Build.VERSION.SDK_INT > 28) {
            Intent intent = new Intent(context, DummyActivity.class);
            intent.putExtra("uid", spaceIndex);
            intent.putExtra("pkgName", pkgName);
            intent.putExtra("apkPath", gameLib);
            intent.putExtra("autoStart", preStart);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
        // Launch tracking and the first-launch-after-add report run on the calling thread before
        // any work is done.
        Map<String, Object> map = new HashMap<>();
        map.put("appname", pkgName);
        map.put("space_index", spaceIndex);
        AppsTracker.trackEvent(context, "launch_app", map);
        StartTimeStats.reportFirstLaunchAfterAdd(context, spaceIndex, pkgName);
        boolean result = false;
        Log.d(logTag, "startApp " + gameLib + ", c = " + spaceIndex);
        try {

            // A new unpooled thread per launch; overlapping calls run concurrently and share
            // pendingRecords and the cached helper.
            new Thread() {
                @Override
                public void run() {
                    UpdateChecker.getInstance().checkPkgUpdate(context, spaceIndex);
                    // A missing install marker for this package and space means the app is not
                    // known to be installed there, so the support SDK checks run and the archive
                    // is installed again with mode false before launching.
                    Boolean installedFlag = SpUtil.get(context, "pkg_list_for_b64", "install_" + pkgName + "_" + spaceIndex, false);
                    Log.d(logTag, "run: installed = " + installedFlag + ", " + pkgName + ", " + spaceIndex);
                    if (!installedFlag) {
                        GameHelper.getIntance().checkGmsSdkStatus(context, spaceIndex);
                        GameHelper.getIntance().checkAndImportLoginSdk(context, pkgName, spaceIndex, false, false);
                        GameHelper.getIntance().addGoogleGames(context, spaceIndex);
                        PlatSdk.this.installGameChecked(context, gameLib, false, spaceIndex, false);
                    }

                    // For the listed packages the space also needs "com.android.vending"; its
                    // install marker decides whether addGoogleGames runs again.
                    if (TextUtils.equals(pkgName, "com.ktb.customer.qr") || CommonDataUtil.PACKAGE_WHITE_LIST.contains(pkgName)) {
                        Boolean flag = SpUtil.get(context, "pkg_list_for_b64", "install_com.android.vending_" + spaceIndex, false);
                        Log.d(logTag, "adGame qr = " + flag);
                        if (!flag) {
                            GameHelper.getIntance().addGoogleGames(context, spaceIndex);
                        }
                    }

                    VmCapFlagUtil.getInstance(context).checkFlagAndApply(spaceIndex, pkgName);

                    // Pre-start happens only when the package has no process named exactly pkgName
                    // in space 0 and isBlockedPackage returns true.
                    if (!PlatSdk.this.isProcessRunning(pkgName)) {
                        boolean canPreStart = AppListManager.isBlockedPackage(pkgName, context);
                        if (canPreStart && canPreStart) {
                            Log.d(logTag, "canPreStart = " + canPreStart);
                            // When PackageChecker's version check passes, pre-start runs on every
                            // launch without a toast; otherwise it runs with a toast on the main
                            // thread only until the "<pkg>_preStart_<space>" marker is set by a
                            // successful pre-start.
                            if (PackageChecker.isWhatsAppVersionSupported(context, pkgName)) {
                                boolean preStartResult = PlatSdk.getInstance().startAppByName(context, gameLib, pkgName);
                                Log.d(logTag, "com.whatsapp preStart result =  preStartApp = " + preStartResult);
                                if (preStartResult) {
                                    SpUtil.put(context, "pkg_list_for_b64", pkgName + "_preStart_" + spaceIndex, true);
                                }
                            } else if (!SpUtil.get(context, "pkg_list_for_b64", pkgName + "_preStart_" + spaceIndex, false)) {
                                ThreadPoolRecycler.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(context, ResourceUtil.getString2(context, "prestart_in_start"));
                                    }
                                });
                                boolean preStartResult = PlatSdk.getInstance().startAppByName(context, gameLib, pkgName);
                                Log.d(logTag, "preStart result = " + preStartResult);
                                if (preStartResult) {
                                    SpUtil.put(context, "pkg_list_for_b64", pkgName + "_preStart_" + spaceIndex, true);
                                }
                            }
                        }
                    }

                    try {

                        BroadcastHelper vmManager = getVmManager(context);

                        // Refreshes the manager connection and requests a bind if needed, without
                        // waiting for it.
                        vmManager.refreshConnection();
                        boolean returnVal = vmManager.isConnected();
                        if (!returnVal) {
                            Log.d(logTag, "start service not ready");

                            vmManager.bindService(PlatSdk.getInstance());
                        }
                        try {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                            sharedPreferences.getBoolean("appsChecked", false);
                            // For every space type reported by the manager, sets flag 24 to false
                            // on each app from InitialData's list; space 0 also includes the list
                            // returned for 1. A failure here is printed and the launch continues.
                            for (int index : vmManager.getTypeList()) {
                                ArrayList<AppInfo> apps = InitialData.getInstance(context).getAppList(-1, index);
                                if (index == 0) {
                                    ArrayList<AppInfo> appsB = InitialData.getInstance(context).getAppList(1);
                                    if (apps != null) {
                                        apps.addAll(appsB);
                                    } else {
                                        apps = appsB;
                                    }
                                }
                                if (apps != null && apps.size() > 0) {
                                    for (AppInfo appInfo : apps) {
                                        if (appInfo != null) {
                                            vmManager.setFlag(index, appInfo.getAppPackageName(), 24L, false);
                                        }
                                    }
                                }
                            }
                            sharedPreferences.edit().putBoolean("appsChecked", true).commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String packName = pkgName;
                        Log.d(logTag, "run: pkgName = " + packName);
                        // An empty pkgName is taken from the archive and must be installed in the
                        // target space; otherwise the thread ends without launching.
                        if (pkgName == null || pkgName.length() == 0) {
                            packName = PlatSdk.this.getPackageNameFromApk(context, gameLib);
                            PackageInfo info = vmManager.getPackageInfo(spaceIndex, packName, 0);
                            Log.d(logTag, "run: info = " + info);
                            if (info == null) {
                                Log.d(logTag, "startAppNew pkg not installed " + packName);
                                return;
                            }
                        }
                        SharedPreferences sharedPreferences = context.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        // Records the archive of the app being launched as "currentGamePath" in
                        // the "gameInfo" preferences.
                        sharedPreferences.edit().putString("currentGamePath", gameLib).commit();
                        PlatSdk.this.stopBackgroundProcesses(context, packName, spaceIndex);
                        PlatSdk.this.updateRecord(packName, 0, spaceIndex);
                        Intent startIntent = new Intent(Intent.ACTION_MAIN);
                        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startIntent.setPackage(packName);
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A result of 0 is a successful launch. -100 triggers a reinstall and one
                        // retry, reported under its own statistic; any other non-zero result is
                        // reported as a failure that was not repaired.
                        int sRes = vmManager.launchIntent(spaceIndex, startIntent);
                        Log.d(logTag, "run: sRes = " + sRes);
                        String appReport = AppReportBuilder.reportAutoStart(context, spaceIndex, pkgName, preStart);
                        StatisticsBuilder.create().newBean().withDescription("首次启动应用上报").withPriKey1(sRes == 0 ? 39000 : 109000).withStringKey1(appReport).uploadImmediate(context);
                        if (sRes == -100) {
                            PlatSdk.this.installGameChecked(context, gameLib, false, spaceIndex, false);
                            sRes = vmManager.launchIntent(spaceIndex, startIntent);
                            Log.d(logTag, "second run = " + sRes);
                            StatisticsBuilder.create().newBean().withDescription("修复启动应用上报").withPriKey1(sRes == 0 ? 110000 : 7000).withStringKey1(appReport).uploadImmediate(context);
                        } else if (sRes != 0) {
                            StatisticsBuilder.create().newBean().withDescription("首次启动失败后未修复的应用").withPriKey1(114000).withStringKey1(appReport).uploadImmediate(context);
                        }
                        StartTimeStats.reportFirstLaunch(context, spaceIndex, pkgName, sRes);
                        // Any launch into a space above 0 clears "one_time_free_start" in
                        // "pay_config" if it was still true.
                        if (spaceIndex > 0) {
                            boolean oneTimeFree = SpUtil.get(context, "pay_config", "one_time_free_start", true);
                            if (oneTimeFree) {
                                SpUtil.put(context, "pay_config", "one_time_free_start", false);
                            }
                        }
                        String pkgWithVer = null;
                        try {
                            // The version comes from the host PackageManager, so for a package not
                            // installed on the device getPackageInfo throws, pkgWithVer stays null
                            // and the statistic reset below is skipped.
                            PackageInfo pi = context.getPackageManager().getPackageInfo(packName, 0);
                            pkgWithVer = packName + (pi != null ? "/" + pi.versionName : "");
                        } catch (Exception e) {
                        }
                        int spMode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                        SharedPreferences sharedPreferences2 = context.getSharedPreferences("platform_apps", spMode);
                        if (pkgWithVer != null) {
                            // A stored 1 for "<pkg>/<version>" in "platform_apps" is reset to 0
                            // after this launch.
                            boolean needStat = sharedPreferences2.getInt(pkgWithVer, -1) == 1;
                            if (needStat) {
                                sharedPreferences2.edit().putInt(pkgWithVer, 0).commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Marks the host's notification as shown after the first successful dispatch.
        if (result && !NotificationHelper.isAppAlreadyShown(context, context.getPackageName())) {
            NotificationHelper.saveAlreadyShown(context, context.getPackageName(), true);
        }
        return result;
    }

    /**
     * Installs into space 0; flag becomes installAppCache's mode argument, and the support SDK
     * checks are always on.
     */
    public boolean installGameFlagged(Context context, String gameLib, boolean flag) {
        return installGameToSpace(context, gameLib, flag, 0);
    }

    /**
     * The flag passed here becomes installGameChecked's mode argument, while that method's own
     * flag argument is fixed to true.
     */
    public boolean installGameToSpace(Context context, String gameLib, boolean flag, int spaceIndex) {
        return installGameChecked(context, gameLib, flag, spaceIndex, true);
    }

    /**
     * saveMode is fixed to true, so a successful install also runs VmCapFlagUtil.checkFlag.
     */
    public boolean installGameChecked(Context context, String gameLib, boolean mode, int spaceIndex, boolean flag) {
        return installAppCache(context, gameLib, mode, spaceIndex, flag, true);
    }

    /**
     * Installs the archive or directory at gameLib into spaceIndex. It resolves the package name,
     * requires the assistant for 32-bit apps, runs support SDK checks when flag is true, creates
     * the space if needed, installs, and on success writes the "install_<pkg>_<space>" marker that
     * startAppAsync checks before reinstalling.
     */
    public boolean installAppCache(Context context, String gameLib, boolean mode, int spaceIndex, boolean flag, boolean saveMode) {
        Log.d(logTag, "makeAppCacheNew: " + gameLib + ", " + mode + ", " + spaceIndex + ", " + flag);
        if (gameLib == null || gameLib.length() == 0 || !(new File(gameLib).exists()) || context == null) {
            Log.d(logTag, "makeAppCacheNew: 34444444444444");
            return false;
        }
        String gameLib2 = null;
        String preFix = Environment.getExternalStorageDirectory().toString();
        Log.d(logTag, "makeAppCacheNew: gameLib = " + (String) null + ", preFix = " + preFix);
        // The archive is parsed up front only when it lies outside external storage and outside
        // the host's data directory; those two locations are installed by path.
        if (!gameLib.startsWith(preFix) && !gameLib.startsWith("/data/data/" + context.getPackageName())) {
            gameLib2 = getPackageNameFromApk(context, gameLib);
        }
        Log.d(logTag, "makeAppCacheNew: gameLib2 = " + gameLib2);
        File file = new File(gameLib);
        // For a directory or .jar without a parsed name, the name comes from the file name:
        // "/x/com.a.b.jar" gives "com.a.b".
        if (file.exists() && (file.isDirectory() || file.getAbsolutePath().endsWith(".jar"))) {
            if (TextUtils.isEmpty(gameLib2)) {
                if (file.getAbsolutePath().endsWith(".jar")) {
                    gameLib2 = file.getName().replace(".jar", "");
                } else {
                    gameLib2 = file.getName();
                }
            }
            Log.d(logTag, "makeAppCacheNew: priv pkgName = " + gameLib2);
        }
        // installByName is fixed before the fallback parse below, so an archive resolved only by
        // that fallback is still installed by path.
        boolean installByName = !TextUtils.isEmpty(gameLib2);
        // An archive under external storage or this app's data directory was not parsed above;
        // the checks, the marker and the record below need its package name.
        if (TextUtils.isEmpty(gameLib2)) {
            gameLib2 = getPackageNameFromApk(context, gameLib);
        }
        boolean isOnlyArm64 = CommonDataUtil.isArm64Only(context, gameLib2);
        boolean isArm32 = !CommonDataUtil.isArm64(context, gameLib2);
        // A 32-bit app cannot be installed without the assistant; the method then only raises the
        // stored maximum space index and returns false.
        if (isArm32) {
            boolean installB32 = AssistantHelper.isInstalled(context);
            Log.d(logTag, "makeAppCacheNew: installB32 = " + installB32);
            if (!installB32) {
                updateMaxUid(context, spaceIndex);
                return false;
            }
        }
        Log.d(logTag, "makeAppCacheNew: isArm32 = " + isArm32 + ", isOnlyArm64 = " + isOnlyArm64 + ", gameLib = " + gameLib2 + ", checkSdkUpdate = " + flag);
        // With flag true and no install marker yet, the support SDK checks for this space run
        // before installing.
        if (flag) {
            Boolean installedFlag = SpUtil.get(context, "pkg_list_for_b64", "install_" + gameLib2 + "_" + spaceIndex, false);
            Log.d(logTag, "run: installed = " + installedFlag + ", " + gameLib2 + ", " + spaceIndex);
            if (!installedFlag) {
                GameHelper.getIntance().checkGmsSdkStatus(context, spaceIndex);
                GameHelper.getIntance().checkAndImportLoginSdk(context, gameLib2, spaceIndex, false, false);
                GameHelper.getIntance().addGoogleGames(context, spaceIndex);
            }
        }
        Log.d(logTag, "makeAppCacheNew: isArm32 = " + isArm32 + ", isOnlyArm64 = " + isOnlyArm64);
        BroadcastHelper vmManager = getVmManager(context);
        try {
            vmManager.refreshConnection();
        } catch (Exception e) {
            Log.e(logTag, "makeAppCacheNew: " + e.getMessage());
        }
        boolean ret = vmManager.isConnected();
        Log.d(logTag, "makeAppCacheNew: ret = " + ret);
        // Binding is requested when not connected, but the install below is attempted at once.
        if (!ret) {
            Log.d(logTag, "make service not ready");
            vmManager.bindService(this);
        }
        // Base install flags, widened for 32-bit apps and for install by name; the manager
        // interprets the bits.
        int flags = 0x00010002;
        if (isArm32) {
            flags |= 0x00050000;
        }
        boolean result = false;
        try {
            String targetApk = gameLib;
            // Install by name passes the package name instead of the archive path and sets the top
            // flag bit.
            if (!mode && installByName) {
                flags |= 0x80000000;
                targetApk = gameLib2;
            }
            // A space above 0 that getTypeList does not report yet is created before installing,
            // given status 1 and a random "wifiinfo.ssid" config.
            if (spaceIndex > 0) {
                boolean found = false;
                for (int index : BroadcastHelper.getInstance().getTypeList()) {
                    if (spaceIndex == index) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // allocate spaces until the requested one exists
                    int nu = vmManager.getNextSpace();
                    while (nu != spaceIndex) {
                        nu = vmManager.getNextSpace();
                    }
                    Log.d(logTag, "installApp nu = " + nu + ", c = " + spaceIndex);
                    int fRet = BroadcastHelper.getInstance().setSpaceStatus(nu, 1);
                    Log.d(logTag, "installApp nu = " + nu + ", c = " + spaceIndex + ", fRet = " + fRet);
                    Map<String, String> config = new HashMap<>();
                    config.put("wifiinfo.ssid", randomHexString());
                    BroadcastHelper.getInstance().putConfig(spaceIndex, config);
                }
            }
            // The manager's result counts as success only when positive.
            int re = vmManager.installApkToSpace(spaceIndex, targetApk, flags);
            Log.d(logTag, "installApp re = " + re + ", apk = " + targetApk + ", apkPath = " + gameLib + ", c = " + spaceIndex + ", " + Integer.toHexString(flags));
            // The stored maximum space index is raised even when the install fails.
            updateMaxUid(context, spaceIndex);
            result = re > 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        // The pending add report is consumed only by a call with flag true, and cleared before
        // reporting so one add produces one report.
        if (pendingAdd && flag) {
            pendingAdd = false;
            String mainPkg = StatisticsTracker.getCurrentPage();
            // When the current statistics page names this package, it is cleared and a count is
            // recorded for this space.
            if (TextUtils.equals(mainPkg, gameLib2)) {
                StatisticsTracker.setCurrentPage("");
                StatisticsTracker.getInstance(context).recordCount(spaceIndex, mainPkg);
            }

            if (result) {
                StatisticsBuilder.create().newBean().withDescription("添加应用成功").withPriKey1(4000)
                        .withStringKey1(AppReportBuilder.reportByUid(context, spaceIndex, gameLib2)).uploadImmediate(context);
            } else {
                StatisticsBuilder.create().newBean().withDescription("添加应用失败").withPriKey1(5000)
                        .withStringKey1(AppReportBuilder.reportByUid(context, spaceIndex, gameLib2)).uploadImmediate(context);
            }
            StartTimeStats.reportFirstAddDuration(context, spaceIndex, gameLib2);
        }
        // On success the app gets flag 24 set to false and its install marker written; with
        // saveMode the capability flags are checked first.
        if (result) {
            if (saveMode) {
                VmCapFlagUtil.getInstance(context).checkFlag(spaceIndex, gameLib2);
            }
            vmManager.setFlag(spaceIndex, gameLib2, 24L, false);

            SpUtil.put(context, "pkg_list_for_b64", "install_" + gameLib2 + "_" + spaceIndex, true);
        }
        return result;
    }

    /**
     * Checks space 0 only.
     */
    public boolean isProcessRunning(String currentPackageName) {
        return isProcessRunningInSpace(currentPackageName, 0);
    }

    /**
     * True when a process named exactly currentPackageName runs in spaceIndex; names with a ":"
     * suffix do not count, and any error from the manager reads as false.
     */
    public boolean isProcessRunningInSpace(String currentPackageName, int spaceIndex) {
        if (currentPackageName == null) {
            return false;
        } else {
            boolean result = false;

            try {
                List<ActivityManager.RunningAppProcessInfo> list = BroadcastHelper.getInstance().getRunningProcesses(spaceIndex);
                if (list != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();

                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo info = iterator.next();
                        if (info != null && currentPackageName.equals(info.processName)) {
                            result = true;
                            break;
                        }
                    }
                }
            } catch (Exception ignore) {
            }
            return result;
        }
    }

    /**
     * Needs sdkInit for appContext; the path goes through startAppWithIntent and launches into
     * space 0.
     */
    @Override
    public boolean startApp(String packageName) {
        return startAppWithIntent(appContext, packageName, (Intent) null);
    }

    /**
     * Uninstalls from space 0 only, whatever the caller's intent.
     */
    public void uninstallFromSpace(Context context, String packName, int option) {
        uninstallApp(context, packName, option, 0);
    }

    /**
     * gameLib is an archive path parsed to a package name; the matching gameplugins directory is
     * deleted. deletePluginByName does the same with a name given directly.
     */
    public void deletePlugin(String gameLib) {
        if (gameLib == null || gameLib.length() == 0) {
            return;
        }
        Context context = appContext;
        if (context == null) {
            return;
        }
        context.getPackageManager();
        String packageName = resolvePackageName(gameLib);
        String dataDir = "/data/data/" + appContext.getPackageName();
        File dataFile = new File(dataDir + "/gameplugins/" + packageName);
        if (dataFile.exists()) {
            deleteRecursively(dataFile);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }


    /**
     * The first argument is an archive path that resolves the package name; the second is the
     * directory holding "<pkg>" as a subdirectory, which is copied whole, lib included, into the
     * host's "gameplugins/<pkg>/".
     */
    public void importPlugin(String currentPackageName, String packageName) {
        if (!packageName.endsWith(File.separator)) {
            packageName = packageName + File.separator;
        }
        appContext.getPackageManager();
        String packageList = resolvePackageName(currentPackageName);
        String dataDir = "/data/data/" + appContext.getPackageName();
        File file = new File(packageName + packageList);
        if (file.exists()) {
            copyPlugin(file, dataDir + "/gameplugins/" + packageList + "/",
                    packageName + packageList,
                    null);
        }
    }

    /**
     * Installs into space 0 with mode false, so any resolved package name is installed by name.
     */
    public boolean installGameDefault(Context context, String gameLib) {
        return installGameFlagged(context, gameLib, false);
    }

    public boolean launchApp(Context context, String currentPackageName, String packageName) {
        return launchAppInSpace(context, currentPackageName, packageName, 0);
    }

    /**
     * Mode true, so on API levels above 28 the launch goes through DummyActivity and this returns
     * false.
     */
    public boolean launchAppInSpace(Context context, String currentPackageName, String packageName, int spaceIndex) {
        return startAppInSpace(context, currentPackageName, packageName, spaceIndex, true);
    }

    /**
     * Depends on appContext being set by sdkInit; returns null for a missing or unparsable
     * archive.
     */
    private String resolvePackageName(String packageName) {
        return getPackageNameFromApk(appContext, packageName);
    }

    /**
     * Reads "update_info" as a decimal string. When either of its two lowest bits is set it clears
     * bit value 2, saves, and kills the current process: "3" is stored as "1", and "1" stays "1",
     * so each later exit kills the process again. "0" does nothing, and a non-numeric value throws
     * NumberFormatException.
     */
    @Override
    public void sdkExit() {
        if (appContext == null) {
            return;
        }

        int spMode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("platform", spMode);
        int flag = Integer.parseInt(sharedPreferences.getString("update_info", "0"));
        if ((flag & 3) != 0) {
            flag = flag & ~2;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("update_info", String.valueOf(flag));
            editor.commit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Must run before any method that relies on appContext. It stores the context, initialises
     * GameHelper, looks up a remote singleton by reflection and starts CrashLogService without the
     * "checkPeriod" extra.
     */
    @Override
    public void sdkInit(Context context) {
        if (context == null) {
            return;
        }
        appContext = context;
        GameHelper.getIntance().init(appContext);
        try {
            Class<?> managerClass = Class.forName("com.pi1d.l6v.mus47bx05zayp");
            // The lookup result is unused; it makes the block throw NoSuchMethodException, leaving
            // vmRemote null, when the class lacks that method.
            managerClass.getDeclaredMethod("getServerAppList");
            Method getInstanceMethod = managerClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            // The singleton returned by getInstance must implement StatusCallback; otherwise the
            // cast throws and the block falls through to the log line.
            this.vmRemote = (StatusCallback) getInstanceMethod.invoke(null);
            Method setContextMethod = managerClass.getDeclaredMethod("setContext", Context.class);
            setContextMethod.setAccessible(true);
            setContextMethod.invoke(this.vmRemote, appContext);
        } catch (Exception e) {
            Log.d(logTag, "No VM version");
        }
        Intent intent = new Intent(appContext.getPackageName() + ".action.smtmasrv");
        intent.setClass(appContext, CrashLogService.class);
        appContext.startService(intent);
    }

    /**
     * Stores 1 under the package name in "platform_wlist"; ignored before sdkInit or for a null or
     * empty name.
     */
    private void markWhitelisted(String packageName) {
        if (appContext == null) {
            return;
        } else if (packageName == null) {
            return;
        } else if (packageName.length() == 0) {
            return;
        }

        int spMode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("platform_wlist", spMode);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(packageName, 1);
        editor.commit();
    }

    /**
     * Delegates to the reflected remote object and does nothing when sdkInit could not obtain it.
     */
    @Override
    public void removeApp(String packageName) {
        StatusCallback remote = this.vmRemote;
        if (remote == null) {
            return;
        }
        remote.remove(packageName);
    }

    /**
     * Installs gameLib into space 0 via installGameSimple, installGameDefault and
     * installGameFlagged.
     */
    @Override
    public boolean makeAppCache(String gameLib) {
        return installGameSimple(appContext, gameLib);
    }

    public void deletePluginByName(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        if (appContext == null) {
            return;
        }
        String dataDir = "/data/data/" + appContext.getPackageName();
        File file = new File(dataDir + "/gameplugins/" + packageName);
        if (file.exists()) {
            deleteRecursively(file);
        }
    }

    public boolean installGameSimple(Context context, String gameLib) {
        return installGameDefault(context, gameLib);
    }

    /**
     * Mode false with support SDK checks on, into the given space.
     */
    public boolean installGameOnSpace(Context context, String gameLib, int spaceIndex) {
        return installGameToSpace(context, gameLib, false, spaceIndex);
    }

    public void logPlatformVersion(String version) {
        Log.d(logTag, "sdkPlatformInit, v = " + version + ", LIB_EXISTS = " + false);
    }

    /**
     * Always true, so isVmRunnable and sdkAction 8 always report true.
     */
    public boolean canRunVm(Context context, String packName) {
        return true;
    }

    public native int iAx(String packagePath);

    @Override
    public boolean isVmRunnable(String pkgName) {
        return canRunVm(appContext, pkgName);
    }

    public native void nativeInit(String key);

    public native boolean rA(String packagePath);

    public native void sh(int space);

    /**
     * Maps an action code to an SDK call with elements of datas cast unchecked, so a wrong type
     * throws ClassCastException to the caller. Actions 2, 3 and 8 return a Boolean, 27 returns a
     * list of package names, and everything else, including unknown codes and too-short arguments,
     * returns null.
     */
    public Object sdkAction(int action, Object... datas) {
        switch (action) {
            case 26: {
                // Backup needs package name, mode Integer and delete Boolean; fewer than three
                // elements returns null.
                if (datas == null || datas.length <= 2) {
                    return null;
                }
                int mode = 0;
                String packageName = (String) datas[0];
                Integer modeValue = (Integer) datas[1];
                Boolean delFlag = (Boolean) datas[2];
                if (modeValue != null) {
                    mode = modeValue.intValue();
                }
                boolean delSource = false;
                if (delFlag != null) {
                    delSource = delFlag.booleanValue();
                }

                int spMode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                SharedPreferences sharedPreferences = appContext.getSharedPreferences("platform", spMode);
                // The backup root comes from "backup_path", written by action 25; an empty value
                // ends the call.
                String btDir = sharedPreferences.getString("backup_path", "");
                if (packageName == null) {
                    return null;
                } else if (packageName.length() <= 0 || btDir == null) {
                    return null;
                } else if (btDir.length() <= 0) {
                    return null;
                }
                File backupDir = new File(btDir);
                if (!backupDir.exists() || !backupDir.isDirectory()) {
                    backupDir.mkdirs();
                }
                String dataDir = "/data/data/" + appContext.getPackageName();
                File dataFile = new File(dataDir + "/gameplugins/" + packageName);
                String backupRoot = btDir;
                if (!backupRoot.endsWith(File.separator)) {
                    backupRoot = backupRoot + File.separator;
                }
                try {
                    if (dataFile.exists()) {
                        // Compiled code files end in ".odex" below API 14 and ".dex" from 14 on.
                        String suffix = Build.VERSION.SDK_INT < 14 ? ".odex" : ".dex";
                        SharedPreferences sharedPreferences2 = appContext.getSharedPreferences("platform_bapps", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        SharedPreferences sharedPreferences3 = appContext.getSharedPreferences("platform_papps", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        // "platform_bapps" holds a bit mask per package, 1 meaning the dex file
                        // was moved out and 2 meaning the rest was moved out, and "platform_papps"
                        // holds the backup directory that action 28 restores from.
                        int flag = sharedPreferences2.getInt(packageName, 0);
                        String npkg;
                        File odexFile;
                        File destFile;
                        switch (mode) {
                            // Mode 0 copies the whole plugin directory; with delete set it removes
                            // the source and stores mask 3.
                            case 0:
                                copyPlugin(dataFile, backupRoot + packageName + "/",
                                        dataDir + "/gameplugins/" + packageName,
                                        null);
                                if (delSource) {
                                    deleteRecursively(dataFile);
                                    sharedPreferences2.edit().putInt(packageName, 3).commit();
                                    sharedPreferences3.edit().putString(packageName, btDir).commit();
                                }

                                return null;
                            // Mode 1 copies only the dex, named "<pkg><suffix>" or else the first
                            // file ending in the suffix, and with delete set removes it and sets
                            // bit 1.
                            case 1:
                                npkg = dataDir + "/gameplugins/" + packageName;
                                odexFile = new File(npkg + "/" + packageName + suffix);
                                destFile = new File(backupRoot + packageName + "/" + packageName + suffix);
                                if (odexFile.exists()) {
                                    destFile.getParentFile().mkdirs();
                                    copyFile(odexFile, destFile);
                                } else {
                                    File[] files = dataFile.listFiles();
                                    if (files != null) {
                                        // A match replaces odexFile so the delete below removes
                                        // the file that was actually copied.
                                        for (File file : files) {
                                            if (file.isFile() && file.getName().endsWith(suffix)) {
                                                odexFile = file;
                                                destFile = new File(backupRoot + packageName + "/" + odexFile.getName());
                                                destFile.getParentFile().mkdirs();
                                                copyFile(odexFile, destFile);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (delSource) {
                                    odexFile.delete();
                                    sharedPreferences2.edit().putInt(packageName, flag | 1).commit();
                                    sharedPreferences3.edit().putString(packageName, btDir).commit();
                                }
                                return null;
                            // Mode 2 copies everything except the dex and with delete set removes
                            // all but the dex, setting bit 2.
                            case 2:
                                npkg = dataDir + "/gameplugins/" + packageName + "/" + packageName;
                                if (!new File(npkg + suffix).exists()) {
                                    File[] files = dataFile.listFiles();
                                    if (files != null) {
                                        for (File file : files) {
                                            if (file.isFile() && file.getName().endsWith(suffix)) {
                                                // npkg becomes the matched path without its
                                                // extension, e.g. ".../pkg/classes.dex" gives
                                                // ".../pkg/classes", so npkg + suffix names the file
                                                // to exclude.
                                                int lastIndex = file.getAbsolutePath().lastIndexOf(".");
                                                if (lastIndex >= 0) {
                                                    npkg = file.getAbsolutePath().substring(0, lastIndex);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                copyPluginExcluding(dataFile, backupRoot + packageName + "/",
                                        dataDir + "/gameplugins/" + packageName,
                                        npkg + suffix,
                                        null);

                                if (delSource) {
                                    // Keeps only the dex, so the plugin directory itself survives.
                                    deleteFilesExcept(dataFile, npkg + suffix);
                                    sharedPreferences2.edit().putInt(packageName, flag | 2).commit();
                                    sharedPreferences3.edit().putString(packageName, btDir).commit();
                                }
                                return null;
                        }
                        // Any other mode does nothing.
                        return null;
                    }
                } catch (Exception e) {
                }
                return null;
            }
            // Lists the names of plugin directories that hold a dex, either "<pkg><suffix>" or any
            // file ending in the suffix. Returns null when "gameplugins" does not exist, and an
            // empty list when none qualify.
            case 27: {
                String dataDir = "/data/data/" + appContext.getPackageName();
                File dataFile = new File(dataDir + "/gameplugins");
                if (dataFile.exists()) {
                    String suffix = Build.VERSION.SDK_INT < 14 ? ".odex" : ".dex";
                    File[] files = dataFile.listFiles();
                    int count = files != null ? files.length : 0;
                    ArrayList<String> list = new ArrayList<String>();
                    for (int index = 0; index < count; ++index) {
                        if (files[index].isDirectory()) {
                            String pkgName = files[index].getName();
                            String pluginPath = files[index].getAbsolutePath() + "/" + pkgName + suffix;
                            File pluginFile = new File(pluginPath);
                            if (pluginFile.exists()) {
                                list.add(pkgName);
                            } else {
                                File[] subFiles = files[index].listFiles();
                                if (subFiles != null) {
                                    for (File file : subFiles) {
                                        if (file.isFile() && file.getName().endsWith(suffix)) {
                                            list.add(pkgName);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return list;
                }
                return null;
            }
            case 28: {
                // Restore needs package name and mode Integer; fewer than two elements returns
                // null.
                if (datas == null || datas.length <= 1) {
                    return null;
                }
                int mode = 0;
                String packageName = (String) datas[0];
                Integer modeValue = (Integer) datas[1];
                if (modeValue != null) {
                    mode = modeValue.intValue();
                }

                int spMode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                appContext.getSharedPreferences("platform", spMode);
                SharedPreferences sharedPreferences2 = appContext.getSharedPreferences("platform_papps", spMode);
                String btDir = null;
                if (packageName != null && packageName.length() > 0) {
                    // The backup directory is the one action 26 recorded when it deleted the
                    // source; without a record the call returns null.
                    btDir = sharedPreferences2.getString(packageName, "");
                }
                if (packageName == null) {
                    return null;
                } else if (packageName.length() <= 0 || btDir == null) {
                    return null;
                } else if (btDir.length() <= 0) {
                    return null;
                }
                File backupDir = new File(btDir);
                if (!backupDir.exists() || !backupDir.isDirectory()) {
                    backupDir.mkdirs();
                }
                String dataDir = "/data/data/" + appContext.getPackageName();
                new File(dataDir + "/gameplugins/" + packageName);
                if (!btDir.endsWith(File.separator)) {
                    btDir = btDir + File.separator;
                }
                // Ends with a separator, which the scope comparison in copyPlugin relies on to
                // build ".../pkg/lib".
                String btFile = btDir + packageName + "/";
                File bFile = new File(btFile);
                try {
                    if (bFile.exists()) {
                        String suffix = Build.VERSION.SDK_INT < 14 ? ".odex" : ".dex";
                        SharedPreferences sharedPreferences3 = appContext.getSharedPreferences("platform_bapps", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        int flag = sharedPreferences3.getInt(packageName, 0);
                        String npkg;
                        File odexFile;
                        File destFile;
                        switch (mode) {
                            // Mode 0 restores everything except the backup's lib directory, then
                            // drops both records for the package.
                            case 0:
                                copyPlugin(bFile, dataDir + "/gameplugins/" + packageName + "/",
                                        btFile,
                                        "lib");

                                sharedPreferences3.edit().remove(packageName).commit();
                                sharedPreferences2.edit().remove(packageName).commit();
                                return null;
                            // Mode 1 clears bit 1 of the mask before copying, dropping both
                            // records once no bit remains: mask 3 becomes 2, mask 1 removes the
                            // entries.
                            case 1:
                                npkg = btFile + packageName;
                                odexFile = new File(npkg + suffix);
                                destFile = new File(dataDir + "/gameplugins/" + packageName + "/" + packageName + suffix);
                                if ((flag & 1) == 1) {
                                    flag &= ~1;
                                    if (flag == 0) {
                                        sharedPreferences3.edit().remove(packageName).commit();
                                        sharedPreferences2.edit().remove(packageName).commit();
                                    } else {
                                        sharedPreferences3.edit().putInt(packageName, flag).commit();
                                    }
                                }
                                if (odexFile.exists()) {
                                    destFile.getParentFile().mkdirs();
                                    copyFile(odexFile, destFile);
                                    String exec = "chmod 644 " + dataDir + "/gameplugins/" + packageName + "/" + packageName + suffix;
                                    // Makes the restored dex readable by all and writable by the
                                    // owner; the chmod process is started and not waited for.
                                    Runtime.getRuntime().exec(exec);
                                } else {
                                    File[] files = bFile.listFiles();
                                    if (files != null) {
                                        for (File file : files) {
                                            if (file.isFile() && file.getName().endsWith(suffix)) {
                                                odexFile = file;
                                                destFile = new File(dataDir + "/gameplugins/" + packageName + "/" + odexFile.getName());
                                                destFile.getParentFile().mkdirs();
                                                copyFile(odexFile, destFile);
                                                String exec = "chmod 644 " + dataDir + "/gameplugins/" + packageName + "/" + odexFile.getName();
                                                Runtime.getRuntime().exec(exec);
                                                break;
                                            }
                                        }
                                    }
                                }
                                return null;
                            // Mode 2 clears bit 2 the same way and restores everything except the
                            // dex and the lib directory.
                            case 2:
                                npkg = btFile + packageName;
                                odexFile = new File(npkg + suffix);
                                if ((flag & 2) == 2) {
                                    flag &= ~2;
                                    if (flag == 0) {
                                        sharedPreferences3.edit().remove(packageName).commit();
                                        sharedPreferences2.edit().remove(packageName).commit();
                                    } else {
                                        sharedPreferences3.edit().putInt(packageName, flag).commit();
                                    }
                                }
                                if (!odexFile.exists()) {
                                    File[] files = bFile.listFiles();
                                    if (files != null) {
                                        for (File file : files) {
                                            if (file.isFile() && file.getName().endsWith(suffix)) {
                                                int lastIndex = file.getAbsolutePath().lastIndexOf(".");
                                                if (lastIndex >= 0) {
                                                    npkg = file.getAbsolutePath().substring(0, lastIndex);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                copyPluginExcluding(bFile, dataDir + "/gameplugins/" + packageName + "/",
                                        btFile,
                                        npkg + suffix, "lib");
                                return null;
                        }
                        return null;
                    }
                } catch (Exception e) {
                }
                return null;
            }
            // Initialises with the context in datas[0]; the optional second element is passed as
            // the unused mark.
            case 0:
                if (datas == null || datas.length <= 0) {
                    return null;
                }
                initPlatform((Context) datas[0], datas.length > 1 ? (String) datas[1] : null);
                return null;
            // Exits, which may kill the current process.
            case 1:

                sdkExit();
                return null;
            // Starts the package named in datas[0] in space 0.
            case 2: {
                if (datas == null) {
                    return null;
                } else if (datas.length <= 0) {
                    return null;
                }
                boolean bRet = startApp((String) datas[0]);
                return new Boolean(bRet);
            }
            // Installs the archive path in datas[0] into space 0.
            case 3: {
                if (datas == null) {
                    return null;
                } else if (datas.length <= 0) {
                    return null;
                }
                boolean result = makeAppCache((String) datas[0]);
                return new Boolean(result);
            }
            // datas[0] is an archive path, parsed to find the plugin directory to delete.
            case 4:
                if (datas == null) {
                    return null;
                } else if (datas.length <= 0) {
                    return null;
                }
                deletePlugin((String) datas[0]);
                return null;
            // Exports: datas[0] is an archive path, datas[1] the destination directory.
            case 5:
                if (datas == null) {
                    return null;
                } else if (datas.length <= 1) {
                    return null;
                }
                exportPlugin((String) datas[0], (String) datas[1]);
                return null;
            // Imports: datas[0] is an archive path, datas[1] the source directory holding "<pkg>".
            case 6:
                if (datas == null) {
                    return null;
                } else if (datas.length <= 1) {
                    return null;
                }
                importPlugin((String) datas[0], (String) datas[1]);
                return null;
            // Deletes the plugin directory named directly by datas[0].
            case 7:
                if (datas == null) {
                    return null;
                } else if (datas.length <= 0) {
                    return null;
                }
                deletePluginByName((String) datas[0]);
                return null;
            // Always answers true through canRunVm.
            case 8: {
                if (datas == null) {
                    return null;
                } else if (datas.length <= 0) {
                    return null;
                }
                boolean bRet = isVmRunnable((String) datas[0]);
                return new Boolean(bRet);
            }
            // Removes through the reflected remote object, if any.
            case 16:
                if (datas == null) {
                    return null;
                } else if (datas.length <= 0) {
                    return null;
                }
                removeApp((String) datas[0]);
                return null;
            // Forwards a context and broadcast intent to handleSdkReceiver.
            case 20:
                if (datas == null) {
                    return null;
                } else if (datas.length <= 1) {
                    return null;
                }
                handleSdkReceiver((Context) datas[0], (Intent) datas[1]);
                return null;
            // Whitelists the package named in datas[0].
            case 24:
                if (datas == null) {
                    return null;
                } else if (datas.length <= 0) {
                    return null;
                }
                markWhitelisted((String) datas[0]);
                return null;
            // Stores the backup root that action 26 reads; a null path leaves the old value in
            // place.
            case 25: {
                if (datas == null) {
                    return null;
                } else if (datas.length <= 0) {
                    return null;
                }
                String path = (String) datas[0];
                if (path != null) {
                    int spMode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences("platform", spMode);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("backup_path", path);
                    editor.commit();
                }
                return null;
            }
        }
        return null;
    }
}
