/*
 * Typed read and write access to SharedPreferences files, limited to a fixed list of allowed file
 * names. Every getter and setter first asks getPrefs for the file. A null context, an empty name
 * or a name not on the list yields null; writes then do nothing and reads return the caller's
 * default. Writes use commit, so each put or remove blocks until the change is stored.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class SpUtil {
    /**
     * Whitelist of preference file names; calls on any name not listed here are dropped, leaving
     * only a log line.
     */
    private static final String[] allowedSpNames = {
            "app_position",
            "admob_award",
            "free_vip_sp",
            "sundry_config",
            "splash_config_new",
            "permission_config",
            "check_notification_permission",
            "pl_version_config",
            "pkg_list_for_b64",
            "statistic_flag",
            "statistic",
            "user_phone_info",
            "hello",
            "app_info",
            "privacy_rights",
            "obb_config",
            "global_config_from_server",
            "assistant_config",
            "pay_config",
            "user_info",
            "pri_update",
            "vm_flag_config"
    };

    private static SharedPreferences getPrefs(Context context, String spName) {
        if (context == null || TextUtils.isEmpty(spName)) {
            return null;
        }

        // Wraps the array in a fixed-size list view for a linear contains check, rebuilt on every
        // call.
        List<String> spNames = Arrays.asList(allowedSpNames);

        if (!spNames.contains(spName)) {
            Log.e("SpManager", "getSpObject invalid " + spName);
            return null;
        }

        // The application context avoids holding an activity; MODE_MULTI_PROCESS, a deprecated
        // flag, asks the framework to reload the file when another process changes it.
        return context.getApplicationContext().getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
    }

    public static void remove(Context context, String spName, String key) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            // commit writes synchronously, and its boolean result is ignored, so a failed write
            // goes unreported.
            prefs.edit().remove(key).commit();
        }
    }

    public static void put(Context context, String spName, String key, int value) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            prefs.edit().putInt(key, value).commit();
        }
    }

    public static void put(Context context, String spName, String key, long value) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            prefs.edit().putLong(key, value).commit();
        }
    }


    public static void put(Context context, String spName, String key, String value) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            prefs.edit().putString(key, value).commit();
        }
    }

    public static void put(Context context, String spName, String key, Set<String> value) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            prefs.edit().putStringSet(key, value).commit();
        }
    }

    public static void put(Context context, String spName, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).commit();
        }
    }


    public static int get(Context context, String spName, String key, int defaultValue) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            return prefs.getInt(key, defaultValue);
        }

        return defaultValue;
    }

    public static long get(Context context, String spName, String key, long defaultValue) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Returns a boxed Boolean unboxed from getBoolean or from the primitive default, so it is
     * never null.
     */
    public static Boolean get(Context context, String spName, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }

        return defaultValue;
    }

    public static String get(Context context, String spName, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * The set may be the instance held by SharedPreferences, which should not be modified; callers
     * should copy it before changing it.
     */
    public static Set<String> get(Context context, String spName, String key, Set<String> defaultValue) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs != null) {
            return prefs.getStringSet(key, defaultValue);
        }

        return defaultValue;
    }
}
