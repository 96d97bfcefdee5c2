/*
 * Counts ad events per request slot in shared prefs and keeps a process-wide flag for whether the
 * banner is still on its cold launch. trackEvent and trackResponseEvent both go through count,
 * which builds the key and increments its stored number.
 */
package old.com.excelliance.kxqp.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Ad statistics: each event of a request (1 request, 3 loaded, 4 impression, 5 click) and each
 * response code (-1 timeout, else the source's error code) is counted in the prefs "ad_statistics"
 * under "<type>_<place>_<source>_<event or r+code>".
 */
public class AdStatisticUtil {
    private static AdStatisticUtil instance;
    /**
     * Starts true; only setBannerHotLaunch clears it, and nothing sets it back for the life of the
     * singleton.
     */
    private boolean bannerColdLaunch = true;

    public static synchronized AdStatisticUtil getInstance() {
        if (instance == null) {
            instance = new AdStatisticUtil();
        }
        return instance;
    }

    public boolean isBannerColdLaunch() {
        return bannerColdLaunch;
    }

    public void setBannerHotLaunch() {
        bannerColdLaunch = false;
    }

    public static void trackEvent(RequestParam param, int event) {
        count(param, String.valueOf(event));
    }

    public static void trackResponseEvent(RequestParam param, int code) {
        // A timeout of -1 gives the suffix "r-1", so response counts never share a key with event
        // counts like "1".
        count(param, "r" + code);
    }

    private static void count(RequestParam param, String what) {
        // Events without a context are dropped, not counted.
        if (param == null || param.context == null) {
            return;
        }
        // For type "sl", place 1, source 9 and event 4 the key is "sl_1_9_4".
        String key = param.type + "_" + param.place + "_" + param.source + "_" + what;
        Log.d("AdStatisticUtil", key + " unit=" + param.unitId);
        SharedPreferences sp = param.context.getSharedPreferences("ad_statistics", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first event stores 1.
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    public static class RequestParam {
        final Context context;
        final String unitId;
        final String type;
        final int place;
        final int source;

        public RequestParam(Context context, String unitId, String type, int place, int source) {
            // Keeps the application context so the param doesn't hold an activity; a null context
            // stays null and count then skips the event.
            this.context = context == null ? null : context.getApplicationContext();
            this.unitId = unitId;
            this.type = type;
            this.place = place;
            this.source = source;
        }

        public RequestParam(Context context, String type, int place, int source) {
            this(context, null, type, place, source);
        }
    }
}
