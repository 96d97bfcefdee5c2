/*
 * Loads a batch of native ads through the ads SDK's AdLoader, builds a view for each ad, and
 * passes the finished list of views to registered listeners. One shared instance holds the state:
 * isLoading blocks overlapping loads, adViews and nativeAds collect the results, and requestParam
 * ties the statistics events to the current request. Callers register listeners and the callback
 * before calling loadAds, because the SDK callbacks read those fields when they fire. The number
 * of ads requested comes from the "adSwitcher" preferences. release destroys the held ads and
 * drops every listener and the callback.
 */
package old.com.addgame.anim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import old.com.addgame.anim.util.resource.ResourceUtil;
import old.com.excelliance.kxqp.ads.AdCallBack;
import old.com.excelliance.kxqp.ads.AdStatisticUtil;
import old.com.excelliance.kxqp.ads.Ads_TongjiData;
import old.com.excelliance.kxqp.ads.InitFactory;
import old.com.excelliance.kxqp.ads.adapter.AdAdapterFactory;
import old.com.excelliance.kxqp.ads.admob.AdMobFactory;
import old.com.google.android.gms.ads.AdListener;
import old.com.google.android.gms.ads.AdLoader;
import old.com.google.android.gms.ads.AdRequest;
import old.com.google.android.gms.ads.formats.MediaView;
import old.com.google.android.gms.ads.formats.NativeAdOptions;
import old.com.google.android.gms.ads.formats.UnifiedNativeAd;
import old.com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdManager {

    /**
     * Created lazily by getInstance; there is no other way to get an instance.
     */
    private static NativeAdManager instance;
    /**
     * The same statistics object is passed to every callBack call for the life of the manager.
     */
    private Ads_TongjiData statisticsData = new Ads_TongjiData(1, 9);
    private AdLoader adLoader;
    /**
     * Set when loadAds starts and cleared on load failure, when the last ad of a batch arrives, or
     * when issuing the request throws. While it is set, loadAds returns at once.
     */
    private boolean isLoading = false;
    /**
     * Reset at the start of each loadAds. Listeners receive this list itself, not a copy, so its
     * contents change on the next load.
     */
    private List<UnifiedNativeAdView> adViews = new ArrayList<>();
    /**
     * Not reset by loadAds. Ads stay here until release destroys them.
     */
    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    private AdCallBack callBack;
    /**
     * Replaced only after adLoader.loadAds returns without throwing. If that call throws, events
     * keep using the previous request's value, or null on the first load.
     */
    private AdStatisticUtil.RequestParam requestParam;
    private List<NativeAdsListener> listeners = new ArrayList<>();

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    private NativeAdManager() {
    }

    public void prepare(Context context) {
    }

    public void setCallBack(AdCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * There is no duplicate check, so a listener added twice is notified twice. Listeners stay
     * registered across loads until release.
     */
    public void addListener(NativeAdsListener listener) {
        listeners.add(listener);
    }

    public interface NativeAdsListener {
        void onNativeAdsLoaded(List<UnifiedNativeAdView> adViews);
    }

    /**
     * Each held ad is destroyed before the list is cleared. Nulling callBack means later SDK
     * callbacks skip the callback calls. isLoading is left as it is.
     */
    public void release() {
        if (callBack != null) {
            callBack = null;
        }
        if (listeners != null) {
            listeners.clear();
        }
        if (nativeAds != null) {
            for (int i = 0; i < nativeAds.size(); i++) {
                UnifiedNativeAd nativeAd = nativeAds.get(i);
                nativeAd.destroy();
            }
            nativeAds.clear();
        }
        if (adViews != null) {
            adViews.clear();
        }
    }


    /**
     * Builds a new AdLoader on every call, then asks it for needCount ads. Results arrive through
     * the SDK listeners below, not as a return value.
     */
    public void loadAds(Context context) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Views from the previous batch are dropped here, so the list only ever holds the current
        // batch.
        adViews.clear();

        String pkgName = context.getPackageName();
        Log.d("AdMobNativeManager", "pkgName = " + pkgName);

        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        // Requests landscape media and custom mute-this-ad support for every ad in the batch.
        adLoader = builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setRequestCustomMuteThisAd(true)
                .build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int error) {
                        super.onAdFailedToLoad(error);
                        // Clearing the flag here lets a later loadAds call retry after a failure.
                        isLoading = false;
                        String errorMsg = AdMobFactory.getErrorMsg(error);
                        AdStatisticUtil.trackResponseEvent(requestParam, error);
                        String place = "AdMobNativeManager";
                        // Inside these anonymous classes, this is the SDK listener object, not the
                        // manager.
                        Log.d(place, "onAdFailedToLoad " + error + ", " + errorMsg + ", this = " + this);
                        if (callBack != null) {
                            callBack.onError(statisticsData, errorMsg, error);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.d("AdMobNativeManager", "onAdOpened , this = " + this);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Log.d("AdMobNativeManager", "onAdClicked, callBack = " + callBack);
                        if (callBack != null) {
                            callBack.onAdClick(statisticsData);
                        }

                        // Clicks and impressions report separate event codes against the same
                        // requestParam as the request itself.
                        AdStatisticUtil.trackEvent(requestParam, 5);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Log.d("AdMobNativeManager", "onAdLeftApplication, this = " + this);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.d("AdMobNativeManager", "onAdClosed, this = " + this);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.d("AdMobNativeManager", "onAdImpression, this = " + this);
                        AdStatisticUtil.trackEvent(requestParam, 4);
                    }
                })
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        Log.d("AdMobNativeManager", "onUnifiedNativeAdLoaded, this = " + this);
                        // The ad is kept so that release can destroy it later.
                        nativeAds.add(nativeAd);
                        // Each ad gets its own freshly built view, because a UnifiedNativeAdView
                        // holds a single ad.
                        UnifiedNativeAdView adView = inflateAdView(context);
                        bindNativeAdView(nativeAd, adView, context);
                        adViews.add(adView);
                        // The loader delivers the ads one by one; listeners hear once the last has come.
                        if (!adLoader.isLoading()) {
                            isLoading = false;
                            AdStatisticUtil.trackEvent(requestParam, 3);
                            // Iterating over a copy lets a listener call addListener during the
                            // callback without breaking the loop.
                            for (NativeAdsListener listener : new ArrayList<>(listeners)) {
                                listener.onNativeAdsLoaded(adViews);
                            }
                        }
                    }
                }).build();
        // Builds a separate, unused request only to log whether this device is a test device. The
        // real request is built at the loadAds call below.
        Log.d("AdMobNativeManager", "testDevice = " + new AdRequest.Builder().build().isTestDevice(context));

        // MODE_MULTI_PROCESS makes the preferences pick up values that another process has
        // written.
        SharedPreferences sp = context.getSharedPreferences("adSwitcher", context.MODE_MULTI_PROCESS);
        int needCount = 0;
        // Writes into a static field of InitFactory, so other code reading b_total sees this
        // value.
        InitFactory.b_total = sp.getInt("b_total", 0);
        Log.v("AdMobNativeManager", "InitFactory.b_total:" + InitFactory.b_total);
        // Counts the entries from 1 to b_total whose "con" value is 9. For example, b_total 3 with
        // values 9, 5, 9 gives needCount 2. With b_total 0, or no match, the loop leaves 0 and the
        // default below applies.
        for (int i = 1; i <= InitFactory.b_total; i++) {
            int con = sp.getInt(InitFactory.getPref("bl", i) + "con", -1);
            boolean result = (con == 9);
            if (result) {
                needCount++;
            }
        }
        if (needCount == 0) {
            //广告的默认值就是三个
            needCount = 3;
        }
        Log.d("AdMobNativeManager", "needAdMobCounts = " + needCount);
        try {
            // Any exception from building or sending the request is caught below, so loadAds never
            // throws from this point.
            adLoader.loadAds(AdAdapterFactory.buildAdRequest(), needCount);
            requestParam = new AdStatisticUtil.RequestParam(context, adUnitId, "native_advanced", 3, 1);
            AdStatisticUtil.trackEvent(requestParam, 1);
        } catch (Exception e) {
            isLoading = false;
            e.printStackTrace();
        }
    }

    /**
     * The ad view holds the asset views bindNativeAdView looks up by resource name.
     */
    private UnifiedNativeAdView inflateAdView(Context context) {
        // The views are created in code, not inflated from a layout. They are stacked vertically
        // with the media view at the top.
        UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        View[] assets = {new MediaView(context), new TextView(context), new TextView(context), new Button(context),
                new ImageView(context), new TextView(context), new RatingBar(context), new TextView(context), new TextView(context)};
        // names must match assets index by index; the loop runs over assets.length, and both
        // arrays hold nine entries.
        String[] names = {"ad_media", "ad_headline", "ad_body", "ad_call_to_action", "ad_app_icon", "ad_price", "ad_stars", "ad_store", "ad_advertiser"};
        for (int i = 0; i < assets.length; i++) {
            // Setting these ids is what lets bindNativeAdView find each view with findViewById
            // under the same name.
            assets[i].setId(ResourceUtil.getViewId(context, names[i]));
            column.addView(assets[i]);
        }
        adView.addView(column);
        return adView;
    }

    /**
     * Looks up each asset view by its resource name, registers it with the ad view so the SDK
     * knows which view shows which asset, and fills it from the ad. The result is always true, and
     * the caller ignores it.
     */
    private boolean bindNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, Context context) {
        MediaView mediaView = adView.findViewById(ResourceUtil.getViewId(context, "ad_media"));
        mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
        adView.setMediaView(mediaView);
        TextView headlineView = adView.findViewById(ResourceUtil.getViewId(context, "ad_headline"));
        adView.setHeadlineView(headlineView);
        String headline = nativeAd.getHeadline();
        if (TextUtils.isEmpty(headline)) {
            headlineView.setVisibility(View.GONE);
        } else {
            headlineView.setVisibility(View.GONE);
            headlineView.setText(headline);
        }

        // Body text is shown when present and hidden when the ad supplies none.
        TextView bodyView = adView.findViewById(ResourceUtil.getViewId(context, "ad_body"));
        adView.setBodyView(bodyView);
        String body = nativeAd.getBody();
        if (TextUtils.isEmpty(body)) {
            bodyView.setVisibility(View.GONE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(body);
        }

        // The button text comes from the ad's call-to-action. With no text, the button is hidden.
        Button callToAction = adView.findViewById(ResourceUtil.getViewId(context, "ad_call_to_action"));
        adView.setCallToActionView(callToAction);
        String callToActionText = nativeAd.getCallToAction();
        if (TextUtils.isEmpty(callToActionText)) {
            callToAction.setVisibility(View.GONE);
        } else {
            callToAction.setVisibility(View.VISIBLE);
            callToAction.setText(callToActionText);
        }

        ImageView iconView = adView.findViewById(ResourceUtil.getViewId(context, "ad_app_icon"));
        adView.setIconView(iconView);
        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        TextView priceView = adView.findViewById(ResourceUtil.getViewId(context, "ad_price"));
        adView.setPriceView(priceView);
        String priceText = nativeAd.getPrice();
        if (TextUtils.isEmpty(priceText)) {
            priceView.setVisibility(View.GONE);
        } else {
            priceView.setVisibility(View.GONE);
            priceView.setText(priceText);
        }

        RatingBar starView = adView.findViewById(ResourceUtil.getViewId(context, "ad_stars"));
        adView.setStarRatingView(starView);
        if (nativeAd.getStarRating() == null) {
            starView.setVisibility(View.GONE);
        } else {
            starView.setVisibility(View.GONE);
            starView.setRating(nativeAd.getStarRating().floatValue());
        }

        TextView storeView = adView.findViewById(ResourceUtil.getViewId(context, "ad_store"));
        adView.setStoreView(storeView);
        String storeText = nativeAd.getStore();
        if (TextUtils.isEmpty(storeText)) {
            storeView.setVisibility(View.GONE);
        } else {
            storeView.setVisibility(View.GONE);
            storeView.setText(storeText);
        }

        TextView advertiserView = adView.findViewById(ResourceUtil.getViewId(context, "ad_advertiser"));
        adView.setAdvertiserView(advertiserView);
        String advertiserText = nativeAd.getAdvertiser();
        if (TextUtils.isEmpty(advertiserText)) {
            advertiserView.setVisibility(View.GONE);
        } else {
            advertiserView.setVisibility(View.GONE);
            advertiserView.setText(advertiserText);
        }

        // Comes after every asset view has been registered, so the ad is bound to a fully
        // populated view.
        adView.setNativeAd(nativeAd);

        return true;
    }
}
