// Stand-in for the app's event tracker over the AppsFlyer SDK: records each event (name and
// values) in the analytics stand-ins' EventFile; sends nothing.
package old.com.pi1d.l6v.addgame;

import android.content.Context;

import java.util.Map;

import old.com.excelliance.staticslio.EventFile;

public class AppsTracker {
    public static void trackEvent(Context context, String name) {
        trackEvent(context, name, null);
    }

    public static void trackEvent(Context context, String name, Map<String, Object> values) {
        EventFile.append(context, "appsflyer", EventFile.event(name, values));
    }
}
