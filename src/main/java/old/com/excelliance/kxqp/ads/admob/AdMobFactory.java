/*
 * Binds the three ad types to the AdMob implementations: AdsFactory.getAD calls these constructors
 * and tracks each result, and getErrorMsg turns AdMob load error codes into log text.
 */
package old.com.excelliance.kxqp.ads.admob;

import old.com.addgame.anim.util.AdMobInterstitialAd;
import old.com.addgame.anim.util.AdMobNativeAd;
import old.com.addgame.anim.util.AdMobRewardAd;
import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.InterstitialAd;
import old.com.excelliance.kxqp.ads.NativeAd;
import old.com.excelliance.kxqp.ads.RewardAd;

/**
 * Source 9: the AdMob ads.
 */
public class AdMobFactory extends AdsFactory {
    @Override
    protected NativeAd newNativeAd() {
        // Each call builds a fresh instance holding this factory; getAD keeps it so resumAd and
        // destory reach it.
        return new AdMobNativeAd(this);
    }

    @Override
    protected InterstitialAd newInterstitialAd() {
        return new AdMobInterstitialAd(this);
    }

    @Override
    protected RewardAd newRewardAd() {
        return new AdMobRewardAd(this);
    }

    /** Text of an AdMob load error code. */
    public static String getErrorMsg(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Internal error";
            case 1:
                return "Invalid request";
            case 2:
                return "Network error";
            case 3:
                return "No fill";
            default:
                // Codes past 3 keep their number in the text, e.g. 4 gives "Unknown error 4".
                return "Unknown error " + errorCode;
        }
    }
}
