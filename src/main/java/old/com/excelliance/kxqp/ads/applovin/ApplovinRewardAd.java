/*
 * Wraps an AppLovin incentivized interstitial. preload and load do the same thing: each stores the
 * context and callback and calls loadRewardAd. That method creates and preloads a new ad object
 * unless a load is already in flight, in which case it warns REQUESTING. isLoaded reports the
 * SDK's readiness, and it starts a load when no ad object exists yet. show displays the ad only
 * when it is ready. A verified or over-quota reward calls onRewarded, while a rejected reward, a
 * failed validation or a declined view calls onRewardError(REWARD_ERROR).
 */
package old.com.excelliance.kxqp.ads.applovin;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import old.com.applovin.adview.AppLovinIncentivizedInterstitial;
import old.com.applovin.sdk.AppLovinAd;
import old.com.applovin.sdk.AppLovinAdLoadListener;
import old.com.applovin.sdk.AppLovinAdRewardListener;
import old.com.excelliance.kxqp.ads.AdsFactory;
import old.com.excelliance.kxqp.ads.RewardAd;
import old.com.excelliance.kxqp.ads.RewardAdCallback;

/**
 * Applovin的激励视频广告
 */
public class ApplovinRewardAd extends RewardAd {
    private static final String TAG = "AppLovinRewardAd";

    /**
     * Replaced on each new load; null until the first load and again after destroy.
     */
    private AppLovinIncentivizedInterstitial incentivizedAd;

    /**
     * The factory is not stored or passed on.
     */
    public ApplovinRewardAd(AdsFactory adsFactory) {
    }

    @Override
    public void preload(Context context, RewardAdCallback callback) {
        Log.d(TAG, "preload: ");
        mContext = context;
        mCallback = callback;
        loadRewardAd(mContext);
    }

    /**
     * isRequesting stops overlapping loads: a call while one is in flight only warns REQUESTING.
     * Here the flag is cleared when a load succeeds or fails.
     */
    public void loadRewardAd(Context context) {
        Log.d(TAG, "loadRewardAd: ");
        if (!isRequesting()) {
            setRequesting(true);
            // A new instance on each load, so any earlier ad object is dropped.
            incentivizedAd = AppLovinIncentivizedInterstitial.create(context);
            // A successful load only clears the flag and never calls the callback, so callers
            // learn of success through isLoaded.
            incentivizedAd.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // called after load
                    setRequesting(false);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    //error Callback
                    Log.d(TAG, "failedToReceiveAd: errorCode = " + i);
                    setRequesting(false);
                    if (mCallback != null)
                        mCallback.onError(RewardAd.RewardError.REQUEST_FAILED);
                }
            });
            // Signals that the request has started, not that it has finished.
            if (mCallback != null) {
                mCallback.onRequest();
            }
        } else {
            if (mCallback != null) {
                mCallback.onWarn(RewardAd.RewardError.REQUESTING);
            }
        }
    }

    @Override
    public void load(Context context, RewardAdCallback callback) {
        Log.d(TAG, "load: ");
        mContext = context;
        mCallback = callback;
        loadRewardAd(mContext);
    }

    /**
     * Pause and resume do nothing for this provider.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean isLoaded() {
        // Once an ad object exists, even one whose load failed, this method only asks the SDK and
        // never reloads.
        if (incentivizedAd != null) {
            return incentivizedAd.isAdReadyToDisplay();
        } else {
            // Uses the context stored by the last preload or load.
            loadRewardAd(mContext);
        }
        return false;
    }

    @Override
    public void show() {
        Log.d(TAG, "show: ");
        // With no ad object, show returns without any callback or warning.
        if (incentivizedAd != null) {
            // Here incentivizedAd is non-null, so this check cannot start a load.
            if (isLoaded()) {
                incentivizedAd.show(mContext, new AppLovinAdRewardListener() {
                    @Override
                    public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                        // server has verified or granted the reward
                        Log.d(TAG, "userRewardVerified: ");
                        if (mCallback != null) {
                            mCallback.onRewarded();
                        }
                    }

                    @Override
                    public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                        //  server declined the reward because the user has already earned the maximum amount
                        //of the reward for the day.
                        Log.d(TAG, "userOverQuota: ");
                        // Being over quota is treated the same as a granted reward.
                        if (mCallback != null) {
                            mCallback.onRewarded();
                        }
                    }

                    @Override
                    public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                        //server declined the reward because the user is a suspected spammer.
                        Log.d(TAG, "userRewardRejected: ");
                        if (mCallback != null) {
                            mCallback.onRewardError(RewardAd.RewardError.REWARD_ERROR);
                        }
                    }

                    @Override
                    public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                        Log.d(TAG, "validationRequestFailed: errorCode = " + i);
                        if (mCallback != null) {
                            mCallback.onRewardError(RewardAd.RewardError.REWARD_ERROR);
                        }
                    }

                    @Override
                    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                        //The user navigated away from  an ad before finishing it
                        Log.d(TAG, "userDeclinedToViewAd: ");
                        if (mCallback != null) {
                            mCallback.onRewardError(RewardAd.RewardError.REWARD_ERROR);
                        }
                    }
                });
            } else {
                // The warning tells a load still in flight apart from no ad being ready.
                boolean isRequesting = isRequesting();
                if (isRequesting) {
                    if (mCallback != null)
                        mCallback.onWarn(RewardAd.RewardError.REQUESTING);
                } else {
                    if (mCallback != null)
                        mCallback.onWarn(RewardAd.RewardError.NOT_LOADED);
                }
            }
        }
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy: ");
        // Only the ad object is dropped; mContext and mCallback are kept, so a later isLoaded
        // starts a fresh load.
        incentivizedAd = null;
    }
}
