package old.com.excelliance.kxqp.ads;

import android.content.Context;

import old.com.excelliance.kxqp.ads.admob.AdMobFactory;
import old.com.excelliance.kxqp.ads.applovin.ApplovinFactory;

/**
 * The "adSwitcher" prefs name each ad slot "<kind>_<index>" (sl_1 interstitial, bl_3 banner ...) and
 * store under "<slot>con" the source type of the slot: 9 AdMob, 51 AppLovin.
 */
public class InitFactory {
    public static final int TYPE_ADMOB = 9;
    public static final int TYPE_APPLOVIN = 51;

    /** Interstitial requests in a row before a slot rests for its interval; "splashRequestCount" overrides it. */
    public static int failedMaxCount = 3;
    /** Number of banner slots, "b_total". */
    public static int b_total;

    public static String getPref(String kind, int index) {
        return kind + "_" + index;
    }

    /** A new factory for the source type, or null for an unknown type (no ads for that slot). */
    public static AdsFactory getFactoryByType(Context context, int type) {
        switch (type) {
            case TYPE_ADMOB:
                return new AdMobFactory();
            case TYPE_APPLOVIN:
                return new ApplovinFactory();
            default:
                return null;
        }
    }
}
