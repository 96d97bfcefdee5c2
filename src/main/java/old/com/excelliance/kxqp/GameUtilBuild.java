/*
 * Reports this APK's build constants and installed version as string pairs for reflective readers.
 * The version values come from the package manager and fall back to 0 or an empty name when the
 * app's own package info can't be read.
 */
package old.com.excelliance.kxqp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The build constants of this APK. GameHelper and ApkInfo read them by reflection through
 * getAllInfos(Context); StartActivity calls the static helpers.
 */
public class GameUtilBuild {
    public static final int MAIN_CHANNEL = 0;
    public static final int SUB_CHANNEL = 0;
    public static final int OTA_VERSION = 0;
    public static final int COMPILE_VERSION = 1;
    public static final int PLATFORM_TYPE = 19;

    /** apkmainch, apksubch, mainch, subch, otaver, compver, currmainver, mainver, platform. */
    public static Map<String, String> getAllInfos(Context context) {
        // The paired keys carry equal values: apkmainch and mainch both hold MAIN_CHANNEL,
        // apksubch and subch SUB_CHANNEL, currmainver and mainver the versionCode.
        Map<String, String> map = new HashMap<>();
        map.put("apkmainch", String.valueOf(MAIN_CHANNEL));
        map.put("apksubch", String.valueOf(SUB_CHANNEL));
        map.put("mainch", String.valueOf(MAIN_CHANNEL));
        map.put("subch", String.valueOf(SUB_CHANNEL));
        map.put("otaver", String.valueOf(OTA_VERSION));
        map.put("compver", String.valueOf(COMPILE_VERSION));
        // getApkVersion runs twice here, and each call asks the package manager anew.
        map.put("currmainver", String.valueOf(getApkVersion(context)));
        map.put("mainver", String.valueOf(getApkVersion(context)));
        map.put("platform", String.valueOf(PLATFORM_TYPE));
        return map;
    }

    public static int getApkVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 stands for a failed package lookup, not a real version.
        return info != null ? info.versionCode : 0;
    }

    public static String getApkVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Empty rather than null, so callers can concatenate or compare it directly.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getPlatformType() {
        return PLATFORM_TYPE;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the base PackageInfo only; any exception, such as
            // NameNotFoundException, turns into null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
