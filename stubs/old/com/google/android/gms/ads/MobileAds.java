// Stand-in for play-services-ads 19.x com.google.android.gms.ads.MobileAds (entry to the rewarded video ad).
package old.com.google.android.gms.ads;

import android.content.Context;

import old.com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
