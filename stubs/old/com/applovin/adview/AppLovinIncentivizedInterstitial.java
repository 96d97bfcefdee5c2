// Stand-in for the AppLovin SDK 9.x com.applovin.adview.AppLovinIncentivizedInterstitial: preloads a
// placeholder; shown, it verifies the reward.
package old.com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import old.com.applovin.sdk.AppLovinAd;
import old.com.applovin.sdk.AppLovinAdLoadListener;
import old.com.applovin.sdk.AppLovinAdRewardListener;
import old.com.applovin.sdk.AppLovinAdSize;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = new AppLovinAd(AppLovinAdSize.INTERSTITIAL);
            if (listener != null) listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, final AppLovinAdRewardListener listener) {
        final AppLovinAd shown = ad;
        if (shown == null) return;
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, String> response = new HashMap<>();
            response.put("currency", "Ad");
            response.put("amount", "1");
            if (listener != null) listener.userRewardVerified(shown, response);
        });
    }
}
