// Stand-in for play-services-ads 19.x com.google.android.gms.ads.AdLoader: loads placeholder native ads.
package old.com.google.android.gms.ads;

import android.content.Context;

import old.com.google.android.gms.ads.formats.NativeAdOptions;
import old.com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;
    private int pending;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** Delivers count placeholder ads to the native-ad listener, then reports loaded. */
    public void loadAds(AdRequest request, final int count) {
        pending = count;
        // Unlike the real AdLoader, this ignores the request, ad unit id and native options and
        // loads nothing over the network, so onAdFailedToLoad is never called and exactly count
        // ads always arrive.
        PlaceholderAd.post(() -> {
            for (int i = 0; i < count; i++) {
                pending--;
                if (builder.nativeListener != null) {
                    builder.nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.adListener));
                }
            }
            if (builder.adListener != null) builder.adListener.onAdLoaded();
        });
    }

    /** True while ads of the last loadAds call are still to come. */
    public boolean isLoading() {
        return pending > 0;
    }

    public static class Builder {
        final Context context;
        final String adUnitId;
        NativeAdOptions options;
        AdListener adListener;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
