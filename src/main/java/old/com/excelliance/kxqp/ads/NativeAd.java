package old.com.excelliance.kxqp.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native (banner) ad of one source; the loaded view goes to callback.onAdLoaded.
 */
public abstract class NativeAd {
    protected AdsFactory factory;
    public AdCallBack callback;
    public Context context;
    public String mAdTitle;
    private int shownCount;

    public NativeAd(AdsFactory factory) {
        this.factory = factory;
    }

    public abstract void applyNativeAd();

    public abstract void applyNativeAd(Context context, AdCallBack callback);

    public abstract void setPlaceId(int placeId);

    public abstract boolean isValidOfNative();

    public abstract void registerForViewInteraction(View view, List<View> clickableViews);

    public abstract void unRegisterForViewInteraction(View view, List<View> clickableViews);

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(AdCallBack callback) {
        this.callback = callback;
    }

    /** Called each time the carousel brings this ad on screen. */
    public void whenShow() {
        shownCount++;
    }

    public void destroy() {
        callback = null;
        context = null;
    }
}
