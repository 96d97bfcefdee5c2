/*
 * Reads device identifiers from TelephonyManager, returning whatever the platform gives and
 * swallowing any exception.
 */
package old.com.app.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import old.com.device.identity.util.PhoneInfo;

public class DeviceIdUtil extends PhoneInfo{

    public static String getDeviceId(Context mContext) {
        String imeiOrMeid = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            // Below API 26 getDeviceId is used; from API 26 the IMEI is tried first and the MEID
            // is used when it is null or empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imeiOrMeid = tm != null ? tm.getDeviceId() : null;
            } else {
                // 针对 Android O
                imeiOrMeid = tm.getImei();
                if (imeiOrMeid == null || imeiOrMeid.length() == 0) {
                    imeiOrMeid = tm.getMeid();
                }
            }
        } catch (Exception e) {

        }
        // May be null (no manager below API 26, or a null result) or still the initial empty
        // string when a call threw, for example a SecurityException without the phone-state
        // permission.
        return imeiOrMeid;
    }
    public static String getImsi(Context mContext) {
        String imeiOrMeid = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId may return null; an exception leaves the empty string.
            imeiOrMeid = tm.getSubscriberId();

        } catch (Exception e) {

        }
        return imeiOrMeid;
    }


}
