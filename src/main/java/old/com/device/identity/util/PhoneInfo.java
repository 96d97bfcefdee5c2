/*
 * Reads device and environment details from Android system services and Build constants: model,
 * brand, manufacturer, SDK level, locale, network type, screen size, SIM country, IMEI-style ids
 * and Android ids. Static flags choose where ids come from. useMainApkImei sends getImeiAuto to
 * UserInfoUtil with a package name. useLegacyImei makes getDeviceIdentifier prefer UserInfoUtil's
 * id and fall back to the system ANDROID_ID. Several getters catch exceptions and return an empty
 * string, while getSimCountry, getLocale and getAndroidId do not catch.
 */
package old.com.device.identity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 * 获取手机硬件信息
 *
 */
public class PhoneInfo {

    /**
     * 为true时{@link #getDeviceIdentifier(Context)}优先通过UserInfoUtil获取，为空再取系统ANDROID_ID
     */
    public static boolean useLegacyImei = true;

    /**
     * 为true时{@link #getImeiAuto(Context)}通过主apk获取imei
     */
    public static boolean useMainApkImei = false;

    public static boolean enableFlag;

    /**
     * The package passed to UserInfoUtil by getImeiFromMainApk; a null or empty value selects the
     * built-in fallback name.
     */
    public static String mainPkgName;

    /**
     * @return 手机型号
     */
    public static String getModel() {
        // Returns "" rather than null if reading the field throws.
        String deviceModel = "";
        try {
            deviceModel = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceModel;
    }

    /**
     * @param context         context
     * @param isFromMainApk 是否从主apk中取数据
     * @return (1)android sdk 26以下，返回DeviceId(GSM是IMEI)<br> (2)android 26及以上，返回Imei ，如果Imei为空，返回MEID<br>
     */
    public static String getImei(Context context, boolean isFromMainApk) {
        // A true flag skips TelephonyManager entirely and asks UserInfoUtil for the value.
        if (isFromMainApk) {
            return getImeiFromMainApk(context);
        }

        String mDeviceId = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Below API 26 the generic getDeviceId is used. From API 26, getImei is tried first,
            // then getMeid when the IMEI is empty. Any exception, such as a missing permission,
            // leaves the initial "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before API 26 a missing TelephonyManager yields null, not "".
                mDeviceId = mTelephonyMgr != null ? mTelephonyMgr.getDeviceId() : null;
            } else {
                mDeviceId = mTelephonyMgr.getImei();
                if (TextUtils.isEmpty(mDeviceId)) {
                    mDeviceId = mTelephonyMgr.getMeid();  //非GSM
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDeviceId;
    }

    /**
     * @return 设备制造商，例如Xiaomi
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Android_Id
     *
     * @param context         context
     * @param isFromMainApk true时读取系统ANDROID_ID，否则通过UserInfoUtil获取
     * @return android_id
     */
    public static String getAndroidId(Context context, boolean isFromMainApk) {
        // Here true reads the system ANDROID_ID and false goes through UserInfoUtil. A null
        // context returns null on either path.
        if (isFromMainApk) {
            if (context != null) {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } else {
            if (context != null) {
                return UserInfoUtil.getAndroidId(context);
            }
        }
        return null;
    }

    /**
     * 获取系统版本的SDK版本号{@link Build.VERSION#SDK_INT}
     *
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getImeiFromMainApk(Context context) {
        // Fallback package name built from string pieces, used only when mainPkgName is empty.
        String fixPkg = "co" + "m."
                + "exce" + "llian" + "ce."
                + "du" + "al" + "aid";
        String pkgName = !TextUtils.isEmpty(mainPkgName) ? mainPkgName : fixPkg;
        Log.d("PhoneInfo", "getIMEIFromMainApk: mainPkgName = " + pkgName);
        return UserInfoUtil.getImei(context, pkgName);
    }


    /**
     * get DeviceId brand
     *
     * @return brand
     */
    public static String getBrand() {
        String deviceBrand = "";
        try {
            deviceBrand = Build.BRAND;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceBrand;
    }

    /**
     * @param context context
     * @return Imei号，{@link #useMainApkImei}为true时从主apk获取
     */
    public static String getImeiAuto(Context context) {
        // With the default useMainApkImei = false, this reads through TelephonyManager via
        // getImei(context, false).
        return useMainApkImei ? getImeiFromMainApk(context) : getImei(context, false);
    }

    /**
     * @return String  语言+"_"+国家（大写）例：EN_US
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = null;
        // Example: the locale en_US gives language "en" and split ["en","US"], so the result is
        // "EN_US". A locale with no country, such as "fr", gives "FR_".
        String[] split = locale.toString().split("_");
        if (split != null && split.length >= 2) {
            country = split[1];
        }
        language = language != null ? language : "";
        country = country != null ? country : "";
        return (language + "_" + country).toUpperCase();
    }

    /**
     * 获取设备唯一标识（基于{@link #useLegacyImei} 获取方式）
     *
     * @param context context
     * @return {@link #useLegacyImei} true:UserInfoUtil获取，为空时取系统ANDROID_ID => false:系统ANDROID_ID
     */
    public static String getDeviceIdentifier(Context context) {
        String deviceId = null;
        // A null context returns null before either flag is checked.
        if (context == null) {
            return null;
        }
        if (useLegacyImei) {
            deviceId = UserInfoUtil.getAndroidId(context);
            // An empty id, not only a null one, triggers the fallback to the system ANDROID_ID.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getAndroidId(context, true);
            }
        } else {
            deviceId = getAndroidId(context, true);
        }

        return deviceId;
    }

    /**
     * @param context 上下文
     * @return 网络类型名+子类型名，无可用网络时为空串
     */
    public static String getNetworkType(Context context) {
        String networkType = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Type name and subtype name are joined with no separator: a type MOBILE with
                // subtype LTE gives "MOBILELTE". With no active network the result stays "".
                networkType = networkInfo.getTypeName() + networkInfo.getSubtypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType;
    }

    /**
     * @param context 上下文
     * @return 得到屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        String screenResolution = "";
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width comes first, as in "1080x2340".
            screenResolution = dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenResolution;
    }

    /**
     * 基于插入的sim卡的国家代号（大写）
     *
     * @param context context
     * @return String
     */
    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = tm.getSimCountryIso();
        // A null ISO code becomes "". Otherwise the code is upper-cased, so "us" gives "US".
        return (countryIso == null ? "" : countryIso).toUpperCase();
    }
}
