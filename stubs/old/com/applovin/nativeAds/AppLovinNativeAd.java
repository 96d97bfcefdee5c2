// Stand-in for the AppLovin SDK 9.x com.applovin.nativeAds.AppLovinNativeAd: a placeholder ad titled
// "Ad" whose image is a file holding a plain "Ad" picture.
package old.com.applovin.nativeAds;

import android.content.Context;

public class AppLovinNativeAd {
    private final String imageUrl;
    private int clicks;

    AppLovinNativeAd(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return "Ad";
    }

    /** The placeholder has no click target; the click is counted. */
    public void launchClickTarget(Context context) {
        clicks++;
    }
}
