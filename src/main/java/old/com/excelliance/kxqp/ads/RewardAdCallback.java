package old.com.excelliance.kxqp.ads;

/**
 * Events of a rewarded ad: request started, loaded, reward earned, closed, and the failures.
 */
public interface RewardAdCallback {
    void onRequest();

    void onAdLoaded();

    void onRewarded();

    void onAdDismiss();

    void onError(RewardAd.RewardError error);

    void onWarn(RewardAd.RewardError error);

    void onRewardError(RewardAd.RewardError error);
}
