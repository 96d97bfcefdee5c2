// Stand-in for the AppLovin SDK 9.x com.applovin.nativeAds.AppLovinNativeAdLoadListener.
package old.com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List<AppLovinNativeAd> ads);

    void onNativeAdsFailedToLoad(int errorCode);
}
