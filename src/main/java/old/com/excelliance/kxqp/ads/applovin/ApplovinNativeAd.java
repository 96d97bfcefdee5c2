/*
 * Loads one AppLovin native ad, places its image in a full-size clickable RelativeLayout, and
 * hands that layout to the callback only after the image has downloaded. Every failure goes
 * through reportError with its own code: the SDK error, 1 for an empty list, 2 for a null ad, 3
 * for a null image URL and 4 for an image load failure. Tapping the layout opens the ad's click
 * target. The place id is fixed at 3 and setPlaceId ignores its argument. isValidOfNative is
 * always false, and the view-interaction hooks do nothing.
 */
package old.com.excelliance.kxqp.ads.applovin;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import old.com.applovin.nativeAds.AppLovinNativeAd;
import old.com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import old.com.applovin.sdk.AppLovinSdk;
import old.com.excelliance.kxqp.ads.AdCallBack;
import old.com.excelliance.kxqp.ads.AdStatisticUtil;
import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.Ads_TongjiData;
import old.com.excelliance.kxqp.ads.NativeAd;
import old.com.excelliance.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Applovin的原生广告加载
 */
public class ApplovinNativeAd extends NativeAd {
    private static final String TAG = "AppLovinNativeAd";

    private Ads_TongjiData tongjiData = new Ads_TongjiData(1, 51);
    private AdStatisticUtil.RequestParam requestParam;

    public ApplovinNativeAd(AdsFactory adsFactory) {
        super(adsFactory);
    }

    @Override
    public boolean isValidOfNative() {
        // This provider always reports itself as not valid.
        return false;
    }

    /**
     * Ignored; the request always uses place id 3.
     */
    @Override
    public void setPlaceId(int placeId) {
    }

    /**
     * Logs the error, records it as the response code in the statistics, and then notifies the
     * callback field if it is still set.
     */
    private void reportError(String msg, int errorCode) {
        Log.d(TAG, "onError: msg = " + msg + " errorCode = " + errorCode);
        AdStatisticUtil.trackResponseEvent(requestParam, errorCode);
        if (callback != null) {
            callback.onError(tongjiData, msg, errorCode);
        }
    }


    @Override
    public void applyNativeAd(final Context context, final AdCallBack adCallBack) {
        Log.d(TAG, "applyNativeAd");
        setContext(context);
        setCallback(adCallBack);

        AppLovinSdk.getInstance(context).getNativeAdService().loadNextAd(new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsFailedToLoad(int error) {
                Log.d(TAG, "onNativeAdsFailedToLoad: ");
                reportError("request error", error);
            }

            @Override
            public void onNativeAdsLoaded(List<AppLovinNativeAd> appLovinNativeAds) {
                Log.d(TAG, "onNativeAdsLoaded: ");
                // Event 4 is recorded here on load and again when the image finishes loading.
                AdStatisticUtil.trackEvent(requestParam, 4);
                AdStatisticUtil.trackEvent(requestParam, 3);

                // Only the first ad in the list is used and the rest are ignored.
                if (appLovinNativeAds != null && appLovinNativeAds.size() > 0) {
                    final AppLovinNativeAd ad = appLovinNativeAds.get(0);

                    if (ad == null) {
                        reportError("NativeAd is null", 2);
                        return;
                    }

                    final String imageUrl = ad.getImageUrl();
                    if (imageUrl == null) {
                        reportError("imageUrl is null", 3);
                        return;
                    }

                    // Stored in the base class field for callers that show a title.
                    mAdTitle = ad.getTitle();

                    final RelativeLayout layout = new RelativeLayout(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    final ImageView imageView = new ImageView(context);
                    // FIT_XY stretches the image to fill the whole layout without keeping its
                    // aspect ratio.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    layout.addView(imageView, layoutParams);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ad != null && layout != null) {
                                ad.launchClickTarget(layout.getContext());
                            }
                        }
                    });

                    // The loader gets the application context, while the views were built with the
                    // caller's context.
                    ImageLoaderUtil.displayImage(context.getApplicationContext(), imageUrl, imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            reportError("image load failed", 4);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            AdStatisticUtil.trackEvent(requestParam, 4);
                            // This uses the captured adCallBack parameter, not the callback field,
                            // so destroy does not stop this delivery.
                            if (adCallBack != null) {
                                adCallBack.onAdLoaded(layout, tongjiData);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }, 0, 0, 0);
                } else {
                    reportError("nativeAds is empty", 1);
                }
            }
        });

        // Built after loadNextAd has been called; the listeners read it only when they fire.
        requestParam = new AdStatisticUtil.RequestParam(context, "native_advanced", 3, 2);
        AdStatisticUtil.trackEvent(requestParam, 1);
    }

    @Override
    public void applyNativeAd() {
    }

    @Override
    public void registerForViewInteraction(View adinmobView, List<View> clicks) {
    }

    @Override
    public void whenShow() {
        super.whenShow();
    }

    @Override
    public void unRegisterForViewInteraction(View adinmobView, List<View> clicks) {
    }

    /**
     * Once the callback is cleared, reportError no longer notifies anyone, but the statistics are
     * still recorded.
     */
    @Override
    public void destroy() {
        if (callback != null) {
            callback = null;
        }

        if (context != null) {
            context = null;
        }

        requestParam = null;
    }
}
