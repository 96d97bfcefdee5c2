/*
 * Collects package names of launchable installed apps, leaving out system apps found to handle
 * SMS, wireless settings or dialing. searchLocalApps fills the static systemAppPackages set;
 * isFilteredPackage triggers that search lazily on first use. The set then stays cached until
 * searchLocalApps is called again. isExcludedPackage checks a separate blacklist that
 * getLocalAppPackages does not consult.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import old.com.pi1d.l6v.ahi33xca.log.Logger2;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SystemAppFilter {

    /**
     * Shared across all calls; null until the first search.
     */
    private static Set<String> systemAppPackages;

    public static List<String> getLocalAppPackages(Context context) {
        Logger2.logDebug("ApplicationInfoUtil", "getRunTimeLocalListWithFilter: ");
        List<String> list = new LinkedList<>();
        List<ApplicationInfo> applications = AppListUtils.getInstalledAppInfos(context);
        if (applications != null) {
            for (ApplicationInfo application : applications) {
                // A package is skipped only when it is both in the filtered set and has the system
                // flag. A filtered non-system app, or a system app outside the set, is still
                // listed if it is launchable.
                if (isFilteredPackage(context, application.packageName)
                        && isSystemApp(application.flags)) {
                    continue;
                }
                if (hasLaunchIntent(context, application.packageName)) {
                    // Keeps each package name once; contains on a LinkedList scans the whole list
                    // on each call.
                    if (!list.contains(application.packageName)) {
                        list.add(application.packageName);
                    }
                }
            }
        }

        return list;
    }

    public static boolean isSystemApp(int flags) {
        // Bit value 1 is ApplicationInfo.FLAG_SYSTEM.
        if ((flags & 1) == 0) {
            return false;
        }
        return true;
    }

    public static boolean isExcludedPackage(Context context, String packageName) {
        // A null or empty package name counts as excluded.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        // 黑名单  
        List<String> blackPkgs = RecommendListUtil.getInstance().getBlackPkgs(context);
        for (String item : blackPkgs) {
            if (packageName.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public static void searchLocalApps(Context context) {
        try {
            // The set is replaced before any query runs. If a query throws, the catch leaves a
            // partly filled set in place, and later lookups use only what was collected.
            systemAppPackages = new HashSet<>();
            PackageManager pm = context.getPackageManager();
            Intent smsIntent = new Intent("android.intent.action.VIEW");
            smsIntent.setType("vnd.android-dir/mms-sms");
            List<ResolveInfo> smsApps = pm.queryIntentActivities(smsIntent, 0);
            Logger2.logDebug("ApplicationInfoUtil", "searchLocalApp(): view smsApps = " + smsApps);
            // Falls back to any SENDTO handler when no activity handles viewing the mms-sms type.
            if (smsApps == null || smsApps.size() == 0) {
                smsApps = pm.queryIntentActivities(new Intent("android.intent.action.SENDTO"), 0);
            }
            for (int i = 0; i < smsApps.size(); i++) {
                ResolveInfo resolveInfo = smsApps.get(i);
                Logger2.logDebug("ApplicationInfoUtil", "searchLocalApp() view sms : packageName = "
                        + resolveInfo.activityInfo.packageName);
                systemAppPackages.add(resolveInfo.activityInfo.packageName);
            }
            // 系统设置  
            List<ResolveInfo> settingsApps = pm.queryIntentActivities(
                    new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
            Log.d("ApplicationInfoUtil", "searchLocalApp() settingsApps = " + settingsApps);
            for (int j = 0; j < settingsApps.size(); j++) {
                ResolveInfo resolveInfo = settingsApps.get(j);
                Logger2.logDebug("ApplicationInfoUtil", "searchLocalApp() settings : packageName = "
                        + resolveInfo.activityInfo.packageName);
                systemAppPackages.add(resolveInfo.activityInfo.packageName);
            }
            // 系统电话  
            List<ResolveInfo> contactApps = pm.queryIntentActivities(new Intent("android.intent.action.DIAL"), 0);
            Log.d("ApplicationInfoUtil", "searchLocalApp()contacts : contactApps = " + contactApps);
            for (int i = 0; i < contactApps.size(); i++) {
                ResolveInfo resolveInfo = contactApps.get(i);
                Logger2.logDebug("ApplicationInfoUtil", "searchLocalApp()contacts : packageName = "
                        + resolveInfo.activityInfo.packageName);
                systemAppPackages.add(resolveInfo.activityInfo.packageName);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isFilteredPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        // Names ending in .stk, .stk1 or .stk2 are filtered without consulting the set.
        if (packageName.endsWith(".stk") || packageName.endsWith(".stk1") || packageName.endsWith(".stk2")) {
            return true;
        }
        if (systemAppPackages == null) {
            searchLocalApps(context);
        }
        return systemAppPackages.contains(packageName);
    }

    public static boolean hasLaunchIntent(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent launchIntent = null;
        try {
            // A package manager exception is printed and treated as no launch intent, so the
            // package is left out.
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (launchIntent != null) {
            return true;
        }
        return false;
    }
}
