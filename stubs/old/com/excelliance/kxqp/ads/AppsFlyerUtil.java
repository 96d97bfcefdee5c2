// Stand-in for the ad layer's AppsFlyer event helper: records each event in the analytics
// stand-ins' EventFile; sends nothing.
package old.com.excelliance.kxqp.ads;

import android.content.Context;

import old.com.excelliance.staticslio.EventFile;

public class AppsFlyerUtil {
    public static void trackEvent(Context context, String name) {
        EventFile.append(context, "appsflyer.ads", EventFile.event(name, null));
    }
}
