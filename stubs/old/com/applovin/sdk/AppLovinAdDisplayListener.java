// Stand-in for the AppLovin SDK 9.x com.applovin.sdk.AppLovinAdDisplayListener.
package old.com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
