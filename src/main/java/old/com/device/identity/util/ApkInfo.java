package old.com.device.identity.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class ApkInfo {
    /**
     * Null until the first successful load. A failed load keeps whatever map was there before.
     */
    public static Map<String, String> infoMap;
    public static String gameUtilClassName = "old.com.excelliance.kxqp.GameUtilBuild";
    private static int versionCode;
    private static String versionName = "";

    /**
     * get all apk info map
     *
     * @param context context
     * @param force   reload even if the map is already loaded
     */
    public static void refreshApkInfo(Context context, boolean force) {
        if (infoMap == null || force) {
            try {
                // With false, the class is not initialized here. It is initialized only when the
                // method is invoked below.
                Class<?> clazz = Class.forName(gameUtilClassName, false, context.getApplicationContext().getClassLoader());
                Method get_all_info = clazz.getDeclaredMethod("getAllInfos", Context.class);
                get_all_info.setAccessible(true);
                // The method is static, so the receiver is null. The result replaces the whole
                // map.
                infoMap = (Map<String, String>) get_all_info.invoke(null, context);
            } catch (Exception e) {
                // A missing class arrives here as ClassNotFoundException and is logged.
                // NoClassDefFoundError is an Error, so it needs its own catch.
                Log.e("FATAL EXCEPTION", "getAllInfos: error " + gameUtilClassName);
                e.printStackTrace();
            } catch (NoClassDefFoundError error) {
                //ignore
            }
        }
    }

    /**
     * 获取apk主渠道
     *
     * @param context context
     * @return apk main channel; uses {@link #getMainChannel(Context)} when useApkChannel is false
     */
    public static int getApkMainChannel(Context context, boolean useApkChannel) {
        if (!useApkChannel) {
            // With false, the "mainch" key is read instead of "apkmainch".
            return getMainChannel(context);
        }

        refreshApkInfo(context, false);
        // "0" is used only when the map never loaded. A value that is present must be a decimal
        // integer string for parseInt.
        String value = infoMap != null ? infoMap.get("apkmainch") : "0";
        return Integer.parseInt(value);
    }

    /**
     * 获取apk主渠道(不读取apkChannel)
     *
     * @param context context
     * @return main channel read through GameUtilBuild.getAllInfos
     */
    public static int getMainChannel(Context context) {
        refreshApkInfo(context, false);
        String value = infoMap != null ? infoMap.get("mainch") : "0";
        return Integer.parseInt(value);
    }

    /**
     * 获取apk子渠道
     *
     * @param context context
     * @return apk sub channel; uses {@link #getSubChannel(Context)} when useApkChannel is false
     */
    public static int getApkSubChannel(Context context, boolean useApkChannel) {
        if (!useApkChannel) {
            return getSubChannel(context);
        }
        refreshApkInfo(context, false);
        String value = infoMap != null ? infoMap.get("apksubch") : "0";
        return Integer.parseInt(value);
    }

    /**
     * 获取apk子渠道(不读取apkChannel)
     *
     * @param context context
     * @return sub channel read through GameUtilBuild.getAllInfos
     */
    public static int getSubChannel(Context context) {
        refreshApkInfo(context, false);
        String value = infoMap != null ? infoMap.get("subch") : "0";
        return Integer.parseInt(value);
    }

    /**
     * 获取主渠道(不读取apkChannel)
     *
     * @param context context
     */
    public static int getMainChannelAuto(Context context) {
        // Always takes the non-apk path, which reads the "mainch" key.
        return getApkMainChannel(context, false);
    }

    /**
     * 获取子渠道(不读取apkChannel)
     *
     * @param context context
     */
    public static int getSubChannelAuto(Context context) {
        return getApkSubChannel(context, false);
    }


    /**
     * get ota version
     *
     * @param context context
     * @return ota version
     */
    public static int getOtaVersion(Context context) {
        // With force set to true, each call re-invokes getAllInfos instead of using the cached
        // map. getCompileVersion, getCurrentMainVersion and getMainVersion do the same.
        refreshApkInfo(context, true);
        String value = infoMap != null ? infoMap.get("otaver") : "0";
        return Integer.parseInt(value);
    }

    public static int getApkVersionCode(Context context) {
        // 仅在第一次获取
        if (versionCode == 0) {
            // 0 means not loaded yet, so a failed lookup or a real versionCode of 0 makes the next
            // call query again. The second check inside the lock keeps concurrent first calls from
            // both querying.
            synchronized (ApkInfo.class) { //考虑多线程调用时候的并发
                if (versionCode == 0) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                        versionCode = packageInfo.versionCode;
                        Log.d("DualaidApkInfoUser", String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionCode(%s) ",
                                Thread.currentThread().getName(), versionCode));
                    } catch (Exception e) {
                        Log.e("DualaidApkInfoUser", "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }
        // Returns 0 for as long as the lookup keeps failing.
        return versionCode;
    }

    public static String getApkVersionName(Context context) {
        // 仅在第一次获取
        if (TextUtils.isEmpty(versionName)) {
            synchronized (ApkInfo.class) {  //考虑多线程调用时候的并发
                // Same scheme, with "" as the marker. A null versionName also counts as not loaded
                // and is retried.
                if (TextUtils.isEmpty(versionName)) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                        versionName = packageInfo.versionName;
                        Log.d("DualaidApkInfoUser", String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionName(%s) ",
                                Thread.currentThread().getName(), versionName));
                    } catch (Exception e) {
                        Log.e("DualaidApkInfoUser", "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }
        return versionName;
    }

    /**
     * get apk compile version
     *
     * @param context context
     * @return compile version
     */
    public static int getCompileVersion(Context context) {
        refreshApkInfo(context, true);
        String value = infoMap != null ? infoMap.get("compver") : "0";
        return Integer.parseInt(value);
    }


    /**
     * get apk platform
     *
     * @param context context
     * @return platform
     */
    public static String getPlatform(Context context) {
        refreshApkInfo(context, false);
        // Unlike the int getters, a missing key also falls back here, to "19".
        return infoMap != null && infoMap.containsKey("platform") ? infoMap.get("platform") : "19";

    }

    /**
     * get apk current MainVersion
     *
     * @param context context
     * @return current MainVersion
     */
    public static String getCurrentMainVersion(Context context) {
        refreshApkInfo(context, true);
        return infoMap != null ? infoMap.get("currmainver") : "0";
    }


    /**
     * get apk MainVersion
     *
     * @param context context
     * @return MainVersion
     */
    public static int getMainVersion(Context context) {
        refreshApkInfo(context, true);
        String value = infoMap != null ? infoMap.get("mainver") : "0";
        return Integer.parseInt(value);
    }


}
