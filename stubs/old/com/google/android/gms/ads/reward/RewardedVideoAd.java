// Stand-in for play-services-ads 19.x com.google.android.gms.ads.reward.RewardedVideoAd: loads a
// placeholder; shown, it reports opened, started, completed, rewarded (1 "Ad"), then closed.
package old.com.google.android.gms.ads.reward;

import android.content.Context;

import old.com.google.android.gms.ads.AdRequest;
import old.com.google.android.gms.ads.PlaceholderAd;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        destroyed = false;
        // Unit id and request ignored; never fails, unlike the SDK.
        PlaceholderAd.post(() -> {
            if (destroyed) return;
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener == null) return;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        // Reward and close follow at once; the SDK waits for playback and the user.
        PlaceholderAd.post(() -> {
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem(PlaceholderAd.TEXT, 1));
            listener.onRewardedVideoAdClosed();
        });
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
