// Stand-in for the AppLovin SDK 9.x com.applovin.adview.AppLovinInterstitialAdDialog: shows the
// placeholder ad, reporting displayed, then hidden.
package old.com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import old.com.applovin.sdk.AppLovinAd;
import old.com.applovin.sdk.AppLovinAdClickListener;
import old.com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        if (displayListener == null) return;
        displayListener.adDisplayed(ad);
        new Handler(Looper.getMainLooper()).post(() -> displayListener.adHidden(ad));
    }
}
