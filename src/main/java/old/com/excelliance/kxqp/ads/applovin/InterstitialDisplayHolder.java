/*
 * Pairs an ApplovinInterstitialAd with the Context it is shown in, for its display and click
 * listeners.
 */
package old.com.excelliance.kxqp.ads.applovin;

import android.content.Context;

class InterstitialDisplayHolder {
    final ApplovinInterstitialAd owner;
    final Context context;

    InterstitialDisplayHolder(ApplovinInterstitialAd owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
