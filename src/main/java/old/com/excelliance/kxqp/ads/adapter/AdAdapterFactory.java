package old.com.excelliance.kxqp.ads.adapter;

import old.com.google.android.gms.ads.AdRequest;

/**
 * Builds the AdMob request every AdMob ad loads with.
 */
public class AdAdapterFactory {
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
