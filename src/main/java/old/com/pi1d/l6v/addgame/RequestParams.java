/*
 * Builds the JSON bodies of common request fields. commonParamsJson collects the package name,
 * version code and name, main and sub channel, device identifier, SDK level, Android release,
 * brand, model and language. countryParamsJson starts from that object and adds a country.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.util.Locale;

import old.com.device.identity.util.ApkInfo;
import old.com.device.identity.util.PhoneInfo;

/** The common fields of the app's server requests (app, channel, device). */
public class RequestParams {

    public static JSONObject commonParamsJson(Context context) {
        JSONObject json = new JSONObject();
        // One try covers every put, so if any lookup or put throws, the fields after it are
        // skipped and the object is returned with only the fields set so far.
        try {
            json.put("pkg", context.getPackageName());
            json.put("vc", ApkInfo.getApkVersionCode(context));
            json.put("vn", ApkInfo.getApkVersionName(context));
            json.put("chid", ApkInfo.getMainChannel(context));
            json.put("subchid", ApkInfo.getSubChannel(context));
            json.put("aid", PhoneInfo.getDeviceIdentifier(context));
            json.put("sdkver", Build.VERSION.SDK_INT);
            json.put("andver", Build.VERSION.RELEASE);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("lang", Locale.getDefault().getLanguage());
        } catch (Exception ignored) {
        }
        return json;
    }

    /** The common fields plus the user's country (SIM country, else the locale's). */
    public static JSONObject countryParamsJson(Context context) {
        JSONObject json = commonParamsJson(context);
        try {
            String country = PhoneInfo.getSimCountry(context);
            // A null or empty SIM country falls back to the default locale's country. For example,
            // "" on a device set to en_US gives "US".
            if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
            json.put("country", country);
        } catch (Exception ignored) {
        }
        return json;
    }
}
