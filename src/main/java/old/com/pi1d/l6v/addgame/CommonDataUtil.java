package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Package, APK and file helpers shared by the install and launch code. */
public class CommonDataUtil {
    /** Apps that need the Play Store (com.android.vending) inside their clone space. */
    public static final Collection<String> PACKAGE_WHITE_LIST = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("com.google.android.play.games")));

    /** The installed APK (sourceDir) of pkg, or null when it is not installed. */
    public static String getInstalledApkPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null || pkg == null) return false;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the installed APK of pkg can run as 64-bit (Arm64Utils' APK check). */
    public static boolean isArm64(Context context, String pkg) {
        String path = getInstalledApkPath(context, pkg);
        return path != null && Arm64Utils.isArm64Apk(new File(path));
    }

    /** Whether the installed APK of pkg has arm64 native code and no 32-bit ARM code. */
    public static boolean isArm64Only(Context context, String pkg) {
        String path = getInstalledApkPath(context, pkg);
        if (path == null) return false;
        boolean has64 = false;
        try (ZipFile zf = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!name.endsWith(".so")) continue;
                if (name.startsWith("lib/armeabi/") || name.startsWith("lib/armeabi-v7a/")) return false;
                if (name.startsWith("lib/arm64-v8a/")) has64 = true;
            }
        } catch (Exception e) {
            return false;
        }
        return has64;
    }

    /** Whether pkg can run in this process: a 64-bit host runs anything, a 32-bit one no arm64-only app. */
    public static boolean isAbiSuitable(Context context, String pkg) {
        return android.os.Process.is64Bit() || !isArm64Only(context, pkg);
    }

    public static boolean isB64PackageInstalled(Context context) {
        return isPackageInstalled(context, context.getPackageName() + ".b64");
    }

    public static String getAppLabel(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return info.loadLabel(pm).toString();
        } catch (Exception e) {
            return pkg;
        }
    }

    /** The array's values joined with ";" ("" for null). */
    public static String joinJsonArray(JSONArray array) {
        StringBuilder sb = new StringBuilder();
        if (array == null) return "";
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) sb.append(';');
            sb.append(array.optString(i));
        }
        return sb.toString();
    }

    /** A user counts as new within days+1 days of the first install, when the app was never updated. */
    public static boolean isNewUser(Context context, int days) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long age = System.currentTimeMillis() - info.firstInstallTime;
            return info.firstInstallTime == info.lastUpdateTime && age < (days + 1) * 24L * 3600 * 1000;
        } catch (Exception e) {
            return false;
        }
    }

    /** The plugin folder of the external (shared storage) environment. */
    public static String getPluginPath(Context context) {
        return Environment.getExternalStorageDirectory().toString() + "/." + context.getPackageName() + "/gameplugins/";
    }

    /** The internal folder the external environment's plugins are copied into. */
    public static String getExternalPluginPath(Context context) {
        return context.getApplicationInfo().dataDir + "/gameplugins_ext/";
    }

    /** Deletes a file or a folder with everything in it. */
    public static void deleteAll(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteAll(child);
        }
        file.delete();
    }

    /** Copies from to to (a folder recursively); false on failure. */
    public static boolean copyFile(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (src.isDirectory()) {
            dst.mkdirs();
            String[] names = src.list();
            boolean ok = true;
            if (names != null) {
                for (String n : names) ok &= copyFile(new File(src, n).getPath(), new File(dst, n).getPath());
            }
            return ok;
        }
        if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
