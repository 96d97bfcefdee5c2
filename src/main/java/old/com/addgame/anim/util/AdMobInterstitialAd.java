/*
 * Requests an AdMob interstitial, shows it as soon as it loads, and reports each stage to the
 * caller's callback and to AppsFlyer and AdStatisticUtil events. applyInterstitialAd picks an ad
 * unit from placeId, starts the load, records the start time and queues handler message 1, which
 * re-posts itself every pollIntervalMs while the request is pending and reports error 1000 once
 * the inherited timeout check is true. The listener ignores results that arrive after the timeout;
 * otherwise it reports error 1001 on failure, or on success queues message 2 three seconds ahead,
 * which reports error 1002 unless onAdOpened removes it first. Closing the ad notifies the
 * callback and calls destroy, which clears requestParam.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import old.com.excelliance.kxqp.ads.AdSplashCallBack;
import old.com.excelliance.kxqp.ads.AdStatisticUtil;
import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.Ads_TongjiData;
import old.com.excelliance.kxqp.ads.AppsFlyerUtil;
import old.com.excelliance.kxqp.ads.InterstitialAd;
import old.com.excelliance.kxqp.ads.adapter.AdAdapterFactory;
import old.com.excelliance.kxqp.ads.admob.AdMobFactory;
import old.com.google.android.gms.ads.AdListener;
import old.com.google.android.gms.ads.AdRequest;

public class AdMobInterstitialAd extends InterstitialAd{
    /**
     * Passed unchanged with every callback this class makes.
     */
    private Ads_TongjiData tongjiData = new Ads_TongjiData(2, 9);
    private AdStatisticUtil.RequestParam requestParam;
    /**
     * Delay between timeout checks, so a timeout is noticed within about this many milliseconds of
     * expiring.
     */
    private long pollIntervalMs = 100L;
    private String adUnitId;

    /**
     * The default 4 falls into the else branch of applyInterstitialAd and selects the third ad
     * unit.
     */
    private int placeId = 4;
    private old.com.google.android.gms.ads.InterstitialAd interstitialAd ;
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Log.d("AdMobInterstitialAd", "onAdLoaded: ");
            // A load that arrives after the timeout is dropped like a late failure.
            if(isRequestTimeOut()) return;
            AppsFlyerUtil.trackEvent(context, "admob_response_success");
            AdStatisticUtil.trackEvent(requestParam, 3);
            resetRequestStartTime();
            if(callBack != null){
                callBack.onAdLoaded(null, tongjiData);
            }
            // Queued before show, so onAdOpened can cancel it.
            handler.sendEmptyMessageDelayed(2, 3000L);
            // The ad is shown from the load callback itself; callers make no separate show call.
            interstitialAd.show();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.d("AdMobInterstitialAd", "onAdFailedToLoad " + errorCode + ", " + AdMobFactory.getErrorMsg(errorCode) + ", this = " + this);

            // Same late-result guard as onAdLoaded, so after a timeout the caller gets error 1000
            // from the handler instead of 1001.
            if(isRequestTimeOut()) return;
            AppsFlyerUtil.trackEvent(context, "admob_response_fail");
            AdStatisticUtil.trackResponseEvent(requestParam, errorCode);
            resetRequestStartTime();
            if(callBack != null){
                callBack.onError(tongjiData, "" + errorCode, 1001);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }


        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.d("AdMobInterstitialAd", "onAdOpened: ");
            // Once the ad opens, the 1002 not-shown error can no longer reach the callback.
            handler.removeMessages(2);
            AppsFlyerUtil.trackEvent(context, "admob_impression");
            AdStatisticUtil.trackEvent(requestParam, 4);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            Log.d("AdMobInterstitialAd", "onAdClicked: ");
            if(callBack != null){
                callBack.onAdClick(tongjiData);
            }
            AppsFlyerUtil.trackEvent(context, "admob_click");
            AdStatisticUtil.trackEvent(requestParam, 5);
        }


        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.d("AdMobInterstitialAd", "onAdLeftApplication: ");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.d("AdMobInterstitialAd", "onAdClosed: ");
            if(callBack != null){
                callBack.onAdDismissed();
            }
            // After this, requestParam is null, so any later statistic call from this instance
            // passes null until applyInterstitialAd runs again.
            destroy();
        }


    };
    // what 1: poll for request timeout, what 2: ad could not be shown
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // When the timeout is hit the poll is not re-posted, so this poll chain
                    // reports error 1000 once and ends.
                    if(isRequestTimeOut()){
                        AppsFlyerUtil.trackEvent(context, "response_limit_timeout");
                        AdStatisticUtil.trackResponseEvent(requestParam, -1);
                        Log.d("AdMobInterstitialAd", "finally requestTimeOut");
                        if(callBack != null){
                            callBack.onError(tongjiData, "request time out !!", 1000);
                        }
                    }else{
                        // When isRequesting is false the chain ends quietly without reporting.
                        if(isRequesting()) {
                            // Removing first keeps a single poll queued even if
                            // applyInterstitialAd has already started another chain.
                            removeMessages(1);
                            sendEmptyMessageDelayed(1, pollIntervalMs);
                            Log.v("AdMobInterstitialAd", "is no time out ");
                        }
                    }
                    break;
                case 2:
                    Log.d("AdMobInterstitialAd", "MSG_IMPRESSION_ERROR: ");
                    if(callBack != null){
                        callBack.onError(tongjiData, "can not impression", 1002);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    public AdMobInterstitialAd(AdsFactory factory) {
        super(factory);
    }

    @Override
    public void applyInterstitialAd(Context context, AdSplashCallBack callBack) {
        Log.d("AdMobInterstitialAd", "applyInterstitialAd: ");
        setContext(context);
        setCallBack(callBack);

        // Place 5 and place 6 each have their own unit; every other value uses the third.
        if(placeId == 5){
            adUnitId = "ca-app-pub-0000000000000000/0000000001";
        }else if(placeId == 6){
            adUnitId = "ca-app-pub-0000000000000000/0000000002";
        }else{
            adUnitId = "ca-app-pub-0000000000000000/0000000003";
        }
        Log.d("AdMobInterstitialAd", "applyInterstitialAd: adUnitId = " + adUnitId);
        // This request only feeds the test-device log line; the load below uses the request from
        // AdAdapterFactory.
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        Log.d("AdMobInterstitialAd", "testDevice = " + adRequest.isTestDevice(context));
        interstitialAd = new old.com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(AdAdapterFactory.buildAdRequest());
        AppsFlyerUtil.trackEvent(context, "admob_request");
        // Built once per request and shared by every statistic event of that request until destroy
        // clears it.
        requestParam = new AdStatisticUtil.RequestParam(context, adUnitId, "interstitial", placeId, 1);
        AdStatisticUtil.trackEvent(requestParam, 1);
        // Start time and timeout are set before the first poll is queued, because message 1 checks
        // against them.
        setStartTime();
        setTimeout(context);
        // Clearing queued polls first means a repeated applyInterstitialAd call leaves one poll
        // chain running, not two.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, pollIntervalMs);
    }

    @Override
    public void destroy() {
        super.destroy();
        requestParam = null;
    }

    @Override
    public void setPlaceId(int placeId) {
        // Only read by the next applyInterstitialAd call; a request already made keeps its unit.
        this.placeId = placeId;
    }
}
