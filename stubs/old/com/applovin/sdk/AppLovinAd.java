// Stand-in for the AppLovin SDK 9.x com.applovin.sdk.AppLovinAd: one placeholder ad.
package old.com.applovin.sdk;

public class AppLovinAd {
    private final AppLovinAdSize size;

    public AppLovinAd(AppLovinAdSize size) {
        this.size = size;
    }

    public AppLovinAdSize getSize() {
        return size;
    }
}
