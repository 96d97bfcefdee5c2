/*
 * Keeps process-wide static display settings read from the "global_config" shared preferences,
 * along with the Context and Application that callers set. Each style getter reads its preference
 * key only while its cached field is -1, and after that returns the cached field, so later
 * preference writes are not seen in this process. The style predicates build on
 * getDefDisplayStyle, and several capability checks return fixed constants whatever context is
 * passed.
 */
package old.com.pi1d.l6v.addgame;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

public class GlobalStyleConfig {
    /**
     * This starts at 0 (the Java default), not -1, so loadDefStyle and loadDefStyleValue skip the
     * preference read until something sets it to -1.
     */
    public static int defStyle;
    /**
     * -1 means "not loaded yet". A missing key also yields -1, which leaves the field unloaded, so
     * the next call with a context reads the preferences again.
     */
    public static int defBannerStyle = -1;
    /**
     * Each row pairs a numeric code string with a letter label; platformTail repeats the last
     * three rows of this table.
     */
    public static final String[][] platformTable = new String[][]{{"103", "DEF"}, {"3", "B"}, {"4", "C"},
            {"5", "D"}, {"6", "E"}, {"7", "F"}, {"8", "G"}, {"9", "H"},
            {"10", "I"}, {"11", "J"}, {"12", "K"}, {"13", "L1"}, {"14", "M1"}, {"15", "N1"},
            {"16", "L2"}, {"17", "M2"}, {"18", "O1"}, {"19", "P1"}, {"20", "Q1"}, {"21", "R1"},
            {"22", "S1"}, {"23", "T1"}, {"24", "U1"}, {"25", "V1"}, {"26", "W1"}, {"27", "X1"},
            {"28", "Y1"}, {"29", "Z1"}, {"30", "AA1"}, {"31", "AB1"}, {"32", "AC1"},
            {"33", "AD1"}, {"34", "AE1"}, {"35", "AF1"}, {"36", "AG1"},
            {"37", "AH1"}, {"38", "AI1"}, {"39", "AJ1"}};

    public static final String[][] platformTail = new String[][]{{"37", "AH1"}, {"38", "AI1"}, {"39", "AJ1"}};
    public static final String[][] emptyPlatforms = new String[][]{};
    public static int defDisplayStyle = -1;
    public static int styleCache = -1;
    /**
     * applicationContext
     */
    protected static Context appContext;
    protected static Application application;

    public static Application getApplication() {
        return GlobalStyleConfig.application;
    }

    public static void setApplication(Application application) {
        GlobalStyleConfig.application = application;
    }

    public static void loadDefStyle(final Context context) {
        if (context != null && GlobalStyleConfig.defStyle == -1) {
            // On API 11 and later, multi-process mode makes the preferences re-check the file on
            // disk, so values written by another process of the app become visible.
            GlobalStyleConfig.defStyle = context.getSharedPreferences("global_config",
                    Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
                    .getInt("defStyle", -1);
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        GlobalStyleConfig.appContext = context;
    }

    public static int getDefBannerStyle(final Context context) {
        // With a null context and an unloaded value, this returns -1 without caching anything.
        if (GlobalStyleConfig.defBannerStyle == -1 && context != null) {
            GlobalStyleConfig.defBannerStyle = context.getSharedPreferences("global_config",
                    Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
                    .getInt("defBannerStyle", -1);
        }
        return GlobalStyleConfig.defBannerStyle;
    }

    public static boolean isExternalStorageAvailable(Context appContext) {

        // A null argument falls back to the Application registered through setApplication. If that
        // is also null, only the storage-state check at the end runs.
        if (appContext == null) {
            appContext = getApplication();
        }
        // The runtime permission check applies only when both the device (API 23+) and the app's
        // target SDK are 23 or higher; otherwise mounted storage alone is enough.
        if (appContext != null && Build.VERSION.SDK_INT >= 23
                && appContext.getApplicationInfo().targetSdkVersion >= 23) {
            boolean denied = appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            // Example: permission granted but state "shared" gives false, while permission granted
            // and state "mounted" gives true.
            return !denied && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isSupported(final Context context) {
        return true;
    }

    public static int getDefDisplayStyle(final Context context) {
        if (GlobalStyleConfig.defDisplayStyle == -1 && context != null) {
            GlobalStyleConfig.defDisplayStyle = context.getSharedPreferences("global_config",
                    Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
                    .getInt("defDisplayStyle", -1);
        }
        return GlobalStyleConfig.defDisplayStyle;
    }

    public static boolean isStyleTypeA(final Context context) {
        int displayStyle = getDefDisplayStyle(context);
        // Display styles 13 and 16 count as type A, and 15 counts as type B. An unloaded -1
        // matches neither type.
        return displayStyle == 13 || displayStyle == 16;
    }

    public static boolean isStyleTypeB(final Context context) {
        int displayStyle = getDefDisplayStyle(context);
        return displayStyle == 15;
    }

    /**
     * Caches the stored default style but always reports style 0.
     */
    public static int loadDefStyleValue(final Context context) {
        // This does the same one-time load as loadDefStyle, with the null check nested inside.
        // defStyle keeps the result for other readers.
        if (GlobalStyleConfig.defStyle == -1) {
            if (context != null) {
                GlobalStyleConfig.defStyle = context.getSharedPreferences("global_config",
                        Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
                        .getInt("defStyle", -1);
            }
        }
        return 0;
    }

    public static boolean isEnabledB(final Context context) {
        return true;
    }

    public static boolean isDisabledC(final Context context) {
        return false;
    }

    public static boolean isDisabledD(final Context context) {
        return false;
    }

    public static boolean isStyle37(final Context context) {
        return getDefDisplayStyle(context) == 37;
    }

    public static boolean isStyle38(final Context context) {
        return getDefDisplayStyle(context) == 38;
    }
}
