// Stand-in for the AppLovin SDK 9.x com.applovin.sdk.AppLovinAdClickListener.
package old.com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
