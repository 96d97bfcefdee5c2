package old.com.pi1d.l6v.permissionhint;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/** The device model in the lowercase form PhoneModelInfo.forModel matches ("oppo r9"). */
public class SystemInfo {

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL.trim().toLowerCase(Locale.US);
    }

    /** The model whose settings screen was found on this device (saved by PhoneModelInfo), else getModel(). */
    public static String getPhoneModel(Context context) {
        String saved = context.getSharedPreferences("phone_info", Context.MODE_MULTI_PROCESS).getString("model", "");
        return TextUtils.isEmpty(saved) ? getModel() : saved;
    }
}
