// Stand-in for the AppLovin SDK 9.x com.applovin.adview.AppLovinInterstitialAd (factory of the dialog).
package old.com.applovin.adview;

import android.content.Context;

import old.com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog(context);
    }
}
