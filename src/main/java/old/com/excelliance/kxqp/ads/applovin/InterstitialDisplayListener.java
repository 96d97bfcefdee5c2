/*
 * Handles display events for the interstitial owner reached through the holder. adDisplayed
 * cancels the pending MSG_IMPRESSION_ERROR watchdog, so error 1002 is not reported, and records
 * the impression with AppsFlyer and as AdStatisticUtil event 4. adHidden tells the callback the ad
 * was dismissed and then destroys the owner.
 */
package old.com.excelliance.kxqp.ads.applovin;

import android.util.Log;

import old.com.applovin.sdk.AppLovinAd;
import old.com.applovin.sdk.AppLovinAdDisplayListener;
import old.com.excelliance.kxqp.ads.AdStatisticUtil;
import old.com.excelliance.kxqp.ads.AppsFlyerUtil;

class InterstitialDisplayListener implements AppLovinAdDisplayListener {
    final InterstitialDisplayHolder holder;

    InterstitialDisplayListener(InterstitialDisplayHolder holder) {
        this.holder = holder;
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        Log.d(ApplovinInterstitialAd.TAG, "adDisplayed: ");
        holder.owner.timeoutHandler.removeMessages(ApplovinInterstitialAd.MSG_IMPRESSION_ERROR);
        AppsFlyerUtil.trackEvent(holder.context, "admob_impression");
        AdStatisticUtil.trackEvent(holder.owner.requestParam, 4);
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        Log.d(ApplovinInterstitialAd.TAG, "adHidden: ");
        if (holder.owner.callBack != null) {
            holder.owner.callBack.onAdDismissed();
        }
        // Runs after onAdDismissed so the callback is still reachable; it also clears the owner's
        // requestParam.
        holder.owner.destroy();
    }
}
