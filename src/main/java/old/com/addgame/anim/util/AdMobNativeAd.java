/*
 * Gets a native ad view from the shared NativeAdManager and hands it to the caller's callback.
 * applyNativeAd with a context prepares the manager, registers loadListener and starts loading;
 * the listener takes the first delivered view, copies its body text into mAdTitle when the body is
 * a TextView, and reports it, or reports error -1 for an empty list. whenShow passes the callback
 * on to the manager, and destroy destroys the held view, drops callback and context and releases
 * the manager.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import old.com.excelliance.kxqp.ads.AdCallBack;
import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.Ads_TongjiData;
import old.com.excelliance.kxqp.ads.NativeAd;
import old.com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdMobNativeAd extends NativeAd {
    private Ads_TongjiData tongjiData = new Ads_TongjiData(1, 9);
    private UnifiedNativeAdView nativeAdView = null;
    private NativeAdManager loader = NativeAdManager.getInstance();
    private NativeAdManager.NativeAdsListener loadListener = new NativeAdManager.NativeAdsListener() {
        @Override
        public void onNativeAdsLoaded(List<UnifiedNativeAdView> viewList) {
            Log.d("AdMobNativeAd", "onAdLoadSuccess adView = " + viewList.size());
            if (viewList.size() > 0) {
                // remove(0) takes the view out of the delivered list; any further views stay in
                // it.
                nativeAdView = viewList.remove(0);
                View view = nativeAdView.getBodyView();
                if (view instanceof TextView) {
                    CharSequence charSequence = ((TextView) view).getText();
                    mAdTitle = (String) charSequence;
                }
                if(callback != null) {
                    callback.onAdLoaded(nativeAdView, tongjiData);
                }
            } else {
                Log.d("AdMobNativeAd", "onAdLoadSuccess: view List is empty");
                if(callback != null){
                    callback.onError(tongjiData, "view list is empty", -1);
                }
            }
        }
    };

    public AdMobNativeAd(AdsFactory factory) {
        super(factory);
    }

    @Override
    public void applyNativeAd() {

    }

    @Override
    public void applyNativeAd(Context context, AdCallBack callback) {
        Log.d("AdMobNativeAd", "applyNativeAd");
        setContext(context);
        setCallback(callback);
        // The listener is added before loadAds so the load result reaches loadListener.
        loader.prepare(context);
        loader.addListener(loadListener);
        loader.loadAds(context);
    }

    @Override
    public void setPlaceId(int i) {

    }

    @Override
    public boolean isValidOfNative() {
        // Reports false regardless of load state.
        return false;
    }

    @Override
    public void whenShow() {
        super.whenShow();
        if(loader != null) {
            loader.setCallBack(callback);
        }
    }

    @Override
    public void registerForViewInteraction(View view, List<View> clickableViews) {

    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> list) {

    }

    @Override
    public void destroy() {
        if(nativeAdView != null) {
            nativeAdView.destroy();
        }
        if(callback != null ){
            callback = null;
        }
        if(context != null){
            context = null;
        }

        // loader is nulled here, which is why whenShow checks it before use.
        if(loader != null) {
            loader.release();
            loader = null;
        }
    }
}
