/*
 * Forwards AppLovin interstitial clicks to the owning ApplovinInterstitialAd's callBack as
 * onAdClick with its tongjiData. Both are read through the holder at click time, so the current
 * callBack is used.
 */
package old.com.excelliance.kxqp.ads.applovin;

import android.util.Log;

import old.com.applovin.sdk.AppLovinAd;
import old.com.applovin.sdk.AppLovinAdClickListener;

class InterstitialClickListener implements AppLovinAdClickListener {
    final InterstitialDisplayHolder holder;

    InterstitialClickListener(InterstitialDisplayHolder holder) {
        this.holder = holder;
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        Log.d(ApplovinInterstitialAd.TAG, "adClicked: ");
        if (holder.owner.callBack != null) {
            holder.owner.callBack.onAdClick(holder.owner.tongjiData);
        }
    }
}
