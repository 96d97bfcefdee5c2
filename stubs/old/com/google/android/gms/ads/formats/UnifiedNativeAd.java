// Stand-in for play-services-ads 19.x com.google.android.gms.ads.formats.UnifiedNativeAd: a placeholder
// ad whose headline and body are the word "Ad" and which has no icon, price, rating, store or advertiser.
package old.com.google.android.gms.ads.formats;

import old.com.google.android.gms.ads.AdListener;
import old.com.google.android.gms.ads.PlaceholderAd;

public class UnifiedNativeAd {
    final AdListener listener;
    boolean destroyed;

    public UnifiedNativeAd(AdListener listener) {
        this.listener = listener;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public String getHeadline() {
        return PlaceholderAd.TEXT;
    }

    public String getBody() {
        return PlaceholderAd.TEXT;
    }

    public String getCallToAction() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
        destroyed = true;
    }
}
