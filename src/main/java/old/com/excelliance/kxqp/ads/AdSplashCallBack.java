package old.com.excelliance.kxqp.ads;

import android.view.ViewGroup;

/**
 * Result of an interstitial (splash) ad request: it ends either in onError (1000 timeout, 1001 load
 * failure, 1002 not shown) or in onAdDismissed after the ad was shown.
 */
public abstract class AdSplashCallBack {
    public abstract void onError(Ads_TongjiData data, String errorMessage, int errorCode);

    public abstract void onAdDismissed();

    public void onAdClick(Ads_TongjiData data) {
    }

    public void onAdLoaded(ViewGroup adView, Ads_TongjiData data) {
    }

    public void onGetStatusCode(int statusCode, int from, String response) {
    }
}
