/*
 * Builds report parameter strings describing one app: its package, uid, archive version, 32/64-bit
 * ABI and two cached counters from StatisticsTracker. Every entry point first gets an AppInfo,
 * either passed in or resolved from uid and package by findAppInfo. It then fills a ParamBuilder
 * through buildParams, adds optional keys and calls build(). The public wrappers all pass false
 * for isTestmode, so "type" is only added when reportFull is called directly.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import old.com.platform.game.GameHelper;
import old.com.excelliance.kxqp.ui.InitialData;

public class AppReportBuilder {

    public static String report(Context context, AppInfo appInfo) {
        return reportFull(context, appInfo, false, false);
    }

    public static String reportByUid(Context context, int uid, String pkg) {
        return reportFull(context, findAppInfo(context, uid, pkg), false, false);
    }

    /**
     * Does not go through reportFull, so the result carries "time" but never "type" or
     * "auto_start".
     */
    public static String reportWithTime(Context context, int uid, String pkg, long duration) {
        ParamBuilder params = buildParams(context, findAppInfo(context, uid, pkg));
        params.put("time", duration);
        return params.build();
    }

    public static String reportAutoStart(Context context, AppInfo appInfo, boolean autoStart) {
        return reportFull(context, appInfo, false, autoStart);
    }

    public static String reportAutoStart(Context context, int uid, String pkg, boolean autoStart) {
        return reportFull(context, findAppInfo(context, uid, pkg), false, autoStart);
    }

    /**
     * "type"=1 and "auto_start"=1 are only added when their flags are true; otherwise the keys are
     * absent rather than set to 0.
     */
    public static String reportFull(Context context, AppInfo appInfo, boolean isTestmode, boolean autoStart) {
        ParamBuilder params = buildParams(context, appInfo);
        if (isTestmode) {
            params.put("type", "1");
        }
        if (autoStart) {
            params.put("auto_start", 1);
        }
        return params.build();
    }

    /**
     * Never returns null. When InitialData has no record, a minimal AppInfo is built from the uid,
     * the package and the installed APK path looked up for that package.
     */
    public static AppInfo findAppInfo(Context context, int uid, String pkg) {
        InitialData initialData = InitialData.getInstance(context);
        AppInfo appInfo = initialData.getAppInfo(-1, uid, pkg, false);
        if (appInfo == null) {
            appInfo = new AppInfo(context);
            appInfo.setUid(uid);
            appInfo.setPath(CommonDataUtil.getInstalledApkPath(context, pkg));
            appInfo.setAppPackageName(pkg);
        }
        return appInfo;
    }

    public static ParamBuilder buildParams(Context context, AppInfo info) {
        // A null AppInfo yields an empty builder, so the report then has no keys at all.
        if (info == null) {
            return ParamBuilder.getInstance().create();
        }
        String path = info.getPath();
        File apkFile = null;
        // apkFile is only assigned when path is non-empty, because of the short-circuit. If the
        // stored path is empty or points to a missing file, path is replaced by the installed APK
        // path for the package.
        if (TextUtils.isEmpty(path) || !((apkFile = new File(path)).exists())) {
            path = CommonDataUtil.getInstalledApkPath(context, info.getAppPackageName());
        }
        String ver = "0";
        String abi = "32";
        // This branch runs when the fallback path is in use. If that file is also missing or
        // empty, ver stays "0" and abi stays "32". The else branch means the stored path file
        // exists and is read directly.
        if (apkFile == null || !apkFile.exists()) {
            if (!TextUtils.isEmpty(path)) {
                apkFile = new File(path);
                if (apkFile.exists()) {
                    ver = String.valueOf(GameHelper.getArchiveVersion(context, path));
                    abi = Arm64Utils.isArm64Apk(apkFile) ? "64" : "32";
                }
            }
        } else {
            ver = String.valueOf(GameHelper.getArchiveVersion(context, path));
            abi = Arm64Utils.isArm64Apk(apkFile) ? "64" : "32";
        }

        ParamBuilder params = ParamBuilder.getInstance()
                .create()
                .put("pkg", info.getAppPackageName())
                .put("uid", "" + info.getUid())
                .put("ver", ver)
                .put("abi", abi);

        // "path" and "path1" are only written when their cached counts are non-zero, so a zero
        // count is reported as an absent key.
        int pathCount = StatisticsTracker.getInstance(context).getCachedCount(
                info.getUid(), info.getAppPackageName());
        if (pathCount != 0) {
            params.put("path", pathCount);
        }

        int pathCount1 = StatisticsTracker.getInstance(context).getCachedCount1(
                info.getUid(), info.getAppPackageName());
        if (pathCount1 != 0) {
            params.put("path1", pathCount1);
        }

        return params;
    }

}
