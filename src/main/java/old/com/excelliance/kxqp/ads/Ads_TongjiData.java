package old.com.excelliance.kxqp.ads;

/**
 * Statistics tag passed with every ad callback: the ad type (1 native, 2 interstitial, 7 reward) and
 * the ad source (9 AdMob, 51 AppLovin).
 */
public class Ads_TongjiData {
    public final int adType;
    public final int adSource;

    public Ads_TongjiData(int adType, int adSource) {
        this.adType = adType;
        this.adSource = adSource;
    }
}
