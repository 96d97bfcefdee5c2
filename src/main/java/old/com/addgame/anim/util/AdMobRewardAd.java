/*
 * Wraps a rewarded video ad from the bundled Google Mobile Ads classes behind the RewardAd
 * contract and turns its listener events into RewardAdCallback calls. preload and load both store
 * the context and callback in the inherited fields, then go through loadRewardAd, which uses the
 * inherited requesting flag so only one request runs at a time. show plays the ad only when
 * isLoaded reports true and otherwise warns the callback. resume, pause and destroy pass the
 * stored context to the ad object, so they do nothing until a load has stored both.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.util.Log;

import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.RewardAd;
import old.com.excelliance.kxqp.ads.RewardAdCallback;
import old.com.excelliance.kxqp.ads.adapter.AdAdapterFactory;
import old.com.google.android.gms.ads.MobileAds;
import old.com.google.android.gms.ads.reward.RewardItem;
import old.com.google.android.gms.ads.reward.RewardedVideoAd;
import old.com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardAd extends RewardAd {
    /**
     * Ad unit sent with every request made by loadRewardAd.
     */
    private String adUnitId = "YOUR_ADMOB_REWARD_AD_UNIT_ID";

    /**
     * Null until the first loadRewardAd call; isLoaded and the lifecycle methods check it before
     * use.
     */
    private RewardedVideoAd rewardVideoAd;

    public AdMobRewardAd(AdsFactory factory) {
        super();
    }

    /**
     * Starts one request at a time: if a request is already in flight, the callback gets
     * REQUESTING and no new request is made. The listener is set again on each call and reads
     * mCallback when an event fires, so events go to whichever callback was stored last, not the
     * one present when the request began.
     */
    public void loadRewardAd(Context context) {
        Log.d("AdMobRewardAd", "loadRewardAd: ");
        if (!isRequesting()) {
            setRequesting(true);
            rewardVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d("AdMobRewardAd", "onRewardedVideoAdLoaded: ");
                    // Clearing the flag here and on failure is what lets a later loadRewardAd call
                    // start a new request; until one of the two fires, every call reports
                    // REQUESTING.
                    setRequesting(false);
                    if (mCallback != null) {
                        mCallback.onAdLoaded();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.d("AdMobRewardAd", "onRewardedVideoAdOpened: ");
                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.d("AdMobRewardAd", "onRewardedVideoStarted: ");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.d("AdMobRewardAd", "onRewardedVideoAdClosed: ");
                    if (mCallback != null) {
                        mCallback.onAdDismiss();
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Log.d("AdMobRewardAd", "onRewarded: ");
                    // Only a reward item with a positive amount counts; a null item or an amount
                    // of 0 produces no onRewarded call.
                    if (rewardItem != null && rewardItem.getAmount() > 0) {
                        if (mCallback != null) {
                            mCallback.onRewarded();
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.d("AdMobRewardAd", "onRewardedVideoAdLeftApplication: ");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    Log.d("AdMobRewardAd", "onRewardedVideoAdFailedToLoad: errorCode = " + i);
                    setRequesting(false);
                    if (mCallback != null) {
                        mCallback.onError(RewardError.REQUEST_FAILED);
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.d("AdMobRewardAd", "onRewardedVideoCompleted: ");
                }
            });
            rewardVideoAd.loadAd(adUnitId, AdAdapterFactory.buildAdRequest());
            // onRequest is reported only on the path that actually started a request, after loadAd
            // has been called.
            if (mCallback != null) {
                mCallback.onRequest();
            }
        } else {
            if (mCallback != null) {
                mCallback.onError(RewardError.REQUESTING);
            }
        }
    }

    @Override
    public void preload(Context context, RewardAdCallback callback) {
        Log.d("AdMobRewardAd", "preload: ");
        mContext = context;
        mCallback = callback;
        loadRewardAd(context);
    }

    @Override
    public void load(Context context, RewardAdCallback callback) {
        Log.d("AdMobRewardAd", "load: ");
        mContext = context;
        mCallback = callback;
        loadRewardAd(context);
    }

    @Override
    public void show() {
        Log.d("AdMobRewardAd", "show: ");
        // isLoaded can start a load itself. For example, calling show before any load finds no ad
        // object, so isLoaded starts a request and returns false; isRequesting is then true and
        // the callback gets a REQUESTING warning, not NOT_LOADED.
        if (isLoaded()) {
            rewardVideoAd.show();
        } else if (isRequesting()) {
            if (mCallback != null) {
                mCallback.onWarn(RewardError.REQUESTING);
            }
        } else {
            if (mCallback != null) {
                mCallback.onWarn(RewardError.NOT_LOADED);
            }
        }
    }

    @Override
    public boolean isLoaded() {
        if (rewardVideoAd != null) {
            return rewardVideoAd.isLoaded();
        }
        if (!isRequesting()) {
            loadRewardAd(mContext);
        }
        return false;
    }

    @Override
    public void resume() {
        // resume, pause and destroy all need both the ad object and the context stored by preload
        // or load.
        if (rewardVideoAd != null && mContext != null) {
            rewardVideoAd.resume(mContext);
        }
    }

    @Override
    public void pause() {
        if (rewardVideoAd != null && mContext != null) {
            rewardVideoAd.pause(mContext);
        }
    }

    @Override
    public void destroy() {
        Log.d("AdMobRewardAd", "destroy: ");
        if (rewardVideoAd != null && mContext != null) {
            rewardVideoAd.destroy(mContext);
        }
    }

}
