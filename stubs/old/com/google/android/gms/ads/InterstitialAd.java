// Stand-in for play-services-ads 19.x com.google.android.gms.ads.InterstitialAd: loads a placeholder,
// and when shown reports opened, impression, then closed.
package old.com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private View adView;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        // Always loads and never fails, unlike the SDK's network request.
        PlaceholderAd.post(() -> {
            adView = PlaceholderAd.view(context);
            if (listener != null) listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return adView != null;
    }

    public void show() {
        if (adView == null) {
            return;
        }
        adView = null;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdImpression();
        }
        // Closed comes at once; in the SDK, when the user dismisses the ad.
        PlaceholderAd.post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
