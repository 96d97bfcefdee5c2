// Stand-in for the AppLovin SDK 9.x com.applovin.sdk.AppLovinAdService: loads a placeholder ad.
package old.com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        MAIN.post(() -> listener.adReceived(new AppLovinAd(size)));
    }
}
