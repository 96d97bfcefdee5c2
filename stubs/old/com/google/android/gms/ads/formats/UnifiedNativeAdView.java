// Stand-in for play-services-ads 19.x com.google.android.gms.ads.formats.UnifiedNativeAdView: holds the
// asset views; setNativeAd puts the placeholder into the media view, reports the impression and
// reports a click on the view.
package old.com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import old.com.google.android.gms.ads.PlaceholderAd;

public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView, bodyView, callToActionView, iconView, priceView, starRatingView, storeView, advertiserView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView v) { mediaView = v; }
    public void setHeadlineView(View v) { headlineView = v; }
    public void setBodyView(View v) { bodyView = v; }
    public View getBodyView() { return bodyView; }
    public void setCallToActionView(View v) { callToActionView = v; }
    public void setIconView(View v) { iconView = v; }
    public void setPriceView(View v) { priceView = v; }
    public void setStarRatingView(View v) { starRatingView = v; }
    public void setStoreView(View v) { storeView = v; }
    public void setAdvertiserView(View v) { advertiserView = v; }

    public void setNativeAd(final UnifiedNativeAd ad) {
        nativeAd = ad;
        if (mediaView != null) {
            mediaView.removeAllViews();
            mediaView.addView(PlaceholderAd.view(getContext()));
        }
        // Any click on the whole view counts here; the SDK counts clicks on the registered asset
        // views.
        setOnClickListener(v -> {
            if (ad.listener != null && !ad.destroyed) ad.listener.onAdClicked();
        });
        // Reported at once; the SDK waits until the ad is visible on screen.
        if (ad.listener != null) ad.listener.onAdImpression();
    }

    public void destroy() {
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = null;
    }
}
