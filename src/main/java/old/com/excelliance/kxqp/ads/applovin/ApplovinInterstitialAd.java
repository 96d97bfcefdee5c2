/*
 * Requests one AppLovin interstitial, records request, response and impression statistics, and
 * shows the ad in an SDK dialog as soon as it arrives. While the request is outstanding,
 * timeoutHandler polls every checkIntervalMs and reports error 1000 once the base class says the
 * request has timed out. Load results that arrive after that timeout are dropped. After a
 * successful load, a 3-second MSG_IMPRESSION_ERROR watchdog is queued, and
 * InterstitialDisplayListener cancels it when the ad appears; otherwise the callback gets error
 * 1002. The display and click listeners reach this object's callBack, tongjiData, requestParam and
 * handler through InterstitialDisplayHolder.
 */
package old.com.excelliance.kxqp.ads.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import old.com.applovin.adview.AppLovinInterstitialAd;
import old.com.applovin.adview.AppLovinInterstitialAdDialog;
import old.com.applovin.sdk.AppLovinAd;
import old.com.applovin.sdk.AppLovinAdLoadListener;
import old.com.applovin.sdk.AppLovinAdSize;
import old.com.applovin.sdk.AppLovinSdk;
import old.com.excelliance.kxqp.ads.AdSplashCallBack;
import old.com.excelliance.kxqp.ads.AdStatisticUtil;
import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.Ads_TongjiData;
import old.com.excelliance.kxqp.ads.AppsFlyerUtil;
import old.com.excelliance.kxqp.ads.InterstitialAd;

/**
 * Applovin的插页广告
 */
public class ApplovinInterstitialAd extends InterstitialAd {
    static final String TAG = "AppLovinInterstitialAd";
    static final int MSG_REQUEST_TIME_OUT = 1;
    static final int MSG_IMPRESSION_ERROR = 2;

    /**
     * Passed with every callback event and click report, including those sent from the listener
     * classes.
     */
    Ads_TongjiData tongjiData = new Ads_TongjiData(2, 51);
    AdStatisticUtil.RequestParam requestParam;
    private int placeId = 4;
    /**
     * Delay between timeout polls, in milliseconds; the timeout limit itself is decided by the
     * base class.
     */
    private long checkIntervalMs = 100;
    //超时处理
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REQUEST_TIME_OUT:
                    //请求超时
                    if (isRequestTimeOut()) {
                        Log.d(TAG, "finally requestTimeOut");
                        AppsFlyerUtil.trackEvent(context, "response_limit_timeout");
                        AdStatisticUtil.trackResponseEvent(requestParam, -1);
                        if (callBack != null) {
                            callBack.onError(tongjiData, "request time out !!", 1000);
                        }
                    } else if (isRequesting()) {
                        // Removing before re-sending keeps a single pending poll.
                        removeMessages(MSG_REQUEST_TIME_OUT);
                        sendEmptyMessageDelayed(MSG_REQUEST_TIME_OUT, checkIntervalMs);
                        Log.v(TAG, "is no time out ");
                    }
                    break;
                // Fires 3000 ms after showAndRender unless adDisplayed removed it first.
                case MSG_IMPRESSION_ERROR:
                    Log.d(TAG, "MSG_IMPRESSION_ERROR: ");
                    if (callBack != null) {
                        callBack.onError(tongjiData, "can not impression", 1002);
                    }
                    break;
            }
        }
    };

    public ApplovinInterstitialAd(AdsFactory adsFactory) {
        super(adsFactory);
    }

    @Override
    public void applyInterstitialAd(final Context context, AdSplashCallBack callBack) {
        Log.d(TAG, "applyInterstitialAd: ");
        setContext(context);
        setCallBack(callBack);
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.d(TAG, "adReceived: ");
                // A load after the timeout was already reported is dropped, as a late failure is.
                if (isRequestTimeOut()) return;
                AppsFlyerUtil.trackEvent(context, "admob_response_success");
                AdStatisticUtil.trackEvent(requestParam, 3);
                resetRequestStartTime();
                if (ApplovinInterstitialAd.this.callBack != null) {
                    // There is no view to pass because the SDK dialog renders the ad itself.
                    ApplovinInterstitialAd.this.callBack.onAdLoaded(null, tongjiData);
                }
                InterstitialDisplayHolder holder = new InterstitialDisplayHolder(ApplovinInterstitialAd.this, context);
                AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
                dialog.setAdDisplayListener(new InterstitialDisplayListener(holder));
                dialog.setAdClickListener(new InterstitialClickListener(holder));
                // Queued before the show, so adDisplayed can cancel it.
                timeoutHandler.sendEmptyMessageDelayed(MSG_IMPRESSION_ERROR, 3000L);
                dialog.showAndRender(appLovinAd);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.d(TAG, "failedToReceiveAd errorCode = " + errorCode);
                if (isRequestTimeOut()) return;
                //请求失败
                AppsFlyerUtil.trackEvent(context, "admob_response_fail");
                AdStatisticUtil.trackResponseEvent(requestParam, errorCode);
                resetRequestStartTime();
                if (ApplovinInterstitialAd.this.callBack != null) {
                    ApplovinInterstitialAd.this.callBack.onError(tongjiData, errorCode + "", 1001);
                }
            }
        });
        AppsFlyerUtil.trackEvent(context, "admob_request");
        requestParam = new AdStatisticUtil.RequestParam(context, "interstitial", placeId, 2);
        AdStatisticUtil.trackEvent(requestParam, 1);
        setStartTime();
        setTimeout(context);
        // Clearing any earlier poll stops a repeated apply from running two polling loops; the
        // first check comes 100 ms later.
        timeoutHandler.removeMessages(MSG_REQUEST_TIME_OUT);
        timeoutHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIME_OUT, checkIntervalMs);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Statistic calls made after this point receive a null requestParam.
        requestParam = null;
    }

    @Override
    public void setPlaceId(int placeId) {
        // Takes effect on the next applyInterstitialAd, when the RequestParam is built; the
        // default is 4.
        this.placeId = placeId;
    }
}
