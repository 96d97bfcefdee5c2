package old.com.excelliance.kxqp.ads;

import android.content.Context;
import android.os.Build;

/**
 * An interstitial of one source. A request runs from setStartTime until the ad loads, fails or its
 * timeout (adSwitcher "interTimeout" seconds, 5 by default) passes; resetRequestStartTime ends it.
 */
public abstract class InterstitialAd {
    private static final long DEFAULT_TIMEOUT_MS = 5000L;

    protected AdsFactory factory;
    public Context context;
    public AdSplashCallBack callBack;
    private long requestStartTime;
    private long timeoutMs = DEFAULT_TIMEOUT_MS;

    public InterstitialAd(AdsFactory factory) {
        this.factory = factory;
    }

    public abstract void applyInterstitialAd(Context context, AdSplashCallBack callBack);

    public abstract void setPlaceId(int placeId);

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallBack(AdSplashCallBack callBack) {
        this.callBack = callBack;
    }

    public void setStartTime() {
        requestStartTime = System.currentTimeMillis();
    }

    public void resetRequestStartTime() {
        requestStartTime = 0L;
    }

    public boolean isRequesting() {
        return requestStartTime != 0L;
    }

    /** True once a running request is older than its timeout. */
    public boolean isRequestTimeOut() {
        return isRequesting() && System.currentTimeMillis() - requestStartTime > timeoutMs;
    }

    public void setTimeout(Context context) {
        int seconds = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS).getInt("interTimeout", 0);
        timeoutMs = seconds > 0 ? seconds * 1000L : DEFAULT_TIMEOUT_MS;
    }

    public void destroy() {
        resetRequestStartTime();
        callBack = null;
        context = null;
    }
}
