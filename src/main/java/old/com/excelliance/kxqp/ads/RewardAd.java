package old.com.excelliance.kxqp.ads;

import android.content.Context;

/**
 * A rewarded ad of one source. requesting is set while a load runs, so a second load is refused.
 */
public abstract class RewardAd {
    public enum RewardError {
        REQUEST_FAILED, REQUESTING, NOT_LOADED, REWARD_ERROR
    }

    protected Context mContext;
    protected RewardAdCallback mCallback;
    private boolean requesting;

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public abstract void preload(Context context, RewardAdCallback callback);

    public abstract void load(Context context, RewardAdCallback callback);

    public abstract void show();

    public abstract boolean isLoaded();

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();
}
