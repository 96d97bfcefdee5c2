// Stand-in for play-services-ads 19.x com.google.android.gms.ads.AdRequest (one ad request).
package old.com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    private final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = new HashSet<>(builder.testDevices);
    }

    /** True when this device's id was registered as a test device on the builder. */
    public boolean isTestDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null && testDevices.contains(id);
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
