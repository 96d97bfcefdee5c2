package old.com.excelliance.kxqp.ads;

import android.view.ViewGroup;

/**
 * Result of a native (banner) ad request. The download/install steps belong to app-download ads and
 * default to nothing.
 */
public abstract class AdCallBack {
    public abstract void onAdLoaded(ViewGroup adView, Ads_TongjiData data);

    public abstract void onError(Ads_TongjiData data, String errorMessage, int errorCode);

    public void onAdClick(Ads_TongjiData data) {
    }

    public void onDownloadSuccess(String path) {
    }

    public void onInstallComplete() {
    }

    public void onProgress(int state, int progress, NativeListAd ad) {
    }

    public void onRequestInstall() {
    }
}
