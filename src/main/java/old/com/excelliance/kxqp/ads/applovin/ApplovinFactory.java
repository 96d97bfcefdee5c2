/*
 * Gives AdsFactory.getAD its AppLovin ads for the native, interstitial and reward types;
 * InitFactory hands out this factory for source type 51.
 */
package old.com.excelliance.kxqp.ads.applovin;

import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.InterstitialAd;
import old.com.excelliance.kxqp.ads.NativeAd;
import old.com.excelliance.kxqp.ads.RewardAd;

/**
 * Source 51: the AppLovin ads.
 */
public class ApplovinFactory extends AdsFactory {
    @Override
    protected NativeAd newNativeAd() {
        // A fresh ad per call; getAD records it so destory can release it.
        return new ApplovinNativeAd(this);
    }

    @Override
    protected InterstitialAd newInterstitialAd() {
        return new ApplovinInterstitialAd(this);
    }

    @Override
    protected RewardAd newRewardAd() {
        return new ApplovinRewardAd(this);
    }
}
