// Stand-in for OMID (ironSource build) d.a: device info for the session start.
package old.com.iab.omid.library.ironsrc.d;

import android.os.Build;

import org.json.JSONObject;

public class a {
    public static JSONObject d() {
        JSONObject json = new JSONObject();
        b.a(json, "deviceType", Build.MANUFACTURER + "; " + Build.MODEL);
        b.a(json, "osVersion", Integer.toString(Build.VERSION.SDK_INT));
        b.a(json, "os", "Android");
        return json;
    }
}
